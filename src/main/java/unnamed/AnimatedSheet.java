/*
 * Loads a tile sheet from a stream and draws single tiles from it, turned and mirrored as a packed
 * draw word asks. loadSheet reads each tile's source rectangle from the stream and takes the base
 * image bytes from a data block. It decodes one or more images; each image after the first first
 * overwrites a byte range of the base data. drawScaled unpacks a draw word into a tile index, a
 * transform row and mirror flags, takes the transform from the orientations table and blits that
 * tile's rectangle from the chosen image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSheet extends Sprite {
    /**
     * Bits 12–13 of the draw word pick the row (0x0000 → row 0, 0x1000 → row 3, 0x2000 → row 2,
     * 0x3000 → row 1) and the mirror result 0–3 picks the column. Each entry goes to
     * Graphics.drawRegion as its transform argument.
     */
    public static final int[][] orientations = new int[][]{{0, 2, 1, 3}, {5, 4, 7, 6}, {3, 1, 2, 0}, {6, 7, 4, 5}};
    /**
     * One decoded image per variant; all variants share the same tile rectangles.
     */
    private Image[] images;

    private AnimatedSheet() {
    }

    /**
     * Bits 0–11 hold the tile index, bits 12–13 the row and bits 14–15 the mirror bits; bits 30–31
     * toggle those mirrors and also move the anchor. Example: 0x80001005 gives tile 5, row 3 and
     * column 1, so the transform is orientations[3][1] = 7. Width and height swap, and cx moves
     * left by the swapped width. An exception is printed and nothing is drawn; the clip of g stays
     * on the tile box afterwards.
     */
    public final void drawScaled(Graphics g, int cx, int cy, int data, int imgIndex, int transformMode) {
        try {
            // mirror flags: high bits XOR the matching low bits select the column of the orientation table
            byte transform = 0;
            if ((data >> 31 & 1 ^ data >> 15 & 1) != 0) {
                transform = 1;
            }
            if ((data >> 30 & 1 ^ data >> 14 & 1) != 0) {
                transform = (byte)(transform > 0 ? 3 : 2);
            }
            int tileIndex = data & 0xFFF;
            int rotation = 0;
            short tileW = this.widths[tileIndex];
            short tileH = this.heights[tileIndex];
            // Rows 3 and 1 turn the tile a quarter turn, so the on-screen box takes the source
            // height as its width and the width as its height.
            switch (data & 0x3000) {
                case 0x0: {
                    rotation = orientations[0][transform];
                    break;
                }
                case 4096: {
                    rotation = orientations[3][transform];
                    tileW = this.heights[tileIndex];
                    tileH = this.widths[tileIndex];
                    break;
                }
                case 8192: {
                    rotation = orientations[2][transform];
                    break;
                }
                case 12288: {
                    rotation = orientations[1][transform];
                    tileW = this.heights[tileIndex];
                    tileH = this.widths[tileIndex];
                }
            }
            // These bits make cx and cy the right or bottom edge instead of the left or top, using
            // the possibly swapped size.
            if ((data & 0x80000000) != 0) {
                cx -= tileW;
            }
            if ((data & 0x40000000) != 0) {
                cy -= tileH;
            }
            g.setClip(cx, cy, tileW, tileH);
            // The source rectangle is always the unswapped one; the transform turns it into the
            // tileW × tileH box.
            g.drawRegion(this.images[imgIndex], this.xOffsets[tileIndex], this.yOffsets[tileIndex], this.widths[tileIndex], this.heights[tileIndex], rotation, cx, cy, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects images to still be set, so it runs once per loaded sheet.
     */
    public final void dispose() {
        this.xOffsets = null;
        this.yOffsets = null;
        this.widths = null;
        this.heights = null;
        for (int index = 0; index < this.images.length; ++index) {
            this.images[index] = null;
        }
        this.images = null;
    }

    /**
     * Layout: one skipped byte, a tile count, then per tile x and y as shorts and width and height
     * as bytes. After that come an image count and, with more than one image, a patch offset and
     * length, then one patch per extra image. Any exception prints idx and gives null. That
     * includes an image count of 0, where images[0] is out of range.
     */
    public static final Sprite loadSheet(InputStream is, int idx) {
        int index;
        AnimatedSheet holder = new AnimatedSheet();
        try {
            GameUtils.readByte(is);
            holder.tileCount = GameUtils.readShort(is);
            holder.xOffsets = new short[holder.tileCount];
            holder.yOffsets = new short[holder.tileCount];
            holder.widths = new short[holder.tileCount];
            holder.heights = new short[holder.tileCount];
            for (index = 0; index < holder.tileCount; ++index) {
                holder.xOffsets[index] = GameUtils.readShort(is);
                holder.yOffsets[index] = GameUtils.readShort(is);
                holder.widths[index] = GameUtils.readByte(is);
                // readByte yields a signed byte, so sizes above 127 come back negative; adding 256
                // gives 0–255 again, e.g. −56 becomes 200.
                if (holder.widths[index] < 0) {
                    holder.widths[index] = (short)(holder.widths[index] + 256);
                }
                holder.heights[index] = GameUtils.readByte(is);
                if (holder.heights[index] >= 0) continue;
                holder.heights[index] = (short)(holder.heights[index] + 256);
            }
            holder.imageCount = GameUtils.readByte(is);
            int patchOffset = 0;
            int patchLength = 0;
            byte[] buffer = null;
            holder.images = new Image[holder.imageCount];
            if (holder.imageCount > 1) {
                patchOffset = GameUtils.readShort(is);
                patchLength = GameUtils.readShort(is);
            }
            byte[] data = GameUtils.readDataBlock("/res/apng.bin", idx);
            // every further image patches a block of the base image data before decoding
            for (index = 0; index < holder.imageCount; ++index) {
                // Every patch lands at the same offset of the same array, so each replaces the
                // previous one; image 0 uses the unpatched block.
                if (index > 0) {
                    if (buffer == null) {
                        buffer = new byte[patchLength];
                    }
                    new DataInputStream(is).readFully(buffer);
                    System.arraycopy(buffer, 0, data, patchOffset, patchLength);
                }
                holder.images[index] = Image.createImage(data, 0, data.length);
            }
            is.close();
            holder.images[0].getWidth();
            holder.images[0].getHeight();
        } catch (Exception e) {
            System.out.println("Exception: load image spt error: id = " + idx + " " + e);
            return null;
        }
        return holder;
    }
}
