import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the phone loads. It shows the Launcher with the menu and starts the game loop. */
public final class MMORPGMidlet extends MIDlet {

    private static MMORPGMidlet instance;

    private Launcher launcher;

    protected void startApp() {
        if (launcher == null) {
            instance = this;
            launcher = new Launcher();
            Launcher.currentScreen = new MenuScreen(100);
            Display.getDisplay(this).setCurrent(launcher);
            new Thread(launcher).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Stops the game loop and ends the MIDlet. */
    public static void exit() {
        Launcher.stopped = true;
        instance.notifyDestroyed();
    }
}
