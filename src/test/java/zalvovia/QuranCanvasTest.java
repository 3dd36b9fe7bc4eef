/*
 * These tests drive the static midlet and canvas inherited from MidletTest through key presses,
 * menu callbacks and a pointer tap. They then check the canvas's static paging arrays and its
 * instance selection state. The areas covered are the surah index cursor, page turning inside a
 * surah, the layout of surah 1 against its bundled binary, Arabic letter shaping, the bookmark
 * record store, the about box and pausing a recitation. Each test sets selected_surah itself
 * before acting, because the canvas outlives a single test.
 */
package zalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Map;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.Test;

public class QuranCanvasTest extends MidletTest {

    @Test
    public void indexMovesWrapsAndOpensTheSelectedSurah() {
        canvas.selected_surah = 1;
        // Up from surah 1 wraps to 114, the last entry.
        keys(Quran.KEYUP);
        assertEquals(114, canvas.selected_surah);
        // From 114, down wraps to 1 and right jumps one column of list_rows entries; with 10 rows
        // the cursor lands on 11.
        keys(Quran.KEYDOWN, Quran.KEYRIGHT);
        assertEquals(1 + canvas.list_rows, canvas.selected_surah);
        // Left undoes the jump, and centre opens surah 1 on its first page with ayah 1 current.
        keys(Quran.KEYLEFT, Quran.KEYCENTER);
        assertEquals(1, QuranCanvas.cur_page);
        assertEquals(1, canvas.getCurAyat());
        keys(Quran.KEYSOFTLEFT);
        assertTrue(canvas.menuSurah.shown);
    }

    @Test
    public void readingTurnsPagesAndItsMenuGoesToStartEndAndIndex() {
        canvas.selected_surah = 1;
        // Down turns to page 2; of the two ups, the second finds no earlier page and leaves page 1
        // in place.
        keys(Quran.KEYCENTER, Quran.KEYDOWN);
        assertEquals(2, QuranCanvas.cur_page);
        keys(Quran.KEYUP, Quran.KEYUP);
        assertEquals(1, QuranCanvas.cur_page);
        midlet.onMenu(canvas.menuSurah, 4, Quran.CAP_GOTOEND);
        int last = QuranCanvas.cur_page;
        // page_line_start[p + 1] is where the page after p begins, so the last page's successor
        // starts at num_lines.
        assertEquals(QuranCanvas.num_lines, QuranCanvas.page_line_start[last + 1]);
        // Down on the last page does not wrap.
        keys(Quran.KEYDOWN);
        assertEquals(last, QuranCanvas.cur_page);
        midlet.onMenu(canvas.menuSurah, 3, Quran.CAP_GOTOSTART);
        assertEquals(1, QuranCanvas.cur_page);
        // a tap at the foot of the scroll bar goes to the last page
        canvas.pointerPressed(canvas.width - 1, canvas.height - QuranCanvas.fontbold_height);
        assertEquals(last, QuranCanvas.cur_page);
        // The surah menu, its first item and the soft key end with the index menu on screen.
        keys(Quran.KEYSOFTLEFT, Quran.KEYCENTER, Quran.KEYSOFTLEFT);
        assertTrue(canvas.menuIndex.shown);
    }

    @Test
    public void layoutRebuildsEachTranslationFitsTheColumnAndPagesCoverAllLines() throws Exception {
        canvas.selected_surah = 1;
        canvas.openSurah(0);
        Map<Integer, String> text = latinByAyah();
        InputStream in = getClass().getResourceAsStream("/bin/1.bin");
        // ISO-8859-1 maps each byte to one char, so the split lines match the raw file.
        String[] bin = new String(in.readAllBytes(), "ISO-8859-1").split("\n");
        // Width a wrapped line may use: the screen minus left_286, bar_size and 4 pixels.
        int room = canvas.width - canvas.left_286 - canvas.bar_size - 4;
        for (int a = 1; a <= 7; a++) {
            assertEquals("<a" + a + ">" + text.get(a).replace('\n', ' '), bin[2 * a - 2]);
            assertEquals(1, QuranCanvas.lines_type[QuranCanvas.line_on_page[a] + 1]);
            for (String line : text.get(a).split("\n")) {
                // A line may overflow only when it is one word with no space to break at.
                assertTrue(line, QuranCanvas.font.stringWidth(line) <= room || !line.contains(" "));
            }
        }
        // Every page before the one ending at num_lines starts strictly after the previous page,
        // so none is empty.
        for (int p = 1; QuranCanvas.page_line_start[p + 1] < QuranCanvas.num_lines; p++) {
            assertTrue(QuranCanvas.page_line_start[p + 1] > QuranCanvas.page_line_start[p]);
        }
    }

    @Test
    public void arabicLettersJoinAsTheirNeighboursAllow() {
        // bismi with a fatha, "la", "bila" and alef before beh, in ISO-8859-6
        byte[] text = {' ', (byte) 0xc8, (byte) 0xee, (byte) 0xd3, (byte) 0xe5, ' ', (byte) 0xe4, (byte) 0xc7, ' ',
            (byte) 0xc8, (byte) 0xe4, (byte) 0xc7, ' ', (byte) 0xc7, (byte) 0xc8, '\n'};
        // shapeArabic reads its input from the static buffer, up to buffer_len.
        System.arraycopy(text, 0, QuranCanvas.buffer, 0, text.length);
        QuranCanvas.buffer_len = text.length;
        canvas.cur_part = -1;
        int[] want = {0x20, 0x91, 0x4e, 0xb4, 0xe2, 0x20, 0xfb, 0, 0x20, 0x91, 0xfc, 0, 0x20, 0x8d, 0x8f, 0};
        // The one-element array carries the join flag out of each call into the next, so shaping
        // of index i depends on the letters before it.
        boolean[] joined = new boolean[1];
        for (int i = 0; i < text.length; i++) {
            // Masking with 0xff compares the result as an unsigned byte.
            assertEquals("byte " + i, want[i], canvas.shapeArabic(i, joined) & 0xff);
        }
    }

    @Test
    public void bookmarkKeepsSurahAndAyahAndOpensThemFromTheIndex() throws Exception {
        // Removing the store makes the first go-to-bookmark find nothing; the not-found exception
        // only means there was nothing to delete.
        try {
            RecordStore.deleteRecordStore("bookmark");
        } catch (RecordStoreNotFoundException e) {
            // none yet
        }
        midlet.onMenu(canvas.menuIndex, 2, Quran.CAP_GOTOBOOKMARK);
        assertEquals("Belum ada penanda", canvas.messageBox.captions[0]);
        canvas.selected_surah = 114;
        keys(Quran.KEYCENTER, Quran.KEYCENTER, Quran.KEYDOWN);
        int ayah = canvas.getCurAyat();
        // Down has moved past the first ayah, so a saved ayah 1 could not pass.
        assertTrue(ayah > 1);
        midlet.onMenu(canvas.menuSurah, 2, Quran.CAP_SAVEBOOKMARK);
        RecordStore rs = RecordStore.openRecordStore("bookmark", false);
        // Record 1 packs the surah into the high 16 bits and the ayah into the low bits; surah 114
        // at ayah 3 gives 0x720003.
        assertEquals(114 << 16 | ayah, Downloader.bytesToInt(rs.getRecord(1), 0));
        rs.closeRecordStore();
        canvas.gotoIndex();
        // Moving the selection away proves the surah comes back from the store.
        canvas.selected_surah = 1;
        midlet.onMenu(canvas.menuIndex, 2, Quran.CAP_GOTOBOOKMARK);
        assertEquals(114, canvas.selected_surah);
        assertEquals(ayah, canvas.getCurAyat());
    }

    @Test
    public void aboutShowsAMessageBoxThatAKeyCloses() {
        canvas.selected_surah = 5;
        midlet.onMenu(canvas.menuIndex, 3, Quran.CAP_ABOUT);
        assertTrue(canvas.messageBox.captions[0].startsWith("Al-Qur'an"));
        // Any key closes the box and clears messageBox, and the key is not also applied to the
        // index.
        keys(Quran.KEYDOWN);
        assertNull(canvas.messageBox);
        assertEquals(5, canvas.selected_surah);
    }

    @Test
    public void pauseStopsTheRecitationAndResumeKeepsTheScreen() throws Exception {
        answers.put("/voice/0.wav", wav(2000));
        canvas.selected_surah = 112;
        keys(Quran.KEYCENTER);
        midlet.onMenu(canvas.menuSurah, 1, Quran.CAP_PLAY);
        // Playback starts off the calling thread, so the test polls for playing_stats.
        waitFor(() -> canvas.playing_stats != null, 10000);
        midlet.pauseApp();
        waitFor(() -> canvas.playing_stats == null, 2000);
        // Once playback stops, slot 1 of the surah menu is menuPlay again.
        assertSame(QuranCanvas.menuPlay, menuItem(canvas.menuSurah, 1));
        midlet.startApp();
        assertSame(canvas, current());
        assertEquals(112, canvas.selected_surah);
    }
}
