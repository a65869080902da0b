import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and game loop. Each frame updates, repaints and then sleeps a fixed frame
 * time plus BaseScreen's delay.
 */
public final class Launcher extends Canvas implements Runnable {

    public static BaseScreen currentScreen;

    /** True once the loop has stopped for good. */
    static boolean stopped;

    private static final int FRAME_TIME = 50;

    public Launcher() {
        setFullScreenMode(true);
        BaseScreen.screenWidth = getWidth();
        BaseScreen.screenHeight = getHeight();
        BaseScreen.hasTouch = hasPointerEvents();
    }

    public void run() {
        while (!stopped) {
            currentScreen.update();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(FRAME_TIME + BaseScreen.frameDelay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void paint(Graphics g) {
        currentScreen.paint(g);
    }

    protected void keyPressed(int key) {
        currentScreen.onKey(key);
    }

    /** A call coming in during play opens the pause menu on the game thread. */
    protected void hideNotify() {
        if (GameScreen.state == 9) {
            GameScreen.state = 22;
        }
    }
}
