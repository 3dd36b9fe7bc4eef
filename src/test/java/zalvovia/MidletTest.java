/*
 * Starts the real MIDlet once per JVM in MicroEmulator's Headless mode against a loopback HTTP
 * server, and gives the tests helpers to drive and inspect it. Tests put bodies by path into
 * answers and read the URIs asked for from requests. backToIndex resets both, and the canvas,
 * after each test. Keys go straight to keyPressed, and waitFor covers whatever a background thread
 * or the display changes later.
 */
package zalvovia;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Displayable;
import org.junit.After;
import org.junit.BeforeClass;

/**
 * Runs the real MIDlet once per test JVM in MicroEmulator's Headless mode, with a JAD that points
 * its three server settings at a local HTTP server whose answers each test sets.
 */
public abstract class MidletTest {

    static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static QuranCanvas canvas;
    static Quran midlet;
    private static ServerSocket server;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The fields are static, so the MIDlet and server start only on the first call in a JVM,
        // whichever test class makes it.
        if (canvas != null) {
            return;
        }
        // A plain socket server: OnlineSearchCanvas's query holds "%s", which a stricter one refuses.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread(() -> {
            while (true) {
                // One request per connection: the socket closes after the answer, as its
                // Connection: close header says.
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    String uri = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) {
                        // headers
                    }
                    // The URI is recorded before the answer is written, so any effect a test waits
                    // for comes after its request is listed.
                    requests.add(uri);
                    // Answers are keyed by path alone, the query dropped; a path with no answer
                    // gets an empty 404.
                    byte[] body = answers.get(uri.split("\\?")[0]);
                    OutputStream out = s.getOutputStream();
                    out.write(((body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0" : "HTTP/1.0 200 OK\r\nContent-Length: "
                            + body.length) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    if (body != null) {
                        out.write(body);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        serve.setDaemon(true);
        serve.start();
        String base = "http://127.0.0.1:" + server.getLocalPort();
        File jad = File.createTempFile("quran", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Quran, /images/islam.png, zalvovia.Quran\nMIDlet-Name: Quran\n"
                    + "MIDlet-Vendor: zalvovia\nMIDlet-Version: 1.0.0\n"
                    + "Quran-Voice-URL: " + base + "/voice/\nQuran-Text-URL: " + base + "/text/\n"
                    + "Quran-Search-URL: " + base + "/search\n");
        }
        // --rms memory keeps record stores, and so the download cache, in memory; --appclassloader
        // system loads the MIDlet with this class loader, so the QuranCanvas statics the tests
        // read are the MIDlet's own.
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
            "zalvovia.Quran", "--propertiesjad", jad.getPath()});
        midlet = (Quran) org.microemu.MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() == midlet.qurancanvas, 20000);
        canvas = midlet.qurancanvas;
    }

    @After
    public void backToIndex() {
        // gotoIndex clears reading, the download and the message box but not the menus' shown
        // flags; setCurrent brings the canvas back over any search screen.
        canvas.gotoIndex();
        canvas.menuIndex.shown = canvas.menuSurah.shown = false;
        Quran.display.setCurrent(canvas);
        answers.clear();
        requests.clear();
    }

    static Displayable current() {
        return Quran.display.getCurrent();
    }

    /** Waits for the display to show a screen of the given type; setCurrent takes effect later. */
    static <T> T shown(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(current()), 5000);
        return type.cast(current());
    }

    static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and fails the test once the deadline passes with done still false.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void keys(int... codes) {
        for (int k : codes) {
            canvas.keyPressed(k);
        }
    }

    /** A silent 8 kHz 8-bit mono WAV of the given length. */
    static byte[] wav(int millis) {
        // One byte a sample at 8000 a second: 500 ms gives 4000 data bytes and a 4044-byte file.
        int n = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + n, a 16-byte PCM fmt chunk (one channel, 8000 Hz, 8000 bytes a second,
        // block align 1, 8 bits), then n data bytes of 0x80, the silent midpoint.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only o's own class, not its superclasses.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object menuItem(MenuBar menu, int i) {
        return ((java.util.Vector) field(menu, "menus")).elementAt(i);
    }

    /** The Latin lines of each ayah of the open surah, one a line. */
    static Map<Integer, String> latinByAyah() {
        Map<Integer, String> text = new java.util.TreeMap<>();
        for (int n = 1; n <= QuranCanvas.num_lines; n++) {
            if (QuranCanvas.lines_type[n] == 2) {
                // Lines of one surah come from several parts, so each reloads its own; the buffer
                // and cur_part are left on the last Latin line's part.
                canvas.loadBin(QuranCanvas.lines_part[n]);
                int range = QuranCanvas.lines_range[n];
                // Offset above bit 10, length in the low 10 bits: 5130 = 5 << 10 | 10 gives offset
                // 5, length 10.
                String line = new String(QuranCanvas.buffer, range >> 10, range & 0x3ff);
                text.merge((int) QuranCanvas.ayat_line[n], line, (a, b) -> a + "\n" + b);
            }
        }
        return text;
    }
}
