import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short-lived object of play, removed from its list when done. Types: 1 scenery of the map data,
 * 2 a shot and 3 a fire shot flying right into the first monster they reach (param the damage),
 * 5 the flash of key slot param (dir 1 right key, 2 left key), 6 the combo pulse of param,
 * 7 the energy gain.
 */
public final class Projectile {

    private Image img;

    private int x;

    private int y;

    private int type;

    private int dir;

    private Vector list;

    private int param;

    private GameScreen game;

    private int ticks;

    /** Ticks that the flash, pulse and energy gain stay. */
    private static final int EFFECT_TICKS = 5;

    public Projectile(Image img, int x, int y, int type, int dir, Vector list, int param, GameScreen game) {
        this.img = img;
        this.x = x;
        this.y = y;
        this.type = type;
        this.dir = dir;
        this.list = list;
        this.param = param;
        this.game = game;
    }

    /** True once the game loop has stopped for good. */
    public static boolean isDisabled() {
        return Launcher.stopped;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public final void update() {
        ticks++;
        switch (type) {
            case 1:
                if (x + img.getWidth() < game.scrollBase) {
                    list.removeElement(this);
                }
                break;
            case 2:
            case 3:
                x += 10;
                for (int i = 0; i < game.monsters.size(); i++) {
                    Monster m = game.getMonster(i);
                    if (m.x <= x + img.getWidth()) {
                        list.removeElement(this);
                        m.hurt(param, type == 3);
                        return;
                    }
                }
                if (x > game.scrollBase + BaseScreen.screenWidth) {
                    list.removeElement(this);
                }
                break;
            default:
                if (ticks >= EFFECT_TICKS) {
                    list.removeElement(this);
                }
                break;
        }
    }

    public final void draw(Graphics g) {
        switch (type) {
            case 5: {
                Image strip = dir == 1 ? game.ui2Image : game.ui3Image;
                BaseScreen.drawFrame(strip, 1, x + param * 80, y, strip.getWidth() / 2, strip.getHeight(), 0, g);
                break;
            }
            case 6: {
                // The count rises a pixel a tick as it pulses.
                Image digits = game.num1Image;
                BaseScreen.drawNumber(g, param, x, y - ticks, digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            case 7:
                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.drawImage(img, x - game.scrollBase, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }
}
