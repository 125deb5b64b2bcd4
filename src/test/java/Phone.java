import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone the tests play on: MicroEmulator headless in the test JVM, with the stubs/ device, running RealSC
 * as the application manager starts it. Each test class gets a new JVM (pom.xml), and so a new phone.
 */
final class Phone {
    /**
     * Both fields are static and set once by start. This holds up because each test class gets its
     * own JVM.
     */
    static RealSC midlet;
    static GameCanvas2 game;

    interface Step<T> {
        T run() throws Exception;
    }

    static void start() throws Exception {
        // The system class loader lets the MIDlet and these tests share classes, so the RealSC and
        // GameCanvas2 casts below succeed.
        Headless.main(new String[] {"--device", "phone/device.xml", "--usesystemclassloader", "RealSC"});
        midlet = (RealSC) MIDletBridge.getCurrentMIDlet();
        // Waits up to 100 × 50 ms = 5 s for startApp to show the canvas. If it never does, game
        // stays null.
        for (int i = 0; i < 100 && game == null; i++) {
            Thread.sleep(50);
            game = (GameCanvas2) Display.getDisplay(midlet).getCurrent();
        }
    }

    /** Runs a step on the phone's event thread, between two of the game's own paints. */
    static <T> T on(final Step<T> step) throws Exception {
        // Slot 0 holds the step's value and slot 1 holds whatever it threw.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the step on the event thread, so it never overlaps one of the game's
        // paints.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = step.run();
                } catch (Throwable t) {
                    result[1] = t;
                }
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the phone's event thread did not answer");
        }
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        }
        if (result[1] != null) {
            throw (Error) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Reads one of GameCanvas2's private fields, such as highestLevel or levelPage. */
    static int get(final String field) throws Exception {
        return on(() -> {
            // getDeclaredField sees GameCanvas2's own fields, private ones included, but not
            // inherited ones.
            Field f = GameCanvas2.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getInt(game);
        });
    }

    static void set(final String field, final int value) throws Exception {
        on(() -> {
            Field f = GameCanvas2.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(game, value);
            return null;
        });
    }

    static void key(final int code) throws Exception {
        on(() -> {
            // Press and release run in one step, so no paint falls between them.
            game.keyPressed(code);
            game.keyReleased(code);
            return null;
        });
    }

    static void tap(final int x, final int y) throws Exception {
        on(() -> {
            game.pointerPressed(x, y);
            game.pointerReleased(x, y);
            return null;
        });
    }

    /** Advances the game by the given number of frames, painting on an Image's Graphics. */
    static void frames(final int count) throws Exception {
        on(() -> paint(count));
    }

    /** On the event thread: the same as frames. */
    static Void paint(int count) {
        // 400 × 240 is the canvas size StartTest checks.
        Image image = Image.createImage(400, 240);
        for (int i = 0; i < count; i++) {
            // Each paint call advances the game one frame.
            game.paint(image.getGraphics());
        }
        return null;
    }

    /** Waits, while the game's own thread repaints it, until it no longer shows the info screen. */
    static int afterInfo() throws Exception {
        // Screen 0 is the info screen, which only the game's own thread moves past.
        for (int i = 0; i < 100 && on(() -> game.screen) == 0; i++) {
            Thread.sleep(50);
        }
        return on(() -> game.screen);
    }

    /** From the splash, a key opens the main menu; from any other screen, the menu is set as a key leaves it. */
    static void menu() throws Exception {
        afterInfo();
        on(() -> {
            // Screen 1 is the splash, where a key opens the menu as a user would. Elsewhere,
            // selection 1 puts the cursor on Play.
            if (game.screen == 1) {
                game.keyPressed(53);
            } else {
                game.screen = 2;
                game.selection = 1;
            }
            return null;
        });
        frames(1);
    }

    /** On the event thread: a ball of this type at (x, y), not bouncing, with the other balls far to the left. */
    static Actor place(int type, float x, float y) {
        for (int i = 0; i < game.balls.length; i++) {
            // The other balls start at x -3, -4 and so on, so none reaches the keeper during a
            // test.
            game.balls[i].posX = -3 - i;
        }
        Actor ball = game.balls[0];
        // 0.025 is the normal flow speed PlayTest expects.
        ball.setup(x, y, 0.025f, 0, type, 0);
        return ball;
    }

    static int screen() throws Exception {
        return on(() -> game.screen);
    }

    /** With one chance left, a black ball passes the net. */
    static void loseTheLastChance() throws Exception {
        on(() -> {
            // With one chance left, a black ball at x 1.06 is past the net on the next paint,
            // which ends the game.
            game.spawnMin = 1;
            place(0, 1.06f, 0.4f);
            return paint(1);
        });
    }

    /** With one black ball left to save, the right kick saves it. */
    static void saveTheLastBlackBall() throws Exception {
        on(() -> {
            // One short of targetMax, so this save completes the level.
            game.frameCount = game.targetMax - 1;
            // (0.84, 0.37) is where the 6 kick saves a ball.
            place(0, 0.84f, 0.37f);
            game.keyPressed(54);
            game.keyReleased(54);
            return null;
        });
    }

    /** From the main menu: Play, then the level at this index of the first page with FIRE. */
    static void play(final int level) throws Exception {
        menu();
        key(53);
        on(() -> {
            // On level select, selection is the 0-based cell, unlike the 1-based menu items.
            game.selection = level;
            return null;
        });
        key(53);
    }
}
