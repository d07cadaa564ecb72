/*
 * Draws each row of IMAGES as an opaque square PNG. main casts the four fields of a row and hands
 * them to write. write fills the square, picks black or white for the word by luminance, shrinks a
 * bold condensed font until fits accepts every line, and centres the lines. Rows are independent,
 * but one failed write stops the rest with an IOException.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder images of the buttons that show no text of their own: each is one solid square in its
 * colour with a short word for what the button does, in black or white, whichever reads better on it. The states
 * of one button (play/stop, repeat/repeat off, speed normal/slow/fast) differ in colour and word. rd_share and
 * rd_edit_area are tinted by the code (a LightingColorFilter), so they are white with a black word.
 * Run it from the project root (it needs the DejaVu fonts, Debian's fonts-dejavu-core):
 *
 *   java src/build/ButtonImageGenerator.java
 *
 * It writes src/main/res/drawable/NAME.png for each image below.
 */
public class ButtonImageGenerator {

    /** {name, size in pixels, colour, word}; a "\n" breaks the word in two lines. */
    static final Object[][] IMAGES = {
            {"lm_page_left", 32, 0xFB8C00, "<Page"},
            {"lm_next", 32, 0x43A047, "Next"},
            {"lm_play", 32, 0x7B1FA2, "Play"},
            {"lm_stop", 32, 0xC62828, "Stop"},
            {"lm_previous", 32, 0x1B5E20, "Prev"},
            {"lm_speed", 32, 0x00897B, "Speed"},
            {"lm_speed_1", 32, 0x1565C0, "Speed\nslow"},
            {"lm_speed_2", 32, 0xD81B60, "Speed\nfast"},
            {"lm_repeat", 32, 0xE544DC, "Re-\npeat"},
            {"lm_repeat_off", 32, 0xBDBDBD, "Rep.\noff"},
            {"lm_invert", 32, 0x424242, "Invert"},
            {"lm_back", 32, 0x757575, "Back"},
            {"lm_page_right", 32, 0xFFB74D, "Page>"},
            {"rd_share", 32, 0xFFFFFF, "Share"},
            {"rd_edit_area", 32, 0xFFFFFF, "Area"},
            {"rd_info", 32, 0x1E88E5, "Info"},
            {"ic_menu_translation", 48, 0x607D8B, "Transl."},
            {"ic_help", 48, 0x3F8FD0, "Help"},
            {"ic_faq", 48, 0x49A84B, "FAQ"},
            {"ic_menu_bookmark", 48, 0xE0A030, "Marks"}};

    public static void main(String[] args) throws IOException {
        for (Object[] image : IMAGES)
            write((String) image[0], (Integer) image[1], new Color((Integer) image[2]), (String) image[3]);
    }

    static void write(String name, int size, Color colour, String word) throws IOException {
        // TYPE_INT_RGB has no alpha, so the fill paints every pixel opaque.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, size, size);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Relative luminance: a light square gets a black word, a dark one a white word.
        double light = 0.2126 * colour.getRed() + 0.7152 * colour.getGreen() + 0.0722 * colour.getBlue();
        // Example: 0xFB8C00 gives 53.4 + 100.1 + 0 = 153.5, above 140, so black; 0x7B1FA2 gives
        // about 60, so white.
        g.setColor(light > 140 ? Color.BLACK : Color.WHITE);
        String[] lines = word.split("\n");
        // The largest font that fits each line in the square, less a pixel on each side.
        int points = size / 2;
        while (points > 6 && !fits(g, new Font("DejaVu Sans Condensed", Font.BOLD, points), lines, size - 2))
            points--;
        g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, points));
        int lineHeight = g.getFontMetrics().getAscent();
        // The baseline of the first line, with lines stacked one ascent apart. For 32 pixels, two
        // lines and an ascent of 12, (32 - 24) / 2 + 12 = 16, giving baselines 16 and 28.
        int top = (size - lineHeight * lines.length) / 2 + lineHeight;
        // Each line is centred horizontally on its own width.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], (size - g.getFontMetrics().stringWidth(lines[i])) / 2, top + i * lineHeight);
        g.dispose();
        ImageIO.write(image, "png", new File("src/main/res/drawable/" + name + ".png"));
    }

    /**
     * Rejects the font when any line is wider than width or when the stacked ascents of all lines
     * exceed it; the square's side serves as both limits.
     */
    static boolean fits(Graphics2D g, Font font, String[] lines, int width) {
        for (String line : lines)
            if (g.getFontMetrics(font).stringWidth(line) > width
                    || g.getFontMetrics(font).getAscent() * lines.length > width)
                return false;
        return true;
    }
}
