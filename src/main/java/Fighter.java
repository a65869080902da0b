import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three party members: 0 archer, 1 bugler, 2 spearman. The higher the priority, the
 * nearer the front. getState() is the current action: 0 idle, 10 deploy, 2 advance, 3 attack,
 * 6 defend, 9 and 12 the skills.
 */
public final class Fighter {

    public int hp;

    public int priority;

    /** World x of the sprite's left edge. */
    int x;

    private int y;

    private int index;

    private int type;

    private GameScreen game;

    private Image image;

    private Image shotImage;

    private int pendingPriority;

    private int action;

    private int actionTicks;

    private long defendUntil;

    private String[] lines;

    private int lineIndex;

    private int lineTicks;

    private int duration;

    private static final int MAX_HP = 100;

    /** Screen x of the rearmost place. Each rank nearer the front is SPACING further right. */
    private static final int REAR_X = 40;

    private static final int SPACING = 35;

    /** Ticks an action lasts before the fighter is idle again. */
    private static final int ACTION_TICKS = 20;

    /** Start order, spearman in front, then archer, then bugler. */
    private static final int[] START_PRIORITY = {2, 1, 3};

    /** How far ahead each type reaches with an attack, and what a strike costs a monster. */
    private static final int[] REACH = {200, 50, 60};

    private static final int[] DAMAGE = {8, 5, 10};

    private static final String[] SHOT_IMAGES = {"arrow", null, "hurricane"};

    public Fighter(int index, int x, int y, int type, GameScreen game) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.type = type;
        this.game = game;
        hp = MAX_HP;
        priority = pendingPriority = START_PRIORITY[type];
        image = BaseScreen.loadImage("fighter" + type);
        if (SHOT_IMAGES[type] != null) {
            shotImage = BaseScreen.loadImage(SHOT_IMAGES[type]);
        }
    }

    /** Takes effect at the next update, so a swap can still read the old priorities. */
    public final void setPriority(int priority) {
        pendingPriority = priority;
    }

    public final void performAction(int action) {
        this.action = action;
        actionTicks = 0;
        if (action == 6) {
            defendUntil = Projectile.currentTime() + 15000;
        }
    }

    public final int getState() {
        return action;
    }

    public final boolean isBusy() {
        return lines != null;
    }

    /** Shows each line in a speech bubble for duration ticks. */
    public final void speak(String[] lines, int duration) {
        this.lines = lines;
        this.duration = duration;
        lineIndex = 0;
        lineTicks = 0;
    }

    /** Skips to the next line. */
    public final void advance() {
        if (lines == null) {
            return;
        }
        lineTicks = 0;
        lineIndex++;
        if (lineIndex >= lines.length) {
            lines = null;
        }
    }

    /** Hp lost, scaled to the 43-pixel bar. */
    public final int getGauge() {
        return (MAX_HP - hp) * 43 / MAX_HP;
    }

    /** A monster's blow, halved while defending. */
    final void hurt(int damage) {
        if (Projectile.currentTime() < defendUntil) {
            damage /= 2;
        }
        hp = Math.max(0, hp - damage);
    }

    public final void update() {
        priority = pendingPriority;
        if (lines != null && ++lineTicks >= duration) {
            advance();
        }
        int home = game.scrollBase + REAR_X + (priority - 1) * SPACING;
        if (action == 10) {
            x = Math.min(x + 3, home);
            if (x == home) {
                action = 0;
            }
            return;
        }
        if (action != 0 && actionTicks == 0) {
            act();
        }
        if (action == 2 && game.leadIndex == index) {
            march();
        }
        if (x < home) {
            x = Math.min(x + 4, home);
        } else if (x > home) {
            x = Math.max(x - 4, home);
        }
        if (action != 0 && ++actionTicks >= ACTION_TICKS) {
            action = 0;
        }
        if (game.leadIndex == index && game.scrollBase >= game.mapWidth && game.monsters.size() == 0 && GameScreen.state == 9) {
            game.nextStage();
        }
    }

    /** The lead moves the view forward unless a monster stands in the way. */
    private void march() {
        for (int i = 0; i < game.monsters.size(); i++) {
            if (game.getMonster(i).x - x <= 40) {
                return;
            }
        }
        game.scrollBase = Math.min(game.scrollBase + 4, game.mapWidth);
        game.playerX = game.scrollBase;
        game.scrollX = game.scrollBase;
    }

    private void act() {
        switch (action) {
            case 3:
                strike();
                break;
            case 9:
                // Archer: fire arrow. Spearman: spear hurricane.
                if (type == 0) {
                    shoot(game.fireImage, 3, 40, 0);
                } else if (type == 2) {
                    shoot(shotImage, 2, 35, 0);
                }
                break;
            case 12:
                // Archer: three killer arrows. Spearman: fire spear. Bugler: all hp restored.
                if (type == 0) {
                    for (int i = 0; i < 3; i++) {
                        shoot(shotImage, 2, 25, i * 30);
                    }
                } else if (type == 2) {
                    shoot(game.fireImage, 3, 50, 0);
                } else {
                    for (int i = 0; i < game.fighters.length; i++) {
                        game.fighters[i].hp = MAX_HP;
                    }
                }
                break;
        }
    }

    /** Strikes the nearest monster in reach; the archer shoots at it. */
    private void strike() {
        Monster target = null;
        for (int i = 0; i < game.monsters.size(); i++) {
            Monster m = game.getMonster(i);
            if (m.x - x <= REACH[type] && (target == null || m.x < target.x)) {
                target = m;
            }
        }
        if (target == null) {
            return;
        }
        if (type == 0) {
            shoot(shotImage, 2, DAMAGE[type], 0);
        } else {
            target.hurt(DAMAGE[type], false);
        }
    }

    /** A shot flying right from the fighter, behind it by back pixels. */
    private void shoot(Image img, int shotType, int damage, int back) {
        game.fighterShots.addElement(new Projectile(img, x + 20 - back, y + 15, shotType, 1, game.fighterShots, damage, game));
    }

    public final void draw(Graphics g) {
        int screenX = x - game.scrollBase;
        g.drawImage(image, screenX, y, Graphics.TOP | Graphics.LEFT);
        if (Projectile.currentTime() < defendUntil) {
            g.drawImage(game.defImage, screenX + 7, y - 18, Graphics.TOP | Graphics.LEFT);
        } else if (action == 3) {
            g.drawImage(game.actImage, screenX + 7, y - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (lines != null) {
            Image border = game.dialogBorderImage;
            int bubbleX = Math.max(0, Math.min(screenX - 20, BaseScreen.screenWidth - border.getWidth()));
            g.drawImage(border, bubbleX, y - 55, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            BaseScreen.drawWrappedText(g, lines[lineIndex], bubbleX + 8, y - 50, 12);
        }
    }
}
