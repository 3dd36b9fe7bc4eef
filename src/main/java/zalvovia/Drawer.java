package zalvovia;

import javax.microedition.lcdui.Graphics;

public class Drawer {

    private QuranCanvas canvas;

    public Drawer(QuranCanvas k) {
        canvas = k;
    }

    public final void draw(Graphics g) {
        int y = 2;
        if (QuranCanvas.cur_page == 1) {
            if ((canvas.selected_surah != 1) && (canvas.selected_surah != 9)) {

                g.drawImage(canvas.img_basmalah, ((canvas.width - 116) >> 1), 1, Graphics.TOP | Graphics.LEFT);
                y += canvas.img_basmalah.getHeight();
            }
        }

        int ay = QuranCanvas.page_line_start[QuranCanvas.cur_page];
        if (QuranCanvas.cur_page == 1) {
            ay = 0;
        }
        if (ay >= QuranCanvas.num_lines) {
            return;
        }
        boolean truncated = false;
        boolean[] i = new boolean[1];
        int t = 0;
        short end_y = QuranCanvas.page_line_start[QuranCanvas.cur_page + 1];
        char[] f = new char[300];
        g.setColor(0);
        while (ay < end_y) {
            i[0] = false;
            final int c = QuranCanvas.lines_range[ay + 1];
            int ax = (c >> 10) - 1;
            int ec = (c & 0x3ff) + ax + 1;

            if (QuranCanvas.lines_part[ay + 1] != canvas.cur_part) {
                canvas.loadBin(QuranCanvas.lines_part[ay + 1]);
            }
            if (ax < 0) {
                ay++;
                continue;
            }
            try {
                int ck = ec - ax;
                int start = ax;
                t = 0;
                int g2 = 0;
                while (ax++ < ec) {
                    if (ax > QuranCanvas.buffer_len - 1) {
                        ck = ax - start;
                        truncated = true;
                        break;
                    }
                    // line type 1 is arabic, line type 2 is latin
                    if (QuranCanvas.lines_type[ay + 1] == '\u0001') {
                        int ta;
                        if ((ta = canvas.shapeArabic(ax, i)) != 0) {
                            if (QuranCanvas.getByte(QuranCanvas.buffer[ax]) != 0) {
                                if (QuranCanvas.getByte(QuranCanvas.buffer[ax]) != 35) {/* (#) */
                                    canvas.buffer_line_arabic[g2++] = (byte) ta;
                                }
                            }

                        }
                    } else if (QuranCanvas.buffer[ax] != '\n' && QuranCanvas.buffer[ax] != 0) {
                        f[t] = (char) QuranCanvas.buffer[ax];
                    }
                    t++;
                }

                short y_n = QuranCanvas.ayat_line[ay + 1];
                if ((y_n % 2) == 0) {
                    g.setColor(0xDDFFDD);
                    if (QuranCanvas.lines_type[ay + 1] == '\u0001') {
                        g.fillRect(1, y, canvas.width_286, 26);
                        g.fillRect(canvas.left_286 - 1, y, canvas.width - canvas.width_286 - 4 - canvas.bar_size, 26);
                    } else {
                        g.fillRect(1, y, canvas.width_286, QuranCanvas.font_height);
                        g.fillRect(canvas.left_286 - 1, y, canvas.width - canvas.width_286 - 4 - canvas.bar_size, QuranCanvas.font_height);
                    }
                    g.setColor(0);
                }
                if ((QuranCanvas.line_on_page[y_n] == ay)) {
                    g.setFont(QuranCanvas.font);
                    g.drawString(String.valueOf(y_n), 1, y, 0);
                }
                g.setFont(QuranCanvas.font);
                if (g2 != 0) {
                    if (QuranCanvas.lines_type[ay + 1] == '\u0001') {
                        canvas.drawLineArabic(g, canvas.buffer_line_arabic, g2 - 1, y + 4);
                        y += 24;
                        g2 = 0;
                        if ((QuranCanvas.lines_type.length > (ay + 2))) {
                            if (QuranCanvas.lines_type[ay + 2] == '\u0002') {
                                y += 2;
                            }
                        }
                    }
                }
                if (QuranCanvas.lines_type[ay + 1] == '\u0002') {
                    g.drawChars(f, 0, ck - 1, canvas.left_286, y, 0);
                    y += QuranCanvas.font_height;
                    if ((QuranCanvas.lines_type.length > (ay + 2))) {
                        if (QuranCanvas.lines_type[ay + 2] == '\u0001') {
                            y += 4;
                        }
                    }
                }


                if (ay >= QuranCanvas.num_lines - 1 || truncated) {
                    break;
                }
            } catch (Exception ez) {
                ez.printStackTrace();
            }
            ay++;
        } // while
    }
}
