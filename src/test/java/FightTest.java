/*
 * Each test opens a stage through GameDriver, sends three-key spells and steps frames, then reads
 * GameScreen, Fighter and Monster state, private fields such as energy and hp by name; the game
 * starts once for the whole class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that fights rest on: rhythm and combo, attacks, shots, monsters, defence and skills. */
public class FightTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    /**
     * GameDriver.field hands the value back boxed, so it is unwrapped as an Integer.
     */
    private static int energy(GameScreen game) throws Exception {
        return ((Integer) GameDriver.field(game, "energy")).intValue();
    }

    private static int hp(Monster monster) throws Exception {
        return ((Integer) GameDriver.field(monster, "hp")).intValue();
    }

    /** Marches until the first monster stands in front of the party. */
    private static GameScreen blocked() {
        // Three advance spells of 25 frames each, then 20 more frames, let the first monster close
        // to within 40 pixels of the lead, where Fighter.march stops scrolling.
        GameScreen game = GameDriver.play(1);
        for (int i = 0; i < 3; i++) {
            GameDriver.keys("RRR");
            GameDriver.frames(25);
        }
        GameDriver.frames(20);
        return game;
    }

    @Test
    public void pressesInABeatOf350To500MsKeepTheComboAndOthersResetIt() throws Exception {
        GameScreen game = GameDriver.play(1);
        GameDriver.keys("RRR");
        GameDriver.beat("RRRRR");
        assertEquals(5, game.hitCount);
        // A press right after the beat falls outside the 350 to 500 ms window, so the combo drops
        // from 5 to 0.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, game.hitCount);
        GameDriver.keys("RR");
        GameDriver.beat("RR");
        // 600 ms is past the 500 ms limit, so the next press resets the combo.
        Thread.sleep(600);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, game.hitCount);
    }

    @Test
    public void afterAnIdleSpellASteadyBeatBuildsTheComboAgain() throws Exception {
        GameScreen game = GameDriver.play(1);
        GameDriver.keys("RRR");
        GameDriver.beat("RRR");
        GameDriver.frames(200);
        assertEquals(0, game.hitCount);
        GameDriver.beat("RRRRR");
        assertEquals(5, game.hitCount);
    }

    @Test
    public void aMonsterWalksUpAndHurtsTheFrontFighterHalfAsMuchWhileDefending() {
        GameScreen game = blocked();
        Fighter front = game.fighters[game.leadIndex];
        assertTrue(game.getMonster(0).x - front.x <= 40);
        int before = front.hp;
        // The monster strikes the lead once every 20 of its ticks, so 200 frames give about ten
        // blows.
        GameDriver.frames(200);
        int open = before - front.hp;
        assertTrue(open > 0);
        assertEquals(game.fighters[0].getGauge(), 0);
        assertEquals((100 - front.hp) * 43 / 100, front.getGauge());
        // 200 frames of the 50 ms frame time take 10 s, inside the 15000 ms that defend sets, so
        // each blow in them is halved.
        GameDriver.keys("RLR");
        before = front.hp;
        GameDriver.frames(200);
        assertEquals(open / 2, before - front.hp);
    }

    @Test
    public void aSkillCostsEnergyAndAKillAddsSomeBack() throws Exception {
        GameScreen game = blocked();
        TacticScreen.unlocked[8] = 1;
        // The spear hurricane costs 12 of the 20 energy a stage starts with and kills the monster.
        GameDriver.keys("LLR");
        GameDriver.frames(2);
        // The stage starts with 20 energy and the skill costs 12, leaving 8; the kill's energy
        // gain brings it to 9.
        assertEquals(0, game.monsters.size());
        assertEquals(9, energy(game));
    }

    @Test
    public void anArrowHitsTheFirstMonsterInItsWay() throws Exception {
        GameScreen game = GameDriver.play(1);
        int front = game.fighters[game.leadIndex].x;
        // Code 5 gives slot (5 - 1) / 4 + 1 = 2, so hp 20 + 2 * 5 = 30 and attack 2; copies with
        // code 5 are level 0 and keep both.
        Monster template = new Monster(5, game);
        Monster far = new Monster(template, 5);
        Monster near = new Monster(template, 5);
        far.setPosition(front + 150);
        near.setPosition(front + 80);
        game.monsters.addElement(far);
        game.monsters.addElement(near);
        int full = hp(far);
        // The arrow flies 10 pixels a tick and stops at the first monster whose x it reaches, the
        // near one at +80, dealing the archer's damage of 8.
        GameDriver.keys("RRL");
        GameDriver.frames(15);
        assertEquals(full - 8, hp(near));
        assertEquals(full, hp(far));
    }

    @Test
    public void aHigherCodeWithinASlotIsStronger() throws Exception {
        GameScreen game = GameDriver.play(1);
        Monster template = new Monster(5, game);
        Monster weak = new Monster(template, 5);
        // Code 8 is level (8 - 1) % 4 = 3, so hp 30 + 30 = 60 and attack 2 + 3 = 5, against 30 and
        // 2 at code 5.
        Monster strong = new Monster(template, 8);
        assertTrue(hp(strong) > hp(weak));
        assertTrue(((Integer) GameDriver.field(strong, "attack")).intValue() > ((Integer) GameDriver.field(weak, "attack")).intValue());
    }

    @Test
    public void skillsNeedEnoughEnergyAndActWhenUnlocked() throws Exception {
        GameScreen game = GameDriver.play(1);
        TacticScreen.unlocked[9] = 1;
        // Fire spear: 16 of 20 energy, a fire shot.
        GameDriver.keys("RLL");
        assertEquals(4, energy(game));
        GameDriver.frames(1);
        assertEquals(1, game.fighterShots.size());
        // Too little energy: the skill does nothing and a fighter says so.
        GameDriver.frames(30);
        GameDriver.keys("RLL");
        assertEquals(4, energy(game));
        assertTrue(game.fighters[0].isBusy() || game.fighters[1].isBusy() || game.fighters[2].isBusy());
    }
}
