package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The /res pack rules that every screen rests on, read through the game's own loaders. */
public class PackTest
{
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception
    {
        Method m = Phone.gameClass("GameUtils").getMethod(name, types);
        return m.invoke(null, args);
    }

    /** Starts the game and waits at the sound prompt: the splash reads its packs on the game's thread through
     *  the loaders' one shared buffer, so a read from here before then can take the other pack's offsets. */
    private static void start() throws Exception
    {
        Phone.start();
        Phone.waitState(23, 15000);
    }

    private static byte[] block(String pack, int index) throws Exception
    {
        return (byte[]) call("readDataBlock", new Class<?>[] {String.class, int.class}, pack, index);
    }

    @Test
    public void blockPacksHoldEveryIndexTheCodeReadsAndEndWithTheSentinel() throws Exception
    {
        start();
        String[] packs = {"img", "logo", "string", "dialoge"};
        int[] last = {2, 3, 9, 7};
        for (int p = 0; p < packs.length; p++)
        {
            String pack = "/res/" + packs[p] + ".bin";
            for (int i = 0; i <= last[p]; i++)
            {
                assertTrue(pack + " entry " + i, block(pack, i).length > 0);
            }
            // the sentinel slot has no next offset, so it reads as empty
            assertEquals(pack, 0, block(pack, last[p] + 1).length);
        }
    }

    @Test
    public void textWithHeaderGivesPagingMetricsAndLines() throws Exception
    {
        start();
        int[] header = new int[5];
        String help = (String) call("loadTextWithHeader", new Class<?>[] {String.class, int.class, int[].class},
            "/res/string.bin", 0, header);
        // more lines than a page holds, so the help page can be paged
        assertTrue(header[0] > header[1]);
        assertTrue(header[4] > 0);
        assertEquals(header[0], help.split("\r\n").length);
    }

    @Test
    public void dialogLinesSplitIntoNameDigitAndBody() throws Exception
    {
        start();
        String text = (String) call("loadText", new Class<?>[] {String.class, int.class}, "/res/dialoge.bin", 4);
        String line = (String) call("getLine", new Class<?>[] {String.class, int.class}, text, 0);
        assertEquals("\u65af\u666e\u6797\u7279", GameUtils.getTextBeforePercent(line));
        String boss = GameUtils.getLine(text, 3);
        assertEquals("\u65af\u96f7\u5fb7", GameUtils.getTextBeforePercent(boss));
        assertTrue(GameUtils.getLine(text, 5) != null);
    }

    @Test
    public void lineAndPercentFieldRules()
    {
        String text = "A%3%first\r\nB%0%second";
        assertEquals("A%3%first", GameUtils.getLine(text, 0));
        assertEquals("B%0%second", GameUtils.getLine(text, 1));
        assertNull(GameUtils.getLine(text, 2));
        assertEquals("A", GameUtils.getTextBeforePercent("A%3%first"));
        assertEquals(3, GameUtils.getDigitAfterPercent("A%3%first"));
        assertEquals("first", GameUtils.getTextAfterPercent("A%3%first"));
        // a line that starts with % has no name, no digit and no body
        assertEquals("", GameUtils.getTextBeforePercent("%3%first"));
        assertEquals(-1, GameUtils.getDigitAfterPercent("%3%first"));
        assertEquals("", GameUtils.getTextAfterPercent("%3%first"));
        assertEquals("", GameUtils.getTextAfterPercent("A%3first"));
    }
}
