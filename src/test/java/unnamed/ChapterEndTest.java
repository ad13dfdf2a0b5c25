package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Chapter end: the exit, the victory pose, the score screen, the save and the next chapter. */
public class ChapterEndTest
{
    /** A field of the save record in memory (GameUtils.getSaveField). */
    static int field(int pos) throws Exception
    {
        return (Integer) Phone.gameClass("GameUtils").getMethod("getSaveField", int.class).invoke(null, pos);
    }

    /** Walks the hero from near the exit into it; returns once the score screen shows. */
    static void walkIntoTheExit() throws Exception
    {
        Level.place(680, 193);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitFor("the victory pose", () -> Phone.getInt(Level.hero(), "frameIndex") == 39, 5000);
        Phone.keyUp(Phone.RIGHT);
        Phone.waitState(21, 5000);
    }

    @Test
    public void theExitLeadsToTheScoreScreenAndFiveSavesAndGoesOn() throws Exception
    {
        File home = Files.createTempDirectory("phone").toFile();
        Phone.toMenu(home);
        Phone.newGame();
        // the chapter's kills (a shortcut: scoring itself is not this job)
        Phone.set("Sprite2", "score", 400);
        walkIntoTheExit();
        assertEquals(0, Phone.getInt("GameView", "chapter"));
        assertEquals(400, Phone.getInt("Sprite2", "score"));
        assertEquals(0, Phone.getInt(Phone.view(), "lastScore"));
        assertEquals(0, Phone.getInt(Phone.view(), "rank"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(1, Phone.getInt("GameView", "chapter"));
        assertEquals(1, field(0));
        assertEquals(400, field(6));
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(4, 10000);
        assertEquals(1, Phone.getInt("Scene", "sceneId"));
        assertEquals(40, Level.x(Level.hero()));
        // chapter 1 leads through a story page to chapter 2, and chapter 2 through a dialog card to 3
        walkIntoTheExit();
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(4, 10000);
        assertEquals(2, Phone.getInt("Scene", "sceneId"));
        walkIntoTheExit();
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(3, Phone.getInt("GameView", "chapter"));
        assertEquals(3, field(0));
        Phone.playFromTitle();
        assertEquals(3, Phone.getInt("Scene", "sceneId"));
        // Load game resumes there after the emulator is restarted
        Phone.toMenu(home);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(3, Phone.getInt("GameView", "chapter"));
        assertEquals(400, Phone.getInt("Sprite2", "score"));
        Phone.playFromTitle();
        assertEquals(3, Phone.getInt("Scene", "sceneId"));
    }
}
