/*
 * Checks the in-game menu and the screens after play by driving the whole game from its main menu:
 * each test reaches play with Phone.newGame, then moves through states by key presses and asserts
 * both the state and the highlighted menu label read back through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving play: the in-game menu (left soft key, pause) and the screens that follow play. */
public class PlayFlowTest
{
    /**
     * The label comes from the static menuItems array indexed by the view's menuCursor, so it
     * follows the cursor after each press.
     */
    private static String item() throws Exception
    {
        Object view = Phone.view();
        return ((String[]) Phone.get("GameView", "menuItems"))[Phone.getInt(view, "menuCursor")];
    }

    @Test
    public void pauseAndTheLeftSoftKeyOpenTheMenuWhoseFirstItemReturnsToPlay() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        Level.place(200, 193);
        Thread.sleep(300);
        int x = Level.x(Level.hero());
        // what the host does when its window is iconified and restored
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        // Pausing alone switches to the menu, state 2, with the cursor on its first item; resuming
        // must leave the menu up rather than restart play.
        assertEquals(2, Phone.state());
        assertEquals("\u8fd4\u56de\u6e38\u620f", item());
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        Thread.sleep(300);
        assertEquals(2, Phone.state());
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.state());
        assertEquals("\u8fd4\u56de\u6e38\u620f", item());
        Phone.hold(Phone.RIGHT, 300);
        // Holding right while the menu is up must not move the hero from the x recorded before the
        // pause.
        assertEquals(x, Level.x(Level.hero()));
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
        assertEquals(0, Phone.getInt("GameView", "chapter"));
        assertEquals(x, Level.x(Level.hero()));
        // the other items work as from the main menu
        Phone.press(Phone.SOFT_LEFT);
        // Four presses down from the first item reach the fifth item, which opens state 9; the
        // right soft key returns to the menu each time.
        for (int i = 0; i < 4; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals("\u5e2e\u52a9", item());
        Phone.press(Phone.KEY_5);
        Phone.waitState(9, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("\u8f7d\u5165\u6e38\u620f", item());
        Phone.press(Phone.KEY_5);
        Phone.waitState(26, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
        Phone.press(Phone.UP);
        assertEquals("\u65b0\u6e38\u620f", item());
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        assertEquals(0, Phone.getInt("GameView", "chapter"));
    }

    @Test
    public void fivesPressedInPlayDoNotPassTheScreensThatFollowIt() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.set("Player2", "health2", 0);
        Phone.waitState(7, 5000);
        // The 500 ms pauses give any press left over from play time a chance to act; the state
        // must still be 7 here, and later 25 and 21.
        Thread.sleep(500);
        assertEquals(7, Phone.state());
        Phone.press(Phone.KEY_5);
        Phone.waitState(25, 2000);
        Thread.sleep(500);
        assertEquals(25, Phone.state());
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        Phone.playFromTitle();
        Level.place(680, 193);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        ChapterEndTest.walkIntoTheExit();
        Thread.sleep(500);
        assertEquals(21, Phone.state());
    }
}
