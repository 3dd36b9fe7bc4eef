/*
 * Full-screen splash canvas that fills a green background and draws /images/splash.png centred at
 * the top.
 */
package zalvovia;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class splashQuran extends Canvas {        
    public splashQuran()
    {
        setFullScreenMode(true);
    }
    
    public void paint(Graphics g)                    
    {
        g.setColor(0x2d8d3c);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // The image is loaded again on every paint; if loading fails, the stack trace is
            // printed and only the background shows.
            Image imgSplash = Image.createImage("/images/splash.png");
            g.drawImage(imgSplash, this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }    
}
