/*
 * Plays the recitation of a surah one ayah at a time on its own thread, taking each ayah's WAV
 * file from bundled resources or else over HTTP. run starts an ayah and waits on this object;
 * playerUpdate advances ayah when the media ends and notifies, while stop clears running and
 * notifies, so run either plays the next ayah or leaves its loop. The player, stream and
 * connection fields are shared by these paths. run reports progress to the QuranCanvas through
 * setCurAyat, playing_stats and paint_flag, and resets the play menu entry when done.
 */
package zalvovia;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class QuranPlayer implements PlayerListener, Runnable {

    // number of ayat in each surah
    public static short[] AYAT = {7, 286, 200, 176, 120, 165, 206, 75,
        129, 109, 123, 111, 43, 52, 99, 128, 111, 110,
        98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182,
        88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22,
        24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
        29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5,
        4, 7, 3, 6, 3, 5, 4, 5, 6};
    Player player;
    /**
     * ayah 0 stands for the bismillah file; surah is 1-based.
     */
    int ayah = 1;
    int surah = 0;
    QuranCanvas canvas;
    private boolean running;

    static String EXT_SOUND = ".wav";
    static String CONTENT_TYPE = "audio/x-wav";
    private HttpConnection conn;
    private InputStream is;
    /**
     * Level passed to VolumeControl, whose range is 0 to 100.
     */
    int volume;

    public QuranPlayer(QuranCanvas canvas) {
        this.canvas = canvas;
        this.volume = 50;
    }

    synchronized void playSurah(int surah, int ayah) {
        // A request while a surah plays is ignored; running is set here before the thread starts,
        // so two quick calls cannot start two loops.
        if (running) {
            return;
        }
        running = true;
        // Surahs 1 and 9 start directly at ayah 1; for surah 2, ayah 1 becomes 0, so 0.wav plays
        // before 2-1.wav.
        this.surah = surah;
        // ayah 0 plays the bismillah before the first ayah
        this.ayah = ayah == 1 && surah != 1 && surah != 9 ? 0 : ayah;
        System.out.println("ayah : " + ayah);
        System.out.println("surah : " + surah);
        new Thread(this).start();
    }

    void stop() {
        if (!running) {
            return;
        }

        // Stopping the player raises STOPPED, whose handler closes the stream and connection; the
        // notify then wakes run, which sees running false and ends.
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException ex) {
            }
        }

        running = false;

        synchronized (this) {
            this.notify();
        }
    }

    public void playerUpdate(Player source, String state, Object data) {
        // A player stopped earlier reports its end late; it must not move the new run's ayah.
        if (source != player) {
            return;
        }
        // An error counts as an ended ayah, so playback moves on; the connection is closed only
        // while a stream is still open.
        if (state.equals(PlayerListener.END_OF_MEDIA) || state.equals(PlayerListener.ERROR)) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }

                if (conn != null) {
                    try {
                        conn.close();
                    } catch (IOException ex1) {
                    }
                }
                conn = null;
                is = null;
            }
            // run compares this with the ayah it started, so an increment before run waits makes
            // it skip the wait.
            ayah++;
            synchronized (this) {
                this.notify();
            }
        } else if (state.equals(PlayerListener.STOPPED) && is != null) {
            try {
                is.close();
            } catch (IOException ex1) {
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ex) {
                }
            }
            conn = null;
            is = null;
        }
    }

    private InputStreaming loadFromHttp(String file) throws IOException {
        // The file name is appended to the Quran-Voice-URL application property.
        String url = Quran.me.getAppProperty("Quran-Voice-URL") + file;

        // Kept in the field so playerUpdate, or play on failure, can close it.
        conn = (HttpConnection) Connector.open(url);
        System.out.println("file : " + file);
        if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("Got response server " + conn.getResponseCode());
        }
        // A missing Content-Length (-1) is rejected, because the length is handed to
        // InputStreaming.
        long len = conn.getLength();
        if (len == -1L) {
            throw new IOException("content-length==-1");
        }
        return new InputStreaming(conn.openInputStream(), (int) len, canvas);
    }

    private boolean play() {
        // Surah 2, ayah 5 gives 2-5.wav, and ayah 0 gives 0.wav for every surah.
        String file = ayah == 0 ? "0" + EXT_SOUND : ("" + surah + '-' + ayah + EXT_SOUND);
        // The previous ayah's player is released before the next one is made.
        if (player != null) {
            player.close();
        }
        player = null;
        // Cleared so that a bundled resource leaves no earlier connection to be closed by mistake.
        conn = null;

        try {
            // bundled audio first, otherwise fetch over HTTP
            is = getClass().getResourceAsStream("/audio/" + file);
            if (is == null) {
                is = loadFromHttp(file);
            }
            // CONTENT_TYPE is the type of the WAV files that EXT_SOUND names.
            player = Manager.createPlayer(is, CONTENT_TYPE);
            player.addPlayerListener(this);
            player.start();
            // Volume is applied after start, and only where the player offers a VolumeControl.
            VolumeControl volctrl = (VolumeControl) player.getControl("VolumeControl");

            if (volctrl != null) {
                volctrl.setLevel(volume);
            }

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        // No listener closes what a failed start opened.
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ex) {
            }
        }
        return false;
    }

    public void run() {        
        running = true;
        // Loops while not stopped and while ayah is within the surah's count, e.g. up to 7 for
        // surah 1.
        while (running && ayah <= QuranPlayer.AYAT[surah - 1]) {
            // Remembered so that the wait below is skipped if playerUpdate has already advanced
            // ayah.
            int played = ayah;
            if (play()) {
                // The bismillah (ayah 0) is not marked on the canvas, though the status line still
                // shows 0 over the surah's count.
                if (ayah > 0) {
                    if (canvas.setCurAyat(ayah)) {
                        canvas.paint_flag |= 1;
                    }
                }

                canvas.playing_stats = ayah + "/" + QuranPlayer.AYAT[surah - 1];
                canvas.paint_flag |= 2;
                canvas.repaint();
                // Woken by playerUpdate or stop, unless either came first.
                synchronized (this) {
                    try {
                        if (played == ayah && running) {
                            this.wait();
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            } else {
                // A failed ayah ends playback rather than trying the next one.
                break;
            }
        }
        // However the loop ends, menu entry 1 reverts to Play and the status line is cleared.
        running = false;
        canvas.menuSurah.setMenu(1, QuranCanvas.menuPlay);
        canvas.playing_stats = null;
        canvas.paint_flag |= 2;
        canvas.repaint();
    }
}
