/*
 * Checks the hero's moves by pressing keys and reading his fields through Level. Each test enters
 * a chapter through the Load menu, often puts the hero at a chosen px spot with Level.place, then
 * waits for his x, y or frameIndex sequence to reach the expected values. The floor lies at y 193
 * and the platform at 121; sequences 0, 6, 12, 17, 30 and 32 are waited for as standing, charged
 * attack, ladder, hanging, crouch and low attack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hero's moves (chapters 0 and 1): keys in, positions, sequences, HUD out. */
public class HeroTest
{
    @Test
    public void walksRightWithHealthAndScoreOnTheHud() throws Exception
    {
        Level.enter(0);
        // the HUD first: the grunt at x 120 strikes the hero soon after he walks up to it
        Phone.waitFor("the health bar's fill", () -> Phone.pixel(40, 8) == 0xFFFA00, 2000);
        assertEquals(68, Level.health());
        assertEquals(1, Level.score());
        Phone.keyDown(Phone.RIGHT);
        Phone.waitFor("the hero past x 60", () -> Level.x(Level.hero()) > 60, 3000);
        Phone.keyUp(Phone.RIGHT);
    }

    @Test
    public void jumpsAndLandsOnTheFloor() throws Exception
    {
        Level.enter(1);
        Thread.sleep(700);
        Phone.hold(Phone.UP, 200);
        // Below 160 px means he has left the floor at 193.
        Phone.waitFor("in the air", () -> Level.y(Level.hero()) < 160, 2000);
        Phone.waitFor("landed", () -> Level.y(Level.hero()) == 193 && Level.seq(Level.hero()) == 0, 3000);
    }

    @Test
    public void climbsTheLadderOntoThePlatform() throws Exception
    {
        Level.enter(1);
        Level.place(186, 192);
        Phone.keyDown(Phone.UP);
        Phone.waitFor("on the ladder", () -> Level.seq(Level.hero()) == 12, 3000);
        // The loose bound catches the top of the climb while UP is still held; the exact platform
        // height is checked only after release.
        Phone.waitFor("at the top", () -> Level.y(Level.hero()) <= 125, 6000);
        Phone.keyUp(Phone.UP);
        Phone.waitFor("on the platform", () -> Level.y(Level.hero()) == 121 && Level.seq(Level.hero()) == 0, 2000);
    }

    @Test
    public void downTwiceDropsThroughTheOneWayPlatform() throws Exception
    {
        Level.enter(1);
        Level.place(240, 120);
        Phone.hold(Phone.DOWN, 200);
        Phone.waitFor("crouched", () -> Level.seq(Level.hero()) == 30, 2000);
        // After the pause the hero must still be on the platform: one DOWN only crouches, the
        // second drops him through.
        Thread.sleep(600);
        assertEquals(121, Level.y(Level.hero()));
        Phone.hold(Phone.DOWN, 200);
        Phone.waitFor("on the floor", () -> Level.y(Level.hero()) == 193, 3000);
    }

    @Test
    public void holdingUpAtALedgeHangsThenClimbsOnTop() throws Exception
    {
        Level.enter(1);
        Level.place(60, 192);
        // Walks left up to the block's edge, where holding UP makes him hang (17) and then climb
        // onto it at y 145.
        Phone.hold(Phone.LEFT, 500);
        Thread.sleep(700);
        Phone.keyDown(Phone.UP);
        Phone.waitFor("hanging", () -> Level.seq(Level.hero()) == 17, 3000);
        Phone.waitFor("on top of the block", () -> Level.y(Level.hero()) == 145 && Level.seq(Level.hero()) == 0, 4000);
        Phone.keyUp(Phone.UP);
    }

    @Test
    public void fiveAttacksAndKillsAGruntForTwoHundred() throws Exception
    {
        Level.enter(0);
        // Gives the grunt time to approach before 5 is pressed.
        Thread.sleep(1000);
        // Score starts at 1, so passing 1 means the grunt died; its 200 gives 201.
        Level.attackUntilScoreAbove(1, 20000);
        assertEquals(201, Level.score());
    }

    @Test
    public void fiveWhileCrouchedSwingsTheLowAttack() throws Exception
    {
        Level.enter(1);
        Level.place(130, 192);
        Phone.hold(Phone.DOWN, 200);
        Phone.waitFor("crouched", () -> Level.seq(Level.hero()) == 30, 2000);
        Phone.hold(Phone.KEY_5, 200);
        Phone.waitFor("low attack", () -> Level.seq(Level.hero()) == 32, 2000);
    }

    @Test
    public void holdingZeroChargesAStrongerAttack() throws Exception
    {
        Level.enter(1);
        Level.place(130, 192);
        Phone.hold(Phone.KEY_0, 200);
        Phone.waitFor("the charged attack", () -> Level.seq(Level.hero()) == 6, 2000);
        // The charged sequence 6 sets attackPower to 18.
        assertEquals(18, Phone.getInt("Player2", "attackPower"));
    }
}
