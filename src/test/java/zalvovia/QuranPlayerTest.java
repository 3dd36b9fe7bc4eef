/*
 * Checks the recitation player against canned WAV answers served by MidletTest, with every
 * requested path recorded in requests. Playback runs on its own thread, so each test polls with
 * waitFor until playing_stats clears or slot 1 of the surah menu turns from menuStop back to
 * menuPlay, either of which marks the end of a run.
 */
package zalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import org.junit.Test;

public class QuranPlayerTest extends MidletTest {

    @Test
    public void playRecitesTheBasmalahAndEachAyahThenPutsPlayBack() throws Exception {
        // Surah 112 has four ayat; the files are named surah-ayah, with 0 for the basmalah heard
        // first.
        for (String f : new String[]{"0", "112-1", "112-2", "112-3", "112-4"}) {
            answers.put("/voice/" + f + ".wav", wav(150));
        }
        canvas.selected_surah = 112;
        // The keys open the surah, show its menu, move to the second item and pick it, which
        // starts playback and turns slot 1 into stop.
        keys(Quran.KEYCENTER, Quran.KEYSOFTLEFT, Quran.KEYDOWN, Quran.KEYCENTER);
        assertSame(QuranCanvas.menuStop, menuItem(canvas.menuSurah, 1));
        waitFor(() -> requests.size() == 5 && canvas.playing_stats == null, 20000);
        assertEquals(Arrays.asList("/voice/0.wav", "/voice/112-1.wav", "/voice/112-2.wav",
                "/voice/112-3.wav", "/voice/112-4.wav"), requests);
        assertSame(QuranCanvas.menuPlay, menuItem(canvas.menuSurah, 1));
    }

    @Test
    public void stopEndsTheRunAndPutsPlayBack() throws Exception {
        answers.put("/voice/0.wav", wav(2000));
        answers.put("/voice/112-1.wav", wav(150));
        canvas.selected_surah = 112;
        keys(Quran.KEYCENTER);
        midlet.onMenu(canvas.menuSurah, 1, Quran.CAP_PLAY);
        // The status "0/4" is seen while the basmalah clip plays, before any ayah of 112 has been
        // fetched.
        waitFor(() -> "0/4".equals(canvas.playing_stats), 10000);
        midlet.onMenu(canvas.menuSurah, 1, Quran.CAP_STOP);
        waitFor(() -> canvas.playing_stats == null, 2000);
        // The pause gives a stray request for the next ayah time to appear before the list is
        // checked.
        Thread.sleep(300);
        assertEquals(Arrays.asList("/voice/0.wav"), requests);
        assertSame(QuranCanvas.menuPlay, menuItem(canvas.menuSurah, 1));
    }

    @Test
    public void theFirstFileFollowsTheSurahAndAMissingOneEndsTheRun() throws Exception {
        // Surah and start ayah pairs: surahs 1 and 9 begin on their own first ayah with no
        // basmalah, 112 from ayah 1 begins with 0.wav, and a later start skips it.
        int[][] cases = {{1, 1}, {9, 1}, {112, 1}, {112, 3}};
        String[] first = {"/voice/1-1.wav", "/voice/9-1.wav", "/voice/0.wav", "/voice/112-3.wav"};
        for (int i = 0; i < cases.length; i++) {
            requests.clear();
            // Slot 1 is set to stop first so that its return to play signals that the run has
            // ended.
            canvas.menuSurah.setMenu(1, QuranCanvas.menuStop);
            midlet.quranPlayer.playSurah(cases[i][0], cases[i][1]);
            waitFor(() -> menuItem(canvas.menuSurah, 1) == QuranCanvas.menuPlay, 5000);
            assertEquals(Arrays.asList(first[i]), requests);
            assertNull(canvas.playing_stats);
        }
    }
}
