import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The item on the road that unlocks a skill, and the tactic list in play. */
public class ItemTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    /** Fights and marches on until the item of column 9 is gone from the road. */
    private static GameScreen marchOntoTheItem() {
        GameScreen game = GameDriver.play(1);
        for (int i = 0; i < 30 && GameScreen.state == 9 && (game.scrollBase < 120 || game.particles.size() > 0); i++) {
            boolean near = game.monsters.size() > 0 && game.getMonster(0).x - game.fighters[game.leadIndex].x < 60;
            GameDriver.keys(near ? "RRL" : "RRR");
            GameDriver.frames(20);
        }
        return game;
    }

    @Test
    public void theItemUnlocksTheFirstLockedSkillWhichThenWorks() throws Exception {
        GameScreen game = marchOntoTheItem();
        assertEquals(17, GameScreen.state);
        assertEquals(1, TacticScreen.unlocked[6]);
        assertEquals(0, TacticScreen.unlocked[7]);
        // Slot 6 of the list is drawn unlocked.
        assertEquals(GameDriver.colour("miniCard"), GameDriver.pixel(65, 145));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(9, GameScreen.state);
        // In the archer's formation the fire arrow costs 12 energy.
        GameDriver.frames(20);
        GameDriver.keys("LLL");
        int energy = ((Integer) GameDriver.field(game, "energy")).intValue();
        GameDriver.keys("LLR");
        assertEquals(energy - 12, ((Integer) GameDriver.field(game, "energy")).intValue());
    }

    @Test
    public void withEverySkillUnlockedTheItemIsTakenAndPlayGoesOn() {
        for (int k = 0; k < 12; k++) {
            TacticScreen.unlocked[k] = 1;
        }
        GameScreen game = marchOntoTheItem();
        assertEquals(9, GameScreen.state);
        assertEquals(0, game.particles.size());
    }

    @Test
    public void theLeftSoftKeyOpensTheTacticListAndTheRightSoftKeyCloses() {
        GameDriver.play(1);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(17, GameScreen.state);
        assertEquals(GameDriver.colour("miniCard"), GameDriver.pixel(65, 65));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(9, GameScreen.state);
    }
}
