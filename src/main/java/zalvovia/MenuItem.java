/*
 * Holds one menu entry: its caption, a shortcut key code that is drawn only when positive, and a
 * vector of sub-items.
 */
package zalvovia;

import java.util.Vector;

public class MenuItem  {

    public String caption;
    public int shortcut;
    public Vector submenu;

    public MenuItem(String str, int i, Vector vector) {
        caption = str;
        shortcut = i;
        submenu = vector;
    }
}
