package zalvovia;

import javax.microedition.lcdui.Graphics;

public class Drawer {

    private QuranCanvas canvas;

    public Drawer(QuranCanvas canvas) {
        this.canvas = canvas;
    }

    public final void draw(Graphics g) {
        int y = 2;
        if (QuranCanvas.cur_page == 1) {
            if ((canvas.selected_surah != 1) && (canvas.selected_surah != 9)) {

                g.drawImage(canvas.img_basmalah, ((canvas.width - 116) >> 1), 1, Graphics.TOP | Graphics.LEFT);
                y += canvas.img_basmalah.getHeight();
            }
        }

        int line = QuranCanvas.page_line_start[QuranCanvas.cur_page];
        if (QuranCanvas.cur_page == 1) {
            line = 0;
        }
        if (line >= QuranCanvas.num_lines) {
            return;
        }
        boolean truncated = false;
        boolean[] joined = new boolean[1];
        int col = 0;
        short end_line = QuranCanvas.page_line_start[QuranCanvas.cur_page + 1];
        char[] chars = new char[300];
        g.setColor(0);
        while (line < end_line) {
            joined[0] = false;
            final int range = QuranCanvas.lines_range[line + 1];
            int pos = (range >> 10) - 1;
            int end = (range & 0x3ff) + pos + 1;

            if (QuranCanvas.lines_part[line + 1] != canvas.cur_part) {
                canvas.loadBin(QuranCanvas.lines_part[line + 1]);
            }
            if (pos < 0) {
                line++;
                continue;
            }
            try {
                int count = end - pos;
                int start = pos;
                col = 0;
                int arabic_len = 0;
                while (pos++ < end) {
                    if (pos > QuranCanvas.buffer_len - 1) {
                        count = pos - start;
                        truncated = true;
                        break;
                    }
                    // line type 1 is arabic, line type 2 is latin
                    if (QuranCanvas.lines_type[line + 1] == '\u0001') {
                        int shaped;
                        if ((shaped = canvas.shapeArabic(pos, joined)) != 0) {
                            if (QuranCanvas.getByte(QuranCanvas.buffer[pos]) != 0) {
                                if (QuranCanvas.getByte(QuranCanvas.buffer[pos]) != '#') {
                                    canvas.buffer_line_arabic[arabic_len++] = (byte) shaped;
                                }
                            }

                        }
                    } else if (QuranCanvas.buffer[pos] != '\n' && QuranCanvas.buffer[pos] != 0) {
                        chars[col] = (char) QuranCanvas.buffer[pos];
                    }
                    col++;
                }

                short ayah = QuranCanvas.ayat_line[line + 1];
                if ((ayah % 2) == 0) {
                    g.setColor(0xDDFFDD);
                    if (QuranCanvas.lines_type[line + 1] == '\u0001') {
                        g.fillRect(1, y, canvas.width_286, 26);
                        g.fillRect(canvas.left_286 - 1, y, canvas.width - canvas.width_286 - 4 - canvas.bar_size, 26);
                    } else {
                        g.fillRect(1, y, canvas.width_286, QuranCanvas.font_height);
                        g.fillRect(canvas.left_286 - 1, y, canvas.width - canvas.width_286 - 4 - canvas.bar_size, QuranCanvas.font_height);
                    }
                    g.setColor(0);
                }
                if ((QuranCanvas.line_on_page[ayah] == line)) {
                    g.setFont(QuranCanvas.font);
                    g.drawString(String.valueOf(ayah), 1, y, 0);
                }
                g.setFont(QuranCanvas.font);
                if (arabic_len != 0) {
                    if (QuranCanvas.lines_type[line + 1] == '\u0001') {
                        canvas.drawLineArabic(g, canvas.buffer_line_arabic, arabic_len - 1, y + 4);
                        y += 24;
                        arabic_len = 0;
                        if ((QuranCanvas.lines_type.length > (line + 2))) {
                            if (QuranCanvas.lines_type[line + 2] == '\u0002') {
                                y += 2;
                            }
                        }
                    }
                }
                if (QuranCanvas.lines_type[line + 1] == '\u0002') {
                    g.drawChars(chars, 0, count - 1, canvas.left_286, y, 0);
                    y += QuranCanvas.font_height;
                    if ((QuranCanvas.lines_type.length > (line + 2))) {
                        if (QuranCanvas.lines_type[line + 2] == '\u0001') {
                            y += 4;
                        }
                    }
                }


                if (line >= QuranCanvas.num_lines - 1 || truncated) {
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            line++;
        } // while
    }
}
