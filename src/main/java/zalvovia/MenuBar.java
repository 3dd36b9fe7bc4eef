/*
 * Draws a popup menu of MenuItem captions in a bevelled box at the bottom-left or bottom-right of
 * the screen, and handles its keys. The constructor sizes the box from the captions. show() opens
 * it at the first item, and keyPressed moves the selection or picks an item through midlet.onMenu.
 * The shown flag tells the owner whether to keep drawing it.
 */
package zalvovia;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuBar  {

    public static final int MENU_LEFT = 1;
    public static final int MENU_RIGHT = 2;
    private Vector menus;
    int width;
    int height;
    private int selected;
    private Quran midlet;
    boolean shown;
    private int flag;
    /**
     * Set when the class loads, so QuranCanvas.font must be available by then; it reserves room
     * for the shortcut label on every row.
     */
    private static int WIDTH_SHORTCUT = QuranCanvas.font.stringWidth(" [#]");

    public MenuBar(Quran midlet, Vector submenu, int flag) {
        this.midlet = midlet;
        this.menus = submenu;
        this.flag = flag;
        int w = 0;

        width = 0;
        height = 0;
        // Each row is the font height plus 4 pixels, so three items with a 12-pixel font give a
        // height of 48; the width is the widest caption plus the shortcut room plus 5.
        int hf = QuranCanvas.font.getHeight() + 4;
        for (int i = 0; i < submenu.size(); i++) {
            height += hf;
            MenuItem m = (MenuItem) submenu.elementAt(i);
            w = QuranCanvas.font.stringWidth(m.caption) + WIDTH_SHORTCUT;
            if (w > width) {
                width = w;
            }
        }
        width += 5;
        shown = false;
    }

    /**
     * Out-of-range indexes are ignored, and the box size is not recomputed for a longer caption.
     */
    public void setMenu(int k, MenuItem m) {
        if (k < menus.size()) {
            menus.setElementAt(m, k);
        }
    }

    public void draw(Graphics g, int w, int h) {
        g.setColor(0xcecac2);
        // Places the box 3 pixels above the bottom edge; MENU_RIGHT puts it 6 pixels from the
        // right edge, otherwise it sits 3 pixels from the left.
        int y = h - height - 3;
        int x;
        if ((flag & MENU_RIGHT) != 0) {
            x = w - width - 6;
        } else {
            x = 3;
        }
        // The clip stays set to the box after drawing returns.
        g.setClip(x - 2, y - 2, width + 4, height + 4);
        g.fillRect(x - 1, y - 1, width + 2, height + 1);
        g.setColor(0xffffff);
        g.drawLine(x - 2, y - 2, x + width + 1, y - 2);
        g.drawLine(x - 2, y - 2, x - 2, y + height);
        g.setColor(0x808080);
        g.drawLine(x - 2, y + height, x + width + 1, y + height);
        g.drawLine(x + width + 1, y - 2, x + width + 1, y + height);
        Font f = QuranCanvas.font;
        int hf = f.getHeight() + 4;
        g.setFont(f);
        for (int i = 0; i < menus.size(); i++) {
            if (i == selected) {
                g.setColor(0x0052bf);
                g.fillRect(x, y, width, hf);
            }
            g.setColor(0);
            MenuItem m = (MenuItem) menus.elementAt(i);
            g.drawString(m.caption, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
            if (m.shortcut > 0) {
                String p = (new StringBuffer()).append(" [").append((char) m.shortcut).append(']').toString();
                g.drawString(p, x + width - 3, y + 2, Graphics.TOP | Graphics.RIGHT);
            }
            if (i > 0) {
                g.setColor(0x808080);
                g.drawLine(x, y - 1, x + width - 1, y - 1);
                g.setColor(0xffffff);
                g.drawLine(x, y, x + width - 1, y);
            }
            y += hf;
        }
    }

    /**
     * Returns true when the key was used. Up and down wrap around the ends. Fire and a matching
     * shortcut call onMenu and close the menu, while the right soft key closes it without a
     * choice.
     */
    public boolean keyPressed(int keycode) {
        if (keycode == Quran.KEYDOWN) {
            if (selected < menus.size() - 1) {
                selected++;
            } else {
                selected = 0;
            }
            return true;
        }
        // up key
        if (keycode == Quran.KEYUP) {
            if (selected > 0) {
                selected--;
            } else {
                selected = menus.size() - 1;
            }
            return true;
        }
        // fire key
        if (keycode == Quran.KEYCENTER) {
            midlet.onMenu(this, selected, ((MenuItem) menus.elementAt(selected)).caption);
            shown = false;
            return true;
        }
        // right soft key
        if (keycode == Quran.KEYSOFTRIGHT) {
            shown = false;
            return true;
        }

        if (shortcutPress(keycode)) {
            shown = false;
            return true;
        }
        return false;
    }

    public boolean shortcutPress(int k) {
        // Searches from the last item, so when two items share a shortcut the later one wins;
        // closing the menu is left to keyPressed.
        for (int i = menus.size() - 1; i >= 0; i--) {
            MenuItem m = (MenuItem) menus.elementAt(i);
            if (m.shortcut == k) {
                midlet.onMenu(this, i, m.caption);
                return true;
            }
        }
        return false;
    }

    public void show() {
        shown = true;
        selected = 0;
    }
}
