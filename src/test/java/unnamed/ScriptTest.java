package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scripted events: hint and ambush screens, waves with the camera held, items, checkpoints. */
public class ScriptTest
{
    /** Command 6, 11 (chapter 3, x 84..96): the card shows the hint's lines; 5 returns to play. */
    @Test
    public void theDirectionHintShowsItsLinesAndFiveReturnsToPlay() throws Exception
    {
        Level.enter(2);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitState(22, 3000);
        Phone.keyUp(Phone.RIGHT);
        assertEquals(true, Phone.get("GameView", "useDirectionKeys"));
        // the lines' colour, 0xFCFF4D, inside the card (x 12..162, y 98..182)
        Phone.waitFor("the hint's lines on its card", () -> Phone.count(0xfcff4d, 12, 98, 151, 85) > 0, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
    }

    @Test
    public void theAmbushWarningShowsAndFiveReturnsToPlay() throws Exception
    {
        Level.enter(3);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitState(28, 3000);
        Phone.keyUp(Phone.RIGHT);
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
    }

    @Test
    public void theCameraHoldsWhileAWaveComes() throws Exception
    {
        Level.enter(1);
        Level.place(580, 192);
        Phone.hold(Phone.RIGHT, 400);
        Phone.waitFor("the camera held", () -> Boolean.TRUE.equals(Phone.get(Phone.view(), "followTarget")), 2000);
        int cameraX = Phone.getInt(Phone.view(), "cameraX");
        Phone.waitFor("a grunt of the wave", () -> Level.count(1) > 0, 4000);
        Phone.hold(Phone.RIGHT, 400);
        assertEquals(cameraX, Phone.getInt(Phone.view(), "cameraX"));
    }

    @Test
    public void anItemAndABonusAppear() throws Exception
    {
        Level.enter(2);
        Level.place(270, 192);
        Phone.hold(Phone.RIGHT, 1000);
        Phone.waitFor("the bonus", () -> Level.count(32) > 0, 2000);
        Phone.waitFor("the item", () -> Level.count(29) > 0, 2000);
    }

    @Test
    public void passingTheCheckpointKeepsIt() throws Exception
    {
        Level.enter(0);
        Level.place(330, 192);
        Phone.hold(Phone.RIGHT, 800);
        Class<?> utils = Phone.gameClass("GameUtils");
        Phone.waitFor("checkpoint kept", () -> (Integer) utils.getMethod("getSaveField", int.class).invoke(null, 2) == 29, 2000);
        assertEquals(14, utils.getMethod("getSaveField", int.class).invoke(null, 4));
    }

    /** Command 4 from the right (side 0): the wave's enemy starts 16 px past the view's right edge. */
    @Test
    public void aWaveFromTheRightStartsPastTheView() throws Exception
    {
        Level.enter(5);
        Level.place(590, 192);
        Phone.hold(Phone.RIGHT, 300);
        Phone.waitFor("a shooter of the wave", () -> Level.count(2) > 0, 6000);
        int cameraX = Phone.getInt(Phone.view(), "cameraX") >> 10;
        assertEquals(cameraX + 176 + 16, Level.x(Level.find(2)));
    }

    /** Command 5: a reverse wave puts grunts and leapers by turns inside the view. */
    @Test
    public void aReverseWaveDropsEnemiesIntoTheView() throws Exception
    {
        Level.enter(3);
        Phone.set("Player2", "health2", 68 * 3);
        Level.place(650, 192);
        Phone.hold(Phone.RIGHT, 500);
        Phone.waitFor("a grunt and a leaper", () -> Level.count(1) > 0 && Level.count(3) > 0, 6000);
        int cameraX = Phone.getInt(Phone.view(), "cameraX") >> 10;
        for (int type = 1; type <= 3; type += 2)
        {
            int x = Level.x(Level.find(type));
            assertTrue("x " + x + " camera " + cameraX, x > cameraX && x < cameraX + 176);
        }
        // at row 20 every column is blocked (above the map is wall): the fallback x is taken
        Object grunt = Level.find(1);
        assertEquals(700 << 10, grunt.getClass().getMethod("findSpawnX", int.class, int.class).invoke(grunt, 700, 20));
    }

    /** Command 3, mode 0 (chapter 2, x 620): the hero is moved back to x 490 at once. */
    @Test
    public void anInstantWarpMovesTheHeroBack() throws Exception
    {
        Level.enter(2);
        Level.place(600, 192);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitFor("warped back", () -> Level.x(Level.hero()) < 560, 3000);
        Phone.keyUp(Phone.RIGHT);
        assertEquals(4, Phone.state());
    }

    /** Command 3, mode 1 (chapter 6, x 500): the iris closes (state 16) and the hero lands at x 610. */
    @Test
    public void anIrisWarpMovesTheHeroOn() throws Exception
    {
        Level.enter(6);
        Level.place(480, 192);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitState(16, 3000);
        Phone.keyUp(Phone.RIGHT);
        Phone.waitState(4, 5000);
        assertEquals(610, Level.x(Level.hero()));
    }

    /**
     * Command 2: walking into the exit ends chapters 1, 2, 3, 5 and 6 with the score screen (state
     * 21); from there 5 and the right soft key lead on to the next chapter.
     */
    @Test
    public void eachChapterEndsAtItsExit() throws Exception
    {
        for (int chapter : new int[] {1, 2, 3, 5, 6})
        {
            if (chapter == 1 || chapter == 5)
            {
                Level.enter(chapter);
            }
            else
            {
                onTo(chapter);
            }
            Level.place(chapter == 2 ? 730 : 710, 192);      // chapter 2: past its exit door
            Phone.keyDown(Phone.RIGHT);
            Phone.waitState(21, 5000);
            Phone.keyUp(Phone.RIGHT);
        }
    }

    /** From the score screen, through the chapter's pages, into play in the given chapter. */
    private static void onTo(int chapter) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (Phone.state() != 4 || Phone.getInt("GameView", "chapter") != chapter)
        {
            assertTrue("state " + Phone.state(), System.currentTimeMillis() < end);
            int state = Phone.state();
            if (state == 21 || state == 15 || state == 14)
            {
                Phone.press(Phone.KEY_5);
            }
            else if (state == 18)
            {
                Phone.press(Phone.SOFT_RIGHT);
            }
            else
            {
                Thread.sleep(50);
            }
        }
    }
}
