/*
 * Runs the stage flow end to end against the static game: the new-game opening, the loading of all
 * five stages, deployment and dialog checked against event_1.txt, marching, formation commands,
 * defeat timing, stage clear and the ending. Each test builds its own GameScreen, either through
 * GameDriver.play or directly, and then drives frames and keys by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** New game, loading, deployment, dialog, commands, defeat, stage clear and the ending. */
public class StageTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        // Paid, so that stages from 2 on play without the purchase offer.
        BaseScreen.retryCount = 2;
    }

    @Test
    public void newGameShowsTheOpeningThatTheRightSoftKeySkipsToStageOne() {
        GameDriver.menu();
        // FIRE on the first menu item, new game, enters state 10, the opening.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(20);
        assertEquals(10, GameScreen.state);
        GameDriver.frames(60);
        assertEquals(GameDriver.colour("startText1"), GameDriver.pixel(61, 21));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // The skip leads to loading stage 1, which ends in state 2.
        assertTrue(GameDriver.until(2, 100));
        assertEquals(1, GameScreen.stage);
    }

    @Test
    public void everyStageLoadsItsDataAndArtSilently() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Anything a stage prints while loading, such as a stack trace for a missing resource,
        // makes the captured text non-empty and fails the final check.
        System.setErr(new PrintStream(printed));
        try {
            for (int stage = 1; stage <= 5; stage++) {
                GameScreen.stage = stage;
                Launcher.currentScreen = new GameScreen();
                assertTrue(GameDriver.until(2, 100));
                GameScreen game = GameDriver.game();
                // For example, mapWidth 1200 gives 1200 / 40 + 6 = 36, and mapData and
                // monsterSpawns must each hold exactly that many bytes.
                int columns = game.mapWidth / 40 + 6;
                assertEquals(columns, ((byte[]) GameDriver.field(game, "mapData")).length);
                assertEquals(columns, ((byte[]) GameDriver.field(game, "monsterSpawns")).length);
            }
        } finally {
            // Restored in finally, so a failing stage does not leave later tests writing into the
            // buffer.
            System.setErr(err);
        }
        assertEquals("", printed.toString());
    }

    @Test
    public void thePartyDeploysAndSaysEveryDialogEntryInOrder() throws Exception {
        GameScreen.stage = 1;
        Launcher.currentScreen = new GameScreen();
        GameDriver.until(2, 100);
        // FIRE after loading starts the deployment, which puts the first fighter in state 10.
        GameDriver.press(GameDriver.FIRE);
        GameScreen game = GameDriver.game();
        assertEquals(10, game.fighters[0].getState());
        Vector said = new Vector();
        Object[] speaking = new Object[3];
        for (int i = 0; i < 3000 && GameScreen.state != 9; i++) {
            GameDriver.frames(1);
            for (int f = 0; f < 3; f++) {
                Object lines = GameDriver.field(game.fighters[f], "lines");
                // Compared by reference with the previous frame's array, so each new array of
                // lines is counted once, by its first line, however many frames it stays up.
                if (lines != null && lines != speaking[f]) {
                    said.addElement(((String[]) lines)[0]);
                }
                speaking[f] = lines;
            }
            // Every 30 frames the dialog is pushed on, with the right soft key in state 5 and FIRE
            // otherwise, as GameDriver.play does.
            if (i % 30 == 29) {
                GameDriver.press(GameScreen.state == 5 ? GameDriver.RIGHT_SOFT : GameDriver.FIRE);
            }
        }
        assertEquals(9, GameScreen.state);
        DataInputStream in = new DataInputStream(ResourceLoader.openResource(getClass(), "/event/event_1.txt"));
        // The resource holds a big-endian int length followed by that many UTF-8 bytes; entries
        // are split on '|' and their fields on '@', the third field being the first line.
        byte[] text = new byte[in.readInt()];
        in.readFully(text);
        String[] entries = BaseScreen.split(new String(text, "UTF-8"), "|");
        String[] firstLines = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            firstLines[i] = BaseScreen.split(entries[i], "@")[2];
        }
        String[] spoken = new String[said.size()];
        said.copyInto(spoken);
        // Both count and order must match, so a skipped or repeated entry fails.
        assertArrayEquals(firstLines, spoken);
    }

    @Test
    public void marchingMovesTheViewUntilAMonsterBlocksIt() {
        GameScreen game = GameDriver.play(1);
        GameDriver.keys("RRR");
        GameDriver.frames(25);
        assertTrue(game.scrollBase > 0);
        // Once the march settles, scrollX has caught up with scrollBase.
        assertEquals(game.scrollBase, game.scrollX);
        for (int i = 0; i < 4; i++) {
            GameDriver.keys("RRR");
            GameDriver.frames(25);
        }
        int blocked = game.scrollBase;
        GameDriver.keys("RRR");
        GameDriver.frames(25);
        assertEquals(1, game.monsters.size());
        // After five marches a monster stands ahead, and a sixth march leaves scrollBase where it
        // was.
        assertEquals(blocked, game.scrollBase);
    }

    @Test
    public void formationCommandsBringEachFighterToTheFront() {
        GameScreen game = GameDriver.play(1);
        String[] commands = {"LLL", "LRL", "LRR", "LRL", "LLL", "LRR"};
        int[] leads = {0, 1, 2, 1, 0, 2};
        for (int i = 0; i < commands.length; i++) {
            GameDriver.keys(commands[i]);
            GameDriver.frames(20);
            assertEquals(leads[i], game.leadIndex);
            // Whatever the command, the three priorities sum to 6 and the leader's is 3.
            assertEquals(6, game.fighters[0].priority + game.fighters[1].priority + game.fighters[2].priority);
            assertEquals(3, game.fighters[leads[i]].priority);
            for (int f = 0; f < 3; f++) {
                // Every fighter other than the leader stands to its left.
                assertTrue(f == leads[i] || game.fighters[f].x < game.fighters[leads[i]].x);
            }
        }
    }

    /** Marches into the first monster and waits, out of play, until the party falls. */
    private static int defeatTicks() {
        GameDriver.play(1);
        for (int i = 0; i < 3; i++) {
            GameDriver.keys("RRR");
            GameDriver.frames(25);
        }
        // No keys are pressed after the three marches, so the party stands at the monster until
        // state 12, within 5000 frames.
        assertTrue(GameDriver.until(12, 5000));
        int ticks = 0;
        // Counts frames until the screen is replaced, by the menu in the defeat case.
        while (Launcher.currentScreen instanceof GameScreen) {
            GameDriver.frames(1);
            ticks++;
        }
        return ticks;
    }

    @Test
    public void aFallenFighterEndsInDefeatAndEachDefeatPausesBeforeTheMenu() {
        assertEquals(70, defeatTicks());
        // A second run must wait the same 70 frames, so nothing left over from the first defeat
        // shortens the pause.
        assertEquals(70, defeatTicks());
    }

    @Test
    public void clearingStageOneShowsTheClearScreenAndLoadsStageTwo() {
        GameScreen game = GameDriver.play(1);
        for (int i = 0; i < 200 && GameScreen.state != 11; i++) {
            boolean near = game.monsters.size() > 0 && game.getMonster(0).x - game.fighters[game.leadIndex].x < 60;
            GameDriver.keys(near ? "RRL" : "RRR");
            GameDriver.frames(20);
            // Picking up the item opens the tactic list in state 17, which the right soft key
            // closes.
            if (GameScreen.state == 17) {
                GameDriver.press(GameDriver.RIGHT_SOFT);
            }
        }
        assertEquals(11, GameScreen.state);
        // Clearing the stage leaves the view scrolled to its full width.
        assertEquals(game.mapWidth, game.scrollBase);
        GameDriver.frames(30);
        assertEquals(GameDriver.colour("clearBg"), GameDriver.pixel(120, 120));
        assertTrue(GameDriver.until(2, 500));
        assertEquals(2, GameScreen.stage);
    }

    @Test
    public void afterStageFiveTheEndingPlaysAndReturnsToTheMenu() {
        GameDriver.play(5);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.frames(20);
        for (int i = 0; i < 3; i++) {
            GameDriver.press('*');
            GameDriver.press('#');
        }
        // At stage 5 the same skip leads to state 14, the ending, instead of 11.
        assertEquals(14, GameScreen.state);
        GameDriver.frames(100);
        assertEquals(GameDriver.colour("endText1"), GameDriver.pixel(28, 185));
        for (int i = 0; i < 1000 && Launcher.currentScreen instanceof GameScreen; i++) {
            GameDriver.frames(1);
        }
        assertTrue(Launcher.currentScreen instanceof MenuScreen);
        // The ending returns to the menu with stage reset to 0.
        assertEquals(0, GameScreen.stage);
    }
}
