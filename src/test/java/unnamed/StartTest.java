/*
 * Launches the game through the Phone helper and checks the start-up flow: the splash pages, both
 * answers to the sound prompt, and the main menu's cursor. Each test calls Phone.start or
 * Phone.toMenu before anything else, then waits for a state or field before pressing keys or
 * reading values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Launch: the splash pages, the sound prompt, the title and the main menu. */
public class StartTest
{
    @Test
    public void launchShowsTheSplashPagesThenTheSoundPrompt() throws Exception
    {
        Phone.start();
        Object view = Phone.view();
        // The array is indexed by page number 1..3, so slot 0 is never written.
        int[] colours = new int[4];
        for (int page = 1; page <= 3; page++)
        {
            // The lambda can only capture an effectively final variable, and page changes on every
            // pass.
            final int phase = page;
            Phone.waitFor("splash page " + page, () -> Phone.getInt(view, "splashPhase") == phase, 3000);
            // The pause gives the page time to draw before the pixel at (88, 104) is sampled.
            Thread.sleep(300);
            colours[page] = Phone.pixel(88, 104);
        }
        // Only neighbouring pages are compared, so pages 1 and 3 may share a colour.
        assertNotEquals(colours[1], colours[2]);
        assertNotEquals(colours[2], colours[3]);
        Phone.waitState(23, 3000);
    }

    @Test
    public void yesTurnsTheTitleMusicOn() throws Exception
    {
        Phone.start();
        Phone.waitState(23, 8000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(24, 2000);
        assertTrue((Boolean) Phone.get("GameView", "soundOn"));
        assertEquals(0, Phone.getInt("GameUtils", "currentPlayer"));
    }

    @Test
    public void noLeavesTheSoundOff() throws Exception
    {
        Phone.start();
        Phone.waitState(23, 8000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(24, 2000);
        assertFalse((Boolean) Phone.get("GameView", "soundOn"));
        assertEquals(-1, Phone.getInt("GameUtils", "currentPlayer"));
    }

    @Test
    public void fiveOnTheTitleLoadsTheMainMenu() throws Exception
    {
        Phone.toMenu();
        assertEquals(1, Phone.getInt(Phone.view(), "menuCursor"));
        // the menu draws its frame from the HUD sheet that loading brought in
        assertTrue(Phone.get("Scene", "hudIcons") != null);
    }

    @Test
    public void theMenuCursorStopsAtTheFirstAndLastItem() throws Exception
    {
        Phone.toMenu();
        Object view = Phone.view();
        // Pressing Up on the first item leaves the cursor at 1 instead of wrapping.
        Phone.press(Phone.UP);
        assertEquals(1, Phone.getInt(view, "menuCursor"));
        // Eight presses are more than the six steps from item 1 to item 7, so the cursor must stop
        // at 7; the next Up then shows it can still move.
        for (int i = 0; i < 8; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals(7, Phone.getInt(view, "menuCursor"));
        Phone.press(Phone.UP);
        assertEquals(6, Phone.getInt(view, "menuCursor"));
    }
}
