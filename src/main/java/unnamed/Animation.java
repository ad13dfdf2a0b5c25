/*
 * Loads animation definitions from an indexed resource and draws them through a Sprite renderer,
 * keeping up to 45 of them in a static cache indexed by slot. An animation is a list of frames,
 * each a set of sprite parts with signed pixel offsets, plus sequences that list frame numbers and
 * carry per-sequence body and hit boxes. Usage marks in inUse decide what stays cached: resetUsage
 * clears every mark except 1, load or touch marks what is needed again, and releaseUnused then
 * unloads each cached entry still at 0.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Animation {

    /**
     * Indexed by the slot number passed to load; get returns null for a slot never loaded or
     * already released.
     */
    private static Animation[] cache = new Animation[45];
    public short sequenceCount;
    /**
     * Per-sequence body box as pixel offsets from the sprite origin, copied into Sprite2 by
     * setFrame and mirrored there when flipped.
     */
    public byte[] boundLeft, boundRight, boundTop, boundBottom;
    /**
     * Per-sequence secondary box; all four are 0 when the record's flag byte says the sequence has
     * none, and Sprite2 treats a zero-width box as no box.
     */
    public byte[] hitLeft, hitRight, hitTop, hitBottom;
    /**
     * Offsets of the whole drawing from the origin, read by Sprite2.draw to skip sprites that do
     * not fit on screen.
     */
    public short extentRight, extentLeft, extentDown, extentUp;
    private short frameCount;
    /**
     * Indexed by frame number: the part count of each frame; partIds, partOffsetX and partOffsetY
     * hold that many entries per frame.
     */
    private short[] partCount;
    private short[][] partIds;
    private byte[][] partOffsetX;
    private byte[][] partOffsetY;
    private short[] sequenceLengths;
    /**
     * Per sequence, the frame numbers to show in order, each from 0 to 255.
     */
    private short[][] sequenceFrames;
    /**
     * Sprite sheet id read from the record, passed to Sprite.load and Sprite.markUsed.
     */
    private short id;
    private Sprite renderer;

    private Animation() {
    }

    /**
     * Number of frames in sequence i; Sprite2 uses it as the wrap point of its frame timer.
     */
    public final short getSequenceLength(int i) {
        return this.sequenceLengths[i];
    }

    /**
     * flags carries the sequence in its low 16 bits, with bit 31 for a horizontal and bit 30 for a
     * vertical flip; frame is a position within that sequence, not a frame number. Each part is
     * drawn at its offset, negated on a flipped axis, so a part at offsetX 5 lands at x - 5 when
     * flipped horizontally.
     */
    public final void draw(Graphics g, int x, int y, int flags, int frame, int paletteIndex) {
        int flipXFlag = flags & 0x80000000;
        int flipYFlag = flags & 0x40000000;
        int sequence = flags & 0xFFFF;
        int frameId = this.sequenceFrames[sequence][frame];
        int parts = this.partCount[frameId];
        try {
            for (int i = 0; i < parts; ++i) {
                // A negative short sign-extends on widening; masking to 24 bits keeps that from
                // setting the flip bits ORed in below.
                int partId = this.partIds[frameId][i] & 0xFFFFFF;
                int offsetX = this.partOffsetX[frameId][i];
                if (flipXFlag != 0) {
                    offsetX = -offsetX;
                }
                int offsetY = this.partOffsetY[frameId][i];
                if (flipYFlag != 0) {
                    offsetY = -offsetY;
                }
                // The flip bits go with the part id so each part image is mirrored too, not only
                // its position.
                this.renderer.drawScaled(g, x + offsetX, y + offsetY, partId | flipXFlag | flipYFlag, paletteIndex, 0);
            }
        } catch (Exception e) {
            // Any exception, such as a frame position past the sequence end, is printed and the
            // remaining parts of this frame are not drawn.
            System.out.println("Exceptiion: Animation draw error " + e);
        }
    }

    /**
     * Usage mark per slot: 0 means not marked since the last reset, and 1 survives resetUsage;
     * other values come from callers of load and touch.
     */
    private static int[] inUse = new int[45];
    /**
     * Sprite id per slot as last recorded; resetUsage sets -1 for slots it clears.
     */
    private static int[] loadedIds = new int[45];

    /**
     * Clears every mark other than 1 to 0 and forgets the id of those slots; cached animations
     * stay until releaseUnused runs.
     */
    public static final void resetUsage() {
        for (int i = 0; i < inUse.length; i++) {
            if (inUse[i] != 1) {
                inUse[i] = 0;
                loadedIds[i] = -1;
            }
        }
    }

    /**
     * Unloads and drops each cached entry whose mark is 0, so only entries marked again since
     * resetUsage, or held at 1, remain.
     */
    public static final void releaseUnused() {
        for (int i = 0; i < inUse.length; i++) {
            if (inUse[i] == 0 && cache[i] != null) {
                cache[i].unload();
                cache[i] = null;
            }
        }
    }

    /**
     * Compares the usage mark alone; whether the cache slot actually holds an animation is not
     * checked.
     */
    public static final boolean isLoaded(int animIndex, int inUseValue) {
        if (inUse[animIndex] == inUseValue) {
            return true;
        }
        return false;
    }

    /**
     * Drops every array and the renderer reference; the loops read sequenceFrames and partIds, so
     * this needs a loaded instance and a second call would throw on null.
     */
    public final void unload() {
        this.boundLeft = null;
        this.boundRight = null;
        this.boundTop = null;
        this.boundBottom = null;
        this.hitLeft = null;
        this.hitRight = null;
        this.hitTop = null;
        this.hitBottom = null;
        for (int i = 0; i < this.sequenceFrames.length; i++) {
            this.sequenceFrames[i] = null;
        }
        this.sequenceFrames = null;
        for (int j = 0; j < this.partIds.length; j++) {
            this.partIds[j] = null;
            this.partOffsetX[j] = null;
            this.partOffsetY[j] = null;
        }
        this.partIds = null;
        this.partOffsetX = null;
        this.partOffsetY = null;
        this.partCount = null;
        this.sequenceLengths = null;
        this.renderer = null;
    }

    /**
     * Returns the cached instance without touching its usage mark, or null if the slot is empty.
     */
    public static final Animation get(int index) {
        return cache[index];
    }

    /**
     * The slot must already be cached, since its id is read here; a mark of 1 is never lowered,
     * and the sprite sheet gets the same mark so the Sprite side keeps it too.
     */
    public static final void touch(int animIndex, int inUseValue) {
        if (inUse[animIndex] != 1) {
            inUse[animIndex] = inUseValue;
        }
        loadedIds[animIndex] = cache[animIndex].id;
        Sprite.markUsed(loadedIds[animIndex], inUseValue);
    }

    /**
     * A cached slot is only marked again and returned; otherwise the record for index is read in
     * full, and on any exception the error is printed and null returned.
     */
    public static final Animation load(int index, int inUseValue) {
        if (cache[index] != null) {
            touch(index, inUseValue);
            return cache[index];
        }

        Animation animation = new Animation();

        try {
            // Each index opens its own record within the one resource file.
            InputStream dataStream = GameUtils.openDataStream("/res/a.bin", index);
            // leading byte is skipped
            GameUtils.readByte(dataStream);
            animation.id = GameUtils.readByte(dataStream);
            loadedIds[index] = animation.id;
            // The frame table comes first: per frame a short part count, then per part a short id
            // and two signed byte offsets.
            animation.frameCount = GameUtils.readShort(dataStream);
            animation.partCount = new short[animation.frameCount];
            animation.partIds = new short[animation.frameCount][];
            animation.partOffsetX = new byte[animation.frameCount][];
            animation.partOffsetY = new byte[animation.frameCount][];

            for (int seq = 0; seq < animation.frameCount; ++seq) {
                animation.partCount[seq] = GameUtils.readShort(dataStream);
                animation.partIds[seq] = new short[animation.partCount[seq]];
                animation.partOffsetX[seq] = new byte[animation.partCount[seq]];
                animation.partOffsetY[seq] = new byte[animation.partCount[seq]];

                for (int part = 0; part < animation.partCount[seq]; ++part) {
                    animation.partIds[seq][part] = GameUtils.readShort(dataStream);
                    animation.partOffsetX[seq][part] = GameUtils.readByte(dataStream);
                    animation.partOffsetY[seq][part] = GameUtils.readByte(dataStream);
                }
            }

            // Then the sequence table: per sequence four body box bytes, a flag byte, four hit box
            // bytes only when the flag is positive, a short length and that many frame numbers.
            animation.sequenceCount = GameUtils.readShort(dataStream);
            animation.boundLeft = new byte[animation.sequenceCount];
            animation.boundRight = new byte[animation.sequenceCount];
            animation.boundTop = new byte[animation.sequenceCount];
            animation.boundBottom = new byte[animation.sequenceCount];
            animation.hitLeft = new byte[animation.sequenceCount];
            animation.hitRight = new byte[animation.sequenceCount];
            animation.hitTop = new byte[animation.sequenceCount];
            animation.hitBottom = new byte[animation.sequenceCount];
            animation.sequenceLengths = new short[animation.sequenceCount];
            animation.sequenceFrames = new short[animation.sequenceCount][];

            for (int seq = 0; seq < animation.sequenceCount; ++seq) {
                animation.boundLeft[seq] = GameUtils.readByte(dataStream);
                animation.boundRight[seq] = GameUtils.readByte(dataStream);
                animation.boundTop[seq] = GameUtils.readByte(dataStream);
                animation.boundBottom[seq] = GameUtils.readByte(dataStream);

                byte b;
                if ((b = GameUtils.readByte(dataStream)) > 0) {
                    animation.hitLeft[seq] = GameUtils.readByte(dataStream);
                    animation.hitRight[seq] = GameUtils.readByte(dataStream);
                    animation.hitTop[seq] = GameUtils.readByte(dataStream);
                    animation.hitBottom[seq] = GameUtils.readByte(dataStream);
                } else {
                    animation.hitLeft[seq] = 0;
                    animation.hitRight[seq] = 0;
                    animation.hitTop[seq] = 0;
                    animation.hitBottom[seq] = 0;
                }

                animation.sequenceLengths[seq] = GameUtils.readShort(dataStream);
                animation.sequenceFrames[seq] = new short[animation.sequenceLengths[seq]];

                for (int part = 0; part < animation.sequenceLengths[seq]; ++part) {
                    // Frame numbers are stored as unsigned bytes, so a read of -3 becomes 253 and
                    // up to 256 frames can be addressed.
                    animation.sequenceFrames[seq][part] = GameUtils.readByte(dataStream);
                    if (animation.sequenceFrames[seq][part] < 0) {
                        animation.sequenceFrames[seq][part] = (short) (animation.sequenceFrames[seq][part] + 256);
                    }
                }
            }

            // Four extent shorts end the record, in the order right, left, down, up.
            animation.extentRight = GameUtils.readShort(dataStream);
            animation.extentLeft = GameUtils.readShort(dataStream);
            animation.extentDown = GameUtils.readShort(dataStream);
            animation.extentUp = GameUtils.readShort(dataStream);
            cache[index] = animation;
            dataStream.close();
            // The renderer is shared through the Sprite cache under this animation's sprite id and
            // the same usage mark.
            animation.renderer = Sprite.load(animation.id, inUseValue);
            inUse[index] = inUseValue;
            loadedIds[index] = animation.id;
        } catch (Exception e) {
            System.out.println("Exception: when load animation: " + e);
            return null;
        }

        return animation;
    }
}
