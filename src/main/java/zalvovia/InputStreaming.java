/*
 * Wraps a stream of known length and keeps every byte read in its own array, so mark and reset can
 * replay any earlier position. offset marks how far the underlying stream has been read and
 * cur_offset is the read position, so only reads at that frontier touch the underlying stream. The
 * canvas progress bar is sized to the length here and cleared by close.
 */
package zalvovia;

import java.io.IOException;
import java.io.InputStream;

public class InputStreaming extends InputStream {

    private InputStream is;
    private int length;
    private int offset;
    private int cur_offset;
    private int mark;
    private byte[] buffer;
    private QuranCanvas canvas;

    public InputStreaming(InputStream is_, int length_, QuranCanvas canvas_) {
        is = is_;
        length = length_;
        offset = 0;
        mark = 0;
        buffer = new byte[length_];
        canvas = canvas_;
        canvas.bar_width = length_;
    }

    public int read() throws IOException {
        if (cur_offset >= length) {
            return -1;
        }
        if (cur_offset == offset) {
            int r = is.read();
            buffer[cur_offset++] = (byte) r;
            offset = cur_offset;
            // Runs once per 128 new bytes, at offsets 1, 129, 257 and so on, adding 128 to the
            // progress each time.
            if (offset % 128 == 1) {
                canvas.bar_progress += 128;
                canvas.paint_flag |= 2;
                canvas.repaint();
            }
            return r;

        } else {
            return buffer[cur_offset++] & 0xff;
        }
    }

    public synchronized void mark(int readLimit) {
        mark = cur_offset;
    }

    public synchronized void reset() throws IOException {
        cur_offset = mark;
    }

    public void close() throws IOException {
        is.close();
        canvas.bar_progress = canvas.bar_width = 0;
        canvas.paint_flag |= 2;
        canvas.repaint();
    }

    public int available() throws IOException {
        return length - cur_offset;
    }
}
