/*
 * Drives the canvas through downloads from the local server MidletTest runs. Each test fills
 * answers with parts built by part and opens a surah the jar lacks. It then checks the requests
 * made, the lines laid out and what the record-store cache keeps.
 */
package zalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class DownloaderTest extends MidletTest {

    /** Ayat from..to in the text server's format. */
    private static byte[] part(int from, int to) {
        StringBuilder sb = new StringBuilder();
        // Each ayah is "<aN>", a Latin line, then "#" and an Arabic line; ISO-8859-1 turns each
        // char below U+0100 into one byte, as the canvas reads them.
        for (int a = from; a <= to; a++) {
            sb.append("<a").append(a).append(">ayat ").append(a).append(" dari surah yang diunduh lewat server\n")
                    .append("#\u00c8\u00d3\u00e5 \u00c7\u00e4\n");
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean reading() {
        return (Boolean) field(canvas, "reading");
    }

    @Test
    public void anUnbundledSurahIsDownloadedCachedAndReadAcrossItsParts() throws Exception {
        // PART_SURAH gives surah 61 two parts, so the download asks for 61.txt and then 61-1.txt.
        answers.put("/text/61.txt", part(1, 7));
        answers.put("/text/61-1.txt", part(8, 14));
        canvas.selected_surah = 61;
        midlet.onMenu(canvas.menuIndex, 0, Quran.CAP_OPEN);
        waitFor(DownloaderTest::reading, 10000);
        assertNull(canvas.messageBox);
        assertEquals(Arrays.asList("/text/61.txt", "/text/61-1.txt"), requests);
        Map<Integer, String> text = latinByAyah();
        assertEquals("ayat 1 dari surah yang diunduh lewat server", text.get(1).replace('\n', ' '));
        assertEquals("ayat 14 dari surah yang diunduh lewat server", text.get(14).replace('\n', ' '));
        // the page that crosses from part 0 into part 1 draws its last lines from part 1
        canvas.setCurAyat(8);
        // page_line_start[p] + 1 is page p's first line and page_line_start[p + 1] its last, so
        // last is the final line on the page that holds ayah 8.
        int last = QuranCanvas.page_line_start[QuranCanvas.cur_page + 1];
        assertEquals(0, QuranCanvas.lines_part[QuranCanvas.page_line_start[QuranCanvas.cur_page] + 1]);
        assertEquals(1, QuranCanvas.lines_part[last]);
        // With part 0 back in the buffer, cur_part reading 1 after paint shows that painting
        // reloaded the part of the page's last lines.
        canvas.loadBin((short) 0);
        canvas.paint(Image.createImage(canvas.width, canvas.height).getGraphics());
        assertEquals(1, canvas.cur_part);
        // opened again, it comes from the cache
        requests.clear();
        // selected_surah survives gotoIndex, so the center key reopens surah 61 from the cache,
        // and reading is true at once.
        canvas.gotoIndex();
        keys(Quran.KEYCENTER);
        assertTrue(reading());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aRefusedPartShowsTheStatusKeepsTheEarlierPartsAndAKeyReturnsToTheIndex() throws Exception {
        // Surah 60 has three parts, but only part 0 is answered: the 404 for part 1 ends the
        // download before part 2 is asked for.
        answers.put("/text/60.txt", part(1, 6));
        canvas.selected_surah = 60;
        keys(Quran.KEYCENTER);
        waitFor(() -> canvas.messageBox != null && canvas.messageBox.captions[0].startsWith("Gagal"), 10000);
        assertEquals(Arrays.asList("/text/60.txt", "/text/60-1.txt"), requests);
        assertTrue(new Downloader(canvas, 60).loadFromRS(0, false) > 0);
        assertEquals(0, new Downloader(canvas, 60).loadFromRS(1, false));
        // While a downloader is set, keys go to it; the soft-left key then opening menuIndex shows
        // no download is left and the canvas is on the index.
        keys(Quran.KEYDOWN);
        assertNull(canvas.messageBox);
        keys(Quran.KEYSOFTLEFT);
        assertTrue(canvas.menuIndex.shown);
    }
}
