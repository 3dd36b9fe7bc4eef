/*
 * Menu entry holding a caption, a shortcut key code matched against key presses, and an optional
 * submenu.
 */
package zalvovia;

import java.util.Vector;

public class MenuItem  {

    public String caption;
    public int shortcat;
    public Vector submenu;

    public MenuItem(String str, int i, Vector vector) {
        caption = str;
        shortcat = i;
        submenu = vector;
    }
}
