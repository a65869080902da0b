import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, in process and without a display, and then drives the
 * current screen the way the game loop and the keypad do.
 */
final class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The last frame painted. */
    static Image frame;

    static void start() throws Exception {
        if (frame != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "MMORPGMidlet"});
        // The loop sleeps this long after its current frame, so the test alone drives the screens.
        BaseScreen.setDelay(1000000000);
        Thread.sleep(500);
        frame = Image.createImage(240, 320);
    }

    static BaseScreen screen() {
        return Launcher.currentScreen;
    }

    static GameScreen game() {
        return (GameScreen) Launcher.currentScreen;
    }

    /** n frames of the game loop: update, then paint. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen().update();
            screen().paint(frame.getGraphics());
        }
    }

    static void press(int key) {
        screen().onKey(key);
        frames(1);
    }

    /** Presses a sequence of 'L' and 'R' keys at once, out of rhythm. */
    static void keys(String sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            press(sequence.charAt(i) == 'L' ? LEFT : RIGHT);
        }
    }

    /** Presses 'L' and 'R' keys 420 ms apart, four frames of the loop running between them. */
    static void beat(String sequence) throws InterruptedException {
        long pressed = 0;
        for (int i = 0; i < sequence.length(); i++) {
            if (i > 0) {
                Thread.sleep(420 - (System.currentTimeMillis() - pressed));
            }
            pressed = System.currentTimeMillis();
            press(sequence.charAt(i) == 'L' ? LEFT : RIGHT);
            frames(3);
        }
    }

    /** Runs frames until GameScreen.state is the given one, at most limit frames. */
    static boolean until(int state, int limit) {
        for (int i = 0; i < limit && GameScreen.state != state; i++) {
            frames(1);
        }
        return GameScreen.state == state;
    }

    /** The menu as a defeat or the ending leaves it, faded in and taking keys. */
    static MenuScreen menu() {
        Launcher.currentScreen = new MenuScreen(11);
        frames(200);
        return (MenuScreen) screen();
    }

    /** Loads a stage as "continue" does, deploys the party and runs its dialog into play. */
    static GameScreen play(int stage) {
        GameScreen.stage = stage;
        Launcher.currentScreen = new GameScreen();
        until(2, 100);
        press(FIRE);
        for (int i = 0; i < 200 && GameScreen.state != 9 && GameScreen.state != 18; i++) {
            frames(5);
            press(GameScreen.state == 5 ? RIGHT_SOFT : FIRE);
        }
        return game();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The colour of a flat placeholder image. */
    static int colour(String image) {
        int[] rgb = new int[1];
        BaseScreen.loadImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
