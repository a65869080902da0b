import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the menu and its items: help, settings, the tactic atlas and about. */
public class MenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    /** Chooses menu item n, counting right from "new game". */
    private static void choose(int item) {
        GameDriver.menu();
        for (int i = 0; i < item; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(20);
    }

    @Test
    public void startShowsTheLogosFadesInAndScrollsUpToTheMenu() {
        Launcher.currentScreen = new MenuScreen(100);
        GameDriver.frames(1);
        assertEquals(GameDriver.colour("logo0"), GameDriver.pixel(120, 160));
        GameDriver.frames(26);
        assertEquals(GameDriver.colour("logo2"), GameDriver.pixel(120, 160));
        GameDriver.frames(30);
        // Fading in: darker than the background, but no longer black.
        int fading = GameDriver.pixel(120, 160);
        assertNotEquals(0, fading);
        assertNotEquals(GameDriver.colour("bk"), fading);
        GameDriver.frames(200);
        assertEquals(GameDriver.colour("word"), GameDriver.pixel(120, 30));
        assertEquals(GameDriver.colour("menu"), GameDriver.pixel(120, 290));
    }

    @Test
    public void leftAndRightMoveTheSelectionWithASlideAndWrap() {
        GameDriver.menu();
        GameDriver.press(GameDriver.RIGHT);
        // The new item slides in from 80 px to the right.
        assertEquals(GameDriver.colour("menu"), GameDriver.pixel(230, 290));
        GameDriver.frames(10);
        assertEquals(GameDriver.colour("menuBk"), GameDriver.pixel(230, 290));
        // From item 1, two steps left wrap round to item 6 and one more gives item 5, about.
        GameDriver.keys("LLL");
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(10, MenuScreen.screenState);
    }

    @Test
    public void helpShowsItsPageAndTheRightSoftKeyReturns() {
        choose(2);
        assertEquals(8, MenuScreen.screenState);
        assertEquals(0xFFFFFF, brightestNear(100, 20));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, MenuScreen.screenState);
        // The selection is kept: fire opens help again.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(8, MenuScreen.screenState);
    }

    /** OR of the pixels in the 60 x 16 box at x,y: white where text is drawn. */
    private static int brightestNear(int x, int y) {
        int or = 0;
        for (int dx = 0; dx < 60; dx++) {
            for (int dy = 0; dy < 16; dy++) {
                or |= GameDriver.pixel(x + dx, y + dy);
            }
        }
        return or;
    }

    @Test
    public void settingsFlipTheSoundAndFireClosesThem() {
        choose(3);
        assertEquals(GameDriver.colour("menu"), GameDriver.pixel(60, 290));
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        boolean first = BaseScreen.soundStatus();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(!first, BaseScreen.soundStatus());
    }

    @Test
    public void theTacticAtlasShowsTheGridAndTheDetailOfAnUnlockedSlot() {
        choose(4);
        assertEquals(9, MenuScreen.screenState);
        assertEquals(GameDriver.colour("miniCard"), GameDriver.pixel(65, 65));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0x0000FF, GameDriver.pixel(120, 200));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.pixel(120, 250));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, MenuScreen.screenState);
    }

    @Test
    public void aboutShowsItsPageAndTheRightSoftKeyReturns() {
        choose(5);
        assertEquals(10, MenuScreen.screenState);
        assertEquals(0xFFFFFF, brightestNear(100, 20));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, MenuScreen.screenState);
    }
}
