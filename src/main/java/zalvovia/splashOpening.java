/*
 * Shows a full-screen green canvas with an image centred on it; if the image fails to load, only
 * the green background appears.
 */
package zalvovia;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class splashOpening extends Canvas {

    public splashOpening()
    {
        setFullScreenMode(true);
    }

    public void paint(final Graphics g)
    {
        g.setColor(0x2d8d3c);
        g.fillRect(0, 0, getWidth(), getHeight());
        try {
            // The image is loaded again on every paint call.
            Image imgSplash = Image.createImage("/images/islam.png");
            g.drawImage(imgSplash, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException ex) {
            //do nothing if error!
        }
    }

}
