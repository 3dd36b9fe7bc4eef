/*
 * Fetches search hits over HTTP in run and shows them as a paged list of surah:ayah rows; run and
 * the UI thread share the result fields. run reads a count byte and then byte pairs, keeps the
 * usable pairs in result_surat and result_ayat, clears searching and repaints. paint draws either
 * the status text or the current page of rows, plus a soft-key bar. keyPressed moves the selection
 * across pages, opens the chosen ayah in the QuranCanvas, or starts run again for the next batch
 * when the server announced more than 20 hits.
 */
package zalvovia;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Fetches search results on its own thread and lists them as surah:ayah, list_rows per page. The left
 * soft key asks for the next 20 results, the right soft key goes back.
 */
public class OnlineSearchCanvas extends Canvas implements Runnable {

    /**
     * True from construction until run reaches its end; while it is true, paint shows status and
     * keyPressed honours only the right soft key.
     */
    private boolean searching;
    private String keyword;
    private QuranCanvas canvas;
    /**
     * len is the count byte the server sent, not the number of rows kept, so it can stay above 20
     * and offer Next; it is 0 after an error or when nothing usable came back.
     */
    int len, result_surat[], result_ayat[];
    private String status;
    /**
     * selected indexes result_ayat across all pages, page is 1-based, and y_selector is the
     * selector's pixel position that keyPressed moves row by row; hal starts at 1, is sent with
     * each request and grows by 20 per next-batch request.
     */
    private int selected, page, y_selector, num_pages, hal;

    public OnlineSearchCanvas(QuranCanvas canvas, String key) {

        setFullScreenMode(true);
        searching = true;
        keyword = key;
        this.canvas = canvas;
        len = 0;
        status = "Pencarian...";
        // -1 means no row is selected; run sets it to 0 once results exist.
        selected = -1;
        page = 1;
        // y_selector is the vertical position of the selector image.
        y_selector = canvas.top_c + (QuranCanvas.font_height >> 1) - 6;
        hal = 1;
    }

    protected void paint(Graphics g) {

        g.setColor(0x8c18);
        g.fillRect(0, 0, canvas.width, canvas.height-QuranCanvas.fontbold_height);
        // IDX icon, centered
        g.drawImage(canvas.img_idx, (g.getClipWidth() >> 1) ,0,Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.setFont(QuranCanvas.fontBold);
        if (searching) {
            g.setColor(0xffffff);
            g.drawString(status, (canvas.width >> 1), canvas.top_c -20, Graphics.TOP | Graphics.HCENTER);
        } else {
           
            if (len == 0) {
                g.drawString(status, (canvas.width >> 1), canvas.top_c -20, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("Hasil Pencarian", (canvas.width >> 1), canvas.top_c -20, Graphics.TOP | Graphics.HCENTER);
                int y2 = QuranCanvas.font_height + 16;
               
                g.setColor(0xfff200);
                g.setFont(QuranCanvas.font);
                // First row index of the current page, e.g. page 2 with list_rows 5 starts at 5;
                // the loop also stops at the end of the results, so a short last page draws fewer
                // rows.
                int start = (page - 1) * canvas.list_rows;
                g.setFont(QuranCanvas.font);
                for (int i = start; i < start + canvas.list_rows && i < result_ayat.length; i++) {
                    g.drawString(QuranCanvas.SURAH[result_surat[i]] + ":" + result_ayat[i], canvas.x_column_number1, y2, 0);
                    y2 += QuranCanvas.font_height;
                }
                // If the selector sits below the last row drawn, as after wrapping to a short last
                // page, it is pulled up to that row.
                if (y_selector > y2 - QuranCanvas.font_height + 16) {
                    // Rows start 8 px lower than top_c, from which y_selector is measured.
                    y_selector = y2-QuranCanvas.font_height-8+(QuranCanvas.font_height >> 1) - 6;
                }
                g.drawImage(canvas.img_selector, canvas.x_selector, y_selector + 10, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setFont(QuranCanvas.font);
        g.setColor(0xcecac2);
        int y2 = getHeight() - QuranCanvas.fontbold_height;
        // Everything drawn after this is clipped to the bottom soft-key bar.
        g.setClip(0, y2, getWidth(), QuranCanvas.fontbold_height);

        g.fillRect(0, y2 + 1, getWidth(), QuranCanvas.fontbold_height);

        g.setColor(0xffffff);
        g.drawLine(1, y2, getWidth(), y2);

        y2 += 2;
        if (!searching) {
            
            String cap;

            // Next appears only when the count byte exceeded one batch of 20; each caption is
            // drawn white offset up-left, grey offset down-right and black in place for a raised
            // look.
            if (len > 20) {
                cap = "Next";
                g.drawString(cap, 1, y2 - 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x808080);
                g.drawString(cap, 3, y2 + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x00000000);
                g.drawString(cap, 2, y2, Graphics.TOP | Graphics.LEFT);
            }

            cap = "Back";
            int x = canvas.width - QuranCanvas.font.stringWidth(cap) - 2;
            g.drawString(cap, x + 1, y2 - 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x808080);
            g.drawString(cap, x + 3, y2 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00000000);
            g.drawString(cap, x + 2, y2, Graphics.TOP | Graphics.LEFT);
        } else {
            String cap = "Cancel";
            int x = canvas.width - QuranCanvas.font.stringWidth(cap) - 2;
            System.out.println("x : " + x);
            g.drawString(cap, x + 1, y2 - 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x808080);
            g.drawString(cap, x + 3, y2 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00000000);
            g.drawString(cap, x + 2, y2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void run() {
        // The base address comes from the Quran-Search-URL application property; hal is the only
        // part that changes between batch requests for the same keyword.
        String url = Quran.me.getAppProperty("Quran-Search-URL") + "?hl=id&num=100&q=+%s&opminienc=utf-8&btnG=Telusuri&meta=" + keyword+"&hal="+hal;
        HttpConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpConnection) Connector.open(url);
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("Got response " + conn.getResponseCode());
            } else {
                int l;
                is = conn.openInputStream();
                // The reply starts with one count byte; read gives -1 on an empty stream, which is
                // reported as an error.
                len = is.read();
                System.out.println("OnlineSearchCanvas.run():len=" + len);
                if (len < 0) {
                    throw new IOException("read -1");
                }
                if (len == 0) {
                    status = "Tidak Ditemukan";
                } else {
                    // At most 20 results are read per request, two bytes each, so a count of 35
                    // reads 40 bytes.
                    l = len > 20 ? 20 : len;
                    l <<= 1;
                    System.out.println("OnlineSearchCanvas.run():l=" + l);
                    byte[] buf = new byte[l];
                    int i = 0;
                    // read may return fewer bytes than asked, so this repeats until the buffer is
                    // full or the stream ends early.
                    while (i < l) {
                        int count = is.read(buf, i, l - i);
                        if (count < 0) {
                            throw new IOException("read -1");
                        }
                        i += count;
                    }

                    // each result is a (surah, ayah) byte pair
                    int[] ayat = new int[l >> 1];
                    int[] surat = new int[l >> 1];
                    int k = 0;
                    for (i = 0; i < l; i += 2) {
                        // Surah bytes are 1-based: subtracting 1 and masking gives the index, so
                        // byte 1 becomes 0 and byte 0 becomes 255, past the end of AYAT, so the
                        // check drops it along with any index outside either table.
                        int s = buf[i] - 1 & 0xff;
                        if (s >= QuranCanvas.SURAH.length || s >= QuranPlayer.AYAT.length) {
                            continue;
                        }
                        surat[k] = s;
                        // Ayah bytes are read unsigned, 0 to 255.
                        ayat[k++] = buf[i + 1] & 0xff;
                    }
                    // If every pair was dropped, the search counts as not found, and len is zeroed
                    // so Next is not offered.
                    if (k == 0) {
                        len = 0;
                        status = "Tidak Ditemukan";
                    } else {
                        // The arrays are trimmed to the kept count k, so result_ayat.length, not
                        // len, bounds the list and the page count.
                        result_ayat = new int[k];
                        result_surat = new int[k];
                        System.arraycopy(ayat, 0, result_ayat, 0, k);
                        System.arraycopy(surat, 0, result_surat, 0, k);
                        selected = 0;
                        page = 1;
                        // A fresh batch starts on its first row, with the selector back at the
                        // top.
                        y_selector = canvas.top_c + (QuranCanvas.font_height >> 1) - 6;
                        // Page count, e.g. 7 results with list_rows 5 gives 2 pages.
                        num_pages = (result_ayat.length + canvas.list_rows - 1) / canvas.list_rows;
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a response other than 200, leaves no list and shows the
            // exception message as the status.
            len = 0;
            e.printStackTrace();
            status = e.getMessage();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
        // Runs after the finally block has closed stream and connection; paint then shows either
        // the list or the status.
        searching = false;
        repaint();
    }

    protected void keyPressed(int key) {
        if (searching) {
            if (key == Quran.KEYSOFTRIGHT) {
                // Returning to the reader screen does not stop the fetch thread, which still
                // finishes and repaints this canvas.
                canvas.display.setCurrent(canvas);
            }
        } else {
            if (key == Quran.KEYSOFTRIGHT) {
                canvas.display.setCurrent(canvas);
            } else if (key == Quran.KEYCENTER) {
                // Nothing was ever stored, so there is no ayah to open.
                if (result_ayat == null) {
                    return;
                }

                // selected_surah is 1-based, while result_surat holds 0-based indexes.
                canvas.selected_surah = result_surat[selected] + 1;
                System.out.println("OnlineSearchCanvas.keyPressed():" + result_surat[selected]);
                canvas.openSurah(result_ayat[selected]);
                canvas.display.setCurrent(canvas);

            }else if(key == Quran.KEYSOFTLEFT){
              // hal grows by 20 and run fetches the next batch on a new thread; the current
              // results are replaced only if that batch yields usable pairs.
              if(len>20){
                  hal+=20;
                  searching = true;
                  new Thread(this).start();
                  repaint();
              }
            } else {
                if (result_ayat == null) {
                    return;
                }

                // Arrow keys go through game actions, so device-specific key codes still reach UP
                // and DOWN.
                int gkey = getGameAction(key);
                switch (gkey) {
                    case UP:

                        // The selector moves up while it stays at or below the first row's
                        // position; otherwise it jumps to the bottom of the previous page.
                        if (y_selector - QuranCanvas.font_height >= canvas.top_c+ (QuranCanvas.font_height >> 1) - 6) {
                            y_selector -=QuranCanvas.font_height;
                        } else {
                            y_selector = canvas.center2_height + 6+(canvas.top_c+ (QuranCanvas.font_height >> 1)) - 6;
                            page--;
                            if (page < 1) {
                                // Wrapping back from page 1 goes to the last page: adding the
                                // length makes the decrement below land on the last result, e.g. 7
                                // results and selected 0 give 7, then 6.
                                selected += result_ayat.length;
                                page = num_pages;
                            }
                        }
                        selected--;
                        repaint();
                        break;
                    case DOWN:
                        // Last index shown on this page, clamped to the results: list_rows 5, page
                        // 2 and 7 results give 9, clamped to 6.
                        int lastIndex = canvas.list_rows * page - 1;
                        if (lastIndex > result_ayat.length - 1) {
                            lastIndex = result_ayat.length - 1;
                        }
                        if (selected + 1 <= lastIndex) {
                            y_selector += QuranCanvas.font_height;
                        } else {
                            y_selector = canvas.top_c + (QuranCanvas.font_height >> 1) - 6;
                            page++;
                            if (page > num_pages) {
                                // Past the last page the list wraps to page 1, and -1 becomes 0
                                // after the increment below.
                                selected = -1;
                                page = 1;
                            }
                        }
                        selected++;
                        repaint();
                        break;

                }
            }
        }
    }

}
