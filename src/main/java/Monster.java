import javax.microedition.lcdui.Graphics;

/**
 * An enemy. It walks left to the front fighter and strikes it every so often. Its kind, the
 * template slot, is (code - 1) / 4 + 1; a higher code within the slot is stronger.
 */
public final class Monster {

    /** World x of the sprite's left edge. */
    int x;

    private int hp;

    private int attack;

    private int slot;

    private int attackTicks;

    private GameScreen game;

    private static final int Y = 175;

    /** The stage's template for the slot of code. */
    public Monster(int code, GameScreen game) {
        this.game = game;
        slot = (code - 1) / 4 + 1;
        hp = 20 + slot * 5;
        attack = 2 + slot / 5;
    }

    /** A monster of the template's kind, stronger for a higher code within the slot. */
    public Monster(Monster template, int code) {
        game = template.game;
        slot = template.slot;
        int level = (code - 1) % 4;
        hp = template.hp + level * 10;
        attack = template.attack + level;
    }

    public final void setPosition(int worldX) {
        x = worldX;
    }

    public final void update() {
        Fighter front = game.fighters[game.leadIndex];
        if (x - front.x > 36) {
            x -= 2;
        } else if (++attackTicks >= 20) {
            attackTicks = 0;
            front.hurt(attack);
        }
    }

    /** A blow from a fighter or a shot. At hp 0 the monster leaves and adds energy. */
    final void hurt(int damage, boolean fire) {
        hp -= damage;
        game.particles.addElement(new Particle(1, game, x, Y + 10, 0));
        game.particles.addElement(new Particle(fire ? 3 : 2, game, x + 10, Y - 10, damage));
        if (hp <= 0 && game.monsters.removeElement(this)) {
            game.spawnEnergyEffect();
        }
    }

    public final void draw(Graphics g) {
        g.drawImage(game.monsterImages[slot], x - game.scrollBase, Y, Graphics.TOP | Graphics.LEFT);
    }
}
