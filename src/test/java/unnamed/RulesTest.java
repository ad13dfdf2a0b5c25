package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules the jobs rest on: getPhysics reading run-length and raw rows, walls stopping the hero, command triggers. */
public class RulesTest
{
    @Test
    public void getPhysicsReadsEachRunOfChapterOnesMap() throws Exception
    {
        Level.enter(1);
        Object map = Phone.get(Phone.get(Phone.view(), "stage"), "map");
        Method physics = map.getClass().getMethod("getPhysics", int.class, int.class);
        int[][] expected = {
            {10, 150, 5}, {10, 160, 6}, {10, 180, 1},   // ledge block x 0..23: first run of its rows
            {30, 150, 0},                               // the run after it
            {185, 150, 3}, {150, 125, 2}, {185, 125, 2}, {260, 125, 2}, {270, 125, 0},
            {400, 100, 0},                              // an empty row (kind 0)
            {767 - 4, 200, 1},                          // the last run of the floor row
            {-1, 100, 10}, {100, 240, 10},              // off the map
        };
        for (int[] e : expected)
        {
            assertEquals("code at " + e[0] + "," + e[1], e[2], physics.invoke(map, e[0], e[1]));
        }
        // a raw row (kind 1) holds one code per sub-cell after its kind byte
        byte[][] rows = (byte[][]) Phone.get(map, "collision");
        int cell = Phone.getInt(map, "subCellWidth");
        byte[] raw = new byte[1 + 768 / cell];
        raw[0] = 1;
        raw[1 + 200 / cell] = 3;
        rows[150 / Phone.getInt(map, "subCellHeight")] = raw;
        assertEquals(3, physics.invoke(map, 200, 150));
        assertEquals(0, physics.invoke(map, 200 + cell, 150));
    }

    @Test
    public void aWallStopsTheWalkingHeroAtItsFace() throws Exception
    {
        Level.enter(1);
        Level.place(60, 192);
        Phone.hold(Phone.LEFT, 800);
        Phone.waitFor("stopped at the wall", () -> Level.seq(Level.hero()) == 0, 2000);
        assertEquals(32, Level.x(Level.hero()));
        assertEquals(193, Level.y(Level.hero()));
    }

    @Test
    public void aCommandFiresWhenTheHerosBodyTouchesItsRectangleEdgesIncluded() throws Exception
    {
        Level.enter(2);
        // the direction hint covers x 84..96; the hero's body spans x -8..8 about his feet
        Level.place(75, 192);
        assertEquals(4, Phone.state());
        Level.place(76, 192);
        Phone.waitState(22, 2000);
        Phone.press(Phone.KEY_5);
        Phone.waitState(4, 2000);
        // a command runs once
        Level.place(90, 192);
        assertEquals(4, Phone.state());
    }
}
