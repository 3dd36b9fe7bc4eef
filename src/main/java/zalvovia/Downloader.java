/*
 * Fetches the text parts of one surah and keeps them in a record-store cache. run() walks every
 * part, first asking loadFromRS whether a cached record exists and otherwise downloading it with
 * loadFromHttp, which builds a record in the shared QuranCanvas.buffer and hands it to saveToRS.
 * The first failed download stops the loop, and the result is reported through
 * canvas.loadResponse. Each record holds the surah in byte 0, the part in byte 1, a big-endian
 * last-use time at bytes 2 to 5 and the text from byte 6. matches and compare act as the store's
 * filter and eviction order, so the subsurah field must be set before filtering.
 */
package zalvovia;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class Downloader implements Runnable, RecordFilter, RecordComparator {
    private static final String RS_NAME = "cache";
    /**
     * Base subtracted from the epoch time in seconds, so stored times are seconds after this value
     * and fit in an int.
     */
    private static final long START_NOW = 1204724430;
    private int surah;
    private int subsurah;
    private QuranCanvas canvas;
    /**
     * Message of the last exception caught by loadFromHttp; it is left unchanged on success.
     */
    String status;
    private int errcode;//0=ok,1=i/o or security error,2=other error

    public Downloader(QuranCanvas canvas_, int surah_) {
        canvas = canvas_;
        surah = surah_;
        errcode = 0;
    }

    public void run() {
        boolean download_ok = true;
        // The part count comes from QuranCanvas.PART_SURAH, indexed from zero while surah numbers
        // start at one.
        for (int i = 0; i < QuranCanvas.PART_SURAH[surah - 1]; i++) {
            // Any positive result means a cached record exists; loadFromRS with update_time false
            // returns 4 in that case.
            if (loadFromRS(i, false) > 0) {
                continue;
            }
            if (!loadFromHttp(i)) {
                download_ok = false;
                break;
            }
        }
        // Called once per run, also after an early stop, with download_ok false if any part
        // failed.
        canvas.loadResponse(this, download_ok, surah);
    }
    
    /**
     * Part 0 is requested as "<surah>.txt" and part n as "<surah>-<n>.txt", so surah 2 part 3
     * gives "2-3.txt". Returns true only when the body was read in full and saveToRS stored it.
     */
    private boolean loadFromHttp(int sub_surah) {
        HttpConnection hc = null;
        InputStream in = null;
        int len;
        boolean ret=false;
        try {
            StringBuffer tmp = new StringBuffer();
            tmp.append(Quran.me.getAppProperty("Quran-Text-URL"));
            tmp.append(surah);
            if (sub_surah > 0) {
                tmp.append("-");
                tmp.append(sub_surah);
            }
            tmp.append(".txt");
            hc = (HttpConnection) Connector.open(tmp.toString());
            tmp = null;
            if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("Got response server " + hc.getResponseCode());
            }
            in = hc.openInputStream();
            long length = hc.getLength();
            // The six header bytes are written before the body, which lands from index 6, so the
            // whole record can be saved with one addRecord call.
            QuranCanvas.buffer[0] = (byte) surah;
            QuranCanvas.buffer[1] = (byte) sub_surah;
            intToBytes((int) (System.currentTimeMillis() / 1000 - START_NOW), QuranCanvas.buffer, 2);
            // The server must report a length, and the body plus header must fit the shared
            // buffer; a missing length (-1) or a too-large body sets errcode 2 and returns false
            // without reading.
            if (length > 0 && length <= QuranCanvas.buffer.length - 6) {
                len = (int) (length & 0xffffff);
                canvas.messageBox.bar_size = len;
                canvas.messageBox.bar_progress = 0;
                // From here len is the record size with the header included: a 500-byte body gives
                // 506.
                len = len + 6;
                for (int r, pos = 6; pos < len;) {
                    try {
                        // Reads at most 128 bytes per pass so the progress bar advances in small
                        // steps; a short read just loops again.
                        r = in.read(QuranCanvas.buffer, pos, Math.min(128, len - pos));
                        if (r < 0) {
                            throw new IOException("r ==-1");
                        }
                        pos += r;
                        canvas.messageBox.bar_progress += r;
                        canvas.paint_flag |= 8;
                        canvas.repaint();
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // The record is saved only after the whole body has arrived; an early end of
                // stream throws and skips this.
                ret = saveToRS(len);
            } else {
                errcode = 2;
                hc.close();
            }
        } catch (IOException e) {
            status = e.getMessage();
            errcode = 1;
            e.printStackTrace();

        } catch (SecurityException se) {
            status = se.getMessage();
            errcode = 1;
        } catch (Exception ex) {
            status = ex.getMessage();
            errcode = 2;
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (hc != null) {
                try {
                    hc.close();
                } catch (IOException e) {
                }
            }
        }//try to connect
        return ret;
    }

    /**
     * Sets subsurah first because matches() reads it during the enumeration. Without update_time
     * it only tests for a record and returns 4 when one is found. With update_time it also stamps
     * the record with the current time, rewrites it and shifts the text to the start of
     * QuranCanvas.buffer, returning the text length: a 506-byte record gives 500. A missing store
     * or any store error gives 0.
     */
    int loadFromRS(int sub_surah, boolean update_time) {
        subsurah = sub_surah;
        RecordStore rs = null;
        int ok = 0;
        try {
            // The false argument means a lookup never creates the store, so an empty cache shows
            // up as RecordStoreNotFoundException and a result of 0.
            rs = RecordStore.openRecordStore(RS_NAME, false);
            // the filter will only pass records matching the surah
            RecordEnumeration en = rs.enumerateRecords(this, null, false);
            if (en.hasNextElement()) {
                // Nonzero marker that becomes 4 after the header subtraction below, so callers
                // that only test for presence see a positive value.
                ok = 10;
                if (update_time) {
                    int n = en.nextRecordId();
                    ok = rs.getRecord(n, QuranCanvas.buffer, 0);
                    int v = (int) (System.currentTimeMillis() / 1000 - START_NOW);//last access time in seconds
                    intToBytes(v, QuranCanvas.buffer, 2);
                    rs.setRecord(n, QuranCanvas.buffer, 0, ok);
                    // Moves the text over the header; memMove copies forward, which works here
                    // because the target lies before the source.
                    memMove(QuranCanvas.buffer, 0, QuranCanvas.buffer, 6, ok - 6);
                }
                ok -= 6;
            }
            en.destroy();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            ok = 0;
        } catch (RecordStoreNotFoundException e) {
            ok = 0;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            ok = 0;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreException e) {
                }
            }
        }
        return ok;
    }

    /**
     * If the store is short of space, records are deleted in compare() order until len fits. If
     * space is still short after that, or the store fails, the record is not saved and this
     * returns false.
     */
    private boolean saveToRS(int len) {
        RecordStore rs = null;
        boolean saved = false;
        try {
            rs = RecordStore.openRecordStore(RS_NAME, true);
            int space = rs.getSizeAvailable();
            if (space < len) {
                // No filter is given, so every cached record is a candidate, ordered oldest first
                // by compare().
                RecordEnumeration re = rs.enumerateRecords(null, this, true);
                while (re.hasNextElement() && space < len) {
                    int i = re.nextRecordId();
                    // Freed space is counted as the record's data size.
                    space += rs.getRecordSize(i);
                    rs.deleteRecord(i);
                }
                re.destroy();
            }
            if (space >= len) {
                rs.addRecord(QuranCanvas.buffer, 0, len);
                saved = true;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                } catch (RecordStoreException e) {
                }
            }
        }
        return saved;
    }

    /**
     * Filter for loadFromRS; surah and subsurah must both match, so each part has its own record.
     */
    public boolean matches(byte[] candidate) {
        // find the match for the selected surah
        return candidate[0] == surah && candidate[1] == subsurah;
    }

    /**
     * Writes v big-endian: 0x01020304 gives bytes 1, 2, 3, 4 at pos to pos+3.
     */
    public static void intToBytes(int v, byte[] buf, int pos) {
        buf[pos++] = (byte) ((v >> 24) & 0xff);
        buf[pos++] = (byte) ((v >> 16) & 0xff);
        buf[pos++] = (byte) ((v >> 8) & 0xff);
        buf[pos++] = (byte) ((v) & 0xff);
    }

    /**
     * Inverse of intToBytes; the 0xff masks stop sign extension, so a byte of -1 contributes 255.
     */
    public static int bytesToInt(byte[] buf, int pos) {
        int v = (buf[pos++] & 0xff) << 24;
        v |= (buf[pos++] & 0xff) << 16;
        v |= (buf[pos++] & 0xff) << 8;
        v |= buf[pos++] & 0xff;
        return v;
    }

    public int compare(byte[] rec1, byte[] rec2) {
        // sort records by the time they were last used, oldest first
        // record layout: 0.surah, 1.sub surah, 2..5.time, 6...content
        int i1 = bytesToInt(rec1, 2);
        int i2 = bytesToInt(rec2, 2);
        // An earlier time sorts first, so a full store deletes the least recently used records.
        return i1 < i2 ? RecordComparator.PRECEDES : i1 > i2 ? RecordComparator.FOLLOWS : RecordComparator.EQUIVALENT;
    }

    /**
     * Copies in rising index order, so an overlapping move within one array works only when dest
     * starts before the source.
     */
    public static void memMove(byte[] dest, int a_dest, byte[] sour, int a_sour, int len) {
        for (int i = 0; i < len; i++) {
            dest[i + a_dest] = sour[i + a_sour];
        }
    }

    /**
     * After a failed download, any key returns to the canvas and its index; with errcode 0, keys
     * are ignored.
     */
    protected void keyPressed(int keyCode) {
        if (errcode != 0) {
            Quran.display.setCurrent(canvas);
            canvas.gotoIndex();
        }
    }
}
