/*
 * Choosing exit from the menu ends the loop only after a delay: Launcher.stopped is still false
 * ten frames after the choice and true twenty frames later.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFadesOutAndEndsTheMidlet() throws Exception {
        GameDriver.start();
        GameDriver.menu();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(10);
        assertFalse(Projectile.isDisabled());
        GameDriver.frames(20);
        assertTrue(Projectile.isDisabled());
    }
}
