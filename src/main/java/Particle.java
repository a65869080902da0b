import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An effect on the road, advanced by draw. Types: 1 the hit spark, 2 damage digits, 3 fire damage
 * digits (param the damage), 7 an item that the lead fighter takes to unlock a skill.
 */
public final class Particle {

    private int type;

    private GameScreen game;

    /** World x. */
    private int x;

    private int y;

    private int param;

    private int ticks;

    /** Ticks that a spark or damage digits stay. */
    private static final int EFFECT_TICKS = 8;

    public Particle(int type, GameScreen game, int x, int y, int param) {
        this.type = type;
        this.game = game;
        this.x = x;
        this.y = y;
        this.param = param;
    }

    public final void draw(Graphics g) {
        ticks++;
        int screenX = x - game.scrollBase;
        switch (type) {
            case 7: {
                g.drawImage(BaseScreen.loadNumberedImage("image", 48), screenX, y, Graphics.TOP | Graphics.LEFT);
                // Taken when the lead fighter reaches it: the first locked skill of 6..11 unlocks.
                if (game.fighters[game.leadIndex].x + 30 >= x) {
                    game.particles.removeElement(this);
                    for (int k = 6; k < 12; k++) {
                        if (TacticScreen.unlocked[k] == 0) {
                            game.unlockSkill(k);
                            break;
                        }
                    }
                }
                return;
            }
            case 1:
                g.drawImage(game.hitImage, screenX, y, Graphics.TOP | Graphics.LEFT);
                break;
            default: {
                Image digits = type == 3 ? game.numFireImage : game.num3Image;
                BaseScreen.drawNumber(g, param, screenX, y - ticks * 2, digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
        }
        if (ticks >= EFFECT_TICKS) {
            game.particles.removeElement(this);
        }
    }
}
