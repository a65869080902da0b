/*
 * Starts the shared emulator itself, opens the pause menu in stage 1, picks its second entry and
 * checks state 999 and that Projectile reports disabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {

    @Test
    public void quittingFromThePauseMenuEndsTheMidlet() throws Exception {
        GameDriver.start();
        GameDriver.play(1);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.frames(20);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(999, GameScreen.state);
        assertTrue(Projectile.isDisabled());
    }
}
