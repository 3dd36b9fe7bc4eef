/*
 * These tests cover the search flow: the index menu's search item shows a TextBox, and the
 * canvas's online or offline command opens OnlineSearchCanvas or SearchCanvas. Online answers are
 * registered under "/search" as a length byte followed by surah and ayah byte pairs. Usable pairs
 * end up in result_surat, one less than the surah number, and result_ayat. Private fields such as
 * searching, selected and page are read through field().
 */
package zalvovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

public class SearchTest extends MidletTest {

    /**
     * Opens the search box from the index menu and types the keyword, returning the box so a test
     * can fire a command on it.
     */
    private static TextBox prompt(String keyword) throws InterruptedException {
        midlet.onMenu(canvas.menuIndex, 1, Quran.CAP_SEARCH);
        TextBox box = shown(TextBox.class);
        box.setString(keyword);
        return box;
    }

    @Test
    public void onlineSearchListsTheResultsAndOpensTheChosenAyah() throws Exception {
        // three results, the second outside the surah table
        answers.put("/search", new byte[]{3, 114, 6, (byte) 200, 5, 1, 7});
        canvas.commandAction(canvas.cmdOnline, prompt("surga"));
        OnlineSearchCanvas screen = shown(OnlineSearchCanvas.class);
        waitFor(() -> screen.result_ayat != null, 5000);
        // The first request asks for hal=1 and carries the keyword as meta.
        assertTrue(requests.get(0), requests.get(0).startsWith("/search?hl=id&") && requests.get(0).endsWith("&meta=surga&hal=1"));
        // Surah 114 and 1 are stored as 113 and 0, and the pair naming surah 200 is dropped.
        assertArrayEquals(new int[]{113, 0}, screen.result_surat);
        assertArrayEquals(new int[]{6, 7}, screen.result_ayat);
        screen.keyPressed(Quran.KEYCENTER);
        shown(QuranCanvas.class);
        assertEquals(114, canvas.selected_surah);
        assertTrue(QuranCanvas.cur_page > 1);
        assertFalse(canvas.setCurAyat(6));
    }

    @Test
    public void onlineSearchWithNoUsableResultSaysNotFoundAndAnEmptyAnswerEndsTheSearch() throws Exception {
        // Neither pair names a surah from 1 to 114, so nothing is kept.
        answers.put("/search", new byte[]{2, 0, 1, 115, 1});
        canvas.commandAction(canvas.cmdOnline, prompt("zzz"));
        OnlineSearchCanvas screen = shown(OnlineSearchCanvas.class);
        waitFor(() -> !(Boolean) field(screen, "searching"), 5000);
        assertEquals("Tidak Ditemukan", field(screen, "status"));
        assertNull(screen.result_ayat);
        answers.put("/search", new byte[0]);
        canvas.commandAction(canvas.cmdOnline, prompt("zzz"));
        OnlineSearchCanvas empty = shown(OnlineSearchCanvas.class);
        // The new screen must differ from the first one before its flag is read.
        waitFor(() -> empty != screen && !(Boolean) field(empty, "searching"), 5000);
        assertEquals(0, empty.len);
    }

    /** Results of surah 2 from ayah 1 on, count given as len. */
    private static byte[] results(int len, int count) {
        // For example, results(21, 20) gives 41 bytes: length 21, then pairs 2,1 to 2,20.
        byte[] b = new byte[1 + 2 * count];
        b[0] = (byte) len;
        for (int i = 0; i < count; i++) {
            b[1 + 2 * i] = 2;
            b[2 + 2 * i] = (byte) (i + 1);
        }
        return b;
    }

    @Test
    public void upAndDownKeepTheSelectionOnTheShownPageAndWrapAndNextStartsOnPageOne() throws Exception {
        int rows = canvas.list_rows;
        answers.put("/search", results(21, 20));
        canvas.commandAction(canvas.cmdOnline, prompt("surga"));
        OnlineSearchCanvas screen = shown(OnlineSearchCanvas.class);
        waitFor(() -> screen.result_ayat != null, 5000);
        // up from the first result: the last one, on the last row drawn of the last page
        screen.keyPressed(Quran.KEYUP);
        // Up from result 0 wraps to the last result, 19, on page 2.
        assertEquals(19, field(screen, "selected"));
        assertEquals(2, field(screen, "page"));
        screen.paint(Image.createImage(canvas.width, canvas.height).getGraphics());
        // The selector sits at top_c plus half a font height minus 6, plus one font height per
        // row; with 12 rows, result 19 is row 7.
        assertEquals(canvas.top_c + (QuranCanvas.font_height >> 1) - 6 + 19 % rows * QuranCanvas.font_height, field(screen, "y_selector"));
        // Down from the last result wraps to 0.
        screen.keyPressed(Quran.KEYDOWN);
        assertEquals(0, field(screen, "selected"));
        for (int i = 0; i < rows; i++) {
            screen.keyPressed(Quran.KEYDOWN);
        }
        // rows presses from 0 reach the first entry of page 2.
        assertEquals(rows, field(screen, "selected"));
        assertEquals(2, field(screen, "page"));
        // Next fetches a page of exactly one screen
        answers.put("/search", results(rows, rows));
        // Next resets the selection to 0 on page 1.
        screen.keyPressed(Quran.KEYSOFTLEFT);
        waitFor(() -> !(Boolean) field(screen, "searching") && screen.result_ayat.length == rows, 5000);
        assertEquals(0, field(screen, "selected"));
        assertEquals(1, field(screen, "page"));
        for (int i = 0; i < rows; i++) {
            screen.keyPressed(Quran.KEYDOWN);
        }
        // With exactly one screen of results, rows presses wrap back to 0 without leaving page 1.
        assertEquals(0, field(screen, "selected"));
        assertEquals(1, field(screen, "page"));
    }

    @Test
    public void offlineSearchCountsTheBundledAyatAndAnEmptyKeywordStaysOnThePrompt() throws Exception {
        TextBox box = prompt("  ");
        canvas.commandAction(canvas.cmdOffline, box);
        Thread.sleep(300);
        // A blank keyword starts no search and leaves the prompt on screen.
        assertSame(box, current());
        box.setString("Katakanlah");
        canvas.commandAction(canvas.cmdOffline, box);
        SearchCanvas screen = shown(SearchCanvas.class);
        // A surah past 114 marks the scan as finished; the keyword is found 4 times in the bundled
        // ayat.
        waitFor(() -> screen.surah > 114, 10000);
        assertEquals(4, screen.found);
        canvas.commandAction(canvas.cmdBack, screen);
        shown(QuranCanvas.class);
    }
}
