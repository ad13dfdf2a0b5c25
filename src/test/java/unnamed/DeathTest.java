/*
 * Drives the hero into a death and checks what pressing 5 on the screens after it does.
 * dieAtTheNextGrunt picks the nearest type 1 actor ahead of the hero, drops health2 to 1 and walks
 * into it until state 7. Both tests start a new game from the menu; the second first walks the
 * hero far enough for save field 2 to turn positive, and the revive position is derived from that
 * field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Death: at health 0 the taunt, then the revive screen; 5 revives at the checkpoint or restarts. */
public class DeathTest
{
    /** With one health point left, walks right into the next grunt until the taunt shows. */
    static void dieAtTheNextGrunt() throws Exception
    {
        // Keeps the nearest type 1 actor right of the hero: a candidate must lie past the hero's
        // posX and before the best found so far.
        Object grunt = null;
        for (Object a : (Object[]) Phone.get("Scene", "actors"))
        {
            if (a != null && Phone.getInt(a, "type") == 1 && Phone.getInt(a, "posX") > Phone.getInt(Level.hero(), "posX")
                && (grunt == null || Phone.getInt(a, "posX") < Phone.getInt(grunt, "posX")))
            {
                grunt = a;
            }
        }
        // The lambda below needs an effectively final copy of the chosen grunt.
        final Object g = grunt;
        // With one point left, the grunt's first hit is enough to end the hero.
        Phone.set("Player2", "health2", 1);
        Phone.keyDown(Phone.RIGHT);
        // posX >> 10 turns the grunt's fixed-point position into px, the same scale Level.x
        // returns.
        Phone.waitFor("the grunt", () -> (Phone.getInt(g, "posX") >> 10) - Level.x(Level.hero()) < 30, 5000);
        Phone.keyUp(Phone.RIGHT);
        Phone.waitState(7, 10000);
    }

    @Test
    public void withoutACheckpointFiveRestartsTheChapter() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        dieAtTheNextGrunt();
        // Waiting and then checking state 7 again shows the taunt stays until a key is pressed.
        Thread.sleep(300);
        assertEquals(7, Phone.state());
        Phone.press(Phone.KEY_5);
        Phone.waitState(25, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(15, 2000);
        assertEquals(0, Phone.getInt("GameView", "chapter"));
        Phone.playFromTitle();
        assertEquals(40, Level.x(Level.hero()));
        assertEquals(68, Phone.getInt("Player2", "health2"));
    }

    @Test
    public void pastTheCheckpointFiveRevivesThere() throws Exception
    {
        Phone.toMenu();
        Phone.newGame();
        Level.place(330, 193);
        Phone.keyDown(Phone.RIGHT);
        // RIGHT stays held from here into dieAtTheNextGrunt, which presses it again.
        Phone.waitFor("the checkpoint", () -> ChapterEndTest.field(2) > 0, 3000);
        dieAtTheNextGrunt();
        Phone.press(Phone.KEY_5);
        Phone.waitState(25, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
        // Revive x is field 2 times 12 plus 10; a field of 29 gives 358, within the 12 px of 360
        // checked next.
        assertEquals(ChapterEndTest.field(2) * 12 + 10, Level.x(Level.hero()));
        assertTrue(Math.abs(Level.x(Level.hero()) - 360) <= 12);
        assertEquals(68, Phone.getInt("Player2", "health2"));
    }
}
