package unnamed;

import java.lang.reflect.Array;

/** Test path into a chapter through the game's own Load menu, and the hero's place in it. */
final class Level
{
    private Level()
    {
    }

    /** Stores a save for chapter c (score 1), loads it from the main menu and plays to state 4. */
    static void enter(int chapter) throws Exception
    {
        Phone.toMenu();
        save(chapter, 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        long end = System.currentTimeMillis() + 20000;
        while (Phone.state() != 4)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("chapter " + chapter + " did not start, state " + Phone.state());
            }
            int state = Phone.state();
            if (state == 15 || state == 14)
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

    /** Writes a save record (chapter and score) through the game's own GameUtils. */
    static void save(int chapter, int score) throws Exception
    {
        Class<?> utils = Phone.gameClass("GameUtils");
        utils.getMethod("setSaveField", int.class, int.class).invoke(null, 0, chapter);
        utils.getMethod("setSaveField", int.class, int.class).invoke(null, 6, score);
        utils.getMethod("storeSaveData").invoke(null);
    }

    static Object actor(int slot)
    {
        return Array.get(Phone.get("Scene", "actors"), slot);
    }

    /** Active actors of a type. */
    static int count(int type)
    {
        Object actors = Phone.get("Scene", "actors");
        int n = 0;
        for (int i = 0; i < Array.getLength(actors); i++)
        {
            Object a = Array.get(actors, i);
            if (a != null && Phone.getInt(a, "type") == type && Boolean.TRUE.equals(Phone.get(a, "active")))
            {
                n++;
            }
        }
        return n;
    }

    static int score()
    {
        return Phone.getInt("Sprite2", "score");
    }

    static int health()
    {
        return Phone.getInt("Player2", "health2");
    }

    /** Presses 5 (a short hold, so a frame sees it) until the score passes the given value. */
    static void attackUntilScoreAbove(int score, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (score() <= score && System.currentTimeMillis() < end)
        {
            Phone.hold(Phone.KEY_5, 150);
            Thread.sleep(100);
        }
    }

    static Object hero()
    {
        return actor(0);
    }

    static int x(Object actor)
    {
        return Phone.getInt(actor, "posX") >> 10;
    }

    static int y(Object actor)
    {
        return Phone.getInt(actor, "posY") >> 10;
    }

    static int seq(Object actor)
    {
        return Phone.getInt(actor, "frameIndex");
    }

    /** Moves the hero's feet to (x, y) px, the camera with him, and lets two frames run. */
    static void place(int x, int y) throws Exception
    {
        Object hero = hero();
        Phone.set(Phone.view(), "cameraX", Math.max(0, Math.min(x - 58, 768 - 176)) << 10);
        Phone.set(hero, "posX", x << 10);
        Phone.set(hero, "posY", y << 10);
        Thread.sleep(700);
    }

    /** The first active actor of a type, or null. */
    static Object find(int type)
    {
        Object actors = Phone.get("Scene", "actors");
        for (int i = 0; i < Array.getLength(actors); i++)
        {
            Object a = Array.get(actors, i);
            if (a != null && Phone.getInt(a, "type") == type && active(a))
            {
                return a;
            }
        }
        return null;
    }

    static boolean active(Object actor)
    {
        return Boolean.TRUE.equals(Phone.get(actor, "active"));
    }
}
