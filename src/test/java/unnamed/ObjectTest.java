/*
 * Checks chapter 2 and 3 objects in the running game: each test enters a chapter, puts the hero at
 * a fixed spot, presses keys through Phone and polls until an actor, screen state or position
 * appears, failing on a timeout that names the awaited condition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Doors, switches, platforms and turrets (chapters 2 and 3). */
public class ObjectTest
{
    @Test
    public void upAtADoorWarpsThroughTheIris() throws Exception
    {
        Level.enter(2);
        Level.place(196, 192);
        Phone.keyDown(Phone.UP);
        // UP stays held until the hero's sequence reaches 35, then the warp passes state 16 before
        // play, state 4, resumes.
        Phone.waitFor("door pose", () -> Level.seq(Level.hero()) == 35, 2000);
        Phone.keyUp(Phone.UP);
        Phone.waitState(16, 3000);
        Phone.waitState(4, 5000);
        Phone.waitFor("landed past the door", () -> Level.x(Level.hero()) == 550 && Level.y(Level.hero()) == 193, 3000);
    }

    @Test
    public void aSwitchOpensTheExitDoor() throws Exception
    {
        Level.enter(2);
        Level.place(650, 192);
        Phone.hold(Phone.UP, 200);
        // The door's sequence must reach 1 before the walk right can reach the score screen, state
        // 21.
        Object door = Level.actor(4);
        Phone.waitFor("door open", () -> Level.seq(door) == 1, 2000);
        Phone.hold(Phone.RIGHT, 1200);
        Phone.waitState(21, 5000);
    }

    @Test
    public void aTurretFires() throws Exception
    {
        Level.enter(2);
        Level.place(370, 192);
        Phone.waitFor("a beam", () -> Level.count(37) > 0, 4000);
    }

    @Test
    public void aSwitchWithoutTheCardShowsTheCardScreen() throws Exception
    {
        Level.enter(3);
        Level.place(590, 192);
        Phone.hold(Phone.UP, 200);
        Phone.waitState(19, 2000);
    }

    @Test
    public void withTheCardTheSwitchStartsTheLift() throws Exception
    {
        Level.enter(3);
        // Set before the switch press, so the switch takes the card branch rather than opening
        // state 19.
        Phone.set("Player2", "bonusCollected", true);
        Level.place(590, 192);
        Object lift = Level.actor(4);
        // The lift's y is read before the press; any change within 3 s passes.
        int y = Level.y(lift);
        Phone.hold(Phone.UP, 200);
        Phone.waitFor("lift moving", () -> Level.y(lift) != y, 3000);
    }

    @Test
    public void aMovingPlatformCarriesTheHero() throws Exception
    {
        Level.enter(3);
        Level.place(456, 150);
        Object platform = Level.actor(3);
        // Re-placed at the platform's current x and at height 150 to stand on it; after 1.5 s his
        // x must differ and he must still be above floor height 192.
        Level.place(Level.x(platform), 150);
        int x = Level.x(Level.hero());
        Thread.sleep(1500);
        System.out.println("platform " + Level.x(platform) + " hero " + Level.x(Level.hero()) + "," + Level.y(Level.hero()));
        assertTrue(Level.x(Level.hero()) != x);
        assertTrue(Level.y(Level.hero()) < 192);
    }

    /** The variant 2 turret (chapter 2, x 520, facing left) fires shots (type 21) that knock the hero back. */
    @Test
    public void aShotTurretKnocksTheHeroBack() throws Exception
    {
        Level.enter(2);
        Level.place(500, 192);
        Phone.waitFor("a shot", () -> Level.count(21) > 0, 4000);
        Phone.waitFor("its hit", () -> Level.health() < 68, 6000);
        Phone.waitFor("knocked back to the left", () -> Level.x(Level.hero()) < 490, 2000);
    }
}
