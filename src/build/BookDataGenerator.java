/*
 * Builds a tiny sample book from the tables below and writes it in the formats the app reads. main
 * runs three passes in a fixed order. First it writes one object-stream volume per part, filling
 * starts, pageOffsets and ranges as it goes. Then it serializes a ChapterIndex built from those
 * arrays. Last, for each of the 30 parts, it writes the verse texts, phonetic keys and
 * similar-verse lists. versesOf expands a page's range into its lines, partOf finds a verse's part
 * through the quarter table, phoneticKeys builds the search keys, and write makes missing parent
 * folders, so only data and mtb are made up front.
 */
import app.index.ChapterIndex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes the made-up sample book: 3 chapters (5, 12 and 7 verses) in 2 parts of 2 pages each.
 * Run it from the project root, with the app's classes (app.index.ChapterIndex) on the class path:
 *
 *   java -cp target/classes:ANDROID_ALL_JAR src/build/BookDataGenerator.java
 *
 * It writes
 * - src/main/assets/data/index: the book index, a serialized ChapterIndex (read by AppHelpers.readBookIndex);
 * - src/main/assets/data/c01, c02: the volumes (one a part), in the stream format of ChapterIndex.loadVolume;
 * - src/main/assets/data/l01..l30: the phonetic keys of the base text, one line a verse (DictionaryDatabase);
 * - src/main/assets/mtb/m0..m29: the similar-verse lists "LINKS|MARKS" (LoadTask kind 1);
 * - stubs/obb/&lt;lang&gt;/t01..t30: the verse texts "sura|aya|text" of the main expansion file.
 * Parts 3 to 30 are empty: the code reads 30 parts. The page images (assets/data/NNN.png and
 * stubs/obb/NNN/NNN.png) are solid-colour placeholder images, not made by this program.
 */
public class BookDataGenerator {

    /** Verses of each chapter. */
    static final int[] VERSES = {5, 12, 7};

    /** Pages in reading order: {part, first chapter, first verse, last chapter, last verse}; verse 0 is a bismillah line. */
    static final int[][] PAGES = {{1, 1, 1, 1, 5}, {1, 2, 0, 2, 6}, {2, 2, 7, 2, 12}, {2, 3, 0, 3, 7}};

    /** Quarters of each part: {first chapter, first verse, last chapter, last verse}. */
    static final int[][][] QUARTERS = {
            {{1, 1, 1, 3}, {1, 4, 2, 2}, {2, 3, 2, 4}, {2, 5, 2, 6}},
            {{2, 7, 2, 9}, {2, 10, 2, 12}, {3, 1, 3, 4}, {3, 5, 3, 7}}};

    /** One made-up word for each verse, in reading order: a verse can be found by its word. */
    static final String[] WORDS = {"amber", "basalt", "cedar", "delta", "ember", "fjord", "garnet", "harbor",
            "indigo", "juniper", "kestrel", "lagoon", "meadow", "nectar", "orchid", "pebble", "quartz", "raven",
            "saffron", "tundra", "umber", "violet", "willow", "yarrow"};

    /** Similar-verse lists of parts 1 and 2: position texts (kind letter V) with the mark suffix P. */
    static final String[] SIMILAR = {"V1_2P V2_3P V3_4P|0x5x6 0x5x6 0x5x6", "V2_8P V3_6P|0x5x6 0x5x6"};

    /** Page geometry in page units: the image is 200 x 300, the text box 180 x 280 at (10, 10), 8 lines. */
    static final int WIDTH = 200, HEIGHT = 300, BOX_X = 10, BOX_Y = 10, BOX_W = 180, BOX_H = 280, LINES = 8;

    public static void main(String[] args) throws IOException {
        File data = new File("src/main/assets/data");
        File mtb = new File("src/main/assets/mtb");
        File obb = new File("stubs/obb");
        data.mkdirs();
        mtb.mkdirs();

        // volumes, one a part
        int parts = QUARTERS.length;
        // Both arrays have one slot per page of PAGES, indexed by the page's 0-based number. They
        // are filled during the volume pass, so the index can only be written after it.
        int[] starts = new int[PAGES.length];
        int[] pageOffsets = new int[PAGES.length];
        int[][] ranges = new int[parts][];
        for (int part = 1; part <= parts; part++) {
            // One file per part, named by its number: part 1 is c01, part 2 is c02.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data, String.format(Locale.ENGLISH, "c%02d", part))));
            // The header holds the page count before the pages, so the count is taken in a first
            // pass over PAGES.
            int count = 0;
            for (int[] page : PAGES) {
                if (page[0] == part) count++;
            }
            out.writeInt(part);
            out.writeInt(count);
            int index = 0;
            for (int number = 0; number < PAGES.length; number++) {
                int[] page = PAGES[number];
                if (page[0] != part) continue;
                starts[number] = part;
                // Example: PAGES[2] is the first page of part 2, so starts[2] = 2 and
                // pageOffsets[2] = 1, and it is written under the name "003" with number 2 and
                // index 1.
                pageOffsets[number] = ++index;
                out.writeObject(String.format(Locale.ENGLISH, "%03d", number + 1));
                out.writeInt(number);
                out.writeInt(index);
                out.writeInt(part);
                out.writeInt(LINES);
                // The text box goes first, then the whole image; AppHelpers.readCounter reads the
                // four ints back in this same order.
                writeCounter(out, BOX_X, BOX_Y, BOX_W, BOX_H);
                writeCounter(out, 0, 0, WIDTH, HEIGHT);
                // one line a verse; the verse's end mark sits at the left of its line
                int[][] verses = versesOf(page);
                // The line count precedes the lines, and each line is then eight ints. For the
                // page {1, 2, 0, 2, 6}, versesOf gives seven lines, 2:0 (the bismillah line) to
                // 2:6.
                out.writeInt(verses.length);
                for (int line = 0; line < verses.length; line++) {
                    out.writeInt(line);
                    out.writeInt(1);
                    out.writeInt(verses[line][0]);
                    out.writeInt(verses[line][1]);
                    out.writeInt(line);
                    out.writeInt(0);
                    out.writeInt(BOX_X + 10);
                    out.writeInt(0);
                }
            }
            out.close();
            // A part's range runs from the start of its first quarter to the end of its fourth:
            // part 1 gives {1, 1, 2, 6} and part 2 gives {2, 7, 3, 7}.
            int[] first = QUARTERS[part - 1][0], last = QUARTERS[part - 1][3];
            ranges[part - 1] = new int[]{first[0], first[1], last[2], last[3]};
        }

        // the index: row 0 of quarters is unused, parts the book lacks have empty ranges (chapter 0)
        ChapterIndex index = new ChapterIndex();
        index.starts = starts;
        index.pageOffsets = pageOffsets;
        index.ranges = ranges;
        // 31 rows so that quarters can be indexed directly by part numbers 1 to 30.
        index.quarters = new int[31][][];
        index.quarters[0] = new int[0][];
        for (int part = 1; part <= 30; part++) {
            index.quarters[part] = part <= parts ? QUARTERS[part - 1] : new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        }
        // The file name is AppHelpers.BOOK_INDEX, the name readBookIndex opens.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data, "index")));
        out.writeObject(index);
        out.close();

        // texts, phonetic keys and similar verses, 30 parts
        for (int part = 1; part <= 30; part++) {
            String t = String.format(Locale.ENGLISH, "t%02d", part);
            StringBuilder ar = new StringBuilder(), en = new StringBuilder(), translit = new StringBuilder(),
                    fr = new StringBuilder(), phonetic = new StringBuilder();
            // n counts every verse in reading order. It is advanced in the inner loop header, so a
            // continue for another part's verse still moves it on and WORDS[n] stays that verse's
            // own word (2:1 is n = 5, fjord).
            int n = 0;
            for (int chapter = 1; chapter <= VERSES.length; chapter++) {
                for (int verse = 1; verse <= VERSES[chapter - 1]; verse++, n++) {
                    // Parts 3 to 30 match no verse, so their files are written but empty.
                    if (partOf(chapter, verse) != part) continue;
                    String key = chapter + "|" + verse + "|";
                    String word = WORDS[n];
                    // Example: verse 2:1 gives the line key "2|1|" and the base "Lorem fjord ipsum
                    // dolor 2 1".
                    String base = "Lorem " + word + " ipsum dolor " + chapter + " " + verse;
                    ar.append(key).append(base).append('\n');
                    en.append(key).append("Placeholder translation of verse ").append(chapter).append(':').append(verse).append(", the ").append(word).append(" verse.\n");
                    translit.append(key).append("Lorem ").append(word).append(" ipsum ").append(chapter).append('-').append(verse).append('\n');
                    fr.append(key).append("Traduction fictive du verset ").append(chapter).append(':').append(verse).append(", le verset ").append(word).append(".\n");
                    phonetic.append(key).append(phoneticKeys(base)).append('\n');
                }
            }
            write(new File(obb, "ar/" + t), ar.toString());
            // The _n variants are the same texts lower-cased, each with the locale of its
            // language.
            write(new File(obb, "ar_n/" + t), ar.toString().toLowerCase(Locale.ENGLISH));
            write(new File(obb, "en.sahih/" + t), en.toString());
            write(new File(obb, "en.transliteration/" + t), translit.toString());
            write(new File(obb, "fr.hamidullah/" + t), fr.toString());
            write(new File(obb, "fr_n.hamidullah/" + t), fr.toString().toLowerCase(Locale.FRENCH));
            write(new File(data, String.format(Locale.ENGLISH, "l%02d", part)), phonetic.toString());
            // mtb files are numbered from 0: part 1's list goes to m0, part 2's to m1, and the
            // rest are empty.
            write(new File(mtb, "m" + (part - 1)), part <= SIMILAR.length ? SIMILAR[part - 1] + "\n" : "");
        }
    }

    static void writeCounter(ObjectOutputStream out, int x, int y, int width, int height) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
    }

    /** {chapter, verse} of each line of a page. */
    static int[][] versesOf(int[] page) {
        // The first chapter starts at the page's first verse and the last chapter ends at its last
        // verse; chapters in between run whole. A page of more than 64 lines would overflow the
        // buffer.
        int count = 0;
        int[][] all = new int[64][];
        for (int chapter = page[1]; chapter <= page[3]; chapter++) {
            int from = chapter == page[1] ? page[2] : 1;
            int to = chapter == page[3] ? page[4] : VERSES[chapter - 1];
            for (int verse = from; verse <= to; verse++) {
                all[count++] = new int[]{chapter, verse};
            }
        }
        int[][] verses = new int[count][];
        System.arraycopy(all, 0, verses, 0, count);
        return verses;
    }

    static int partOf(int chapter, int verse) {
        // Scaling the chapter by 1000000 turns a chapter:verse pair into one ordered int. For
        // example, 2:7 becomes 2000007, which lies inside part 2's span of 2000007 to 3000007. A
        // verse outside every part gives 0.
        int key = chapter * 1000000 + verse;
        for (int part = 0; part < QUARTERS.length; part++) {
            int[] first = QUARTERS[part][0], last = QUARTERS[part][3];
            if (key >= first[0] * 1000000 + first[1] && key <= last[2] * 1000000 + last[3]) return part + 1;
        }
        return 0;
    }

    /** The phonetic key of each word, as the search builds the keys of a query (SearchResultAdapter). */
    static String phoneticKeys(String text) {
        // Each space-separated word yields one key, and keys are joined by single spaces. A
        // one-character word gets an empty key, so "Lorem fjord ipsum dolor 2 1" gives "LRM FJRD
        // IPSM DLR" followed by two spaces.
        StringBuilder keys = new StringBuilder();
        for (String word : text.split(" ")) {
            String key = "";
            if (word.length() > 1) {
                // TH becomes Z before the first letter is taken, so "THE" compacts to "ZE" and
                // keys to "Z".
                String compact = word.toUpperCase(Locale.ENGLISH).replaceAll("[-&'.,]", "").replace("TH", "Z");
                String first = compact.substring(0, 1);
                key = compact.replaceAll("[AEIOU]", "");
                // Vowels are dropped except a leading one: amber gives AMBR, juniper gives JNPR.
                if ("AEIOU".contains(first)) key = first + key;
                // B to Z without E, I, O and U are the same pairs as AppHelpers.doubledConsonants:
                // saffron gives SFFRN, then SFRN.
                for (char c = 'B'; c <= 'Z'; c++) {
                    if ("EIOU".indexOf(c) < 0) key = key.replace("" + c + c, "" + c);
                }
                // Keys longer than six letters keep their first three and last three: BCDFGHJ
                // gives BCDGHJ.
                if (key.length() > 6) key = key.substring(0, 3) + key.substring(key.length() - 3);
            }
            if (keys.length() > 0) keys.append(' ');
            keys.append(key);
        }
        return keys.toString();
    }

    static void write(File file, String text) throws IOException {
        // Makes folders such as stubs/obb/ar on first use.
        file.getParentFile().mkdirs();
        // Always UTF-8, whatever the platform's default charset.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        writer.write(text);
        writer.close();
    }
}
