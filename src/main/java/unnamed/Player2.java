/*
 * Drives one player character: its input, a state machine keyed by frame index, fixed-point
 * movement with tile and actor collisions, damage and the HUD. Positions and speeds carry 10
 * fractional bits, so 1024 units make one pixel and 11 << 10 is 11 px. frameIndex doubles as the
 * state: updateSequence advances timed sequences such as jumps, ladders, combos and knockback, and
 * handleKeys starts new ones from the current key. updateMovement applies speed, walls, camera
 * bounds and floor contact each frame. Health, attack power and the combo input queue are static,
 * so every instance shares them, and both the constructor and loadSpawnData reset them.
 */
package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Facing travels as a flag in the sign bit of the value passed to setFrame: frame | flipMask, or
 * Integer.MIN_VALUE for the left-facing form, as tryLeftAction and onHit build it.
 */
public final class Player2 extends MovingBody {
    /**
     * Ledge corner in pixels, snapped to the sub-cell grid by findLedgeAhead; grabLedge moves the
     * player onto it.
     */
    private int tileX;
    private int tileY;
    /**
     * Ladder cell corner, snapped to the sub-cell grid by findLadderUp or findLadderDown; the
     * mount code places the player 8 px right of ladderX.
     */
    private int ladderX;
    private int ladderY;
    /**
     * Shared health, full at 68. The HUD bar draws it as a width in pixels out of 68. Hits, frames
     * 29 and 34 (one point per frame) and spinning all drain it.
     */
    public static int health2;
    /**
     * Horizontal speed of the charged dash in frames 6 to 8; startChargedAttack sets it to 15 px
     * per frame.
     */
    private int runSpeed;
    /**
     * Counts frames while airborne is held outside the jump frames; at 6 the drop-through window
     * ends.
     */
    private int frameCounter;
    /**
     * Frames spent spinning; every 36th one costs 2 health.
     */
    private int spinTicks;
    /**
     * Combo gate. 40 means no contact is recorded. onCollideWith stores the frame in which the
     * player touched an enemy-type sprite, and canAdvanceTo lets a combo step advance only when
     * that stored frame equals the current one.
     */
    private int pendingState;
    /**
     * True while landOnPlatform has an actor carrying the player; updateBehaviorCeiling returns at
     * once while it is set.
     */
    private boolean grabbing;
    /**
     * While true, isFloorTile stops counting tile type 2 as floor, so the player falls through
     * one-way platforms.
     */
    private boolean airborne;
    /**
     * False during a drop-through until frameCounter reaches 6; while false, updateMovement does
     * not clear airborne by the usual check.
     */
    private boolean dropThroughDone;
    /**
     * Set by touching a type-17 door sprite in an open state. updateMovement acts on it once the
     * player is grounded and the animation has ended: it pauses the player and switches to frame
     * 39.
     */
    public boolean exitRequested;
    /**
     * Makes the attack key edge-triggered. It is set after any attack-key tick and cleared only by
     * a no-key tick in handleNoKey.
     */
    private boolean actionDone;
    /**
     * Picks the high-jump branch of frames 6 to 8 over the charged dash. It also makes
     * usesTileContacts check tiles in frames 7 to 9.
     */
    private boolean highJump;
    /**
     * Latch for the Down key. It is set on every Down tick outside frame 30 and cleared on a
     * no-key tick, so a crouch started by holding Down does not also drop through a platform.
     */
    private boolean hitWall;
    /**
     * Set when a diagonal jump is launched and cleared by setIdle. While it is set, startAirAttack
     * keeps 6 px per frame of horizontal speed.
     */
    private boolean bounced;
    /**
     * Set when a wall or a camera edge stops the player. While set, the Left and Right keys do
     * nothing until a no-key tick clears it.
     */
    private boolean blocked;
    /**
     * Set at the top of a high jump. Frame 0 consumes it to start a vertical scroll once the view
     * is not already scrolling vertically.
     */
    private boolean pendingDrop;
    /**
     * 3 normally and 18 during a charged dash; frames 0 and 28 restore 3.
     */
    public static int attackPower;
    /**
     * Set on touching a type-19 sprite.
     */
    public static boolean bonusCollected;
    /**
     * Set when Up is pressed while dialogShown is set; a no-key tick clears it.
     */
    public static boolean useRequested;
    /**
     * Set by touching a type-26 sprite that cannot move; updateMovement then drains health from
     * it.
     */
    public static boolean spinning;
    /**
     * Set by a type-18 sprite while on the ground. It blocks jumping with Up until setIdle clears
     * it.
     */
    public static boolean pendingRespawn;
    /**
     * Frames 1, 31, 35 and 36 clear it. While it is set, Up raises useRequested instead of
     * jumping.
     */
    public static boolean dialogShown;
    /**
     * Queue of up to 5 attack keys for the combo, read at queueHead and written at queueTail. Both
     * indices stop at 4 rather than wrapping.
     */
    private static int[] inputQueue;
    private static int queueHead;
    private static int queueTail = 0;
    /**
     * Frames spent in the down frame 28 or with negative health; frame 28 waits for 10 of them
     * before getting up.
     */
    private int idleTimer;
    /**
     * Door sprite last touched as type 17. Frame 35 reads its target offsets and facing when the
     * transition starts.
     */
    public Enemy hitTarget;
    /**
     * True while landOnPlatform has found a carrying actor; Up then jumps with that actor's
     * savedSpeed.
     */
    private boolean hasNearbyTarget;
    /**
     * Horizontal speed reported back by the carrying actor's Filter in grabObject, reused for
     * jumps off it.
     */
    private int savedSpeed;

    static {
        queueHead = 0;
        inputQueue = new int[5];
    }

    /**
     * Sets tag 1, the hitbox margins (2 px top, 16 px bottom) and full shared health and attack
     * power; loadSpawnData repeats the same reset.
     */
    public Player2(int id, Animation animation) {
        super(id, animation);
        tag = 1;
        super.topMargin = 2;
        super.bottomMargin = 16;
        airborne = false;
        dropThroughDone = true;
        pendingState = 40;
        health2 = 68;
        attackPower = 3;
    }

    /**
     * Loads the base spawn data, then empties the shared combo queue and restores the
     * constructor's defaults. It always reports success.
     */
    public final boolean loadSpawnData(byte[] data) {
        super.loadSpawnData(data);
        clearInputQueue();

        tag = 1;
        super.topMargin = 2;
        super.bottomMargin = 16;
        airborne = false;
        dropThroughDone = true;
        pendingState = 40;
        Player2.health2 = 68;
        attackPower = 3;
        return true;
    }

    // integrates speed and resolves collisions for the current frame
    public final void updateMovement() {
        // This frame's velocity is the speed before acceleration, so a speed change made below
        // only shows in movement on the next frame.
        advanceFrame();

        velX = speedX;
        velY = speedY;

        // The clamp acts only in the direction of acceleration. For example, with accelX at 2 px
        // and maxSpeedX at 6 px, speed grows 2 px per frame until it is held at 6 px.
        speedX += accelX;
        if (accelX > 0 && speedX > maxSpeedX) {
            speedX = maxSpeedX;
        }
        if (accelX < 0 && speedX < -maxSpeedX) {
            speedX = -maxSpeedX;
        }

        // Frame 9, the dash glide, gets neither gravity nor the downward clamp, so its vertical
        // speed stays as updateSequence set it.
        if (frameIndex != 9) {
            speedY += accelY;// downward pressure
        }

        // down max
        if (accelY > 0 && speedY > maxSpeedY && frameIndex != 9) {
            speedY = maxSpeedY;
        }
        // up max
        if (accelY < 0 && speedY < -maxSpeedY) {
            speedY = -maxSpeedY;
        }

        // resolveLeftWall may adjust the position. A hit marks the player blocked and runs the
        // wall reaction.
        if (resolveLeftWall()) {
            blocked = true;
            onLeftWall();
        }

        // Camera Left bound
        if (super.posX + (boundLeft << 10) <= (view.cameraX)) {
            super.posX += view.cameraX - (super.posX + (boundLeft << 10));
            super.posX += (1 << 10);

            blocked = true;
            onLeftWall();

        }
        if (resolveRightWall()) {
            blocked = true;
            onRightWall();
        }

        // Camera Right Bound
        if (super.posX + (super.boundRight << 10) >= ((view.cameraX + view.viewWidth))) {
            super.posX -= super.posX + (super.boundRight << 10) - ((view.cameraX + view.viewWidth));
            super.posX -= (1 << 10);

            blocked = true;
            onLeftWall();
        }

        // Frames 13, 15 and 16 (ladder mount and dismount) always count as airborne. Any other
        // frame clears airborne at once, unless a drop-through is running or the player is in jump
        // frame 2, 3, 6, 7 or 8.
        if (frameIndex != 13 && frameIndex != 15 && frameIndex != 16) {
            if (dropThroughDone && frameIndex != 2 && frameIndex != 3 && frameIndex != 6 && frameIndex != 7
                    && frameIndex != 8) {
                airborne = false;
            }

            // A drop-through keeps airborne set for 6 frames, long enough to pass the platform
            // tile, then re-arms dropThroughDone.
            if (airborne) {
                frameCounter++;
                if (frameCounter >= 6) {
                    airborne = false;
                    dropThroughDone = true;
                }
            } else {
                frameCounter = 0;
            }
        } else {
            airborne = true;
        }

        // Contacts are tried in order: tile floor, a carrying actor, a ledge to grab, the ceiling,
        // and otherwise the fall sequence. Frame 29 keeps its pose when it lands.
        if (usesTileContacts()) {
            if (resolveFloor()) {
                if (frameIndex != 29) {
                    onLand();
                }
            } else if (landOnPlatform()) {
                if (frameIndex != 29) {
                    onLand();
                }
            } else if (findLedgeAhead()) {
                grabLedge();
            } else if (resolveCeiling()) {
                onCeiling();
            } else {
                startFalling();
            }
        }

        // integrate velocity
        super.posX += velX;
        super.posY += velY;
        if (super.onGround) {
            updateBehaviorCeiling();
        }
        // An exit request waits until the player stands and its animation has ended. It then
        // freezes all motion and plays frame 39, which ends the level in updateSequence.
        if (exitRequested && super.onGround && animFinished) {
            speedX = 0;
            speedY = 0;
            accelY = 0;
            paused = true;
            exitRequested = false;
            setFrame(39 | super.flipMask);
        }

        // Frames 29 and 34, entered from a type-4 sprite, drain one health point per frame until
        // the player is released.
        if (frameIndex == 29 || frameIndex == 34) {
            health2--;
        }

        // At zero health the player switches to the down frame 28 once the current animation ends;
        // updateSequence then sets GameView.state to 7.
        if (health2 <= 0 && animFinished) {
            setFrame(28 | super.flipMask);
        }

        if (frameIndex == 28 || health2 < 0) {
            idleTimer++;
        } else {
            idleTimer = 0;
        }

        // Example: spinning for 108 frames in a row costs 6 health, at ticks 36, 72 and 108.
        if (spinning) {
            spinTicks++;
            if (spinTicks % 36 == 0) {
                health2 -= 2;
            }
        } else {
            spinTicks = 0;
        }
    }

    /**
     * One behavior tick: first advance timed sequences, then read input. Outside combo frames 19
     * and 20 the queue is emptied, so stale attack presses never carry into a later combo.
     */
    public final void updateBehavior() {
        updateSequence();
        handleKeys();
        if (frameIndex == 19 || frameIndex == 20) {

        } else {
            clearInputQueue();
        }

    }

    /**
     * Mostly switches frames once animFinished is set or a speed threshold is crossed.
     */
    public final void updateSequence() {
        switch (frameIndex) {
            case 0:
                // The scroll request left by a high jump is held until the view is free to scroll
                // vertically.
                if (pendingDrop) {
                    if (!view.movingY) {
                        view.startScroll(false, true);
                        pendingDrop = false;
                    }

                }

                // Returning to idle restores the normal 11 px fall cap, which a high jump raises
                // to 25 px, and normal attack power.
                maxSpeedY = 11 << 10;
                attackPower = 3;
                break;

            case 1:
                dialogShown = false;
                break;
            case 2:
                // The rising jump turns to the apex pose once upward speed is down to 2 px per
                // frame. Frame 3 then turns to falling (frame 4) when speed points downward.
                if (speedY >= -2048) {
                    setFrame(3 | super.flipMask);
                }
                break;

            case 3:
                if (speedY >= 0) {
                    setFrame(4 | super.flipMask);
                    airborne = false;
                }
                break;

            case 4:
                break;

            case 5:
                // The air attack returns to falling when done. While Effect.moving is set,
                // resolveContacts runs each tick.
                if (animFinished) {
                    airborne = false;
                    setFrame(4 | super.flipMask);
                } else if (Effect.moving) {
                    resolveContacts();
                }
                break;
            case 6:
                // Startup of a high jump or a charged dash. The player hovers with vertical speed
                // held at zero until the animation ends.
                if (animFinished) {
                    if (highJump) {
                        int i = super.posX >> 10;
                        int i1 = super.posY >> 10;
                        // A high jump needs clear space 80 px above the feet. If that point is
                        // solid, the jump is a short 8 px one capped at 11 px per frame; otherwise
                        // it goes 30 px per frame upward with the cap raised to 25 px.
                        if (isSolidAt(i, i1 - 80)) {
                            speedY = -8 << 10;
                            maxSpeedY = 11 << 10;
                        } else {
                            speedY = -30 << 10;
                            maxSpeedY = 25 << 10;

                        }
                        // Scans 15 columns, starting 13 px ahead of center at head height (40 px
                        // up), for a wall tile. A hit at column i2 moves the player back by 15 -
                        // i2 px: a wall at i2 = 4, 16 px ahead, moves it back 11 px.
                        for (int i2 = 1; i2 <= 15; i2++) {
                            int i3;
                            if (mirrored) {
                                i3 = tileMap
                                        .getPhysics(i - i2 - 12, i1 - 40);

                            } else {
                                i3 = tileMap
                                        .getPhysics(i + i2 + 12, i1 - 40);

                            }
                            if (!isWallTile(i3)) {

                                continue;
                            }
                            if (mirrored) {
                                super.posX += (15 - i2) << 10;
                            } else {
                                super.posX -= (15 - i2) << 10;

                            }
                            break;

                        }

                        setFrame(7 | super.flipMask);
                        break;
                    }

                    // Charged dash: moves at runSpeed in the facing direction with the same wall
                    // clearance, and rises 5 px so the dash starts off the floor.
                    int i = super.posX >> 10;
                    int i1 = super.posY >> 10;

                    if (mirrored) {

                        speedX = -runSpeed;
                    } else {
                        speedX = runSpeed;
                    }
                    for (int i2 = 1; i2 <= 15; i2++) {
                        int i3;
                        if (mirrored) {
                            i3 = tileMap
                                    .getPhysics(i - i2 - 12, i1 - 40);

                        } else {
                            i3 = tileMap
                                    .getPhysics(i + i2 + 12, i1 - 40);

                        }
                        if (!isWallTile(i3)) {

                            continue;
                        }
                        if (mirrored) {
                            super.posX += (15 - i2) << 10;
                        } else {
                            super.posX -= (15 - i2) << 10;
                        }
                        break;

                    }
                    super.posY -= 5120;


                    setFrame(7 | super.flipMask);
                } else {
                    accelY = 0;
                    speedY = 0;
                }
                break;

            case 7:

                // In a high jump, frame 8 waits until upward speed falls to 16 px per frame. The
                // dash keeps runSpeed. If the point 45 px above the feet is solid, or lies at or
                // above map row 0, the dash drops 20 px to stay below it.
                if (animFinished) {
                    if (highJump) {
                        if (speedY >= -16384) {


                            setFrame(8 | super.flipMask);
                        }
                        break;
                    } else {
                        if (mirrored) {
                            speedX = -runSpeed;
                        } else {
                            speedX = runSpeed;
                        }
                        int a = super.posX >> 10;
                        int b2 = super.posY >> 10;
                        if (isSolidAt(a, b2 - 45) || b2 - 45 <= 0) {
                            super.posY += 20 << 10;
                        }
                        setFrame(8 | super.flipMask);

                    }
                } else {
                    // Outside a high jump the dash stays level while its animation plays.
                    if (!highJump) {

                        accelY = 0;
                        speedY = 0;
                    } else {
                        break;
                    }
                }


                break;
            case 8:
                if (animFinished) {
                    if (highJump) {
                        // At the apex of a high jump the player steps 4 px forward and 16 px up
                        // onto the ledge. A vertical scroll is queued for frame 0, and highJump
                        // ends.
                        if (speedY >= 0) {

                            if (mirrored) {
                                super.posX -= 4096;
                            } else {
                                super.posX += 4096;
                            }

                            super.posY -= 16384;
                            pendingDrop = true;
                            setFrame(10 | super.flipMask);
                            airborne = false;
                            highJump = false;
                        }
                    } else {
                        if (mirrored) {
                            speedX = -runSpeed;
                        } else {
                            speedX = runSpeed;
                        }
                        setFrame(9 | super.flipMask);
                    }
                } else {
                    if (!highJump) {

                        accelY = 0;
                        speedY = 0;
                    } else {
                        break;
                    }
                }
                break;

            case 9:
                // At the end of the dash glide the player moves 24 px forward, gets 4 px per frame
                // in its direction, rises 10 px and enters frame 10.
                if (animFinished) {
                    if (mirrored) {
                        super.posX -= 24 << 10;
                    } else {
                        super.posX += 24 << 10;
                    }
                    speedX = 4096 * direction;
                    super.posY -= 10240;
                    setFrame(10 | super.flipMask);
                } else {
                    if (Effect.moving) {
                        resolveContacts();
                    }
                    if (!highJump) {
                        accelY = 0;
                        speedY = 0;
                    }
                    // Every branch, default included, cuts 2 px per frame from the dash speed
                    // against its motion. A 15 px dash is down to 1 px after 7 frames.
                    switch (frameTimer) {
                        case 1:

                            if (mirrored) {
                                speedX += 2048;
                            } else {
                                speedX -= 2048;

                            }
                            break;
                        case 2:
                            if (mirrored) {
                                speedX += 2048;
                            } else {
                                speedX -= 2048;

                            }
                            break;
                        case 3:
                            if (mirrored) {
                                speedX += 2048;
                            } else {
                                speedX -= 2048;

                            }
                            break;

                        case 4:
                            if (mirrored) {
                                speedX += 2048;
                            } else {
                                speedX -= 2048;

                            }
                            break;

                        default:
                            if (mirrored) {
                                speedX += 2048;
                            } else {
                                speedX -= 2048;

                            }
                            break;


                    }


                }
                break;

            case 10:
                maxSpeedY = 11 << 10;
                break;
            case 13:
                // The mount from below settles into the ladder hold frame 11. frameIndex is
                // written too, so the rest of this tick sees 11.
                if (animFinished) {
                    setFrame(11);
                    frameIndex = 11;
                }
                break;
            case 14:
                // Stepping off the bottom of a ladder restores the fall cap and stands the player
                // idle.
                if (animFinished) {
                    maxSpeedY = 11 << 10;
                    speedY = 0;
                    setIdle(super.flipMask);
                }
                break;
            case 15:
                // The mount from above ends with the player on the ladder, 8 px right of ladderX
                // and 49 px below ladderY, in the hold frame.
                if (animFinished) {
                    super.posX = (ladderX + 8) << 10;
                    super.posY = (ladderY + 49) << 10;
                    setFrame(11);
                    frameIndex = 11;
                }
                break;

            case 16: {
                // Climbing off the top: while frameTimer is below 3 the player rises 2 px per tick
                // with gravity off, on top of the 60 px lift from climbOffLadderTop.
                if (animFinished) {
                    maxSpeedY = 11 << 10;
                    setIdle(super.flipMask);
                } else if (frameTimer < 3) {
                    speedY = 0;
                    accelY = 0;
                    super.posY -= 2048;

                }
                break;
            }

            case 18: {
                // The end of a ledge climb stands the player up, or leaves it crouched if a floor
                // tile lies 42 px above.
                if (animFinished) {
                    if (isHeadBlocked()) {
                        setCrouch(super.flipMask);
                    } else {
                        setIdle(super.flipMask);
                    }

                }
                break;
            }
            case 19: {
                // A combo step returns to idle only when no contact is pending; otherwise
                // advanceCombo takes over from the queued key.
                if (animFinished) {
                    if (pendingState == 40) {
                        setIdle(super.flipMask);
                    }

                } else if (Effect.moving) {
                    resolveContacts();
                }
                break;

            }

            case 20: {
                if (animFinished) {
                    if (pendingState == 40) {
                        setIdle(super.flipMask);
                    }

                } else if (Effect.moving) {
                    resolveContacts();
                }
                break;

            }
            case 21: {
                // In the last combo step the queue is emptied every tick and the gate is reset
                // when the step ends, so a new combo starts again from frame 19.
                clearInputQueue();
                if (animFinished) {

                    pendingState = 40;
                    setIdle(super.flipMask);

                } else if (Effect.moving) {
                    resolveContacts();
                }
                break;

            }
            case 26:
                // Standing hit recoil; key presses during it are discarded.
                clearInputQueue();
                if (animFinished) {
                    setFrame(0 | super.flipMask);
                }
                break;
            case 28: {
                // Down frame: the death check and the 10-frame get-up wait both run here. Vertical
                // motion is held at zero until the animation ends.
                highJump = false;
                attackPower = 3;
                if (health2 <= 0) {
                    GameView.state = 7;
                }
                if (animFinished) {
                    if (idleTimer >= 10) {
                        if (isHeadBlocked()) {
                            setFrame(30 | super.flipMask);
                        } else {
                            setFrame(0 | super.flipMask);
                        }
                    }
                } else {


                    accelY = 0;
                    speedY = 0;
                }

                break;
            }
            case 31:
                dialogShown = false;
                break;

            case 32:
                // The low attack returns to a crouch.
                if (animFinished) {
                    setCrouch(super.flipMask);
                } else if (Effect.moving) {
                    resolveContacts();
                }
                break;

            case 33:
                // Crouched hit recoil: the queue is discarded and the player returns to the
                // crouch.
                clearInputQueue();
                if (animFinished) {

                    setFrame(30 | super.flipMask);

                }
                break;

            case 35:
                // Door transition: motion stops while the animation plays, then GameView starts a
                // transition to the touched door's target.
                if (animFinished) {
                    dialogShown = false;
                    GameView.startTransition(hitTarget.offsetX, hitTarget.offsetY, hitTarget.warpFacing);

                } else {
                    speedX = 0;
                    speedY = 0;
                }
                break;
            case 36:
                // Because of the fall-through, the frame 39 checks below also run in the same
                // tick.
                if (animFinished) {
                    dialogShown = false;
                    setIdle(super.flipMask);

                }
                // falls through

            case 39:
                // End of level: unpauses and sets GameView.state to 21. In PlayerSprite.mode 4 it
                // loads text entry 9 and moves to state 30; otherwise it flags a chapter advance.
                if (animFinished) {
                    paused = false;
                    setIdle(super.flipMask);
                    GameView.state = 21;
                    if (PlayerSprite.mode != 4) {
                        GameView.chapterAdvance = true;
                    } else {
                        GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 9, GameView.textMetrics);
                        GameView.state = 30;
                    }

                } else {

                    speedX = 0;
                    speedY = 0;
                    accelY = 0;
                }
                break;



        }

    }

    /**
     * Peeks at the head key without removing it. When the queue is empty it returns 0, since
     * cleared slots hold 0.
     */
    private int currentQueuedInput() {
        return inputQueue[queueHead];
    }

    /**
     * True for frames 0 (idle) and 1 (walk).
     */
    private final boolean isIdleState() {
        switch (frameIndex) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * True once a combo step (19 or 20) has finished, which is when handleKeys reads the queued
     * key instead of the live one.
     */
    private final boolean isComboStepFinished() {
        if (!animFinished) {
            return false;
        }
        switch (frameIndex) {
            case 19:
            case 20:
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the combo one step. Idle starts step 19, and 19 goes to 20 and 20 to 21 only when
     * canAdvanceTo confirms contact and the current step has finished. Without contact the gate
     * resets to 40. A queued key is consumed only when the frame actually changes.
     */
    private void advanceCombo() {
        int i = frameIndex;


        switch (this.frameIndex) {
            case 0:
                setFrame(19 | super.flipMask);
                break;
            case 19:
                if (this.canAdvanceTo(20)) {
                    if (animFinished) {
                        setFrame(20 | super.flipMask);

                    }
                } else {
                    pendingState = 40;
                }
                break;
            case 20:
                if (this.canAdvanceTo(21)) {
                    if (animFinished) {
                        setFrame(21 | super.flipMask);

                    }
                } else {
                    pendingState = 40;
                }
                break;

        }

        if (i != frameIndex) {
            popInput();
        }
    }

    /**
     * Removes the head key and leaves 0 in its slot. The head moves only while it is behind the
     * tail and below 4: with one key queued (tail 1) the head goes from 0 to 1 and then stays.
     */
    private int popInput() {
        int i = inputQueue[queueHead];
        inputQueue[queueHead] = 0;
        if (queueHead < queueTail && queueHead < 4) {

            queueHead++;
        }
        return i;
    }

    /**
     * True only when the current step recorded contact (pendingState equals frameIndex) and i is
     * the step after it.
     */
    private boolean canAdvanceTo(int i) {
        if (frameIndex != pendingState) {
            return false;

        }
        boolean b = false;
        switch (frameIndex) {
            case 19:
                b = (i == 20);
                break;
            case 20:
                b = (i == 21);
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Resets both indices and zeroes all 5 slots. The fields are static, so this affects every
     * instance.
     */
    private void clearInputQueue() {
        queueTail = 0;
        queueHead = 0;

        for (int i = 0; i < 5; i++) {
            inputQueue[i] = 0;
        }
    }

    /**
     * Stores only the attack key (16), and only during combo steps 19 and 20. The tail stops at 4,
     * so further presses overwrite the last slot instead of growing the queue.
     */
    public final void queueComboKey(int value) {
        int flag = 0;
        if (value == 16
                && (frameIndex == 19 || frameIndex == 20)) {
            flag = 1;
        }

        if (flag != 0) {
            inputQueue[queueTail] = value;

            if (queueTail < 4) {
                queueTail++;
            }
        }
    }

    // handles the current key action
    public final void handleKeys() {
        int key;
        // Frames 39, 27 and 36 take no input; frames 29 and 34 take only the attack key, in the
        // second switch.
        if (!canAcceptInput()) {
            return;
        }

        key = view.keyAction;
        if (frameIndex != 29 && frameIndex != 34) {
            // After a finished combo step the queued key replaces the live one; in any other frame
            // the live key stays.
            if (isComboStepFinished()) {
                key = currentQueuedInput();
            } else if (isIdleState()) {
                key = view.keyAction;
            }

            switch (key) {

                case 1:// Left
                    // On a ladder, Left and Right only stop vertical motion, and while blocked
                    // they do nothing. Crawl is tried before walk, and each acts only in its own
                    // frames.
                    if (frameIndex != 11 && frameIndex != 12) {
                        if (!blocked) {
                            tryCrawlLeft();
                            tryLeftAction();
                        }
                    } else {
                        speedY = 0;
                    }
                    break;

                case 2:// Right
                    if (frameIndex != 11 && frameIndex != 12) {
                        if (!blocked) {
                            tryCrawlRight();
                            tryRightAction();
                        }
                    } else {
                        speedY = 0;
                    }
                    break;

                case 4:// Up
                    // Up in the air: from a ledge hang the player climbs when the top is clear,
                    // and otherwise drops back and hops straight up. On a ladder it climbs off at
                    // a platform overhead, or keeps climbing.
                    if (!super.onGround) {

                        if (frameIndex == 17) {

                            if (animFinished) {

                                if (isLedgeTopBlocked()) {
                                    // Backs off 12 px from the wall and 25 px down before the hop,
                                    // so the hop starts below the blocked ledge top.
                                    if (mirrored) {
                                        super.posX += 12 << 10;
                                    } else {
                                        super.posX -= 12 << 10;
                                    }

                                    super.posY += 25 << 10;
                                    launch(0, -15872, 0, 11 << 10);
                                } else {
                                    startLedgeClimb();
                                }
                            }
                        } else if (frameIndex == 11 || frameIndex == 12) {
                            if (isPlatformOverhead()) {
                                climbOffLadderTop();
                            } else {
                                climbLadderUp();
                            }


                        }
                        return;
                    }
                    // On the ground the order matters: ladder mount, standing up from a crouch,
                    // using a dialog, the respawn lock, and only then a plain jump.
                    if (findLadderUp()) {
                        if (frameIndex == 0) {
                            if (animFinished) {
                                mountLadderFromBelow();
                                return;
                            }
                        }
                    }
                    if (frameIndex == 30) {
                        if (isHeadBlocked()) {
                            return;
                        }
                        setIdle(super.flipMask);
                        return;
                    }
                    if (dialogShown) {
                        useRequested = true;
                        break;
                    }

                    if (pendingRespawn) {
                        break;
                    }
                    if (frameIndex == 0 && animFinished) {
                        // On a carrying actor the jump keeps the actor's horizontal speed, as both
                        // speed and cap.
                        if (hasNearbyTarget) {
                            launch(savedSpeed, -15872, savedSpeed, 11 << 10);
                            return;
                        } else {
                            launch(0, -15872, 0, 11 << 10);

                        }
                    }
                    break;

                case 8:// Down
                    // Setting the latch on every Down tick outside frame 30 means a crouch entered
                    // by holding Down stays a crouch. A drop-through needs Down released and
                    // pressed again while crouching.
                    if (frameIndex != 30) {
                        hitWall = true;
                    }

                    if (!super.onGround) {
                        // Down on a ladder dismounts at a platform underfoot, or climbs down. From
                        // a ledge hang it lets go: the player moves 8 px against direction and 40
                        // px down, then falls.
                        if (frameIndex == 11 || frameIndex == 12) {
                            if (isPlatformUnderfoot()) {
                                setFrame(14 | super.flipMask);
                                return;
                            }

                            climbLadderDown();



                        } else {
                            if (frameIndex == 17) {
                                super.posX -= 8192 * direction;
                                super.posY += 40960;

                                startFalling();
                            }
                        }
                        return;
                    }
                    // From idle, a ladder below is mounted first; otherwise the player crouches
                    // once the idle animation has ended.
                    if (frameIndex == 0) {
                        if (findLadderDown()) {
                            mountLadderFromAbove();
                            return;
                        }
                        if (frameIndex == 0 && animFinished) {
                            setCrouch(super.flipMask);
                            return;

                        }
                    } else {
                        if (frameIndex == 11 || frameIndex == 12) {
                            // Grounded in a ladder frame, touching the floor dismounts.
                            if (resolveFloor()) {
                                setFrame(14 | super.flipMask);
                            }
                            break;
                        } else {
                            if (frameIndex == 30) {
                                if (findLadderDown()) {
                                    mountLadderFromAbove();
                                    return;
                                }
                                if (!hitWall) {
                                    // The drop-through is skipped while the view follows a target.
                                    // It sets airborne before the tile check, so isFloorTile
                                    // ignores the platform tile.
                                    if (!view.followTarget) {
                                        airborne = true;
                                        dropThroughDone = false;
                                        dropThroughPlatform();
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 16:
                    // Attack on a ladder only stops the climb.
                    if (frameIndex == 11 || frameIndex == 12) {
                        speedY = 0;
                        break;
                    } else {
                        // On the first tick of a press, an air attack (frames 2 to 4) and a low
                        // attack (crouched) are tried. Later ticks while the key is held only
                        // queue it for the combo.
                        if (!actionDone) {
                            startAirAttack(super.flipMask);
                            startLowAttack(super.flipMask);
                        } else {
                            queueComboKey(16);
                        }
                        // With a recorded contact the combo advances; otherwise a fresh press
                        // starts a standing attack. actionDone then blocks new starts until a
                        // no-key tick.
                        if (pendingState != 40) {
                            advanceCombo();
                        } else if (!actionDone) {
                            startAttack(super.flipMask);

                        }


                        actionDone = true;
                        return;
                    }

                case 32:
                    break;

                case 64:
                    // A diagonal key on a ladder lets go: 15.5 px per frame downward, the normal
                    // cap, and the fall frame.
                    if (frameIndex == 11 || frameIndex == 12) {
                        speedY = 15872;
                        maxSpeedY = 11 << 10;
                        airborne = false;

                        setFrame(4 | super.flipMask);
                    }
                    if (frameIndex == 0) {
                        tryJumpLeft();
                        break;
                    }
                    // From a crouch the jump needs headroom 42 px up. From a ledge hang facing the
                    // other way, the player first shifts 8 px back and 30 px down.
                    if ((frameIndex == 31 || frameIndex == 30) && !isHeadBlocked()) {
                        tryJumpLeft();
                        break;
                    }

                    if (!mirrored) {
                        if (frameIndex == 17) {
                            super.posX -= 8192;
                            super.posY += 30720;
                            tryJumpLeft();
                        }
                    }
                    break;

                case 256:
                    if (frameIndex == 11 || frameIndex == 12) {
                        speedY = 15872;
                        maxSpeedY = 11 << 10;
                        airborne = false;

                        setFrame(4 | super.flipMask);
                    }

                    if (frameIndex == 0) {
                        tryJumpRight();
                        break;
                    }
                    if ((frameIndex == 31 || frameIndex == 30) && !isHeadBlocked()) {
                        tryJumpRight();
                        break;
                    }

                    if (mirrored) {
                        if (frameIndex == 17) {
                            super.posX += 10240;
                            super.posY += 30720;
                            tryJumpRight();
                        }
                    }

                    break;
                case 2048:
                    // The 2048 key starts a high jump, only from idle; on a ladder it stops the
                    // climb.
                    if (frameIndex == 11 || frameIndex == 12) {
                        speedY = 0;
                    } else {
                        if (frameIndex == 0) {
                            highJump = true;
                            startHighJump();
                            return;
                        }
                    }

                    break;
                case 8192:
                    // The 8192 key starts a charged dash, only from idle.
                    if (frameIndex == 11 || frameIndex == 12) {
                        speedY = 0;
                    } else {
                        if (frameIndex == 0) {
                            startChargedAttack();
                            return;
                        }
                    }
                    break;

                default:
                    // No key: clears the wall, Down and use latches, and settles walking, crawling
                    // and ladder frames.
                    blocked = false;
                    hitWall = false;
                    useRequested = false;
                    handleNoKey();
            }
            return;
        }

        // In frames 29 and 34 only the attack key works. It strikes, standing from 29 and low from
        // 34, and has the effect in Effect.grabberSlot release the player.
        switch (key) {
            case 16: {
                if (frameIndex == 29) {
                    startAttack(super.flipMask);
                } else {
                    startLowAttack(super.flipMask);
                }
                Sprite2 sprite = Scene.actors[Effect.grabberSlot];
                Effect effect = (Effect) sprite;
                effect.releaseGrab(sprite);
                break;
            }
            default:
                break;
        }
    }

    private void tryLeftAction() {
        // Walk left: facing left from idle starts walk frame 1 with the sign bit set (-2147483647
        // is Integer.MIN_VALUE | 1) at 8 px per frame. Facing right, the player only turns to a
        // left-facing idle.
        if (isGroundState() || frameIndex == 1) {
            if (mirrored) {
                if (frameIndex != 1) {
                    setFrame(-2147483647);
                    speedX = -8192;
                    return;
                }
            } else {
                setIdle(Integer.MIN_VALUE);
            }
        }
    }

    private void tryRightAction() {
        // Mirror of tryLeftAction: facing right starts walk frame 1 at 8 px per frame, and facing
        // left only turns.
        if (isGroundState() || frameIndex == 1) {
            if (!mirrored) {
                if (frameIndex != 1) {
                    setFrame(1);
                    speedX = 8192;
                    return;
                }
            } else {
                setIdle(0);
            }
        }
    }

    private void tryCrawlLeft() {
        // Crawls left from a crouch in frame 31 with the sign bit set (-2147483617 is
        // Integer.MIN_VALUE | 31), or only turns when facing right.
        if (isCrouching() || frameIndex == 31) {
            if (mirrored) {
                if (frameIndex != 31) {
                    setFrame(-2147483617);
                    speedX = -8192;
                    return;
                }
            } else {
                setCrouch(Integer.MIN_VALUE);
            }
        }
    }

    private void tryCrawlRight() {

        // Crawls right from a crouch or a crawl. Facing left it only turns; already crawling right
        // it keeps its speed.
        if (!isCrouching()) {
            if (frameIndex != 31) {
                return;
            }

        }

        if (!mirrored) {
            if (frameIndex != 31) {
                setFrame(31);
                speedX = 8192;
            }
        } else {
            setCrouch(0);

        }


    }

    private void startLedgeClimb() {
        // Starts the climb from a hang with a nudge of 2 px per frame toward the wall.
        speedX = 2048 * direction;
        if (frameIndex == 17) {

            setFrame(18 | super.flipMask);
        }
    }

    private void climbOffLadderTop() {
        // Leaves a ladder top by lifting 60 px at once; frame 16 then raises the player a little
        // more.
        speedY = 0;
        setFrame(16);
        super.posY -= 61440;
    }

    private void tryJumpLeft() {
        // Jumps from the ground or a hang. On the ground, if not yet facing left, it only turns,
        // so a first press changes facing and a second one jumps. From a hang it always jumps.
        if (!super.onGround) {
            if (frameIndex != 17) {
                return;
            }

        }

        if (mirrored || !super.onGround) {
            bounced = true;
            launch(-6144, -15872, -6144, 11264);
            return;
        }

        setIdle(Integer.MIN_VALUE);
    }

    private void tryJumpRight() {
        // Mirror of tryJumpLeft, jumping right at 6 px per frame.
        if (!super.onGround) {
            if (frameIndex != 17) {
                return;
            }

        }

        if (!mirrored || !super.onGround) {
            bounced = true;
            launch(6144, -15872, 6144, 11264);
            return;
        }
        setIdle(0);
    }

    private void launch(int speedX, int speedY, int maxSpeedX, int maxSpeedY) {
        // Shared jump start: sets speeds and caps, drops queued combo keys, and picks jump frame 2
        // facing the sign of speedX. A zero speedX keeps the current facing.
        this.speedX = speedX;
        this.speedY = speedY;
        this.maxSpeedX = maxSpeedX;
        this.maxSpeedY = maxSpeedY;

        clearInputQueue();

        super.onGround = false;
        airborne = true;
        if (this.speedX > 0) {
            setFrame(2);


        } else if (this.speedX < 0) {
            setFrame(-2147483646);


        } else {

            setFrame(2 | this.flipMask);

        }
    }

    private void startHighJump() {
        // Runs on the ground or in frame 0. It enters frame 6 with vertical motion frozen;
        // updateSequence starts the jump itself.
        if (!super.onGround) {
            if (frameIndex != 0) {
                return;
            }

        }
        super.onGround = false;
        airborne = true;

        accelY = 0;
        speedY = 0;
        setFrame(6 | super.flipMask);
    }

    private void startChargedAttack() {

        // Charged dash: attack power 18 and run speed 15 px. It clears onGround and freezes
        // vertical motion for the frame 6 startup.
        attackPower = 18;
        runSpeed = 15360;
        super.onGround = false;


        accelY = 0;
        speedY = 0;
        setFrame(6 | super.flipMask);

    }

    private void climbLadderUp() {

        // Climbs up from the hold frame at 4 px per frame; maxSpeedY is set to the same -4 px.
        if (frameIndex == 11) {
            setFrame(12 | super.flipMask);
            speedY = -4096;
            maxSpeedY = -4096;
        }
    }

    private void climbLadderDown() {
        // Climbs down at 8 px per frame, only from the hold frame.
        if (frameIndex != 11) {
            return;
        }

        setFrame(11);
        speedY = 8192;
    }

    private boolean findLedgeAhead() {

        // Works only while rising or at the apex (frames 2 and 3). It probes columns 2, 5, 8 and
        // 11 px past the leading edge, each at the top bound and 8 px above it, for tile 5 or 6.
        // The corner is snapped to the sub-cell grid, using the right edge when mirrored: with 8
        // px cells, x = 83 gives 80, or 88 when mirrored.
        if (frameIndex != 2 && frameIndex != 3) {
            return false;
        }

        for (int i2 = 2; i2 <= 11; i2 += 3) {

            int x;
            if (mirrored) {

                x = (super.posX + velX >> 10) + boundLeft - i2;
            } else {
                x = (super.posX + velX >> 10) + super.boundRight + i2;
            }


            for (int i22 = 0; i22 < 9; i22 += 8) {
                int i3 = (super.posY >> 10) + boundTop - i22;
                int i4 = tileMap.getPhysics(x, i3);
                if (i4 == 6 || i4 == 5) {
                    if (mirrored) {
                        tileX = x / tileMap.subCellWidth * tileMap.subCellWidth + tileMap.subCellWidth;
                    } else {

                        tileX = x / tileMap.subCellWidth * tileMap.subCellWidth;
                    }
                    tileY = i3 / tileMap.subCellHeight * tileMap.subCellHeight;
                    return true;

                }
            }
        }
        return false;

    }

    private boolean findLadderUp() {

        // Checks every column from the left bound to the right bound, 16 px above the feet. It
        // returns the first ladder tile (3) and snaps its corner.
        if (!super.onGround) {
            return false;
        }

        int i2 = ((super.posX + velX) >> 10) + boundLeft;
        while (i2 <= ((super.posX + velX) >> 10) + super.boundRight) {
            int x = i2;
            int y = (super.posY >> 10) - 16;
            int type = tileMap.getPhysics(x, y);
            switch (type) {
                case 3:
                    ladderX = x / tileMap.subCellWidth * tileMap.subCellWidth;
                    ladderY = y / tileMap.subCellHeight * tileMap.subCellHeight;
                    return true;
            }
            i2++;


        }


        return false;


    }

    private boolean isHeadBlocked() {

        // True when the tile 42 px above the feet, at center, is floor under isFloorTile, so tile
        // 2 counts only when not airborne.
        int x = (super.posX + velX) >> 10;

        int y = (super.posY >> 10) - 42;
        int type = tileMap.getPhysics(x, y);
        if (isFloorTile(type)) {
            return true;
        }

        return false;


    }

    private boolean isLedgeTopBlocked() {

        // Probes 2 px ahead of center and 6 px above the vertical point computed below.
        int x;
        if (mirrored) {
            x = ((super.posX + velX) >> 10) - 2;

        } else {
            x = ((super.posX + velX) >> 10) + 2;
        }
        int y = ((super.posY + velX) >> 10) - 6;
        int type = tileMap.getPhysics(x, y);
        if (isFloorTile(type)) {
            return true;
        }


        return false;


    }

    private boolean findLadderDown() {
        // A single probe, 4 px left of center and 16 px below; it is off while the view follows a
        // target.
        if (view.followTarget) {

            return false;
        }
        if (!super.onGround) {
            return false;
        }
        int x = ((super.posX + velX) >> 10) - 4;
        int y = ((super.posY + velX) >> 10) + 16;
        int type = tileMap.getPhysics(x, y);
        switch (type) {
            case 3:
                ladderX = x / tileMap.subCellWidth * tileMap.subCellWidth;
                ladderY = y / tileMap.subCellHeight * tileMap.subCellHeight;
                return true;

        }


        return false;
    }

    private void dropThroughPlatform() {
        // Starts falling only when the tile at foot level next to the left bound is the one-way
        // platform type 2.
        if (!super.onGround) {
            return;
        }
        int x;
        if (mirrored) {
            x = ((super.posX + velX) >> 10) + boundLeft + 2;
        } else {

            x = ((super.posX + velX) >> 10) + boundLeft - 2;
        }
        int y = ((super.posY + velX) >> 10);
        int i = tileMap.getPhysics(x, y);
        if (i == 2) {
            startFalling();
        }
    }

    private boolean isPlatformOverhead() {
        // On a ladder: true when a platform tile lies 50 px above, 14 px inside the right bound.
        if (!super.onGround) {
            int x = ((super.posX + velX) >> 10) + super.boundRight - 14;
            int y = ((super.posY + velX) >> 10) - 50;
            int i = tileMap.getPhysics(x, y);
            switch (i) {
                case 2:
                    return true;


            }


        }
        return false;
    }


    private boolean isPlatformUnderfoot() {
        // On a ladder: true when the tile at foot level under the right bound is a platform tile.
        if (!super.onGround) {
            int x = ((super.posX + velX) >> 10) + super.boundRight;
            int y = ((super.posY + velX) >> 10);
            int i = tileMap.getPhysics(x, y);
            switch (i) {
                case 2:
                    return true;


            }


        }
        return false;
    }


    private void handleNoKey() {

        // Walking and crawling stop when the key is released. On a ladder the climb stops and,
        // once the animation ends, the player returns to the hold frame. A finished animation also
        // resets the combo gate.
        if (frameIndex == 1) {
            setIdle(super.flipMask);

        } else if (frameIndex == 31) {
            setCrouch(super.flipMask);
        } else if (frameIndex == 12 || frameIndex == 11) {

            if (animFinished) {
                holdOnLadder();


            }
            speedY = 0;
        }

        if (animFinished) {
            pendingState = 40;
        }


        actionDone = false;
    }


    private void setIdle(int flipMask) {
        // Stops horizontal motion, clears the respawn lock and the jump bounce flag, and shows
        // idle with the given facing flag.
        speedX = 0;

        pendingRespawn = false;
        bounced = false;
        setFrame(0 | flipMask);
    }


    private void setCrouch(int flipMask) {
        speedX = 0;
        setFrame(30 | flipMask);
    }

    private void startAttack(int flipMask) {

        // A standing attack starts from idle, from frame 29, or from step 21 only when that step
        // registered contact.
        speedX = 0;
        if (frameIndex != 0) {
            if (frameIndex != 21) {
                if (frameIndex != 29) {
                    return;
                }

            } else if (frameIndex != pendingState) {
                return;
            }

        }

        setFrame(19 | flipMask);


    }

    private void startAirAttack(int flipMask) {

        // After a diagonal jump this keeps 6 px per frame of horizontal speed in any frame. The
        // attack itself starts only from frames 2, 3 and 4.
        if (bounced) {
            speedX = 6144 * direction;
            maxSpeedX = 6144 * direction;
        }

        if (frameIndex != 2) {
            if (frameIndex != 3) {
                if (frameIndex != 4) {
                    return;
                }

            }

        }

        setFrame(5 | flipMask);
    }

    private void startLowAttack(int flipMask) {
        // Works only on the ground, from a crouch (30) or a crouched stun (34).
        if (!super.onGround) {
            return;
        }

        speedX = 0;
        if (frameIndex != 30) {
            if (frameIndex != 34) {
                return;
            }

        }

        setFrame(32 | flipMask);
    }

    private void holdOnLadder() {

        // Zeroes all motion and shows the ladder hold frame.
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        velX = 0;
        velY = 0;
        setFrame(11);
    }

    private boolean isGroundState() {
        if (frameIndex == 0) {
            return true;
        }
        return false;
    }

    private boolean isCrouching() {
        if (frameIndex == 30) {
            return true;
        }
        return false;
    }

    private boolean canAcceptInput() {
        int i;
        // Input is refused in frames 39, 27 and 36.
        if (frameIndex == 39 || frameIndex == 27) {
            i = 1;

        } else {

            if (frameIndex == 36) {
                i = 1;
            } else {
                i = 0;
            }
        }
        if (i == 0) {
            return true;
        }

        return false;
    }

    public final void grabLedge() {


        // Grabs only while still rising, so a falling player passes the ledge. It snaps to the
        // stored corner, 1 px below tileY.
        if (speedY < 0) {
            speedX = 0;
            speedY = 0;
            accelX = 0;
            accelY = 0;
            velX = 0;
            velY = 0;


            setFrame(17 | super.flipMask);
            if (mirrored) {
                super.posX = tileX << 10;
            } else {
                super.posX = tileX << 10;
            }
            super.posY = tileY + 1 << 10;
        }
    }

    public final void mountLadderFromBelow() {

        // Freezes motion and caps so acceleration stays at zero on the ladder. It places the
        // player 8 px right of the ladder cell and 1 px below its top.
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        maxSpeedX = 0;
        maxSpeedY = 0;
        velX = 0;
        velY = 0;


        setFrame(13 | super.flipMask);
        super.onGround = false;
        super.posX = (ladderX + 8) << 10;
        super.posY = (ladderY + 1) << 10;
    }

    public final void mountLadderFromAbove() {
        // Starts the descent animation; frame 15 does the final placement.
        setFrame(15 | super.flipMask);

        super.onGround = false;
    }

    public final void onLeftWall() {

        // On the ground, a wall ends crawling and crouched attacks in a crouch and other motions
        // in idle; idle, crouch and knockback frames stay as they are.
        if (super.onGround) {


            if (frameIndex == 31 ||


                    frameIndex == 34 || frameIndex == 33 || frameIndex == 32) {
                setCrouch(super.flipMask);
            } else {
                if (frameIndex == 0 || (frameIndex == 31) || (frameIndex == 30) ||


                        (frameIndex == 27)) {
                    ;
                } else {
                    setIdle(super.flipMask);
                }
            }
        }

        // Knockback (27) into a wall starts a horizontal scroll if none is running.
        if (!(frameIndex == 27)) {

        } else {
            if (!view.movingX) {
                view.startScroll(true, false);
            }
        }

    }

    public final void onRightWall() {


        // Same wall handling as onLeftWall.
        if (super.onGround) {


            if (frameIndex == 31 ||


                    frameIndex == 34 || frameIndex == 33 || frameIndex == 32) {
                setCrouch(super.flipMask);
            } else {
                if (frameIndex == 0) {
                    ;
                } else {
                    if (frameIndex == 27) {
                        ;
                    } else {
                        setIdle(super.flipMask);
                    }
                }
            }
        }

        if (!(frameIndex == 27)) {
        } else {
            if (!view.movingX) {
                view.startScroll(true, false);
            }
        }

    }

    public final void onLand() {
        // On the first grounded frame the landing pose depends on the state. Crouching stays
        // crouched, and dash or high-jump frames only lose horizontal speed. Knockback (27) goes
        // down to frame 28 with a vertical scroll, and anything else stands or crouches by
        // headroom. On later grounded frames only fall frame 4 is resolved.
        if (!super.wasOnGround) {
            if (frameIndex != 31) {
                if (!(frameIndex == 30)) {
                    if (!(frameIndex == 6 || frameIndex == 9 || frameIndex == 7 || frameIndex == 8)) {

                        if (frameIndex == 27) {
                            speedX = 0;
                            speedY = 0;
                            // dead
                            setFrame(28 | super.flipMask);
                            if (!view.movingY) {
                                view.startScroll(false, true);
                            }
                        } else {
                            if (isHeadBlocked()) {
                                setCrouch(super.flipMask);
                            } else {
                                setIdle(super.flipMask);

                            }
                        }
                    } else {
                        speedX = 0;


                    }
                } else {
                    setCrouch(super.flipMask);

                }
            } else {
                setCrouch(super.flipMask);
            }
        } else {
            if (frameIndex == 4) {
                if (isHeadBlocked()) {
                    setCrouch(super.flipMask);
                } else {
                    setIdle(super.flipMask);

                }
            }
        }

    }


    public final void startFalling() {
        // Walking, idle and crouch go to the fall frame with speed cleared; crawling also drops 8
        // px. A hang lets go, and other frames keep their own sequence.
        if (frameIndex != 1) {
            if (frameIndex != 0) {
                if (!(frameIndex == 30)) {
                    if (frameIndex == 31) {
                        speedX = 0;

                        super.posY += 8192;
                        airborne = false;
                        setFrame(4 | super.flipMask);
                    } else if (frameIndex == 17) {
                        speedX = 0;
                        airborne = false;
                        setFrame(4 | super.flipMask);
                    }
                    return;
                }
            }
        }
        speedX = 0;
        setFrame(4 | super.flipMask);
    }

    public final void onCeiling() {

        // On a ladder, a ceiling stops the climb. While rising, frame 2 moves to 3 once its
        // animation ends, and frame 3 stops upward speed and falls.
        if (frameIndex != 11 && frameIndex != 12) {
            if (frameIndex == 2 || frameIndex == 3) {
                if (frameIndex == 2) {
                    if (animFinished) {
                        setFrame(3 | super.flipMask);
                        return;
                    }
                } else {
                    speedY = 0;
                    setFrame(4 | super.flipMask);
                }
            }
            return;
        }
        holdOnLadder();
    }

    public final void renderOver(Graphics graphics, Sprite2 sprite) {
        // HUD drawn over the scene: health bar, icons and the score.
        Scene.hudIcons.draw(graphics, 1, 2, 0);
        // health bar background
        graphics.setColor(13056);
        // The bar is 68 px wide, the same as full health, so health2 maps directly to filled
        // pixels.
        graphics.fillRect(32, 6, 68, 1);

        graphics.setColor(13056);
        graphics.fillRect(32, 7, 68, 4);

        graphics.setColor(13056);
        graphics.fillRect(32, 11, 68, 1);

        // current health
        graphics.setColor(16777215);
        graphics.fillRect(32, 6, health2, 1);

        graphics.setColor(16775680);
        graphics.fillRect(32, 7, health2, 4);

        graphics.setColor(9012737);
        graphics.fillRect(32, 11, health2, 1);

        Scene.hudIcons.draw(graphics, 5, 5, 16);
        Scene.hudIcons.draw(graphics, 98, 8, 14);
        Scene.hudIcons.draw(graphics, 32, 8, 32782);
        Scene.hudIcons.draw(graphics, 105, 7, 15);
        // six-digit score
        int i2 = Sprite2.score / 100000;
        // Each digit draws HUD frame digit + 3: score 123456 draws frames 4, 5, 6, 7, 8 and 9.
        Scene.hudIcons.draw(graphics, 110, 9, (1 + 2 + i2));
        int i3 = (Sprite2.score - i2 * 100000) / 10000;
        Scene.hudIcons.draw(graphics, 117, 9, (1 + 2 + i3));
        int i4 = (Sprite2.score - i2 * 100000 - i3 * 10000) / 1000;
        Scene.hudIcons.draw(graphics, 124, 9, (1 + 2 + i4));
        int i5 = (Sprite2.score - i2 * 100000 - i3 * 10000 - i4 * 1000) / 100;
        Scene.hudIcons.draw(graphics, 131, 9, (1 + 2 + i5));
        int i6 = (Sprite2.score - i2 * 100000 - i3 * 10000 - i4 * 1000 - i5 * 100) / 10;
        Scene.hudIcons.draw(graphics, 138, 9, (1 + 2 + i6));
        int i7 = (Sprite2.score - i2 * 100000 - i3 * 10000 - i4 * 1000 - i5 * 100 - i6 * 10) / 1;
        Scene.hudIcons.draw(graphics, 145, 9, (1 + 2 + i7));


        // Drawn on one frame in five. On that frame frameCount % 5 is 1, so the y is always 191.
        if (GameMIDlet.frameCount % 5 == 1) {
            Scene.hudIcons.draw(graphics, 5, 190 + (GameMIDlet.frameCount % 5), 2);
        }
    }

    public final int anchorX(int i) {
        return super.anchorX(i);
    }

    public final int anchorY(int i) {
        return super.anchorY(i);
    }

    public final boolean isWallTile(int tile) {
        // Tile types 1, 4, 5, 6 and 10 block sideways movement.
        if (tile == 1 || tile == 6 || tile == 4 || tile == 10 || tile == 5) {
            return true;
        }
        return false;

    }

    public final boolean isFloorTile(int tile) {
        // Floor tiles are the wall types plus 2, the one-way platform, which counts only while not
        // airborne.
        if (!airborne) {
            if (tile == 1 || tile == 6 || tile == 2 || tile == 4 || tile == 10 || tile == 5) {
                return true;
            }
            return false;
        }
        if (tile == 1 || tile == 6 || tile == 4 || tile == 10 || tile == 5) {
            return true;
        }
        return false;

    }

    public final boolean resolveFloor() {
        // A hang counts as standing, so no fall starts from a ledge.
        if (frameIndex == 17) {
            return true;
        }
        boolean onFloor;
        return onFloor = super.resolveFloor();
    }

    public final void updateBehaviorCeiling() {
        int i2;


        if (grabbing) {
            return;
        }

        if (frameIndex == 0 && frameTimer > 1) {
            i2 = 0;
            int i3 = 0;
            int i4 = 0;
            int x = (super.posX + velX >> 10) - 4;
            int x1 = super.posX + velX >> 10;
            int y = (super.posY + velX >> 10) + 8;
            tileMap.getPhysics(x, y);
            tileMap.getPhysics(x1, y);

        }
    }


    public final boolean usesTileContacts() {
        // Tile contacts are skipped during hangs, ledge climbs, jump startup and ladder mount and
        // dismount. Without highJump, the dash frames 7 to 9 also move free of tiles.
        if (highJump) {
            if (frameIndex != 17 && frameIndex != 18 && frameIndex != 6 && frameIndex != 13) {
                if (frameIndex != 15 && frameIndex != 16) {
                    return true;
                }
            }
        } else {
            if (frameIndex != 17 && frameIndex != 18 && frameIndex != 6 && frameIndex != 13) {
                if (frameIndex != 15 && frameIndex != 16) {
                    if (frameIndex != 7 && frameIndex != 8) {
                        if (frameIndex != 9) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }


    public final boolean onCollideWith(Sprite2 sprite) {
        // Touching types 1, 2, 3 or 26 records the current frame as combo contact. In the final
        // step 21 it resets the gate instead, so the combo cannot run past that step. It always
        // returns true.
        switch (sprite.type) {
            case 1:
            case 2:
            case 3:
            case 26:
                if (frameIndex == 21) {
                    pendingState = 40;

                } else {
                    pendingState = frameIndex;

                }
                break;
            default:
                break;
        }

        return true;
    }

    public final boolean canBeHitBy(Sprite2 sprite) {

        // Reacts to one sprite type per call. It returns false for unhandled types and when
        // isNewFrameFor rejects the sprite.
        if (!isNewFrameFor(sprite)) {
            return false;
        }

        switch (sprite.type) {

            case 1: {
                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                // Standing: from idle the player recoils in frame 26 with an effect sent 42 px
                // above the feet, and from a crouch it recoils in 33. Damage is taken either way.
                if (super.onGround && health2 > 0) {
                    speedX = 0;
                    if (frameIndex == 0) {
                        setFrame(26 | super.flipMask);
                        sendAttack(11, 0, super.posX + 0, super.posY - 43008);
                    }
                    if (frameIndex == 30) {
                        setFrame(33 | super.flipMask);
                    }
                    takeDamage(sprite);
                }
                // In the air the player is knocked back at 10 px per frame against its facing,
                // into frame 27.
                if (!super.onGround && health2 > 0 && health2 > 0 && frameIndex != 27) {
                    if (mirrored) {
                        speedX = 10240;
                    } else {
                        speedX = -10240;
                    }

                    maxSpeedY = 11264;
                    setFrame(27 | super.flipMask);
                    sendAttack(11, 0, super.posX + 0, super.posY - 20480);
                    takeDamage(sprite);
                }

                break;

            }

            case 3: {
                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                if (health2 > 0) {
                    if (frameIndex != 27) {

                        // Lifting 8 px off the ground first keeps the floor check from ending the
                        // knockback at once. The frame 27 check stops a second knockback while one
                        // runs.
                        if (super.onGround) {
                            super.posY -= 8192;
                        }
                        if (mirrored) {
                            speedX = 10240;
                        } else {
                            speedX = -10240;
                        }

                        super.onGround = false;
                        maxSpeedY = 11264;
                        setFrame(27 | super.flipMask);
                        sendAttack(11, 0, super.posX + 0, super.posY - 51200);
                        takeDamage(sprite);
                    }

                }
                break;

            }

            case 4: {

                // Type 4 holds the player in frame 29, or in 34 when crouched; health then drains
                // per frame, and only the attack key works. No damage is taken here. When mirrored
                // frame 29 is plain; facing right it gets the sign bit (-2147483619 is
                // Integer.MIN_VALUE | 29).
                if (health2 > 0) {
                    speedX = 0;
                    speedY = 0;
                    if (!(frameIndex == 30 || frameIndex == 31 || frameIndex == 32 || frameIndex == 34)) {
                        if (mirrored) {

                            setFrame(29);
                        } else {
                            setFrame(-2147483619);
                        }
                    } else {
                        setFrame(34 | super.flipMask);
                    }
                }
                break;
            }

            case 12: {

                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                if (health2 > 0) {
                    if (frameIndex != 27) {

                        if (super.onGround) {
                            super.posY -= 8192;
                        }
                        if (mirrored) {
                            speedX = 10240;
                        } else {
                            speedX = -10240;
                        }

                        super.onGround = false;
                        maxSpeedY = 11264;
                        setFrame(27 | super.flipMask);
                        sendAttack(11, 0, super.posX + 0, super.posY - 43008);
                        takeDamage(sprite);
                    }

                }
                break;

            }

            case 14: {

                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                if (health2 > 0) {
                    if (frameIndex != 27) {

                        if (super.onGround) {
                            super.posY -= 8192;
                        }
                        if (mirrored) {
                            speedX = 10240;
                        } else {
                            speedX = -10240;
                        }

                        maxSpeedY = 11264;
                        super.onGround = false;
                        setFrame(27 | super.flipMask);
                        takeDamage(sprite);
                    }

                }
                break;

            }

            case 17: {

                hitTarget = (Enemy) sprite;
                // Door: in a doorMode other than 0 and 2 the player exits only while the door
                // shows frame 1 or 3. In modes 0 and 2 it stops and starts the frame 35
                // transition.
                if (hitTarget.doorMode != 0 && hitTarget.doorMode != 2) {
                    if (hitTarget.frameIndex == 1 || hitTarget.frameIndex == 3) {
                        exitRequested = true;
                    }
                } else {
                    speedX = 0;
                    speedY = 0;
                    setFrame(35);
                }
                break;
            }


            case 18: {
                if (super.onGround) {
                    pendingRespawn = true;
                    setFrame(36);
                }
                break;
            }

            case 19: {


                bonusCollected = true;

                break;
            }


            case 21: {
                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                if (health2 > 0) {
                    if (frameIndex != 27) {

                        if (super.onGround) {
                            super.posY -= 8192;
                        }
                        if (mirrored) {
                            speedX = 10240;
                        } else {
                            speedX = -10240;
                        }

                        super.onGround = false;
                        maxSpeedY = 11264;
                        setFrame(27 | super.flipMask);
                        sendAttack(11, 0, super.posX + 0, super.posY - 20480);

                        takeDamage(sprite);
                    }

                }
                break;

            }

            case 23: {
                if (GameView.soundOn) {
                    GameUtils.playSound(2, 1);
                }
                // Health pickup: for example, 30 + 68 = 98 is clamped to 68.
                health2 += 68;
                if (health2 >= 68) {
                    health2 = 68;
                }
                sendAttack(11, 1, super.posX, super.posY - 28672);

                break;
            }

            case 26: {

                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }

                // A moving type-26 sprite knocks the player back for double damage. A still one
                // starts spinning and sends a release message 55 px above the feet.
                if (sprite.canMove()) {
                    if (health2 > 0) {
                        if (frameIndex != 27) {

                            if (super.onGround) {
                                super.posY -= 8192;
                            }
                            if (mirrored) {
                                speedX = 10240;
                            } else {
                                speedX = -10240;
                            }

                            maxSpeedY = 11264;
                            super.onGround = false;
                            setFrame(27 | super.flipMask);
                            takeDamage(sprite);
                        }


                    }
                } else {
                    spinning = true;


                    sendRelease(31, 0, super.posX, super.posY - 56320);
                }
                break;

            }

            case 37: {

                if (GameView.soundOn) {
                    GameUtils.playSound(1, 1);
                }
                if (health2 > 0) {
                    if (frameIndex != 27) {

                        if (super.onGround) {
                            super.posY -= 8192;
                        }
                        if (mirrored) {
                            speedX = 10240;
                        } else {
                            speedX = -10240;
                        }

                        maxSpeedY = 11264;
                        super.onGround = false;
                        setFrame(27 | super.flipMask);
                        sendAttack(11, 0, super.posX + 0, super.posY - 20480);
                        takeDamage(sprite);

                    }

                }
                break;

            }

            default:
                return false;
        }

        return true;

    }

    public final boolean canMove() {

        // Reports true for frames 9 (the dash glide) and 21 (the final combo step).
        switch (frameIndex) {

            case 9:
                return true;
            case 21:
                return true;
        }
        return false;

    }


    private void takeDamage(Sprite2 sprite) {
        // Most types cost Effect.contactDamage, type 26 costs twice that and type 12 a flat 10;
        // other types cost nothing here.
        switch (sprite.type) {
            case 1:
                health2 -= Effect.contactDamage;
                break;
            case 3:
                health2 -= Effect.contactDamage;
                break;
            case 21:
                health2 -= Effect.contactDamage;
                break;
            case 26:
                health2 -= Effect.contactDamage * 2;
                break;
            case 12:
                health2 -= 10;
                break;
            case 37:
                health2 -= Effect.contactDamage;
                break;
            case 14:
                health2 -= Effect.contactDamage;
                break;
        }
    }

    public final int getPriority() {

        // The frame index is returned as the priority.
        return frameIndex;
    }

    public final void onHit(int x, int y, int flip) {
        // Respawns at (x, y) in pixels plus 10 px right and 20 px down, with all motion stopped.
        // The player stands or crouches by headroom, and flip 1 selects the sign bit. It then
        // resets the tile cache, camera and stage cell.
        speedX = 0;
        speedY = 0;
        super.posX = (x << 10);
        super.posY = (y << 10);
        super.posX += 10240;
        super.posY += 20480;

        if (isHeadBlocked()) {
            setFrame(30 | (flip == 1 ? Integer.MIN_VALUE : 0));
        } else {

            setFrame(0 | (flip == 1 ? Integer.MIN_VALUE : 0));
        }
        tileMap.resetCache();
        view.resetCamera();
        stage.switchCell();
    }


    public final void placeAt(int x, int y, int flip) {
        // Same placement as onHit, except vertical speed is left as it was.
        speedX = 0;
        super.posX = (x << 10);
        super.posY = (y << 10);
        super.posX += 10240;
        super.posY += 20480;

        if (isHeadBlocked()) {
            setFrame(30 | (flip == 1 ? Integer.MIN_VALUE : 0));
        } else {

            setFrame(0 | (flip == 1 ? Integer.MIN_VALUE : 0));
        }
        tileMap.resetCache();
        view.resetCamera();

        stage.switchCell();
    }

    public final boolean landOnPlatform() {


        // Works only while not moving up. It takes the first visible, active actor other than this
        // one that reports isPlayerType and whose Filter accepts the player, and lets grabObject
        // carry the player with it.
        if (velY < 0) {
            return false;
        }
        int[] counts = new int[1];
        Sprite2[] actors = stage.getVisible(counts);
        Sprite2 sprite;
        Filter filter;


        for (int i = 0; i < counts[0]; i++) {
            if ((sprite = actors[i]).active && sprite != this && sprite.isPlayerType() && (filter = (Filter)
                    sprite).accepts(this)) {
                grabObject(filter);
                hasNearbyTarget = true;
                grabbing = true;
                return true;
            }
        }
        hasNearbyTarget = false;
        grabbing = false;
        return false;

    }

    public final void grabObject(Filter filter) {
        // Passes position, velocity, speed and acceleration to the Filter in a fixed 8-slot
        // layout. Only the first six slots are read back, slot 4 into savedSpeed rather than
        // speedX, and the player is marked grounded.
        int[] values = new int[8];
        values[0] = this.posX;
        values[1] = this.posY;
        values[2] = this.velX;
        values[3] = this.velY;
        values[4] = this.speedX;
        values[5] = this.speedY;
        values[6] = this.accelX;
        values[7] = this.accelY;
        filter.process(values);
        this.posX = values[0];
        this.posY = values[1];
        this.velX = values[2];
        this.velY = values[3];
        this.savedSpeed = values[4];
        this.speedY = values[5];
        super.onGround = true;

    }

    public final void snapBeside(Sprite2 sprite, int i, int i1, int i2, int i3) {


        int i8;
        // Pushes the player out beside the sprite's span, i to i2 px from its posX, unless the
        // sprite lies more than two thirds of |i1| px lower. Example: i1 = -30 gives 20, so a
        // sprite 25 px lower is ignored. The player goes to the side its posX is on and loses
        // horizontal motion.
        if ((i8 = (i1 * 2) / 3) < 0) {
            i8 = -i8;
        }
        if ((sprite.posY - super.posY >> 10) > i8) {
            return;
        }
        int i6 = sprite.posX + (i << 10);
        int i7 = sprite.posX + (i2 << 10);
        if (super.posX < sprite.posX) {
            super.posX = i6 - (super.boundRight + 1 << 10);
        } else {
            super.posX = i7 - (boundLeft - 1 << 10);
        }
        velX = 0;
        speedX = 0;

    }


}
