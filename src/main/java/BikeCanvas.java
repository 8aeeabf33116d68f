/*
 * Runs a side-scrolling bike game on a MIDP canvas. A thread started by the constructor loops at a
 * pace of about 60 ms per frame: it reads the one key code that the host's key, pointer and
 * visibility callbacks leave in pendingKey, advances the current screen state and asks for a
 * repaint. In play, updateBike moves the bike along a polyline track from buildTrack, or through
 * the air until a landing search puts it back on, with angles and lengths taken from integer sine
 * and arctangent tables. Items are placed ahead of the bike and retired behind it each frame, and
 * paint draws them and runs checkCollisions, which changes lives, score and time. setState swaps
 * image sets between screens and must run before the reset methods, which read road image widths.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Serves as both view and game model: the game thread, paint and the host's key, pointer and
 * visibility callbacks all read and write the same plain fields below.
 */
public final class BikeCanvas extends Canvas implements Runnable {

   /**
    * Owning MIDlet; onHit asks it to vibrate.
    */
   DreamMidlet midlet;
   /**
    * Digit renderer used for every number drawn on screen, and handed to the menu when the menu is
    * created.
    */
   private GameData numberFont;
   /**
    * Menu screen: run forwards keys and updates to it in STATE_MENU, paint delegates to it, and
    * its soundOn and compactMenu flags are read and set here.
    */
   MenuScreen mainMenu;
   /**
    * The loop in run keeps going only while the running thread is this one, and pauseGame compares
    * against it to tell the game thread from the host's event thread.
    */
   private Thread gameThread;
   /**
    * Frame start time and elapsed time, used to sleep out the rest of each 60 ms frame.
    */
   private long frameTime;
   private long frameStart;
   /**
    * Current screen, one of the STATE_ constants; its default 0 is STATE_MENU, so the loop starts
    * on the menu. setState assigns it only after that screen's images are in place.
    */
   private int state;
   /**
    * Fixed 240 by 320 layout size used for the camera offset and for centring, independent of the
    * real canvas size.
    */
   private int logicalWidth, logicalHeight;
   /**
    * pendingKey holds the last key pressed, written by the host's callbacks and read every frame
    * by the game thread until keyReleased or the loop zeroes it. softKeyLeft and softKeyRight are
    * the values 6 and 7 stored there for the soft keys, apart from the digit key codes. frameCount
    * counts frames since the last reset and drives every modulo timer.
    */
   int pendingKey = 0, softKeyLeft = 6, softKeyRight = 7, frameCount;
   /**
    * Real canvas size, read once in the constructor after full-screen mode is requested; used for
    * clearing and for placing buttons.
    */
   int canvasWidth, canvasHeight;
   /**
    * World-space scroll: updateScroll sets cameraX and cameraTargetX to the same value each frame.
    * The sky layer scrolls at a quarter of it, the road at a third, and the track layer at full
    * speed.
    */
   private int cameraX, cameraY, cameraTargetX, cameraTargetY;
   /**
    * Loading and result screen images.
    */
   private Image touchToContinueImage, youWinImage, loseImage, gameOverImage;
   /**
    * Buttons with pressed and normal images; gameMenuButton loads with the game images, the others
    * with their result screens.
    */
   private MenuButton gameMenuButton, againButton, menuButton, nextLevelButton;
   /**
    * Layer images: four sky tiles, four road pieces and two edge pieces that alternate along the
    * track.
    */
   private Image[] backgroundImages, roadImages, roadEdgeImages;
   /**
    * Bike frames indexed [bikeAngleIndex][animFrame], 9 tilt rows by 4 animation frames; the
    * damage set is drawn during a hit's recovery window.
    */
   private Sprite[][] bikerNormalSprites, bikerDamageSprites;
   private Image levelImage, lifeImage, lifeIconImage, pointsImage, timeImage,
           secsImage, timeUpImage, yourScoreImage, completeImage, bigLevelImage,
           targetImage, startCountImage, count1Image, count2Image, count3Image;
   /**
    * level picks the target score. stateTimer counts the frames of delay between an end-of-round
    * condition and the screen change, and later the frames spent on the game-over screen.
    */
   private int level, stateTimer;
   /**
    * Sound played on each pickup; it exists only while the game images are loaded and only if
    * sound was on when they loaded.
    */
   private Player scorePlayer;
   /**
    * roundOver is set when time or lives run out, and decides whether the game-over screen's right
    * soft key replays the level or starts over. gameStarted stays false during the intro
    * countdown, and introActive selects the long countdown.
    */
   private boolean roundOver, gameStarted, introActive;
   /**
    * resultType is -1 during play, 0 after time ran out and 1 after lives ran out. The bonus
    * fields hold the floating score label's value, position, frame count and alignment.
    */
   private int score, lives, countdownTicks, targetScore, timeLeft, resultType,
           bonusValue, bonusX, bonusY, bonusTimer, bonusStyle;
   /**
    * scoreBonusShown keeps the score label floating. levelComplete turns off the jump and
    * accelerate keys and all collisions once the target is met.
    */
   private boolean scoreBonusShown, levelComplete;
   /**
    * Position and frame count of the floating +1 label.
    */
   private int lifeBonusX, lifeBonusY, lifeBonusTimer;
   private Image plusOneImage, reachedImage;
   private boolean lifeBonusShown;
   /**
    * The clock label's seconds value, position and frame count; bikeSpriteOffset is set to zero
    * each frame.
    */
   private int clockBonusValue, clockBonusX, clockBonusY, clockBonusTimer, bikeSpriteOffset;
   private boolean clockBonusShown;
   /**
    * Bike sprite size in pixels: bikeWidth / 2 centres the sprite on bikeX, and bikeHeight lifts
    * its top above bikeY.
    */
   private int bikeWidth = 90, bikeHeight = 82;
   /**
    * bikeAngleIndex is the drawn tilt row, stepped one per frame toward targetAngleIndex.
    * animFrame is the wheel frame 0 to 3, advanced on animTick. speedUp is the forward speed and
    * brakeTicks the backward speed, in pixels per frame. bumpTimer is the rise left in a jump, and
    * bumpOffset the fall speed that grows in the air.
    */
   private int bikeAngleIndex, targetAngleIndex, animFrame, animTick,
           speedUp, brakeTicks, bumpTimer, bumpOffset;
   /**
    * onTrack is true while the bike rides a segment and false while it flies or falls. bumped
    * blocks the close-range landing until bumpFrame passes 7 after a jump.
    */
   private boolean onTrack = false, bumped;
   private int bumpFrame;
   /**
    * bikeX and bikeY are world coordinates. On the track they are the current segment's start
    * point plus segmentProgress along the segment, whose length is segmentLength. bikeAngle is the
    * segment direction in degrees with y pointing down, so 1 to 89 is downhill and 271 to 359 is
    * uphill. hitTimer counts the paints since the last hit.
    */
   private int bikeX, bikeY, segmentLength, segmentProgress, bikeAngle, hitTimer;
   private boolean resetFlag = false;
   /**
    * Left x of each road piece (one third scroll), edge piece (full scroll) and sky strip (quarter
    * scroll), each in its own layer's coordinates; updateScroll moves a piece ahead once it has
    * scrolled out.
    */
   private int roadPieceX0, roadPieceX1, roadPieceX2, roadPieceX3, edgePieceX0,
           edgePieceX1, edgePieceX2, edgePieceX3, stripX0, stripX1, stripX2;
   /**
    * Track polylines stored as [track][point]; buildTrack makes one track of 181 points.
    */
   private int[][] trackX, trackY;
   /**
    * segmentCount is the point count of the current track. segmentIndex is the first point of the
    * segment the bike is on, so segmentIndex + 1 must stay a valid point.
    */
   private int segmentCount, trackIndex, segmentIndex;
   /**
    * Obstacle and bonus sprites
    */
   private Sprite rabbitSprite, beeSprite, clockSprite, scoreBonusSprite,
           extraLifeSprite, indicateSprite;
   /**
    * Each flag tells whether that item is placed in the world, and the item pass in run tries to
    * place any inactive item on the same frame. beeWiggleUp is the bee's vertical direction,
    * hitFlag marks the recovery window after a hit, and rabbitHitting keeps one rabbit from
    * hitting twice while the bike overlaps it.
    */
   private boolean rabbitActive, beeActive, clockActive, scoreBonusActive,
           extraLifeActive, beeWiggleUp, hitFlag, rabbitHitting;
   /**
    * World positions of the items; paint copies them into the sprites before drawing.
    */
   private int rabbitX, rabbitY, beeX, beeY, clockX, clockY,
           scoreBonusX, scoreBonusY, extraLifeX, extraLifeY;
   /**
    * Source for randomRange.
    */
   private Random random;
   /**
    * Quarter-wave table read by sinFixed: entry n is the sine of n degrees for n from 0 to 90,
    * scaled by 16384, so entry 30 is 8192 and entry 90 is 16384.
    */
   private static short[] sinTable =
           {0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845,
      3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138,
      6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923,
      9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174,
      11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733, 12911, 13085,
      13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598,
      14726, 14849, 14968, 15082, 15191, 15296, 15396, 15491, 15582, 15668,
      15749, 15826, 15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262,
      16294, 16322, 16344, 16362, 16374, 16382, 16384};
   /**
    * Threshold table read by pointAngle. A slope ratio scaled by 1024 is matched to the first
    * entry m not below it, and m becomes the angle in degrees; the 46 entries run from 0 up to
    * 1024, which pointAngle treats as 45 degrees.
    */
   private static short[] atanTable =
           {0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294,
      313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640,
      665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024};
   //************************State Constants**********************************
   private static final int STATE_MENU = 0;
   private static final int STATE_PLAY = 1;
   private static final int STATE_PAUSED = 2;
   private static final int STATE_LEVEL_COMPLETED = 3;
   private static final int STATE_GAME_OVER = 4;
   private static final int STATE_LOADING_IMAGE = 5;

   /**
    * Sets every field the loop reads and starts the game thread last. state is still STATE_MENU,
    * so the first frames run the menu.
    */
   public BikeCanvas(DreamMidlet midlet) {

      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

      this.gameStarted = false;
      this.introActive = true;
      this.resultType = -1;
      this.bikeWidth = 90;
      this.bikeHeight = 82;
      this.onTrack = false;
      this.bumped = false;
      this.hitTimer = 0;
      this.hitFlag = false;
      this.random = new Random();

      setFullScreenMode(true);
      this.midlet = midlet;
      canvasWidth = getWidth();
      canvasHeight = getHeight();
      // Layout is done for a 240 by 320 portrait screen; paint and keyPressed refuse any other
      // width.
      logicalWidth = 240;
      logicalHeight = 320;

      if (mainMenu == null) {
         if (numberFont == null) {
            numberFont = new GameData();
         }
         mainMenu = new MenuScreen(this, numberFont);
      }
      mainMenu.loadSplash();
      gameThread = new Thread(this);
      gameThread.start();
   }

   /**
    * Starts a new game at level 1 and clears every round flag. Game images must already be loaded,
    * because initBackgroundPositions and updateScroll read road image widths; run calls
    * setState(STATE_PLAY), which loads them, before calling this. The calls at the end go in
    * order: background positions, track, the bike placed from the track, then the camera from the
    * bike.
    */
   public final void resetGame() {
      cameraY = cameraX = cameraTargetY = cameraTargetX = 0;
      level = 1;
      // Zeroing frameCount makes run ignore keys for the next 30 frames, so a result-screen soft
      // key that is still held is not read as a pause once play begins.
      frameCount = 0;
      bumped = onTrack = false;
      resultType = -1;
      roundOver = false;
      timeLeft = 60;
      lives = 4;
      score = 0;
      // The target grows by 100 per level: level 1 needs 500 points and level 3 needs 700.
      targetScore = ((level - 1) * 100) + 500;
      rabbitActive = beeActive = rabbitHitting =
              scoreBonusActive = extraLifeActive = clockActive =
              scoreBonusShown = lifeBonusShown =
              clockBonusShown = levelComplete = false;
      stateTimer = 0;
      gameStarted = false;
      countdownTicks = 0;
      introActive = true;
      hitFlag = false;
      hitTimer = 0;
      resetFlag = false;
      initBackgroundPositions();
      buildTrack();
      initBike();
      updateScroll();
   }

   /**
    * Same reset as resetGame but it keeps level, so it serves both the next level (after run
    * raises level) and a replay of the level just lost.
    */
   private void resetForNextLevel() {
      cameraY = cameraX = cameraTargetY = cameraTargetX = 0;
      frameCount = 0;
      resultType = -1;
      bumped = onTrack = false;
      roundOver = false;
      timeLeft = 60;
      lives = 4;
      score = 0;
      targetScore = ((level - 1) * 100) + 500;
      rabbitActive = beeActive = rabbitHitting =
              scoreBonusActive = extraLifeActive = clockActive =
              scoreBonusShown = lifeBonusShown =
              clockBonusShown = levelComplete = false;
      stateTimer = 0;
      gameStarted = false;
      countdownTicks = 0;
      introActive = true;
      hitFlag = false;
      hitTimer = 0;
      resetFlag = false;
      initBackgroundPositions();// used in updateScroll
      buildTrack();
      initBike();
      updateScroll();
   }

   /**
    * Fills one track of 181 points. Points 0 to 12 form a base block that ends at x 1042 with the
    * same height as point 0, and each later group of 12 points repeats points 1 to 12, shifted
    * right by the x of the block's last point. Fifteen such blocks put point 180 at x 15630.
    */
   private void buildTrack() {
      trackX = new int[1][];
      trackY = new int[trackX.length][];
      trackX[0] = new int[181];
      trackY[0] = new int[trackX[0].length];
      // Base block: heights between 205 and 280, with y growing downward.
      trackX[0][0] = 0;
      trackY[0][0] = 278;
      trackX[0][1] = 56;
      trackY[0][1] = 254;
      trackX[0][2] = 131;
      trackY[0][2] = 218;
      trackX[0][3] = 180;
      trackY[0][3] = 205;
      trackX[0][4] = 229;
      trackY[0][4] = 212;
      trackX[0][5] = 367;
      trackY[0][5] = 267;
      trackX[0][6] = 456;
      trackY[0][6] = 273;
      trackX[0][7] = 583;
      trackY[0][7] = 257;
      trackX[0][8] = 719;
      trackY[0][8] = 227;
      trackX[0][9] = 804;
      trackY[0][9] = 228;
      trackX[0][10] = 945;
      trackY[0][10] = 273;
      trackX[0][11] = 1008;
      trackY[0][11] = 280;
      trackX[0][12] = 1042;
      trackY[0][12] = 278;
      // Each copied point adds the block start to a base point's x and keeps its y: point 13 is
      // 1042 + 56 = 1098 at y 254.
      trackX[0][13] = (trackX[0][12] + trackX[0][1]);
      trackY[0][13] = trackY[0][1];
      trackX[0][14] = (trackX[0][12] + trackX[0][2]);
      trackY[0][14] = trackY[0][2];
      trackX[0][15] = (trackX[0][12] + trackX[0][3]);
      trackY[0][15] = trackY[0][3];
      trackX[0][16] = (trackX[0][12] + trackX[0][4]);
      trackY[0][16] = trackY[0][4];
      trackX[0][17] = (trackX[0][12] + trackX[0][5]);
      trackY[0][17] = trackY[0][5];
      trackX[0][18] = (trackX[0][12] + trackX[0][6]);
      trackY[0][18] = trackY[0][6];
      trackX[0][19] = (trackX[0][12] + trackX[0][7]);
      trackY[0][19] = trackY[0][7];
      trackX[0][20] = (trackX[0][12] + trackX[0][8]);
      trackY[0][20] = trackY[0][8];
      trackX[0][21] = (trackX[0][12] + trackX[0][9]);
      trackY[0][21] = trackY[0][9];
      trackX[0][22] = (trackX[0][12] + trackX[0][10]);
      trackY[0][22] = trackY[0][10];
      trackX[0][23] = (trackX[0][12] + trackX[0][11]);
      trackY[0][23] = trackY[0][11];

      // Point 24 closes the second block at 2 x 1042 = 2084 and starts the third.
      trackX[0][24] = (trackX[0][12] + trackX[0][12]);
      trackY[0][24] = trackY[0][12];
      trackX[0][25] = (trackX[0][24] + trackX[0][1]);
      trackY[0][25] = trackY[0][1];
      trackX[0][26] = (trackX[0][24] + trackX[0][2]);
      trackY[0][26] = trackY[0][2];
      trackX[0][27] = (trackX[0][24] + trackX[0][3]);
      trackY[0][27] = trackY[0][3];
      trackX[0][28] = (trackX[0][24] + trackX[0][4]);
      trackY[0][28] = trackY[0][4];
      trackX[0][29] = (trackX[0][24] + trackX[0][5]);
      trackY[0][29] = trackY[0][5];
      trackX[0][30] = (trackX[0][24] + trackX[0][6]);
      trackY[0][30] = trackY[0][6];
      trackX[0][31] = (trackX[0][24] + trackX[0][7]);
      trackY[0][31] = trackY[0][7];
      trackX[0][32] = (trackX[0][24] + trackX[0][8]);
      trackY[0][32] = trackY[0][8];
      trackX[0][33] = (trackX[0][24] + trackX[0][9]);
      trackY[0][33] = trackY[0][9];
      trackX[0][34] = (trackX[0][24] + trackX[0][10]);
      trackY[0][34] = trackY[0][10];
      trackX[0][35] = (trackX[0][24] + trackX[0][11]);
      trackY[0][35] = trackY[0][11];
      trackX[0][36] = (trackX[0][24] + trackX[0][12]);
      trackY[0][36] = trackY[0][12];

      // Block starting at point 36, x 3126.
      trackX[0][37] = (trackX[0][36] + trackX[0][1]);
      trackY[0][37] = trackY[0][1];
      trackX[0][38] = (trackX[0][36] + trackX[0][2]);
      trackY[0][38] = trackY[0][2];
      trackX[0][39] = (trackX[0][36] + trackX[0][3]);
      trackY[0][39] = trackY[0][3];
      trackX[0][40] = (trackX[0][36] + trackX[0][4]);
      trackY[0][40] = trackY[0][4];
      trackX[0][41] = (trackX[0][36] + trackX[0][5]);
      trackY[0][41] = trackY[0][5];
      trackX[0][42] = (trackX[0][36] + trackX[0][6]);
      trackY[0][42] = trackY[0][6];
      trackX[0][43] = (trackX[0][36] + trackX[0][7]);
      trackY[0][43] = trackY[0][7];
      trackX[0][44] = (trackX[0][36] + trackX[0][8]);
      trackY[0][44] = trackY[0][8];
      trackX[0][45] = (trackX[0][36] + trackX[0][9]);
      trackY[0][45] = trackY[0][9];
      trackX[0][46] = (trackX[0][36] + trackX[0][10]);
      trackY[0][46] = trackY[0][10];
      trackX[0][47] = (trackX[0][36] + trackX[0][11]);
      trackY[0][47] = trackY[0][11];
      trackX[0][48] = (trackX[0][36] + trackX[0][12]);
      trackY[0][48] = trackY[0][12];

      trackX[0][49] = (trackX[0][48] + trackX[0][1]);
      trackY[0][49] = trackY[0][1];
      trackX[0][50] = (trackX[0][48] + trackX[0][2]);
      trackY[0][50] = trackY[0][2];
      trackX[0][51] = (trackX[0][48] + trackX[0][3]);
      trackY[0][51] = trackY[0][3];
      trackX[0][52] = (trackX[0][48] + trackX[0][4]);
      trackY[0][52] = trackY[0][4];
      trackX[0][53] = (trackX[0][48] + trackX[0][5]);
      trackY[0][53] = trackY[0][5];
      trackX[0][54] = (trackX[0][48] + trackX[0][6]);
      trackY[0][54] = trackY[0][6];
      trackX[0][55] = (trackX[0][48] + trackX[0][7]);
      trackY[0][55] = trackY[0][7];
      trackX[0][56] = (trackX[0][48] + trackX[0][8]);
      trackY[0][56] = trackY[0][8];
      trackX[0][57] = (trackX[0][48] + trackX[0][9]);
      trackY[0][57] = trackY[0][9];
      trackX[0][58] = (trackX[0][48] + trackX[0][10]);
      trackY[0][58] = trackY[0][10];
      trackX[0][59] = (trackX[0][48] + trackX[0][11]);
      trackY[0][59] = trackY[0][11];
      trackX[0][60] = (trackX[0][48] + trackX[0][12]);
      trackY[0][60] = trackY[0][12];

      trackX[0][61] = (trackX[0][60] + trackX[0][1]);
      trackY[0][61] = trackY[0][1];
      trackX[0][62] = (trackX[0][60] + trackX[0][2]);
      trackY[0][62] = trackY[0][2];
      trackX[0][63] = (trackX[0][60] + trackX[0][3]);
      trackY[0][63] = trackY[0][3];
      trackX[0][64] = (trackX[0][60] + trackX[0][4]);
      trackY[0][64] = trackY[0][4];
      trackX[0][65] = (trackX[0][60] + trackX[0][5]);
      trackY[0][65] = trackY[0][5];
      trackX[0][66] = (trackX[0][60] + trackX[0][6]);
      trackY[0][66] = trackY[0][6];
      trackX[0][67] = (trackX[0][60] + trackX[0][7]);
      trackY[0][67] = trackY[0][7];
      trackX[0][68] = (trackX[0][60] + trackX[0][8]);
      trackY[0][68] = trackY[0][8];
      trackX[0][69] = (trackX[0][60] + trackX[0][9]);
      trackY[0][69] = trackY[0][9];
      trackX[0][70] = (trackX[0][60] + trackX[0][10]);
      trackY[0][70] = trackY[0][10];
      trackX[0][71] = (trackX[0][60] + trackX[0][11]);
      trackY[0][71] = trackY[0][11];
      trackX[0][72] = (trackX[0][60] + trackX[0][12]);
      trackY[0][72] = trackY[0][12];

      // Block starting at point 72, x 6252.
      trackX[0][73] = (trackX[0][72] + trackX[0][1]);
      trackY[0][73] = trackY[0][1];
      trackX[0][74] = (trackX[0][72] + trackX[0][2]);
      trackY[0][74] = trackY[0][2];
      trackX[0][75] = (trackX[0][72] + trackX[0][3]);
      trackY[0][75] = trackY[0][3];
      trackX[0][76] = (trackX[0][72] + trackX[0][4]);
      trackY[0][76] = trackY[0][4];
      trackX[0][77] = (trackX[0][72] + trackX[0][5]);
      trackY[0][77] = trackY[0][5];
      trackX[0][78] = (trackX[0][72] + trackX[0][6]);
      trackY[0][78] = trackY[0][6];
      trackX[0][79] = (trackX[0][72] + trackX[0][7]);
      trackY[0][79] = trackY[0][7];
      trackX[0][80] = (trackX[0][72] + trackX[0][8]);
      trackY[0][80] = trackY[0][8];
      trackX[0][81] = (trackX[0][72] + trackX[0][9]);
      trackY[0][81] = trackY[0][9];
      trackX[0][82] = (trackX[0][72] + trackX[0][10]);
      trackY[0][82] = trackY[0][10];
      trackX[0][83] = (trackX[0][72] + trackX[0][11]);
      trackY[0][83] = trackY[0][11];
      trackX[0][84] = (trackX[0][72] + trackX[0][12]);
      trackY[0][84] = trackY[0][12];

      trackX[0][85] = (trackX[0][84] + trackX[0][1]);
      trackY[0][85] = trackY[0][1];
      trackX[0][86] = (trackX[0][84] + trackX[0][2]);
      trackY[0][86] = trackY[0][2];
      trackX[0][87] = (trackX[0][84] + trackX[0][3]);
      trackY[0][87] = trackY[0][3];
      trackX[0][88] = (trackX[0][84] + trackX[0][4]);
      trackY[0][88] = trackY[0][4];
      trackX[0][89] = (trackX[0][84] + trackX[0][5]);
      trackY[0][89] = trackY[0][5];
      trackX[0][90] = (trackX[0][84] + trackX[0][6]);
      trackY[0][90] = trackY[0][6];
      trackX[0][91] = (trackX[0][84] + trackX[0][7]);
      trackY[0][91] = trackY[0][7];
      trackX[0][92] = (trackX[0][84] + trackX[0][8]);
      trackY[0][92] = trackY[0][8];
      trackX[0][93] = (trackX[0][84] + trackX[0][9]);
      trackY[0][93] = trackY[0][9];
      trackX[0][94] = (trackX[0][84] + trackX[0][10]);
      trackY[0][94] = trackY[0][10];
      trackX[0][95] = (trackX[0][84] + trackX[0][11]);
      trackY[0][95] = trackY[0][11];
      trackX[0][96] = (trackX[0][84] + trackX[0][12]);
      trackY[0][96] = trackY[0][12];

      trackX[0][97] = (trackX[0][96] + trackX[0][1]);
      trackY[0][97] = trackY[0][1];
      trackX[0][98] = (trackX[0][96] + trackX[0][2]);
      trackY[0][98] = trackY[0][2];
      trackX[0][99] = (trackX[0][96] + trackX[0][3]);
      trackY[0][99] = trackY[0][3];
      trackX[0][100] = (trackX[0][96] + trackX[0][4]);
      trackY[0][100] = trackY[0][4];
      trackX[0][101] = (trackX[0][96] + trackX[0][5]);
      trackY[0][101] = trackY[0][5];
      trackX[0][102] = (trackX[0][96] + trackX[0][6]);
      trackY[0][102] = trackY[0][6];
      trackX[0][103] = (trackX[0][96] + trackX[0][7]);
      trackY[0][103] = trackY[0][7];
      trackX[0][104] = (trackX[0][96] + trackX[0][8]);
      trackY[0][104] = trackY[0][8];
      trackX[0][105] = (trackX[0][96] + trackX[0][9]);
      trackY[0][105] = trackY[0][9];
      trackX[0][106] = (trackX[0][96] + trackX[0][10]);
      trackY[0][106] = trackY[0][10];
      trackX[0][107] = (trackX[0][96] + trackX[0][11]);
      trackY[0][107] = trackY[0][11];
      trackX[0][108] = (trackX[0][96] + trackX[0][12]);
      trackY[0][108] = trackY[0][12];

      trackX[0][109] = (trackX[0][108] + trackX[0][1]);
      trackY[0][109] = trackY[0][1];
      trackX[0][110] = (trackX[0][108] + trackX[0][2]);
      trackY[0][110] = trackY[0][2];
      trackX[0][111] = (trackX[0][108] + trackX[0][3]);
      trackY[0][111] = trackY[0][3];
      trackX[0][112] = (trackX[0][108] + trackX[0][4]);
      trackY[0][112] = trackY[0][4];
      trackX[0][113] = (trackX[0][108] + trackX[0][5]);
      trackY[0][113] = trackY[0][5];
      trackX[0][114] = (trackX[0][108] + trackX[0][6]);
      trackY[0][114] = trackY[0][6];
      trackX[0][115] = (trackX[0][108] + trackX[0][7]);
      trackY[0][115] = trackY[0][7];
      trackX[0][116] = (trackX[0][108] + trackX[0][8]);
      trackY[0][116] = trackY[0][8];
      trackX[0][117] = (trackX[0][108] + trackX[0][9]);
      trackY[0][117] = trackY[0][9];
      trackX[0][118] = (trackX[0][108] + trackX[0][10]);
      trackY[0][118] = trackY[0][10];
      trackX[0][119] = (trackX[0][108] + trackX[0][11]);
      trackY[0][119] = trackY[0][11];
      trackX[0][120] = (trackX[0][108] + trackX[0][12]);
      trackY[0][120] = trackY[0][12];

      // Block starting at point 120, x 10420.
      trackX[0][121] = (trackX[0][120] + trackX[0][1]);
      trackY[0][121] = trackY[0][1];
      trackX[0][122] = (trackX[0][120] + trackX[0][2]);
      trackY[0][122] = trackY[0][2];
      trackX[0][123] = (trackX[0][120] + trackX[0][3]);
      trackY[0][123] = trackY[0][3];
      trackX[0][124] = (trackX[0][120] + trackX[0][4]);
      trackY[0][124] = trackY[0][4];
      trackX[0][125] = (trackX[0][120] + trackX[0][5]);
      trackY[0][125] = trackY[0][5];
      trackX[0][126] = (trackX[0][120] + trackX[0][6]);
      trackY[0][126] = trackY[0][6];
      trackX[0][127] = (trackX[0][120] + trackX[0][7]);
      trackY[0][127] = trackY[0][7];
      trackX[0][128] = (trackX[0][120] + trackX[0][8]);
      trackY[0][128] = trackY[0][8];
      trackX[0][129] = (trackX[0][120] + trackX[0][9]);
      trackY[0][129] = trackY[0][9];
      trackX[0][130] = (trackX[0][120] + trackX[0][10]);
      trackY[0][130] = trackY[0][10];
      trackX[0][131] = (trackX[0][120] + trackX[0][11]);
      trackY[0][131] = trackY[0][11];
      trackX[0][132] = (trackX[0][120] + trackX[0][12]);
      trackY[0][132] = trackY[0][12];

      trackX[0][133] = (trackX[0][132] + trackX[0][1]);
      trackY[0][133] = trackY[0][1];
      trackX[0][134] = (trackX[0][132] + trackX[0][2]);
      trackY[0][134] = trackY[0][2];
      trackX[0][135] = (trackX[0][132] + trackX[0][3]);
      trackY[0][135] = trackY[0][3];
      trackX[0][136] = (trackX[0][132] + trackX[0][4]);
      trackY[0][136] = trackY[0][4];
      trackX[0][137] = (trackX[0][132] + trackX[0][5]);
      trackY[0][137] = trackY[0][5];
      trackX[0][138] = (trackX[0][132] + trackX[0][6]);
      trackY[0][138] = trackY[0][6];
      trackX[0][139] = (trackX[0][132] + trackX[0][7]);
      trackY[0][139] = trackY[0][7];
      trackX[0][140] = (trackX[0][132] + trackX[0][8]);
      trackY[0][140] = trackY[0][8];
      trackX[0][141] = (trackX[0][132] + trackX[0][9]);
      trackY[0][141] = trackY[0][9];
      trackX[0][142] = (trackX[0][132] + trackX[0][10]);
      trackY[0][142] = trackY[0][10];
      trackX[0][143] = (trackX[0][132] + trackX[0][11]);
      trackY[0][143] = trackY[0][11];
      trackX[0][144] = (trackX[0][132] + trackX[0][12]);
      trackY[0][144] = trackY[0][12];

      trackX[0][145] = (trackX[0][144] + trackX[0][1]);
      trackY[0][145] = trackY[0][1];
      trackX[0][146] = (trackX[0][144] + trackX[0][2]);
      trackY[0][146] = trackY[0][2];
      trackX[0][147] = (trackX[0][144] + trackX[0][3]);
      trackY[0][147] = trackY[0][3];
      trackX[0][148] = (trackX[0][144] + trackX[0][4]);
      trackY[0][148] = trackY[0][4];
      trackX[0][149] = (trackX[0][144] + trackX[0][5]);
      trackY[0][149] = trackY[0][5];
      trackX[0][150] = (trackX[0][144] + trackX[0][6]);
      trackY[0][150] = trackY[0][6];
      trackX[0][151] = (trackX[0][144] + trackX[0][7]);
      trackY[0][151] = trackY[0][7];
      trackX[0][152] = (trackX[0][144] + trackX[0][8]);
      trackY[0][152] = trackY[0][8];
      trackX[0][153] = (trackX[0][144] + trackX[0][9]);
      trackY[0][153] = trackY[0][9];
      trackX[0][154] = (trackX[0][144] + trackX[0][10]);
      trackY[0][154] = trackY[0][10];
      trackX[0][155] = (trackX[0][144] + trackX[0][11]);
      trackY[0][155] = trackY[0][11];
      trackX[0][156] = (trackX[0][144] + trackX[0][12]);
      trackY[0][156] = trackY[0][12];

      trackX[0][157] = (trackX[0][156] + trackX[0][1]);
      trackY[0][157] = trackY[0][1];
      trackX[0][158] = (trackX[0][156] + trackX[0][2]);
      trackY[0][158] = trackY[0][2];
      trackX[0][159] = (trackX[0][156] + trackX[0][3]);
      trackY[0][159] = trackY[0][3];
      trackX[0][160] = (trackX[0][156] + trackX[0][4]);
      trackY[0][160] = trackY[0][4];
      trackX[0][161] = (trackX[0][156] + trackX[0][5]);
      trackY[0][161] = trackY[0][5];
      trackX[0][162] = (trackX[0][156] + trackX[0][6]);
      trackY[0][162] = trackY[0][6];
      trackX[0][163] = (trackX[0][156] + trackX[0][7]);
      trackY[0][163] = trackY[0][7];
      trackX[0][164] = (trackX[0][156] + trackX[0][8]);
      trackY[0][164] = trackY[0][8];
      trackX[0][165] = (trackX[0][156] + trackX[0][9]);
      trackY[0][165] = trackY[0][9];
      trackX[0][166] = (trackX[0][156] + trackX[0][10]);
      trackY[0][166] = trackY[0][10];
      trackX[0][167] = (trackX[0][156] + trackX[0][11]);
      trackY[0][167] = trackY[0][11];
      trackX[0][168] = (trackX[0][156] + trackX[0][12]);
      trackY[0][168] = trackY[0][12];

      // Last block, from point 168 at x 14588 to point 180 at x 15630.
      trackX[0][169] = (trackX[0][168] + trackX[0][1]);
      trackY[0][169] = trackY[0][1];
      trackX[0][170] = (trackX[0][168] + trackX[0][2]);
      trackY[0][170] = trackY[0][2];
      trackX[0][171] = (trackX[0][168] + trackX[0][3]);
      trackY[0][171] = trackY[0][3];
      trackX[0][172] = (trackX[0][168] + trackX[0][4]);
      trackY[0][172] = trackY[0][4];
      trackX[0][173] = (trackX[0][168] + trackX[0][5]);
      trackY[0][173] = trackY[0][5];
      trackX[0][174] = (trackX[0][168] + trackX[0][6]);
      trackY[0][174] = trackY[0][6];
      trackX[0][175] = (trackX[0][168] + trackX[0][7]);
      trackY[0][175] = trackY[0][7];
      trackX[0][176] = (trackX[0][168] + trackX[0][8]);
      trackY[0][176] = trackY[0][8];
      trackX[0][177] = (trackX[0][168] + trackX[0][9]);
      trackY[0][177] = trackY[0][9];
      trackX[0][178] = (trackX[0][168] + trackX[0][10]);
      trackY[0][178] = trackY[0][10];
      trackX[0][179] = (trackX[0][168] + trackX[0][11]);
      trackY[0][179] = trackY[0][11];
      trackX[0][180] = (trackX[0][168] + trackX[0][12]);
      trackY[0][180] = trackY[0][12];
   }

   /**
    * Places the bike above point 4 and leaves it in the air, since the resets clear onTrack, so it
    * drops and lands through the landing search in updateBike. With the built track the first
    * segment runs from (229, 212) to (367, 267): pointAngle gives 22 degrees and
    * segmentLengthAtAngle gives 148.
    */
   private void initBike() {
      bikeX = 0;
      bikeY = 200;
      bikeAngle = 0;
      hitFlag = false;
      trackIndex = 0;
      segmentCount = trackX[trackIndex].length;
      segmentIndex = 4;

      bikeX = trackX[trackIndex][segmentIndex];
      // The start height is one bike height above the point: 212 - 82 = 130.
      bikeY = trackY[trackIndex][segmentIndex] - bikeHeight;
      bikeAngle = pointAngle(trackX[trackIndex][segmentIndex],
              trackY[trackIndex][segmentIndex],
              trackX[trackIndex][segmentIndex + 1],
              trackY[trackIndex][segmentIndex + 1]);
      segmentLength = segmentLengthAtAngle(trackX[trackIndex][segmentIndex],
              trackY[trackIndex][segmentIndex], trackX[trackIndex][segmentIndex + 1],
              trackY[trackIndex][segmentIndex + 1], bikeAngle);
      segmentProgress = 0;
      brakeTicks = 0;
      speedUp = 0;
      bumpTimer = 0;
      bumpOffset = 0;
      segmentProgress = 0;
   }

   /**
    * Lays out each layer's pieces end to end from x 0, using the real image widths for the road
    * and edge pieces. roadImages and roadEdgeImages must be loaded.
    */
   private void initBackgroundPositions() {
      roadPieceX0 = 0;
      roadPieceX1 = (roadPieceX0 + roadImages[0].getWidth());
      roadPieceX2 = (roadPieceX1 + roadImages[1].getWidth());
      roadPieceX3 = (roadPieceX2 + roadImages[2].getWidth());

      edgePieceX0 = 0;
      edgePieceX1 = (edgePieceX0 + roadEdgeImages[0].getWidth());
      edgePieceX2 = (edgePieceX1 + roadEdgeImages[1].getWidth());
      // Edge pieces alternate images 0 and 1, the same order drawBackground draws them in.
      edgePieceX3 = (edgePieceX2 + roadEdgeImages[0].getWidth());

      stripX0 = 0;
      // A sky strip is five 90-pixel tiles, 450 wide.
      stripX1 = stripX0 + 450;
      stripX2 = stripX1 + 450;
   }

   /**
    * Switches screens. Each case first drops the images of the other screens and then loads its
    * own, and state is assigned only after the new images are in place. STATE_PLAY loads only when
    * the game images are missing, so entering it from STATE_LOADING_IMAGE keeps what that state
    * loaded.
    */
   public final void setState(int state) {
      switch (state) {
         case STATE_MENU:
            // Going to the menu frees the game images, so coming back to play reloads them through
            // STATE_PLAY.
            unloadGameImages();
            releaseResultImages();
            releaseGameOverImages();
            mainMenu.unloadMenu();
            mainMenu.loadMenu();
            System.gc();
            break;
         case STATE_PLAY:
            if (backgroundImages == null) {
               mainMenu.unloadMenu();
               releaseResultImages();
               releaseGameOverImages();
               unloadGameImages();
               loadGameImages();
            }
            System.gc();
            break;
         case STATE_LEVEL_COMPLETED:
            unloadGameImages();
            releaseResultImages();
            mainMenu.unloadMenu();
            releaseGameOverImages();
            try {
               // Result images load once per visit. The two release calls above have just nulled
               // gameOverImage whenever either result set was loaded.
               if (gameOverImage == null) {
                  gameOverImage = Image.createImage("/res/game/gover.jpg");
                  bigLevelImage = Image.createImage("/res/game/biglevel.png");
                  yourScoreImage = Image.createImage("/res/game/yourscore.png");
                  completeImage = Image.createImage("/res/game/complete.png");
                  nextLevelButton = new MenuButton(0, 0, "/res/nextlevel0.png",
                          "/res/nextlevel1.png");
               }
            } catch (IOException ex) {
            }
            System.gc();
            // The next-level button sits in the bottom-right corner, 3 pixels from the right and 4
            // from the bottom.
            nextLevelButton.setPosition(
                    canvasWidth - nextLevelButton.width - 3,
                    canvasHeight - nextLevelButton.height - 4);
            break;
         case STATE_GAME_OVER:
            unloadGameImages();
            mainMenu.unloadMenu();
            releaseGameOverImages();
            releaseResultImages();
            System.gc();
            try {
               if (gameOverImage == null) {
                  gameOverImage = Image.createImage("/res/game/gover.jpg");
                  timeUpImage = Image.createImage("/res/game/timeup.png");
                  yourScoreImage = Image.createImage("/res/game/yourscore.png");
                  youWinImage = Image.createImage("/res/game/youwin.png");
                  loseImage = Image.createImage("/res/game/lose.png");
                  againButton = new MenuButton(0, 0, "/res/again0.png",
                          "/res/again1.png");
                  menuButton = new MenuButton(0, 0, "/res/menu0.png",
                          "/res/menu1.png");
               }
            } catch (IOException ex) {
            }
            System.gc();
            // Again goes bottom-right and Menu bottom-left; run maps the right and left soft keys
            // to these two choices.
            againButton.setPosition(
                    canvasWidth - againButton.width - 3,
                    canvasHeight - againButton.height - 1);
            menuButton.setPosition(2,
                    canvasHeight - menuButton.height - 1);
            break;
         // Loads game images without starting play; run switches to STATE_PLAY when key 5
         // arrives.
         case STATE_LOADING_IMAGE:
            mainMenu.unloadMenu();
            releaseResultImages();
            releaseGameOverImages();
            unloadGameImages();
            loadGameImages();
            System.gc();
            break;
         default:
            break;
      }
      this.state = state;
   }

   /**
    * The level-complete and game-over screens share gameOverImage; each release tests an image of
    * its own screen, so both free their own fields, including the button images.
    */
   private void releaseGameOverImages() {
      try {
         if (completeImage != null) {
            gameOverImage = null;
            bigLevelImage = null;
            yourScoreImage = null;
            completeImage = null;
            nextLevelButton.clearImages();
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Frees the game-over screen's images. Only that set loads timeUpImage, so it shows whether
    * there is anything to free; any exception while clearing the button images is dropped.
    */
   private void releaseResultImages() {
      try {
         if (timeUpImage != null) {
            gameOverImage = null;
            timeUpImage = null;
            yourScoreImage = null;
            youWinImage = null;
            loseImage = null;
            againButton.clearImages();
            menuButton.clearImages();
         }
      } catch (Exception ex) {
      }
      System.gc();
   }

   /**
    * Loads every play-screen image and sprite and the pickup sound, once. backgroundImages serves
    * as the loaded flag, tested here, in setState and in unloadGameImages.
    */
   private void loadGameImages() {
      System.gc();
      if (backgroundImages == null) {
         backgroundImages = new Image[4];
         roadImages = new Image[4];
         roadEdgeImages = new Image[2];
         bikerNormalSprites = new Sprite[9][4];
         bikerDamageSprites = new Sprite[9][4];
         // An IOException stops loading at the failing file and is dropped, which leaves that
         // field and all later ones null.
         try {
            touchToContinueImage = Image.createImage(
                    "/res/touchToContinue.png");
            for (int bk = 0; bk < 4; bk++) {
               backgroundImages[bk] =
                       Image.createImage("/res/game/bgd" + bk + ".png");
               roadImages[bk] =
                       Image.createImage("/res/game/roada" + bk + ".png");
            }
            // Sprite files are laid out by tilt row b (0 to 8) and frame c (0 to 3), matching the
            // [bikeAngleIndex][animFrame] lookups.
            for (int b = 0; b < 9; b++) {
               for (int c = 0; c < 4; c++) {
                  bikerNormalSprites[b][c] =
                          new Sprite(
                          Image.createImage(
                          "/res/game/biker/normal/" + b + "/" + c + ".png"));
                  bikerDamageSprites[b][c] =
                          new Sprite(
                          Image.createImage(
                          "/res/game/biker/damage/" + b + "/" + c + ".png"));
               }
            }
            roadEdgeImages[0] =
                    Image.createImage("/res/game/roadb0.png");
            roadEdgeImages[1] =
                    Image.createImage("/res/game/roadb1.png");

            rabbitSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/rabbit.png"));
            beeSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/bee.png"));
            clockSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/time.png"));
            scoreBonusSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/xtrascore.png"));
            extraLifeSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/xtralife.png"));
            indicateSprite =
                    new Sprite(
                    Image.createImage("/res/game/obstacles/indicate.png"));

            targetImage = Image.createImage("/res/game/target.png");
            levelImage = Image.createImage("/res/game/level.png");
            lifeImage = Image.createImage("/res/game/life.png");
            secsImage = Image.createImage("/res/game/secs.png");
            plusOneImage = Image.createImage("/res/game/+1.png");
            reachedImage = Image.createImage("/res/game/reached.png");
            lifeIconImage =
                    Image.createImage("/res/game/lifeicon.png");
            pointsImage = Image.createImage("/res/game/points.png");
            timeImage = Image.createImage("/res/game/time.png");

            startCountImage =
                    Image.createImage("/res/game/count/start.png");
            count1Image =
                    Image.createImage("/res/game/count/1.png");
            count2Image =
                    Image.createImage("/res/game/count/2.png");
            count3Image =
                    Image.createImage("/res/game/count/3.png");

            // Pause button placed 60 pixels from the right edge and 32 from the bottom;
            // pointerDragged hit-tests it.
            gameMenuButton = new MenuButton(canvasWidth - 60,
                    canvasHeight - 32,
                    "/res/gameMenu0.png",
                    "/res/gameMenu1.png");
         } catch (IOException ex) {
         }
         // The player is realized and prefetched here, ahead of the start calls in the collect
         // methods. It is created only if sound is on when the game images load.
         if (mainMenu.soundOn) {
            try {
               if (scorePlayer == null) {
                  scorePlayer = Manager.createPlayer(getClass().getResourceAsStream(
                          "/res/sounds/score.wav"), "audio/x-wav");
                  scorePlayer.realize();
                  scorePlayer.prefetch();
               }
            } catch (Exception ex) {
            }
         }
      }
   }

   /**
    * Drops every game image and sprite and closes the sound player, so the next entry to play
    * loads them again. It does nothing when nothing is loaded, so setState can call it on every
    * switch.
    */
   private void unloadGameImages() {
      if (backgroundImages != null) {
         try {
            // The touch-to-continue image is read again instead of dropped, so the loading screen
            // can still draw it.
            touchToContinueImage=Image.createImage("/res/touchToContinue.png");
            for (int bk = 0; bk < 4; bk++) {
               backgroundImages[bk] = null;
               if (bk < 2) {
                  roadEdgeImages[bk] = null;
               }
               roadImages[bk] = null;
            }
            for (int b = 0; b < 9; b++) {
               for (int c = 0; c < 4; c++) {
                  bikerNormalSprites[b][c] = null;
                  bikerDamageSprites[b][c] = null;
               }
            }
            rabbitSprite = null;
            beeSprite = null;
            clockSprite = null;
            scoreBonusSprite = null;
            extraLifeSprite = null;
            indicateSprite = null;
            targetImage = null;
            levelImage = null;
            lifeImage = null;
            lifeIconImage = null;
            pointsImage = null;
            timeImage = null;
            secsImage = null;
            plusOneImage = null;
            reachedImage = null;
            startCountImage = null;
            count1Image = null;
            count2Image = null;
            count3Image = null;
            // Nulling backgroundImages lets loadGameImages and setState(STATE_PLAY) run their load
            // again.
            backgroundImages = null;
            roadImages = null;
            roadEdgeImages = null;
            bikerNormalSprites = null;
            bikerDamageSprites = null;
            gameMenuButton.clearImages();
            if (scorePlayer != null) {
               scorePlayer.close();
               scorePlayer = null;
            }
         } catch (Exception ex) {
         }
         System.gc();
      }
   }

   /**
    * Called by the platform when the canvas is hidden: play is paused, and the other screens,
    * including the loading screen, keep their state.
    */
   protected final void hideNotify() {
      if (state == STATE_LOADING_IMAGE) {
         return;
      }
      if (state == STATE_PLAY) {
         pauseGame();
      }
   }

   private void pauseGame() {
      // Key, pointer and hide events arrive on the host's thread: they hand the pause to the game
      // loop as the right soft key, so images and state change on the loop's thread only.
      if (Thread.currentThread() != gameThread) {
         pendingKey = softKeyRight;
         return;
      }
      // compactMenu is set before setState unloads and reloads the menu.
      mainMenu.compactMenu = true;
      setState(STATE_MENU);
   }

   /**
    * Returns to the full menu by the same path as pauseGame, but clears compactMenu and has no
    * thread check, so it must run on the game thread; run calls it for the game-over screen's left
    * soft key.
    */
   private void resumeGame() {
      mainMenu.compactMenu = false;
      setState(STATE_MENU);
   }

   /**
    * Game loop. Each frame counts itself, acts on pendingKey for the current state once more than
    * 30 frames have passed since the last reset, advances that state, requests a repaint, then
    * sleeps out the rest of 60 ms. An exception in any step is printed and ends the frame there,
    * skipping the repaint and the sleep, and the loop carries on.
    */
   public final void run() {
      Thread thread = Thread.currentThread();
      while (thread == gameThread) {
         frameStart = System.currentTimeMillis();
         frameCount++;
         try {
            // Input is ignored for the 30 frames after frameCount is zeroed by a reset or by
            // rolling off the track's start.
            if (frameCount > 30) {
               switch (state) {
                  case STATE_MENU:
                     mainMenu.onKey(pendingKey);
                     break;
                  case STATE_PLAY:
                     // The left soft key does nothing during play.
                     if (pendingKey != softKeyLeft) {
                        if (pendingKey == softKeyRight) {
                           pauseGame();
                        } else if (pendingKey == KEY_NUM2) {
                           if (!levelComplete) {
                              // Jump: only from the track and not during a jump's bump frames. A
                              // downhill segment gives a rise timer of 7 and an uphill one gives
                              // 9, while a flat segment or an angle from 91 to 180 gives no jump;
                              // the tilt row is set to 5.
                              if (onTrack && !bumped && bikeAngle > 0 && bikeAngle <= 90) {
                                 bumpTimer = 7;
                                 bumped = true;
                                 onTrack = false;
                                 bikeAngleIndex = 5;
                              } else if (onTrack && !bumped && bikeAngle > 180 && bikeAngle <= 360) {
                                 bumpTimer = 9;
                                 bumped = true;
                                 onTrack = false;
                                 bikeAngleIndex = 5;
                              }
                           }
                        } else if (pendingKey == KEY_NUM4) {
                           // Key 4 is used up by clearing pendingKey, so updateBike treats the
                           // frame as one with no key held.
                           pendingKey = 0;
                        } else if (pendingKey == KEY_NUM6) {
                           // Key 6 accelerates while held. Backward speed is bled off first, one
                           // step every other frame, and then speedUp rises by one per frame up to
                           // 20 on the track or 12 in the air.
                           if (!levelComplete) {
                              if (onTrack) {
                                 if (brakeTicks > 0) {
                                    if (frameCount % 2 == 0) {
                                       brakeTicks--;
                                    }
                                 } else if (speedUp < 20) {
                                    speedUp++;
                                 }
                              } else {
                                 if (brakeTicks > 0) {
                                    if (frameCount % 2 == 0) {
                                       brakeTicks--;
                                    }
                                 } else if (speedUp < 12) {
                                    speedUp++;
                                 }
                              }
                           }
                        } else if (pendingKey == KEY_NUM8) {
                        }
                     }
                     break;
                  case STATE_LEVEL_COMPLETED:
                     // Next level: level is raised, and setState loads the game images before
                     // resetForNextLevel, whose layout code reads their widths.
                     if (pendingKey == softKeyRight) {
                        level++;
                        setState(STATE_PLAY);
                        resetForNextLevel();
                     }
                     break;
                  case STATE_GAME_OVER:
                     if (pendingKey == softKeyRight) {
                        // After a lost round the same level is replayed; otherwise play restarts
                        // from level 1 through resetGame.
                        if (roundOver) {
                           setState(STATE_PLAY);
                           resetForNextLevel();
                        } else {
                           setState(STATE_PLAY);
                           resetGame();
                        }
                     } else if (pendingKey == softKeyLeft) {
                        resumeGame();
                     }
                     break;
                  case STATE_LOADING_IMAGE:
                     // Key 5 (also fire, g or G) leaves the loading screen; the images are already
                     // loaded, so setState only runs the garbage collector.
                     if (pendingKey == KEY_NUM5) {
                        setState(STATE_PLAY);
                     }
                     break;
               }
            }
            switch (state) {
               case STATE_MENU:
                  mainMenu.update();
                  break;
               case STATE_PLAY:
                  // Gameplay runs only after the intro countdown has set gameStarted.
                  if (gameStarted) {
                     animTick++;
                     if (bumped) {
                        // bumped lasts 8 frames after a jump: bumpFrame counts while it is set,
                        // and both reset once bumpFrame passes 7.
                        bumpFrame++;
                     }
                     if (bumpFrame > 7) {
                        bumpFrame = 0;
                        bumped = false;
                     }
                     // The item pass runs only while the first sky image is present.
                     if (backgroundImages[0] != null) {
                        // Each item is retired once the bike passes it by its width plus a margin
                        // drawn anew every frame. A rabbit may go once the bike is more than its
                        // width plus 550 past it, and surely goes once it is past its width plus
                        // 799.
                        if (bikeX > rabbitX + rabbitSprite.getWidth()
                                + randomRange(550, 800)) {
                           rabbitActive = false;
                        }
                        if (!rabbitActive) {
                           if (!rabbitActive) {
                              rabbitX = -20;
                              rabbitY = -20;
                              // Rabbits sit on the track 5 or 6 points ahead; near the track's end,
                              // where no such point is left, none is placed until the wrap. Spots
                              // below y 300 are skipped.
                              int pointsAhead = Math.min(randomRange(5, 7), trackX[0].length - 1 - segmentIndex);
                              int pointX = trackX[0][segmentIndex + pointsAhead];
                              int pointY = trackY[0][segmentIndex + pointsAhead];
                              if (pointY <= 300 && pointsAhead >= 5) {
                                 rabbitX = pointX;
                                 rabbitY = pointY - 32;
                                 rabbitActive = true;
                              }
                           }
                        }
                        if (bikeX > beeX + beeSprite.getWidth()
                                + randomRange(350, 800)) {
                           beeActive = false;
                        }
                        if (!beeActive) {
                           beeWiggleUp = false;
                           if (!beeActive) {
                              beeX = -20;
                              beeY = -20;
                              // The bee appears 800 to 949 pixels ahead at a height of 30 to 124;
                              // Math.abs has no effect on these positive ranges.
                              int distanceAhead = randomRange(800, 950);
                              int itemY = Math.abs(randomRange(30, 125));
                              beeX = (bikeX + distanceAhead);
                              beeY = itemY;
                              beeActive = true;
                           }
                        }
                        if (bikeX > scoreBonusX + scoreBonusSprite.getWidth()
                                + randomRange(260, 500)) {
                           scoreBonusActive = false;
                        }
                        if (!scoreBonusActive) {
                           if (!scoreBonusActive) {
                              scoreBonusX = -20;
                              scoreBonusY = -20;
                              // Score bonus: 300 to 499 pixels ahead, height 50 to 159.
                              int distanceAhead = randomRange(300, 500);
                              int itemY = Math.abs(randomRange(50, 160));
                              scoreBonusX = (bikeX + distanceAhead);
                              scoreBonusY = itemY;
                              scoreBonusActive = true;
                           }
                        }
                        if (bikeX > clockX + clockSprite.getWidth()
                                + randomRange(400, 850)) {
                           clockActive = false;
                        }
                        if (!clockActive) {
                           if (!clockActive) {
                              clockX = -20;
                              clockY = -20;
                              // Clock: 800 to 1199 pixels ahead, height 30 to 129.
                              int distanceAhead = randomRange(800, 1200);
                              int itemY = Math.abs(randomRange(30, 130));
                              clockX = (bikeX + distanceAhead);
                              clockY = itemY;
                              clockActive = true;
                           }
                        }
                        if (bikeX > extraLifeX + clockSprite.getWidth()
                                + randomRange(500, 900)) {
                           extraLifeActive = false;
                        }
                        if (!extraLifeActive) {
                           if (!extraLifeActive) {
                              extraLifeX = -20;
                              extraLifeY = -20;
                              // Extra life: 950 to 1449 pixels ahead, height 30 to 124.
                              int distanceAhead = randomRange(950, 1450);
                              int itemY = Math.abs(randomRange(30, 125));
                              extraLifeX = (bikeX + distanceAhead);
                              extraLifeY = itemY;
                              extraLifeActive = true;
                           }
                        }
                        // The bee flies toward the bike at 4 to 7 pixels per frame and bobs 2
                        // pixels per frame, changing direction on every third frame.
                        if (beeActive) {
                           if (frameCount % 3 == 0) {
                              beeWiggleUp = !beeWiggleUp;
                           }
                           beeX = (beeX - randomRange(4, 8));
                           if (beeWiggleUp) {
                              beeY = (beeY + 2);
                           } else {
                              beeY = (beeY - 2);
                           }
                        }
                        // The bike moves first, so the tilt below follows this frame's segment
                        // angle.
                        updateBike();
                        // Tilt target from the slope. Downhill over 15 degrees picks row 0, 11 to
                        // 15 row 1, 3 to 10 row 2, and 1 or 2 row 3; flat picks row 4. Uphill from
                        // 271 to 340 picks row 8, 341 to 350 row 7, 351 to 355 row 6, and 356 to
                        // 360 row 5. Angles from 90 to 270 leave the target unchanged.
                        if (onTrack) {
                           if (bikeAngle == 0) {
                              targetAngleIndex = 4;
                           } else if (bikeAngle > 0 && bikeAngle < 90) {
                              if (bikeAngle > 15 && bikeAngle < 90) {
                                 targetAngleIndex = 0;
                              } else if (bikeAngle > 10 && bikeAngle <= 15) {
                                 targetAngleIndex = 1;
                              } else if (bikeAngle > 2 && bikeAngle <= 10) {
                                 targetAngleIndex = 2;
                              } else {
                                 targetAngleIndex = 3;
                              }
                           } else if (bikeAngle > 270 && bikeAngle <= 360) {
                              if (bikeAngle > 270 && bikeAngle <= 340) {
                                 targetAngleIndex = 8;
                              } else if (bikeAngle > 340 && bikeAngle <= 350) {
                                 targetAngleIndex = 7;
                              } else if (bikeAngle > 350 && bikeAngle <= 355) {
                                 targetAngleIndex = 6;
                              } else {
                                 targetAngleIndex = 5;
                              }
                           }
                           // One row per frame: going from row 4 to row 0 for a 22-degree slope
                           // takes 4 frames.
                           if (bikeAngleIndex < targetAngleIndex) {
                              bikeAngleIndex++;
                           } else if (bikeAngleIndex > targetAngleIndex) {
                              bikeAngleIndex--;
                           }
                        }
                        // Wheel animation. Rolling backward with no forward speed steps frames 3,
                        // 2, 1 and back to 3, one step every third tick. Moving forward steps up
                        // every 3rd, 2nd or every tick for speeds 1-4, 5-9 and 10 or more, plus
                        // every 4th tick while braking, and wraps from 4 to 0.
                        if ((speedUp == 0) && (brakeTicks > 0)) {
                           if ((animFrame > 0)) {
                              if ((animTick % 3 == 0)) {
                                 animFrame--;
                              }
                           }
                           if (animFrame <= 0) {
                              animFrame = 3;
                           }
                        } else {
                           if (((speedUp < 5) && (speedUp > 0))) {
                              if (((animFrame <= 4) && (animTick % 3 == 0))) {
                                 animFrame++;
                              }
                           } else {
                              if (((speedUp < 10) && (speedUp > 0))) {
                                 if (((animFrame <= 4) && (animTick % 2 == 0))) {
                                    animFrame++;
                                 }
                              } else {
                                 if (((speedUp >= 10) && (speedUp > 0))) {
                                    if ((animFrame <= 4) && (animTick % 1 == 0)) {
                                       animFrame++;
                                    }
                                 }
                              }
                           }
                           if (((brakeTicks > 0) && (animFrame <= 4))) {
                              if ((animTick % 4 == 0)) {
                                 animFrame++;
                              }
                           }
                           if (animFrame >= 4) {
                              animFrame = 0;
                           }
                        }
                        // Floating labels rise 3 pixels per frame and hide after 31 frames, about
                        // 93 pixels up. The counter is held at 0 while a label is hidden, so the
                        // next label starts from zero.
                        if (scoreBonusShown) {
                           bonusY -= 3;
                           bonusTimer++;
                           if (bonusTimer > 30) {
                              scoreBonusShown = false;
                           }
                        } else {
                           bonusTimer = 0;
                        }
                        if (lifeBonusShown) {
                           lifeBonusY -= 3;
                           lifeBonusTimer++;
                           if (lifeBonusTimer > 30) {
                              lifeBonusShown = false;
                           }
                        } else {
                           lifeBonusTimer = 0;
                        }
                        if (clockBonusShown) {
                           clockBonusY -= 3;
                           clockBonusTimer++;
                           if (clockBonusTimer > 30) {
                              clockBonusShown = false;
                           }
                        } else {
                           clockBonusTimer = 0;
                        }
                        bikeSpriteOffset = 0;
                        // One second comes off the clock every 16 frames, about 0.96 s at the 60
                        // ms pace; the guard stops it at -1 at the lowest.
                        if (timeLeft >= 0) {
                           timeLeft = (frameCount % 16 == 0) ? timeLeft - 1 : timeLeft;
                        }
                        // Running out of time and running out of lives each record the result
                        // once, then wait until stateTimer passes 40 (41 frames) before the
                        // game-over screen. Both share stateTimer with the level-complete check
                        // below.
                        if (timeLeft <= 0) {
                           if (!roundOver) {
                              resultType = 0;
                              roundOver = true;
                              stateTimer = 0;
                           }
                           stateTimer++;
                           if (stateTimer > 40) {
                              setState(STATE_GAME_OVER);
                           }
                        }
                        if (lives <= 0) {
                           if (!roundOver) {
                              stateTimer = 0;
                              resultType = 1;
                              roundOver = true;
                           }
                           stateTimer++;
                           if (stateTimer > 40) {
                              setState(STATE_GAME_OVER);
                           }
                        }
                        // Reaching the target sets levelComplete, which turns off the jump and
                        // accelerate keys and all collisions, and shows the level-complete screen
                        // after the same 41-frame delay.
                        if (score >= targetScore) {
                           if (!levelComplete) {
                              stateTimer = 0;
                              levelComplete = true;
                           }
                           stateTimer++;
                           if (stateTimer > 40) {
                              setState(STATE_LEVEL_COMPLETED);
                           }
                        }
                        updateScroll();
                     }
                  } else {
                     // Intro: countdownTicks counts up while paint shows the target and then the
                     // 3, 2, 1 and start images. On the 85th frame, about five seconds at 60 ms
                     // per frame, the game starts.
                     if (introActive) {
                        countdownTicks++;
                        if (countdownTicks > 84) {
                           countdownTicks = 0;
                           gameStarted = true;
                        }
                     } else {
                        if (countdownTicks > 20) {
                           countdownTicks = 0;
                           gameStarted = true;
                        }
                     }
                     // The camera keeps following the bike during the intro, though the bike does
                     // not move until play starts.
                     updateScroll();
                  }
                  break;
               case STATE_LEVEL_COMPLETED:
                  break;
               case STATE_GAME_OVER:
                  // Counts the frames shown on the result screen.
                  stateTimer++;
                  break;
               case STATE_LOADING_IMAGE:
                  // The loading screen scrolls its background from the current bike position;
                  // updateScroll reads road image widths, which this state has loaded.
                  updateScroll();
                  break;
            }
            // repaint only queues a paint on the host's thread, and paint reads whatever this
            // frame left in the fields.
            repaint();

            // A frame shorter than 60 ms sleeps out the rest; a longer one runs the next frame at
            // once.
            frameTime = (System.currentTimeMillis() - frameStart);
            if (frameTime < 60) {
               Thread.sleep(60 - frameTime);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Wraps at the end of the track: the bike jumps back to segment 1. Blocks are identical, so the
    * shape matches, and the camera offset is subtracted to keep the screen continuous. Background
    * pieces are re-laid from zero, and the items left at the track's end are retired so they are
    * placed again ahead.
    */
   private void wrapToTrackStart() {
      // From the track, the caller then sets bikeX to point 1's x, 56, which replaces this shifted
      // value; the landing search instead keeps the shifted value as its probe position.
      bikeX -= cameraX;
      segmentIndex = 1;
      initBackgroundPositions();
      // The retired items are placed again by the next item pass, relative to the moved bike.
      rabbitActive = beeActive = scoreBonusActive = clockActive = extraLifeActive = false;
   }

   /**
    * Advances the bike by one frame. On the track it moves along the current segment, forward by
    * speedUp or backward by brakeTicks, steps to the next or previous segment at the ends, and
    * starts coasting on slopes when no key is held. In the air it drifts by the same speeds, rises
    * by bumpTimer, falls by bumpOffset, and searches the track each frame for a segment under it
    * to land on.
    */
   private void updateBike() {
      if (onTrack) {
         if (speedUp > 0) {
            if (segmentIndex < segmentCount) {
               // Reaching the end of the segment moves to the next point. Point 180 is the last,
               // so arriving there wraps back to point 1 before the next point is read.
               if (segmentProgress >= segmentLength) {
                  segmentIndex++;
                  if (segmentIndex == 180) {
                     wrapToTrackStart();
                  }
                  bikeX = trackX[trackIndex][segmentIndex];
                  bikeY = trackY[trackIndex][segmentIndex];
                  bikeAngle = pointAngle(trackX[trackIndex][segmentIndex],
                          trackY[trackIndex][segmentIndex],
                          trackX[trackIndex][segmentIndex + 1],
                          trackY[trackIndex][segmentIndex + 1]);
                  segmentLength = segmentLengthAtAngle(trackX[trackIndex][segmentIndex],
                          trackY[trackIndex][segmentIndex],
                          trackX[trackIndex][segmentIndex + 1],
                          trackY[trackIndex][segmentIndex + 1], bikeAngle);
                  segmentProgress = 0;
               }
               // Coasting downhill with no key held sets the speed to 5, replacing any other
               // value.
               if (pendingKey == 0 && bikeAngle > 0 && bikeAngle < 90) {
                  speedUp = 5;
               }
               if (onTrack) {
                  // Position is the segment start plus progress times the cosine and sine of the
                  // angle, in 1/16384 units: progress 74 at 22 degrees adds (74 x 15191) >> 14 =
                  // 68 in x and (74 x 6138) >> 14 = 27 in y.
                  segmentProgress += speedUp;
                  bikeX = trackX[trackIndex][segmentIndex] + ((segmentProgress * sinFixed(90 - bikeAngle)) >> 14);
                  bikeY = trackY[trackIndex][segmentIndex] + ((segmentProgress * sinFixed(bikeAngle)) >> 14);
                  // At a speed above 18 with a key held, in the first half of a segment whose
                  // angle is exactly 9 degrees, the bike is thrown off the track with a rise timer
                  // of 3.
                  if (segmentProgress < segmentLength / 2 && speedUp > 18 && bikeAngle == 9
                          && !bumped && onTrack && pendingKey != 0) {
                     System.out.println("bikeAngle" + bikeAngle);
                     onTrack = false;
                     bumpTimer = 3;
                     bumped = true;
                     bikeAngleIndex = 5;
                  }
               }
            }
         } else if (brakeTicks > 0) {
            if (segmentIndex >= 0 && segmentProgress > 0) {
               // On an uphill with no key held, the backward speed is set back to 3 every frame.
               if (pendingKey == 0 && bikeAngle > 270 && bikeAngle < 360) {
                  brakeTicks = 3;
               }
               segmentProgress -= brakeTicks;
               bikeX = trackX[trackIndex][segmentIndex] + ((segmentProgress * sinFixed(90 - bikeAngle)) >> 14);
               bikeY = trackY[trackIndex][segmentIndex] + ((segmentProgress * sinFixed(bikeAngle)) >> 14);
               if (segmentProgress <= 0) {
                  // Rolling off the track's first point drops the bike into the air and zeroes
                  // frameCount, which holds off input for 30 frames and landing for 5.
                  if (this.segmentIndex == 0) {
                     onTrack = false;
                     frameCount = 0;
                  } else {
                     // Backing into the previous segment places the bike at its far end with
                     // progress equal to its length, so rolling continues from there.
                     segmentIndex--;
                     if (segmentIndex >= 0) {
                        bikeAngle = pointAngle(trackX[trackIndex][segmentIndex],
                                trackY[trackIndex][segmentIndex],
                                trackX[trackIndex][segmentIndex + 1],
                                trackY[trackIndex][segmentIndex + 1]);
                        segmentLength = segmentLengthAtAngle(trackX[trackIndex][segmentIndex],
                                trackY[trackIndex][segmentIndex],
                                trackX[trackIndex][segmentIndex + 1],
                                trackY[trackIndex][segmentIndex + 1], bikeAngle);
                        segmentProgress = segmentLength;
                        bikeX = trackX[trackIndex][segmentIndex + 1];
                        bikeY = trackY[trackIndex][segmentIndex + 1];
                     } else {
                        segmentIndex = 0;
                        segmentProgress = 0;
                     }
                  }
               }
            }
         } else if (pendingKey == 0 && bikeAngle > 270 && bikeAngle < 360) {
            // Standing still on an uphill with no key held, the bike starts rolling back at speed
            // 5; on a downhill steeper than 10 degrees it starts coasting at 3.
            brakeTicks = 5;
         } else if (pendingKey == 0 && bikeAngle > 10 && bikeAngle < 90) {
            speedUp = 3;
         }
         // With no key held, backward speed drops every frame and forward speed every third frame.
         if (pendingKey == 0) {
            if (brakeTicks > 0) {
               if (frameCount % 1 == 0) {
                  brakeTicks--;
               }
            } else if (speedUp > 0 && frameCount % 3 == 0) {
               speedUp--;
            }
         }
      } else {
         // in the air: look for a track segment under the bike to land on
         if (frameCount > 5) {
            for (int track = 0; track < trackX.length; track++) {
               for (int seg = 0; seg <= trackX[track].length; seg++) {
                  // Matches a segment whose x range holds the probe point, half a bike width right
                  // of bikeX, whichever way the segment runs; the length check skips the loop's
                  // extra last pass.
                  if (seg < trackX[track].length - 1
                          && (bikeX + bikeWidth / 2 >= trackX[track][seg]
                          && bikeX + bikeWidth / 2 <= trackX[track][seg + 1]
                          || bikeX + bikeWidth / 2 >= trackX[track][seg + 1]
                          && bikeX + bikeWidth / 2 <= trackX[track][seg])) {
                     segmentIndex = seg;
                     // Landing on point 179 triggers the same wrap as driving off the end, and the
                     // search goes on from the wrapped index.
                     if (segmentIndex == 179) {
                        wrapToTrackStart();
                        seg = segmentIndex;
                     }
                     // distance from the bike to the nearest point of the segment
                     int ax = trackX[track][seg];
                     int ay = trackY[track][seg];
                     int bx = trackX[track][seg + 1];
                     int by = trackY[track][seg + 1];
                     int px = bikeX + bikeWidth / 2;
                     int py = bikeY;
                     int dx = bx - ax;
                     int dy = by - ay;
                     int distance = 0;
                     if (dx != 0 || dy != 0) {
                        // Projection of the probe onto the segment, as a fraction times 10000,
                        // clamped to the end points. Example: segment (229, 212) to (367, 267) and
                        // probe (298, 230) give 4763, nearest point (294, 238), offset (4, -8),
                        // and isqrt(80) = 9, close enough to land.
                        int projection = ((px - ax) * dx + (py - ay) * dy) * 10000 / (dx * dx + dy * dy);
                        int nearestX;
                        int nearestY;
                        if (projection < 0) {
                           nearestX = ax;
                           nearestY = ay;
                        } else if (projection > 10000) {
                           nearestX = bx;
                           nearestY = by;
                        } else {
                           nearestX = ax + projection * dx / 10000;
                           nearestY = ay + projection * dy / 10000;
                        }
                        int offX = px - nearestX;
                        int offY = py - nearestY;
                        distance = isqrt(offX * offX + offY * offY);
                     }
                     // Landing within 10 pixels, unless a jump's bumped frames are still running,
                     // snaps the bike onto the segment: progress is the probe's distance along the
                     // segment direction, and the position is worked out again from it. pendingKey
                     // is cleared until the next key event.
                     if (Math.abs(distance) < 10 && !bumped) {
                        onTrack = true;
                        bumpTimer = 0;
                        bumpOffset = 0;
                        pendingKey = 0;
                        trackIndex = track;
                        segmentCount = trackX[track].length;
                        segmentIndex = seg;
                        bikeAngle = pointAngle(trackX[track][seg], trackY[track][seg],
                                trackX[track][seg + 1], trackY[track][seg + 1]);
                        segmentLength = segmentLengthAtAngle(trackX[track][seg], trackY[track][seg],
                                trackX[track][seg + 1], trackY[track][seg + 1], bikeAngle);
                        segmentProgress = segmentLengthAtAngle(trackX[track][seg], trackY[track][seg],
                                bikeX + bikeWidth / 2, bikeY, bikeAngle);
                        bikeX = trackX[track][segmentIndex] + ((segmentProgress * sinFixed(90 - bikeAngle)) >> 14);
                        bikeY = trackY[track][segmentIndex] + ((segmentProgress * sinFixed(bikeAngle)) >> 14);
                        // break leaves only the segment loop; the track loop goes on, but there is
                        // only one track.
                        break;
                     }
                     // A bike below y 310 is caught by the first segment that matches its x, even
                     // while bumped, with progress measured from bikeX itself.
                     if (bikeY > 310) {
                        onTrack = true;
                        bumpTimer = 0;
                        bumpOffset = 0;
                        pendingKey = 0;
                        trackIndex = track;
                        segmentCount = trackX[track].length;
                        segmentIndex = seg;
                        bikeAngle = pointAngle(trackX[track][seg], trackY[track][seg],
                                trackX[track][seg + 1], trackY[track][seg + 1]);
                        segmentLength = segmentLengthAtAngle(trackX[track][seg], trackY[track][seg],
                                trackX[track][seg + 1], trackY[track][seg + 1], bikeAngle);
                        segmentProgress = segmentLengthAtAngle(trackX[track][seg], trackY[track][seg],
                                bikeX, bikeY, bikeAngle);
                        bikeX = trackX[track][segmentIndex] + ((segmentProgress * sinFixed(90 - bikeAngle)) >> 14);
                        bikeY = trackY[track][segmentIndex] + ((segmentProgress * sinFixed(bikeAngle)) >> 14);
                        break;
                     }
                  }
               }
            }
         }
         // Rise: while bumpTimer is above zero the bike climbs bumpTimer pixels per frame, and the
         // timer drops every third frame, so a start of 7 climbs about 3 x (7 + 6 + ... + 1) = 84
         // pixels. After that the nose tilts toward row 2 every other frame, and the fall speed
         // grows by one every third frame up to 30.
         if (bumpTimer > 0) {
            if (frameCount % 3 == 0) {
               bumpTimer--;
            }
         } else {
            if (!onTrack && bikeAngleIndex > 2 && frameCount % 2 == 0) {
               bikeAngleIndex--;
            }
            if (bumpOffset < 30 && frameCount % 3 == 0) {
               bumpOffset++;
            }
         }
         // In the air a held key slows the decay: backward speed drops every second frame and
         // forward speed every fourth, instead of every frame and every third.
         if (pendingKey == 0) {
            if (brakeTicks > 0) {
               if (frameCount % 1 == 0) {
                  brakeTicks--;
               }
            } else if (speedUp > 0 && frameCount % 3 == 0) {
               speedUp--;
            }
         } else if (brakeTicks > 0) {
            if (frameCount % 2 == 0) {
               brakeTicks--;
            }
         } else if (speedUp > 0 && frameCount % 4 == 0) {
            speedUp--;
         }
         if (bumpTimer > 0) {
            bikeY -= bumpTimer;
         } else if (bumpOffset > 0) {
            bikeY += bumpOffset;
         }
         // Horizontal drift uses whatever speed is left from the ground, forward or backward.
         if (speedUp > 0) {
            bikeX += speedUp;
         } else if (brakeTicks > 0) {
            bikeX -= brakeTicks;
         }
      }
   }

   /**
    * Puts the camera 40 pixels (half of 240, divided by 3) behind the bike, held at 0 near the
    * start, then moves pieces of each layer ahead. A piece moves to follow the current last piece
    * once the piece after it has scrolled past the layer's left edge, so the pieces take turns
    * covering the view.
    */
   private void updateScroll() {
      if ((bikeX < ((logicalWidth >> 1) / 3))) {
         cameraTargetX = 0;
         cameraX = 0;
      } else {
         cameraTargetX = bikeX - ((logicalWidth >> 1) / 3);
         cameraX = (cameraTargetX);
      }

      // Sky strips scroll at a quarter of the camera: with strips at 0, 450 and 900, a camera of
      // 3600 (3600 / 4 = 900) moves strip 0 to 1350.
      if ((stripX1 + 450) <= (cameraTargetX / 4)) {
         stripX0 = stripX2 + 450;
      }

      if ((stripX2 + 450) <= (cameraTargetX / 4)) {
         stripX1 = stripX0 + 450;
      }

      if ((stripX0 + 450) <= (cameraTargetX / 4)) {
         stripX2 = stripX1 + 450;
      }

      // Edge pieces scroll with the camera and are spaced 521 apart when moved.
      if ((edgePieceX1 + 521) <= (cameraX)) {
         edgePieceX0 = edgePieceX3 + 521;
      }

      if ((edgePieceX2 + 521) <= (cameraX)) {
         edgePieceX1 = edgePieceX0 + 521;
      }

      if ((edgePieceX3 + 521) <= (cameraX)) {
         edgePieceX2 = edgePieceX1 + 521;
      }

      if ((edgePieceX0 + 521) <= (cameraX)) {
         edgePieceX3 = edgePieceX2 + 521;
      }

      // Road pieces scroll at a third of the camera.
      if ((roadPieceX1 + roadImages[0].getWidth()) <= (cameraTargetX / 3)) {
         roadPieceX0 = roadPieceX3 + roadImages[3].getWidth();
      }

      if ((roadPieceX2 + roadImages[1].getWidth()) <= (cameraTargetX / 3)) {
         roadPieceX1 = roadPieceX0 + roadImages[0].getWidth();
      }

      if ((roadPieceX3 + roadImages[2].getWidth()) <= (cameraTargetX / 3)) {
         roadPieceX2 = roadPieceX1 + roadImages[1].getWidth();
      }

      if ((roadPieceX0 + roadImages[3].getWidth()) <= (cameraTargetX / 3)) {
         roadPieceX3 = roadPieceX2 + roadImages[2].getWidth();
      }
   }

   /**
    * Costs a life and starts the recovery window, during which checkCollisions ignores rabbit and
    * bee hits until 31 paints have passed.
    */
   private void onHit() {
      midlet.vibrate();
      lives--;
      hitTimer = 0;
      hitFlag = true;
   }

   /**
    * Adds a random 60, 90 or 120 points, plays the pickup sound unless it is already playing, and
    * starts a floating label near the sprite with a random alignment.
    */
   private void collectScoreBonus() {
      scoreBonusShown = false;
      if (mainMenu.soundOn) {
         try {
            if (scorePlayer.getState() != Player.STARTED) {
               scorePlayer.start();
            }
         } catch (Exception ex) {
         }
      }
      int bonusAmount = 60;
      // randomRange(0, 3) gives 0, 1 or 2.
      int typePick = randomRange(0, 3);
      if (typePick == 0) {
         bonusAmount = 60;
      } else if (typePick == 1) {
         bonusAmount = 90;
      } else {
         bonusAmount = 120;
      }
      bonusValue = bonusAmount;
      bonusX = scoreBonusSprite.getX() + 40;
      bonusY = scoreBonusSprite.getY() + 15;
      bonusStyle = randomRange(0, 3);
      scoreBonusShown = true;
      score += bonusAmount;
      // The sprite is parked off to the left; paint positions it again only once the item is
      // placed again.
      scoreBonusSprite.setPosition(-10, 0);
   }

   private void collectExtraLife() {
      lifeBonusShown = false;
      lifeBonusX = extraLifeSprite.getX() + 40;
      lifeBonusY = extraLifeSprite.getY() + 15;
      if (mainMenu.soundOn) {
         try {
            if (scorePlayer.getState() != Player.STARTED) {
               scorePlayer.start();
            }
         } catch (Exception ex) {
         }
      }
      // Lives rise only from 4 or fewer, so they top out at 5.
      if (lives <= 4) {
         lives++;
      }
      lifeBonusShown = true;
      extraLifeSprite.setPosition(-10, 0);
   }

   private void collectClockBonus() {
      clockBonusShown = false;
      if (mainMenu.soundOn) {
         try {
            if (scorePlayer.getState() != Player.STARTED) {
               scorePlayer.start();
            }
         } catch (Exception ex) {
         }
      }
      // Adds 3 to 6 seconds and records the amount for the label drawn beside the secs image.
      int seconds = randomRange(3, 7);
      timeLeft += seconds;
      clockBonusValue = seconds;
      clockBonusX = clockSprite.getX() + 40;
      clockBonusY = clockSprite.getY() + 15;
      clockBonusShown = true;
      clockSprite.setPosition(-10, 0);
   }

   /**
    * Runs from paint after the sprites are positioned for this frame, so hits follow the paint
    * rate rather than the loop, and paint skips it once the level is complete.
    */
   private void checkCollisions() {
      // hitTimer counts the paints of the recovery window; past 30 the window ends.
      if (hitFlag) {
         hitTimer++;
         if (hitTimer > 30) {
            hitFlag = false;
         }
      }
      // A cheap x-overlap test comes first. rabbitHitting allows one hit per pass and is cleared
      // once the x ranges separate.
      if (rabbitActive) {
         if (bikeX + bikeWidth >= rabbitX
                 && bikeX <= rabbitX + rabbitSprite.getWidth()) {
            if (!hitFlag
                    && bikerNormalSprites[bikeAngleIndex][animFrame].
                    collidesWith(rabbitSprite, true)
                    && !rabbitHitting) {
               onHit();
               rabbitHitting = true;
            }
         } else {
            rabbitHitting = false;
         }
      }
      // Bees have no latch, so after each recovery window an overlapping bee can hit again.
      if (beeActive) {
         if (!hitFlag) {
            if (bikerNormalSprites[bikeAngleIndex][animFrame].
                    collidesWith(beeSprite, true)) {
               onHit();
            }
         }
      }
      // Pickups test both biker sets because only the set drawn this paint has been moved to the
      // bike; the other set's sprite is wherever it was last drawn.
      if (scoreBonusActive) {
         if (bikerNormalSprites[bikeAngleIndex][animFrame].
                 collidesWith(scoreBonusSprite, true)) {
            collectScoreBonus();
            scoreBonusActive = false;
         } else if (bikerDamageSprites[bikeAngleIndex][animFrame].
                 collidesWith(scoreBonusSprite, true)) {
            collectScoreBonus();
            scoreBonusActive = false;
         }
      }
      if (extraLifeActive) {
         if (bikerNormalSprites[bikeAngleIndex][animFrame].
                 collidesWith(extraLifeSprite, true)) {
            collectExtraLife();
            extraLifeActive = false;
         } else if (bikerDamageSprites[bikeAngleIndex][animFrame].
                 collidesWith(extraLifeSprite, true)) {
            collectExtraLife();
            extraLifeActive = false;
         }
      }
      if (clockActive) {
         if (bikerNormalSprites[bikeAngleIndex][animFrame].
                 collidesWith(clockSprite, true)) {
            collectClockBonus();
            clockActive = false;
         } else if (bikerDamageSprites[bikeAngleIndex][animFrame].
                 collidesWith(clockSprite, true)) {
            collectClockBonus();
            clockActive = false;
         }
      }
   }

   /**
    * Draws the current state. During play it draws the background layers, then the items and the
    * bike shifted by the camera, runs collisions, then the HUD in screen coordinates; before the
    * game starts it draws the intro instead of the world.
    */
   public final void paint(Graphics graphics) {
      // Only a 240-pixel-wide screen is laid out; any other width gets a message instead.
      if (getWidth() != 240) {
         graphics.setColor(0xffffff);
         graphics.fillRect(0, 0, 320, 320);
         graphics.setColor(0);
         graphics.setFont(TextUtil.plainFont);
         TextUtil.drawWrappedText("Landscape view is not supported. "
                 + "Please switch back to Portrait view.", graphics, 10, (
                 getHeight() >> 1) - 20, getWidth() - 20, 0);
         return;
      }
      graphics.setClip(0, 0, canvasWidth, canvasHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, canvasWidth, canvasHeight);
      switch (state) {
         case STATE_MENU:
            mainMenu.paint(graphics);
            break;
         case STATE_PLAY:
            drawBackground(graphics);
            if (gameStarted) {
               // World objects are drawn in world coordinates shifted by the camera; the matching
               // translate further down restores screen coordinates for the HUD.
               graphics.translate(-cameraX, 0);
               //draw obstacles and bonuses
               if (rabbitActive) {
                  rabbitSprite.setPosition(rabbitX, rabbitY);
                  rabbitSprite.paint(graphics);
               }
               if (beeActive) {
                  beeSprite.setPosition(beeX, beeY);
                  beeSprite.paint(graphics);
               }
               if (scoreBonusActive) {
                  scoreBonusSprite.setPosition(scoreBonusX, scoreBonusY);
                  scoreBonusSprite.paint(graphics);
               }
               if (extraLifeActive) {
                  extraLifeSprite.setPosition(extraLifeX, extraLifeY);
                  extraLifeSprite.paint(graphics);
               }
               if (clockActive) {
                  clockSprite.setPosition(clockX, clockY);
                  clockSprite.paint(graphics);
               }
               //draw player
               if (hitFlag) {
                  // The bike's position is its bottom centre: the sprite's top-left corner is half
                  // a width left and a full height above it.
                  bikerDamageSprites[bikeAngleIndex][animFrame].
                          setPosition(bikeX - (bikeWidth / 2),
                          bikeY - bikeHeight);
                  bikerDamageSprites[bikeAngleIndex][animFrame].
                          paint(graphics);
               } else {
                  bikerNormalSprites[bikeAngleIndex][animFrame].
                          setPosition(bikeX - (bikeWidth / 2),
                          bikeY - bikeHeight);
                  bikerNormalSprites[bikeAngleIndex][animFrame].
                          paint(graphics);
               }
               if (!levelComplete) {
                  checkCollisions();
               }
               //draw bonus and time extension labels
               if (scoreBonusShown) {
                  // bonusStyle, drawn as 0 to 2 at pickup, picks left, right or centre alignment.
                  if (bonusStyle == 0) {
                     numberFont.drawNumberLeft(Integer.toString(bonusValue), graphics,
                             bonusX, bonusY, 0);
                  } else if (bonusStyle == 1) {
                     numberFont.drawNumberRight(Integer.toString(bonusValue), graphics,
                             bonusX, bonusY, 0);
                  } else {
                     numberFont.drawNumberCenter(Integer.toString(bonusValue), graphics,
                             bonusX, bonusY, 0);
                  }
               }
               if (lifeBonusShown) {
                  graphics.drawImage(plusOneImage, lifeBonusX, lifeBonusY,
                          Graphics.TOP | Graphics.LEFT);
               }
               // The clock label takes the score label's style.
               if (clockBonusShown) {
                  if (bonusStyle == 0) {
                     numberFont.drawNumberLeft(Integer.toString(clockBonusValue), graphics,
                             clockBonusX, clockBonusY, 0);
                  } else if (bonusStyle == 1) {
                     numberFont.drawNumberRight(Integer.toString(clockBonusValue), graphics,
                             clockBonusX, clockBonusY, 0);
                  } else {
                     numberFont.drawNumberCenter(Integer.toString(clockBonusValue), graphics,
                             clockBonusX, clockBonusY, 0);
                  }
                  // The secs image follows the digits at 15 pixels each: a value of 5 puts it 15
                  // pixels right of the label's x.
                  graphics.drawImage(
                          secsImage,
                          clockBonusX + (Integer.toString(clockBonusValue).length() * 15),
                          clockBonusY + 3,
                          Graphics.TOP | Graphics.LEFT);
               }
               graphics.translate(cameraX, 0);

               //draw indicate arrow to direct the player for possible future collisions
               if (((rabbitX - bikeX) > 200) && ((rabbitX - bikeX) < 650)) {
                  indicateSprite.setPosition(
                          (canvasWidth - indicateSprite.getWidth()) - 10,
                          (canvasHeight / 2));
                  indicateSprite.paint(graphics);
               }

               //draw level number
               graphics.drawImage(levelImage, 4, 4, Graphics.TOP | Graphics.LEFT);
               numberFont.drawNumberRight(Integer.toString(level), graphics,
                       4 + levelImage.getWidth() + 2, 4, 0);
               //score
               graphics.drawImage(pointsImage, 110, 3, Graphics.TOP | Graphics.LEFT);
               numberFont.drawNumberLeft(Integer.toString(score), graphics,
                       110 + pointsImage.getWidth() + 2, 4, 0);

               //remaining time
               graphics.drawImage(timeImage, 4, 33, Graphics.TOP | Graphics.LEFT);
               numberFont.drawNumberCenter(Integer.toString(timeLeft), graphics,
                       4 + timeImage.getWidth() + 2, 34, 0);

               //number of remaining lives
               graphics.drawImage(lifeImage, 110, 34, Graphics.TOP | Graphics.LEFT);
               // One icon per life, placed side by side after the lives label.
               for (int life = 0; life < lives; life++) {
                  graphics.drawImage(lifeIconImage,
                          110 + lifeImage.getWidth() + 1 + (life * lifeIconImage.getWidth()),
                          34, Graphics.TOP | Graphics.LEFT);
               }
               if (levelComplete) {
                  graphics.drawImage(reachedImage, logicalWidth >> 1, logicalHeight >> 1,
                          Graphics.HCENTER | Graphics.VCENTER);
               }
               gameMenuButton.paint(graphics);
               break;
            }
            //intro: target score, then the countdown
            if (countdownTicks < 30) {
               // The target score is centred on x 120 with digits 19 pixels wide: 500 has three
               // digits, so it starts at 120 - 28 = 92.
               graphics.drawImage(targetImage, 120 - (targetImage.getWidth() >> 1),
                       100, Graphics.TOP | Graphics.LEFT);
               numberFont.drawNumber(Integer.toString(targetScore), graphics,
                       120 - ((Integer.toString(targetScore).length() * 19) >> 1),
                       141, 0);

            } else if (countdownTicks >= 30 && countdownTicks < 45) {
               // The countdown image changes every 15 frames: 3 from 30, 2 from 45, 1 from 60, and
               // start from 75 to 84.
               graphics.drawImage(count3Image,
                       (canvasWidth >> 1) - (count3Image.getWidth() >> 1),
                       (canvasHeight >> 1) - (count3Image.getHeight() >> 1) - 25,
                       Graphics.TOP | Graphics.LEFT);

            } else if (countdownTicks >= 45 && countdownTicks < 60) {
               graphics.drawImage(count2Image,
                       (canvasWidth >> 1) - (count2Image.getWidth() >> 1),
                       (canvasHeight >> 1) - (count2Image.getHeight() >> 1) - 25,
                       Graphics.TOP | Graphics.LEFT);

            } else if (countdownTicks >= 60 && countdownTicks < 75) {
               graphics.drawImage(count1Image,
                       (canvasWidth >> 1) - (count1Image.getWidth() >> 1),
                       (canvasHeight >> 1) - (count1Image.getHeight() >> 1) - 25,
                       Graphics.TOP | Graphics.LEFT);
            } else if (countdownTicks >= 75 && countdownTicks < 85) {
               graphics.drawImage(startCountImage,
                       (canvasWidth >> 1) - (startCountImage.getWidth() >> 1),
                       (canvasHeight >> 1) - (startCountImage.getHeight() >> 1) - 25,
                       Graphics.TOP | Graphics.LEFT);

            }
            break;
         case STATE_PAUSED:
         case STATE_LEVEL_COMPLETED:
            // Pause and level-complete share this layout, with a black bar along the bottom behind
            // the button.
            graphics.drawImage(
                    gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0);
            graphics.fillRect(0, canvasHeight - 30, 240, 35);
            graphics.drawImage(
                    bigLevelImage,
                    120 - (bigLevelImage.getWidth() >> 1),
                    55, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(
                    completeImage,
                    120 - (completeImage.getWidth() >> 1),
                    95, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(
                    yourScoreImage,
                    120 - (yourScoreImage.getWidth() >> 1),
                    140, Graphics.TOP | Graphics.LEFT);
            numberFont.drawNumber(Integer.toString(score),
                    graphics, 120 - ((Integer.toString(score).length() * 19) >> 1), 190, 0);
            nextLevelButton.paint(graphics);
            break;
         case STATE_GAME_OVER:
            graphics.drawImage(
                    gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0);
            graphics.fillRect(0, canvasHeight - 30, 240, 35);
            // A lost round shows the time-up or lose image by resultType, with both buttons;
            // otherwise a win screen shows a fixed total of 1865 and only the again button.
            if (roundOver) {
               if (resultType == 0) {
                  graphics.drawImage(
                          timeUpImage, 120 - (timeUpImage.getWidth() >> 1), 55, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(
                          yourScoreImage, 120 - (yourScoreImage.getWidth() >> 1), 165, Graphics.TOP | Graphics.LEFT);
                  numberFont.drawNumber(Integer.toString(score),
                          graphics, 120 - ((Integer.toString(score).length() * 19) >> 1), 205, 0);
               } else {
                  graphics.drawImage(loseImage, 120 - (loseImage.getWidth() >> 1), 65, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(yourScoreImage, 120 - (yourScoreImage.getWidth() >> 1), 120, Graphics.TOP | Graphics.LEFT);
                  numberFont.drawNumber(Integer.toString(score),
                          graphics, 120 - ((Integer.toString(score).length() * 19) >> 1), 170, 0);
               }
               againButton.paint(graphics);
               menuButton.paint(graphics);
            } else {
               int grandTotal = 1865;
               graphics.drawImage(youWinImage, 120 - (loseImage.getWidth() >> 1), 15, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(yourScoreImage, 120 - (yourScoreImage.getWidth() >> 1), 70, Graphics.TOP | Graphics.LEFT);
               numberFont.drawNumber(Integer.toString(grandTotal),
                       graphics, 120 - ((Integer.toString(grandTotal).length() * 19) >> 1), 120, 0);
               againButton.paint(graphics);
            }
            break;
         case STATE_LOADING_IMAGE:
            // The loading screen shows the scrolling background with a centred prompt.
            drawBackground(graphics);
            graphics.drawImage(touchToContinueImage, (logicalWidth >> 1),
                    this.logicalHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            break;
      }
      graphics.setColor(0);
   }

   /**
    * Draws three layers, each in its own translated coordinates that are undone afterwards: sky
    * strips at a quarter of the camera, road pieces at a third, and edge pieces at full camera
    * speed.
    */
   private void drawBackground(Graphics graphics) {
      //draw background strips
      graphics.translate(-(cameraTargetX / 4), 0);

      // Strip 0 is four tiles of image 0 ending in image 3, strip 1 is four tiles of image 1
      // ending in image 2, and strip 2 is five tiles of image 0, each tile 90 apart.
      for (int b = 0; b < 5; b++) {
         if (b == 4) {
            graphics.drawImage(backgroundImages[3],
                    stripX0 + (b) * 90, -15, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(backgroundImages[0], stripX0 + (b) * 90, -15, Graphics.TOP | Graphics.LEFT);
         }
      }
      for (int b = 0; b < 5; b++) {
         if (b == 4) {
            graphics.drawImage(backgroundImages[2],
                    stripX1 + (b) * 90, -15, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(backgroundImages[1], stripX1 + (b) * 90, -15, Graphics.TOP | Graphics.LEFT);
         }
      }
      for (int b = 0; b < 5; b++) {
         graphics.drawImage(backgroundImages[0], stripX2 + (b) * 90, -15, Graphics.TOP | Graphics.LEFT);
      }
      graphics.translate(cameraTargetX / 4, 0);

      //draw road pieces
      graphics.translate(-(cameraTargetX / 3), 0);
      // Road pieces are drawn at y 30, and the edges below them at y 190.
      graphics.drawImage(roadImages[0], roadPieceX0, 30, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadImages[1], roadPieceX1, 30, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadImages[2], roadPieceX2, 30, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadImages[3], roadPieceX3, 30, Graphics.TOP | Graphics.LEFT);
      graphics.translate(cameraTargetX / 3, 0);

      //draw road edges
      graphics.translate(-cameraX, 0);
      graphics.drawImage(roadEdgeImages[0],
              edgePieceX0, 190, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadEdgeImages[1],
              edgePieceX1, 190, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadEdgeImages[0],
              edgePieceX2, 190, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(roadEdgeImages[1],
              edgePieceX3, 190, Graphics.TOP | Graphics.LEFT);
      graphics.translate(cameraX, 0);
   }

   /**
    * Turns the host's key codes into pendingKey values for the game loop: soft keys, star, pound,
    * a few letters and the game actions all collapse to the soft-key values or to the digit codes
    * 2, 4, 5, 6 and 8.
    */
   protected final void keyPressed(int keyCode) {
      // On an unsupported width, keys are dropped.
      if (getWidth() != 240) {
         pendingKey = 0;
         return;
      }
      // Soft keys are matched on the absolute value, so both signs of these codes map the same
      // way.
      if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
         pendingKey = softKeyLeft;
      } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
         pendingKey = softKeyRight;
      } else if (keyCode == KEY_NUM2) {
         pendingKey = KEY_NUM2;
      } else if (keyCode == KEY_NUM4) {
         pendingKey = KEY_NUM4;
      } else if (keyCode == KEY_NUM5) {
         pendingKey = KEY_NUM5;
      } else if (keyCode == KEY_NUM6) {
         pendingKey = KEY_NUM6;
      } else if (keyCode == KEY_NUM8) {
         pendingKey = KEY_NUM8;
      } else if (keyCode == KEY_STAR) {
         pendingKey = softKeyLeft;
      } else if (keyCode == KEY_POUND) {
         pendingKey = softKeyRight;
         // '#' asks for the pause during play; pauseGame hands it to the loop's next frame.
         if (state == STATE_PLAY) {
            pauseGame();
         }
      } else if (keyCode == 103 || keyCode == 71) {
         // ASCII letter codes: g or G acts as key 5, p or P as the right soft key, and q or Q as
         // the left one.
         pendingKey = KEY_NUM5;
      } else if (keyCode == 112 || keyCode == 80) {
         pendingKey = softKeyRight;
      } else if (keyCode == 113 || keyCode == 81) {
         pendingKey = softKeyLeft;
      } else {
         // Any other key goes by its game action and re-enters as the matching digit, so the
         // arrows act as 2, 4, 6 and 8 and fire acts as 5.
         int gameAction = getGameAction(keyCode);
         switch (gameAction) {
            case UP:
               keyPressed(KEY_NUM2);
               break;

            case LEFT:
               keyPressed(KEY_NUM4);
               break;

            case RIGHT:
               keyPressed(KEY_NUM6);
               break;

            case DOWN:
               keyPressed(KEY_NUM8);
               break;

            case FIRE:
               keyPressed(KEY_NUM5);
               break;

         }
      }
   }

   /**
    * Any release clears the held key, even if another key is still down.
    */
   protected final void keyReleased(int keyCode) {
      pendingKey = 0;
   }

   /**
    * Repeats run the press handling again, which keeps pendingKey set while a key is held.
    */
   protected final void keyRepeated(int keyCode) {
      keyPressed(keyCode);
   }

   /**
    * Dragging over the in-game menu button pauses play; pauseGame runs on the host's thread here,
    * so it only queues the pause for the loop.
    */
   protected final void pointerDragged(int pointerX, int pointerY) {
      switch (state) {
         case STATE_MENU:
            return;
         case STATE_PLAY:
            switch (gameMenuButton.hitTest(pointerX, pointerY)) {
               case 1:
                  pauseGame();
                  break;

               default:
                  break;
            }
            break;
         case STATE_PAUSED:
            break;
         case STATE_LEVEL_COMPLETED:
            break;
         case STATE_GAME_OVER:
            break;
      }
   }

   /**
    * Returns a random number from min up to, but not including, max.
    */
   private int randomRange(int min, int max) {
      // max must be greater than min, or the modulo divides by zero; randomRange(5, 7) returns 5
      // or 6.
      return min + Math.abs(random.nextInt()) % (max - min);
   }

   /**
    * Sine of an angle in degrees, scaled by 16384.
    */
   private static int sinFixed(int theta) {
      // Brings the angle into 0 to 360: -30 becomes 330 and 400 becomes 40.
      if (theta < 0) {
         theta = (theta % 360) + 360;
      } else if (theta > 360) {
         theta = theta % 360;
      }
      // Folds each quadrant onto the table: 120 reads entry 60, 200 gives minus entry 20, and 300
      // gives minus entry 60.
      if (theta < 91) {
         return sinTable[theta];
      } else if (theta < 181) {
         return sinTable[180 - theta];
      } else if (theta < 271) {
         return -sinTable[theta - 180];
      }
      return -sinTable[360 - theta];
   }

   /**
    * Integer square root by Newton steps; it returns 0 for negatives and 1 for 0 to 2. Each step
    * adds the guess, (val - 1) / guess and one, then halves the sum; for 100 the guesses run 99,
    * 50, 26, 15, 11, 10, 10 and it returns 10.
    */
   private static int isqrt(final long val) {
      long guess, last, valMinusOne;

      if (val < 0) {
         return 0;
      }
      if (val < 3) {
         return 1;
      }

      guess = valMinusOne = val - 1;
      for (last = 0; guess != last; last = guess, guess = (guess + valMinusOne / last + 1) >> 1) {
      }
      return (int) guess;
   }

   /**
    * Length along the given angle from point a to point b, derived from the
    * dominant axis of that angle.
    */
   private static int segmentLengthAtAngle(
           final int aX, final int aY,
           final int bX, final int bY,
           final int angle) {
      // Divides by the larger of the cosine and sine parts to keep precision. Angles within 45
      // degrees of horizontal (quadrants 0 and 2) use the x distance over the cosine, and the rest
      // use the y distance over the sine. For 22 degrees and dx 138: (138 << 14) / 15191 = 148.
      int quadrant = (((angle + 45) % 360) / 90);
      if (quadrant == 0 || quadrant == 2) {
         return Math.abs(((bX - aX) << 14)
                 / ((sinFixed(90 - angle) == 0) ? 1 : sinFixed(90 - angle)));
      }

      return Math.abs(((bY - aY) << 14)
              / ((sinFixed(angle) == 0) ? 1 : sinFixed(angle)));
   }

   /**
    * Angle in degrees (0-360) of the direction from point a to point b.
    */
   private static int pointAngle(final int aX, final int aY, final int bX, final int bY) {
      // Works in the first octant and unfolds from there: the smaller delta over the larger,
      // scaled by 1024, is looked up in atanTable, then mirrored for steep, leftward and upward
      // directions. The two points must differ, or dividing by a zero delta throws.
      int absDX = Math.abs(bX - aX);
      int absDY = Math.abs(bY - aY);

      int row;
      if (absDX >= absDY) {
         row = ((absDY << 10) / absDX);
      } else {
         row = ((absDX << 10) / absDY);
      }

      int m;
      switch (row) {
         case 0:
            m = row;
            break;
         case 1024:
            m = 45;
            break;
         default:
            int offset;
            // The search starts at a nearby entry picked by the ratio's range (1, 10, 19, 28 or
            // 37), so it scans only a few entries.
            if (row < 181) {
               offset = 1;
            } else if (row < 353) {
               offset = 10;
            } else if (row < 544) {
               offset = 19;
            } else if (row < 772) {
               offset = 28;
            } else
            {
               offset = 37;
            }

            // Finds the first entry not below the ratio: for deltas 138 by 55 the ratio is 408,
            // and the scan passes 373 and 393 and stops at entry 22 (414), giving 22 degrees.
            for (m = offset; row > atanTable[m]; m++)
            {
            }
            break;
      }

      // For slopes steeper than 45 degrees the ratio was taken the other way up, so the angle is
      // 90 - m.
      if (!(absDX >= absDY)) {
         m = 90 - m;
      }

      // Leftward directions mirror to 180 - m and upward ones (smaller y) to 360 - m: (0, 0) to
      // (10, -10) gives 315.
      if (bX < aX) {
         m = 180 - m;
      }
      if (bY < aY) {
         m = 360 - m;
      }

      return m;
   }
}
