package zalvovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import org.junit.Test;

public class SearchTest extends MidletTest {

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
        assertTrue(requests.get(0), requests.get(0).startsWith("/search?hl=id&") && requests.get(0).endsWith("&meta=surga&hal=1"));
        assertArrayEquals(new int[]{113, 0}, screen.result_surat);
        assertArrayEquals(new int[]{6, 7}, screen.result_ayat);
        screen.keyPressed(Quran.KEYCENTER);
        shown(QuranCanvas.class);
        assertEquals(114, canvas.selected_surah);
        assertTrue(QuranCanvas.cur_page > 1);
        assertFalse(canvas.setCurAyat(6));
    }

    @Test
    public void onlineSearchWithNoUsableResultSaysNotFound() throws Exception {
        answers.put("/search", new byte[]{2, 0, 1, 115, 1});
        canvas.commandAction(canvas.cmdOnline, prompt("zzz"));
        OnlineSearchCanvas screen = shown(OnlineSearchCanvas.class);
        waitFor(() -> !(Boolean) field(screen, "searching"), 5000);
        assertEquals("Tidak Ditemukan", field(screen, "status"));
        assertNull(screen.result_ayat);
    }

    @Test
    public void offlineSearchCountsTheBundledAyatAndAnEmptyKeywordStaysOnThePrompt() throws Exception {
        TextBox box = prompt("  ");
        canvas.commandAction(canvas.cmdOffline, box);
        Thread.sleep(300);
        assertSame(box, current());
        box.setString("Katakanlah");
        canvas.commandAction(canvas.cmdOffline, box);
        SearchCanvas screen = shown(SearchCanvas.class);
        waitFor(() -> screen.surah > 114, 10000);
        assertEquals(4, screen.founded);
        canvas.commandAction(canvas.cmdBack, screen);
        shown(QuranCanvas.class);
    }
}
