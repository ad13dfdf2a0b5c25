package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scripted events: hint and ambush screens, waves with the camera held, items, checkpoints. */
public class ScriptTest
{
    @Test
    public void theDirectionHintShowsAndFiveReturnsToPlay() throws Exception
    {
        Level.enter(1);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitState(22, 3000);
        Phone.keyUp(Phone.RIGHT);
        assertEquals(true, Phone.get("GameView", "useDirectionKeys"));
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
    }

    @Test
    public void theAmbushWarningShowsAndFiveReturnsToPlay() throws Exception
    {
        Level.enter(3);
        Phone.keyDown(Phone.RIGHT);
        Phone.waitState(28, 3000);
        Phone.keyUp(Phone.RIGHT);
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
    }

    @Test
    public void theCameraHoldsWhileAWaveComes() throws Exception
    {
        Level.enter(1);
        Level.place(580, 192);
        Phone.hold(Phone.RIGHT, 400);
        Phone.waitFor("the camera held", () -> Boolean.TRUE.equals(Phone.get(Phone.view(), "followTarget")), 2000);
        int cameraX = Phone.getInt(Phone.view(), "cameraX");
        Phone.waitFor("a grunt of the wave", () -> Level.count(1) > 0, 4000);
        Phone.hold(Phone.RIGHT, 400);
        assertEquals(cameraX, Phone.getInt(Phone.view(), "cameraX"));
    }

    @Test
    public void anItemAndABonusAppear() throws Exception
    {
        Level.enter(2);
        Level.place(270, 192);
        Phone.hold(Phone.RIGHT, 1000);
        Phone.waitFor("the bonus", () -> Level.count(32) > 0, 2000);
        Phone.waitFor("the item", () -> Level.count(29) > 0, 2000);
    }

    @Test
    public void passingTheCheckpointKeepsIt() throws Exception
    {
        Level.enter(0);
        Level.place(330, 192);
        Phone.hold(Phone.RIGHT, 800);
        Class<?> utils = Phone.gameClass("GameUtils");
        Phone.waitFor("checkpoint kept", () -> (Integer) utils.getMethod("getSaveField", int.class).invoke(null, 2) == 29, 2000);
        assertEquals(14, utils.getMethod("getSaveField", int.class).invoke(null, 4));
    }
}
