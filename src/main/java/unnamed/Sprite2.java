/*
 * Base actor for a scene: it holds a fixed-point position and speed, plays one animation sequence,
 * tests boxes against other actors and the tile map, and spawns further actors through its Scene.
 * setFrame copies a sequence's boxes from the Animation, mirrored when flip bits are set, and
 * restarts the frame timer that advanceFrame steps and draw renders from. The resolve methods
 * sweep the tile map cell by cell and rewrite velX or velY so the body box stops against solid
 * cells; the floor and ceiling checks read posX + velX, so the wall checks need to run before
 * them. Non-final hooks default to doing nothing, 0 or false, and subclasses picked by create can
 * override them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {
    // Positions and speeds are fixed point with 10 fractional bits
    public int posX;
    public int posY;
    /**
     * Amount added to posX on a move; updateMovement sets it from speedX and the wall resolvers
     * rewrite it to stop at a wall.
     */
    public int velX;
    public int velY;
    public int speedX;
    public int speedY;
    /**
     * Added to speedX each update; the clamp to maxSpeedX only applies in the direction this
     * pushes.
     */
    public int accelX;
    public int accelY;
    public int maxSpeedX;
    public int maxSpeedY;
    public boolean active;
    public int type;
    /**
     * Sequence number last accepted by setFrame.
     */
    public int frameIndex;
    public int direction;
    /**
     * Position within the current sequence, passed to Animation.draw as the frame.
     */
    public int frameTimer;
    public boolean looping;
    public boolean animFinished;
    public static boolean paused;
    /**
     * Length of the current sequence, where advanceFrame wraps or holds.
     */
    public short frameLength;
    /**
     * Blink countdown read and decremented by draw; 0 draws on every call.
     */
    public int frameDelay;
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    public int flipMask;
    public boolean mirrored;
    public boolean onGround;
    public boolean wasOnGround;
    /**
     * Whole value last given to setFrame, kept with its flip bits for drawing.
     */
    public int frameFlags;
    /**
     * Index in the scene's actor array, set by attach and used for removal.
     */
    public int slot;
    public Scene stage;
    public Animation animation;
    public GameView view;
    public TileMap tileMap;
    public int paletteIndex;
    /**
     * Vertical acceleration restored whenever the floor or ceiling check finds nothing; 4096 adds
     * 4 pixels per update to speedY.
     */
    public int gravity;
    public int hitLeft;
    public int hitRight;
    public int hitTop;
    public int hitBottom;
    /**
     * Both margins shrink the wall scan by this many pixels at the box ends, so cells touching
     * only the top or bottom edge are left to the floor and ceiling checks.
     */
    public int bottomMargin;
    public int topMargin;
    public int tag;
    /**
     * Bumped by every setFrame inside a per-instance block of one million, so other sprites can
     * tell a new sequence from one they already reacted to.
     */
    private int id;
    /**
     * Id of the last sprite sequence seen by isNewFrameFor.
     */
    private int lastId;
    /**
     * Set by the spawnDecoy methods and never cleared in this class.
     */
    public static boolean flagFirst;
    public static boolean flagSecond;
    public static boolean flagThird;
    public static int score;
    /**
     * Start of the next instance's id block.
     */
    private static int idCounter;

    /**
     * Starts inactive until attach; both margins default to 2 pixels.
     */
    public Sprite2(int type, Animation animation) {
        this.type = type;
        this.animation = animation;
        this.topMargin = 2;
        this.bottomMargin = 2;
        this.active = false;
        assignId();
    }

    /**
     * Maps a type code to its subclass; codes not listed get a plain Sprite2.
     */
    public static final Sprite2 create(int type, Animation animation) {
        switch (type) {
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
            case 29:
            case 31:
            case 32:
            case 37:
            case 40:
                return new Enemy(type, animation);
            case 0:
                return new Player2(type, animation);
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
            case 15:
                return new Effect(type, animation);
            case 26:
            case 200:
            case 300:
            case 400:
                return new PlayerSprite(type, animation);
        }
        return new Sprite2(type, animation);
    }

    /**
     * Bytes 1-2 and 3-4 are x and y in pixels, shifted into fixed point; byte 5 holds the sequence
     * in its low six bits with bit 7 for a horizontal and bit 6 for a vertical flip, and byte 6
     * the palette. A byte 5 of 0x85 plays sequence 5 mirrored. Errors are printed and true is
     * still returned.
     */
    public boolean loadSpawnData(byte[] data) {
        try {
            posX = GameUtils.bytesToInt(data, 1, 2) << 10;
            posY = GameUtils.bytesToInt(data, 3, 2) << 10;
            paletteIndex = data[6];
            int animId = data[5] & 0x3f;
            if ((data[5] & 0x80) != 0)
                animId |= 0x80000000;
            if ((data[5] & 0x40) != 0)
                animId |= 0x40000000;
            setFrame(animId);
            velX = 0;
            velY = 0;
            speedX = 0;
            speedY = 0;
            accelX = 0;
            accelY = 0;
            // 15360 is 15 pixels per update in this fixed point.
            maxSpeedX = 15360;
            maxSpeedY = 15360;
            frameDelay = 0;
            onGround = true;
            looping = true;
            gravity = 4096;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Same defaults as a spawn, placed at the origin with sequence 0 and no flips.
     */
    public final void reset() {
        posX = 0;
        posY = 0;
        paletteIndex = 0;
        velX = 0;
        velY = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        maxSpeedX = 15360;
        maxSpeedY = 15360;
        frameDelay = 0;
        onGround = true;
        looping = true;
        gravity = 4096;
        setFrame(0);
    }

    /**
     * x and y are already fixed point here, unlike the pixel values in a spawn record.
     */
    public void resetAt(int animIndex, int x, int y) {
        paletteIndex = 0;
        velX = 0;
        velY = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        maxSpeedX = 15360;
        maxSpeedY = 15360;
        frameDelay = 0;
        onGround = true;
        looping = true;
        gravity = 4096;
        posX = x;
        posY = y;
        setFrame(animIndex);
    }

    /**
     * Parks the sprite at pixel (88, 178) with no motion or gravity; sequence 39 is only set when
     * frameTimer is at most 0, so a sequence already past its first frame keeps playing.
     */
    public final void poseForScore() {
        velX = 0;
        velY = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        posX = 88 << 10;
        posY = 178 << 10;
        if (frameTimer <= 0)
            setFrame(39);
        frameDelay = 0;
        onGround = true;
        looping = true;
        gravity = 0;
    }

    /**
     * Unlike resetAt this keeps acceleration, palette, gravity and ground state, setting only
     * position, speeds, limits and sequence.
     */
    public final void configure(int animIndex, int x, int y, int speedX, int speedY, int maxSpeedX, int maxSpeedY) {
        this.posX = x;
        this.posY = y;
        this.speedX = speedX;
        this.speedY = speedY;
        this.maxSpeedX = maxSpeedX;
        this.maxSpeedY = maxSpeedY;
        setFrame(animIndex);
    }

    /**
     * Caches the stage's camera and map; the tile checks read tileMap, so this must run before any
     * resolve method.
     */
    public final Sprite2 attach(Scene stage, int slot) {
        this.slot = slot;
        this.active = true;
        this.stage = stage;
        this.view = stage.camera;
        this.tileMap = stage.map;
        return this;
    }

    /**
     * Both removal calls need attach to have set stage and slot.
     */
    public final void removeFromStage() {
        stage.removeActor(slot);
    }

    public final void deactivate() {
        stage.despawnActor(slot);
    }

    // Low 16 bits select the sequence; bit 31 flips horizontally, bit 30 vertically
    public final void setFrame(int frameIndex) {
        // With boundLeft -8 and boundRight 12, a horizontal flip gives boundLeft -12 and
        // boundRight 8, swapping the edges as well as negating them so left stays below right.
        frameFlags = frameIndex;
        int sequence;

        if ((sequence = frameFlags & 0xffff) < 0 || sequence > animation.sequenceCount) {
            return;
        }
        if ((frameFlags & 0x80000000) == 0) {
            boundLeft = animation.boundLeft[sequence];
            boundRight = animation.boundRight[sequence];
            hitLeft = animation.hitLeft[sequence];
            hitRight = animation.hitRight[sequence];
        } else {
            boundLeft = -animation.boundRight[sequence];
            boundRight = -animation.boundLeft[sequence];
            hitLeft = -animation.hitRight[sequence];
            hitRight = -animation.hitLeft[sequence];
        }
        if ((frameFlags & 0x40000000) == 0) {
            boundTop = animation.boundTop[sequence];
            boundBottom = animation.boundBottom[sequence];
            hitTop = animation.hitTop[sequence];
            hitBottom = animation.hitBottom[sequence];
        } else {
            boundTop = -animation.boundBottom[sequence];
            boundBottom = -animation.boundTop[sequence];
            hitTop = -animation.hitBottom[sequence];
            hitBottom = -animation.hitTop[sequence];
        }
        frameLength = animation.getSequenceLength(sequence);
        frameTimer = 0;
        animFinished = false;
        this.frameIndex = sequence;
        flipMask = frameFlags & 0xf0000000;
        // Any of the top four bits counts as mirrored, so a vertical flip alone also gives
        // direction -1.
        mirrored = (frameFlags & 0xf0000000) != 0;
        direction = (frameFlags & 0xf0000000) != 0 ? -1 : 1;
        // The new id makes isNewFrameFor in other sprites report this sequence as new.
        nextId();
    }

    /**
     * At the end of the sequence a looping sprite wraps to 0 and a non-looping one holds its last
     * frame; animFinished is set either way and only setFrame clears it. With frameLength 3 the
     * timer runs 0, 1, 2, then returns to 0 or stays at 2.
     */
    public final void advanceFrame() {
        frameTimer++;

        if (frameTimer >= frameLength) {
            if (looping) {
                frameTimer = 0;
            } else {
                frameTimer--;
            }
            animFinished = true;
        }
    }

    /**
     * Position moves by the speed from before this update's acceleration, so a new acceleration
     * shows in position one update later.
     */
    public void updateMovement() {
        advanceFrame();
        velX = speedX;
        velY = speedY;
        speedX += accelX;

        // With accelX zero or opposite, a speed above the limit, for example from configure, is
        // left as it is.
        if (accelX > 0 && speedX > maxSpeedX) {
            speedX = maxSpeedX;
        }
        if (accelX < 0 && speedX < -maxSpeedX) {
            speedX = -maxSpeedX;
        }
        speedY += accelY;

        if (accelY > 0 && speedY > maxSpeedY) {
            speedY = maxSpeedY;
        }
        if (accelY < 0 && speedY < -maxSpeedY) {
            speedY = -maxSpeedY;
        }
        posX += velX;
        posY += velY;
    }

    public void updateBehavior() {
    }

    public final void draw(Graphics g, int xOffset, int yOffset) {
        // While frameDelay counts down the sprite blinks
        if (frameDelay == 0 || (--frameDelay > 0 && (frameDelay & 1) != 0)) {
            int x = (posX >> 10) - xOffset;
            int y = (posY >> 10) - yOffset;
            int flipXFlag = frameFlags & 0x80000000;
            int flipYFlag = frameFlags & 0x40000000;
            int maxX;
            int minX;

            if (flipXFlag != 0) {
                // Flipping mirrors the extents, so the negated left extent becomes the right
                // limit.
                maxX = -animation.extentLeft;
                minX = -animation.extentRight;
            } else {
                maxX = animation.extentRight;
                minX = animation.extentLeft;
            }
            // The whole extent must fit the 176 pixel wide screen; a sprite partly off either side
            // is not drawn at all.
            if (x + minX < 0 || x + maxX > 176) {
                return;
            }
            int maxY;
            int minY;

            if (flipYFlag != 0) {
                maxY = -animation.extentUp;
                minY = -animation.extentDown;
            } else {
                maxY = animation.extentDown;
                minY = animation.extentUp;
            }
            // Same all-or-nothing rule against the 208 pixel height.
            if (y + minY < 0 || y + maxY > 208) {
                return;
            }
            animation.draw(g, x, y, frameFlags, frameTimer, paletteIndex);
        }
    }

    /**
     * Default priority for all plain sprites.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * The result is in posX's fixed-point units, so spriteWidth must be too: width 30 gives posX -
     * 10, or posX - 20 when mirrored.
     */
    public int anchorX(int spriteWidth) {
        if (mirrored) {
            return posX - (spriteWidth * 2) / 3;
        }
        return posX - spriteWidth / 3;
    }

    /**
     * Height 40 gives posY - 30.
     */
    public int anchorY(int spriteHeight) {
        return posY - (spriteHeight * 3) / 4;
    }

    public void renderOver(Graphics g, Sprite2 sprite) {
    }

    /**
     * Called by resolveContacts; returning false ends that scan, true moves on to the next actor.
     */
    public boolean onCollideWith(Sprite2 sprite) {
        return false;
    }

    public boolean canMove() {
        return false;
    }

    /**
     * Asked of the other actor before onCollideWith, so a plain Sprite2 never accepts a hit.
     */
    public boolean canBeHitBy(Sprite2 sprite) {
        return false;
    }

    public boolean keepsOverlay() {
        return false;
    }

    /**
     * Instances start one million apart, so setFrame bumps stay in their own block for a million
     * calls; idCounter passes the int range after about 2147 instances.
     */
    private final void assignId() {
        id = idCounter;
        idCounter += 1000000;
    }

    private final void nextId() {
        id++;
    }

    /**
     * Only the last id seen is kept, so it returns true once per sprite sequence, yet alternating
     * between two sprites returns true on every call.
     */
    public final boolean isNewFrameFor(Sprite2 sprite) {
        int spriteId = sprite.id;
        if (spriteId != lastId) {
            lastId = spriteId;
            return true;
        }
        return false;
    }

    /**
     * Requests a type 11 actor; when spawn returns null nothing else happens.
     */
    public final void sendAttack(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(11, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same as sendAttack with a type 20 actor.
     */
    public final void sendHeal(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(20, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same pattern with a type 32 actor.
     */
    public final void sendBurst(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(32, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same pattern with a type 19 actor.
     */
    public final void sendSplash(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(19, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same pattern with a type 23 actor.
     */
    public final void sendBlast(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(23, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Type 12 actor set up through configure, so the given speeds and limits apply.
     */
    public final void sendDamage(int type, int animIndex, int x, int y, int speedX,
                                 int speedY, int maxSpeedX, int maxSpeedY) {
        Sprite2 s;
        if ((s = stage.spawn(12, -1)) != null)
            s.configure(animIndex, x, y, speedX, speedY, maxSpeedX, maxSpeedY);
    }

    /**
     * Type 21 actor set up through configure, like sendDamage.
     */
    public final void sendRecoil(int type, int animIndex, int x, int y, int speedX,
                                 int speedY, int maxSpeedX, int maxSpeedY) {
        Sprite2 s;
        if ((s = stage.spawn(21, -1)) != null)
            s.configure(animIndex, x, y, speedX, speedY, maxSpeedX, maxSpeedY);
    }

    /**
     * Builds a type 29 Enemy directly with cached animation 29, which must already be loaded, and
     * puts it in the first empty scene slot at or past Scene.actorSlots; with no free slot the
     * child is dropped.
     */
    public final void spawnChild(int type, int animIndex, int x, int y) {
        Sprite2 child = new Enemy(29, Animation.get(29));
        int nextSlot;
        for (nextSlot = Scene.actorSlots; nextSlot < Scene.actors.length; nextSlot++) {
            if (Scene.actors[nextSlot] == null) {
                Scene.actors[nextSlot] = child.attach(stage, nextSlot);
                // previousItemSlot 0 stands for none yet; after that each new child moves the last
                // slot into previousItemSlot and sets dropPreviousItem when the two differ.
                if (Enemy.previousItemSlot == 0) {
                    Enemy.previousItemSlot = nextSlot;
                    Enemy.newestItemSlot = nextSlot;
                } else {
                    Enemy.previousItemSlot = Enemy.newestItemSlot;
                    Enemy.newestItemSlot = nextSlot;
                    if (Enemy.previousItemSlot != Enemy.newestItemSlot)
                        Enemy.dropPreviousItem = true;
                }
                child.resetAt(animIndex, x, y);
                return;
            }
        }
    }

    /**
     * flagFirst is set before the type 26 spawn, even when the spawn fails.
     */
    public final void spawnDecoy1(int type, int animIndex, int x, int y) {
        flagFirst = true;
        Sprite2 s;
        if ((s = stage.spawn(26, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * flagSecond is set before the spawn, as in spawnDecoy1.
     */
    public final void spawnDecoy2(int type, int animIndex, int x, int y) {
        flagSecond = true;
        Sprite2 s;
        if ((s = stage.spawn(26, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * flagThird is set before the spawn, as in spawnDecoy1.
     */
    public final void spawnDecoy3(int type, int animIndex, int x, int y) {
        flagThird = true;
        Sprite2 s;
        if ((s = stage.spawn(26, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same pattern with a type 37 actor.
     */
    public final void sendStop(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(37, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Same pattern with a type 31 actor.
     */
    public final void sendRelease(int type, int animIndex, int x, int y) {
        Sprite2 s;
        if ((s = stage.spawn(31, -1)) != null)
            s.resetAt(animIndex, x, y);
    }

    /**
     * Default ignores every command.
     */
    public void onHit(int command, int param1, int param2) {
    }

    /**
     * Slots from Scene.actorSlots upward are where spawnChild places children.
     */
    public final boolean isInExtraSlot() {
        return slot >= Scene.actorSlots;
    }

    /**
     * Tests this sprite's body box in pixels against the given box; edges are inclusive, so a box
     * ending at x 10 touches one starting at 10. A zero width or height on either box never
     * overlaps.
     */
    public final boolean overlaps(int left, int top, int right, int bottom) {
        if (boundLeft == boundRight || boundTop == boundBottom) {
            return false;
        }
        if (left == right || top == bottom) {
            return false;
        }
        int selfL = (posX >> 10) + boundLeft;
        int selfR = (posX >> 10) + boundRight;
        int selfT = (posY >> 10) + boundTop;
        int selfB = (posY >> 10) + boundBottom;
        if (selfR >= left && selfL <= right && selfB >= top && selfT <= bottom) {
            return true;
        }
        return false;
    }

    // category 0 uses the body box, category 1 the secondary box
    public final boolean collidesWith(Sprite2 sprite, int category) {
        // Any other category leaves all four at 0 and returns false.
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        if (category == 0) {
            left = boundLeft;
            right = boundRight;
            top = boundTop;
            bottom = boundBottom;
        } else if (category == 1) {
            left = hitLeft;
            right = hitRight;
            top = hitTop;
            bottom = hitBottom;
        }
        if (left == right || top == bottom) {
            return false;
        }
        int l = left + (posX >> 10);
        int r = right + (posX >> 10);
        int t = top + (posY >> 10);
        int b = bottom + (posY >> 10);
        // The other sprite always contributes its body box.
        return sprite.overlaps(l, t, r, b);
    }

    /**
     * getVisible returns its count through indexBuf[0]. Each active other actor whose body box
     * meets this sprite's secondary box, and that accepts a hit from it, is passed to
     * onCollideWith.
     */
    public final void resolveContacts() {
        int[] indexBuf = new int[1];
        Sprite2[] nearby = stage.getVisible(indexBuf);
        int count = indexBuf[0];
        for (int i = 0; i < count; i++) {
            Sprite2 other;
            if (!(other = nearby[i]).active) {
                continue;
            }
            if (other != this && collidesWith(other, 1)) {
                if (other.canBeHitBy(this)) {
                    if (!onCollideWith(other)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs only while moving left; the left edge's cell before and after the move bounds a sweep
     * repeated for each cell row the box covers. With cellW 8, posX 100 pixels, boundLeft -5 and
     * velX -10 pixels, cells 88 and 80 are tested; a wall at 80 makes velX -7 pixels, stopping the
     * edge at 88 on the wall cell's right side.
     */
    public final boolean resolveLeftWall() {
        if (velX >= 0) {
            return false;
        }
        int cellW = tileMap.subCellWidth;
        int cellH = tileMap.subCellHeight;
        int oldLeft = ((posX >> 10) + boundLeft) / cellW * cellW;
        int newLeft = ((posX + velX >> 10) + boundLeft) / cellW * cellW;
        int top = ((posY >> 10) + boundTop + topMargin) / cellH * cellH;
        int bottom = ((posY >> 10) + boundBottom - bottomMargin) / cellH * cellH;
        // 1 on entry selects the wall test in sweepLine.
        int[] hit = new int[]{1};

        for (int y = top; y <= bottom; y += cellH) {
            if (sweepLine(oldLeft, y, newLeft, y, -cellW, 0, hit)) {
                speedX = 0;
                velX = (hit[0] + cellW << 10) - (posX + (boundLeft << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of resolveLeftWall; the right edge stops one pixel short of the wall cell, so a wall
     * cell at 112 leaves the edge at 111.
     */
    public final boolean resolveRightWall() {
        if (velX <= 0) {
            return false;
        }
        int cellW = tileMap.subCellWidth;
        int cellH = tileMap.subCellHeight;
        int oldRight = ((posX >> 10) + boundRight) / cellW * cellW;
        int newRight = ((posX + velX >> 10) + boundRight) / cellW * cellW;
        int top = ((posY >> 10) + boundTop + topMargin) / cellH * cellH;
        int bottom = ((posY >> 10) + boundBottom - bottomMargin) / cellH * cellH;
        int[] hit = new int[]{1};

        for (int y = top; y <= bottom; y += cellH) {
            if (sweepLine(oldRight, y, newRight, y, cellW, 0, hit)) {
                speedX = 0;
                velX = (hit[0] - 1 << 10) - (posX + (boundRight << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Moving up only clears onGround. Otherwise columns between the box sides, inset 6 pixels at
     * the post-move x, are swept down from the bottom edge's cell; a floor sets velY so the bottom
     * edge lands one pixel inside the floor cell, which keeps that cell as the sweep start next
     * update and onGround true at velY 0.
     */
    public boolean resolveFloor() {
        if (velY < 0) {
            wasOnGround = onGround;
            onGround = false;
            return false;
        }
        int cellW = tileMap.subCellWidth;
        int cellH = tileMap.subCellHeight;
        int left = ((posX + velX >> 10) + boundLeft + 6) / cellW * cellW;
        int right = ((posX + velX >> 10) + boundRight - 6) / cellW * cellW;
        int oldBottom = ((posY >> 10) + boundBottom) / cellH * cellH;
        int newBottom = ((posY + velY >> 10) + boundBottom) / cellH * cellH;
        wasOnGround = onGround;
        // 0 selects the floor test.
        int[] hit = new int[]{0};
        for (int x = left; x <= right; x += cellW) {
            if (sweepLine(x, oldBottom, x, newBottom, 0, cellH, hit)) {
                accelY = 0;
                speedY = 0;
                velY = (hit[0] + 1 << 10) - (posY + (boundBottom << 10));
                onGround = true;
                return true;
            }
        }
        // No floor below, so gravity resumes.
        accelY = gravity;
        onGround = false;
        return false;
    }

    /**
     * Only while moving up; a ceiling puts the top edge one pixel below the ceiling cell and sets
     * accelY to 4096 to start the fall, otherwise accelY takes gravity.
     */
    public final boolean resolveCeiling() {
        if (velY >= 0) {
            return false;
        }
        int cellW = tileMap.subCellWidth;
        int cellH = tileMap.subCellHeight;
        int left = ((posX + velX >> 10) + boundLeft + 6) / cellW * cellW;
        int right = ((posX + velX >> 10) + boundRight - 6) / cellW * cellW;
        int oldTop = ((posY >> 10) + boundTop) / cellH * cellH;
        int newTop = ((posY + velY >> 10) + boundTop) / cellH * cellH;
        int[] hit = new int[]{1};
        for (int x = left; x <= right; x += cellW) {
            if (sweepLine(x, oldTop, x, newTop, 0, -cellH, hit)) {
                speedY = 0;
                accelY = 4096;
                velY = (hit[0] + cellH + 1 << 10) - (posY + (boundTop << 10));
                return true;
            }
        }
        accelY = gravity;
        return false;
    }

    // contactInfo[0] selects the tile test on entry (1 = wall test) and receives the hit coordinate
    public final boolean sweepLine(int x1, int y1, int x2, int y2, int dx, int dy, int[] contactInfo) {
        // Walks from the start toward the end point in steps of dx along y1, or of dy along x1
        // when dx is 0, ends included, so the step used must be nonzero and point toward the end.
        // It returns at the first matching tile, storing its coordinate on the moving axis.
        int x;
        if (dx != 0) {
            if (dx < 0) {
                for (x = x1; x >= x2; x += dx) {
                    int physicsType;
                    physicsType = tileMap.getPhysics(x, y1);

                    if (contactInfo[0] == 1) {
                        if (isWallTile(physicsType)) {
                            contactInfo[0] = x;
                            return true;
                        }
                    } else if (isFloorTile(physicsType)) {
                        contactInfo[0] = x;
                        return true;
                    }
                }
            } else {
                for (x = x1; x <= x2; x += dx) {
                    int physicsType;
                    physicsType = tileMap.getPhysics(x, y1);

                    if (contactInfo[0] == 1) {
                        if (isWallTile(physicsType)) {
                            contactInfo[0] = x;
                            return true;
                        }
                    } else if (isFloorTile(physicsType)) {
                        contactInfo[0] = x;
                        return true;
                    }
                }
            }
        } else {
            int y;

            if (dy < 0) {
                for (y = y1; y >= y2; y += dy) {
                    int physicsType;
                    physicsType = tileMap.getPhysics(x1, y);

                    if (contactInfo[0] == 1) {
                        if (isWallTile(physicsType)) {
                            contactInfo[0] = y;
                            return true;
                        }
                    } else if (isFloorTile(physicsType)) {
                        contactInfo[0] = y;
                        return true;
                    }
                }
            } else {
                // The downward branch always uses the floor test, whatever contactInfo holds.
                for (y = y1; y <= y2; y += dy) {
                    int physicsType;
                    physicsType = tileMap.getPhysics(x1, y);

                    if (isFloorTile(physicsType)) {
                        contactInfo[0] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Physics type 1 is the only solid value.
     */
    public final boolean isSolidAt(int x, int y) {
        int physicsType;
        if ((physicsType = tileMap.getPhysics(x, y)) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Overridable; the base class counts only type 1 as floor, and isWallTile does the same for
     * walls.
     */
    public boolean isFloorTile(int physicsType) {
        if (physicsType == 1) {
            return true;
        }
        return false;
    }

    public boolean isWallTile(int physicsType) {
        if (physicsType == 1) {
            return true;
        }
        return false;
    }

    /**
     * True only for type codes 15 and 16.
     */
    public final boolean isPlayerType() {
        if (type == 15 || type == 16) {
            return true;
        }
        return false;
    }

    static {
        // The first instance's id block starts at 0.
        idCounter = 0;
    }
}
