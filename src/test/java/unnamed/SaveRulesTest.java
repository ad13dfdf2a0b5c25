/*
 * Checks saves, chapter scores and rank across restarts: a helper plays chapter 0 to its exit
 * under a temporary home, saves with 5, restarts the emulator on that home and loads. Tests then
 * read the save record, the score fields and the view's rank through reflection, walking the main
 * and in-game menus by key presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The rules under the chapter end and death: the save record, the chapter score, the rank. */
public class SaveRulesTest
{
    /** What the score screen draws as this chapter's score. */
    private static int chapterScore()
    {
        // Running total minus the view's lastScore: after loading 70000 and setting the total to
        // 70200 this gives 200; after reloading the 70200 save and setting 70300 it gives 100.
        return Phone.getInt("Sprite2", "score") - Phone.getInt(Phone.view(), "lastScore");
    }

    /** Plays chapter 0 to its end with the given score, saves with 5, restarts and loads. */
    private static File saveChapter0AndLoad(int score, boolean checkpoint) throws Exception
    {
        File home = Files.createTempDirectory("phone").toFile();
        Phone.toMenu(home);
        Phone.newGame();
        if (checkpoint)
        {
            Level.place(330, 193);
            Phone.keyDown(Phone.RIGHT);
            // The hero walks right from x 330 until ChapterEndTest.field(2) turns positive, the
            // condition the wait labels the checkpoint.
            Phone.waitFor("the checkpoint", () -> ChapterEndTest.field(2) > 0, 3000);
        }
        Phone.set("Sprite2", "score", score);
        ChapterEndTest.walkIntoTheExit();
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        // Restarting on the same home keeps the file store the save wrote; DOWN then 5 on the main
        // menu loads it and stops at its chapter title, state 15.
        Phone.toMenu(home);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        return home;
    }

    private static void playNextChapter() throws Exception
    {
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        // Up to 10 s, since the chapter loads before play, state 4.
        Phone.waitState(4, 10000);
    }

    @Test
    public void aLoadedSaveCarriesTheChapterAndAFourByteScoreButNoCheckpoint() throws Exception
    {
        File home = saveChapter0AndLoad(70000, true);
        byte[] record = (byte[]) Phone.get("GameUtils", "saveData");
        // The record is 12 bytes, with byte 0 holding the next chapter, 1, after chapter 0 was
        // finished.
        assertEquals(12, record.length);
        assertEquals(1, record[0]);
        assertEquals(80, record[1]);
        assertEquals(1, Phone.getInt("GameView", "chapter"));
        assertEquals(70000, Phone.getInt("Sprite2", "score"));
        // a death before chapter 1's checkpoint replays chapter 1, not at chapter 0's checkpoint
        playNextChapter();
        Phone.set("Player2", "health2", 0);
        Phone.waitState(7, 5000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(25, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(1, Phone.getInt("GameView", "chapter"));
        // the chapter's score counts from the loaded total
        playNextChapter();
        Phone.set("Sprite2", "score", 70200);
        ChapterEndTest.walkIntoTheExit();
        assertEquals(200, chapterScore());
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        // The save written after chapter 1 now holds chapter 2 in field 0 and the total 70200 in
        // field 6.
        assertEquals(2, ChapterEndTest.field(0));
        assertEquals(70200, ChapterEndTest.field(6));
        // and so after a load from the in-game menu, in a new game over the save
        Phone.toMenu(home);
        // With a save on this home, 5 on the first item stops at state 29; the left soft key goes
        // on to a new game.
        Phone.press(Phone.KEY_5);
        Phone.waitState(29, 2000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(15, 2000);
        Phone.playFromTitle();
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(2, Phone.getInt("GameView", "chapter"));
        playNextChapter();
        Phone.set("Sprite2", "score", 70300);
        ChapterEndTest.walkIntoTheExit();
        assertEquals(100, chapterScore());
    }

    @Test
    public void aNewGameOverASaveCountsItsChapterScoreFromZero() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        Phone.set("Sprite2", "score", 400);
        ChapterEndTest.walkIntoTheExit();
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        playNextChapter();
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        Phone.waitState(29, 2000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(15, 2000);
        Phone.playFromTitle();
        ChapterEndTest.walkIntoTheExit();
        // The new game starts at score 0, and lastScore must be 0 too, or the 400 from before
        // would make the chapter score -400.
        assertEquals(0, Phone.getInt("Sprite2", "score"));
        assertEquals(0, chapterScore());
    }

    @Test
    public void eachDeathLowersTheRankByOne() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        DeathTest.dieAtTheNextGrunt();
        Thread.sleep(1000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(25, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        Phone.playFromTitle();
        ChapterEndTest.walkIntoTheExit();
        // One death before this chapter end leaves the rank at 1.
        assertEquals(1, Phone.getInt(Phone.view(), "rank"));
    }
}
