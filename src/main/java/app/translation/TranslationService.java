/*
 * One shared instance keeps a single translation part in memory, keyed by translator and part.
 * getTranslation reloads the whole part whenever the key changes and otherwise answers from the
 * map. It is synchronized, so the key and map always change together.
 */
package app.translation;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import app.expansion.ExpansionStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The translation of a verse, read from the expansion file's part &lt;translator&gt;/tNN (lines
 * sura|aya|text). The part last read is kept.
 */
public final class TranslationService {

    public static TranslationService instance;

    /** Ends the name of a translation that is also spoken; the folder name is the name without it. */
    public static final String VOCAL_SUFFIX = " with vocal tts";

    /** translator/part of the verses kept, or null. */
    public String loadedKey;
    /** Text by "sura|aya" of the part kept. */
    public final HashMap<String, String> verses = new HashMap<>();

    /**
     * The translation of sura:aya of the given part, or null when the name is empty (translation
     * off), the part is not in the expansion file or the verse is not in the part.
     */
    public final synchronized String getTranslation(int part, int sura, int aya, Context context, String name) throws IOException {
        if (name == null || name.length() == 0) {
            return null;
        }
        // For example, "X with vocal tts" reads from the folder "X", the same one as plain "X".
        String translator = name.endsWith(VOCAL_SUFFIX) ? name.substring(0, name.length() - VOCAL_SUFFIX.length()) : name;
        String key = translator + "/" + part;
        if (!key.equals(loadedKey)) {
            verses.clear();
            // The key is cleared before loading, so a missing part or a failed read leaves no key
            // that matches a partly filled map, and the next call tries again.
            loadedKey = null;
            AssetFileDescriptor descriptor = ExpansionStorage.getInstance(context).openVerseAsset(part, translator);
            if (descriptor == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(descriptor.createInputStream(), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // The separator is a regular expression, so the pipe is escaped; lines with
                    // fewer than three fields are skipped, and text after a third pipe is dropped.
                    String[] fields = TextUtils.split(line, "\\|");
                    if (fields.length >= 3) {
                        // Sura and aya are trimmed, so "2 | 255 |text" is stored under "2|255".
                        verses.put(fields[0].trim() + "|" + fields[1].trim(), fields[2].trim());
                    }
                }
            } finally {
                reader.close();
            }
            loadedKey = key;
        }
        // The key is built from ints, so a file field written as "002" would never match sura 2.
        return verses.get(sura + "|" + aya);
    }
}
