package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the real GameMIDlet in MicroEmulator's Headless launcher, in this JVM, on the project's
 * device (emulator/device.xml), and lets a test press keys and read the game's state. The game's
 * classes are loaded by the emulator's MIDlet class loader, so they are read by reflection.
 */
public final class Phone
{
    public static final int UP = -1;
    public static final int DOWN = -6;
    public static final int LEFT = -2;
    public static final int RIGHT = -5;
    public static final int FIRE = -20;
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;
    public static final int KEY_0 = 48;
    public static final int KEY_5 = 53;

    private Phone()
    {
    }

    /** Starts the MIDlet with saves kept under home (file mode), so a restart finds them. */
    public static void start(File home) throws Exception
    {
        System.setProperty("user.home", home.getAbsolutePath());
        // the emulator keeps the home it first read for the JVM's life: make it read this one
        Field meHome = org.microemu.app.Config.class.getDeclaredField("meHome");
        meHome.setAccessible(true);
        meHome.set(null, null);
        Headless.main(new String[] {"--rms", "file", "--device", "emulator/device.xml", "--logCallLocation", "false",
            "com.obvilio.engine.GameMIDlet"});
        waitFor("the game view", () -> midlet() != null && get("GameView", "state") != null, 10000);
    }

    /** Starts the MIDlet as on a new phone, with no saves. */
    public static void start() throws Exception
    {
        start(Files.createTempDirectory("phone").toFile());
    }

    /** Starts the game, answers the sound prompt with no and loads the main menu. */
    public static void toMenu() throws Exception
    {
        toMenu(Files.createTempDirectory("phone").toFile());
    }

    /** The game's MIDlet while it runs, else null. */
    public static MIDlet midlet()
    {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals("com.obvilio.engine.GameMIDlet") ? m : null;
    }

    /** Finds a class of the running game, as the MIDlet's class loader loaded it. */
    public static Class<?> gameClass(String name) throws ClassNotFoundException
    {
        String full = name.indexOf('.') < 0 ? "unnamed." + name : name;
        return Class.forName(full, true, midlet().getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException
    {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
        {
            try
            {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** A static field of a game class. */
    public static Object get(String className, String name)
    {
        try
        {
            return field(gameClass(className), name).get(null);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static int getInt(String className, String name)
    {
        return ((Number) get(className, name)).intValue();
    }

    public static void set(String className, String name, Object value) throws Exception
    {
        field(gameClass(className), name).set(null, value);
    }

    /** A field of a game object. */
    public static Object get(Object target, String name)
    {
        try
        {
            return field(target.getClass(), name).get(target);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static int getInt(Object target, String name)
    {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) throws Exception
    {
        field(target.getClass(), name).set(target, value);
    }

    public static Object view()
    {
        return get(midlet(), "view");
    }

    public static int state()
    {
        return getInt("GameView", "state");
    }

    public static void keyDown(int code)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    public static void keyUp(int code)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Presses and releases a key, then lets the game run two frames. */
    public static void press(int code) throws InterruptedException
    {
        keyDown(code);
        Thread.sleep(60);
        keyUp(code);
        Thread.sleep(250);
    }

    /** Holds a key down for the given time. */
    public static void hold(int code, long millis) throws InterruptedException
    {
        keyDown(code);
        Thread.sleep(millis);
        keyUp(code);
    }

    public interface Check
    {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (true)
        {
            try
            {
                if (check.ok())
                {
                    return;
                }
            }
            catch (RuntimeException e)
            {
                // not there yet
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " (GameView.state "
                    + (midlet() == null ? "-" : String.valueOf(get("GameView", "state"))) + ")");
            }
            Thread.sleep(20);
        }
    }

    public static void waitState(int state, long millis) throws Exception
    {
        waitFor("state " + state, () -> state() == state, millis);
    }

    /** The phone screen's pixels, 176x208 RGB. */
    public static int[] screen()
    {
        Image image = (Image) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    public static int pixel(int x, int y)
    {
        return screen()[y * 176 + x] & 0xffffff;
    }

    /** Pixels of an RGB colour inside the screen's rectangle (x, y, w, h). */
    public static int count(int rgb, int x, int y, int w, int h)
    {
        int[] screen = screen();
        int n = 0;
        for (int row = y; row < y + h; row++)
        {
            for (int col = x; col < x + w; col++)
            {
                n += (screen[row * 176 + col] & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    /** Starts the game with saves kept under home, answers the sound prompt with no, loads the menu. */
    public static void toMenu(File home) throws Exception
    {
        start(home);
        // the splash pages take 3 s and the first launch in a JVM loads and rewrites the classes
        waitState(23, 15000);
        press(SOFT_RIGHT);
        waitState(24, 2000);
        press(KEY_5);
        waitState(2, 8000);
    }

    /** From the main menu: New game, story page, chapter title, dialog card, loading, play. */
    public static void newGame() throws Exception
    {
        press(KEY_5);
        waitState(18, 3000);
        press(SOFT_RIGHT);
        waitState(15, 3000);
        playFromTitle();
    }

    /** From the title of a chapter with a dialog card (0, 3): 5, through its lines, loading, play. */
    public static void playFromTitle() throws Exception
    {
        press(KEY_5);
        waitState(14, 3000);
        waitFor("play", () -> state() == 4 || state() == 14 && press5(), 10000);
    }

    private static boolean press5() throws InterruptedException
    {
        press(KEY_5);
        return false;
    }
}
