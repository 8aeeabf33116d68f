import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's numbers with a system font, left to right from a top-left point: the intro's
 * target and the result screens' score in 19-pixel cells, the HUD and the bonus labels in
 * 15-pixel cells, the digit set at the left, right or centre of its cell.
 */
public final class GameData {

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * The last argument is ignored by all four methods.
     */
    public final void drawNumber(String digits, Graphics graphics, int x, int y, int _unused)
    {
        // In 19-pixel cells, e.g. "500" drawn at x 92 centres its digits on 101, 120 and 139.
        drawDigits(digits, graphics, x, y, 19, Graphics.HCENTER);
    }

    public final void drawNumberLeft(String digits, Graphics graphics, int x, int y, int _unused)
    {
        drawDigits(digits, graphics, x, y, 15, Graphics.LEFT);
    }

    public final void drawNumberRight(String digits, Graphics graphics, int x, int y, int _unused)
    {
        drawDigits(digits, graphics, x, y, 15, Graphics.RIGHT);
    }

    public final void drawNumberCenter(String digits, Graphics graphics, int x, int y, int _unused)
    {
        drawDigits(digits, graphics, x, y, 15, Graphics.HCENTER);
    }

    private void drawDigits(String digits, Graphics graphics, int x, int y, int cellWidth, int align)
    {
        // The anchor point of a digit is the left edge, the right edge or the middle of its cell.
        int anchorX = (align == Graphics.LEFT) ? 0 : (align == Graphics.RIGHT) ? cellWidth : cellWidth >> 1;
        graphics.setFont(font);
        graphics.setColor(0xffffff);
        for (int i = 0; i < digits.length(); i++)
        {
            // Each character gets its own cell, whatever the font's advance, so digits line up
            // between frames; e.g. RIGHT at x 0 puts the second digit's right edge on 30.
            graphics.drawChar(digits.charAt(i), x + (i * cellWidth) + anchorX, y, Graphics.TOP | align);
        }
    }
}
