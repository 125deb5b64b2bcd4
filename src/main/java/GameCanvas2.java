/*
 * Runs the whole front end of a ball game as one full-screen MIDP canvas. Every screen (info,
 * splash, menu, level select, pause, game over, help, about, congratulations and level complete)
 * is drawn and driven by one integer, screen, which paint and each input handler switch on.
 * Gameplay itself goes to a GameCanvas held in subScreen, which is built fresh when a level
 * starts. resetLevel seeds the balls and the per-level random targets from levelIndex, the highest
 * unlocked level is stored through SaveManager slot 6, and MIDI players are started, stopped and
 * rebuilt by playTrack and stopTrack.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable only supplies the repaint loop in run; all state changes happen in paint and in the
 * input callbacks it triggers.
 */
public final class GameCanvas2 extends Canvas implements Runnable {

    // UI Positioning and Animation Variables
    private int splashFrames = 0;
    float screenWidth = 400;
    float screenHeight = 240;
    public static float fallSpeed = 0.025f; // passed to every ball on level reset
    float scrollOffset = 0;
    float offsetY = 0;

    // Game Settings and Configuration
    int levelIndex;     // Current level number
    int gameTick;
    int levelTimer;
    int lives;
    /**
     * Seven per-level booleans that resetLevel clears at the start of each level.
     */
    boolean[] flags;

    boolean soundOn; // Sound ON/OFF flag
    /**
     * Screen codes used throughout: 0 info image, 1 splash, 2 menu, 3 gameplay, 4 game over, 6
     * help, 7 pause, 8 about, 12 level select, 13 congratulations, 14 level complete; 5 and 9 to
     * 11 have no handling of their own.
     */
    int screen;
    int hitCount;

    // Screen and UI State
    int selection;
    private MIDlet midlet;
    /**
     * Stays null until the first play or level start builds a GameCanvas, so screens 3 and 9 must
     * not be painted or fed input before then.
     */
    private GameCanvas subScreen; // handles in-game canvas
    Random random = new Random();
    Image fontStrip;
    Image fontStrip2;

    // Game Graphics and Assets
    Image bgImage;
    private Image titleBg;
    private Image splashImage;
    private Image gameInfoImage;
    Image[] levelBackgrounds;

    // Overlay and Menu Screens
    private Image aboutImage;
    private Image helpImage;
    private Image gameOverImage;
    Image[] pauseButtons;
    Image[] ballImages;

    Image livesImage;
    Image ballShadow;

    // Gameplay Elements
    Actor[] balls;
    /**
     * Holds 100 entries but resetLevel only reads indices 0 to balls.length - 1, which is 0 to 10.
     */
    int[] ballSpeeds;
    int lastPlayed = -1;
    /**
     * Slots: 0 looping game music, 1 looping menu music, 2 always null, 3 game-over jingle, 4
     * level-complete jingle.
     */
    public Player[] players;
    private SaveManager saveData;
    int frameCount = 0;
    int targetMax = 0;
    /**
     * Zero-based index of the last unlocked level; a level-select cell is playable when its index
     * is less than or equal to this.
     */
    private int highestLevel = 0;

    // Level Completion Screens
    private Image levelCompleteImage;
    private Image congratsImage;

    Image okButton;
    boolean redrawNeeded = true;
    private Image levelSelectImage;

    // Level Selection UI
    private Image lockImage;
    private Image unlockImage;
    /**
     * Switches between 0 and 1 on each resetLevel call, so it tells whether an odd or even number
     * of resets has happened.
     */
    int toggle = 0; // flipped on every level reset
    /**
     * Caps levelIndex at 49 and matches the two level-select pages of 25 cells each.
     */
    int levelCount = 50; // total number of levels
    private int levelCellWidth;
    private int levelCellHeight;
    private int cellOffsetX;
    private int cellOffsetY;

    // Animations & Other Images
    Image[] charImages;
    Image charsImage;
    Image[] netImages;
    Image[] scaledNetImages;
    Image[] buttonImages;
    Image scoreIcon;
    Image ballsImage;

    private Image arrowImage = null;
    /**
     * Only ever 0 or 1; the level-select grid shows levels levelPage * 25 + 1 to levelPage * 25 +
     * 25.
     */
    private int levelPage = 0;
    private int itemGap;
    /**
     * itemHeight and itemGap are set only while the menu is painted, and the pause menu and button
     * helpers reuse them, so the menu must be drawn at least once before those screens.
     */
    private int itemHeight;

    int spawnMin = 0;

    int spawnRate = 10;
    /**
     * Taken before full-screen mode is set in the constructor, so it is only a placeholder;
     * resetLevel and the menu paint replace it with half the canvas width.
     */
    private int centerX = getWidth();
    private int centerY = getHeight();
    int waveIndex = 0;

    boolean ballInNet = false;
    boolean phaseActive = false;
    boolean fastFlow = false;
    boolean slowFlow = false;
    boolean bigNet = false;

    float kickX = 0;
    float kickY = 0;
    float kickReach = 0.1f;
    float netBonus = 0;

    long startTime = 0;

    /**
     * Sets the canvas up in a fixed order: full-screen size first, then images (which end by
     * calling resetLevel), then sounds, then the saved progress.
     */
    public GameCanvas2(MIDlet midlet) {
        this.midlet = midlet; // store MIDlet reference

        setFullScreenMode(true); // full screen canvas
        // The canvas size is read after setFullScreenMode so the toScreenX and toScreenY mappings
        // and centred drawing use the full display.
        screenWidth = getWidth(); // screen width
        screenHeight = getHeight(); // screen height
        screen = 0; // start on the intro screen
        // Must be allocated before loadImages, because loadImages ends in resetLevel, which passes
        // ballSpeeds[i] to every ball.
        ballSpeeds = new int[100];

        loadImages(); // load UI and ball images

        Display.getDisplay(this.midlet);

        soundOn = true; // default sound ON

        // Load background music
        try {
            // If a sound fails to load, later slots of players stay null; stopTrack swallows any
            // exception, so stopping a missing track does nothing.
            loadSounds();
        } catch (IOException ex) {
            System.out.println("error sound =  " + ex); // sound loading error
            ex.printStackTrace();

        } catch (MediaException ex) {
            System.out.println("error sound =  " + ex); // sound loading error
            ex.printStackTrace();
        }

        saveData = new SaveManager();
        // A loadScore result of 0 is treated as a first run, so a record is added and the records
        // are reset before any value is read back.
        if (saveData.loadScore() == 0) {
            saveData.addRecord("1");
            saveData.resetRecords();
        }
        saveData.readInt(0);
        saveData.readInt(1);
        saveData.readInt(0);
        saveData.readInt(2);
        saveData.readInt(3);
        saveData.readInt(4);
        saveData.readInt(5);
        // Slot 6 is where the level-complete handlers write highestLevel, so this restores
        // unlocked progress between sessions.
        highestLevel = saveData.readInt(6);
    }

    private void loadSounds() throws IOException, MediaException {
        // Five slots so the index matches stopTrack(0) to stopTrack(4); slot 2 stays null.
        players = new Player[5]; // sound tracks array

        // Background music (looped)
        players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");

        // Menu music (looped)
        players[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/menu.mid"), "audio/midi");

        players[2] = null;

        // Game over sound
        players[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");

        // Level complete sound
        players[4] = Manager.createPlayer(this.getClass().getResourceAsStream("/lc.mid"), "audio/midi");
    }

    // Image Loader

    private void loadImages() {
        fontStrip2 = loadImage("level_font0.png");
        charImages = new Image[5];
        charImages[0] = loadImage("charC.png");
        charImages[1] = loadImage("charL.png");
        charImages[2] = loadImage("charR.png");
        charImages[3] = loadImage("charJ.png");
        charImages[4] = loadImage("charK.png");
        charsImage = loadImage("chars.png");

        // buttonImages[1] is the button rotated by 270 degrees and buttonImages[2] is its mirror
        // rotated by 90 degrees; the second call reuses the width and height of buttonImages[0],
        // which is valid because mirroring keeps the size unchanged.
        buttonImages = new Image[4];
        buttonImages[0] = loadImage("tbutton.png");
        buttonImages[1] = Image.createImage(buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), Sprite.TRANS_ROT270);
        buttonImages[2] = Image.createImage(buttonImages[0], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), Sprite.TRANS_MIRROR);
        buttonImages[2] = Image.createImage(buttonImages[2], 0, 0, buttonImages[0].getWidth(), buttonImages[0].getHeight(), Sprite.TRANS_ROT90);
        buttonImages[3] = loadImage("kick.png");
        scoreIcon = loadImage("score.png"); // score indicator icon
        ballsImage = loadImage("balls.png");

        arrowImage = loadImage("arr.png"); // next/back arrows
        lockImage = loadImage("Level_Lock_Off.png"); // locked level
        unlockImage = loadImage("Level_Lock_On.png"); // unlocked level
        levelSelectImage = loadImage("levelsel.png"); // selection highlight
        // Cell pitch for the level grid: each cell is the unlocked icon plus 20 px horizontally
        // and 2 px vertically; paint recomputes the same values.
        levelCellHeight = unlockImage.getHeight() + 2;
        levelCellWidth = unlockImage.getWidth() + 20;
        netImages = new Image[2];
        netImages[0] = loadImage("net0.png");
        netImages[1] = loadImage("net1.png");
        scaledNetImages = new Image[2];
        // Keeps the width and stretches each net image to 1.2 times its height through scaleImage,
        // for example 40x50 becoming 40x60.
        scaledNetImages[0] = scaleImage(netImages[0], 1, 1.2f);
        scaledNetImages[1] = scaleImage(netImages[1], 1, 1.2f);
        okButton = loadImage("ok.png");
        congratsImage = loadImage("congratulation.png");
        levelCompleteImage = loadImage("levelcomplete.png");
        fontStrip = loadImage("font_strip.png");
        aboutImage = loadImage("aboutimg.png");
        helpImage = loadImage("helpimg.jpg");
        titleBg = loadImage("menubg.jpg");
        gameInfoImage = loadImage("gameneeti.jpg");
        splashImage = loadImage("splash.jpg");
        gameOverImage = loadImage("gameoverimg.png");
        pauseButtons = new Image[2];
        pauseButtons[0] = loadImage("pause.png");
        pauseButtons[1] = loadImage("pauseselect.png");
        bgImage = loadImage("menubg.jpg");
        levelBackgrounds = new Image[2];
        levelBackgrounds[0] = loadImage("bg1.jpg");
        levelBackgrounds[1] = loadImage("bg2.jpg");
        // ballShadow is loaded from the same file as scoreIcon, as a separate Image instance.
        ballShadow = loadImage("score.png");
        livesImage = loadImage("lives.png");

        // Eleven ball images, and balls is sized to match below, so ball i and ballImages[i] share
        // an index.
        ballImages = new Image[11];
        ballImages[0] = loadImage("black.png");
        ballImages[1] = loadImage("black.png");
        ballImages[2] = loadImage("black.png");
        ballImages[3] = loadImage("black.png");
        ballImages[4] = loadImage("black.png");
        ballImages[5] = loadImage("blue.png");
        ballImages[6] = loadImage("yellow.png");
        ballImages[7] = loadImage("green.png");
        ballImages[8] = loadImage("red.png");
        ballImages[9] = loadImage("red.png");
        ballImages[10] = loadImage("red.png");

        balls = new Actor[ballImages.length];

        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Actor();
        }
        // flags has to exist before resetLevel runs, because resetLevel clears every entry.
        flags = new boolean[7];
        // Reset level state and set up the balls
        resetLevel();
    }

    /**
     * Paths are taken as relative to the jar root by adding a leading slash. Any failure is
     * printed and gives null, and callers such as the cell-size lines call getWidth on the result
     * straight away.
     */
    static Image loadImage(String path) {
        path = "/" + path;
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("image not load     " + ex);
            return null;
        }
        return image;
    }

    // reset all level and gameplay variables
    private void resetLevel() {
        // Reads levelIndex to pick the level targets, so callers that change levels must set
        // levelIndex before calling this.
        System.gc();
        // Centres are recomputed here because the field initialiser ran before full-screen mode.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        waveIndex = 0;
        kickX = 0;
        kickY = 0;
        kickReach = 0;
        netBonus = 0;
        fallSpeed = 0.025f;
        phaseActive = false;
        startTime = 0;
        spawnRate = 10;
        fastFlow = false;
        slowFlow = false;
        bigNet = false;
        scrollOffset = 0;
        hitCount = 0;
        frameCount = 0;

        if (toggle == 1) {
            toggle = 0;
        } else {
            toggle = 1;
        }
        // Draws one value from the shared Random and drops it, which moves the sequence the ball
        // loop reads next.
        random.nextInt(3);
        // Each ball starts 0.4 units further back than the previous one (ball 0 at 0, ball 10 at
        // -4.0), with the current fallSpeed and a random value in [0.04, about 0.09). The index i
        // % 10 gives balls 0 to 9 values 0 to 9 and ball 10 the value 0.
        for (int i = 0; i < balls.length; i++) {
            balls[i].setup(
                    (i) * -0.4f,
                    0.5f,
                    fallSpeed,
                    random.nextFloat() * 0.050000004f + 0.04f,
                    i % 10,
                    ballSpeeds[i]
            );
        }
        scrollOffset = 0;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }

        // Levels come in tiers of five that share ranges; randomBetween leaves out the upper
        // bound, so level 0 gets a spawnMin of 3 or 4 and a targetMax of 10 to 14. A levelIndex
        // above 49 matches no case and keeps the previous values.
        switch (levelIndex) {
            case 0:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(10, 15);
                break;
            case 1:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(10, 15);
                break;
            case 2:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(10, 15);
                break;
            case 3:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(10, 15);
                break;
            case 4:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(10, 15);
                break;
            case 5:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(15, 20);
                break;
            case 6:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(15, 20);
                break;
            case 7:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(15, 20);
                break;
            case 8:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(15, 20);
                break;
            case 9:
                spawnMin = randomBetween(3, 5);
                targetMax = randomBetween(15, 20);
                break;
            case 10:
                spawnMin = randomBetween(5, 8);
                targetMax = randomBetween(20, 25);
                break;
            case 11:
                spawnMin = randomBetween(5, 8);
                targetMax = randomBetween(20, 25);
                break;
            case 12:
                spawnMin = randomBetween(5, 8);
                targetMax = randomBetween(20, 25);
                break;
            case 13:
                spawnMin = randomBetween(5, 8);
                targetMax = randomBetween(20, 25);
                break;
            case 14:
                spawnMin = randomBetween(5, 8);
                targetMax = randomBetween(20, 25);
                break;
            case 15:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(25, 30);
                break;
            case 16:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(25, 30);
                break;
            case 17:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(25, 30);
                break;
            case 18:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(25, 30);
                break;
            case 19:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(25, 30);
                break;
            case 20:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(20, 30);
                break;
            case 21:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(20, 30);
                break;
            case 22:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(20, 30);
                break;
            case 23:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(20, 30);
                break;
            case 24:
                spawnMin = randomBetween(7, 12);
                targetMax = randomBetween(20, 30);
                break;
            case 25:
                spawnMin = randomBetween(8, 14);
                targetMax = randomBetween(25, 30);
                break;
            case 26:
                spawnMin = randomBetween(8, 14);
                targetMax = randomBetween(25, 30);
                break;
            case 27:
                spawnMin = randomBetween(8, 14);
                targetMax = randomBetween(25, 30);
                break;
            case 28:
                spawnMin = randomBetween(8, 14);
                targetMax = randomBetween(25, 30);
                break;
            case 29:
                spawnMin = randomBetween(8, 14);
                targetMax = randomBetween(25, 30);
                break;

            // Levels 30 to 34 draw spawnMin from 10 to 15 and targetMax from 30 to 39.
            case 30:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(30, 40);
                break;
            case 31:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(30, 40);
                break;
            case 32:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(30, 40);
                break;
            case 33:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(30, 40);
                break;
            case 34:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(30, 40);
                break;
            case 35:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(35, 45);
                break;
            case 36:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(35, 45);
                break;
            case 37:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(35, 45);
                break;
            case 38:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(35, 45);
                break;
            case 39:
                spawnMin = randomBetween(10, 16);
                targetMax = randomBetween(35, 45);
                break;

            // From level 40 the ranges keep rising, ending at spawnMin 15 to 19 and targetMax 45
            // to 54 for levels 45 to 49.
            case 40:
                spawnMin = randomBetween(12, 18);
                targetMax = randomBetween(40, 50);
                break;
            case 41:
                spawnMin = randomBetween(12, 18);
                targetMax = randomBetween(40, 50);
                break;
            case 42:
                spawnMin = randomBetween(12, 18);
                targetMax = randomBetween(40, 50);
                break;
            case 43:
                spawnMin = randomBetween(12, 18);
                targetMax = randomBetween(40, 50);
                break;
            case 44:
                spawnMin = randomBetween(12, 18);
                targetMax = randomBetween(40, 50);
                break;
            case 45:
                spawnMin = randomBetween(15, 20);
                targetMax = randomBetween(45, 55);
                break;
            case 46:
                spawnMin = randomBetween(15, 20);
                targetMax = randomBetween(45, 55);
                break;
            case 47:
                spawnMin = randomBetween(15, 20);
                targetMax = randomBetween(45, 55);
                break;
            case 48:
                spawnMin = randomBetween(15, 20);
                targetMax = randomBetween(45, 55);
                break;
            case 49:
                spawnMin = randomBetween(15, 20);
                targetMax = randomBetween(45, 55);
                break;
        }
    }

    // random range generator utility
    private static int randomBetween(int i, int i1) {
        if (i < i1) {
            return i + new Random().nextInt(Math.abs(i1 - i));
        }
        return i - new Random().nextInt(Math.abs(i1 - i));
    }

    // Pointer Input Handling
    public final void pointerReleased(int i, int i1) {
        switch (screen) {
            case 1:
                // A tap on the splash moves to the menu but, unlike the key path, leaves selection
                // unchanged, so no menu row is highlighted until one is touched.
                screen = 2; // go to menu
                break;
            case 2: // Main Menu
                handleMenuInput(2, i, i1);
                break;
            case 3: // Gameplay
                subScreen.handleInput(2, i, i1);
                break;
            case 4:
            case 5:
            case 6: // overlays
            case 8:

                handleOverlayInput(2, i, i1);

                break;
            case 7: // pause screen

                handlePauseInput(2, i, i1);
                break;

            case 9:
            case 10:
            case 11:
                break;

            case 12: // level select
                handleLevelSelectInput(2, i, i1);
                break;
            case 13: // congratulations screen
                handleCongratsInput(2, i, i1);
                break;
            case 14: // level complete
                handleLevelEndInput(2, i, i1);
                break;
        }
    }

    /**
     * Only gameplay responds to drags; the menu, overlay and pause handlers have no branch for
     * type 1, so a drag there changes nothing.
     */
    protected final void pointerDragged(int i, int i1) {
        switch (screen) {

            case 2: // Main Menu
                handleMenuInput(1, i, i1);
                break;
            case 3: // Gameplay
                subScreen.handleInput(1, i, i1);
                break;
            case 4:
            case 5:
            case 6: // overlays
            case 8:

                handleOverlayInput(1, i, i1);

                break;
            case 7: // pause screen

                handlePauseInput(1, i, i1);
                break;

            case 9:
            case 10:
            case 11:
                break;
            default:

                break;
        }

    }

    /**
     * Presses mostly just choose what is highlighted; most actions take effect on the matching
     * release in pointerReleased.
     */
    public final void pointerPressed(int i, int i1) {
        switch (screen) {

            case 2: // Main Menu
                handleMenuInput(0, i, i1);
                break;
            case 3: // Gameplay
                subScreen.handleInput(0, i, i1);
                break;
            case 4:
            case 5:
            case 6: // overlays
            case 8:

                handleOverlayInput(0, i, i1);

                break;
            case 7: // pause screen

                handlePauseInput(0, i, i1);
                break;

            case 9:
            case 10:
            case 11:
                break;

            case 12: // level select
                handleLevelSelectInput(0, i, i1);
                break;
            case 13: // congratulations screen
                handleCongratsInput(0, i, i1);
                break;
            case 14: // level complete
                handleLevelEndInput(0, i, i1);
                break;
        }
    }

    // clears the sub screen's touch flag and forwards key releases during gameplay
    protected final void keyReleased(int i) {

        if (subScreen != null) {
            subScreen.touchActive = false;
        }
        int i1 = getGameAction(i); // converts key to action
        switch (screen) {
            case 3: // gameplay screen
                subScreen.handleInput(4, i, i1);
                break;
            default:
                break;
        }
    }

    /**
     * The game action is read from the raw key code before any remapping below, so handlers get a
     * remapped i together with the action of the original key.
     */
    protected final void keyPressed(int i) {

        int i1 = getGameAction(i);
        boolean flag = false;

        // Devices without numeric game actions: map letter keys onto the keypad codes
        if (getGameAction(48) == 0 && getGameAction(49) == 0 && getGameAction(50) == 0 && getGameAction(51) == 0 && getGameAction(52) == 0 && getGameAction(53) == 0 && getGameAction(54) == 0 && getGameAction(55) == 0 && getGameAction(56) == 0 && getGameAction(57) == 0) {

            if (i == 106) {
                i = 35;
                flag = true;
            }
            if (i == 117) {
                i = 42;
                flag = true;
            }
            if (i == 109) {
                i = 48;
                flag = true;
            }
            if (i == 114) {
                i = 49;
                flag = true;
            }
            if (i == 116) {
                i = 50;
                flag = true;
            }
            // flag stops more than one rewrite for a single press; the earlier checks do without
            // it because their target codes never equal a later source code.
            if (i == 121 && !flag) {
                i = 51;
                flag = true;
            }
            if (i == 102 && !flag) {
                i = 52;
                flag = true;
            }
            if (i == 103 && !flag) {
                i = 53;
                flag = true;
            }
            if (i == 104 && !flag) {
                i = 54;
                flag = true;
            }
            if (i == 118 && !flag) {
                i = 55;
                flag = true;
            }
            if (i == 98 && !flag) {
                i = 56;
                flag = true;
            }
            if (i == 110 && !flag) {
                i = 57;
                flag = true;
            }
        }

        switch (screen) {

            // Any key on the splash goes to the menu with Play highlighted.
            case 1: // splash → menu after any key
                selection = 1;
                screen = 2;
                break;

            case 2: // Menu
                handleMenuInput(3, i, i1);
                break;
            case 3: // Gameplay
                subScreen.handleInput(3, i, i1);
                break;
            case 4:
            case 5:
            case 6: // overlays
            case 8:

                handleOverlayInput(3, i, i1);

                break;

            case 7: // Pause

                // The pause menu wraps through three rows, so UP from row 1 goes to row 3 and DOWN
                // from row 3 goes to row 1.
                int action = i1;
                int keyCode = i;
                int totalOptions = 3; // Number of menu items
                int selectedIndex = selection; // Current selected menu item
                // Handle scrolling
                if (keyCode == KEY_NUM2 || action == Canvas.UP) { // Up
                    if (selectedIndex > 1) {
                        selectedIndex--;
                    } else {
                        selectedIndex = totalOptions;
                    }
                } else if (keyCode == KEY_NUM8 || action == Canvas.DOWN) { // Down
                    if (selectedIndex < totalOptions) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 1;
                    }
                }

                // Update selection state
                selection = selectedIndex;

                // Handle selection via fire
                if (action == Canvas.FIRE) {
                    switch (selectedIndex) {
                        case 1: // Resume
                            screen = 3; // Switch back to gameplay
                            break;

                        // Row 2 is drawn as Menu but goes to level select, with selection reset to
                        // cell 0.
                        case 2: // Level select
                            screen = 12;
                            selection = 0;
                            break;

                        case 3: // Toggle sound
                            // Turning sound off stops all five slots; turning it on starts nothing
                            // here, and playback resumes only when a later paint calls playTrack.
                            soundOn = !soundOn;
                            if (!soundOn) {
                                stopTrack(0);
                                stopTrack(1);
                                stopTrack(2);
                                stopTrack(3);
                                stopTrack(4);
                            }
                            break;
                    }
                }

                break;

            case 9: // empty unused screen
            case 10:
            case 11:
                break;

            case 12: // Level Select
                handleLevelSelectInput(3, i, i1);
                break;
            case 13: // Congratulations
                handleCongratsInput(3, i, i1);
                break;

            case 14: // Level complete
                handleLevelEndInput(3, i, i1);
                break;
        }
    }

    // draws a number using the digit strip image
    final void drawNumber(Graphics g, int num, int x, int y) {
        String str = num + "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            g.drawRegion(fontStrip, (ch - 48) * fontStrip.getWidth() / 11, 0, fontStrip.getWidth() / 11, fontStrip.getHeight(), 0, x + i * fontStrip.getWidth() / 11, y, 0);
        }
    }

    // Main Draw Method
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        switch (screen) {

            case 0:
                // Once past 15, screen becomes 1; with repaints coming only every 100 ms from run,
                // the info image shows for about 1.6 s.
                splashFrames++;
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(gameInfoImage, (int) screenWidth / 2 - gameInfoImage.getWidth() / 2,
                        (int) screenHeight / 2 - gameInfoImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                if (splashFrames > 15) { // after 16 frames
                    screen = 1;        // move on to the splash screen
                }
                break;
            case 1:
                graphics.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 2: { // menu

                try {
                    // Restarts menu music on each menu frame where it is not playing; playTrack
                    // itself stays silent when sound is off, and any exception is ignored.
                    if (players[1].getState() != Player.STARTED) {
                        playTrack(1);
                    } // menu music
                } catch (Exception ex) {
                }
                // Entering the menu zeroes levelTimer, so time from an abandoned level does not
                // carry over.
                levelTimer = 0;

                centerX = getWidth() / 2;
                centerY = getHeight() / 2;

                Graphics g = graphics;
                g.setFont(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // These metrics are kept in fields because drawPauseMenu, drawButtons,
                // drawBackButton and the menu hit tests reuse them.
                itemHeight = g.getFont().getHeight() + 4;
                itemGap = 6;
                // Background

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Menu items centered
                g.setColor(0, 152, 0);
                // Five bars spaced itemHeight + itemGap apart around centerY. At width 240
                // (centerX 120) each bar is x 60, width 120; at width 176 (centerX 88) it is x 88
                // - 44 - 29 = 15, width 176 - 29 = 147.
                g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 - (itemHeight << 1) - (itemGap << 1), getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
                g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 - itemHeight - itemGap, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
                g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
                g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 + itemHeight + itemGap, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
                g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 + (itemHeight << 1) + (itemGap << 1), getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);

                // Highlight selection
                g.setColor(0, 255, 0);
                // The outline is 2 px larger than the bar on every side; a selection of 0 or above
                // 5 draws no outline.
                switch (selection) {
                    case 1:
                        g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 - (itemHeight << 1) - (itemGap << 1) - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                        break;
                    case 2:
                        g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 - itemHeight - itemGap - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                        break;
                    case 3:
                        g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                        break;
                    case 4:
                        g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 + itemHeight + itemGap - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                        break;
                    case 5:
                        g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 + (itemHeight << 1) + (itemGap << 1) - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                        break;
                }

                // Text
                g.setColor(255, 255, 255);
                String txt = "Play";
                // Centres text by taking 4 px per character plus 2 off centerX, which assumes
                // about 8 px per glyph; "Play" starts at centerX - 18.
                g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 - (itemHeight << 1) - (itemGap << 1) + 2, Graphics.TOP | Graphics.LEFT);

                txt = "Sound " + (soundOn ? "On" : "Off");
                g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 - itemHeight - itemGap + 2, Graphics.TOP | Graphics.LEFT);

                txt = "About Us";
                g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
                txt = "Help";
                g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 + itemHeight + itemGap + 2, Graphics.TOP | Graphics.LEFT);

                txt = "Exit";
                g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 + (itemHeight << 1) + (itemGap << 1) + 2, Graphics.TOP | Graphics.LEFT);

                break;
            }

            // The game-over screen has two buttons, Replay and Menu, drawn by drawButtons for
            // screen 4.
            case 4: // gameover
                Graphics g4 = graphics;
                g4.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g4.drawImage(gameOverImage, (int) screenWidth / 2, (int) screenHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                drawButtons(g4);
                break;
            case 5:
                break;
            case 6: // help
                g4 = graphics;
                g4.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g4.drawImage(helpImage, (int) screenWidth / 2, (int) screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                drawBackButton(g4);
                break;
            case 7: // Pause

                // Game music is stopped on every pause frame, and playTrack also refuses to start
                // anything while screen is 7.
                stopTrack(0);
                drawPauseMenu(graphics);
                break;
            case 8: // about

                g4 = graphics;
                g4.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g4.drawImage(aboutImage, (int) screenWidth / 2, (int) screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                drawBackButton(g4);

                break;

            case 10:
            case 11:
                break;
            case 12: { // Level select

                Graphics g = graphics;
                // offsetX places the grid one icon width plus 10 px from the left edge.
                levelCellWidth = unlockImage.getWidth() + 20;
                levelCellHeight = unlockImage.getHeight() + 2;
                final int offsetX = unlockImage.getWidth() + 10;
                g.drawImage(bgImage, 0, 0, 0);

                // Draw all level cells
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 5; col++) {
                        // Cell index is col + row * 5 + levelPage * 25; with highestLevel 3 on
                        // page 0, cells 0 to 3 (levels 1 to 4) show as unlocked.
                        if ((col + row * 5) + (levelPage * 25) <= highestLevel) {

                            // Unlocked level
                            g.drawImage(unlockImage, offsetX + col * levelCellWidth, 5 + row * levelCellHeight, 0);
                        } else {
                            // Locked level
                            g.drawImage(lockImage, offsetX + col * levelCellWidth, 5 + row * levelCellHeight, 0);
                        }
                        // Draw level number
                        drawNumber(g, (col + 1 + row * 5) + (levelPage * 25), offsetX + col * levelCellWidth + (((col + (row * 5)) + (levelPage * 25)) < 9 ? 13 : 5), 5 + row * levelCellHeight + 10);
                    }
                }

                // Page 1 shows a mirrored arrow on the left edge and page 0 shows the plain arrow
                // on the right edge, so only one arrow is visible at a time; the mirrored copy is
                // built again on every frame.
                if (levelPage != 0) {// flip the arrow
                    g.drawImage(Image.createImage(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR), 0, (int) screenHeight / 2 - arrowImage.getHeight() / 2, 0);
                } else if (levelPage != 1) {
                    g.drawImage(arrowImage, getWidth() - arrowImage.getWidth(), (int) screenHeight / 2 - arrowImage.getHeight() / 2, 0);
                }
                drawBackButton(g);
                // Draw highlight for selected level
                if (selection >= 0 && selection <= 4) {
                    g.drawImage(levelSelectImage, offsetX + selection * levelCellWidth - 3, 5 + 0 * levelCellHeight - 5, 0);
                } else if (selection >= 5 && selection <= 9) {
                    g.drawImage(levelSelectImage, offsetX + (selection % 5) * levelCellWidth - 3, 5 + 1 * levelCellHeight - 5, 0);
                } else if (selection >= 10 && selection <= 14) {
                    g.drawImage(levelSelectImage, offsetX + (selection % 5) * levelCellWidth - 3, 5 + 2 * levelCellHeight - 5, 0);
                } else if (selection >= 15 && selection <= 19) {
                    g.drawImage(levelSelectImage, offsetX + (selection % 5) * levelCellWidth - 3, 5 + 3 * levelCellHeight - 5, 0);
                } else if (selection >= 20 && selection <= 24) {
                    g.drawImage(levelSelectImage, offsetX + (selection % 5) * levelCellWidth - 3, 5 + 4 * levelCellHeight - 5, 0);
                }
                break;
            }
            case 13: // Congratulations

                // Sets redrawNeeded on every frame of this screen and of screen 14.
                redrawNeeded = true;
                g4 = graphics;
                g4.drawImage(titleBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                g4.drawImage(congratsImage, (int) screenWidth / 2, (int) screenHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                drawButtons(g4);
                break;

            case 14: // Level complete
                g4 = graphics;
                redrawNeeded = true;
                g4.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g4.drawImage(levelCompleteImage, (int) screenWidth / 2, (int) screenHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                drawButtons(g4);
                break;

            // Covers gameplay (3), screen 9 and any unlisted code by painting the GameCanvas, so
            // subScreen must have been built first.
            default: // gameplay and any other screen
                subScreen.paint(graphics);
                break;
        }
    }

    // draws the pause menu: Resume, Menu and Sound
    private void drawPauseMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0, 152, 0);
        g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 - itemHeight - itemGap, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
        g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);
        g.fillRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3), centerY - itemHeight / 2 + itemHeight + itemGap, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3), itemHeight);

        // Highlight selection
        g.setColor(0, 255, 0);
        switch (selection) {
            case 1:
                g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 - itemHeight - itemGap - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                break;
            case 2:
                g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                break;
            case 3:
                g.drawRect(centerX - centerX / 2 - (getWidth() >= 240 ? 0 : centerX / 3) - 2, centerY - itemHeight / 2 + itemHeight + itemGap - 2, getWidth() - (getWidth() >= 240 ? centerX : centerX / 3) + 4, itemHeight + 4);
                break;
        }

        // Text
        g.setColor(255, 255, 255);
        String txt = "Resume";
        g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 - itemHeight - itemGap + 2, Graphics.TOP | Graphics.LEFT);
        txt = "Menu";
        g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 + 2, Graphics.TOP | Graphics.LEFT);
        txt = "Sound " + (soundOn ? "On" : "Off");
        g.drawString(txt, centerX - (txt.length() << 2) - 2, centerY - itemHeight / 2 + itemHeight + itemGap + 2, Graphics.TOP | Graphics.LEFT);
    }

    // handle pause screen touch input

    private boolean handlePauseInput(int type, int x, int y) {

        if (type == 0) {
            selection = 0;// Reset selection
            // Targets use half the OK button size plus 2 px of slack on each axis; a press that
            // misses them all leaves selection at 0, so the release does nothing.
            if (hitTest(toScreenX(0.0f), toScreenY(0.3f), okButton.getWidth() / 2, okButton.getHeight() / 2, x, y, 2.0f)) {
                selection = 1; // Resume
            }
            if (hitTest(toScreenX(0.0f), toScreenY(0.0f), okButton.getWidth() / 2, okButton.getHeight() / 2, x, y, 2.0f)) {
                selection = 2; // Level select
            }

            if (hitTest(toScreenX(0.0f), toScreenY(-0.3f), okButton.getWidth() / 2, okButton.getHeight() / 2, x, y, 2.0f)) {
                selection = 3; // Sound Toggle
            }
        }

        if (type == 2) { // Trigger on touch/click release
            switch (selection) {
                case 1: // Resume
                    screen = 3; // Switch to game screen

                    break;

                case 2: // Level select
                    screen = 12;
                    selection = 0;
                    break;
                case 3: // Sound Toggle
                    soundOn = !soundOn; // Toggle sound state
                    if (!soundOn) {
                        stopTrack(0); // Stop music if sound is turned off
                        stopTrack(1);
                        stopTrack(2);
                        stopTrack(3);
                        stopTrack(4);
                    }

                    break;
                default:
                    break;
            }
            // Cleared after every release so the next gesture has to press again before anything
            // can fire.
            selection = 0;
        }

        return true;

    }

    // handle touch/key input for level end

    private boolean handleLevelEndInput(int type, int i, int i1) {

        if (type == 3) {
            if (i != -7) { // BACK does nothing here
                if (i == KEY_NUM2 || i1 == Canvas.UP) {
                    if (selection == 1) {
                        selection = 2;
                    } else {
                        selection--;
                    }
                } else if (i == KEY_NUM8 || i1 == Canvas.DOWN) {
                    if (selection == 2) {
                        selection = 1;
                    } else {
                        selection++;
                    }
                } else if (i == KEY_NUM4 || i1 == Canvas.LEFT) {
                    if (selection == 2) {
                        selection = 1;
                    } else {
                        selection++;
                    }
                } else if (i == KEY_NUM6 || i1 == Canvas.RIGHT) {
                    if (selection == 1) {
                        selection = 2;
                    } else {
                        selection--;
                    }
                } else if (i == KEY_NUM5 || i1 == Canvas.FIRE) {
                    switch (selection) {
                        case 1: {
                            stopTrack(4); // Stop level complete sound
                            frameCount = 0;
                            levelTimer = 0;
                            screen = 2; // back to menu
                            selection = 1;
                        }
                        break;
                        case 2: {
                            stopTrack(4); // Stop level complete sound
                            // Stops at index 49, so Next on the last level replays level 49
                            // instead of moving past the level table.
                            if (levelIndex < levelCount - 1) {
                                levelIndex++;
                            }
                            // Unlocks and saves the level just reached, using the same slot the
                            // constructor reads with readInt(6).
                            if (levelIndex >= highestLevel) {
                                highestLevel = levelIndex;
                                saveData.writeInt2(highestLevel, 6);
                                System.out.println("Clear Level : " + highestLevel);
                            }
                            try {
                                // A new GameCanvas is built for each next level; if construction
                                // throws, the previous subScreen stays in place.
                                subScreen = new GameCanvas(this);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            redrawNeeded = true;
                            screen = 3; // gameplay with the next level
                            selection = 1;
                            // resetLevel runs after levelIndex has been increased, so the targets
                            // come from the new level's tier.
                            resetLevel();
                        }
                        break;

                        // Any selection other than 1 or 2 becomes 2, so a first FIRE from an unset
                        // state highlights Next without acting.
                        default:
                            selection = 2;
                            break;
                    }
                }
            }
            return true;
        }

        if (type == 0) {
            // Press and release test the same two centres, 50 px either side of the screen middle
            // at the bottom; press allows 5 px of slack and release only 2, so a release must land
            // nearer the centre to act.
            if (hitTest((int) screenWidth / 2 - 50, (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 5f)) {
                selection = 1;
            }
            if (hitTest((int) screenWidth / 2 + 50, (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 5f)) {
                selection = 2;
            }
        }

        if (type == 2) {
            if (hitTest((int) screenWidth / 2 - 50, (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                stopTrack(4); // Stop level complete sound
                frameCount = 0;
                levelTimer = 0;
                screen = 2; // back to menu
                selection = 1;
            }
            if (hitTest((int) screenWidth / 2 + 50, (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {

                stopTrack(4); // Stop level complete sound
                if (levelIndex < levelCount - 1) {
                    levelIndex++;
                }
                if (levelIndex >= highestLevel) {
                    highestLevel = levelIndex;
                    saveData.writeInt2(highestLevel, 6);
                    System.out.println("Clear Level : " + highestLevel);
                }
                try {
                    subScreen = new GameCanvas(this);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                redrawNeeded = true;
                screen = 3; // gameplay with the next level
                selection = 1;
                resetLevel();
            }
        }

        return true;
    }

    // handle touch/key input for the congratulations screen

    private boolean handleCongratsInput(int type, int i, int i1) {
        if (type == 3) {
            if (i == KEY_NUM5 || i1 == Canvas.FIRE) {
                screen = 2;              // back to menu
                stopTrack(4);            // stop FX music

                // Resetting here leaves the level state fresh for the next Play.
                resetLevel();
            }

            return true;
        }
        if (type == 0) {
            if (hitTest((int) screenWidth / 2 + 5, (int) screenHeight / 2 + 75, okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                selection = 1;
            }

        }
        if (type == 2) {
            if (hitTest((int) screenWidth / 2 + 5, (int) screenHeight / 2 + 75, okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                screen = 2;              // back to menu
                stopTrack(4);            // stop FX music

                resetLevel();
            }

        }
        return true;
    }

    // handle level selection input

    private boolean handleLevelSelectInput(int type, int key, int keyAction) {
        if (type == 3) {
            // Code -7 returns to the menu from here, while the menu and level-end handlers ignore
            // it.
            if (key == -7) { // BACK KEY (Return from Level Select to Main Menu)
                screen = 2; // Main menu screen
                selection = 1; // Highlight the first item
            } else if (key == KEY_NUM2 || keyAction == Canvas.UP) { // previous page
                if (levelPage != 0) {
                    levelPage--;
                    selection = 0;
                }
            } else if (key == KEY_NUM8 || keyAction == Canvas.DOWN) { // next page
                if (levelPage != 1) {
                    levelPage++;
                    selection = 0;
                }
            } else if (key == KEY_NUM4 || keyAction == Canvas.LEFT) {
                if (selection != 0) {
                    selection--;
                }
            } else if (key == KEY_NUM6 || keyAction == Canvas.RIGHT) {
                if (selection != 24) {
                    selection++;
                }
            } else if ((key == KEY_NUM5 || keyAction == Canvas.FIRE) && selection + (levelPage * 25) <= highestLevel) {
                try {
                    subScreen = new GameCanvas(this);
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
                // levelIndex is set before resetLevel, so the spawn and target ranges match the
                // chosen level.
                levelIndex = selection + (levelPage * 25); // go to selected level
                frameCount = 0;
                redrawNeeded = true;
                screen = 3;               // gameplay screen
                selection = 1;
                resetLevel();
                // Menu music is stopped only after the level is set up; paint on screen 3 no
                // longer restarts it.
                stopTrack(1);             // stop menu music
            }
            return true;
        }

        // Touch centres are worked out separately from the drawing offset: one icon width plus 25
        // px across and one icon height minus 10 px down.
        cellOffsetX = unlockImage.getWidth() + 25; // x offset for grid columns
        cellOffsetY = unlockImage.getHeight() - 10; // y offset for grid rows

        if (type == 0) {
            // 101 marks a press that touched no cell, so the following release cannot start a
            // level by accident.
            selection = 101;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 5; col++) {
                    // break ends only the column loop, so the row loop keeps scanning and a later
                    // matching cell replaces an earlier match.
                    if (hitTest(cellOffsetX + col * levelCellWidth, cellOffsetY + row * levelCellHeight, lockImage.getWidth() / 2, lockImage.getHeight() / 2, key, keyAction, 3f)) {
                        selection = col + row * 5;
                        break;
                    }
                }
            }

            // Check if back button is pressed
            if (hitTest(toScreenX(0.85f), toScreenY(-0.75f), (okButton.getWidth() / 2), (okButton.getHeight() / 2), key, keyAction, 4f)) {
                selection = 100;
            }

            // Arrow presses change the page at once, on press rather than release, and leave the
            // selection as the cell scan set it.
            if (hitTest(toScreenX(-1), toScreenY(0.0f), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, key, keyAction, 4f)) {
                if (levelPage != 0) {
                    levelPage--;
                }
            }
            if (hitTest(toScreenX(1) - arrowImage.getWidth(), toScreenY(0.0f), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, key, keyAction, 4f)) {
                if (levelPage != 1) {
                    levelPage++;
                }
            }
        }

        if (type == 2) {
            // If a valid level is selected, load that level and go to gameplay screen
            if (selection != 100 && (selection + (levelPage * 25) <= highestLevel)) {

                try {
                    subScreen = new GameCanvas(this);
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
                levelIndex = selection + (levelPage * 25);
                frameCount = 0;
                redrawNeeded = true;
                screen = 3;               // Switch to gameplay screen
                selection = 1;
                resetLevel();
                stopTrack(1);             // stop menu music

            }
            // If back button is pressed, return to main menu
            if (hitTest(toScreenX(0.85f), toScreenY(-0.75f), okButton.getWidth() / 2, okButton.getHeight() / 2, key, keyAction, 4f)) {
                screen = 2; // Return to main menu
                selection = 1;
            }
            hitTest(toScreenX(-1), toScreenY(0.0f), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, key, keyAction, 4f);

            // If right arrow image is pressed, mark it as selected
            if (hitTest(toScreenX(1) - arrowImage.getWidth(), toScreenY(0.0f), arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, key, keyAction, 4f)) {
                // Marks the right arrow with 103, which no level check can pass, so the page
                // change made on press is the only effect.
                selection = 103;
            }
        }
        return true;
    }

    // draw common buttons at bottom

    public final void drawButtons(Graphics g) {
        String txt = "";

        g.setColor(0, 152, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        if (screen == 3 || screen == 13) {

            if (screen == 3) {
                txt = "Ok ";
            } else if (screen == 13) {
                txt = "Menu ";
            }
            g.setColor(0, 152, 0);
            // At width 240 and centerX 120 the single button spans x 96 to 144.
            g.fillRect(centerX - (getWidth() / 5) / 2, centerY + itemHeight * 3, getWidth() / 5, itemHeight);
            g.setColor(255, 255, 255);
            g.drawString(txt, centerX - (txt.length() << 2), centerY + itemHeight * 3 + 2, Graphics.TOP | Graphics.LEFT);
            if (selection == 1) {
                g.setColor(0, 255, 0);
                g.drawRect(centerX - (getWidth() / 5) / 2 - 2, centerY + itemHeight * 3 - 2, getWidth() / 5 + 4, itemHeight + 4);
            }

        }

        if (screen == 4 || screen == 14) {
            if (screen == 4) {
                txt = "Replay ";
            } else if (screen == 14) {
                txt = "Menu ";
            }
            g.setColor(0, 152, 0);
            // At width 240 the left button starts at 120 - 48 - 18 = 54 and the right at 120 + 24
            // - 18 = 126, both 48 px wide, leaving a 24 px gap.
            g.fillRect(centerX - getWidth() / 5 - 18, centerY + itemHeight * 3, getWidth() / 5, itemHeight);
            g.setColor(255, 255, 255);
            g.drawString(txt, centerX - (getWidth() / 5) / 2 - 15 - (txt.length() << 2), centerY + itemHeight * 3 + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 152, 0);
            if (screen == 4) {
                txt = "Menu ";
            } else if (screen == 14) {
                txt = "Next ";
            }
            g.fillRect(centerX + (getWidth() / 5) / 2 - 18, centerY + itemHeight * 3, getWidth() / 5, itemHeight);
            g.setColor(255, 255, 255);
            g.drawString(txt, centerX + (getWidth() / 5) / 2 - 18 + (txt.length() << 2), centerY + itemHeight * 3 + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 255, 0);
            // The outline follows selection, where 1 is the left button and 2 the right, which
            // matches the order the key handlers use.
            switch (selection) {
                case 1:
                    g.drawRect(centerX - getWidth() / 5 - 18 - 2, centerY + itemHeight * 3 - 2, getWidth() / 5 + 4, itemHeight + 4);
                    break;

                case 2:
                    g.drawRect(centerX + (getWidth() / 5) / 2 - 18 - 2, centerY + itemHeight * 3 - 2, getWidth() / 5 + 4, itemHeight + 4);
                    break;
            }
        }
    }

    /**
     * Lit in grey when selection is 1 (a help or about touch) or 100 (the level-select back
     * touch), and otherwise green.
     */
    private void drawBackButton(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        String txt = "Back";
        if (selection == 1 || selection == 100) {
            g.setColor(128, 150, 150);
        } else {
            g.setColor(0, 152, 0);
        }
        // The box fills the bottom-right fifth of the width: at 240x320 it is x 192, width 48,
        // height 32, and it starts one itemHeight above the bottom edge.
        g.fillRect(getWidth() - (getWidth() / 5), getHeight() - itemHeight, getWidth() / 5, getHeight() / 10);
        g.setColor(255, 255, 255);
        g.drawString(txt, getWidth() - (getWidth() / 7) + txt.length(), getHeight() - itemHeight, Graphics.TOP | Graphics.LEFT);
    }

    // handle menu input

    private boolean handleMenuInput(int type, int i, int i1) {

        if (type == 3) {
            if (i != -7) { // BACK KEY does nothing here
                // UP and LEFT move up and DOWN and RIGHT move down, wrapping so that UP from Play
                // reaches Exit.
                if (i == KEY_NUM2 || i1 == Canvas.UP) {
                    if (selection == 1) {
                        selection = 5;
                    } else {
                        selection--;
                    }
                } else if (i == KEY_NUM8 || i1 == Canvas.DOWN) {
                    if (selection == 5) {
                        selection = 1;
                    } else {
                        selection++;
                    }
                } else if (i == KEY_NUM4 || i1 == Canvas.LEFT) {
                    if (selection == 1) {
                        selection = 5;
                    } else {
                        selection--;
                    }
                } else if (i == KEY_NUM6 || i1 == Canvas.RIGHT) {
                    if (selection == 5) {
                        selection = 1;
                    } else {
                        selection++;
                    }
                } else if (i == KEY_NUM5 || i1 == Canvas.FIRE) {
                    stopTrack(1); // menu music
                    switch (selection) {
                        case 1:
                            try {
                                // Play builds the GameCanvas and resets with the current
                                // levelIndex, then opens level select, which resets again once a
                                // level is chosen.
                                subScreen = new GameCanvas(this);
                            } catch (IOException ex) {
                                System.out.println(ex.toString());
                            }
                            resetLevel();
                            screen = 12;
                            selection = 0; // play
                            break;

                        case 2:
                            soundOn = !soundOn;// sound toggle
                            if (!soundOn) {
                                stopTrack(0);
                                stopTrack(1);
                                stopTrack(2);
                                stopTrack(3);
                                stopTrack(4);
                            }
                            break;

                        case 3:
                            screen = 8; // about us
                            break;
                        case 4:
                            screen = 6; // help
                            break;

                        case 5:
                            // Ends the MIDlet at once without stopping the players first.
                            midlet.notifyDestroyed(); // quit game
                            break;

                    }
                }
            }

            return true;
        }


        // Each target is centred at centerX - centerX / 2, half as wide as the whole screen, and
        // 10 px below the row top. At width 240 a row accepts x from -62 to 182, which covers
        // nearly the full width.
        if (type == 0) {
            selection = 0;

            if (hitTest(centerX - centerX / 2, centerY - itemHeight / 2 - (itemHeight << 1) + 10, getWidth() / 2, itemHeight / 2, i, i1, 2f)) {
                selection = 1; // play
            }

            if (hitTest(centerX - centerX / 2, centerY - itemHeight / 2 - itemHeight - itemGap + 10, getWidth() / 2, itemHeight / 2, i, i1, 2f)) {
                selection = 2; // sound
            }

            if (hitTest(centerX - centerX / 2, centerY - itemHeight / 2 + 10, getWidth() / 2, itemHeight / 2, i, i1, 2f)) {
                selection = 3; // about
            }

            if (hitTest(centerX - centerX / 2, centerY - itemHeight / 2 + itemHeight + itemGap + 10, getWidth() / 2, itemHeight / 2, i, i1, 2f)) {
                selection = 4; // help
            }


            if (hitTest(centerX - centerX / 2, centerY - itemHeight / 2 + (itemHeight << 1) + (itemGap << 1) + 10, getWidth() / 2, itemHeight / 2, i, i1, 2f)) {
                selection = 5; // exit
            }
        }

        if (type == 2) {

            // Runs on every menu release, even one that hit no row; the next menu paint restarts
            // the music.
            stopTrack(1); // menu music

            switch (selection) {
                case 1:
                    try {
                        subScreen = new GameCanvas(this);
                    } catch (IOException ex) {
                        System.out.println(ex.toString());
                    }

                    screen = 12;
                    resetLevel();
                    selection = 0; // play
                    break;

                case 2:
                    soundOn = !soundOn;// sound toggle
                    if (!soundOn) {
                        stopTrack(0);
                        stopTrack(1);
                        stopTrack(2);
                        stopTrack(3);
                        stopTrack(4);
                    }
                    break;

                case 3:
                    screen = 8; // about us
                    break;

                case 4:
                    screen = 6; // help
                    break;
                case 5:
                    midlet.notifyDestroyed(); // quit
                    break;

            }


        }

        return true;
    }

    // handle overlay input

    private boolean handleOverlayInput(int type, int i, int i1) {
        if (type == 3) {

            // Game over ignores code -7, so the player must choose Replay or Menu.
            if (i == -7 && screen != 4) {
                screen = 2;
                selection = 1;
            }

            // Arrow keys here move between the two buttons without wrapping: UP and LEFT go only
            // from 2 to 1, and DOWN and RIGHT only from 1 to 2.
            if (screen == 4) {

                if (i == KEY_NUM2 || i1 == Canvas.UP) {
                    if (selection == 2) {
                        selection = 1;
                    }
                } else if (i == KEY_NUM8 || i1 == Canvas.DOWN) {
                    if (selection == 1) {
                        selection = 2;
                    }
                } else if (i == KEY_NUM4 || i1 == Canvas.LEFT) {
                    if (selection == 2) {
                        selection = 1;
                    }
                } else if (i == KEY_NUM6 || i1 == Canvas.RIGHT) {
                    if (selection == 1) {
                        selection = 2;
                    }
                }

                if (i1 == Canvas.FIRE || i == KEY_NUM5) {
                    switch (selection) {
                        case 1: {
                            frameCount = 0;
                            levelTimer = 0;
                            screen = 3; //restart
                            selection = 1;
                            // Selection ends at 0, so the row set just before has no effect.
                            selection = 0;
                            // Replay keeps the same subScreen and levelIndex and only resets level
                            // state, so the same level starts again.
                            resetLevel();

                        }
                        break;
                        case 2: {

                            screen = 2; // back to menu
                            selection = 1;
                        }
                        break;
                        // A FIRE with nothing highlighted selects Replay instead of acting.
                        default: {
                            selection = 1;
                        }

                    }
                }
            }

        }
        if (type == 0) {
            selection = 0;
            if (screen == 4) {
                // Game-over touch targets are one OK-button width either side of the screen
                // centre, on the bottom row.
                if (hitTest((int) screenWidth / 2 - (okButton.getWidth()), (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                    selection = 1;
                }
                if (hitTest((int) screenWidth / 2 + (okButton.getWidth()), (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                    selection = 2;
                }

            } else if (hitTest((int) screenWidth - okButton.getWidth() / 2, (int) screenHeight - okButton.getHeight() + 15, okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                // On help and about, a press near the bottom-right corner highlights the back box
                // that drawBackButton draws there.
                selection = 1;
            }


        }
        if (type == 2) {
            if (screen == 4) {
                if (hitTest((int) screenWidth / 2 - (okButton.getWidth()), (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                    frameCount = 0;
                    levelTimer = 0;
                    screen = 3; //restart
                    selection = 1;
                    selection = 0;
                    resetLevel();
                }
                if (hitTest((int) screenWidth / 2 + (okButton.getWidth()), (int) screenHeight - okButton.getHeight(), okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                    screen = 2; // back to menu
                    selection = 1;
                }

            } else if (hitTest((int) screenWidth - okButton.getWidth() / 2, (int) screenHeight - okButton.getHeight() + 15, okButton.getWidth() / 2, okButton.getHeight() / 2, i, i1, 2f)) {
                screen = 2; // back to menu
                selection = 1;
            }
        }

        return true;
    }

    // main loop: repaint every 100ms

    public final void run() {
        while (true) {
            try {
                Thread.sleep(100L);
                repaint();
            } catch (InterruptedException e) {
                // continue loop
            }
        }
    }

    // simple hit test based on centers

    private static boolean hitTest(float cx1, float cy1, float hw1, float hh1, float cx2, float cy2, float hw2) {
        float dx = Math.abs(cx2 - cx1);
        float dy = Math.abs(cy2 - cy1);

        if (dx <= hw1 + hw2 && dy <= hh1 + hw2) {
            return true;
        }

        return false;
    }

    public final void playTrack(int index) {
        try {
            // While sound is off or the game is paused, a play request stops slots 0, 1, 3 and 4
            // instead of starting anything.
            if (!soundOn || screen == 7) {
                stopTrack(0);
                stopTrack(1);
                stopTrack(3);
                stopTrack(4);
                return;
            }

            switch (index) {
                case 0: {
                    // Looping tracks are rebuilt only when not already playing, so repeated calls
                    // from paint do not restart music that is still running.
                    if (players[index].getState() != Player.STARTED) {
                        players[index].deallocate();
                        players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                    }
                }
                break;

                case 1: {
                    if (players[index].getState() != Player.STARTED) {
                        players[index].deallocate();
                        players[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/menu.mid"), "audio/midi");
                    }
                }
                break;

                case 3: {
                    // Jingles are always rebuilt from their resource, so each call plays them from
                    // the start.
                    players[index].deallocate();
                    players[3] = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");

                }
                break;

                case 4: {
                    players[index].deallocate();
                    players[4] = Manager.createPlayer(this.getClass().getResourceAsStream("/lc.mid"), "audio/midi");
                }
                break;

            }

            // A player created just above is unrealized; start realizes and prefetches it before
            // playback begins.
            players[index].start(); // start track

            if (index == 0 || index == 1) {
                players[index].setLoopCount(-1); // loop forever
            }

        } catch (IOException ex) {

        } catch (MediaException ex) {

        }
    }

    /**
     * Any exception is swallowed, including the one from the null slot 2 and from players that
     * were never created.
     */
    public final void stopTrack(int i) {
        try {
            players[i].stop();
        } catch (Exception ex) {
        }
    }

    // Converts virtual X to actual screen X
    private int toScreenX(float x) {
        return (int) (((x + 1f) * screenWidth) / 2);
    }

    // Converts virtual Y to actual screen Y
    private int toScreenY(float y) {
        return (int) (((1f - y) * screenHeight) / 2);
    }

    /**
     * Nearest-neighbour resize that walks the source with integer step and remainder counters
     * instead of floating point, then builds an RGB image with alpha kept.
     */
    public static Image scaleImage(Image src, double scaleX, double scaleY) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int destWidth = (int) (scaleX * srcWidth);
        int destHeight = (int) (scaleY * srcHeight);
        int[] inputRGB = new int[srcWidth * srcHeight];
        src.getRGB(inputRGB, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] outputRGB = new int[destWidth * destHeight];

        // dx1 and dx2 are the whole and remainder parts of the horizontal source step; for equal
        // widths they are 1 and 0, so each row is copied pixel for pixel.
        int dx1 = srcWidth / destWidth;
        int dx2 = srcWidth % destWidth;
        // dy1 takes sp back by one row, because the inner loop has already moved one source row
        // forward. When the destination is taller, the whole part is 0, so sp returns to the start
        // of the row just read.
        int dy1 = (srcHeight / destHeight) * srcWidth - srcWidth;
        int dy2 = srcHeight % destHeight;

        int x = destWidth;
        int y = destHeight;
        int sp = 0;
        int dp = 0;
        int ye = 0;

        // For a 10-row source stretched to 12 rows, ye grows by 10 per output row. Row 1 reaches
        // 10 and repeats source row 0; row 2 reaches 20, wraps to 8 and moves on to source row 1;
        // so 2 of the 12 output rows are repeats.
        for (; y > 0; y--) {
            int xe = 0;
            for (x = destWidth; x > 0; x--) {
                outputRGB[dp++] = inputRGB[sp];
                sp += dx1;
                xe += dx2;
                if (xe >= destWidth) {
                    xe -= destWidth;
                    sp++;
                }
            }
            sp += dy1;
            ye += dy2;
            if (ye >= destHeight) {
                ye -= destHeight;
                sp += srcWidth;
            }
        }
        return Image.createRGBImage(outputRGB, destWidth, destHeight, true);
    }

    /**
     * When the canvas is hidden during play, the game music and jingles stop and the pause screen
     * shows, so the game resumes only when the player picks Resume.
     */
    protected final void hideNotify() {
        try {
            if (screen == 3) {
                players[0].stop();
                players[1].stop();
                players[3].stop();
                players[4].stop();
                screen = 7; // pause screen
            }
        } catch (Exception ex) {

        }
    }
}
