/*
 * Stand-in for the reciter apps (one companion app per reciter, each serving
 * content://<package>.zprovider/...), which are other programs. One provider class serves any such
 * package: contents.txt (the properties the reader reads: para, reciter, source, part), a short
 * generated tone as each verse's audio (SSSAAA.mp3 and bismillah.mp3, WAV data) and the matching
 * waveform levels (SSSAAA.dat and bismillah.data). Files are generated on first request into the
 * cache folder. Installed under Robolectric by ReciterStandIn (test class path).
 */
package standin.reciter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReciterProvider extends ContentProvider {

    public static final int SAMPLE_RATE = 8000;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The reciter's package: the authority without ".zprovider". */
    public static String packageOf(Uri uri) {
        String authority = uri.getAuthority();
        return authority.substring(0, authority.length() - ".zprovider".length());
    }

    /** Milliseconds of the tone of one verse: 600 ms plus 200 ms per verse number modulo 3. */
    public static int durationMs(String name) {
        int aya = name.startsWith("bismillah") ? 0 : Integer.parseInt(name.substring(3, 6));
        return 600 + 200 * (aya % 3);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        File dir = new File(getContext().getCacheDir(), "zprovider/" + packageOf(uri));
        File file = new File(dir, name);
        try {
            if (!file.exists()) {
                dir.mkdirs();
                byte[] data;
                if (name.equals("contents.txt")) {
                    String key = packageOf(uri);
                    data = ("para=1-30\nreciter=Stand-in reciter " + key.substring(key.lastIndexOf('.') + 1)
                            + "\nsource=stand-in\npart=1-30\n").getBytes("UTF-8");
                } else if (name.endsWith(".mp3")) {
                    data = tone(name);
                } else if (name.endsWith(".dat") || name.endsWith(".data")) {
                    data = levels(name);
                } else {
                    throw new FileNotFoundException(uri.toString());
                }
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** A 16-bit mono WAV: a tone whose pitch follows the file name, faded in and out. */
    public static byte[] tone(String name) throws IOException {
        int samples = SAMPLE_RATE * durationMs(name) / 1000;
        double freq = 220 + (name.hashCode() & 0xff) * 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (SAMPLE_RATE * 0.05));
            out.writeShort(Short.reverseBytes((short) (8000 * fade * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE))));
        }
        return bytes.toByteArray();
    }

    /** Waveform levels as the reader reads them: width, half height, then one level per column. */
    public static byte[] levels(String name) throws IOException {
        int width = 200, half = 50;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(width);
        out.writeInt(half);
        for (int x = 0; x < width; x++) {
            out.writeByte((int) (half * 0.9 * Math.abs(Math.sin(Math.PI * x / width * 3))));
        }
        return bytes.toByteArray();
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        return name.endsWith(".txt") ? "text/plain" : name.endsWith(".mp3") ? "audio/x-wav" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
