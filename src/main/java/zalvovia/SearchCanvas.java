/*
 * Counts how many verses contain a byte string by scanning each packaged surah resource in turn,
 * and shows progress on screen. run loads each part file into the shared static QuranCanvas.buffer
 * and buffer_len, overwriting whatever that buffer held. run advances surah and found, which paint
 * reads to show the current surah name or Finish and the running total. A repaint is requested
 * after each file.
 */
package zalvovia;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SearchCanvas extends Canvas implements Runnable {
    byte query[];
    int surah, found;
    
    public SearchCanvas(String q) {
        // The query is compared byte for byte with the resource data, so it is encoded here with
        // the platform default charset.
        query = q.getBytes();
        surah = 1; found = 0;
    }
    
    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0);
        
        if (surah <= QuranCanvas.SURAH.length) {
            g.drawString("Searching.... [" + QuranCanvas.SURAH[surah - 1] + "]", 10, getHeight()/2, Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawString("Finish", 10, getHeight()/2, Graphics.TOP|Graphics.LEFT);
        }
        
        g.drawString("Found:" + found, 10, getHeight()/2 + 10, Graphics.TOP|Graphics.LEFT);
    }
    
    public void run() {
        int part = 0, ayat = 0;
        
        InputStream is;
        
        while (surah <= QuranCanvas.SURAH.length) {
            System.out.println("SearchCanvas.run():" + surah + ":" + part);
            // Part 0 is /bin/<surah>.bin; the later parts, up to PART_SURAH[surah - 1] - 1, are
            // /bin/<surah>-<part>.bin.
            if (part == 0) {
                is = this.getClass().getResourceAsStream("/bin/" + surah + ".bin");
                QuranCanvas.buffer_len = QuranCanvas.readResource(QuranCanvas.buffer, is);
            } else {
                is = this.getClass().getResourceAsStream("/bin/" + surah + "-" + part + ".bin");
                QuranCanvas.buffer_len = QuranCanvas.readResource(QuranCanvas.buffer, is);
            }
            
            for (int i=0;i<QuranCanvas.buffer_len;i++) {
                // A verse line starts with a tag beginning with <a, and only the text after its
                // closing > up to the newline is searched.
                if (QuranCanvas.buffer[i] == '<' && QuranCanvas.buffer[i+1] == 'a') {
                    i++;
                    ayat++;
                    //ayat number
                    while (i<QuranCanvas.buffer_len && QuranCanvas.buffer[i] != '>') i++;
                    i++;
                    int y = 0;
                    
                    while (i < QuranCanvas.buffer_len && QuranCanvas.buffer[i] != '\n') {
                        if (query[y] == QuranCanvas.buffer[i]) {
                            y++;
                            // Each verse counts at most once, because after the first full match
                            // the scan stops and skips to the end of the line.
                            if (y == query.length) {
                                found++;
                                y = 0;
                                break;
                            }
                        } else if (y > 0) {
                            // On a mismatch the byte after where this match began is retried as the
                            // first query byte.
                            i -= y - 1;
                            y = 0;
                            if (query[y] == QuranCanvas.buffer[i]) {
                                y++;
                            }
                        }
                        i++;
                    }
                    
                    // skip to end of line; the loop increment steps past the newline
                    while (i < QuranCanvas.buffer_len && QuranCanvas.buffer[i] != '\n') i++;

                }
            }
            
            part++;
            // After the last part of a surah, the scan moves to part 0 of the next surah. Once
            // surah passes the table length, the outer loop ends and paint shows Finish.
            if (part >= QuranCanvas.PART_SURAH[surah - 1]) {
                part = 0;
                surah++;
                ayat = 0;
            }
            
            repaint();
        }
    }
}
