package zalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The main screen: the surah index, and one surah read page by page, with the menus, the message
 * box and the bookmark. Every text part is read into the one shared buffer: an ayah is
 * "<aN>translation\n#arabic\n", Latin as ASCII and Arabic as ISO-8859-6, one byte a character.
 */
public class QuranCanvas extends Canvas implements CommandListener {

    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static Font fontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static Font fontArabic = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static int font_height = font.getHeight();
    static int fontbold_height = fontBold.getHeight();

    static final String[] SURAH = {"Al-Fatihah", "Al-Baqarah", "Ali 'Imran", "An-Nisa", "Al-Ma'idah",
        "Al-An'am", "Al-A'raf", "Al-Anfal", "At-Tawbah", "Yunus", "Hud", "Yusuf", "Ar-Ra'd", "Ibrahim",
        "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam", "Taha", "Al-Anbya", "Al-Hajj",
        "Al-Mu'minun", "An-Nur", "Al-Furqan", "Ash-Shu'ara", "An-Naml", "Al-Qasas", "Al-'Ankabut",
        "Ar-Rum", "Luqman", "As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya-Sin", "As-Saffat", "Sad",
        "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shuraa", "Az-Zukhruf", "Ad-Dukhan", "Al-Jathiyah",
        "Al-Ahqaf", "Muhammad", "Al-Fath", "Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur", "An-Najm",
        "Al-Qamar", "Ar-Rahman", "Al-Waqi'ah", "Al-Hadid", "Al-Mujadila", "Al-Hashr", "Al-Mumtahanah",
        "As-Saf", "Al-Jumu'ah", "Al-Munafiqun", "At-Taghabun", "At-Talaq", "At-Tahrim", "Al-Mulk",
        "Al-Qalam", "Al-Haqqah", "Al-Ma'arij", "Nuh", "Al-Jinn", "Al-Muzzammil", "Al-Muddaththir",
        "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba", "An-Nazi'at", "'Abasa", "At-Takwir",
        "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq", "Al-Buruj", "At-Tariq", "Al-A'la", "Al-Ghashiyah",
        "Al-Fajr", "Al-Balad", "Ash-Shams", "Al-Layl", "Ad-Duhaa", "Ash-Sharh", "At-Tin", "Al-'Alaq",
        "Al-Qadr", "Al-Bayyinah", "Az-Zalzalah", "Al-'Adiyat", "Al-Qari'ah", "At-Takathur", "Al-'Asr",
        "Al-Humazah", "Al-Fil", "Quraysh", "Al-Ma'un", "Al-Kawthar", "Al-Kafirun", "An-Nasr",
        "Al-Masad", "Al-Ikhlas", "Al-Falaq", "An-Nas"};

    // Text parts of each surah, as the text server splits them at 4096 bytes.
    static final byte[] PART_SURAH = {1, 36, 21, 23, 17, 18, 20, 8, 16, 11, 11, 11, 5, 5, 5, 11, 10,
        10, 6, 8, 8, 8, 7, 8, 6, 9, 7, 9, 6, 5, 4, 3, 8, 6, 5, 5, 6, 5, 7, 8, 5, 5, 6, 3, 3, 4, 4, 4,
        3, 3, 3, 2, 3, 3, 3, 3, 4, 3, 3, 3, 2, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2,
        1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1};

    // Joining of the ISO-8859-6 letters 0xC1..0xDA and 0xE1..0xEA: the number of presentation forms
    // each has from U+FE80 on (1 joins no side, 2 only the letter before it, 4 both sides).
    private static final String JOINS = "122224242444442222444444444444444224";
    // Where each of those letters' forms begin from U+FE80, summed from JOINS once.
    private static final int[] FIRST_FORM = new int[JOINS.length()];

    static {
        for (int i = 1; i < FIRST_FORM.length; i++) {
            FIRST_FORM[i] = FIRST_FORM[i - 1] + JOINS.charAt(i - 1) - '0';
        }
    }

    // One part, with room for the 6-byte record header that Downloader writes before it.
    static byte[] buffer = new byte[4096 + 6];
    static int buffer_len;

    // Page layout of the open surah; the per-line arrays count lines from 1. A line's range is its
    // offset in the part shifted left by 10, or'd with its length.
    static int cur_page, num_lines;
    static short[] page_line_start;
    static int[] lines_range;
    static short[] lines_part;
    static byte[] lines_type;
    static short[] ayat_line;
    static short[] line_on_page;

    static MenuItem menuPlay = new MenuItem(Quran.CAP_PLAY, '2', null);
    static MenuItem menuStop = new MenuItem(Quran.CAP_STOP, '2', null);

    Display display;
    private Quran midlet;
    MenuBar menuIndex, menuSurah;
    MessageBox messageBox;
    private Downloader downloader;
    private Drawer drawer;
    private ScrollBar scrollBar;
    Command cmdOnline, cmdOffline, cmdBack;
    Image img_idx, img_selector, img_basmalah;
    byte[] buffer_line_arabic = new byte[300];
    int selected_surah = 1;
    short cur_part = -1;
    int width, height, width_286, left_286, bar_size;
    int top_c, center2_height, list_rows, x_column_number1, x_selector;
    int bar_width, bar_progress, paint_flag;
    String playing_stats;
    private boolean reading, dragging;
    private int pages, open_ayah;

    public QuranCanvas(Display display, Quran midlet) {
        this.display = display;
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * Loads the images and sizes the index and the reading page for this screen.
     */
    void init() {
        width = getWidth();
        height = getHeight();
        try {
            img_idx = Image.createImage("/images/idx.png");
            img_selector = Image.createImage("/images/selector.png");
            img_basmalah = Image.createImage("/images/basmalah.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        scrollBar = new ScrollBar(width, height - fontbold_height);
        bar_size = scrollBar.getBarSize();
        width_286 = font.stringWidth("286");
        left_286 = width_286 + 3;
        // top_c places the selector on the first row, center2_height on the last.
        top_c = font_height + 8;
        list_rows = (height - fontbold_height - font_height - 16) / font_height;
        center2_height = (list_rows - 1) * font_height - 6;
        x_selector = 4;
        x_column_number1 = x_selector + img_selector.getWidth() + 4;
        drawer = new Drawer(this);
        menuIndex = new MenuBar(midlet, items(new String[]{Quran.CAP_OPEN, Quran.CAP_SEARCH,
            Quran.CAP_GOTOBOOKMARK, Quran.CAP_ABOUT, Quran.CAP_EXIT}), MenuBar.MENU_LEFT);
        Vector v = items(new String[]{Quran.CAP_INDEX, Quran.CAP_PLAY, Quran.CAP_SAVEBOOKMARK,
            Quran.CAP_GOTOSTART, Quran.CAP_GOTOEND});
        v.setElementAt(menuPlay, 1);
        menuSurah = new MenuBar(midlet, v, MenuBar.MENU_LEFT);
        cmdOnline = new Command("Cari", Command.OK, 1);
        cmdOffline = new Command("Cari Offline", Command.SCREEN, 2);
        cmdBack = new Command("Kembali", Command.BACK, 3);
    }

    // Menu rows with the shortcuts '1', '2', ...
    private static Vector items(String[] captions) {
        Vector v = new Vector();
        for (int i = 0; i < captions.length; i++) {
            v.addElement(new MenuItem(captions[i], '1' + i, null));
        }
        return v;
    }

    protected void paint(Graphics g) {
        paint_flag = 0;
        g.setClip(0, 0, width, height);
        MenuBar menu = reading ? menuSurah : menuIndex;
        if (reading) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.setClip(0, 0, width, height - fontbold_height);
            drawer.draw(g);
            scrollBar.set(cur_page);
            scrollBar.draw(g);
        } else {
            paintIndex(g);
        }
        paintStrip(g, menu.shown ? "Batal" : reading ? "Kembali" : null);
        g.setClip(0, 0, width, height);
        if (menu.shown) {
            menu.draw(g, width, height - fontbold_height);
            g.setClip(0, 0, width, height);
        }
        if (messageBox != null) {
            messageBox.draw(g, width, height - fontbold_height);
        }
    }

    private void paintIndex(Graphics g) {
        g.setColor(0x8c18);
        g.fillRect(0, 0, width, height - fontbold_height);
        g.drawImage(img_idx, width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.setFont(fontBold);
        g.drawString("Daftar Surah", width >> 1, top_c - 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xfff200);
        g.setFont(font);
        int first = (selected_surah - 1) / list_rows * list_rows;
        int y2 = font_height + 16;
        for (int i = first; i < first + list_rows && i < SURAH.length; i++) {
            g.drawString((i + 1) + ". " + SURAH[i], x_column_number1, y2, 0);
            y2 += font_height;
        }
        int y_selector = top_c + (font_height >> 1) - 6 + (selected_surah - 1 - first) * font_height;
        g.drawImage(img_selector, x_selector, y_selector + 10, Graphics.TOP | Graphics.LEFT);
    }

    // The bottom strip: the soft-key captions, the recitation's ayah and its download progress.
    private void paintStrip(Graphics g, String right) {
        int y2 = height - fontbold_height;
        g.setClip(0, y2, width, fontbold_height);
        g.setColor(0xcecac2);
        g.fillRect(0, y2 + 1, width, fontbold_height);
        g.setColor(0xffffff);
        g.drawLine(1, y2, width, y2);
        g.setFont(font);
        y2 += 2;
        drawCaption(g, "Menu", 0, y2);
        if (right != null) {
            drawCaption(g, right, width - font.stringWidth(right) - 4, y2);
        }
        if (playing_stats != null) {
            g.drawString(playing_stats, width >> 1, y2, Graphics.TOP | Graphics.HCENTER);
        }
        if (bar_width > 0) {
            g.setColor(0x0052bf);
            g.fillRect(width >> 2, y2 + font_height - 2, (width >> 1) * Math.min(bar_progress, bar_width) / bar_width, 2);
        }
    }

    // White up-left, grey down-right and black in the middle, as OnlineSearchCanvas draws them.
    private static void drawCaption(Graphics g, String cap, int x, int y) {
        g.setColor(0xffffff);
        g.drawString(cap, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x808080);
        g.drawString(cap, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString(cap, x + 2, y, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int key) {
        MenuBar menu = reading ? menuSurah : menuIndex;
        if (downloader != null) {
            // Only a failed download ends on a key, back to the index.
            downloader.keyPressed(key);
        } else if (messageBox != null) {
            messageBox = null;
        } else if (menu.shown) {
            menu.keyPressed(key);
        } else if (key == Quran.KEYSOFTLEFT) {
            menu.show();
        } else if (reading) {
            if ((key == Quran.KEYDOWN || key == Quran.KEYRIGHT) && cur_page < pages) {
                cur_page++;
            } else if ((key == Quran.KEYUP || key == Quran.KEYLEFT) && cur_page > 1) {
                cur_page--;
            } else if (key == Quran.KEYSOFTRIGHT) {
                gotoIndex();
            }
        } else if (key == Quran.KEYCENTER) {
            openSurah(0);
        } else {
            // Up and Down move one surah, Left and Right one page; both wrap.
            int step = key == Quran.KEYDOWN ? 1 : key == Quran.KEYUP ? -1
                    : key == Quran.KEYRIGHT ? list_rows : key == Quran.KEYLEFT ? -list_rows : 0;
            selected_surah = (selected_surah - 1 + step + SURAH.length) % SURAH.length + 1;
        }
        repaint();
    }

    protected void pointerPressed(int x, int y) {
        dragging = reading && scrollBar.isInsideBar(x, y);
        if (reading && scrollBar.isInside(x, y)) {
            cur_page = scrollBar.getLineFromY(y);
            repaint();
        }
    }

    protected void pointerDragged(int x, int y) {
        if (dragging) {
            cur_page = scrollBar.getLineFromY(y);
            repaint();
        }
    }

    /**
     * Pausing, or another screen over this one, stops the recitation.
     */
    protected void hideNotify() {
        midlet.quranPlayer.stop();
    }

    /**
     * Lays the selected surah out into lines and pages and shows the page that holds ayah (0: the
     * first). A part found neither in the jar nor in the cache starts a download first.
     */
    void openSurah(int ayah) {
        reading = false;
        int n = 0;
        line_on_page = new short[QuranPlayer.AYAT[selected_surah - 1] + 1];
        for (short k = 0; k < PART_SURAH[selected_surah - 1]; k++) {
            if (!loadBin(k)) {
                open_ayah = ayah;
                downloader = new Downloader(this, selected_surah);
                showMessageBox("Mengunduh " + SURAH[selected_surah - 1], 0, 1);
                new Thread(downloader).start();
                return;
            }
            for (int i = 0; i < buffer_len - 1; i++) {
                if (buffer[i] == '<' && buffer[i + 1] == 'a') {
                    int a = 0;
                    for (i += 2; buffer[i] != '>'; i++) {
                        a = a * 10 + buffer[i] - '0';
                    }
                    int latin = i + 1;
                    int latin_end = indexOf('\n', latin);
                    int arabic_end = indexOf('\n', latin_end + 1);
                    line_on_page[a] = (short) n;
                    n = wrap(latin_end + 2, arabic_end, 1, a, k, n);
                    n = wrap(latin, latin_end, 2, a, k, n);
                    i = arabic_end;
                }
            }
        }
        num_lines = n;
        // Pages fill the screen above the strip; page 1 starts below the basmalah.
        short[] starts = new short[n + 2];
        int y = 2 + (selected_surah != 1 && selected_surah != 9 ? img_basmalah.getHeight() : 0);
        pages = 1;
        for (int i = 0; i < n; i++) {
            boolean arabic = lines_type[i + 1] == 1;
            if (i > 0 && y + (arabic ? 24 : font_height) > height - fontbold_height) {
                starts[++pages] = (short) i;
                y = 2;
            }
            y += arabic ? (lines_type[i + 2] == 2 ? 26 : 24) : font_height + (lines_type[i + 2] == 1 ? 4 : 0);
        }
        starts[pages + 1] = (short) n;
        page_line_start = starts;
        scrollBar.setNumLines(pages);
        cur_page = 1;
        setCurAyat(ayah > 0 ? ayah : 1);
        reading = true;
        repaint();
    }

    private static int indexOf(int b, int from) {
        while (from < buffer_len && buffer[from] != b) {
            from++;
        }
        return from;
    }

    /**
     * Breaks buffer[start..end) into lines at spaces, each as wide as the text column at most, and
     * adds them after line n; returns the new line count.
     */
    private int wrap(int start, int end, int type, int ayah, short part, int n) {
        int room = width - left_286 - bar_size - 4;
        int from = start;
        int space = -1;
        for (int i = start; i <= end; i++) {
            if (i < end && buffer[i] != ' ') {
                continue;
            }
            if (space >= from && textWidth(type, from, i) > room) {
                n = addLine(from, space - from, type, ayah, part, n);
                from = space + 1;
            }
            space = i;
        }
        return from < end ? addLine(from, end - from, type, ayah, part, n) : n;
    }

    private int textWidth(int type, int from, int to) {
        if (type == 2) {
            return font.stringWidth(new String(buffer, from, to - from));
        }
        boolean[] joined = new boolean[1];
        int len = 0;
        for (int i = from; i < to; i++) {
            int ta = shapeArabic(i, joined);
            if (ta != 0) {
                buffer_line_arabic[len++] = (byte) ta;
            }
        }
        return fontArabic.stringWidth(arabicString(buffer_line_arabic, len - 1));
    }

    private static int addLine(int from, int len, int type, int ayah, short part, int n) {
        if (lines_type == null || n + 2 >= lines_type.length) {
            int size = n + 2 + 512;
            int[] ranges = new int[size];
            short[] parts = new short[size], ayat = new short[size];
            byte[] types = new byte[size];
            if (lines_type != null) {
                System.arraycopy(lines_range, 0, ranges, 0, n + 1);
                System.arraycopy(lines_part, 0, parts, 0, n + 1);
                System.arraycopy(ayat_line, 0, ayat, 0, n + 1);
                System.arraycopy(lines_type, 0, types, 0, n + 1);
            }
            lines_range = ranges;
            lines_part = parts;
            ayat_line = ayat;
            lines_type = types;
        }
        n++;
        lines_range[n] = from << 10 | len;
        lines_part[n] = part;
        lines_type[n] = (byte) type;
        lines_type[n + 1] = 0;
        ayat_line[n] = (short) ayah;
        return n;
    }

    /**
     * Reads part of the selected surah into buffer: the jar's /bin file, else the cached download.
     */
    boolean loadBin(short part) {
        InputStream is = getClass().getResourceAsStream("/bin/" + selected_surah + (part > 0 ? "-" + part : "") + ".bin");
        buffer_len = is != null ? readResource(buffer, is) : new Downloader(this, selected_surah).loadFromRS(part, true);
        cur_part = buffer_len > 0 ? part : -1;
        return buffer_len > 0;
    }

    /**
     * Reads the stream into buf and returns the length read; no stream reads nothing.
     */
    static int readResource(byte[] buf, InputStream is) {
        int len = 0;
        if (is == null) {
            return 0;
        }
        try {
            for (int r; (r = is.read(buf, len, buf.length - len)) > 0;) {
                len += r;
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return len;
    }

    static int getByte(byte b) {
        return b & 0xff;
    }

    /**
     * Shapes the Arabic byte at pos for drawLineArabic: a letter becomes the low byte of its
     * presentation form (U+FE80..U+FEFC) as the letters around it join, a lam before an alef their
     * ligature (joined[0] then skips the alef), harakat and tatweel the low byte of U+0640..U+0652,
     * a space itself. Anything else gives 0.
     */
    int shapeArabic(int pos, boolean[] joined) {
        int b = getByte(buffer[pos]);
        if (b == ' ') {
            return b;
        }
        if (b == 0xe0 || isHaraka(buffer[pos])) {
            return b - 0xa0;
        }
        int forms = forms(b);
        if (forms == 0) {
            return 0;
        }
        if (joined[0] && isAlef(b)) {
            joined[0] = false;
            return 0;
        }
        int before = pos - 1, after = pos + 1;
        while (before >= 0 && isHaraka(buffer[before])) {
            before--;
        }
        while (after < buffer_len && isHaraka(buffer[after])) {
            after++;
        }
        boolean prev = before >= 0 && (forms(getByte(buffer[before])) == 4 || getByte(buffer[before]) == 0xe0);
        int next = after < buffer_len ? getByte(buffer[after]) : 0;
        if (b == 0xe4 && isAlef(next)) {
            joined[0] = true;
            return (next == 0xc2 ? 0xf5 : next == 0xc3 ? 0xf7 : next == 0xc5 ? 0xf9 : 0xfb) + (prev ? 1 : 0);
        }
        boolean joinNext = forms == 4 && (forms(next) > 1 || next == 0xe0);
        int form = forms == 1 ? 0 : prev ? (joinNext ? 3 : 1) : (joinNext ? 2 : 0);
        return 0x80 + FIRST_FORM[index(b)] + form;
    }

    private static boolean isHaraka(byte b) {
        return getByte(b) >= 0xeb && getByte(b) <= 0xf2;
    }

    private static boolean isAlef(int b) {
        return b == 0xc2 || b == 0xc3 || b == 0xc5 || b == 0xc7;
    }

    private static int index(int b) {
        return b >= 0xc1 && b <= 0xda ? b - 0xc1 : b >= 0xe1 && b <= 0xea ? b - 0xe1 + 26 : -1;
    }

    private static int forms(int b) {
        return index(b) < 0 ? 0 : JOINS.charAt(index(b)) - '0';
    }

    // Opens with a right-to-left embedding, so that a line of presentation forms alone is laid out
    // right to left too.
    private static String arabicString(byte[] line, int last) {
        StringBuffer sb = new StringBuffer("\u202b");
        for (int i = 0; i <= last; i++) {
            int b = line[i] & 0xff;
            sb.append((char) (b < 0x40 ? b : b < 0x80 ? 0x600 + b : 0xfe00 + b));
        }
        return sb.toString();
    }

    /**
     * Draws the shaped bytes line[0..last] right to left against the text column's right edge.
     */
    void drawLineArabic(Graphics g, byte[] line, int last, int y) {
        g.setFont(fontArabic);
        g.drawString(arabicString(line, last), width - bar_size - 3, y, Graphics.TOP | Graphics.RIGHT);
        g.setFont(font);
    }

    /**
     * The first ayah that starts on the page shown, else the one that runs on over it.
     */
    int getCurAyat() {
        int line = page_line_start[cur_page];
        int a = ayat_line[line + 1];
        boolean next = line_on_page[a] < line && a + 1 < line_on_page.length;
        return next && line_on_page[a + 1] < page_line_start[cur_page + 1] ? a + 1 : a;
    }

    /**
     * Shows the page that holds ayah; true when that turned the page.
     */
    boolean setCurAyat(int ayah) {
        int p = 1;
        while (p < pages && page_line_start[p + 1] <= line_on_page[ayah]) {
            p++;
        }
        if (p == cur_page) {
            return false;
        }
        cur_page = p;
        return true;
    }

    void gotoIndex() {
        midlet.quranPlayer.stop();
        reading = false;
        downloader = null;
        messageBox = null;
        repaint();
    }

    void gotoStart() {
        cur_page = 1;
        repaint();
    }

    void gotoEnd() {
        cur_page = pages;
        repaint();
    }

    /**
     * The bookmark is one record: the surah in the high half of an int, the ayah in the low half.
     */
    void saveBookmark() {
        int ayah = getCurAyat();
        byte[] rec = new byte[4];
        Downloader.intToBytes(selected_surah << 16 | ayah, rec, 0);
        try {
            RecordStore rs = RecordStore.openRecordStore("bookmark", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(rec, 0, 4);
            } else {
                rs.setRecord(1, rec, 0, 4);
            }
            rs.closeRecordStore();
            showMessageBox("Penanda disimpan: " + SURAH[selected_surah - 1] + ":" + ayah, MessageBox.OK, 0);
        } catch (RecordStoreException ex) {
            showMessageBox(ex.toString(), MessageBox.OK, 0);
        }
    }

    void gotoBookmark() {
        int v;
        try {
            RecordStore rs = RecordStore.openRecordStore("bookmark", false);
            v = Downloader.bytesToInt(rs.getRecord(1), 0);
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
            showMessageBox("Belum ada penanda", MessageBox.OK, 0);
            return;
        }
        selected_surah = v >> 16;
        openSurah(v & 0xffff);
    }

    void showMessageBox(String caption, int type, int bar) {
        messageBox = new MessageBox(caption, width - 24, type, bar);
        repaint();
    }

    /**
     * Ends a download: shows the surah from the cache, or Downloader's status until a key.
     */
    void loadResponse(Downloader d, boolean ok, int surah) {
        if (ok) {
            downloader = null;
            messageBox = null;
            selected_surah = surah;
            openSurah(open_ayah);
        } else {
            showMessageBox("Gagal mengunduh: " + d.status, MessageBox.OK, 0);
        }
    }

    /**
     * Asks for a keyword: "Cari" searches online, "Cari Offline" the bundled text.
     */
    void showSearch() {
        TextBox box = new TextBox(Quran.CAP_SEARCH, "", 40, TextField.ANY);
        box.addCommand(cmdOnline);
        box.addCommand(cmdOffline);
        box.addCommand(cmdBack);
        box.setCommandListener(this);
        display.setCurrent(box);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdBack) {
            display.setCurrent(this);
            return;
        }
        String key = ((TextBox) d).getString().trim();
        if (key.length() == 0) {
            return;
        }
        Canvas screen;
        if (cmd == cmdOnline) {
            screen = new OnlineSearchCanvas(this, key);
        } else {
            // The search reads every part into the shared buffer.
            cur_part = -1;
            screen = new SearchCanvas(key);
            screen.addCommand(cmdBack);
            screen.setCommandListener(this);
        }
        display.setCurrent(screen);
        new Thread((Runnable) screen).start();
    }
}
