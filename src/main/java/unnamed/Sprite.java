/*
 * Keeps a static pool of up to 25 sprites, indexed by id, with a lock level per id. load returns
 * the pooled sprite or reads it from a resource stream. resetUsage lowers every level except 1 to
 * 0. Sprites loaded or marked again keep a nonzero level, and disposeUnused then frees the slots
 * still at 0.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public static Sprite[] pool;
    public short[] widths;
    public short[] heights;
    public short[] xOffsets;
    public short[] yOffsets;
    public int imageCount;
    public short tileCount;
    /**
     * Per-id level: 0 means disposable, 1 is permanent, and other values last until the next
     * resetUsage.
     */
    public static int[] lockState;

    public final void draw(Graphics g, int screenX, int screenY, int tileData) {
        this.drawScaled(g, screenX, screenY, tileData, 0, 0);
    }

    /**
     * Does nothing by default. draw calls it with palette index 0 and transform mode 0.
     */
    public void drawScaled(Graphics g, int screenX, int screenY, int tileData, int paletteIndex, int transformMode) {
    }

    public abstract void dispose();

    // a lock level of 1 is permanent and never overwritten
    public static final void markUsed(int id, int lockLevel) {
        if (Sprite.lockState[id] != 1) {
            Sprite.lockState[id] = lockLevel;
        }
    }

    public static final void resetUsage() {
        for (int i = 0; i < Sprite.lockState.length; i++) {
            if (Sprite.lockState[i] != 1) {
                Sprite.lockState[i] = 0;
            }
        }
    }

    public static final void disposeUnused() {
        for (int i = 0; i < Sprite.lockState.length; i++) {
            if (Sprite.lockState[i] == 0 && Sprite.pool[i] != null) {
                Sprite.pool[i].dispose();
                Sprite.pool[i] = null;
            }
        }
    }

    /**
     * A pooled sprite is returned after markUsed, so a permanent level is kept. A fresh load
     * writes the level directly. It builds a sheet only when flag bit 0x4 is clear; otherwise the
     * slot stays null and null is returned.
     */
    public static final Sprite load(int id, int lockLevel) {
        if (Sprite.pool[id] != null) {
            markUsed(id, lockLevel);
            return Sprite.pool[id];
        }
        try {
            InputStream inputStream = GameUtils.openDataStream("/res/t.bin", id);
            if (((GameUtils.readByte(inputStream) & 0x4) == 0)) {
                Sprite.pool[id] = AnimatedSheet.loadSheet(inputStream, id);
            }
            Sprite.lockState[id] = lockLevel;
            return Sprite.pool[id];
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception: Sptset load err: id = ").append(id).append(" ").append(e).toString());
            return null;
        }
    }

    static {
        // Pool and level table share one index, so valid ids are 0 to 24.
        Sprite.pool = new Sprite[25];
        Sprite.lockState = new int[25];
    }
}
