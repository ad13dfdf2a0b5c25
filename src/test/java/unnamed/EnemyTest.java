package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemies come at the hero, hit him, are hit, die, score and drop what their record says. */
public class EnemyTest
{
    @Test
    public void aGruntComesAndHitsTheHero() throws Exception
    {
        Level.enter(0);
        int x = Level.x(Level.actor(1));
        Phone.waitFor("the grunt's hit", () -> Level.health() < 68, 10000);
        assertTrue(Level.x(Level.actor(1)) < x);
    }

    @Test
    public void aKilledGruntDropsHealthThatHeals() throws Exception
    {
        Level.enter(0);
        Level.attackUntilScoreAbove(201, 40000);          // the grunt at 120, then the one at 240
        assertEquals(401, Level.score());
        Phone.waitFor("the health pickup", () -> Level.count(23) == 1, 2000);
        Phone.set("Player2", "health2", 30);
        walkUntil(() -> Level.count(23) == 0);
        assertEquals(68, Level.health());
    }

    @Test
    public void aKilledGruntDropsTheCard() throws Exception
    {
        Level.enter(3);
        Phone.set("Player2", "health2", 68 * 3);            // outlasts the type 4 on the way
        Level.place(200, 192);
        Level.attackUntilScoreAbove(200, 40000);         // the grunt (200), maybe the type 4 (20)
        Phone.waitFor("the card", () -> Level.count(19) == 1, 2000);
        walkUntil(() -> Level.count(19) == 0);
        assertEquals(true, Phone.get("Player2", "bonusCollected"));
    }

    /**
     * Type 2 keeps its distance and shoots (type 12); the charged strike fells it and it drops the card.
     * Facing left, its shot starts 12 px ahead of it and bursts 80 px further on, where it reaches a
     * hero standing 80 px away, the far end of its range. The leaper (type 3) beside it stays off the
     * stage: it would reach the hero first and knock him out of the burst.
     */
    @Test
    public void aShooterHitsFromAfarAndDropsTheCard() throws Exception
    {
        Level.enter(1);
        keepOff(3);
        Level.place(440, 192);                            // facing the shooter at 520
        Object shooter = Level.find(2);
        Phone.waitFor("a shot", () -> Level.count(12) == 1, 20000);
        Phone.waitFor("its hit", () -> Level.health() < 68, 8000);
        assertEquals(58, Level.health());                 // a shot takes 10
        // knocked back 40 px, the hero gets up while the shooter closes in to 80 px again
        Phone.waitFor("the hero up, the shooter within the charged strike's reach (60 + 48 px)",
            () -> Level.seq(Level.hero()) == 0 && Level.x(shooter) - Level.x(Level.hero()) <= 108, 10000);
        Phone.keyDown(Phone.KEY_0);
        Phone.waitFor("the charge", () -> Level.seq(Level.hero()) != 0, 2000);
        Phone.keyUp(Phone.KEY_0);
        Phone.waitFor("the shooter felled", () -> !Level.active(shooter), 5000);
        assertEquals(201, Level.score());
        Phone.waitFor("its card", () -> Level.count(19) == 1, 2000);
    }

    /** Type 3 walks up to leap; the charged strike fells it in one blow, it scores 200 and drops health. */
    @Test
    public void aLeaperFallsToTheChargedStrikeAndDropsHealth() throws Exception
    {
        Level.enter(1);
        Level.place(330, 192);
        Object leaper = Level.find(3);
        int x = Level.x(leaper);
        Phone.hold(Phone.KEY_0, 200);
        Phone.waitFor("the leaper coming", () -> Level.x(leaper) < x, 3000);
        Phone.waitFor("the leaper felled", () -> !Level.active(leaper), 6000);
        int score = Level.score();
        assertTrue("score " + score, score == 201 || score == 401);   // the dash may fell the shooter too
        Phone.waitFor("its health", () -> Level.count(23) == 1, 2000);
    }

    /** Type 4 grabs the hero (seq 29) and drains him; a hit throws it off and it dies on landing for 20. */
    @Test
    public void aGrabberDrainsTheHeroUntilHit() throws Exception
    {
        Level.enter(3);
        Level.place(180, 192);
        Phone.waitFor("the grab", () -> Level.seq(Level.hero()) == 29, 8000);
        int health = Level.health();
        Phone.waitFor("the drain", () -> Level.health() < health, 3000);
        Level.attackUntilScoreAbove(1, 6000);
        assertEquals(21, Level.score());
    }

    /** Type 14 flies at the hero; one hit removes it, for no score. */
    @Test
    public void aFlyerFallsToOneHit() throws Exception
    {
        Level.enter(5);
        Level.place(150, 192);
        Object flyer = Level.find(14);
        int x = Level.x(flyer);
        for (int i = 0; i < 20 && Level.active(flyer); i++)
        {
            Phone.hold(Phone.KEY_5, 150);
        }
        assertTrue(Level.x(flyer) < x);
        assertEquals(false, Level.active(flyer));
        assertEquals(68, Level.health());
        assertEquals(1, Level.score());
    }

    /** Type 15 stands still, takes 3 a hit and at 0 breaks, dropping the card, for no score. */
    @Test
    public void aCrateBreaksAndDropsTheCard() throws Exception
    {
        Level.enter(6);
        Level.place(210, 192);
        Object crate = Level.find(15);
        for (int i = 0; i < 16 && Level.active(crate); i++)
        {
            Phone.hold(Phone.KEY_5, 150);
            Thread.sleep(100);
            int health = Phone.getInt(crate, "health");
            assertTrue("health " + health, health % 3 == 0);
        }
        Phone.waitFor("its card", () -> Level.count(19) == 1, 2000);
        assertEquals(240, Level.x(crate));
        assertEquals(1, Level.score());
    }

    /** Marks the not yet spawned actors of a type as gone for good, as the stage does with the felled. */
    private static void keepOff(int type)
    {
        byte[][] spawnData = (byte[][]) Phone.get("Scene", "spawnData");
        boolean[] blocked = (boolean[]) Phone.get("Scene", "blocked");
        for (int slot = 0; slot < blocked.length; slot++)
        {
            blocked[slot] |= spawnData[slot] != null && spawnData[slot][0] == type;
        }
    }

    /** Walks right in short steps until the check holds (the drop lies ahead of the hero). */
    private static void walkUntil(Phone.Check check) throws Exception
    {
        for (int i = 0; i < 20 && !check.ok(); i++)
        {
            Phone.hold(Phone.RIGHT, 150);
            Thread.sleep(100);
        }
        assertTrue(check.ok());
    }
}
