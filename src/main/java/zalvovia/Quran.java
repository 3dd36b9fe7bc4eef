/*
 * Acts as the application entry point: on first start it creates the display, the QuranCanvas and
 * a QuranPlayer, then shows two splash screens from a background thread before handing over to the
 * canvas, and plays an opening sound. onMenu matches the chosen menu caption against these caption
 * constants and calls the matching canvas or player method. The static me and display fields let
 * other classes reach the running instance, for example to read application properties.
 */
package zalvovia;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Quran extends MIDlet implements PlayerListener {

    /**
     * KEYDOWN, KEYRIGHT and KEYLEFT get their codes in the constructor, so they hold defaults
     * until an instance exists.
     */
    public static int KEYDOWN = 0;
    static int KEYRIGHT, KEYLEFT;
    public static Display display;
    public QuranCanvas qurancanvas;
    QuranPlayer quranPlayer;
    static Quran me;
    public static final int KEYSOFTRIGHT = -7;
    static final int KEYSOFTLEFT = -6;
    public static final int KEYCENTER = -5;
    public static final int KEYUP = -1;
    static final String CAP_PLAY = "Mainkan";
    static final String CAP_STOP = "Berhenti";
    static final String CAP_EXIT = "Keluar";
    public static final String CAP_OPEN = "Baca";
    public static final String CAP_INDEX = "Ke Daftar Surah";
    public static final String CAP_SAVEBOOKMARK = "Simpan Ke Penanda";
    public static final String CAP_SEARCH = "Google Search";
    static final String CAP_GOTOBOOKMARK = "Ke Penanda";
    public static final String CAP_GOTOSTART = "Ke Ayat Awal";
    public static final String CAP_GOTOEND = "Ke Ayat Akhir";
    public static final String CAP_ABOUT = "Tentang";

    public Quran() {
        KEYDOWN = -2;
        KEYRIGHT = -4;
        KEYLEFT = -3;

        // Kept for static access to the running instance; exit clears it again.
        me = this;
    }

    public final void startApp() {
        // display is null only on the first call, so resuming after pauseApp does not rebuild the
        // screens or replay the splash.
        if (display == null) {
            display = Display.getDisplay(this);
            qurancanvas = new QuranCanvas(display, this);           
            quranPlayer = new QuranPlayer(qurancanvas);
            display.setCurrent(new splashOpening());
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        
                        // The first splash stays 6000 ms and the second 1000 ms before the canvas
                        // is initialised and shown; sleeping on this thread keeps the UI thread
                        // free.
                        Thread.sleep(500 * 12);
                        
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    display.setCurrent(new splashQuran());
                    
                    try {
                        Thread.sleep(500 * 2);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    
                    qurancanvas.init();
                    display.setCurrent(qurancanvas);
                }
            };
            
             new Thread(r).start();

             // opening sound
             try {
                 // The sound plays while the splash shows; playerUpdate closes its player when it
                 // ends or fails, and any failure here only skips the sound.
                 InputStream is = this.getClass().getResourceAsStream("/audio/bismi.wav");
                 Player p = Manager.createPlayer(is, "audio/x-wav");
                 p.addPlayerListener(this);
                 p.start();
             } catch (IOException ioe) {
             } catch (MediaException e) {
             } catch (RuntimeException e) {
                 // no sound device, or no player for the resource
             }

        }
    }

    public void exitMIDlet() {
        // The screen is cleared before the application reports itself destroyed.
        display.setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    public final void pauseApp() {
        qurancanvas.hideNotify();
    }

    public final void destroyApp(boolean flag) {
    }

    public static void exit() {
        // Quran.me is null afterwards, so nothing that reads application properties through it may
        // run after this.
        Quran.me.destroyApp(true);
        Quran.me.notifyDestroyed();
        Quran.me = null;
    }

    public void playerUpdate(Player player, String state, Object object) {
        // The opening sound's player is released once it has played.
        if (state.equals(PlayerListener.END_OF_MEDIA) || state.equals(PlayerListener.ERROR)) {
            player.close();
        }
    }

    public static void show(Displayable disp) {
        Quran.display.setCurrent(disp);
    }

    public void onMenu(MenuBar menuBar, int selected, String caption) {
       
        // Index-menu captions are matched only when the event comes from menuIndex; any other
        // MenuBar falls through to the reading-screen captions below.
        if (menuBar == qurancanvas.menuIndex) {

            if (caption.equals(Quran.CAP_OPEN)) {
                qurancanvas.openSurah(0);

            } else if (caption.equals(Quran.CAP_SEARCH)) {
                qurancanvas.showSearch();

            } else if (caption.equals(Quran.CAP_GOTOBOOKMARK)) {
                qurancanvas.gotoBookmark();

            } else if (caption.equals(Quran.CAP_EXIT)) {
                Quran.exit();
            }

            else if (caption.equals(Quran.CAP_ABOUT)) {
                
                qurancanvas.showMessageBox(
                        "Al-Qur'an Terjemah DEPAG RI Edisi 2002 "
                        + "Mobile version 2.0 \u00a9 Sample Works 2010"
                        +"\nNB: Vendor Software ini Maaf saja Software kalian kami CRACK,"
                        +"kenapa kalian jual PAHALA dari ALLAH dengan murah,"
                        +"lakukan saja dengan IKHLAS niscaya kalian beruntung."
                        +"\nISLAM ITU MUDAH"
                        +" JANGAN MEMPERSULIT", MessageBox.OK, 0);

            }

        } else if (caption.equals(Quran.CAP_PLAY)) {
            // Playback starts at the ayah the canvas currently shows, and the pressed entry is
            // swapped for the Stop menu; QuranPlayer.run restores entry 1 to Play when playback
            // ends.
            int ayat = qurancanvas.getCurAyat();
            quranPlayer.playSurah(qurancanvas.selected_surah, ayat);
            qurancanvas.menuSurah.setMenu(selected, QuranCanvas.menuStop);

        } else if (caption.equals(Quran.CAP_STOP)) {
            // Stopping wakes the playback thread, which then resets the menu itself.
            quranPlayer.stop();

        } else if (caption.equals(Quran.CAP_INDEX)) {
            qurancanvas.gotoIndex();

        } else if (caption.equals(Quran.CAP_SAVEBOOKMARK)) {
            qurancanvas.saveBookmark();

        } else if (caption.equals(Quran.CAP_GOTOSTART)) {
            qurancanvas.gotoStart();

        } else if (caption.equals(Quran.CAP_GOTOEND)) {
            qurancanvas.gotoEnd();
        }
    }
}
