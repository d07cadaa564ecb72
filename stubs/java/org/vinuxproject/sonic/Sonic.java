/*
 * Stand-in for the Sonic speech speed/pitch library (its Android JNI binding, org.vinuxproject.sonic.Sonic,
 * backed by the native libsonic), which no package registry serves. Same calls, done in Java:
 * 16-bit PCM in, 16-bit PCM out; the tempo is changed by a windowed overlap-add and the pitch by
 * resampling after it, so speed and pitch can be set apart.
 */
package org.vinuxproject.sonic;

public class Sonic {

    private final int channels;
    private final int frame;        // overlap-add window, in sample frames
    private final float[] window;
    private float speed = 1.0f, pitch = 1.0f;

    private float[] in = new float[0];   // interleaved input not yet used
    private int inFrames;
    private double inPos;                // start of the next window in "in"
    private final float[] ola;           // overlap-add accumulator (frame * channels)
    private float[] mid = new float[0];  // tempo-changed samples waiting for the resampler
    private int midFrames;
    private double midPos;
    private byte[] out = new byte[0];
    private int outBytes;

    public Sonic(int sampleRate, int numChannels) {
        channels = numChannels;
        frame = Math.max(64, sampleRate / 25) & ~1;
        window = new float[frame];
        for (int i = 0; i < frame; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frame));
        }
        ola = new float[frame * channels];
    }

    public void setSpeed(float s) { speed = s; }
    public void setPitch(float p) { pitch = p; }
    public int getNumChannels() { return channels; }

    /** Adds little-endian 16-bit samples. */
    public void putBytes(byte[] buffer, int lenBytes) {
        int n = lenBytes / 2;
        in = grow(in, inFrames * channels + n);
        for (int i = 0; i < n; i++) {
            in[inFrames * channels + i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
        }
        inFrames += n / channels;
        process();
    }

    /** Pushes what is left out by feeding one window of silence. */
    public void flush() {
        // The silence is processed like audio and its output is kept, whereas libsonic's flush
        // trims what it returns to the length the real input calls for.
        putBytes(new byte[frame * channels * 2], frame * channels * 2);
    }

    /** Copies up to lenBytes processed bytes into ret and returns how many were copied. */
    public int receiveBytes(byte[] ret, int lenBytes) {
        int n = Math.min(lenBytes, outBytes) & ~1;
        System.arraycopy(out, 0, ret, 0, n);
        System.arraycopy(out, n, out, 0, outBytes - n);
        outBytes -= n;
        return n;
    }

    private void process() {
        double tempo = speed / pitch;
        int hop = frame / 2;
        while ((int) inPos + frame <= inFrames) {
            int start = (int) inPos;
            for (int i = 0; i < frame; i++) {
                for (int c = 0; c < channels; c++) {
                    ola[i * channels + c] += in[(start + i) * channels + c] * window[i];
                }
            }
            mid = grow(mid, (midFrames + hop) * channels);
            System.arraycopy(ola, 0, mid, midFrames * channels, hop * channels);
            midFrames += hop;
            System.arraycopy(ola, hop * channels, ola, 0, (frame - hop) * channels);
            java.util.Arrays.fill(ola, (frame - hop) * channels, ola.length, 0f);
            inPos += hop * tempo;
        }
        int used = Math.min((int) inPos, inFrames);
        System.arraycopy(in, used * channels, in, 0, (inFrames - used) * channels);
        inFrames -= used;
        inPos -= used;

        while ((int) midPos + 1 < midFrames) {
            int i = (int) midPos;
            float f = (float) (midPos - i);
            out = growBytes(out, outBytes + channels * 2);
            for (int c = 0; c < channels; c++) {
                float v = (mid[i * channels + c] * (1 - f) + mid[(i + 1) * channels + c] * f);
                int s = Math.max(-32768, Math.min(32767, Math.round(v)));
                out[outBytes++] = (byte) s;
                out[outBytes++] = (byte) (s >> 8);
            }
            midPos += pitch;
        }
        int done = (int) midPos;
        System.arraycopy(mid, done * channels, mid, 0, (midFrames - done) * channels);
        midFrames -= done;
        midPos -= done;
    }

    private static float[] grow(float[] a, int size) {
        return a.length >= size ? a : java.util.Arrays.copyOf(a, Math.max(size, a.length * 2));
    }

    private static byte[] growBytes(byte[] a, int size) {
        return a.length >= size ? a : java.util.Arrays.copyOf(a, Math.max(size, a.length * 2));
    }
}
