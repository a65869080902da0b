/*
 * Plays stages 2 and 3 with the sms Connection stub's paid flag set each way and
 * BaseScreen.retryCount reset, then follows the offer shown in state 18. The left soft key starts
 * the sending on its own thread, so the tests poll with real sleeps instead of running frames.
 * Unpaid leads to state 20 and then the menu, with retryCount still 0. Paid takes two messages,
 * the count reaching 1 and then 2, before play resumes in state 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Play from stage 2 on is bought by SMS. In the emulator every message fails: unpaid. */
public class PurchaseTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    /** Runs frames while the payment thread sends, until the state is no longer from. */
    private static void waitWhile(int from) throws InterruptedException {
        // Polls every 20 ms and gives up after 100 tries, about two seconds; the caller's assert
        // then reports the state still unchanged.
        for (int i = 0; i < 100 && GameScreen.state == from; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void unpaidTheOfferFailsAndLeavesForTheMenu() throws Exception {
        // With paid false the stub's open returns null, so every send fails.
        org.microemu.cldc.sms.Connection.paid = false;
        // Static and shared with the other test classes in this JVM; StageTest sets it to 2.
        BaseScreen.retryCount = 0;
        GameDriver.play(2);
        assertEquals(18, GameScreen.state);
        assertEquals(GameDriver.colour("temp"), GameDriver.pixel(120, 100));
        GameDriver.press(GameDriver.LEFT_SOFT);
        waitWhile(18);
        assertEquals(20, GameScreen.state);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // In state 20 the left soft key starts nothing new: after 300 ms the state is still 20.
        Thread.sleep(300);
        assertEquals(20, GameScreen.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertTrue(Launcher.currentScreen instanceof MenuScreen);
        assertEquals(0, BaseScreen.retryCount);
    }

    @Test
    public void paidPlayResumesAfterTheSecondMessage() throws Exception {
        org.microemu.cldc.sms.Connection.paid = true;
        BaseScreen.retryCount = 0;
        GameDriver.play(3);
        assertEquals(18, GameScreen.state);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // One message only moves the count off 0; the offer stays up until the second.
        for (int i = 0; i < 100 && BaseScreen.retryCount == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(18, GameScreen.state);
        GameDriver.press(GameDriver.LEFT_SOFT);
        waitWhile(18);
        assertEquals(9, GameScreen.state);
        assertEquals(2, BaseScreen.retryCount);
    }
}
