/*
 * Runs the per-tick behaviour of the enemy-like sprites whose kind is picked by type (1, 2, 3,
 * 4, 14 and 15). updateBehavior calls that type's frame handler and steering handler; these set
 * speeds, frames and the busy/timing flags. updateMovement then applies acceleration, resolves
 * wall, floor, ceiling and platform contacts and advances the position. Positions and speeds are
 * fixed point with 10 fractional bits, so `>> 10` gives map units and 10240 means 10 units.
 * canBeHitBy lowers health, the frame handlers remove dead sprites and decrement the shared
 * activeCount and stage.duration, and spawnAt → startEvent → tryPlace places new ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// NPC

public final class Effect extends MovingBody implements Filter
{
    /**
     * Returns true only for tag types 1–3 while frameIndex is 4, 5 or 6. Every other type falls to
     * the default and gets false, and types 1–3 in any other frame break out and fail the second
     * switch.
     */
    public final boolean keepsOverlay()
    {
        switch(super.type)
        {
            case 1:
                switch(frameIndex)
                {
                    case 4:
                    case 5:
                    case 6:
                        return true;
                }
                break;

            case 2:
                switch(frameIndex)
                {
                    case 4:
                    case 5:
                    case 6:
                        return true;
                }
                break;

            case 3:
                switch(frameIndex)
                {
                    case 4:
                    case 5:
                    case 6:
                        return true;
                }
                break;

            default:
                return false;
        }
        switch(frameIndex)
        {
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    /**
     * health 18 and cooldown 10 are the same starting values loadSpawnData restores; cooldown at
     * 10 counts as ready to walk. contactDamage is static, so every construction rewrites the one
     * value all instances share.
     */
    public Effect(int i, Animation animation1)
    {
        super(i, animation1);
        super.tag = 4;
        cooldown = 10;
        health = 18;
        contactDamage = 4;
    }

    /**
     * Reinitialises a pooled instance from a spawn record after the superclass has read its part.
     * Always returns true.
     */
    public final boolean loadSpawnData(byte is[])
    {
        super.loadSpawnData(is);
        // Only these types read a one-byte weaponType from offset 7. Other types keep whatever
        // weaponType the instance already had; startEvent clears it for spawned sprites.
        if(super.type == 15 || super.type == 1 || super.type == 2 || super.type == 3)
            weaponType = GameUtils.bytesToInt(is, 7, 1);
        // tag is set again on every load, so a reused instance never keeps the value from the type
        // it had before.
        if(super.type == 15)
            super.tag = 0;
        else
            super.tag = 4;
        // These resets must follow the superclass load so that a previous life's damage, cooldown
        // or death delay does not carry over.
        cooldown = 10;
        health = 18;
        contactDamage = 4;
        respawned = false;
        return true;
    }

    /**
     * Integrates motion for one tick and resolves contacts. velX/velY copy the speeds before
     * acceleration is added, so the step moved this tick uses last tick's speed. Example: speedX
     * 3072 and accelX 2048 with maxSpeedX 4096 gives velX 3072, then speedX 5120 is clamped to
     * 4096 and is moved next tick.
     */
    public final void updateMovement()
    {
        // advanceFrame runs before every frameIndex test below, so those tests read the frame it
        // leaves.
        advanceFrame();
        velX = speedX;
        velY = speedY;
        speedX += accelX;

        // The clamps only apply in the direction of acceleration. A speed a handler set past the
        // cap while accel is zero stays as it is.
        if(accelX > 0 && speedX > maxSpeedX)
            speedX = maxSpeedX;
        if(accelX < 0 && speedX < -maxSpeedX)
            speedX = -maxSpeedX;

        speedY += accelY;

        if(accelY > 0 && speedY > maxSpeedY)
            speedY = maxSpeedY;
        if(accelY < 0 && speedY < -maxSpeedY)
            speedY = -maxSpeedY;

        // Wall contact goes through onLeftWall/onRightWall before the per-type chain, so a type 14
        // frozen there is then seen in frame 2 by the rest of the tick.
        if(resolveLeftWall())
            onLeftWall();
        if(resolveRightWall())
            onRightWall();

        // Each type tests contacts in a fixed priority: touchesFloor, then a platform found by
        // landOnPlatform, then touchesCeiling, and startFalling when none apply. Only the first
        // match is handled.
        switch(super.type)
        {
            case 1:
                if(resolveFloor())
                {
                    // In frame 5 a floor contact stops horizontal motion and moves to frame 6 with
                    // the same facing bits.
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                        // A vertical scroll of the tile set starts only if one is not already
                        // running, so repeated ticks in this state do not restart it.
                        if(!super.view.movingY)
                            super.view.startScroll(false, true);
                    } else
                    {
                        onLand();
                    }
                } else
                if(landOnPlatform())
                {
                    // Landing on a platform in frame 5 does the same change to frame 6 but starts
                    // no scroll.
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                    } else
                    {
                        onLand();
                    }
                } else
                if(resolveCeiling())
                    onCeiling();
                else
                    startFalling();
                // attackTicks counts consecutive ticks in frame 6. The frame handlers send a
                // sprite that is still alive back to frame 0 once it reaches 7.
                if(frameIndex != 6)
                    attackTicks = 0;
                else
                    attackTicks++;
                // idleFrames counts consecutive ticks in frame 0. The steering handlers wait for
                // it before attacking: 5 for type 1, 40 for type 2, 10 for type 3 and 20 for type
                // 4.
                if(frameIndex == 0)
                    idleFrames++;
                else
                    idleFrames = 0;
                // airborne is set by reactToPlayerBelow and lasts 6 ticks. It is cleared when
                // airborneFrames reaches 6: ticks 1–5 keep it, tick 6 clears it. While set,
                // isFloorTile lets physics code 2 through.
                if(airborne)
                {
                    airborneFrames++;
                    if(airborneFrames >= 6)
                        airborne = false;
                } else
                {
                    airborneFrames = 0;
                }
                break;

            // Type 2 resolves contacts exactly as type 1 does.
            case 2:
                if(resolveFloor())
                {
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                        if(!super.view.movingY)
                            super.view.startScroll(false, true);
                    } else
                    {
                        onLand();
                    }
                } else
                if(landOnPlatform())
                {
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                    } else
                    {
                        onLand();
                    }
                } else
                if(resolveCeiling())
                    onCeiling();
                else
                    startFalling();
                if(frameIndex != 6)
                    attackTicks = 0;
                else
                    attackTicks++;
                if(frameIndex == 0)
                    idleFrames++;
                else
                    idleFrames = 0;
                if(airborne)
                {
                    airborneFrames++;
                    if(airborneFrames >= 6)
                        airborne = false;
                } else
                {
                    airborneFrames = 0;
                }
                break;

            // Type 3 resolves contacts exactly as type 1 does.
            case 3:
                if(resolveFloor())
                {
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                        if(!super.view.movingY)
                            super.view.startScroll(false, true);
                    } else
                    {
                        onLand();
                    }
                } else
                if(landOnPlatform())
                {
                    if(frameIndex == 5)
                    {
                        speedX = 0;
                        setFrame(6 | super.flipMask);
                    } else
                    {
                        onLand();
                    }
                } else
                if(resolveCeiling())
                    onCeiling();
                else
                    startFalling();
                if(frameIndex != 6)
                    attackTicks = 0;
                else
                    attackTicks++;
                if(frameIndex == 0)
                    idleFrames++;
                else
                    idleFrames = 0;
                if(airborne)
                {
                    airborneFrames++;
                    if(airborneFrames >= 6)
                        airborne = false;
                } else
                {
                    airborneFrames = 0;
                }
                break;

            case 4:
                // Type 4 skips contact resolution entirely while in frame 2, the frame
                // onCollideWith freezes it in.
                if(frameIndex != 2)
                {
                    if(resolveFloor())
                        onLand();
                    else
                    if(landOnPlatform())
                        onLand();
                    else
                    if(resolveCeiling())
                        onCeiling();
                    else
                        startFalling();
                }
                if(frameIndex == 0)
                    idleFrames++;
                else
                    idleFrames = 0;
                break;

            // Type 14 turns every floor or platform contact into onLand, which freezes it in
            // frame 2 for updateHomingFrame to remove.
            case 14:
                if(resolveFloor())
                    onLand();
                else
                if(landOnPlatform())
                    onLand();
                else
                if(resolveCeiling())
                    onCeiling();
                else
                    startFalling();
                break;

            // Type 15 uses the plain contact chain with no frame 5 landing step.
            case 15:
                if(resolveFloor())
                    onLand();
                else
                if(landOnPlatform())
                    onLand();
                else
                if(resolveCeiling())
                    onCeiling();
                else
                    startFalling();
                break;
        }
        // cooldown climbs back one per tick after a frame-4 handler resets it to 0, so walking
        // resumes 10 ticks later.
        if(cooldown < 10)
            cooldown++;
        // moving is static, so it holds the result of whichever instance ran updateMovement last.
        moving = isMoving();
        // The position advances by velX/velY, which attachTo may have replaced with the platform's
        // values during landOnPlatform.
        posX += velX;
        posY += velY;
        // When the player's getPriority() is 28, a type 4 held in frame 2 is released into frame
        // 3. Type 0 only returns early, and no code follows the switch.
        if(super.stage.player.getPriority() == 28)
            switch(super.type)
            {
                case 0:
                    return;

                case 4:
                    if(frameIndex == 2)
                        setFrame(3 | super.flipMask);
                    break;
            }
    }

    /**
     * While not paused, each type runs its frame handler first and its steering handler second.
     * The first handler clears or sets busy, and steerGrunt, steerShooter and steerGrabber check
     * busy before steering. Paused sprites are stopped and sent to frame 0 with their current
     * facing; setGoal changes the frame only for types 1–3.
     */
    public final void updateBehavior()
    {
        if(!super.paused)
        {
            switch(super.type)
            {
                case 1:
                    updateGruntFrame();
                    steerGrunt();
                    break;

                case 2:
                    updateShooterFrame();
                    steerShooter();
                    break;

                case 3:
                    updateLeaperFrame();
                    steerLeaper();
                    break;

                case 4:
                    steerGrabber();
                    updateGrabberFrame();
                    break;

                case 14:
                    updateHomingFrame();
                    chaseTarget();
                    break;

                case 15:
                    // Type 15 only runs its death/drop check and pushes overlapping sprites; it
                    // never steers.
                    updateBreakableFrame();
                    pushOverlappingBodies();
                    break;
            }
        } else
        {
            speedX = 0;
            setGoal(super.flipMask);
        }
    }

    private void pushOverlappingBodies()
    {
        checkCollisions();
    }

    /**
     * Pushes other bodies out of this sprite's box. The player, when its type is 0 and it
     * overlaps the current frame's box, is handed to snapBeside. Every active visible sprite of
     * type 1–4 that overlaps gets onHit, which shifts it sideways. The cast to Effect requires
     * those visible sprites to be instances of this class.
     */
    public final void checkCollisions()
    {
        Sprite2 player = super.stage.player;
        // canHit tests against the frame given by the low 16 bits of frameFlags, but the box
        // passed on below is always frame 0's bounds.
        if(player.type == 0 && canHit(player, frameFlags))
        {
            int l = super.animation.boundLeft[0];
            int i2 = super.animation.boundRight[0];
            int j3 = super.animation.boundTop[0];
            int k4 = super.animation.boundBottom[0];
            // mirrored frames swap and negate the bounds
            if((frameFlags & 0x80000000) != 0)
            {
                int t = l;
                l = -i2;
                i2 = -t;
            }
            if((frameFlags & 0x40000000) != 0)
            {
                int t = j3;
                j3 = -k4;
                k4 = -t;
            }
            ((Player2)player).snapBeside(this, l, j3, i2, k4);
        }
        // Only the first Scene.visibleCount entries are valid, and inactive ones are skipped
        // before their type is read.
        for(int j = 0; j < Scene.visibleCount; j++)
        {
            if(!((Sprite2)Scene.visible[j]).active)
                continue;
            switch(Scene.visible[j].type)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                    if(canHit(Scene.visible[j], frameFlags))
                    {
                        int i3 = super.animation.boundLeft[0];
                        int k3 = super.animation.boundRight[0];
                        int l4 = super.animation.boundTop[0];
                        int i5 = super.animation.boundBottom[0];
                        if((frameFlags & 0x80000000) != 0)
                        {
                            int t = i3;
                            i3 = -k3;
                            k3 = -t;
                        }
                        if((frameFlags & 0x40000000) != 0)
                        {
                            int t = l4;
                            l4 = -i5;
                            i5 = -t;
                        }
                        ((Effect)Scene.visible[j]).onHit(this, i3, l4, k3, i5);
                    }
                    break;
            }
        }

    }

    /**
     * Called by another sprite's checkCollisions. i, j, k and l are that pusher's left, top, right
     * and bottom bounds in units, relative to its position. A type 14 pusher freezes this sprite
     * in unmirrored frame 2. Any other pusher shoves it horizontally clear of the pusher's box.
     */
    public final void onHit(Sprite2 sprite2, int i, int j, int k, int l)
    {
        switch(sprite2.type)
        {
            case 14:
                speedX = 0;
                speedY = 0;
                accelY = 0;
                setFrame(2);
                break;

            default:
                // Example: a pusher top of -30 gives i1 = 20. If the pusher's posY exceeds this
                // posY by 25 units, then 25 > 20 and nothing is moved. The shift binds after the
                // subtraction, so the difference is converted to units as a whole.
                int i1 = j * 2 / 3;
                if(i1 < 0)
                    i1 = -i1;
                if(sprite2.posY - posY >> 10 > i1)
                    return;
                // k1 and j2 are the pusher's left and right edges in fixed point.
                int k1 = sprite2.posX + (i << 10);
                int j2 = sprite2.posX + (k << 10);
                // `boundRight + 1 << 10` shifts the sum, so this sprite's right edge lands one
                // unit left of the pusher's left edge. The else branch puts its left edge one unit
                // right of the pusher's right edge. A sprite exactly level with the pusher takes
                // the else branch.
                if(posX < sprite2.posX)
                    posX = k1 - (super.boundRight + 1 << 10);
                else
                    posX = j2 - (super.boundLeft - 1 << 10);
                // Both velX and speedX are cleared, so the shove is not followed by this tick's or
                // next tick's movement.
                velX = 0;
                speedX = 0;
                break;
        }
    }

    /**
     * Tests this sprite's box for frame (i & 0xffff) against sprite2. Bit 31 of i mirrors the box
     * horizontally and bit 30 vertically by swapping and negating the bounds. A zero-width or
     * zero-height box never hits. The bounds are in units, so posX >> 10 is added to make them
     * absolute before sprite2.overlaps(left, top, right, bottom).
     */
    public final boolean canHit(Sprite2 sprite2, int i)
    {
        int j = i & 0xffff;
        int i1;
        int k1;
        if((i & 0x80000000) == 0)
        {
            i1 = super.animation.boundLeft[j];
            k1 = super.animation.boundRight[j];
        } else
        {
            // Example: bounds -4..10 mirrored become -10..4, so the box covers the same width on
            // the other side of the origin.
            i1 = -super.animation.boundRight[j];
            k1 = -super.animation.boundLeft[j];
        }
        int l1;
        int i2;
        if((i & 0x40000000) == 0)
        {
            l1 = super.animation.boundTop[j];
            i2 = super.animation.boundBottom[j];
        } else
        {
            l1 = -super.animation.boundBottom[j];
            i2 = -super.animation.boundTop[j];
        }
        if(i1 == k1 || l1 == i2)
            return false;
        i1 += posX >> 10;
        k1 += posX >> 10;
        l1 += posY >> 10;
        i2 += posY >> 10;
        return sprite2.overlaps(i1, l1, k1, i2);
    }

    /**
     * Type 14 homes on a point 20 units (20480) from the player's y. Frame 0 is used while the
     * player has the larger x and frame 1 while it has the smaller one; frame 2 is never
     * overridden. On each axis a gap of 4 units or less stops motion. A larger gap moves toward
     * the target at 4096, or at 8192 when the gap is under 48 units (49152). Example: a player 20
     * units ahead gives 8192, and 60 units ahead gives 4096.
     */
    private void chaseTarget()
    {
        if(((Sprite2)super.stage.player).posX - posX > 0)
        {
            if(frameIndex != 0 && frameIndex != 2)
                setFrame(0);
        } else
        if(posX - ((Sprite2)super.stage.player).posX > 0 && (frameIndex != 1 && frameIndex != 2))
            setFrame(1);
        if(Math.abs(((Sprite2)super.stage.player).posX - posX) > 4096)
        {
            if(((Sprite2)super.stage.player).posX - posX > 0)
            {
                speedX = 4096;
                if(((Sprite2)super.stage.player).posX - posX < 49152)
                    speedX = 8192;
            } else
            {
                speedX = -4096;
                if(posX - ((Sprite2)super.stage.player).posX < 49152)
                    speedX = -8192;
            }
        } else
        {
            speedX = 0;
        }
        // The vertical target is the player's posY minus 20480, applied with the same 4-unit dead
        // zone and 48-unit fast band.
        if(Math.abs(((Sprite2)super.stage.player).posY - 20480 - posY) > 4096)
            if(((Sprite2)super.stage.player).posY - 20480 - posY > 0)
            {
                speedY = 4096;
                if(((Sprite2)super.stage.player).posY - 20480 - posY < 49152)
                    speedY = 8192;
            } else
            {
                speedY = -4096;
                if(posY - (((Sprite2)super.stage.player).posY - 20480) < 49152)
                    speedY = -8192;
            }
        else
            speedY = 0;
    }

    /**
     * Type 14 holds zero vertical acceleration and calls resolveContacts on every tick outside frame
     * 2. In frame 2 it is removed either when the animation finishes or once frameTimer passes 6,
     * whichever comes first.
     */
    private void updateHomingFrame()
    {
        accelY = 0;
        if(frameIndex != 2)
            resolveContacts();
        switch(frameIndex)
        {
            case 2:
                if(animFinished)
                {
                    removeFromStage();
                    // Only sprites placed through startEvent are counted, so only those decrement
                    // stage.duration and the shared activeCount.
                    if(counted)
                    {
                        super.stage.duration--;
                        activeCount--;
                    }
                } else
                if(frameTimer > 6)
                {
                    removeFromStage();
                    if(counted)
                    {
                        super.stage.duration--;
                        activeCount--;
                    }
                }
                break;
        }
    }

    /**
     * Type 15 calls resolveContacts every tick. Once its frame-2 animation ends, canBeHitBy having put
     * it there when health reached 0, it is deactivated and releases its content according to
     * weaponType.
     */
    private void updateBreakableFrame()
    {
        resolveContacts();
        switch(frameIndex)
        {
            case 2:
                if(animFinished)
                {
                    deactivate();
                    // weaponType 0 drops nothing. 1 sends a blast and 2 a splash, each 10 units
                    // (10240) from posY.
                    if(weaponType == 0)
                        return;
                    if(weaponType == 1)
                    {
                        int i = GameUtils.nextRandom(2);
                        if(i == 0)
                        {
                            sendBlast(23, 0, posX, posY - 10240);
                            return;
                        }
                        if(i == 1)
                        {
                            sendBlast(23, 0, posX, posY - 10240);
                            return;
                        }
                        break;
                    }
                    if(weaponType == 2)
                        sendSplash(19, 0, posX, posY - 10240);
                }
                break;
        }
    }

    /**
     * Type 3 steering. Large vertical gaps win first: when this sprite's y exceeds the player's by
     * more than 16 units, or the player's exceeds this one's by more than 50, and the player is in
     * frame 0, it marks itself busy, stamps the time and runs reactToPlayerAbove or reactToPlayerBelow.
     * Otherwise, and only on the ground, it steers horizontally toward a player more than 10 units
     * away. It turns to face them, lunges from 10–60 units, and walks when farther.
     */
    private void steerLeaper()
    {
        if(posY - ((Sprite2)super.stage.player).posY > 16384)
        {
            // The timestamp lets updateLeaperFrame clear busy and timing after 1000 ms in frames 0 or
            // 1.
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerAbove();
            }
        } else
        if(((Sprite2)super.stage.player).posY - posY > 51200)
        {
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerBelow();
            }
        } else
        if(super.onGround)
            if(((Sprite2)super.stage.player).posX - posX > 10240)
            {
                // Only frames 0 and 1 steer. A sprite facing away turns through setGoal and
                // restarts its idle count.
                if(frameIndex == 0 || frameIndex == 1)
                    if(mirrored)
                    {
                        if(frameIndex != 4 && frameIndex != 5)
                        {
                            idleFrames = 0;
                            setGoal(0);
                        }
                    } else
                    if(Math.abs(((Sprite2)super.stage.player).posX - posX) <= 61440 && Math.abs(((Sprite2)super.stage.player).posX - posX) > 10240)
                    {
                        // Inside 60 units (61440) it stops. From frame 1 it drops back to frame 0.
                        // From a finished frame 0 with canAttack true and at least 10 idle ticks
                        // it lunges.
                        speedX = 0;
                        if(frameIndex == 1)
                            setGoal(super.flipMask);
                        else
                        if(animFinished && canAttack() && idleFrames >= 10)
                        {
                            if(mirrored)
                            {
                                speedX = -8192;
                                maxSpeedX = -8192;
                            } else
                            {
                                speedX = 8192;
                                maxSpeedX = 8192;
                            }
                            // The lunge uses speedX ±8192 with the same cap, speedY -17408 with a
                            // vertical cap of 15872, and frame 3. The clamps in updateMovement
                            // bound it once acceleration acts on it.
                            speedY = -17408;
                            maxSpeedY = 15872;
                            setFrame(3 | super.flipMask);
                        }
                    } else
                    {
                        // setGoal clears speedX, so the 3072 walk speed survives only when
                        // cooldown has reached 10 and the sprite enters frame 1.
                        speedX = 3072;
                        if(cooldown < 10)
                            setGoal(super.flipMask);
                        else
                        if(animFinished)
                        {
                            cooldown = 10;
                            setFrame(1 | super.flipMask);
                        }
                    }
            } else
            if(posX - ((Sprite2)super.stage.player).posX > 10240)
            {
                // This mirrors the branch above for a player more than 10 units on the smaller-x
                // side, using negative speeds.
                if(frameIndex == 0 || frameIndex == 1)
                    if(mirrored)
                    {
                        if(Math.abs(posX - ((Sprite2)super.stage.player).posX) <= 61440 && Math.abs(posX - ((Sprite2)super.stage.player).posX) > 10240)
                        {
                            speedX = 0;
                            if(frameIndex == 1)
                                setGoal(super.flipMask);
                            else
                            if(animFinished && canAttack() && idleFrames >= 10)
                            {
                                if(mirrored)
                                {
                                    speedX = -8192;
                                    maxSpeedX = -8192;
                                } else
                                {
                                    speedX = 8192;
                                    maxSpeedX = 8192;
                                }
                                speedY = -17408;
                                maxSpeedY = 15872;
                                setFrame(3 | super.flipMask);
                            }
                        } else
                        {
                            speedX = -3072;
                            if(cooldown < 10)
                                setGoal(super.flipMask);
                            else
                            if(animFinished)
                            {
                                cooldown = 10;
                                setFrame(1 | super.flipMask);
                            }
                        }
                    } else
                    if(frameIndex != 4 && frameIndex != 5)
                    {
                        idleFrames = 0;
                        setGoal(0x80000000);
                    }
            } else
            if(animFinished && frameIndex != 0 && frameIndex != 6)
            {
                speedX = 0;
                idleFrames = 0;
                setGoal(super.flipMask);
            }
    }

    /**
     * Type 3 per-frame handler. Frames 0 and 1 release busy: frame 0 immediately unless timing,
     * both after 1000 ms when timing. Frame 4 restarts cooldown and steps 9 units (9216) forward
     * when done. Frames 5 and 6 hold busy. Frame 6 also runs the death delay.
     */
    private void updateLeaperFrame()
    {
        switch(frameIndex)
        {
            default:
                break;

            case 0:
                if(timing)
                {
                    if(System.currentTimeMillis() - stateStartTime >= 1000L)
                    {
                        timing = false;
                        busy = false;
                    }
                } else
                {
                    busy = false;
                }
                break;

            case 1:
                if(timing && System.currentTimeMillis() - stateStartTime >= 1000L)
                {
                    timing = false;
                    busy = false;
                }
                break;

            case 2:
                resolveContacts();
                break;

            case 3:
                // In frame 3 it stops and drops into frame 2 once the player is within 10 units
                // horizontally and the player's posY + 460800 exceeds this posY by more than 16
                // units.
                if(Math.abs(((Sprite2)super.stage.player).posX - posX) < 10240 && ((Sprite2)super.stage.player).posY + 460800 - posY > 16384)
                {
                    speedX = 0;
                    setFrame(2 | super.flipMask);
                }
                break;

            case 4:
                // The test keeps cooldown from being reset again on every tick spent in frame 4.
                // It is reset once, then refills in updateMovement.
                if(cooldown >= 10)
                    cooldown = 0;
                if(animFinished)
                {
                    speedX = 0;
                    if(mirrored)
                        posX -= 9216;
                    else
                        posX += 9216;
                    setFrame(0 | super.flipMask);
                }
                break;

            case 5:
                busy = true;
                break;

            case 6:
                busy = true;
                // On death the first tick sets frameDelay to 8 and marks respawned. Once
                // frameDelay is below 2 the sprite scores, deactivates, drops its weaponType
                // content and decrements the counters. A sprite still alive returns to frame 0
                // after 7 ticks in frame 6.
                if(health <= 0)
                {
                    attackTicks = 0;
                    if(!respawned)
                    {
                        frameDelay = 8;
                        respawned = true;
                    } else
                    if(frameDelay < 2)
                    {
                        // addScore runs before deactivate, and the drop uses posX/posY as they
                        // stand after deactivation.
                        addScore();
                        deactivate();
                        if(weaponType != 0)
                        {
                            if(weaponType == 1)
                            {
                                int i = GameUtils.nextRandom(2);
                                if(i == 0)
                                    sendBlast(23, 0, posX, posY - 10240);
                                else
                                if(i == 1)
                                    sendBlast(23, 0, posX, posY - 10240);
                            } else
                            if(weaponType == 2)
                                sendSplash(19, 0, posX, posY - 10240);
                        }
                        if(counted)
                        {
                            super.stage.duration--;
                            activeCount--;
                        }
                    }
                } else
                if(attackTicks >= 7)
                    setFrame(0 | super.flipMask);
                break;
        }
    }

    /**
     * Type 2 per-frame handler, the same as type 3's except that frame 2 waits for its animation
     * and then returns to frame 0, and frame 3 holds busy.
     */
    private void updateShooterFrame()
    {
        switch(frameIndex)
        {
            default:
                break;

            case 0:
                if(timing)
                {
                    if(System.currentTimeMillis() - stateStartTime >= 1000L)
                    {
                        timing = false;
                        busy = false;
                    }
                } else
                {
                    busy = false;
                }
                break;

            case 1:
                if(timing && System.currentTimeMillis() - stateStartTime >= 1000L)
                {
                    timing = false;
                    busy = false;
                }
                break;

            case 2:
                // Frame 2 is the shooting frame steerShooter enters, so the sprite goes back to
                // frame 0 once that animation completes.
                if(animFinished)
                {
                    speedX = 0;
                    idleFrames = 0;
                    setGoal(super.flipMask);
                }
                break;

            case 3:
                busy = true;
                break;

            case 4:
                if(cooldown >= 10)
                    cooldown = 0;
                if(animFinished)
                {
                    speedX = 0;
                    if(mirrored)
                        posX -= 9216;
                    else
                        posX += 9216;
                    setFrame(0 | super.flipMask);
                }
                break;

            case 5:
                busy = true;
                break;

            case 6:
                busy = true;
                if(health <= 0)
                {
                    attackTicks = 0;
                    if(!respawned)
                    {
                        frameDelay = 8;
                        respawned = true;
                    } else
                    if(frameDelay < 2)
                    {
                        addScore();
                        deactivate();
                        if(weaponType != 0)
                        {
                            if(weaponType == 1)
                            {
                                int i = GameUtils.nextRandom(2);
                                if(i == 0)
                                    sendBlast(23, 0, posX, posY - 10240);
                                else
                                if(i == 1)
                                    sendBlast(23, 0, posX, posY - 10240);
                            } else
                            if(weaponType == 2)
                                sendSplash(19, 0, posX, posY - 10240);
                        }
                        if(counted)
                        {
                            super.stage.duration--;
                            activeCount--;
                        }
                    }
                } else
                if(attackTicks >= 7)
                    setFrame(0 | super.flipMask);
                break;
        }
    }

    /**
     * Type 2 steering. It has the same vertical launches as steerLeaper, but it is skipped
     * while busy and does not need onGround. Horizontally it shoots instead of lunging: within
     * 10–80 units (81920), from a finished frame 0 with canAttack true and at least 40 idle ticks.
     */
    private void steerShooter()
    {
        if(busy)
            return;
        if(posY - ((Sprite2)super.stage.player).posY > 16384)
        {
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerAbove();
            }
        } else
        if(((Sprite2)super.stage.player).posY - posY > 51200)
        {
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerBelow();
            }
        } else
        if(((Sprite2)super.stage.player).posX - posX > 10240)
        {
            if(frameIndex == 0 || frameIndex == 1)
                if(mirrored)
                {
                    if(frameIndex != 4 && frameIndex != 5)
                    {
                        idleFrames = 0;
                        setGoal(0);
                    }
                } else
                if(Math.abs(((Sprite2)super.stage.player).posX - posX) <= 81920 && Math.abs(((Sprite2)super.stage.player).posX - posX) > 10240)
                {
                    speedX = 0;
                    if(frameIndex == 1)
                        setGoal(super.flipMask);
                    else
                    if(animFinished && canAttack() && idleFrames >= 40)
                    {
                        // The projectile appears 12 units (12288) from posX and 40 units (40960)
                        // from posY. The x-related arguments flip sign with the direction.
                        setFrame(2 | super.flipMask);
                        sendDamage(12, 0, posX + 12288, posY - 40960, 8192, -8192, 6144, 15872);
                    }
                } else
                {
                    // Walking is as in steerLeaper: setGoal zeroes the 3072 unless cooldown has
                    // reached 10.
                    speedX = 3072;
                    if(cooldown < 10)
                        setGoal(super.flipMask);
                    else
                    if(animFinished)
                    {
                        cooldown = 10;
                        setFrame(1 | super.flipMask);
                    }
                }
        } else
        if(posX - ((Sprite2)super.stage.player).posX > 10240)
        {
            if(frameIndex == 0 || frameIndex == 1)
                if(mirrored)
                {
                    if(Math.abs(posX - ((Sprite2)super.stage.player).posX) <= 81920 && Math.abs(posX - ((Sprite2)super.stage.player).posX) > 10240)
                    {
                        speedX = 0;
                        if(frameIndex == 1)
                            setGoal(super.flipMask);
                        else
                        if(animFinished && canAttack() && idleFrames >= 40)
                        {
                            setFrame(2 | super.flipMask);
                            sendDamage(12, 0, posX - 12288, posY - 40960, -8192, -8192, -6144, 15872);
                        }
                    } else
                    {
                        speedX = -3072;
                        if(cooldown < 10)
                            setGoal(super.flipMask);
                        else
                        if(animFinished)
                        {
                            cooldown = 10;
                            setFrame(1 | super.flipMask);
                        }
                    }
                } else
                if(frameIndex != 4 && frameIndex != 5)
                {
                    idleFrames = 0;
                    setGoal(0x80000000);
                }
        } else
        if(animFinished && frameIndex != 0 && frameIndex != 6)
        {
            speedX = 0;
            idleFrames = 0;
            setGoal(super.flipMask);
        }
    }

    /**
     * Type 1 per-frame handler, shared with types 2 and 3 in its busy, frame 4 and death logic.
     * Frame 2 calls resolveContacts while its animation plays and returns to frame 0 once it has
     * finished.
     */
    public final void updateGruntFrame()
    {
        switch(frameIndex)
        {
            default:
                break;

            case 0:
                if(timing)
                {
                    if(System.currentTimeMillis() - stateStartTime >= 1000L)
                    {
                        timing = false;
                        busy = false;
                    }
                } else
                {
                    busy = false;
                }
                break;

            case 1:
                if(timing && System.currentTimeMillis() - stateStartTime >= 1000L)
                {
                    timing = false;
                    busy = false;
                }
                break;

            case 2:
                if(animFinished)
                {
                    speedX = 0;
                    idleFrames = 0;
                    setGoal(super.flipMask);
                } else
                {
                    resolveContacts();
                }
                break;

            case 3:
                busy = true;
                break;

            case 4:
                if(cooldown >= 10)
                    cooldown = 0;
                if(animFinished)
                {
                    speedX = 0;
                    if(mirrored)
                        posX -= 9216;
                    else
                        posX += 9216;
                    setFrame(0 | super.flipMask);
                }
                break;

            case 5:
                busy = true;
                break;

            case 6:
                busy = true;
                if(health <= 0)
                {
                    attackTicks = 0;
                    if(!respawned)
                    {
                        frameDelay = 8;
                        respawned = true;
                    } else
                    if(frameDelay < 2)
                    {
                        addScore();
                        deactivate();
                        if(weaponType != 0)
                        {
                            if(weaponType == 1)
                            {
                                int i = GameUtils.nextRandom(2);
                                if(i == 0)
                                    sendBlast(23, 0, posX, posY - 10240);
                                else
                                if(i == 1)
                                    sendBlast(23, 0, posX, posY - 10240);
                            } else
                            if(weaponType == 2)
                                sendSplash(19, 0, posX, posY - 10240);
                        }
                        // The two counter decrements happen in the opposite order from the other
                        // handlers; the result is the same.
                        if(counted)
                        {
                            activeCount--;
                            super.stage.duration--;
                        }
                    }
                } else
                if(attackTicks >= 7)
                    setFrame(0 | super.flipMask);
                break;
        }
    }

    /**
     * Type 4 per-frame handler. Frame 0 clears busy and keeps speedX at 0 until its animation
     * ends. Frame 2 does nothing. Frame 3 holds busy and, after its animation and while off the
     * ground, sets a ±8192 horizontal speed. Frame 5 scores 20 and removes the sprite once
     * finished.
     */
    public final void updateGrabberFrame()
    {
        switch(frameIndex)
        {
            default:
                break;

            case 0:
                busy = false;
                if(!animFinished)
                    speedX = 0;
                break;

            case 2:
                return;

            // resolveContacts runs on every tick of frame 3, so the ±8192 set after it is the speed
            // that tick leaves behind.
            case 3:
                busy = true;
                resolveContacts();
                if(animFinished && !super.onGround)
                {
                    if(mirrored)
                    {
                        speedX = -8192;
                        return;
                    } else
                    {
                        speedX = 8192;
                        return;
                    }
                }
                break;

            // removeFromStage, not deactivate, ends a type 4, and only counted sprites touch the
            // counters.
            case 5:
                if(animFinished)
                {
                    addScore();
                    removeFromStage();
                    if(counted)
                    {
                        super.stage.duration--;
                        activeCount--;
                    }
                }
                break;
        }
    }

    /**
     * Reached from updateMovement when no floor, platform or ceiling contact was found. Types 1–3
     * in frames 0 or 1 stop and enter frame 3 with their facing.
     */
    public final void startFalling()
    {
        switch(super.type)
        {
            default:
                break;

            case 1:
                if(frameIndex != 1 && frameIndex != 0)
                    break;
                speedX = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            case 2:
                if(frameIndex != 1 && frameIndex != 0)
                    break;
                speedX = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            case 3:
                if(frameIndex != 1 && frameIndex != 0)
                    break;
                speedX = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            // Type 4 always loses horizontal speed here, but changes to frame 3 only from frames 0
            // or 1.
            case 4:
                speedX = 0;
                if(frameIndex != 1 && frameIndex != 0)
                    break;
                setFrame(3 | super.flipMask);
                break;
        }
    }

    /**
     * Ceiling contact zeroes vertical speed. Types 1–3 enter frame 3 unless in frames 5 or 6. Type
     * 4 always enters frame 3. Type 14 freezes in unmirrored frame 2, which updateHomingFrame then
     * removes.
     */
    public final void onCeiling()
    {
        switch(super.type)
        {
            case 1:
                speedY = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            case 2:
                speedY = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            case 3:
                speedY = 0;
                if(frameIndex != 5 && frameIndex != 6)
                    setFrame(3 | super.flipMask);
                break;

            case 4:
                speedY = 0;
                setFrame(3 | super.flipMask);
                break;

            case 14:
                speedX = 0;
                speedY = 0;
                accelY = 0;
                setFrame(2);
                break;
        }
    }

    /**
     * Reached on floor or platform contact. Nothing happens when wasOnGround is set. Types 1–3
     * return to frame 0 except in frame 5. Type 14 freezes in frame 2.
     */
    public final void onLand()
    {
        if(super.wasOnGround)
            return;
        switch(super.type)
        {
            default:
                break;

            case 1:
                if(frameIndex != 5)
                    setGoal(super.flipMask);
                break;

            case 2:
                if(frameIndex != 5)
                    setGoal(super.flipMask);
                break;

            case 3:
                if(frameIndex != 5)
                    setGoal(super.flipMask);
                break;

            // Type 4 knocked back by canBeHitBy has dropping set. Its next landing stops it, puts
            // it in frame 5 for updateGrabberFrame to remove, and clears the flag. An undamaged type 4
            // just returns to frame 0.
            case 4:
                if(frameIndex != 5)
                    if(dropping)
                    {
                        speedX = 0;
                        setFrame(5 | super.flipMask);
                        dropping = false;
                    } else
                    {
                        returnToPosition(super.flipMask);
                    }
                break;

            case 14:
                speedX = 0;
                speedY = 0;
                accelY = 0;
                setFrame(2);
                break;
        }
    }

    /**
     * i carries the facing bits: 0 for unmirrored, 0x80000000 for mirrored, or flipMask to keep
     * the current facing. speedX is always cleared, but only types 1–3 change frame.
     */
    private void setGoal(int i)
    {
        speedX = 0;
        switch(super.type)
        {
            case 1:
                setFrame(0 | i);
                break;

            case 2:
                setFrame(0 | i);
                break;

            case 3:
                setFrame(0 | i);
                break;
        }
    }

    /**
     * Like setGoal but for any type; type 4 uses it.
     */
    private void returnToPosition(int i)
    {
        speedX = 0;
        setFrame(0 | i);
    }

    /**
     * Type 4 leap. Busy stays set until updateGrabberFrame's frame 0 clears it. The horizontal speed
     * follows facing, the sprite rises at -8192 capped at 15872, and onGround is cleared so the
     * floor test can end the leap.
     */
    private void startLeap()
    {
        busy = true;
        if(mirrored)
            speedX = -8192;
        else
            speedX = 8192;
        speedY = -8192;
        maxSpeedY = 15872;
        super.onGround = false;
        setFrame(3 | super.flipMask);
    }

    /**
     * Physics codes 1, 4, 6 and 10 always block. Code 2 blocks only while airborne is false, so a
     * sprite dropped by reactToPlayerBelow can pass through code-2 tiles for its 6 airborne ticks.
     */
    public final boolean isFloorTile(int i)
    {
        if(!airborne)
        {
            if(i == 1 || i == 6 || i == 2 || i == 4 || i == 10)
                return true;
        } else
        if(i == 1 || i == 6 || i == 4 || i == 10)
            return true;
        return false;
    }

    /**
     * Matches the airborne set of isFloorTile: codes 1, 4, 6 and 10, with code 2 excluded.
     */
    public final boolean isWallTile(int i)
    {
        if(i == 1 || i == 6 || i == 4 || i == 10)
            return true;
        return false;
    }

    /**
     * Picks one of three reactions at random. In cases 0 and 1 the new facing is mirrored exactly
     * when this sprite's and the player's mirrored flags differ. Example: both mirrored gives
     * unmirrored, and only the player mirrored gives mirrored.
     */
    private void reactToPlayerAbove()
    {
        int i = GameUtils.nextRandom(3);
        switch(i)
        {
            default:
                break;

            case 0:
                if(super.stage.player.mirrored)
                {
                    if(mirrored)
                        setGoal(0);
                    else
                        setGoal(0x80000000);
                } else
                if(mirrored)
                    setGoal(0x80000000);
                else
                    setGoal(0);
                break;

            // The walk speed sign follows the player: +3072 when the player is mirrored, -3072
            // otherwise. The frame-1 facing follows the XOR rule above.
            case 1:
                if(super.stage.player.mirrored)
                    if(mirrored)
                    {
                        speedX = 3072;
                        setFrame(1);
                    } else
                    {
                        speedX = 3072;
                        setFrame(0x80000001);
                    }
                else
                if(mirrored)
                {
                    speedX = -3072;
                    setFrame(0x80000001);
                } else
                {
                    speedX = -3072;
                    setFrame(1);
                }
                break;

            // A hop of 6144 horizontally, again signed by the player's facing, and -20480
            // vertically. setMotion picks the frame-3 facing from the sign of the speed.
            case 2:
                if(super.stage.player.mirrored)
                    setMotion(6144, -20480, 6144, 15872);
                else
                    setMotion(-6144, -20480, -6144, 15872);
                break;
        }
    }

    /**
     * Same as reactToPlayerAbove for cases 0 and 1. Case 2 instead drops the sprite straight down, but
     * only from a code-2 tile.
     */
    private void reactToPlayerBelow()
    {
        int i = GameUtils.nextRandom(3);
        switch(i)
        {
            default:
                break;

            case 0:
                if(super.stage.player.mirrored)
                {
                    if(mirrored)
                        setGoal(0);
                    else
                        setGoal(0x80000000);
                } else
                if(mirrored)
                    setGoal(0x80000000);
                else
                    setGoal(0);
                break;

            case 1:
                if(super.stage.player.mirrored)
                    if(mirrored)
                    {
                        speedX = 3072;
                        setFrame(1);
                    } else
                    {
                        speedX = 3072;
                        setFrame(0x80000001);
                    }
                else
                if(mirrored)
                {
                    speedX = -3072;
                    setFrame(0x80000001);
                } else
                {
                    speedX = -3072;
                    setFrame(1);
                }
                break;

            case 2:
                // `posY + 6 >> 10` shifts the sum, so the probe sits 6 fixed-point steps below
                // posY. That is normally the same map unit.
                if(super.tileMap.getPhysics(posX >> 10, posY + 6 >> 10) == 2)
                {
                    // airborne must be set before falling so that isFloorTile stops treating
                    // code 2 as solid. setMotion with zero horizontal speed keeps the current
                    // facing.
                    airborne = true;
                    setMotion(0, 0, 0, 15872);
                }
                break;
        }
    }

    /**
     * Type 1 steering, with the same vertical launches as steerShooter and skipped while busy.
     * Horizontally, from 10 to 40 units (40960) it stands. From a finished frame 0 with canAttack
     * true and at least 5 idle ticks it enters frame 2 with no projectile. Farther away it walks
     * once cooldown is full.
     */
    private void steerGrunt()
    {
        if(busy)
            return;
        if(posY - ((Sprite2)super.stage.player).posY > 16384)
        {
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerAbove();
            }
        } else
        if(((Sprite2)super.stage.player).posY - posY > 51200)
        {
            if(super.stage.player.frameIndex == 0)
            {
                busy = true;
                timing = true;
                stateStartTime = System.currentTimeMillis();
                reactToPlayerBelow();
            }
        } else
        if(((Sprite2)super.stage.player).posX - posX > 10240)
        {
            if(frameIndex == 0 || frameIndex == 1)
                if(mirrored)
                {
                    if(frameIndex != 4 && frameIndex != 5)
                    {
                        idleFrames = 0;
                        setGoal(0);
                    }
                } else
                if(Math.abs(((Sprite2)super.stage.player).posX - posX) <= 40960 && Math.abs(((Sprite2)super.stage.player).posX - posX) >= 0)
                {
                    speedX = 0;
                    if(frameIndex == 1)
                        setGoal(super.flipMask);
                    else
                    if(animFinished && canAttack() && idleFrames >= 5)
                        setFrame(2 | super.flipMask);
                } else
                {
                    // While cooldown is refilling it stays in frame 0 and returns early. The walk
                    // speed is only set once the finished animation allows frame 1.
                    if(cooldown < 10)
                    {
                        setGoal(super.flipMask);
                        return;
                    }
                    if(animFinished)
                    {
                        speedX = 3072;
                        cooldown = 10;
                        setFrame(1 | super.flipMask);
                    }
                }
        } else
        if(posX - ((Sprite2)super.stage.player).posX > 10240)
        {
            if(frameIndex == 0 || frameIndex == 1)
                if(mirrored)
                {
                    if(Math.abs(posX - ((Sprite2)super.stage.player).posX) <= 40960 && Math.abs(posX - ((Sprite2)super.stage.player).posX) >= 0)
                    {
                        speedX = 0;
                        if(frameIndex == 1)
                            setGoal(super.flipMask);
                        else
                        if(animFinished && canAttack() && idleFrames >= 5)
                            setFrame(2 | super.flipMask);
                    } else
                    {
                        speedX = -3072;
                        if(cooldown < 10)
                        {
                            setGoal(super.flipMask);
                            return;
                        }
                        if(animFinished)
                        {
                            cooldown = 10;
                            setFrame(1 | super.flipMask);
                        }
                    }
                } else
                if(frameIndex != 4 && frameIndex != 5)
                {
                    idleFrames = 0;
                    setGoal(0x80000000);
                }
        } else
        if(animFinished && frameIndex != 0 && frameIndex != 6)
        {
            speedX = 0;
            idleFrames = 0;
            setGoal(super.flipMask);
        }
    }

    /**
     * Type 4 steering, skipped while busy and with no vertical launches. It turns toward a player
     * more than 10 units away. From 10 to 40 units it leaps with startLeap after 20 idle ticks.
     * Farther away it walks at ±3072 once cooldown is full. Within 10 units it settles to frame 0
     * unless in frames 0 or 3.
     */
    private void steerGrabber()
    {
        if(busy)
            return;
        if(((Sprite2)super.stage.player).posX - posX > 10240)
        {
            if(frameIndex == 0 || frameIndex == 1)
                if(mirrored)
                {
                    idleFrames = 0;
                    returnToPosition(0);
                } else
                if(Math.abs(((Sprite2)super.stage.player).posX - posX) <= 40960 && Math.abs(((Sprite2)super.stage.player).posX - posX) > 0)
                {
                    // The leap also waits for the player's getPriority() to be neither 34 nor 29.
                    speedX = 0;
                    if(frameIndex == 1)
                        returnToPosition(super.flipMask);
                    else
                    if(animFinished && idleFrames >= 20 && super.stage.player.getPriority() != 34 && super.stage.player.getPriority() != 29)
                        startLeap();
                } else
                {
                    if(cooldown < 10)
                    {
                        returnToPosition(super.flipMask);
                        return;
                    }
                    if(animFinished)
                    {
                        cooldown = 10;
                        speedX = 3072;
                        setFrame(1 | super.flipMask);
                    }
                }
        } else
        if(posX - ((Sprite2)super.stage.player).posX > 10240)
        {
            // The mirror case needs the sprite to be mirrored before it engages a player on the
            // smaller-x side, and turns it with returnToPosition otherwise.
            if(frameIndex == 0 || frameIndex == 1)
                if(!mirrored)
                {
                    idleFrames = 0;
                    returnToPosition(0x80000000);
                } else
                if(Math.abs(posX - ((Sprite2)super.stage.player).posX) <= 40960 && Math.abs(posX - ((Sprite2)super.stage.player).posX) > 0)
                {
                    speedX = 0;
                    if(frameIndex == 1)
                        returnToPosition(super.flipMask);
                    else
                    if(animFinished && idleFrames >= 20 && super.stage.player.getPriority() != 34 && super.stage.player.getPriority() != 29)
                        startLeap();
                } else
                {
                    if(cooldown < 10)
                    {
                        returnToPosition(super.flipMask);
                        return;
                    }
                    if(animFinished)
                    {
                        speedX = -3072;
                        cooldown = 10;
                        setFrame(1 | super.flipMask);
                    }
                }
        } else
        if(frameIndex != 0 && frameIndex != 3 && animFinished)
        {
            speedX = 0;
            idleFrames = 0;
            returnToPosition(super.flipMask);
        }
    }

    /**
     * Traced through the fall-through: types 1–3 get true unless in frames 4, 5 or 6, because each
     * later case repeats the same test. Every other type gets false.
     */
    public final boolean canAttack()
    {
        switch(super.type)
        {
            case 1:
                if(frameIndex != 6 && frameIndex != 5 && frameIndex != 4)
                    return true;

            case 2:
                if(frameIndex != 6 && frameIndex != 5 && frameIndex != 4)
                    return true;

            case 3:
                if(frameIndex != 6 && frameIndex != 5 && frameIndex != 4)
                    return true;
        }
        return false;
    }

    /**
     * Applies a hit from sprite2 at most once per new frame of that sprite, as isNewFrameFor
     * decides, and only from type 0. It returns true when the hit is taken and false otherwise.
     */
    public final boolean canBeHitBy(Sprite2 sprite2)
    {
        if(!isNewFrameFor(sprite2))
            return false;
        switch(sprite2.type)
        {
            case 0:
                switch(super.type)
                {
                    case 1:
                        if(GameView.soundOn)
                            GameUtils.playSound(1, 1);
                        // A sprite2 that can move knocks the sprite back 12288 against its facing,
                        // lifts it 4 units and puts it in frame 5 with busy set. Otherwise a
                        // grounded sprite staggers back at 3072 in frame 4. An airborne sprite hit
                        // by a sprite2 that cannot move takes no damage.
                        if(sprite2.canMove())
                        {
                            if(mirrored)
                                speedX += 12288;
                            else
                                speedX -= 12288;
                            posY -= 4096;
                            super.onGround = false;
                            busy = true;
                            setFrame(5 | super.flipMask);
                            // The hit effect is placed 27 units (27648) from posY on a knockback
                            // and 42 units (43008) on a stagger.
                            sendAttack(11, 0, posX + 0, posY - 27648);
                            reduceHealth();
                        } else
                        if(super.onGround)
                        {
                            speedX = 0;
                            if(mirrored)
                                speedX = 3072;
                            else
                                speedX = -3072;
                            setFrame(4 | super.flipMask);
                            sendAttack(11, 0, posX + 0, posY - 43008);
                            reduceHealth();
                        }
                        // The stage gets this sprite for its overlay, used by renderOver, even when
                        // no damage was applied.
                        super.stage.setOverlay(this);
                        // At zero health a stagger is turned into frame 5, so the frame handlers'
                        // landing and death paths take over.
                        if(health <= 0)
                            setFrame(5 | super.flipMask);
                        break;

                    case 2:
                        if(GameView.soundOn)
                            GameUtils.playSound(1, 1);
                        if(sprite2.canMove())
                        {
                            if(mirrored)
                                speedX += 12288;
                            else
                                speedX -= 12288;
                            posY -= 4096;
                            super.onGround = false;
                            busy = true;
                            setFrame(5 | super.flipMask);
                            sendAttack(11, 0, posX + 0, posY - 27648);
                            reduceHealth();
                        } else
                        if(super.onGround)
                        {
                            speedX = 0;
                            if(mirrored)
                                speedX = 3072;
                            else
                                speedX = -3072;
                            setFrame(4 | super.flipMask);
                            sendAttack(11, 0, posX + 0, posY - 43008);
                            reduceHealth();
                        }
                        super.stage.setOverlay(this);
                        if(health <= 0)
                            setFrame(5 | super.flipMask);
                        break;

                    case 3:
                        if(GameView.soundOn)
                            GameUtils.playSound(1, 1);
                        if(sprite2.canMove())
                        {
                            if(mirrored)
                                speedX += 12288;
                            else
                                speedX -= 12288;
                            posY -= 4096;
                            super.onGround = false;
                            busy = true;
                            setFrame(5 | super.flipMask);
                            sendAttack(11, 0, posX + 0, posY - 27648);
                            reduceHealth();
                        } else
                        if(super.onGround)
                        {
                            speedX = 0;
                            if(mirrored)
                                speedX = 3072;
                            else
                                speedX = -3072;
                            setFrame(4 | super.flipMask);
                            sendAttack(11, 0, posX + 0, posY - 43008);
                            reduceHealth();
                        }
                        super.stage.setOverlay(this);
                        if(health <= 0)
                            setFrame(5 | super.flipMask);
                        break;

                    // Type 4 takes the knockback but loses no health. reduceHealth ignores type 4,
                    // and dropping makes onLand finish it on landing.
                    case 4:
                        if(mirrored)
                            speedX += 12288;
                        else
                            speedX -= 12288;
                        posY -= 4096;
                        super.onGround = false;
                        busy = true;
                        dropping = true;
                        setFrame(4 | super.flipMask);
                        sendAttack(11, 0, posX - 10240, posY - 20480);
                        break;

                    // Type 14 only switches to frame 2, which updateHomingFrame removes.
                    case 14:
                        setFrame(2);
                        break;

                    // Type 15 steps frame 0 to 1 and frame 3 to 4, takes damage, and at zero
                    // health enters frame 2, where updateBreakableFrame releases its content.
                    case 15:
                        if(frameIndex == 0)
                            setFrame(1);
                        if(frameIndex == 3)
                            setFrame(4);
                        sendAttack(11, 0, posX + 0, posY - 22528);
                        reduceHealth();
                        if(health <= 0)
                            setFrame(2);
                        break;
                }
                return true;
        }
        return false;
    }

    /**
     * On contact with a type 0 sprite, a type 4 stores its slot in the static grabberSlot
     * and freezes in frame 2 with its facing. A type 14 freezes in unmirrored frame 2. Always
     * returns true.
     */
    public final boolean onCollideWith(Sprite2 sprite2)
    {
        switch(sprite2.type)
        {
            case 0:
                if(super.type == 4)
                {
                    grabberSlot = slot;
                    speedX = 0;
                    speedY = 0;
                    accelY = 0;
                    setFrame(2 | super.flipMask);
                } else
                if(super.type == 14)
                {
                    speedX = 0;
                    speedY = 0;
                    accelY = 0;
                    setFrame(2);
                }
                break;
        }
        return true;
    }

    /**
     * Kills add 200 to Sprite2.score for types 1–3 and 20 for type 4. Other types add nothing.
     */
    private void addScore()
    {
        switch(super.type)
        {
            case 1:
            case 2:
            case 3:
                Sprite2.score += 200;
                break;

            case 4:
                Sprite2.score += 20;
                break;
        }
    }

    /**
     * Damage equals Player2.attackPower and is taken only by types 1–3 and 15. Health can go below
     * zero; the callers only test health <= 0.
     */
    private void reduceHealth()
    {
        switch(super.type)
        {
            case 1:
            case 2:
            case 3:
            case 15:
                health -= Player2.attackPower;
                break;
        }
    }

    /**
     * Draws the health bar for the overlay sprite. A 38×1 outline is drawn above and below, with
     * side marks, around a 3-pixel black trough, and the fill is health*2 wide. Full health 18
     * gives 36 pixels, which fits inside the trough from x 131 to 166.
     */
    public final void renderOver(Graphics g, Sprite2 sprite2)
    {
        // The clip rectangle spans x 88–175 and y 104–207, which contains every rectangle drawn
        // here.
        g.setClip(88, 104, 88, 104);
        g.setColor(0x682490);
        g.fillRect(130, 199, 38, 1);
        g.fillRect(130, 203, 38, 1);
        g.fillRect(129, 200, 1, 5);
        g.fillRect(168, 200, 1, 3);
        g.setColor(0);
        g.fillRect(130, 200, 38, 3);
        g.setColor(0xffa300);
        g.fillRect(131, 201, health * 2, 1);
    }

    /**
     * A type 4 touching this sprite while it is frozen in frame 2 stops it and moves it to frame 5
     * with its facing.
     */
    public final void releaseGrab(Sprite2 sprite2)
    {
        if(sprite2.type == 4 && frameIndex == 2)
        {
            speedX = 0;
            speedY = 0;
            setFrame(5 | super.flipMask);
        }
    }

    /**
     * Sets the speeds and their caps and leaves the ground. The frame-3 facing comes from the sign
     * of speedX: positive is unmirrored, negative is mirrored (bit 31 set), and zero keeps
     * flipMask.
     */
    private void setMotion(int i, int j, int k, int l)
    {
        speedX = i;
        speedY = j;
        maxSpeedX = k;
        maxSpeedY = l;
        super.onGround = false;
        if(speedX > 0)
            setFrame(3);
        else
        if(speedX < 0)
            setFrame(0x80000003);
        else
            setFrame(3 | super.flipMask);
    }

    /**
     * Traced through the fall-through, types 1–4, 14 and 15 always end at a true return whatever
     * the frame. Only tag types outside that list get false.
     */
    private boolean isMoving()
    {
        // cases fall through on purpose
        switch(super.type)
        {
            case 1:
                if(frameIndex != 5 && frameIndex != 6)
                    return true;

            case 4:
                if(frameIndex != 5)
                    return true;

            case 2:
                if(frameIndex != 5 && frameIndex != 6)
                    return true;

            case 3:
                if(frameIndex != 5 && frameIndex != 6)
                    return true;
                break;

            case 14:
            case 15:
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Restores full health and places a new sprite at fixed-point x with y = row << 10. Side 0 is
     * 16 units past the view's right edge (cameraX + 176 units). Side 1 is 16 units before cameraX.
     * Side 2 alternates between cameraX + 176 units and cameraX as repeats is odd or even. Any
     * other side asks findSpawnX.
     */
    public final void spawnAt(int type, int row, int side, int fallbackX)
    {
        health = 18;
        int x;
        switch(side)
        {
            case 0:
                x = super.view.cameraX + (176 << 10) + 16384;
                break;

            case 1:
                x = super.view.cameraX - 16384;
                break;

            case 2:
                if(super.stage.repeats % 2 == 1)
                    x = super.view.cameraX + (176 << 10) + 0;
                else
                    x = super.view.cameraX - 0;
                break;

            default:
                spawnDraws = 0;
                x = findSpawnX(fallbackX, row);
                break;
        }
        int y = row << 10;

        switch(type)
        {
            // Types 1–3 send a heal 16 units (16384) below the spawn point and start mirrored.
            // Types 4 and 14 start unmirrored. Any other type is not placed at all.
            case 1:
                sendHeal(20, 0, x + 0, y + 16384);
                startEvent(0x80000000, x, y, 0);
                break;

            case 2:
                sendHeal(20, 0, x + 0, y + 16384);
                startEvent(0x80000000, x, y, 0);
                break;

            case 3:
                sendHeal(20, 0, x + 0, y + 16384);
                startEvent(0x80000000, x, y, 0);
                break;

            case 4:
                startEvent(0, x, y, 0);
                break;

            case 14:
                startEvent(0, x, y, 0);
                break;
        }
    }

    /**
     * Places a spawned sprite and counts it. weaponType is cleared so spawned sprites drop
     * nothing. counted makes the death and removal paths decrement activeCount and stage.duration.
     */
    public final void startEvent(int i, int j, int k, int l)
    {
        weaponType = 0;
        activeCount++;
        counted = true;
        tryPlace(i, j, k);
        // These assignments come after tryPlace so that its reset() cannot undo them. speedY takes
        // the caller's l.
        respawned = false;
        speedX = 0;
        speedY = l;
    }

    /**
     * Resets the sprite, then sets position and the frame with its flag bits. Any exception is
     * printed and swallowed, so the caller carries on with whatever state the sprite reached.
     */
    public final void tryPlace(int i, int j, int k)
    {
        try
        {
            reset();
            posX = j;
            posY = k;
            setFrame(i);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    // picks a free column in one of the screen thirds away from the player; retries on blocked tiles
    public final int findSpawnX(int fallbackX, int row)
    {
        if(++spawnDraws > 27)
            return fallbackX << 10;
        // The visible width viewWidth is split into quarters, and the player's x decides which
        // quarter is excluded. Candidate bases are cameraX + viewWidth·k/12 for k = 1, 4, 7 and 10,
        // one per quarter. A column at 7, 19 or 31 units past the base is accepted only if the
        // tiles at row, row-16 and row-32 are not blocked. Otherwise the method calls itself and
        // draws again; after 27 draws for one spawn it takes fallbackX.
        Sprite2 player = (Player2)super.view.stage.player;
        // A player in the first quarter excludes k = 1 and leaves the bases 4/12, 7/12 and 10/12.
        if(player.posX >= view.cameraX && player.posX < view.cameraX + view.viewWidth / 4)
            switch(GameUtils.nextRandom(3))
            {
                default:
                    break;

                case 0:
                {
                    // Example: cameraX 0, viewWidth 122880 (120 units), base 4/12 = 40960 and column
                    // 1. The tiles at x 40 + 19 = 59 units are checked, and the result is 40960 +
                    // (19 << 10) = 60416.
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 4 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 1:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 7 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 2:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 10 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }
            }
        else
        if(player.posX >= view.cameraX + view.viewWidth / 4 && player.posX < view.cameraX + view.viewWidth / 2)
            switch(GameUtils.nextRandom(3))
            {
                default:
                    break;

                // A player in the second quarter excludes the 4/12 base.
                case 0:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 1 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 1:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 7 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 2:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 10 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }
            }
        else
        if(player.posX >= view.cameraX + view.viewWidth / 2 && player.posX < view.cameraX + view.viewWidth * 3 / 4)
            switch(GameUtils.nextRandom(3))
            {
                default:
                    break;

                // A player in the third quarter excludes the 7/12 base.
                case 0:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 1 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 1:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 4 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 2:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 10 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 10 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }
            }
        else
            switch(GameUtils.nextRandom(3))
            {
                default:
                    break;

                // A player anywhere else, including outside the camera span, excludes the 10/12
                // base.
                case 0:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 1 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 1 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 1:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 4 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 4 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }

                case 2:
                {
                    int column = GameUtils.nextRandom(3);
                    if(!isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 16)) && !isFloorTile(super.tileMap.getPhysics((view.cameraX + view.viewWidth * 7 / 12 >> 10) + 12 * column + 7, row - 32)))
                        return view.cameraX + view.viewWidth * 7 / 12 + (12 * column + 7 << 10);
                    else
                        return findSpawnX(fallbackX, row);
                }
            }
        // Reached only when the draw gives a value outside 0–2. fallbackX is taken in units and
        // converted to fixed point.
        return fallbackX << 10;
    }

    /**
     * On wall contact, types 1–3 in frame 6 start a horizontal scroll of the tile set unless one
     * is already running. Type 14 freezes in frame 2.
     */
    public final void onLeftWall()
    {
        switch(super.type)
        {
            case 1:
            case 2:
            case 3:
                if(frameIndex == 6 && !super.view.movingX)
                    super.view.startScroll(true, false);
                break;

            case 14:
                speedX = 0;
                speedY = 0;
                accelY = 0;
                setFrame(2);
                break;
        }
    }

    /**
     * Handles the opposite wall exactly as onLeftWall does, starting the same horizontal scroll.
     */
    public final void onRightWall()
    {
        switch(super.type)
        {
            case 1:
            case 2:
            case 3:
                if(frameIndex == 6 && !super.view.movingX)
                    super.view.startScroll(true, false);
                break;

            case 14:
                speedX = 0;
                speedY = 0;
                accelY = 0;
                setFrame(2);
                break;
        }
    }

    /**
     * Looks for a platform to stand on, but never while moving upward (velY < 0). The stage
     * returns its visible sprites and writes their count into pair[0]. The first active sprite
     * other than this one whose isPlayerType() is true and whose accepts(this) passes becomes the
     * platform. Each such sprite is cast to Filter, so it must implement it.
     */
    public final boolean landOnPlatform()
    {
        if(velY < 0)
            return false;
        int pair[] = {0};
        Sprite2 nearby[] = super.stage.getVisible(pair);
        for(int i = 0; i < pair[0]; i++)
        {
            Sprite2 sprite2 = nearby[i];
            if(!sprite2.active || sprite2 == this || !sprite2.isPlayerType())
                continue;
            Filter filter = (Filter)sprite2;
            if(filter.accepts(this))
            {
                attachTo(filter);
                return true;
            }
        }

        return false;
    }

    /**
     * Packs the motion state into an array: posX, posY, velX, velY, speedX, speedY, accelX,
     * accelY. The filter edits it, and positions, velocities and speedY are read back. speedX and
     * both accelerations stay as they were. onGround is then set, so the platform counts as
     * ground.
     */
    public final void attachTo(Filter filter)
    {
        int result[] = {
            posX, posY, velX, velY, speedX, speedY, accelX, accelY
        };
        filter.process(result);
        posX = result[0];
        posY = result[1];
        velX = result[2];
        velY = result[3];
        speedY = result[5];
        super.onGround = true;
    }

    /**
     * Accepts a sprite when its x (posX >> 10) and its bottom edge (posY >> 10 + boundBottom) both
     * fall inside this sprite's box, edges included. Example: at x 50 with bounds -10..10, riders
     * from x 40 to 60 pass.
     */
    public final boolean accepts(Sprite2 sprite2)
    {
        int i = (posX >> 10) + super.boundLeft;
        int j = (posX >> 10) + super.boundRight;
        int k = (posY >> 10) + super.boundTop;
        int l = (posY >> 10) + super.boundBottom;
        int i1 = sprite2.posX >> 10;
        int j1 = (sprite2.posY >> 10) + sprite2.boundBottom;
        return i1 >= i && i1 <= j && j1 >= k && j1 <= l;
    }

    /**
     * Platform side of attachTo. The rider's posY becomes this sprite's top edge in fixed point.
     * Example: posY 100 units and boundTop -8 give 94208. The rider's velX gains this sprite's
     * speedX so it is carried along, and its velY is zeroed.
     */
    public final void process(int buf[])
    {
        buf[1] = posY + super.boundTop * 1024;
        buf[2] += speedX;
        buf[3] = 0;
    }

    /**
     * Consecutive ticks in frame 6. At 7, a sprite that is still alive returns to frame 0.
     */
    private int attackTicks;
    /**
     * Ranges 0–10 and is reset to 0 in frame 4. Below 10, the steering handlers keep the sprite in
     * frame 0 instead of walking.
     */
    private int cooldown;
    /**
     * Set when the death delay has been armed, so frameDelay is set to 8 only once per death.
     */
    private boolean respawned;
    /**
     * Consecutive ticks in frame 0, compared against each type's attack threshold.
     */
    private int idleFrames;
    /**
     * True for sprites placed through startEvent. Only these decrement activeCount and
     * stage.duration when they leave.
     */
    private boolean counted;
    /**
     * Starts at 18 and is drawn as a bar health*2 pixels wide.
     */
    public int health;
    /**
     * Set together with stateStartTime when a vertical launch starts. Frames 0 and 1 clear busy
     * only after 1000 ms while it is set.
     */
    private boolean timing;
    /**
     * Set by reactToPlayerBelow's drop and cleared after 6 ticks. While set, physics code 2 does not
     * block.
     */
    private boolean airborne;
    private int airborneFrames;
    /**
     * Draws findSpawnX has made for the current spawn; spawnAt resets it.
     */
    private int spawnDraws;
    /**
     * Shared by all instances: raised by startEvent and lowered by every counted removal.
     */
    public static int activeCount;
    /**
     * Shared by all instances. It holds the slot of the last type 4 touched by a type
     * 0 sprite.
     */
    public static int grabberSlot;
    public static boolean moving;
    /**
     * While set, steerGrunt, steerShooter and steerGrabber skip steering. The frame handlers set
     * and clear it.
     */
    private boolean busy;
    /**
     * Set when a type 4 is knocked back, so its next landing ends it through frame 5.
     */
    private boolean dropping;
    public static int contactDamage;
    /**
     * 0 drops nothing, 1 sends a blast and 2 sends a splash on death. It is read from spawn data
     * for types 1–3 and 15.
     */
    private int weaponType;
    /**
     * Value of System.currentTimeMillis() when the current timed launch began.
     */
    private long stateStartTime;


}
