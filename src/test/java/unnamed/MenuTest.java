/*
 * Drives the main menu only with key presses and checks each item by the game's state number and
 * GameView fields. choose steps menuCursor to a target index and confirms with 5; the tests use 1
 * for a new game, 2 for Load, 3 for sound, 5 for help, 6 for about and 7 for exit. Every test
 * starts from Phone.toMenu, and a save written before choosing changes where items 1 and 2 lead:
 * Load resumes it, and New game asks first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's items, chosen with the keys as a new user would. */
public class MenuTest
{
    /**
     * Works from wherever the cursor stands, assuming each UP or DOWN press moves menuCursor by
     * one toward the item.
     */
    private static void choose(int item) throws Exception
    {
        Object view = Phone.view();
        while (Phone.getInt(view, "menuCursor") > item)
        {
            Phone.press(Phone.UP);
        }
        while (Phone.getInt(view, "menuCursor") < item)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.KEY_5);
    }

    @Test
    public void newGameGoesThroughThePrologueTitleAndCardIntoChapterOne() throws Exception
    {
        Phone.toMenu();
        choose(1);
        Phone.waitState(18, 2000);
        Object view = Phone.view();
        // On the prologue page (state 18) SOFT_LEFT scrolls the text; SOFT_RIGHT then moves on to
        // the title, state 15.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.getInt(view, "textScroll") > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(15, 2000);
        assertEquals(0, Phone.getInt("GameView", "chapter"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(14, 2000);
        assertEquals("\u591a\u7eb3\u6cf0\u7f57", Phone.get("GameView", "dialogName"));
        // Up to 30 presses of 5 page through the dialog while state 14 lasts; lineIndex must never
        // go back.
        int line = Phone.getInt("GameView", "lineIndex");
        for (int i = 0; i < 30 && Phone.state() == 14; i++)
        {
            Phone.press(Phone.KEY_5);
            assertTrue(Phone.getInt("GameView", "lineIndex") >= line);
        }
        Phone.waitState(4, 8000);
        // The hero is read through the view's stage, and his px x must lie inside the 176 px
        // window starting at cameraX.
        Object hero = Phone.get(Phone.get(view, "stage"), "player");
        Phone.waitFor("the hero on the floor", () -> (Boolean) Phone.get(hero, "onGround"), 3000);
        int x = Phone.getInt(hero, "posX") >> 10;
        int left = Phone.getInt(view, "cameraX") >> 10;
        assertTrue(x > left && x < left + 176);
    }

    @Test
    public void loadWithoutASaveSaysSoAndReturns() throws Exception
    {
        Phone.toMenu();
        choose(2);
        // Without a save Load shows state 26, and SOFT_RIGHT returns to the menu, state 2.
        Phone.waitState(26, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
    }

    @Test
    public void loadResumesTheSavedChapterWithItsScore() throws Exception
    {
        Phone.toMenu();
        // Written before choosing, so Load finds chapter 2 with score 1234 and the chapter starts
        // with that score.
        Level.save(2, 1234);
        choose(2);
        Phone.waitState(15, 2000);
        assertEquals(2, Phone.getInt("GameView", "chapter"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(4, 8000);
        assertEquals(2, Phone.getInt("Scene", "sceneId"));
        assertEquals(1234, Phone.getInt("Sprite2", "score"));
    }

    @Test
    public void newGameOverASaveAsksBeforeStartingOver() throws Exception
    {
        Phone.toMenu();
        Level.save(3, 800);
        choose(1);
        // A save makes New game ask first in state 29: SOFT_RIGHT goes back to the menu, SOFT_LEFT
        // starts over at chapter 0 with score 0.
        Phone.waitState(29, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(29, 2000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(18, 2000);
        assertEquals(0, Phone.getInt("GameView", "chapter"));
        assertEquals(0, Phone.getInt("Sprite2", "score"));
    }

    @Test
    public void soundSettingsAskAndReturnToTheMenu() throws Exception
    {
        Phone.toMenu();
        choose(3);
        Phone.waitState(23, 2000);
        // In state 23 SOFT_LEFT keeps sound on; SOFT_RIGHT below turns it off and leaves
        // currentPlayer at -1.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(2, 2000);
        assertTrue((Boolean) Phone.get("GameView", "soundOn"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(23, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
        assertFalse((Boolean) Phone.get("GameView", "soundOn"));
        assertEquals(-1, Phone.getInt("GameUtils", "currentPlayer"));
    }

    @Test
    public void helpPagesOnAndBackToTheFirstPage() throws Exception
    {
        Phone.toMenu();
        choose(5);
        Phone.waitState(9, 2000);
        Object view = Phone.view();
        int[] metrics = (int[]) Phone.get("GameView", "textMetrics");
        Phone.press(Phone.SOFT_LEFT);
        // The first SOFT_LEFT scrolls by metrics[1]; further presses reach the last page and wrap
        // back to 0 within 10.
        assertEquals(metrics[1], Phone.getInt(view, "textScroll"));
        for (int i = 0; i < 10 && Phone.getInt(view, "textScroll") != 0; i++)
        {
            Phone.press(Phone.SOFT_LEFT);
        }
        assertEquals(0, Phone.getInt(view, "textScroll"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
    }

    @Test
    public void aboutShowsItsPageAndReturns() throws Exception
    {
        Phone.toMenu();
        choose(6);
        Phone.waitState(10, 2000);
        // The about page fills dialogText, which is null again after SOFT_RIGHT returns to the
        // menu.
        assertTrue(((String) Phone.get("GameView", "dialogText")).length() > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2, 2000);
        assertNull(Phone.get("GameView", "dialogText"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.toMenu();
        choose(7);
        // Phone.midlet() reads null once the MIDlet has ended.
        Phone.waitFor("the MIDlet to end", () -> Phone.midlet() == null, 3000);
    }
}
