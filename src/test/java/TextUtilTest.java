/*
 * Feeds TextUtil.drawWrappedText a recording Graphics that keeps each substring drawn and its top,
 * using the menu's font on the emulated phone. The tests check breaks at newlines and spaces, the
 * cutting of a word too wide for its line, and where drawing stops against the clip. The emulator
 * is started once for the class, only to get that font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The line breaking of TextUtil.drawWrappedText, which the help and landscape screens rest on. */
public class TextUtilTest extends GameHarness {

    private static Font font;

    /** Records each line drawn and where, with the phone's own font. */
    private static class Lines extends Graphics {
        final List<String> text = new ArrayList<>();
        final List<Integer> y = new ArrayList<>();
        /**
         * Lines reports a clip from 0 to this height, which limits how many lines get drawn.
         */
        final int clipHeight;

        Lines(int clipHeight) {
            this.clipHeight = clipHeight;
        }

        public Font getFont() {
            return font;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipHeight() {
            return clipHeight;
        }

        public void drawSubstring(String s, int offset, int length, int x, int top, int anchor) {
            assertEquals(10, x);
            text.add(s.substring(offset, offset + length));
            y.add(top);
        }
    }

    @BeforeClass
    public static void phone() {
        start(240, 320);
        font = menu.font;
    }

    private static Lines draw(String text, int width, int clipHeight) {
        Lines lines = new Lines(clipHeight);
        TextUtil.drawWrappedText(text, lines, 0, 0, width, 0);
        return lines;
    }

    @Test
    public void breaksAtNewlinesAndBetweenWords() {
        Lines lines = draw("one two\nthree", 1000, 1000);
        assertEquals(Arrays.asList("one two", "three"), lines.text);
        // Lines are one font height apart, starting at the top.
        assertEquals(Arrays.asList(0, font.getHeight()), lines.y);

        // A width of exactly "alpha beta" keeps those two words together and pushes gamma to the
        // next line.
        lines = draw("alpha beta gamma", font.stringWidth("alpha beta"), 1000);
        assertEquals(Arrays.asList("alpha beta", "gamma"), lines.text);
    }

    /**
     * The timeout fails the test instead of letting it hang if cutting a word makes no progress.
     */
    @Test(timeout = 10000)
    public void cutsAWordWiderThanTheLine() {
        String word = "abcdefghijklmnopqrstuvwxyz";
        int width = font.stringWidth("abcdefg");
        Lines lines = draw(word, width, 1000);
        assertTrue(lines.text.size() > 2);
        for (String line : lines.text) {
            // Each piece is strictly narrower than the width, and the pieces joined give back the
            // whole word.
            assertTrue(line, font.stringWidth(line) < width);
        }
        assertEquals(word, String.join("", lines.text));

        // A word that runs into a newline is cut the same way, and the newline still ends its line.
        lines = draw(word + "\nxyz", width, 1000);
        assertEquals(word + "xyz", String.join("", lines.text));
        assertEquals("xyz", lines.text.get(lines.text.size() - 1));

        // A line narrower than one character still takes a character a line.
        assertEquals("abc", String.join("", draw("abc", 1, 1000).text));
    }

    @Test
    public void stopsBelowTheClipAndDrawsNothingForNoText() {
        int h = font.getHeight();
        Lines lines = draw("1\n2\n3\n4\n5\n6", 1000, 2 * h);
        // With a clip two lines high, three lines are drawn: the line whose top is exactly at the
        // clip's bottom edge is still drawn, and the lines after it are not.
        assertEquals(Arrays.asList("1", "2", "3"), lines.text);
        assertEquals(0, draw("", 1000, 1000).text.size());
        assertEquals(0, draw(null, 1000, 1000).text.size());
    }
}
