/*
 * Implements many kinds of stage actor in one class and picks behavior by the numeric type. The
 * kinds include actors that shuttle between two anchor cells, actors whose frames flip when
 * triggered, switches that wake linked actors, emitters that spawn type-37 and type-21 actors, and
 * short-lived actors that follow the player or vanish when their animation ends. loadSpawnData
 * reads a spawn record once. updateMovement integrates speed and resolves walls and floors, and
 * updateBehavior runs the per-type state machine. Switches reach other actors through Scene.actors
 * slots and the static suppressedIds and activatedIds tables, which every instance shares.
 */
package unnamed;

import java.util.Hashtable;

public final class Enemy extends MovingBody implements Filter {
   
    /**
     * Spawn-record byte 7 for type 25: 1 lays chains of sendStop(37, ...) actors, 2 fires
     * sendRecoil(21, ...) actors, and other values fire nothing.
     */
    private int variant;
    /**
     * Index into Scene.actors for type 25; the chain of variant 1 stops at that actor's posX or
     * posY.
     */
    private int targetIndex;
    /**
     * State of bounceBetweenPoints: 1000 and 100 mean heading to anchor 2 or anchor 1
     * horizontally, 1000 or 50 and 25 mean heading to anchor 2 or anchor 1 vertically. The
     * constructor starts types 16 to 18 at 1000.
     */
    private int phase;
    
    /**
     * Spawn bytes 7 and 8 for type 17, already multiplied by the sub-cell size but not shifted
     * into the 10-bit fixed-point scale that positions use.
     */
    public int offsetX;
    public int offsetY;
    public int warpFacing;
   
    /**
     * For type 17: 1 reacts to contact on frames 1 and 3 without a use request, 2 only on those
     * frames with one, 3 skips updateDoor entirely, and other values react on any frame when use
     * is requested. Only 0 is flipped by GameView.loadTrigger.
     */
    public int doorMode;
    /**
     * Keyed by String.valueOf(slot) with a dummy value. Presence stops a type-25 emitter from
     * firing. Static, so it is shared by all instances.
     */
    public static Hashtable suppressedIds = new Hashtable();
    /**
     * Same key scheme as suppressedIds. Presence freezes a type-16 shuttle, and wakeLinked toggles
     * it.
     */
    public static Hashtable activatedIds = new Hashtable();
    
    /**
     * For type 18, 1 means a contact only works while Player2.bonusCollected is set, and that flag
     * is consumed on use.
     */
    public int needsCard;
    /**
     * Scene.actors indexes that a type-18 switch wakes; 0 means none. Slot B toggles the switch
     * between frames 0 and 1, while A and C only turn it on.
     */
    private int linkedSlotA;
    private int linkedSlotB;
    private int linkedSlotC;
    
    /**
     * Anchor coordinates in cells; they are scaled by tileMap.subCellWidth or subCellHeight and
     * then shifted left 10 wherever they are compared.
     */
    private int anchorX1;
    private int anchorX2;
    private int anchorY1;
    private int anchorY2;
    /**
     * Spawn byte 11 for type 16; 1 marks the actor activated at load, so it starts frozen.
     */
    private int triggerFlag;
    public static int newestItemSlot;
    public static int previousItemSlot;
    /**
     * When set, the type-29 actor whose slot equals previousItemSlot deactivates and clears the
     * flag, so only one actor is removed per request.
     */
    public static boolean dropPreviousItem;
    
    /**
     * Adds the sprite's slot to suppressedIds; marking twice just overwrites the same key.
     */
    private void markSuppressed(Sprite2 h1) {
        suppressedIds.put(String.valueOf(h1.slot), new Integer(1));
    }
    
    private void markActivated(Sprite2 h1) {
        activatedIds.put(String.valueOf(h1.slot), new Integer(1));
    }
    
    private void unmarkActivated(Sprite2 h1) {
        activatedIds.remove(String.valueOf(h1.slot));
    }
    
    /**
     * Returns true when the slot is not suppressed. When it is suppressed, returns false and pulls
     * frames 1 or 2 back to 0 and frames 4 or 5 back to 3, so an emitter stops in its idle pose.
     */
    private boolean checkSuppressed(Sprite2 h1) {
        Object obj;
        if ((obj = suppressedIds.get(String.valueOf(h1.slot))) != null) {
            if (h1.frameIndex == 1 || h1.frameIndex == 2) {
                h1.setFrame(0);
            }
            if (h1.frameIndex == 4 || h1.frameIndex == 5) {
                h1.setFrame(3);
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Returns true when the slot is not in activatedIds. Otherwise returns false and clears this
     * instance's own speedX and speedY, whichever sprite is passed, then resets frame 1 to frame
     * 0.
     */
    private boolean checkActivated(Sprite2 h1) {
        Object obj;
        if ((obj = activatedIds.get(String.valueOf(h1.slot))) != null) {
            speedX = 0;
            speedY = 0;
            if (h1.frameIndex == 1) {
                h1.setFrame(0);
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Assigns tag per type after the superclass sets type. Types without a case keep whatever tag
     * MovingBody gave them, and types 16 to 18 also start their phase at 1000.
     */
    public Enemy(int n, Animation animation) {
        super(n, animation);
        switch (type) {
        case 20:
        case 40:
            tag = 11;
            break;
        
        case 16:
        case 17:
        case 18:
            phase = 1000;
            tag = 0;
            break;
        
        case 31:
            tag = 19;
            break;
        
        case 37:
            tag = 3;
            break;

        case 21:
            tag = 6;
            break;

        case 23:
            tag = 18;
            break;

        case 25:
            tag = 7;
            break;

        case 29:
            tag = 13;
            break;
        case 32:
            tag = 0;
            break;

        case 12:
            tag = 9;
            break;
        case 11:
            tag = 20;
            break;
        }
    }
    
    /**
     * The spawn record holds a two-byte x at offset 1 and a two-byte y at offset 3, both shifted
     * into 10-bit fixed point. For example, 100 becomes 102400. Byte 5 is the start frame, byte 6
     * the palette, and bytes 7 and later are per-type data. Always returns true.
     */
    public final boolean loadSpawnData(byte[] arr) {

        posX = GameUtils.bytesToInt(arr, 1, 2) << 10;
        posY = GameUtils.bytesToInt(arr, 3, 2) << 10;
        if (type == 25) {
            variant = GameUtils.bytesToInt(arr, 7, 1);
            targetIndex = GameUtils.bytesToInt(arr, 8, 1);
        }
        if (type == 18) {
            needsCard = GameUtils.bytesToInt(arr, 7, 1);
            linkedSlotA = GameUtils.bytesToInt(arr, 8, 1);
            linkedSlotB = GameUtils.bytesToInt(arr, 9, 1);
            linkedSlotC = GameUtils.bytesToInt(arr, 10, 1);
        }
        if (type == 16) {
            anchorY1 = GameUtils.bytesToInt(arr, 7, 1);
            anchorX1 = GameUtils.bytesToInt(arr, 8, 1);
            anchorY2 = GameUtils.bytesToInt(arr, 9, 1);
            anchorX2 = GameUtils.bytesToInt(arr, 10, 1);
            triggerFlag = GameUtils.bytesToInt(arr, 11, 1);
            
            
            // Marks only if not already present, so reloading a record never removes an existing
            // mark.
            if (triggerFlag == 1 && checkActivated(this )) {
                markActivated(this);
            }
        }
        if (type == 17) {
            offsetX = GameUtils.bytesToInt(arr, 7, 1) * tileMap.subCellWidth;
            offsetY = GameUtils.bytesToInt(arr, 8, 1) * tileMap.subCellHeight;
            warpFacing = GameUtils.bytesToInt(arr, 9, 1);
            doorMode = GameUtils.bytesToInt(arr, 10, 1);
        }
        paletteIndex = arr[6];
        // The low six bits give the frame number, and bits 7 and 6 move to bits 31 and 30 of the
        // frame value. For example, 0xC3 gives 3 with both high bits set.
        int i = arr[5] & 0x3f;
        if ((arr[5] & 0x80) != 0) {
            i |= 0x80000000;
        }
        if ((arr[5] & 0x40) != 0) {
            i |= 0x40000000;
        }
        setFrame(i);
        velY = 0;
        velX = 0;
        speedY = 0;
        speedX = 0;
        accelY = 0;
        accelX = 0;
        // 15360 is 15 units per tick in the 10-bit fixed-point scale, used as the clamp when
        // acceleration pushes speed outward.
        maxSpeedX = 15360;
        maxSpeedY = 15360;
        frameDelay = 0;
        super.onGround = true;
        super.looping = true;
        // These types run their animation once so that animFinished can end them in
        // updateBehavior.
        if (type == 20 || type == 11 || type == 40) {
            super.looping = false;
        }
        gravity = 4096;
        return true;
    }
    
    /**
     * Position moves by the speed from before this tick's acceleration, because velX and velY are
     * copied before speedX and speedY change. The clamp applies only in the direction acceleration
     * is pushing, so a speed above the maximum with zero acceleration is kept.
     */
    public final void updateMovement() {
        advanceFrame();
        velX = speedX;
        velY = speedY;
        speedX += accelX;
        if ((accelX > 0) && (speedX > maxSpeedX)) {
            speedX = maxSpeedX;
        }
        if ((accelX < 0) && (speedX < -maxSpeedX)) {
            speedX = -maxSpeedX;
        }
        speedY += accelY;
        if ((accelY > 0) && (speedY > maxSpeedY)) {
            speedY = maxSpeedY;
        }
        if ((accelY < 0) && (speedY < -maxSpeedY)) {
            speedY = -maxSpeedY;
        }
        if (resolveLeftWall()) {
            onLeftWall();
        }
        if (resolveRightWall()) {
            onRightWall();
        }
        // Every listed type skips floor, platform, ceiling and fall handling, so its vertical
        // motion comes only from speedY. Type 12 and any unlisted type take this path.
        if (type != 17 &&
        type != 20 &&
        type != 32 &&
        type != 18 &&
        type != 19 &&
        type != 16 &&
        type != 23 &&
        type != 25 &&
        type != 37 &&
        type != 29 &&
        type != 31 &&
        type != 21 &&
        type != 40 &&
        type != 11) {
            if (resolveFloor()) {
                onLand();
            } else if (landOnPlatform()) {
                onLand();
            } else if (resolveCeiling()) {
                onCeiling();
            } else {
                startFalling();
            }
        }
        // While the global load trigger is set, a mode-0 door advances frame 0 to 1 and frame 2 to
        // 3 on every tick.
        if (GameView.loadTrigger && type == 17 && doorMode == 0) {
            if (frameIndex == 0) {
                setFrame(1);
            }
            if (frameIndex == 2) {
                setFrame(3);
            }
        }
        posX += velX;
        posY += velY;
    }
    
    public final void updateBehavior() {
        switch (type) {
        case 11:
            if (frameIndex == 1) {
                // While on frame 1 the actor sits 28672, or 28 units, above the player; it is
                // removed once its non-looping animation finishes.
                posX = ((Sprite2) stage.player).posX;
                posY = ((Sprite2) stage.player).posY - 28672;
            }
            if (animFinished) {
                deactivate();
            }
            break;
        
        case 20:
            updatePuff();
            break;
        
        case 17:
            if (doorMode != 3) {
                updateDoor();
            }
            break;
        
        case 18:
            updateSwitch(); 
            break;
        
        case 19:
            updateCard();
            break;
        
        case 16:
            if (checkActivated(this)) {
                bounceBetweenPoints();
            }
            break;
        
        case 31:
            Player2 h1;
            // Removed as soon as Player2.spinning clears, and otherwise pinned 56320, or 55 units,
            // above the player.
            if (!Player2.spinning) {
                deactivate();
            }
            h1 = (Player2) stage.player;
            posX = h1.posX;
            posY = h1.posY - 56320;
            break;
        
        case 37:
            updateBeam();
            break;
        
        case 21:
            // The test uses only the horizontal range from cameraX to cameraX plus viewWidth;
            // vertical position is ignored.
            if (posX < view.cameraX || posX > view.cameraX + view.viewWidth) {
                deactivate();
            }
            updateTurretShot();
            break;
        
        case 23:
            updateHealthPickup();
            break;
        
        case 25:
            // Fires only while the emitter's x is strictly inside the view and its slot has not
            // been suppressed by a switch.
            if (posX > view.cameraX && posX < view.cameraX + view.viewWidth && checkSuppressed(this)) {
                spawnProjectiles();
            }
            break;
        
        case 29:
            if (posX < view.cameraX || posX > view.cameraX + view.viewWidth) {
                deactivate();
            } else if (dropPreviousItem && slot == previousItemSlot) {
                deactivate();
                dropPreviousItem = false;
            }
            break;
        
        case 40:
            if (animFinished) {
                deactivate();
            }
            break;
        
        case 12:
            updateLobbedShot();
            break;
        }
    }

    private void updateHealthPickup() {
        resolveContacts();
    }

    
    // Moves back and forth between the two anchor points along the axis on which they differ.
    private void bounceBetweenPoints() {
        // When the x anchors differ but the y anchors also differ, the actor stops. For example,
        // with anchorX1 2, anchorX2 6 and subCellWidth 8, the ends are 16384 and 49152. At 3072
        // per tick the trip takes about 11 ticks, and slot 17 moves faster at 4096.
        if (((anchorX1 * tileMap.subCellWidth) << 10) != ((anchorX2 * tileMap.subCellWidth) << 10)) {

            if (((anchorY1 * tileMap.subCellHeight) << 10) == ((anchorY2 * tileMap.subCellHeight) << 10)) {
                if (phase == 1000) {
                    if (posX < ((anchorX2 * tileMap.subCellWidth) << 10)) {
                        if (slot == 17) {
                            speedX = 4096;
                        } else {
                            speedX = 3072;
                        }
                        setFrame(1);
                    } else {
                        speedX = 0;
                        setFrame(0);
                        phase = 100;
                    }
                } else if (phase == 100) {
                    if (posX > ((anchorX1 * tileMap.subCellWidth) << 10)) {
                        if (slot == 17) {
                            speedX = -4096;
                        } else {
                            speedX = -3072;
                        }
                        setFrame(1);
                    } else {
                        speedX = 0;
                        setFrame(0);
                        phase = 1000;
                    }
                }
            } else {
                speedX = 0;
                setFrame(0);
            }
        } else if (phase == 1000 || phase == 50) {
            if (posY < ((anchorY2 * tileMap.subCellHeight) << 10)) {
                if (slot == 17) {
                    speedY = 4096;
                } else {
                    speedY = 3072;
                }
                 setFrame(1);
            } else {
                speedY = 0;
                setFrame(0);
                phase = 25;
            }
        } else if (phase == 25) {
            if (posY > ((anchorY1 * tileMap.subCellHeight) << 10)) {
                if (slot == 17) {
                    speedY = -4096;
                } else {
                    speedY = -3072;
                }
                setFrame(1);
            } else {
                speedY = 0;
                setFrame(0);
                phase = 50;
            }
        }
    }

    
    /**
     * Contact is resolved only through resolveContacts, which presumably leads to onCollideWith. A
     * mode-0 door whose frame-3 animation has finished settles on frame 2.
     */
    private void updateDoor() {
        if (doorMode == 1) {
            switch (frameIndex) {
            case 1:
                resolveContacts();
                break;

            case 3:
                resolveContacts();
                break;

            }
        } else if (Player2.useRequested) {
            if (doorMode == 2) {
                switch (frameIndex) {
                case 1:
                resolveContacts();
                break;

                case 3:
                    resolveContacts();
                    break;

                }
            } else {
                resolveContacts();
            }
        }
        switch (frameIndex) {

        case 3:
            if (animFinished && doorMode == 0) {
                setFrame(2);
            }
            break;
        }
    }
    
    private void updateCard() {
        resolveContacts();
    }

    
    /**
     * A beam plays frame 1 and then frame 2, or frame 5 and then frame 6, before it leaves the
     * stage. During the second frame it only hurts while frameTimer is below 5.
     */
    private void updateBeam() {
        switch (frameIndex) {
        case 1:
            if (animFinished) {
                setFrame(2);
            } else {
                resolveContacts();
            }
            break;

        case 2:
            if (animFinished) {
                removeFromStage();
            } else if (frameTimer < 5) {
                resolveContacts();
            }
            break;

        case 5:
            if (animFinished) {
                setFrame(6);
            } else {
                resolveContacts();
            }
            break;

        case 6:
            if (animFinished) {
                removeFromStage();
            } else if (frameTimer < 5) {
                resolveContacts();
            }
            break;
        }
    }

    
    private void updateSwitch() {
        if (Player2.useRequested) {
            resolveContacts();
        }
    }
    
    /**
     * When the puff's animation ends, it is removed. If at that moment the player's mode is 3 and
     * health is at or below 0, the game switches GameView.state to 21, requests a chapter advance
     * and sets the player's mode to 5.
     */
    private void updatePuff() {
        switch (frameIndex) {
        case 0:
            if (animFinished) {
                deactivate();
                if (PlayerSprite.mode == 3 && PlayerSprite.health <= 0) {
                    GameView.state = 21;
                    GameView.chapterAdvance = true;
                    PlayerSprite.mode = 5;
                }
            }
            break;

        case 1:
            if (animFinished) {
                setFrame(0);
                if (animFinished) {
                    deactivate();
                    if (PlayerSprite.mode == 3 && PlayerSprite.health <= 0) {
                        GameView.state = 21;
                        GameView.chapterAdvance = true;
                        PlayerSprite.mode = 5;
                    }
                }
            }
            break;
        }
    }
    
    /**
     * Cycles frames 3, 4, 5 for vertical firing and 0, 1, 2 for horizontal firing, acting on each
     * finished animation. Variant 1 drops sendStop(37, ...) actors every 12288, or 12 units. For
     * example, with posY at 204800 and the target at 153600, offsets 0 to 2 pass and three
     * segments spawn.
     */
    private void spawnProjectiles() {
        switch (frameIndex) {
        case 3:
            if (animFinished) {
                setFrame(4);
                if (variant == 1) {
                    for (int i = 0; posY - 16384 - ((i * 12) << 10) > ((Sprite2) Scene.actors[targetIndex]).posY; i++) {
                        sendStop(37, 5, posX + 0, posY - 16384 - ((i * 12) << 10));
                    }

                } else if (variant == 2) {
                    sendRecoil(21, 5, posX - 1024, posY - 0, 0, 0, 0, 0);
                }
            }
            break;

        case 4:
            if (animFinished) {
                setFrame(5);
                if (variant == 1) {
                    return;
                }
                if (variant == 2) {
                    sendRecoil(21, 4, posX - 0, posY - 0, 0, 0, 0, 0);
                }
            }
            break;

        case 5:
            if (animFinished) {
                setFrame(3);
            }
            break;

        case 0:
            if (animFinished) {
                if (variant == 1) {
                    if (mirrored) {
                        setFrame(1 | flipMask);
                        // The horizontal chain starts 8 units in front of the emitter and grows
                        // toward the target actor's x, on the mirrored side when the emitter is
                        // flipped.
                        for (int i = 0; posX - 8192 - ((i * 12) << 10) > ((Sprite2) Scene.actors[targetIndex]).posX; i++) {
                            sendStop(37, 1, posX - 8192 - ((i * 12) << 10), posY - 0);
                        }

                    } else {
                        setFrame(1);
                        for (int i1 = 0; posX + 8192 + ((i1 * 12) << 10) < ((Sprite2) Scene.actors[targetIndex]).posX; i1++) {
                            sendStop(37, 1, posX + 8192 + ((i1 * 12) << 10), posY - 0);
                        }
                    }
                } else if (variant == 2) {
                    if (mirrored) {
                        setFrame(1 | flipMask);
                        sendRecoil(21, 3 | flipMask, posX - 3072, posY - 0, 0, 0, 0, 0);
                    } else {
                        setFrame(1);
                        sendRecoil(21, 3, posX + 3072, posY - 0, 0, 0, 0, 0);
                    }
                }
            }
            break;

        case 1:
            if (animFinished) {
                setFrame(2 | flipMask);
                if (variant == 1) {
                    return;
                }
                if (variant == 2) {
                    if (mirrored) {
                        setFrame(2 | flipMask);
                        // The last four arguments carry 8192 toward the facing side, negative when
                        // mirrored.
                        sendRecoil(21, 0 | flipMask, posX - 3072, posY - 0, -8192, 0, -8192, 0);
                    } else {
                        setFrame(2);
                        sendRecoil(21, 0, posX + 3072, posY - 0, 8192, 0, 8192, 0);
                    }
                }
            }
            break;

        case 2:
            if (animFinished) {
                if (mirrored) {
                    setFrame(0 | flipMask);
                } else {
                    setFrame(0);
                }
            }
            break;
        }
    }

    
    /**
     * The shot hurts while on frame 0, after a wall hit switches it to frame 1, and during frame 4
     * until that animation finishes and it leaves the stage.
     */
    private void updateTurretShot() {
        switch (frameIndex) {
        case 4:
            if (animFinished) {
                removeFromStage();
            } else {
                resolveContacts();
            }
            break;

        case 0:
            resolveContacts();
            break;
        }
    }

    
    /**
     * Frame 0 is flight, with landing handled by onLand. Frame 1 plays once and then switches to
     * frame 2, which holds still and hurts until it finishes.
     */
    private void updateLobbedShot() {
        switch (frameIndex) {
        case 0:
            break;

        case 1:
            if (animFinished) {
                setFrame(2);
            }
            break;

        case 2:
            if (animFinished) {
                deactivate();
            } else {
                speedY = 0;
                resolveContacts();
            }
            break;
        }
    }
    
    public final void onLand() {
        // Acts only on the tick the actor first touches ground, since wasOnGround is still false
        // then.
        if (!super.wasOnGround) {
            switch (type) {
            case 12:
                speedX = 0;
                speedY = 0;
                setFrame(1);
                break;
            }
        }
    }

    
    /**
     * A type-21 shot on frame 0 hitting a left wall is sent left at 4096. onRightWall uses 6144 to
     * the right; both switch to frame 1 with the current flip bits.
     */
    public final void onLeftWall() {
        switch (type) {
        case 21:
            if (frameIndex == 0) {
                speedX = 0;
                speedY = 0;
                speedX -= 4096;
                setFrame(1 | flipMask);
            }
            break;

        }
    }

    
    public final void onRightWall() {
        switch (type) {
        case 21:
            if (frameIndex == 0) {
                speedX = 0;
                speedY = 0;
                speedX += 6144;
                setFrame(1 | flipMask);
            }
            break;
        }
    }
    
    /**
     * Reacts only to colliders of type 0 or 17; any other type returns at once. This method always
     * returns false. After handling, slot 15 advances frame 0 to 1 and frame 2 to 3.
     */
    public final boolean onCollideWith(Sprite2 h1) {
        switch (h1.type) {
        case 17:
            break;

        case 0:
            switch (type) {
            case 19:
            case 23:
                deactivate();
                break;
            case 18:
                // Without the bonus, the use request is dropped. GameView.state becomes 19 unless
                // the collider is on frame 1, and nothing is woken.
                if (needsCard == 1) {
                    if (!Player2.bonusCollected) {
                        Player2.useRequested = false;
                        if (h1.frameIndex != 1) {
                            GameView.state = 19;
                        }
                        break;
                    }
                    Player2.bonusCollected = false;
                    if (Player2.useRequested) {
                        // Order matters here. When B turns the switch from 0 to 1, the frameIndex
                        // checks for A and C then fail, so those slots are woken only when B is
                        // unset or the switch was already off.
                        if (linkedSlotB != 0) {
                            if (frameIndex == 0) {
                                setFrame(1);
                                wakeLinked(linkedSlotB);
                            } else if (frameIndex == 1) {
                                setFrame(0);
                                wakeLinked(linkedSlotB);
                            }
                        }
                        if (linkedSlotA != 0 && frameIndex != 1) {
                            setFrame(1);
                            wakeLinked(linkedSlotA);
                        }
                        if (linkedSlotC != 0 && frameIndex != 1) {
                            setFrame(1);
                            wakeLinked(linkedSlotC);
                        }
                    }
                    Player2.useRequested = false;
                    
                    
                } else if (Player2.useRequested) {
                    if (linkedSlotB != 0) {
                        if (frameIndex == 0) {
                            setFrame(1);
                            wakeLinked(linkedSlotB);
                        } else if (frameIndex == 1) {
                            setFrame(0);
                            wakeLinked(linkedSlotB);
                        }
                    }
                    if (linkedSlotA != 0 && frameIndex != 1) {
                        setFrame(1);
                        wakeLinked(linkedSlotA);
                    }
                    if (linkedSlotC != 0 && frameIndex != 1) {
                        setFrame(1);
                        wakeLinked(linkedSlotC);
                    }
                    Player2.useRequested = false;
                }
                break;
            }
            break;

        default:
        return false;
        }
        if (slot == 15) {
            if (frameIndex == 0) {
                setFrame(1);
            }
            if (frameIndex == 2) {
                setFrame(3);
            }
        }
        return false;
    }
    
    /**
     * Empty slots are ignored. Type 17 advances frame 0 to 1 and 2 to 3, type 16 toggles its
     * activated mark, and type 25 is suppressed permanently. checkActivated also zeroes this
     * switch's speed when the target is already marked.
     */
    private void wakeLinked(int i) {
        Sprite2 h1;
        if (Scene.actors[i] == null) {
            return;
        }
        switch ((h1 = Scene.actors[i]).type) {
        case 17:
            if (h1.frameIndex == 0) {
                h1.setFrame(1);
            }
            if (h1.frameIndex == 2) {
                h1.setFrame(3);
            }
            break;

        case 16:
            if (checkActivated(h1)) {
                markActivated(h1);
            } else {
                unmarkActivated(h1);
            }
            break;

        case 25:
            markSuppressed(h1);
            break;
        }
    }

    
    /**
     * Tests only the other sprite's foot point, its x origin and bottom edge, against this
     * sprite's bounds, inclusive on every side and in whole units after dropping the 10 fractional
     * bits.
     */
    public final boolean accepts(Sprite2 h1) {
        int i = (posX >> 10) + super.boundLeft;
        int j = (posX >> 10) + super.boundRight;
        int k = (posY >> 10) + super.boundTop;
        int l = (posY >> 10) + super.boundBottom;
        int i1 = h1.posX >> 10;
        int j1 = (h1.posY >> 10) + h1.boundBottom;
        if (i1 >= i && i1 <= j && j1 >= k && j1 <= l) {
            return true;
        } else {
        return false;
        }
    }
    
    /**
     * Writes this sprite's top edge in fixed point into slot 1, since boundTop times 1024 matches
     * the shift by 10. It adds speedX into slot 2 and overwrites slots 3 and 4 with speedY and
     * speedX.
     */
    public final void process(int ai[]) {
        ai[1] = posY + (boundTop * 1024);
        ai[2] += speedX;
        ai[3] = speedY;
        ai[4] = speedX;
    }
}
