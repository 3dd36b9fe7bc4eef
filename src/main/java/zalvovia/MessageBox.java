/*
 * Builds and draws a message panel that sits at the bottom of the screen, with word-wrapped
 * caption lines and an optional progress bar. The constructor wraps the caption once through
 * stringToArray using QuranCanvas.font and sizes the box from the number of lines. draw then
 * centres the box horizontally and paints its border, background, text and bar on each call. A
 * caller shows progress by setting bar_progress between 0 and bar_size before redrawing.
 */
package zalvovia;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageBox {

    /**
     * Button-set values that callers pass as type. OK_CANCEL equals OK | CANCEL, so the values
     * combine as bit flags.
     */
    public final static int OK = 1;
    public final static int CANCEL = 2;
    public final static int OK_CANCEL = 3;

    public String[] captions;
    /**
     * bar_size is the progress total. Zero or less means no bar is drawn and no height is reserved
     * for one. bar_progress is scaled against it in draw.
     */
    public int bar_size; // progress bar
    public int bar_progress;
    public int width;
    public int height;
    public int type = 0;

    /**
     * height is 4 px of padding plus one font height per wrapped line, plus 12 px when a bar is
     * wanted. For example, three lines of a 14 px font with a bar give 3*14+4+12 = 58. A null
     * caption leaves captions null, so draw skips the text. With newline set to true, '\n' in the
     * caption starts a new line.
     */
    public MessageBox(String caption, int width, int type, int bar) {

        height = 0;
        if (caption != null) {
            captions = stringToArray(QuranCanvas.font, caption, width, 0, true);
            height = captions.length * QuranCanvas.font.getHeight() + 4;
        }
        bar_size = bar;
        this.type = type;
        if (bar_size > 0) {
            height += 12;
        }
        this.width = width + 4;
    }

    public void draw(Graphics g, int swidth, int sheight) {

        // The box's bottom edge sits 2 px above the screen bottom. Example: swidth 176 and width
        // 104 put x at 88-52 = 36. The clip is one pixel larger than width and height because the
        // right and bottom border lines are drawn at x+width and y+height.
        int x = (swidth >> 1) - (width >> 1),
                y = sheight - height - 2;

        g.setClip(x, y, width + 1, height + 1);

        // border
        g.setColor(0xffffff);
        // Light top and left edges against grey bottom and right edges give a raised bevel. The
        // fill starts one pixel inside so it does not cover them.
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y, x, y + height);

        g.setColor(0x808080);
        g.drawLine(x, y + height, x + width, y + height);
        g.drawLine(x + width, y, x + width, y + height);

        g.setColor(0xcecac2);
        g.fillRect(x + 1, y + 1, width - 1, height - 1);

        g.setColor(0);

        // message
        if (captions != null) {            
            g.setFont(QuranCanvas.font);
            // Each line is centred on the screen midline, which is also the box midline. After the
            // loop, y is below the last line, where the bar goes.
            x = swidth >> 1;
            y += 2;
            for (int i = 0; i < captions.length; i++) {
                g.drawString(captions[i], x, y, Graphics.TOP | Graphics.HCENTER);
                y += QuranCanvas.font_height;
            }
        }

        if (bar_size > 0) {

            int w = width - 4;

            // x was overwritten with the midline for the text, so the box's left edge is worked
            // out again, plus a 2 px margin.
            x = (swidth >> 1) - (width >> 1) + 2;

            // progress background
            g.setColor(0x362f2d);
            g.fillRect(x, y, w, 10);

            // progress seluruh
            g.setColor(0xa39b84);
            // Integer scaling multiplies first so small ratios are not cut to zero. For example, w
            // 100 with progress 3 of 8 gives 300/8 = 37 px. bar_size is positive here, so the
            // division is defined. The four fills below stack 4, 2, 2 and 2 px inside the 10 px
            // background.
            w = w * bar_progress / bar_size;
            g.fillRect(x, y, w, 4);

            // progress seluruh
            g.setColor(0x867b5e);
            g.fillRect(x, y + 4, w, 2);

            // progress seluruh
            g.setColor(0x56c5f3b);
            g.fillRect(x, y + 6, w, 2);

            // progress seluruh
            g.setColor(0x56471e);
            g.fillRect(x, y + 8, w, 2);

        }

    }

    /**
     * Splits str into lines no wider than width pixels. With newline true, it breaks at '\n' and
     * moves a break that lands inside a word back to the last space. With newline false, a string
     * that fits is returned whole. A string without spaces, or one that gives more than maxStrings
     * lines, is cut purely by character width. maxStrings only matters when newline is false, and
     * zero or less means no limit. A null font or str, an empty str, or a non-positive width give
     * an empty array.
     */
    public static String[] stringToArray(Font font, String str, int width, int maxStrings, boolean newline) {
        if ((font == null) || (str == null) || (width <= 0) || (str.length() == 0)) {
            return new String[0];
        }
        maxStrings = maxStrings <= 0 ? Integer.MAX_VALUE : maxStrings;

        int[] ofs = charWidths(font, str);

        // Only the newline-false path can skip wrapping; with newline true the loop runs anyway so
        // any embedded '\n' still splits the text.
        if (!newline && ofs[0] <= width) {
            return new String[]{str};
        }
        Vector strings = new Vector();
        int length = str.length();
        int lastWhiteSpace = str.indexOf(' ');

        if (!(!newline && ((lastWhiteSpace < 0) || (strings.size() > maxStrings)))) {
            int thisLineBegin = 0;
            boolean keepNewline = false;
            int i = 1;
            // i is a 1-based index into ofs, so ofs[i] is the width of str.charAt(i-1). Characters
            // are added while their total still fits.
            while (i < ofs.length) {
                keepNewline = false;
                int sum = 0;
                while ((i < ofs.length) && (sum + ofs[i] <= width)) {
                    // A '\n' ends the line at once. i steps past it, and the substring below
                    // leaves it out.
                    if (newline && (str.charAt(i - 1) == '\n')) {
                        keepNewline = true;
                        i++;
                        break;
                    }
                    sum += ofs[i];
                    i++;
                }

                // We've reached max. width or end-of-string.
                int tempThisLineEnd = i - 1;

                // If there was a newline-character, remove it
                String tempStr = str.substring(thisLineBegin, (keepNewline && tempThisLineEnd > thisLineBegin) ? (tempThisLineEnd - 1) : tempThisLineEnd);

                // Prepare a new starting-point for the algorithm
                thisLineBegin = tempThisLineEnd;

                // Slurp up any spaces
                while (thisLineBegin < length && str.charAt(thisLineBegin) == ' ') {
                    thisLineBegin++;
                }

                // keepNewline == false - the string was split in the middle of a word.
                // (thisLineBegin == (i-1)) - no whitespace was trimmed
                // i < ofs.length - we can attempt to do a look-behind
                if (!keepNewline
                        && (thisLineBegin == i - 1)
                        && (i < ofs.length)) {

                    // Example: the line "the quick br" starting at 0, cut at 12, with lastSpace 9.
                    // This gives thisLineBegin (12-12)+9 = 9 and tempStr "the quick". The next
                    // line then starts at 10, after the space.
                    int lastSpace = tempStr.lastIndexOf(' ');

                    // Check if one actually exists
                    if (lastSpace >= 0) {
                        // Re-format the string
                        thisLineBegin = (thisLineBegin - tempStr.length()) + lastSpace;
                        tempStr = str.substring(thisLineBegin - lastSpace, thisLineBegin);
                        thisLineBegin++;
                    }
                }

                // Add the string to the collection
                strings.addElement(tempStr);

                // Adding one turns the string index back into an ofs index.
                i = thisLineBegin + 1;
            }
        }

        // In "hardcore"-mode, always re-do the entire mess
        if (!newline && (lastWhiteSpace < 0 || strings.size() > maxStrings)) {

            // Pure width-based wrap with no look-back to spaces. end uses the same 1-based ofs
            // indexing as i above, and leading spaces on each new line are still skipped.
            int start = 0;
            int end = 1;

            // Dump anything you already gathered.
            strings.removeAllElements();

            while (end < ofs.length) {

                int sum = 0;
                while ((end < ofs.length) && (sum + ofs[end] <= width)) {
                    sum += ofs[end++];
                }

                String str2 = str.substring(start, (end - 1));

                // Prepare a new starting-point for the algorithm
                start = end - 1;

                // Slurp up any spaces
                while (start < length && str.charAt(start) == ' ') {
                    start++;
                }

                // Add the string to the collection
                strings.addElement(str2);

                end = start + 1;
            }
        }

        String[] stringArray = new String[strings.size()];

        strings.copyInto(stringArray);

        return stringArray;
    }

    // index 0 holds the total width, index i the width of character i-1
    private static int[] charWidths(Font font, String str) {
        int length = str.length();
        int[] buffer = new int[length + 1];
        int sum = 0;
        for (int i = 1; i <= length; ++i) {
            char c = str.charAt(i - 1);
            sum += (buffer[i] = font.charWidth(c));
        }
        buffer[0] = sum;
        return buffer;
    }
}
