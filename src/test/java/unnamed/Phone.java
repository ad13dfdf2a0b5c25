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

    private static File home;

    /**
     * Starts the MIDlet with its saves (RMS in file mode) under home, keeping the saves there, as
     * a restart of the emulator does. MicroEmulator takes the save folder from the first start in
     * the JVM.
     */
    public static void start(File dir) throws Exception
    {
        if (home == null)
        {
            home = dir;
            System.setProperty("user.home", dir.getAbsolutePath());
        }
        Headless.main(new String[] {"--rms", "file", "--device", "emulator/device.xml", "--logCallLocation", "false",
            "com.obvilio.engine.GameMIDlet"});
        waitFor("the game view", () -> get("GameView", "state") != null, 10000);
    }

    /** Starts the MIDlet as on a new phone: the save record it loads is then emptied. */
    public static void start() throws Exception
    {
        start(home == null ? Files.createTempDirectory("phone").toFile() : home);
        waitFor("the saves to load", () -> getInt(view(), "splashPhase") > 0, 5000);
        Class<?> utils = gameClass("GameUtils");
        utils.getMethod("initSaveData", int.class).invoke(null, 12);
        utils.getMethod("storeSaveData").invoke(null);
    }

    /** Starts the game, answers the sound prompt with no and loads the main menu. */
    public static void toMenu() throws Exception
    {
        start();
        waitState(23, 8000);
        press(SOFT_RIGHT);
        waitState(24, 2000);
        press(KEY_5);
        waitState(2, 8000);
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
}
