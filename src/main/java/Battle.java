import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pause menu of play. GameScreen takes getState() as its next state: 15 while the menu is open,
 * 9 to resume and 4 to quit. While countdown runs down the field dims and keys wait.
 */
public final class Battle extends BaseScreen {

    /** The most dimming steps while the menu opens. */
    public static int maxLevel;

    /** Ticks until the menu takes keys; 15 on entry. */
    public int countdown;

    private int selected;

    private int nextState = 15;

    private static final String[] ITEMS = {"继续游戏", "退出游戏"};

    public final void update() {
        // A fresh entry starts with the first item and the menu open.
        if (countdown == 15) {
            selected = 0;
            nextState = 15;
        }
        if (countdown > 0) {
            countdown--;
        }
    }

    public final int getState() {
        return nextState;
    }

    public final void handleKey(int key) {
        if (countdown > 0) {
            return;
        }
        switch (key) {
            case -1:
            case -2:
                selected = (selected + 1) % ITEMS.length;
                break;
            case -5:
            case -6:
                nextState = selected == 0 ? 9 : 4;
                break;
            case -7:
                nextState = 9;
                break;
        }
    }

    public final void paint(Graphics g) {
        drawFade(Math.min(15 - countdown, maxLevel) * 150 / maxLevel, screenWidth, screenHeight, g);
        if (countdown > 0) {
            return;
        }
        Image panel = ((GameScreen) Launcher.currentScreen).ui4Image;
        int x = (screenWidth - panel.getWidth()) / 2;
        int y = (screenHeight - panel.getHeight()) / 2;
        g.drawImage(panel, x, y, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < ITEMS.length; i++) {
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(ITEMS[i], x + 30, y + 12 + i * 30, Graphics.TOP | Graphics.LEFT);
        }
    }
}
