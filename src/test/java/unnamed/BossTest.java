package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boss fights of chapters 5 and 8 (GameView.chapter 4 and 7), the ending and the end screen. */
public class BossTest
{
    static final String BOSS_NAME = "\u65af\u96f7\u5fb7";

    /** Main menu, a save at the given chapter written through the game's GameUtils, then Load. */
    static void loadChapter(int chapter) throws Exception
    {
        Phone.toMenu();
        Level.save(chapter, 100);
        Phone.press(Phone.DOWN);
        Phone.hold(Phone.FIRE, 150);
        Phone.waitState(15, 3000);
        assertEquals(chapter, Phone.getInt("GameView", "chapter"));
    }

    static Object actor(int slot)
    {
        return ((Object[]) Phone.get("Scene", "actors"))[slot];
    }

    static boolean active(Object actor)
    {
        return actor != null && (Boolean) Phone.get(actor, "active");
    }

    static int held(int n)
    {
        return Phone.getInt("PlayerSprite", "decoySlot" + n);
    }

    /** The boss itself: the active type 26 that is not one of the decoys. */
    static Object boss()
    {
        Object[] actors = (Object[]) Phone.get("Scene", "actors");
        for (int i = 0; i < actors.length; i++)
        {
            if (active(actors[i]) && Phone.getInt(actors[i], "type") == 26 && i != held(1) && i != held(2) && i != held(3))
            {
                return actors[i];
            }
        }
        return null;
    }

    /** Walks right until the boss comes into view and its dialog opens. */
    static void walkToBoss() throws Exception
    {
        Phone.waitState(4, 8000);
        Phone.keyDown(Phone.RIGHT);
        try
        {
            Phone.waitFor("the boss's dialog", () -> Phone.state() == 20, 20000);
        }
        finally
        {
            Phone.keyUp(Phone.RIGHT);
        }
        Phone.waitFor("the boss's name", () -> BOSS_NAME.equals(Phone.get("GameView", "dialogName")), 1000);
    }

    /** Presses 5 through a dialog until the state changes. */
    static void readDialog(int state) throws Exception
    {
        for (int i = 0; i < 12 && Phone.state() == state; i++)
        {
            Phone.press(Phone.KEY_5);
        }
    }

    /**
     * Puts the hero 20 px before the target, facing it as it already does, and attacks once: FIRE
     * is held over a frame, then left up over one, as the hero starts a new attack only after a
     * frame without keys.
     */
    static void strike(Object target) throws Exception
    {
        Object hero = Level.hero();
        Phone.set("Player2", "health2", 68);
        boolean left = (Boolean) Phone.get(hero, "mirrored");
        Phone.set(hero, "posX", Phone.getInt(target, "posX") + (left ? 20 << 10 : -(20 << 10)));
        Phone.hold(Phone.FIRE, 150);
        Thread.sleep(150);
    }

    /** Strikes the target until done holds. */
    static void strikeUntil(String what, Object target, Phone.Check done) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (!done.ok())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out striking until " + what + " (state " + Phone.state() + ")");
            }
            if (Phone.state() == 4)
            {
                strike(target);
            }
            else
            {
                Thread.sleep(50);
            }
        }
    }

    /** Brings the boss to 3 health and strikes it until it falls; more strikes would hold off the hero's pose. */
    static void strikeDown(Object boss) throws Exception
    {
        Phone.set("PlayerSprite", "health", 3);
        strikeUntil("the boss falls", boss, () -> Phone.getInt("PlayerSprite", "health") <= 0);
    }

    /** Chapter 8 from a save, to the fight (mode 4) after the boss's dialog. */
    static void toFinalFight() throws Exception
    {
        loadChapter(7);
        Phone.press(Phone.KEY_5);
        Phone.waitState(18, 2000);
        assertEquals(2, Phone.getInt("PlayerSprite", "mode"));
        Phone.press(Phone.SOFT_RIGHT);
        walkToBoss();
        assertEquals(2, Phone.getInt("PlayerSprite", "mode"));
        readDialog(20);
        Phone.waitState(4, 2000);
        assertEquals(2, Phone.getInt("GameView", "lineIndex"));
        assertEquals(4, Phone.getInt("PlayerSprite", "mode"));
    }

    /** Orange fill pixels of the boss's health bar row (y 201) in the left half of the screen. */
    static int barFill()
    {
        return Phone.count(0xffa300, 0, 201, 88, 1);
    }

    @Test
    public void chapterFiveBossFightsUntilItGoesInAPuffThenChapterSix() throws Exception
    {
        loadChapter(4);
        Phone.press(Phone.KEY_5);
        Phone.waitState(14, 2000);
        readDialog(14);
        assertEquals(3, Phone.getInt("GameView", "lineIndex"));
        assertEquals(1, Phone.getInt("PlayerSprite", "mode"));

        walkToBoss();
        assertEquals(3, Phone.getInt("GameView", "lineIndex"));
        readDialog(20);
        Phone.waitState(4, 2000);
        assertEquals(5, Phone.getInt("GameView", "lineIndex"));
        assertEquals(6, Phone.getInt("PlayerSprite", "mode"));

        Object boss = boss();
        strikeUntil("the first hit", boss, () -> Phone.getInt("PlayerSprite", "health") < 108);
        int health = Phone.getInt("PlayerSprite", "health");
        Thread.sleep(300);
        assertEquals("the boss's health bar, in px", health / 3, barFill());

        Phone.set("PlayerSprite", "health", 3);
        strikeUntil("the defeat dialog", boss, () -> Phone.state() == 20);
        assertEquals(5, Phone.getInt("GameView", "lineIndex"));
        Phone.press(Phone.KEY_5);
        assertEquals(3, Phone.getInt("PlayerSprite", "mode"));
        Phone.waitState(21, 5000);
        assertFalse(active(boss));
        Phone.press(Phone.KEY_5);
        Phone.waitFor("chapter 6's title", () -> Phone.state() != 21 && Phone.getInt("GameView", "chapter") == 5, 2000);
    }

    @Test
    public void chapterEightBossSplitsIntoDecoysAndAHitDecoyGoes() throws Exception
    {
        toFinalFight();
        Object boss = boss();
        // the split is one of its random moves; pick it for it and stand 40 px away, in its range
        Phone.waitFor("three decoys", () -> {
            Phone.set("Player2", "health2", 68);
            Phone.set(boss, "jumpKind", 6);
            Phone.set(boss, "maxDistance", 80 << 10);
            Phone.set(boss, "jumpPending", true);
            Phone.set(Level.hero(), "posX", Phone.getInt(boss, "posX") - (40 << 10));
            Thread.sleep(100);
            return held(1) != 0 && held(2) != 0 && held(3) != 0;
        }, 15000);
        assertTrue((Boolean) Phone.get("PlayerSprite", "unlocked"));
        int slot = held(1);
        Object decoy = actor(slot);
        strikeUntil("the decoy goes", decoy, () -> held(1) == 0);
        assertFalse(active(decoy));
        assertTrue(active(boss));
        assertEquals(108, Phone.getInt("PlayerSprite", "health"));

        // the boss itself: it drops onto the hero, the other decoys go and it can be hurt again
        strikeUntil("the boss is hit", boss, () -> held(2) == 0 && held(3) == 0);
        strikeDown(boss);
        Phone.waitState(30, 5000);
        assertTrue((Boolean) Phone.get("PlayerSprite", "rewardTaken"));
    }

    @Test
    public void theEndingTextPagesThenScoreEndScreenAndMenu() throws Exception
    {
        toFinalFight();
        Object boss = boss();
        strikeDown(boss);
        Phone.waitFor("the victory pose", () -> Phone.getInt(Level.hero(), "frameIndex") == 39, 5000);
        Phone.waitState(30, 3000);
        Object view = Phone.view();
        assertEquals(0, Phone.getInt(view, "textScroll"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, Phone.getInt(view, "textScroll"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, Phone.getInt(view, "textScroll"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(21, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(13, 2000);
        assertEquals(0, Phone.getInt("PlayerSprite", "mode"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(2, 2000);
        assertFalse((Boolean) Phone.get(view, "inMenu"));
        assertEquals("\u8fd4\u56de\u6e38\u620f", ((String[]) Phone.get("GameView", "menuItems"))[0]);
    }
}
