/*
 * Drives stage 1 into play through GameDriver and tests the pause menu that the right soft key
 * opens. Keys are held back while the field dims, and both the resume entry and the right soft key
 * return to state 9 with scrollBase unchanged. Calling hideNotify also pauses, and a typed
 * star-hash sequence jumps to state 11 with the stage advanced. Every test shares the one emulator
 * started in @BeforeClass and the static GameScreen fields.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu of play: resume and the stage skip. Quitting is QuitTest's. */
public class PauseTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    @Test
    public void thePauseMenuDimsWaitsAndResumes() {
        GameScreen game = GameDriver.play(1);
        GameDriver.keys("RRR");
        GameDriver.frames(25);
        // Recorded after some marching, so resuming can be shown to leave the view where it was.
        int scrollBase = game.scrollBase;
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(15, GameScreen.state);
        // Keys wait while the field dims.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(1);
        assertEquals(15, GameScreen.state);
        GameDriver.frames(20);
        assertEquals(GameDriver.colour("ui4"), GameDriver.pixel(55, 125));
        // DOWN then UP lands back on the first entry, which FIRE resumes; QuitTest shows that DOWN
        // alone reaches quitting.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(9, GameScreen.state);
        assertEquals(scrollBase, game.scrollBase);
        // The right soft key resumes too, and a call coming in pauses play.
        new Launcher().hideNotify();
        GameDriver.frames(1);
        assertEquals(15, GameScreen.state);
        // The dimming has to finish again before the right soft key is taken.
        GameDriver.frames(20);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(9, GameScreen.state);
    }

    @Test
    public void typingStarHashThreeTimesInThePauseMenuClearsTheStage() {
        GameDriver.play(1);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // The characters themselves are passed as key codes, three rounds of '*' then '#'; stage
        // goes from 1 to 2.
        for (int i = 0; i < 3; i++) {
            GameDriver.press('*');
            GameDriver.press('#');
        }
        assertEquals(11, GameScreen.state);
        assertEquals(2, GameScreen.stage);
    }
}
