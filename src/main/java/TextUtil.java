import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapping text drawing, plus fonts shared with the rest of the program.
 */
public final class TextUtil {

    private static Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    
    static
    {
        // Each font is touched once when the class loads, before it is first used for drawing.
        boldSmallFont.getHeight();
        defaultFont.getHeight();
        plainFont.getHeight();
        boldFont.getHeight();
    }

    /**
     * Draws text wrapped to maxWidth pixels, starting at y, one font height per line, and
     * stops once a line starts below the clip. Each line is drawn at x = 10, whatever the x
     * argument holds.
     */
    public static void drawWrappedText(
            String text,
            Graphics graphics,
            int x,
            int y,
            int maxWidth, int _unused)
    {
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();

        int lineStart = 0;
        int lineEnd = 0;
        Font font = graphics.getFont();

        // Null or empty text draws nothing.
        while ((text != null) && (text.length() > 0) && (lineStart < text.length()))
        {
            int searchIndex = lineStart;

            while (lineEnd < text.length())
            {
                int previousLineEnd = lineEnd;

                // lineEnd moves forward one word at a time; when no space is left it takes the end
                // of the text.
                if ((lineEnd = text.indexOf(' ', searchIndex)) == -1)
                {
                    lineEnd = text.length();
                }

                int newlineIndex = text.substring(lineStart, lineEnd).indexOf('\n');

                int spaceIndex = text.substring(lineStart, lineEnd).indexOf(' ');

                // A newline ends the line early, unless the text up to it is too wide; then the
                // checks below fall back to the last word that fitted, or cut a lone word.
                if (newlineIndex != -1) {
                    lineEnd = (lineStart + newlineIndex);

                    if (font.substringWidth(text, lineStart, (lineEnd - lineStart)) <= maxWidth) {
                        break;
                    }
                }

                int lineWidth = font.substringWidth(text, lineStart, (lineEnd - lineStart));

                if (lineWidth <= maxWidth)
                {
                    searchIndex = lineEnd + 1;
                    continue;
                }

                // When the candidate already holds a space, the line ends at the previous word
                // boundary.
                if (spaceIndex != -1)
                {
                    lineEnd = previousLineEnd;
                    break;
                }

                // A single word wider than the line is cut where it stops fitting
                int charCount = 1;
                // The count stops at the first prefix reaching the width; one character is dropped
                // so the piece fits. For example, if five characters reach the width, four are
                // drawn. At least one is drawn, so a line narrower than a character still moves on.
                while (font.substringWidth(text, lineStart, charCount) < maxWidth)
                {
                    charCount++;
                }
                lineEnd = (lineStart + Math.max(charCount - 1, 1));
                graphics.drawSubstring(
                        text, lineStart, lineEnd - lineStart, 10, y, 0);
                lineStart = lineEnd;
                y += font.getHeight();
                searchIndex = lineStart;
            }

            graphics.drawSubstring(text, lineStart, lineEnd - lineStart, 10, y, 0);
            // The +1 skips the space or newline that ended the line.
            lineStart = lineEnd + 1;
            y += font.getHeight();

            // Lines that start below the visible clip area are not drawn.
            if (y > clipY + clipHeight) {
                return;
            }
        }
    }
}
