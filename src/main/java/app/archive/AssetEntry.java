package app.archive;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * One entry of an expansion zip: the zip file and the place of the entry's data in it. The data
 * are read in place, so the entry must be stored uncompressed (zip -0).
 */
public final class AssetEntry {

    public final File file;
    public final long offset;
    public final long length;

    public AssetEntry(File file, long offset, long length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    public final AssetFileDescriptor getAssetFileDescriptor() {
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), offset, length);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the central directory of a zip and maps each stored entry's path to its AssetEntry.
     * Compressed entries cannot be read in place and are left out.
     */
    public static HashMap<String, AssetEntry> readEntries(File zip) throws IOException {
        HashMap<String, AssetEntry> entries = new HashMap<>();
        RandomAccessFile in = new RandomAccessFile(zip, "r");
        try {
            // The end record (22 bytes plus a comment of at most 65535) closes the file.
            long end = -1;
            for (long p = in.length() - 22; p >= 0 && p >= in.length() - 22 - 65535; p--) {
                in.seek(p);
                if (Integer.reverseBytes(in.readInt()) == 0x06054b50) {
                    end = p;
                    break;
                }
            }
            if (end < 0) {
                throw new IOException("Not a zip file: " + zip);
            }
            in.seek(end + 10);
            int count = Short.reverseBytes(in.readShort()) & 0xffff;
            in.seek(end + 16);
            long directory = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                in.seek(directory);
                if (Integer.reverseBytes(in.readInt()) != 0x02014b50) {
                    throw new IOException("Bad zip directory: " + zip);
                }
                in.seek(directory + 10);
                int method = Short.reverseBytes(in.readShort()) & 0xffff;
                in.seek(directory + 20);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.seek(directory + 28);
                int nameLength = Short.reverseBytes(in.readShort()) & 0xffff;
                int extraLength = Short.reverseBytes(in.readShort()) & 0xffff;
                int commentLength = Short.reverseBytes(in.readShort()) & 0xffff;
                in.seek(directory + 42);
                long header = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                in.readFully(name);
                directory += 46 + nameLength + extraLength + commentLength;
                if (method != 0) {
                    continue;
                }
                // The data follow the local header, whose name and extra field lengths may differ
                // from the directory's.
                in.seek(header + 26);
                int localName = Short.reverseBytes(in.readShort()) & 0xffff;
                int localExtra = Short.reverseBytes(in.readShort()) & 0xffff;
                entries.put(new String(name, "UTF-8"), new AssetEntry(zip, header + 30 + localName + localExtra, size));
            }
        } finally {
            in.close();
        }
        return entries;
    }
}
