/*
 * Draws a vertical scroll bar along the right edge of a canvas and maps between a 1-based current
 * line and pixel positions. Call setNumLines with a positive count before draw or getLineFromY,
 * because both divide by num_lines. inc, dec and set move cur_line. draw then recomputes the thumb
 * position and size that isInsideBar and getLineFromY test against.
 */
package zalvovia;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
    
    private int num_lines, cur_line, x, y;
    /**
     * y_bar and bar_height hold the thumb as last computed. h1 is the height minus one, used for
     * the outline, and h2 is the full height, used to scale lines to pixels.
     */
    private int y_bar, bar_size, height, bar_height, width, h1, h2;
    
    public ScrollBar(int w, int h) {
        width = w; height = h;
        // The bar width grows with screen width: 6 px up to 128, 10 px from 350 and 8 px in
        // between.
        if (width <= 128) bar_size = 6;
        else if (width >= 350) bar_size = 10;
        else bar_size = 8;
        h1 = height-1;
        x = width - bar_size;
        y = 0;
        h2 = height;
    }
    
    public void setNumLines(int nl) {
        try {
            num_lines = nl;
            cur_line = 1;
            y_bar = 0;
            // With nl of zero this division throws, and the catch leaves num_lines at 0 after
            // cur_line and y_bar were reset; the next draw replaces this bar_height with h2 /
            // num_lines.
            bar_height = 8 + ((height - 8)/num_lines);
        } catch (Exception e) {
        }
    }
    
    public int getBarSize() {
        return bar_size;
    }
    
    public final void inc() {
        if (cur_line + 1 > num_lines) return;
        cur_line++;
    }
    
    public final void set(int line) {
        // This is the same test as line > num_lines, so a line past the end is ignored.
        if (line + 1 > num_lines + 1) return;
        cur_line = line;
    }
    
    public final void dec() {
        if (cur_line - 1 <= 0) return;
        cur_line--;
    }
    
    public final void reset(boolean reset) {
        cur_line = 1;
    }
    
    public boolean isInsideBar(int _x, int _y) {
        return (_x >= x && _y >= y_bar && _y <= y_bar + bar_height);
    }
    
    public boolean isInside(int _x, int _y) {
        return (_x >= x);
    }
    
    public int getLineFromY(int _y) {
        if (num_lines == 1) {
            return 1;
        } else if (_y >= height) {//end of scroll bar
            return num_lines;
        } else if (_y <= 0) {//top of scroll bar
            return 1;
        } else if ((_y >= y_bar && _y <= y_bar + bar_height) || _y >= height) {
            return cur_line;
        }
        
        // The position is scaled proportionally: with h2 200 and 10 lines, y 55 gives 550 / 200 +
        // 1 = 3. The clamp covers rounding at the bottom.
        int new_line = _y * num_lines / h2 + 1;
        if (new_line > num_lines) {
            new_line = num_lines;
        }
        return new_line;
    }
    
    public void draw(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(x, y, bar_size - 1, h1);        
        g.setColor(0x0);
        g.drawRect(x, y, bar_size - 1, h1);
        
        bar_height = h2 / num_lines;

        if (cur_line - 1 <= 0) {
            y_bar = 0;
        } else {
            // With h2 200, 10 lines and cur_line 4, this gives y_bar 60 and bar_height 20.
            y_bar = (cur_line-1) * h2 / num_lines;
        }
        // The thumb is clipped so it does not extend past the bottom edge of the frame.
        if (y_bar + bar_height > h1) {
            bar_height = h1 - y_bar;
        }
        
        g.drawRect(x, y_bar, bar_size, bar_height);
        
        g.setColor(0xcccccc);
        g.fillRect(x+1, y_bar+1, bar_size - 2, bar_height - 1);
        
        g.setColor(0x0);
        int mid_bar = y_bar+(bar_height >>1);
        g.drawLine(x + 2, mid_bar, x + bar_size - 3, mid_bar);
        // The two extra grip lines are drawn only when the thumb is tall enough to fit them inside
        // its border.
        if (mid_bar - 2 > y_bar + 1) {
            g.drawLine(x + 2, mid_bar - 2, x + bar_size - 3, mid_bar - 2);
            g.drawLine(x + 2, mid_bar + 2, x + bar_size - 3, mid_bar + 2);
        }
    }
}
