/*
 * Loads a tile map, its tileset image and a per-sub-cell collision table from a resource file. It
 * draws the map through a static off-screen cache that wraps around in both directions.
 * drawScrolled keeps the cache bounds, draws only tile columns and rows that scrolled into range,
 * then copies up to four pieces to the screen. getPhysics returns the collision value at a pixel.
 * load must run before drawing, since it fills the fields and creates the cache. The cache and
 * tileset image are shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    public int viewWidth;
    public int viewHeight;
    public int posX;
    public int posY;
    /**
     * One array per collision sub-row. Element 0 is the encoding: 0 is empty, 1 is raw values from
     * index 1, and 2 is run-length pairs from index 2.
     */
    private byte[][] collision;
    public int subCellWidth;
    public int subCellHeight;
    private int cols;
    private int rows;
    private int tileWidth;
    private int tileHeight;
    private static Image tileImage;
    private int tilesPerRow;
    /**
     * Row-major tile id per cell, cols*rows bytes; -1 marks an empty cell.
     */
    private byte[] tileIds;
    /**
     * These four fields are the tile-aligned map bounds held in the cache; a negative lastDrawX
     * forces a full redraw.
     */
    private int lastDrawX;
    private int lastDrawY;
    private int lastRightX;
    private int lastBottomY;
    /**
     * Created once, so its size comes from the first map loaded.
     */
    private static Image cacheImage;
    private static Graphics cacheGraphics;

    public TileMap(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void resetCache() {
        this.lastDrawX = -1;
        this.lastDrawY = -1;
    }

    public final int getPixelWidth() {
        return this.tileWidth * this.cols;
    }

    public final int getPixelHeight() {
        return this.tileHeight * this.rows;
    }

    public final void draw(Graphics g) {
        this.drawScrolled(g, this.posX, this.posY, this.viewWidth, this.viewHeight);
    }

    /**
     * Pixels on or beyond any map edge return 10. Sub-rows past the table and type-0 rows return
     * 0. Type 1 indexes the raw values, and type 2 walks the run-length pairs.
     */
    public final int getPhysics(int pixelX, int pixelY) {
        if (pixelX <= 0 || pixelY <= 0 || pixelX >= this.getPixelWidth() || pixelY >= this.getPixelHeight()) {
            return 10;
        }
        int cellX = pixelX / this.subCellWidth;
        int cellY = pixelY / this.subCellHeight;
        if (cellY >= this.collision.length) {
            return 0;
        }
        if (this.collision[cellY][0] == 0) {
            return 0;
        }
        if (this.collision[cellY][0] == 1) {
            return this.collision[cellY][1 + cellX];
        }
        try {
            // run-length rows are read as (value, unsigned count) pairs starting at index 2
            int accumulated = 0;
            int idx = 2;
            // For a row with pairs (5,3),(7,2) and cellX 4, the count reaches 3 and then 5, so idx
            // ends at 6 and row[4]=7 is returned.
            do {
                accumulated += this.collision[cellY][idx + 1];
                if (this.collision[cellY][idx + 1] < 0) {
                    accumulated += 256;
                }
                idx += 2;
            } while (accumulated < cellX + 1);
            return this.collision[cellY][idx - 2];
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Get Phy err at:(").append(cellX).append(" ").append(cellY).append(") ").append(e).toString());
            // A cell past the last pair runs off the row and is reported as 1.
            return 1;
        }
    }

    /**
     * Coordinates wrap modulo the map size. With 16-pixel tiles and 20 columns, x 330 becomes 10,
     * which is column 0. A negative coordinate gives a negative index and throws.
     */
    public final int getTileId(int pixelX, int pixelY) throws Exception {
        int tileIndex = 0;
        int col = (pixelX %= this.tileWidth * this.cols) / this.tileWidth;
        int row = (pixelY %= this.tileHeight * this.rows) / this.tileHeight;
        tileIndex = row * this.cols + col;
        int tileId = this.tileIds[tileIndex];
        // -1 stays as the empty-tile marker, other negative bytes are unsigned ids
        if (this.tileIds[tileIndex] < -1) {
            // For example, byte -2 becomes id 254.
            tileId += 256;
        }
        return tileId;
    }

    /**
     * Makes the cache cover the screen plus spare tiles. With 16-pixel tiles, a width of 176
     * divides evenly and gives 192. A width of 170 gives 160+32=192.
     */
    private void createCache(int screenWidth, int screenHeight) {
        if (TileMap.cacheImage == null) {
            int cw;
            if (screenWidth % this.tileWidth == 0) {
                cw = screenWidth + this.tileWidth;
            } else {
                cw = screenWidth - screenWidth % this.tileWidth + 2 * this.tileWidth;
            }
            int ch;
            if (screenHeight % this.tileHeight == 0) {
                ch = this.viewHeight + this.tileHeight;
            } else {
                ch = screenHeight - screenHeight % this.tileHeight + 2 * this.tileHeight;
            }
            TileMap.cacheImage = Image.createImage(cw, ch);
            TileMap.cacheGraphics = TileMap.cacheImage.getGraphics();
            this.resetCache();
        }
    }

    /**
     * Draws the inclusive tile-aligned rectangle x0..x1, y0..y1 into the cache. Each tile goes to
     * its position modulo the cache size, so new tiles overwrite those that scrolled out. A tile
     * is drawn by clipping to its cell and offsetting the whole tileset; with 8 tiles per row, id
     * 13 comes from column 5, row 1.
     */
    public final void drawTiles(Graphics g, int x0, int y0, int x1, int y1, int cw, int ch) {
        int tileId = 0;
        int dy = 0;
        int dx = 0;
        dy = y0 % ch;
        int y = y0;
        while (y <= y1) {
            dx = x0 % cw;
            for (int x = x0; x <= x1; x += this.tileWidth) {
                try {
                    tileId = this.getTileId(x, y);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Exception: draw back error :").append(e).toString());
                    continue;
                }
                if (tileId != -1) {
                    g.setClip(dx, dy, this.tileWidth, this.tileHeight);
                    g.drawImage(TileMap.tileImage, dx - tileId % this.tilesPerRow * this.tileWidth, dy - tileId / this.tilesPerRow * this.tileHeight, Graphics.TOP | Graphics.LEFT);
                    this.getPhysics(x, y);
                } else {
                    g.setClip(dx, dy, this.tileWidth, this.tileHeight);
                    g.setColor(0);
                    // Empty cells are filled black.
                    g.fillRect(dx, dy, this.tileWidth, this.tileHeight);
                }
                if ((dx += this.tileWidth) >= cw) {
                    dx = 0;
                }
            }
            if ((dy += this.tileHeight) >= ch) {
                dy = 0;
            }
            y += this.tileHeight;
        }
    }

    public final void drawCache(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.drawImage(TileMap.cacheImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * t0x is the start of the tile under startX, and t1x is the last tile start that fits in the
     * cache. With startX 40, 16-pixel tiles and cw 192, t0x is 32 and t1x is 208, so 12 columns
     * fill the cache width.
     */
    public final void drawScrolled(Graphics g, int startX, int startY, int vw, int vh) {
        int cw = TileMap.cacheImage.getWidth();
        int ch = TileMap.cacheImage.getHeight();
        TileMap.cacheGraphics.setColor(0xFFFFFF);
        int t0x = startX - startX % this.tileWidth;
        int t0y = startY - startY % this.tileHeight;
        int t1x = startX + cw - this.tileWidth - (startX + cw - this.tileWidth) % this.tileWidth;
        int t1y = startY + ch - this.tileHeight - (startY + ch - this.tileHeight) % this.tileHeight;
        // The first draw after resetCache fills the whole cache.
        if (this.lastDrawX < 0) {
            this.drawTiles(TileMap.cacheGraphics, t0x, t0y, t1x, t1y, cw, ch);
            this.lastDrawX = t0x;
            this.lastDrawY = t0y;
            this.lastRightX = t1x;
            this.lastBottomY = t1y;
        }
        // Only columns that entered range are drawn. Moving t0x from 32 to 48 with lastRightX 208
        // draws column 224 alone, in the slot column 32 used.
        if (this.lastDrawX != t0x) {
            int drawStartCol;
            int drawEndCol;
            if (this.lastDrawX < t0x) {
                drawStartCol = this.lastRightX + this.tileWidth;
                drawEndCol = t1x;
            } else {
                drawStartCol = t0x;
                drawEndCol = this.lastDrawX - this.tileWidth;
            }
            this.drawTiles(TileMap.cacheGraphics, drawStartCol, t0y, drawEndCol, t1y, cw, ch);
            this.lastDrawX = t0x;
            this.lastRightX = t1x;
        }
        // The new rows span the already updated t0x..t1x.
        if (this.lastDrawY != t0y) {
            int drawStartRow;
            int drawEndRow;
            if (this.lastDrawY < t0y) {
                drawStartRow = this.lastBottomY + this.tileHeight;
                drawEndRow = t1y;
            } else {
                drawStartRow = t0y;
                drawEndRow = this.lastDrawY - this.tileHeight;
            }
            this.drawTiles(TileMap.cacheGraphics, t0x, drawStartRow, t1x, drawEndRow, cw, ch);
            this.lastDrawY = t0y;
            this.lastBottomY = t1y;
        }
        // the cache wraps around, so the visible area may span up to four pieces
        int cx0 = startX % cw;
        int cy0 = startY % ch;
        int cx1 = (startX + vw) % cw;
        int cy1 = (startY + vh) % ch;
        // If cx1 > cx0, the view does not cross the cache's right edge. Otherwise the rest comes
        // from cache x 0 and lands at vw - cx1. With cw 192, startX 180 and vw 176, 12 pixels come
        // from x 180, then 164 from x 0.
        if (cx1 > cx0) {
            if (cy1 > cy0) {
                this.drawCache(g, cx0, cy0, vw, vh, 0, 0);
            } else {
                this.drawCache(g, cx0, cy0, vw, vh - cy1, 0, 0);
                this.drawCache(g, cx0, 0, vw, cy1, 0, vh - cy1);
            }
        } else if (cy1 > cy0) {
            this.drawCache(g, cx0, cy0, vw - cx1, vh, 0, 0);
            this.drawCache(g, 0, cy0, cx1, vh, vw - cx1, 0);
        } else {
            this.drawCache(g, cx0, cy0, vw - cx1, vh - cy1, 0, 0);
            this.drawCache(g, cx0, 0, vw - cx1, cy1, 0, vh - cy1);
            this.drawCache(g, 0, cy0, cx1, vh - cy1, vw - cx1, 0);
            this.drawCache(g, 0, 0, cx1, cy1, vw - cx1, vh - cy1);
        }
        // Leaves the clip covering the whole view for later drawing.
        g.setClip(0, 0, vw, vh);
    }

    /**
     * Drops the collision rows, tile ids and shared tileset image, but keeps the cache. The map
     * must be loaded again before drawing or collision lookups.
     */
    public final void release() {
        for (int i = 0; i < this.collision.length; i++) {
            this.collision[i] = null;
        }
        this.collision = null;
        this.tileIds = null;
        TileMap.tileImage = null;
        System.gc();
    }

    /**
     * Reads a first byte that must be 0, or it returns with the fields unchanged. Then come a
     * tileset index, column and row counts, tile size, cols*rows tile ids, sub-cell size, and one
     * collision row per sub-row.
     */
    public final void load(int mapIndex, int col, int row) {
        InputStream inputStream = null;
        try {
            inputStream = GameUtils.openDataStream("/res/m.bin", mapIndex);
            if (GameUtils.readByte(inputStream) != 0) {
                return;
            }
            byte tileSetRes = GameUtils.readByte(inputStream);
            this.cols = GameUtils.readShort(inputStream);
            this.rows = GameUtils.readShort(inputStream);
            this.tileWidth = GameUtils.readByte(inputStream);
            this.tileHeight = GameUtils.readByte(inputStream);
            this.tileIds = new byte[this.cols * this.rows];
            new DataInputStream(inputStream).readFully(this.tileIds);
            TileMap.tileImage = GameUtils.loadImage("/res/fpng.bin", tileSetRes);
            // drawTiles uses this to locate each id in the tileset image.
            this.tilesPerRow = TileMap.tileImage.getWidth() / this.tileWidth;
            this.subCellWidth = GameUtils.readByte(inputStream);
            this.subCellHeight = GameUtils.readByte(inputStream);
            // For example, 20 columns of 16 pixels with 8-pixel sub-cells gives 40 sub-columns.
            int subCols = this.tileWidth * this.cols / this.subCellWidth;
            int subRows = this.tileHeight * this.rows / this.subCellHeight;
            this.collision = new byte[subRows][];
            for (int i = 0; i < subRows; i++) {
                byte compressionType = GameUtils.readByte(inputStream);
                if (compressionType == 0) {
                    // A type-0 row keeps only its marker, and getPhysics returns 0 across it.
                    this.collision[i] = new byte[1];
                    this.collision[i][0] = 0;
                } else if (compressionType == 1) {
                    this.collision[i] = new byte[1 + subCols];
                    new DataInputStream(inputStream).readFully(this.collision[i], 1, subCols);
                    this.collision[i][0] = 1;
                } else {
                    // The pair count is an unsigned byte, up to 255. Data starts at index 2,
                    // matching getPhysics.
                    int rlePairs = GameUtils.readByte(inputStream);
                    if (rlePairs < 0) {
                        rlePairs += 256;
                    }
                    this.collision[i] = new byte[2 + 2 * rlePairs];
                    new DataInputStream(inputStream).readFully(this.collision[i], 2, 2 * rlePairs);
                    this.collision[i][0] = 2;
                }
            }
            // Only the first load creates the cache and resets its bounds. A later map needs
            // resetCache before drawing, or the cache keeps showing the old tiles.
            this.createCache(this.viewWidth, this.viewHeight);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception: load map file error ").append(e).toString());
        } finally {
            try {
                // If opening failed, inputStream is null, and the close failure is swallowed.
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
