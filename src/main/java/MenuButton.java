/*
 * Represents one button or text panel as a rectangle at x, y. It paints one of two images chosen
 * by frameIndex, or, when there is no image array, an optional colour fill with a label at textX,
 * textY. Image buttons load both frames up front and take their size from whichever one loaded,
 * and hitTest checks points against that rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuButton {

    int x;
    int y;
    int width;
    int height;
    /**
     * Indexes both images and colors, so it must stay 0 or 1.
     */
    byte frameIndex = 0;
    byte selectedFrame = 1;
    Image[] images;
    Sprite sprite;
    private int[] colors = {0, 0xff0000};
    String label = "button";
    private int spacing = 0;
    int textX;
    int textY;

    /**
     * Shared counter that gives each numbered instance a distinct label such as button3.
     */
    private static byte instanceCount;

    public final void setPosition(int x_, int y_)
    {
        x = x_;
        y = y_;
    }

    public MenuButton()
    {
        images = new Image[2];
    }

    // Text-only panel with a fixed area and no background fill
    public MenuButton(int panelX, int panelY, int panelWidth,
            int panelHeight, int color, int selectedColor)
    {
        x = panelX;
        y = 44;
        width = 184;
        height = 280;
        colors[0] = -1;
        colors[1] = -1;
        selectedFrame = 1;
        instanceCount++;
        label = "button" + instanceCount;
        textX = panelX + 5;
        textY = 49;
    }

    public MenuButton(int x, int y, String imagePath0, String imagePath1)
    {
        this.x = x;
        this.y = y;

        if (images == null) images = new Image[2];

        try
        {
            images[0] = Image.createImage(imagePath0);
        } catch (Exception exception) {}

        try
        {
            images[1] = Image.createImage(imagePath1);
        } catch (Exception exception) {}

        // A missing selected frame reuses the normal one.
        if ((images[1] == null) && (images[0] != null))
        {
            images[1] = images[0];
        }

        // If neither image loads, width and height stay 0 and hitTest never matches.
        if (images[0] != null)
        {
            width = images[0].getWidth();
            height = images[0].getHeight();
        }
        else if (images[1] != null)
        {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }

        selectedFrame = 1;
        instanceCount++;
        label = "button" + instanceCount;
    }

    public final void clearImages()
    {
        // The array itself stays, so paint keeps to the image branch and draws nothing instead of
        // the label.
        images[0] = null;
        images[1] = null;
        return;
    }

    /**
     * Returns 1 when the point lies on the button, else 0.
     */
    public final int hitTest(int pointerX, int pointerY)
    {
        // The left and top edges count as inside and the right and bottom edges do not: with x 10
        // and width 20, pointerX 10 to 29 hits.
        if ((pointerX >= x) && (pointerX < x + width) && (pointerY >= y) && (pointerY < y + height))
        {
            return 1;
        }
        return 0;
    }

    public final void paint(Graphics graphics)
    {
        // Any non-null array selects image mode, even when its entries are null.
        if (images != null)
        {
            if (images[frameIndex] != null)
            {
                graphics.drawImage(
                        images[frameIndex],
                        x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        else {
            if (colors[frameIndex] != -1)
            {
                graphics.setColor(colors[frameIndex]);
                graphics.fillRect(x, y, width, height);
            }

            graphics.setColor(0);
            graphics.drawString(label, textX, textY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
