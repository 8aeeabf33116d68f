import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the one BikeCanvas, ends when the menu's exit is chosen
 * and vibrates on a hit when the options allow it.
 */
public final class DreamMidlet extends MIDlet {

    private BikeCanvas canvas;

    public final void startApp()
    {
        // After pauseApp the same canvas is shown again, so a game in progress is kept.
        if (canvas == null)
        {
            canvas = new BikeCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final void exit()
    {
        // This tells the host the MIDlet has ended; it does not call destroyApp.
        notifyDestroyed();
    }

    public final void vibrate()
    {
        // Read at each hit, so switching vibrate off in the options counts from the next hit on;
        // canvas is only set in startApp, so this must not run before it.
        if (canvas.mainMenu.vibrateOn)
        {
            Display.getDisplay(this).vibrate(200);
        }
    }
}
