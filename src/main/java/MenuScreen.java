/*
 * Runs the menu side of the game as a state machine driven by the canvas. update advances the
 * timed splash, onKey moves the highlight and changes state, and paint draws whatever the current
 * state shows. State 0 is the splash, 1 the main menu, 3 the options, 4 the help text and 5 the
 * about logo, while 7 hands control back to the canvas after resetting the game. setState requests
 * each state's images before storing the new state, but the back key returns to state 1 directly
 * without reloading anything.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    BikeCanvas canvas;
    int state;
    int screenWidth;
    int screenHeight;
    Image gameLogo;
    Image helpImage;
    Image logoImage;
    Image backgroundImage;

    Image aboutLogo;

    /**
     * Set on the graphics before the help text is wrapped, because drawWrappedText measures with
     * the graphics' current font and each helpScroll step is one height of this font.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * Stays false until a game is started through state 7; after that the menu lays out and cycles
     * six items starting with continue, instead of five starting with play.
     */
    boolean compactMenu;
    boolean soundOn = true;
    boolean vibrateOn = true;

    MenuButton continueButton;
    MenuButton playButton;
    MenuButton optionButton;
    MenuButton helpButton;
    MenuButton aboutButton;
    MenuButton exitButton;
    MenuButton soundToggleOn;
    MenuButton soundToggleOff;
    MenuButton vibrateToggleOn;
    MenuButton vibrateToggleOff;

    private MenuButton helpPanel;

    MenuButton homeButton;

    /**
     * Indexes the six buttons in the order paint lists them; 1 is play, the first item of the
     * non-compact menu.
     */
    int selectedItem = 1;

    /**
     * Number of lines the help text is shifted upward, from 0 to 16.
     */
    private int helpScroll;
    /**
     * 0 highlights the sound toggle and 1 the vibrate toggle.
     */
    byte optionRow;

    Image optionImage;
    Image elephantImage;



    public MenuScreen(BikeCanvas _canvas, GameData _gamedata) {
        canvas = _canvas;
        screenWidth = canvas.canvasWidth;
        screenHeight = canvas.canvasHeight;
    }

    public final void loadSplash()
    {
        try
        {
            logoImage = Image.createImage("/res/menu/logo.png");
            backgroundImage = Image.createImage("/res/menu/splash.jpg");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        state = 0;
    }
    
    public final void loadMenu()
    {
        // The game logo marks the menu's images as loaded; the splash's background is replaced,
        // and unloadMenu clears the logo so a later call loads them again.
        if (gameLogo == null)
        {
            try
            {
                backgroundImage = Image.createImage("/res/menu/menubg.jpg");
                gameLogo = Image.createImage("/res/menu/gamelogo.png");
                optionImage = Image.createImage("/res/menu/option1.png");
                elephantImage = Image.createImage("/res/menu/elephant.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Buttons are built anew on every call, which reloads their images even when the
        // background images are kept.
        continueButton = new MenuButton(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
        playButton = new MenuButton(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
        optionButton = new MenuButton(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
        helpButton = new MenuButton(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
        aboutButton = new MenuButton(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
        exitButton = new MenuButton(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
        soundToggleOn = new MenuButton(61, 98, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
        soundToggleOff = new MenuButton(60, 98, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
        vibrateToggleOn = new MenuButton(43, 144, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
        vibrateToggleOff = new MenuButton(41, 144, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
        // Pinned 55 pixels from the right edge and 22 from the bottom edge of the canvas.
        homeButton = new MenuButton(screenWidth - 55, screenHeight - 22, "/res/menu/homeIcon.png", "/res/menu/homeIcon2.png");

        if (compactMenu) {
            // Each button is centred on x 120, so a 100-pixel-wide image starts at 70; these six
            // rows are 45 apart, starting at y 58.
            continueButton.setPosition(120 - (continueButton.width >> 1), 58);
            playButton.setPosition(120 - (playButton.width >> 1), continueButton.y + 45);
            optionButton.setPosition(120 - (optionButton.width >> 1), playButton.y + 45);
            helpButton.setPosition(120 - (helpButton.width >> 1), optionButton.y + 45);
            aboutButton.setPosition(120 - (aboutButton.width >> 1), helpButton.y + 45);
            exitButton.setPosition(120 - (exitButton.width >> 1), aboutButton.y + 45);
        }
        else {
            // Without continue, five rows start lower, at 68, and are spread 48 apart; the
            // continue button stays at 0,0 and is never drawn.
            playButton.setPosition(120 - (playButton.width >> 1), 68);
            optionButton.setPosition(120 - (optionButton.width >> 1), playButton.y + 48);
            helpButton.setPosition(120 - (helpButton.width >> 1), optionButton.y + 48);
            aboutButton.setPosition(120 - (aboutButton.width >> 1), helpButton.y + 48);
            exitButton.setPosition(120 - (exitButton.width >> 1), aboutButton.y + 48);
        }
        state = 1;
    }

    final void unloadMenu()
    {
        // backgroundImage serves as the loaded marker here; the buttons keep their objects but
        // lose their images until loadMenu builds new ones.
        if (backgroundImage != null)
        {
            backgroundImage = null;
            gameLogo = null;
            optionImage = null;
            elephantImage = null;
            continueButton.clearImages();
            playButton.clearImages();
            optionButton.clearImages();
            helpButton.clearImages();
            aboutButton.clearImages();
            exitButton.clearImages();
            soundToggleOn.clearImages();
            soundToggleOff.clearImages();
            vibrateToggleOn.clearImages();
            vibrateToggleOff.clearImages();
        }
    }

    /**
     * Called every frame while the canvas shows the menu. The splash ends by itself once input
     * opens; its logo is dropped and loadMenu loads the menu's own images.
     */
    public final void update()
    {
        // Once the canvas has counted more than 40 frames, the splash gives way; from then on this
        // method does nothing.
        if ((state == 0) && (canvas.frameCount > 40))
        {
            logoImage = null;
            setState(1);
        }
    }

    public final void paint(Graphics graphics)
    {
        // The background is redrawn first on every frame so each state paints over it; which image
        // it is depends on whether loadSplash or loadMenu ran last.
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (state) {
            case 0:
                // Half the screen size centres the logo, for example at 120, 160 on a 240 by 320
                // canvas.
                graphics.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1: {
                graphics.drawImage(gameLogo, 120, 4, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(elephantImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                // Indexes as onKey numbers the items; continue is shown only in the compact menu.
                MenuButton[] buttons = {continueButton, playButton, optionButton, helpButton, aboutButton, exitButton};
                for (int item = compactMenu ? 0 : 1; item < buttons.length; item++) {
                    // Only the item equal to selectedItem shows its second frame, and every other
                    // drawn button is reset to its first, so an old highlight does not linger.
                    buttons[item].frameIndex = (byte) ((item == selectedItem) ? 1 : 0);
                    buttons[item].paint(graphics);
                }
                break;
            }
            case 3: {
                graphics.drawImage(optionImage, 120, 40, Graphics.HCENTER | Graphics.TOP);
                // The current flag picks which image pair is shown, and optionRow picks which of
                // the two is highlighted.
                MenuButton sound = soundOn ? soundToggleOn : soundToggleOff;
                MenuButton vibrate = vibrateOn ? vibrateToggleOn : vibrateToggleOff;
                sound.frameIndex = (byte) ((optionRow == 0) ? 1 : 0);
                vibrate.frameIndex = (byte) ((optionRow == 1) ? 1 : 0);
                sound.paint(graphics);
                vibrate.paint(graphics);
                break;
            }
            case 4:
                graphics.drawImage(helpImage, 120, 8, Graphics.HCENTER | Graphics.TOP);
                graphics.setFont(font);
                graphics.setColor(0xffffff);
                // The text scrolls by whole lines inside the panel, above the home button.
                graphics.setClip(0, helpPanel.y, screenWidth, homeButton.y - helpPanel.y);
                // Each scroll step lifts the text by one line: with a 20-pixel font and helpScroll
                // at 3, the first line starts 60 pixels above textY.
                TextUtil.drawWrappedText(helpPanel.label, graphics, helpPanel.textX,
                        helpPanel.textY - (helpScroll * font.getHeight()), helpPanel.width, 0);
                // The full clip is restored so the home button and later frames are not cut off.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            case 5:
                graphics.drawImage(aboutLogo, 120, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            default:
                break;
        }
        // Only states 3 to 5 show the home button.
        if ((state >= 3) && (state <= 5)) {
            homeButton.paint(graphics);
        }
    }

    public final void setState(int newState) {

        switch (newState) {
            case 0:
                loadSplash();
                break;
            case 1:
                loadMenu();
                break;

            // The help image and panel are built once and kept, and helpScroll is not reset, so
            // returning to help keeps the earlier scroll position.
            case 4: {
                try {
                    if (helpImage == null) {
                        helpImage = Image.createImage("/res/helpText.png");
                    }
                } catch (Exception e) {}

                if (helpPanel == null) {

                helpPanel = new MenuButton(screenWidth - 250, 44, 184, 280, -1, -1);

                // The text origin moves to the panel's top-left corner, replacing the offset set
                // by the constructor.
                helpPanel.textX = helpPanel.x;
                helpPanel.textY = helpPanel.y;
                helpPanel.label =
                        "Hoopla is traditional fair ground game. Now enjoy the same fun in an urban setting.\n\n"
                        + " Drop the tyres on top of each other to score maximum points.\n"
                        + " You loose your tyre if it falls out of the pile.\n"
                        + "Loosing four tyres will cost you the game.\n"
                        + "As the game progresses the tyre will swing faster.\n\nCONTROLS:\n"
                        + "Tap/Touch on screen to drop the tyre.";
                }
                break;
            }

            case 5:
            {
                // A failed load leaves aboutLogo null, so the next visit to state 5 tries again.
                try {
                    if (aboutLogo == null)
                    {
                        aboutLogo = Image.createImage("/res/menu/aboutLogo.png");
                    }
                } catch (Exception exception) {}
                break;
            }
            case 7:
            {
                // Making the menu compact means continue is offered when the menu comes back.
                // Control then passes to the canvas and the game is reset, and state 7 is still
                // stored below, where paint draws only the background.
                compactMenu = true;
                canvas.setState(5);
                canvas.resetGame();
                break;
            }
            default:
                break;
        }

        // Stored last, so paint sees the new state only after the loading above has been
        // attempted.
        state = newState;
    }

    public final void onKey(int keyCode) {
        // The left soft key and * only clear the pending key; they change no state.
        if ((keyCode == canvas.softKeyLeft) || (keyCode == Canvas.KEY_STAR)) { // * key
            canvas.pendingKey = 0;
        } else if (keyCode == canvas.softKeyRight || (keyCode == Canvas.KEY_POUND)) { // # key
            // Back assigns the state directly and skips setState, so no images are reloaded and
            // the existing buttons are reused.
            switch (state) {
            case 2:
            case 3:
            case 4:
            case 5:
                state = 1;
                break;
            }
        } else if (keyCode == Canvas.KEY_NUM5) {
            switch (state) {
            case 1:
                // Items map by position: 0 hands control to the canvas without resetting the game,
                // while 1 goes through state 7, which also resets it; 5 exits through the MIDlet.
                switch (selectedItem) {
                case 0:
                    canvas.setState(5);
                    break;
                case 1:
                    setState(7);
                    break;
                case 2:
                    setState(3);
                    break;
                case 3:
                    setState(4);
                    break;
                case 4:
                    setState(5);
                    break;
                case 5:
                    canvas.midlet.exit();
                    break;
                case 6:
                    setState(7);
                    break;
                }
                break;
            case 3:
                // Select flips whichever flag the highlighted row stands for, and paint then picks
                // the matching image pair.
                if (optionRow == 0) {
                    soundOn = !soundOn;
                } else {
                    vibrateOn = !vibrateOn;
                }
                break;
            }
        } else if (keyCode == Canvas.KEY_NUM2) {
            switch (state) {
            case 1:
                if (compactMenu) {
                    // Adding 5 modulo 6 steps back with wrap-around: 0 becomes 5 and 3 becomes 2.
                    selectedItem = (selectedItem + 5) % 6;
                } else {
                    // The range here is 1 to 5, so stepping back from 1 gives 0, which wraps to 5.
                    if (--selectedItem == 0) {
                        selectedItem = 5;
                    } else if (selectedItem == 6) {
                        selectedItem = 5;
                    }
                }
                break;
            // With only two rows, up and down both just switch the row.
            case 3:
                if (optionRow == 0) {
                    optionRow = 1;
                } else {
                    optionRow = 0;
                }
                break;
            case 4:
                // Key 2 brings later lines into view, up to 16 lines, and key 8 below moves back
                // toward the top.
                if (helpScroll < 16)
                    helpScroll++;
                break;
            }
            canvas.pendingKey = 0;
        } else if (keyCode == Canvas.KEY_NUM8) {
            switch (state) {
            case 1:
                if (compactMenu) {
                    // Forward with wrap-around: 5 becomes 0.
                    selectedItem = (selectedItem + 1) % 6;
                } else {
                    // Stepping past 5 returns to 1, so continue at 0 is never reached in this
                    // layout.
                    if (++selectedItem == 6) {
                        selectedItem = 1;
                    }
                }
                break;
            case 3:
                if (optionRow == 0) {
                    optionRow = 1;
                } else {
                    optionRow = 0;
                }
                break;
            case 4:
                if (helpScroll > 0) {
                    helpScroll--;
                }
                break;
            }
        } else if (keyCode == Canvas.KEY_NUM1) {
            // Key 1 is ignored
        }

        // Every key, whether handled or not, clears the canvas's pending key.
        canvas.pendingKey = 0;
    }
}
