/*
 * Drives a sprite that chases the stage's player, takes hits from it and shows a health bar. The
 * frame index doubles as a state machine: updateBehavior runs handleStates and then chasePlayer
 * each tick, and updateMovement integrates speed, resolves tile collisions and advances the frame
 * counters those two methods read. The sign bit of a frame value selects the mirrored, left-facing
 * variant. mode, health, unlocked, rewardTaken and the three decoy slots are static, so every
 * instance reads and writes the same values, including any copies spawned by the split move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends MovingBody {
    /**
     * Set to 0 when a ground knockback (frame 7) starts, then counted back up to 10 by
     * updateMovement; below 10 the chase stops instead of walking.
     */
    private int attackCooldown = 10;
    /**
     * While true, isFloorTile stops treating physics value 2 as floor, so the sprite drops through
     * it for 6 ticks.
     */
    private boolean recoiling;
    private int recoilFrames;
    /**
     * Ticks spent in frame 0; chasePlayer needs at least 3 before it starts a chosen move.
     */
    private int stateFrames;
    /**
     * Ticks spent in frame 10 (or with health below zero); a downed sprite gets up only after 10.
     */
    private int fallFrames;
    /**
     * True from chooseMove until the chosen move ends, so a new move isn't drawn mid-approach.
     */
    private boolean jumpPending;
    /**
     * Frame the chosen move starts with; also selects which follow-up handleStates runs.
     */
    private int jumpKind;
    /**
     * Horizontal gap beyond which the sprite walks closer before starting its chosen move.
     */
    private int maxDistance;
    /**
     * While true chasePlayer does nothing; cleared only on returning to frame 0 or when frame 6
     * ends.
     */
    private boolean locked;
    /**
     * Counts ticks of post-hit invulnerability; hurt clears at 20.
     */
    private int flashFrames;
    /**
     * Scenario selector read for move choice, dialog triggers and death handling.
     */
    public static int mode;
    /**
     * Starts at 108; renderOver draws health / 3 pixels, so a full bar is 36 pixels.
     */
    public static int health;
    /**
     * True while the split (three decoys) is active; it blocks a second split and turns a hit on
     * the real sprite into ending the split.
     */
    public static boolean unlocked;
    public boolean hurt;
    /**
     * Guards the mode 4 death reward so it fires once.
     */
    public static boolean rewardTaken;
    /**
     * Scene.actors indices of the spawned decoys; 0 marks an empty slot.
     */
    public static int decoySlot1;
    public static int decoySlot2;
    public static int decoySlot3;
    /**
     * Spawn X positions chosen by pickSplitPositions for the three decoys.
     */
    private int slot1X;
    private int slot2X;
    private int slot3X;

    public PlayerSprite(int id, Animation context) {
		super(id, context);
		// health is static, so this resets the value shared by every instance.
		this.health = 108;
		this.tag = 0;
	}

    public final boolean loadSpawnData( byte[] spawnData) {
	 	// After the base load, health, cooldown and tag are reset the same way the constructor
	 	// does; the result is always true.
	 	super.loadSpawnData(spawnData);
		this.health = 108;
		this.attackCooldown = 10;
		this.tag = 0;
		return true;
	}

    /**
     * Per-tick physics: the position moves by the speed from before this tick's acceleration,
     * collisions pick the landing or falling state, and the counters used by handleStates are
     * advanced.
     */
    public final void updateMovement() {
        advanceFrame();
        // velX/velY keep the old speed; they are added to the position at the end.
        this.velX = this.speedX;
        this.velY = this.speedY;
        // Clamping applies only in the direction of acceleration, e.g. speedX 8192 plus accelX
        // 4096 gives 12288, cut to maxSpeedX 10240.
        this.speedX += this.accelX;
        if (this.accelX > 0 && this.speedX > this.maxSpeedX) {
            this.speedX = this.maxSpeedX;
        }
        if (this.accelX < 0 && this.speedX < -this.maxSpeedX) {
            this.speedX = -this.maxSpeedX;
        }
        this.speedY += this.accelY;
        if (this.accelY > 0 && this.speedY > this.maxSpeedY) {
            this.speedY = this.maxSpeedY;
        }
        if (this.accelY < 0 && this.speedY < -this.maxSpeedY) {
            this.speedY = -this.maxSpeedY;
        }
        // Wall handlers only start a horizontal scroll while in frame 9.
        if (resolveLeftWall()) {
            onLeftWall();
        }
        if (resolveRightWall()) {
            onRightWall();
        }
        // Landing in frame 9 (knocked into the air) ends the hit: horizontal speed stops, frame 10
        // (down) starts, and a vertical scroll begins unless one is already running.
        if (resolveFloor()) {
            if (frameIndex == 9) {
                this.speedX = 0;
                setFrame(10 | this.flipMask);
                if (!this.view.movingY) {
                    this.view.startScroll(false, true);
                }
            } else {
                onLand();
            }
        } else if (landOnPlatform()) {
            if (frameIndex == 9) {
                this.speedX = 0;
                // Platform landings in frame 9 also lift the sprite by 8192.
                this.posY -= 8192;
                setFrame(10 | this.flipMask);
            } else {
                onLand();
            }
        } else if (!resolveCeiling()) {
            startFalling();
        }
        // Recoil lasts 6 ticks after chasePlayer sets it.
        if (recoiling) {
            recoilFrames++;
            if (recoilFrames >= 6) {
                recoiling = false;
            }
        }
        else {
        	recoilFrames=0;
        }
        // fallFrames keeps counting only in frame 10 or at negative health.
        if (frameIndex != 10 && health >= 0) {
            fallFrames = 0;
        } else {
            fallFrames++;
        }
        if (attackCooldown < 10) {
            attackCooldown++;
        }
        if (frameIndex == 0) {
            stateFrames++;
        }
        else {
        	stateFrames=0;
        }
        // After 20 ticks of flashing, hits are accepted again by canBeHitBy.
        if (hurt) {
            if((++flashFrames)>=20) hurt = false;
        }
        else {
        	flashFrames=0;
        }
        if ((mode == 2) && this.posX > this.view.cameraX && this.posX < this.view.cameraX + this.view.viewWidth) {
            if (this.posY > this.view.cameraY + 30720) GameView.state = 20;
            GameView.lineIndex = 0;
            GameView.chapterList = GameUtils.loadText(GameView.dialogPath, GameView.chapter);
    		GameView.currentLine = GameUtils.getLine( GameView.chapterList,  GameView.lineIndex);
    		GameView.dialogName = GameUtils.getTextBeforePercent( GameView.currentLine );
    		GameView.dialogColor =GameUtils.getDigitAfterPercent( GameView.currentLine );
    		GameView.dialogBody =  GameUtils.getTextAfterPercent( GameView.currentLine);
        }
        // Mode 1 does the same but keeps the current lineIndex.
        if ((mode == 1) && this.posX > this.view.cameraX && this.posX < this.view.cameraX + this.view.viewWidth) {
            if (this.posY > this.view.cameraY + 30720) GameView.state = 20;
    		GameView.chapterList = GameUtils.loadText(GameView.dialogPath, GameView.chapter);
    		GameView.currentLine = GameUtils.getLine( GameView.chapterList,  GameView.lineIndex);
    		GameView.dialogName = GameUtils.getTextBeforePercent( GameView.currentLine );
    		GameView.dialogColor =GameUtils.getDigitAfterPercent( GameView.currentLine );
    		GameView.dialogBody =  GameUtils.getTextAfterPercent( GameView.currentLine);      
        }
        // Applied last so all collision checks above used the pre-move position.
        this.posX += this.velX;
        this.posY += this.velY;
    }

    /**
     * Only types 26, 200, 300 and 400 act; state transitions run before the chase, so a move that
     * ends this tick is seen by chasePlayer at once.
     */
    public final void updateBehavior() {
        if (this.paused) {
            return;
        }
        switch (this.type) {
            case 26:
            case 200:
            case 300:
            case 400:
                handleStates();
                chasePlayer();
                break;
        }
    }

    /**
     * Picks what to do from the player's offset, tested in order: player far above, player far
     * below, player to the right, player to the left, else settle. Does nothing while locked.
     */
    private void chasePlayer() {
        if (this.locked) {
            return;
        }
        // Player more than 16384 above and standing in frame 0: jump toward the facing side with
        // speed 6144 sideways and -20480 upward.
        if (this.posY - ((Sprite2)this.stage.player).posY > 16384) {
            if (this.stage.player.frameIndex == 0) {
                if (this.mirrored) {
                    launch(-6144, -20480, -6144, 15872);
                } else {
                    launch(6144, -20480, 6144, 15872);
                }
            }
        } else if (((Sprite2)this.stage.player).posY - this.posY > 51200) {
            if (this.stage.player.frameIndex == 0 && this.tileMap.getPhysics(this.posX >> 10, (this.posY + 6) >> 10) == 2) {
                this.recoiling = true;
                launch(0, 0, 0, 15872);
            }
        } else if (((Sprite2)this.stage.player).posX - this.posX > 10240) {
            if (this.frameIndex == 0 || this.frameIndex == 1) {
                // Facing left: turn right by going idle with no flip bit, unless in frame 7 or 9.
                if (this.mirrored) {
                    if (this.frameIndex != 7 && this.frameIndex != 9) {
                        this.stateFrames = 0;
                        stopWithAction(0);
                    }
                } else {
                    if (!this.jumpPending) {
                        chooseMove();
                    }
                    // Outside maxDistance, walk at 10240 toward the player; during the cooldown
                    // stay idle, otherwise enter walking once the current animation finishes.
                    if (Math.abs(((Sprite2)this.stage.player).posX - this.posX) > this.maxDistance || Math.abs(((Sprite2)this.stage.player).posX - this.posX) <= 10240) {
                        this.speedX = 10240;
                        if (this.attackCooldown < 10) {
                            stopWithAction(this.flipMask);
                            return;
                        } else if (this.animFinished) {
                            this.attackCooldown = 10;
                            setFrame(1 | this.flipMask);
                            return;
                        } else {
                            return;
                        }
                    }
                    // Within range: stop, and after at least 3 idle ticks start the chosen move's
                    // frame.
                    this.speedX = 0;
                    if (this.frameIndex == 1) {
                        stopWithAction(this.flipMask);
                    } else if (this.animFinished && canAcceptInput() && this.stateFrames >= 3) {
                        setFrame(this.jumpKind | this.flipMask);
                    }
                }
            }
        } else if (this.posX - ((Sprite2)this.stage.player).posX > 10240) {
            if (this.frameIndex == 0 || this.frameIndex == 1) {
                if (this.mirrored) {
                    if (!this.jumpPending) {
                        chooseMove();
                    }
                    if (Math.abs(this.posX - ((Sprite2)this.stage.player).posX) > this.maxDistance || Math.abs(this.posX - ((Sprite2)this.stage.player).posX) <= 10240) {
                        this.speedX = -10240;
                        if (this.attackCooldown < 10) {
                            stopWithAction(this.flipMask);
                            return;
                        } else if (this.animFinished) {
                            this.attackCooldown = 10;
                            setFrame(1 | this.flipMask);
                            return;
                        } else {
                            return;
                        }
                    }
                    this.speedX = 0;
                    if (this.frameIndex == 1) {
                        stopWithAction(this.flipMask);
                    } else if (this.animFinished && canAcceptInput() && this.stateFrames >= 3) {
                        setFrame(this.jumpKind | this.flipMask);
                    }
                } else if (this.frameIndex != 7 && this.frameIndex != 9) {
                    this.stateFrames = 0;
                    stopWithAction(Integer.MIN_VALUE);
                }
            }
        } else if (this.animFinished && this.frameIndex != 0 && this.frameIndex != 10) {
            this.speedX = 0;
            this.stateFrames = 0;
            stopWithAction(this.flipMask);
        }
    }

    /**
     * Draws the next move for modes 6 and 4, setting jumpKind and the approach distance; other
     * modes leave the fields unchanged.
     */
    private void chooseMove() {
        // Mode 6: frame 2 (gap 52224) or frame 3 (gap 67584).
        if (mode == 6) {
            switch (GameUtils.nextRandom(2)) {
                case 0:
                    this.jumpPending = true;
                    this.jumpKind = 2;
                    this.maxDistance = 52224;
                    break;
                case 1:
                    this.jumpPending = true;
                    this.jumpKind = 3;
                    this.maxDistance = 67584;
                    break;
            }
        }
        // Mode 4: frame 2 (gap 52224), frame 4 (gap 38912) or, with case 4, the split move in
        // frame 6 (gap 81920), which also locks the chase.
        if (mode == 4) {
        	int v;
            // If nextRandom stays below its argument, case 4 can only come up with the bound 5
            // used while no split is active.
            if (!unlocked) {
                v = 5;
            } else {
                v = 4;
            }
            switch (GameUtils.nextRandom(v)) {
                case 0:
                case 1:
                    this.jumpPending = true;
                    this.jumpKind = 2;
                    this.maxDistance = 52224;
                    return;
                case 2:
                case 3:
                    this.jumpPending = true;
                    this.jumpKind = 4;
                    this.maxDistance = 38912;
                    return;
                case 4:
                    this.locked = true;
                    this.jumpPending = true;
                    this.jumpKind = 6;
                    this.maxDistance = 81920;
                    return;
            }
        }
    }

    /**
     * Starts an airborne frame 8 move with the given speeds and caps and locks the chase until the
     * sprite is idle again.
     */
    private void launch(int velX, int velY, int maxSpeedX, int maxSpeedY) {
        this.locked = true;
        this.speedX = velX;
        this.speedY = velY;
        this.maxSpeedX = maxSpeedX;
        this.maxSpeedY = maxSpeedY;
        this.onGround = false;
        // The frame faces the launch direction; a purely vertical launch keeps the current facing.
        if (this.speedX > 0) {
            setFrame(8);
        } else if (this.speedX < 0) {
            setFrame(Integer.MIN_VALUE | 8);
        } else {
            setFrame(8 | this.flipMask);
        }
    }

    /**
     * Only type 26 accepts a new move, and not while knocked back, airborne after a hit, or down
     * (frames 7, 9, 10).
     */
    public final boolean canAcceptInput() {
        switch (this.type) {
            case 26:
                if (this.frameIndex != 10 && this.frameIndex != 9 && this.frameIndex != 7) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Advances the frame-based states when animations finish; in frames 2 to 5 contacts are
     * resolved every tick until then.
     */
    private void handleStates() {
        switch (this.frameIndex) {
            // Back in idle the chase is unlocked.
            case 0:
                this.locked = false;
                return;
            // Frame 2 always leads to frame 3.
            case 2:
                if (this.animFinished) {
                    this.locked = true;
                    setFrame(3 | this.flipMask);
                    return;
                }
                resolveContacts();
                return;
            // In mode 6 the end of frame 3 launches away from the facing side (+6144 when
            // mirrored); in mode 4 it continues to frame 4.
            case 3:
                if (this.animFinished) {
                    if (mode == 6) {
                        this.jumpPending = false;
                        if (this.mirrored) {
                            launch(6144, -20480, 6144, 15872);
                            return;
                        } else {
                            launch(-6144, -20480, -6144, 15872);
                            return;
                        }
                    } else if (mode == 4 && this.animFinished) {
                        this.locked = true;
                        setFrame(4 | this.flipMask);
                        return;
                    } else {
                        return;
                    }
                } else {
                    resolveContacts();
                    return;
                }
            // Frame 4 ends with the same backward launch.
            case 4:
                if (this.animFinished) {
                    this.jumpPending = false;
                    if (this.mirrored) {
                        launch(6144, -20480, 6144, 15872);
                        return;
                    } else {
                        launch(-6144, -20480, -6144, 15872);
                        return;
                    }
                } else {
                    resolveContacts();
                    return;
                }
            // Frame 5 clears the split once all three decoy slots are empty.
            case 5:
                if(decoySlot1==0&&decoySlot2==0&&decoySlot3==0) this.unlocked = false;
                resolveContacts();
                return;
            // End of frame 6 splits: two effects at a quarter and three quarters of the screen
            // width, a new position for this sprite and three type 26 decoys. Since unlocked is
            // static and set first, any instance finishing frame 6 while it is set only goes idle.
            case 6:
            	if (this.animFinished) {
                	this.locked = false;
                    this.jumpPending = false;
            		if(!unlocked) {
            			unlocked = true;
            			this.locked = true;
            			sendHeal(20,0, (this.view.cameraX + this.view.viewWidth / 4), this.posY );
                        sendHeal(20,0, (this.view.cameraX + (this.view.viewWidth * 3) / 4), this.posY );
                        // Picks the spots before setFrame and spawning, which read posX and the
                        // slot fields.
                        pickSplitPositions();
            			this.setFrame(6);
            			spawnDecoy1(26,6,this.slot1X,this.posY );
            			spawnDecoy2(26,6,this.slot2X,this.posY );
            			spawnDecoy3(26,6,this.slot3X,this.posY );
            		}
            		else stopWithAction(this.flipMask);
            	}
            	else {
            		this.jumpPending = false;
            		this.locked = true;
            	}
            	return;
            // Ground knockback starts the attack cooldown once, then on finish steps 9216 toward
            // the facing side and goes idle.
            case 7:
                if (this.attackCooldown >= 10) {
                    this.attackCooldown = 0;
                }
                if (this.animFinished) {
                    this.speedX = 0;
                    if (this.mirrored) {
                        this.posX -= 9216;
                    } else {
                        this.posX += 9216;
                    }
                    stopWithAction(this.flipMask);
                    return;
                }
                return;
            // Airborne: within 10240 of the player horizontally, stop sideways and switch to frame
            // 5.
            case 8:
                this.locked = true;
                if (Math.abs(((Sprite2)this.stage.player).posX - this.posX) < 10240) {
                    this.speedX = 0;
                    setFrame(5 | this.flipMask);
                    return;
                }
                return;
            case 9:
                this.locked = true;
                return;
            // Down: dead sprites trigger the mode ending once the animation finishes; living ones
            // get up after 10 ticks down, flashing invulnerably.
            case 10:
                if (this.health <= 0) {
                    if (this.animFinished) {
                        if (mode == 6) {
                            GameView.state = 20;
                    		GameView.chapterList = GameUtils.loadText(GameView.dialogPath, GameView.chapter);
                    		GameView.currentLine = GameUtils.getLine( GameView.chapterList,  GameView.lineIndex);
                    		GameView.dialogName = GameUtils.getTextBeforePercent( GameView.currentLine );
                    		GameView.dialogColor =GameUtils.getDigitAfterPercent( GameView.currentLine );
                    		GameView.dialogBody =  GameUtils.getTextAfterPercent( GameView.currentLine);
                    		return;
                        } else if (mode == 3) {
                            deactivate();
                            sendHeal(20, 1, this.posX + 0, this.posY - 0);
                            return;
                        } else if (mode == 4) {
                            Player2 sprite = (Player2)((Sprite2)this.stage.player);
                            if (!rewardTaken) {
                                rewardTaken = true;
                                sprite.exitRequested = true;
                            	Player2.spinning = false;
                            	return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (this.animFinished && this.fallFrames >= 10) {
                    this.hurt = true;
                    setFrame(0 | this.flipMask);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Places this sprite and the three decoys at four spots, 10240 on each side of the quarter and
     * three-quarter screen points, with this sprite taking the drawn one. Example: cameraX 0,
     * viewWidth 245760, draw 0 puts posX at 51200 and the decoys at 71680, 174080 and 194560.
     */
    private void pickSplitPositions() {
        switch (GameUtils.nextRandom(4)) {
            case 0:
                this.posX = (this.view.cameraX + this.view.viewWidth / 4) - 10240;
                this.slot1X = (this.view.cameraX + this.view.viewWidth / 4) + 10240;
                this.slot2X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) - 10240;
                this.slot3X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) + 10240;
                return;
            case 1:
                this.slot1X = (this.view.cameraX + this.view.viewWidth / 4) - 10240;
                this.posX = (this.view.cameraX + this.view.viewWidth / 4) + 10240;
                this.slot2X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) - 10240;
                this.slot3X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) + 10240;
                return;
            case 2:
                this.slot1X = (this.view.cameraX + this.view.viewWidth / 4) - 10240;
                this.slot2X = (this.view.cameraX + this.view.viewWidth / 4) + 10240;
                this.posX = (this.view.cameraX + (this.view.viewWidth * 3) / 4) - 10240;
                this.slot3X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) + 10240;
                return;
            case 3:
                this.slot1X = (this.view.cameraX + this.view.viewWidth / 4) - 10240;
                this.slot2X = (this.view.cameraX + this.view.viewWidth / 4) + 10240;
                this.slot3X = (this.view.cameraX + (this.view.viewWidth * 3) / 4) - 10240;
                this.posX = (this.view.cameraX + (this.view.viewWidth * 3) / 4) + 10240;
                return;
            default:
                return;
        }
    }

    /**
     * Reports false only in frame 4; canBeHitBy asks a hitter the same question to pick the
     * knockback type.
     */
    public final boolean canMove() {
        switch (this.frameIndex) {
            case 4:
                return false;
            default:
                return true;
        }
    }

    /**
     * Stops horizontal motion and shows idle with the given facing bit.
     */
    private void stopWithAction(int flipMask) {
        this.speedX = 0;
        setFrame(0 | flipMask);
    }

    /**
     * Starts a horizontal scroll when a knocked-back sprite hits the wall, unless one is running.
     */
    public final void onLeftWall() {
        if (this.frameIndex == 9 && !this.view.movingX) {
            this.view.startScroll(true, false);
        }
    }

    public final void onRightWall() {
        if (this.frameIndex == 9 && !this.view.movingX) {
            this.view.startScroll(true, false);
        }
    }

    /**
     * Landing from the air goes idle, except after a hit (frame 9), which updateMovement turns
     * into frame 10.
     */
    public final void onLand() {
        if (!this.wasOnGround && this.frameIndex != 9) {
            stopWithAction(this.flipMask);
        }
    }

    /**
     * Losing support while idle or walking makes the sprite fall in frame 8 with no sideways speed
     * and the chase locked.
     */
    @Override
    public final void startFalling() {
        if (this.frameIndex == 0 || this.frameIndex == 1) {
            this.locked = true;
            this.speedX = 0;
            setFrame(8 | this.flipMask);
        }
    }

	/**
	 * Ceilings need no reaction.
	 */
	@Override
	public final void onCeiling() {
		return;
	}

	@Override
	public final boolean onCollideWith(Sprite2 other) {
		return false;
	}

    /**
     * Only hitters of type 0 count, once per frame and not while flashing; the result is true
     * whenever a type 0 hit is taken.
     */
    @Override
    public final boolean canBeHitBy(Sprite2 other) {
        if(this.hurt) return false;
        // isNewFrameFor stops one contact from being taken on several ticks.
        if(!isNewFrameFor(other)) return false;
        switch (other.type) {
            case 0:
            	if(GameView.soundOn) GameUtils.playSound(1,1);
                // A hit decoy is removed with an effect and its slot emptied.
                if ((this.slot == decoySlot1) || (this.slot == decoySlot2) || (this.slot == decoySlot3)) {
                    if (this.slot == decoySlot1) {
                        sendHeal(20, 0, ((Sprite2)Scene.actors[this.slot]).posX, ((Sprite2)Scene.actors[this.slot]).posY);
                        Scene.actors[this.slot].deactivate();
                        decoySlot1 = 0;
                    }
                    if (this.slot == decoySlot2) {
                        sendHeal(20, 0, ((Sprite2)Scene.actors[this.slot]).posX, ((Sprite2)Scene.actors[this.slot]).posY);
                        Scene.actors[this.slot].deactivate();
                        decoySlot2 = 0;
                    }
                    if (this.slot == decoySlot3) {
                        sendHeal(20, 0, ((Sprite2)Scene.actors[this.slot]).posX, ((Sprite2)Scene.actors[this.slot]).posY);
                        Scene.actors[this.slot].deactivate();
                        decoySlot3 = 0;
                    }
                } else {
                    // Hitting the real sprite during a split ends it without damage: it moves to
                    // the hitter, enters frame 5 and removes all three decoys, and frame 5 then
                    // clears unlocked.
                    if (unlocked) {
                        this.locked = true;
                        sendHeal(20, 1, this.posX, this.posY);
                        this.speedX = 0;
                        this.speedY = 0;
                        this.posX =((Sprite2) other).posX;
                        this.posY = ((Sprite2) other).posY - this.view.cameraY;
                        setFrame(5 | this.flipMask);
                        sendAttack(11,0, this.posX + 0, this.posY - 43008);
                        if (decoySlot1 != 0) {
                            sendHeal(20, 0, ((Sprite2)Scene.actors[decoySlot1]).posX, ((Sprite2)Scene.actors[decoySlot1]).posY);
                            Scene.actors[decoySlot1].deactivate();
                            decoySlot1 = 0;
                        }
                        if (decoySlot2 != 0) {
                            sendHeal(20, 0, ((Sprite2)Scene.actors[decoySlot2]).posX, ((Sprite2)Scene.actors[decoySlot2]).posY);
                            Scene.actors[decoySlot2].deactivate();
                            decoySlot2 = 0;
                        }
                        if (decoySlot3 != 0) {
                            sendHeal(20, 0, ((Sprite2)Scene.actors[decoySlot3]).posX, ((Sprite2)Scene.actors[decoySlot3]).posY);
                            Scene.actors[decoySlot3].deactivate();
                            decoySlot3 = 0;
                        }
                    } else {
                        // Otherwise a hitter reporting canMove knocks the sprite up and 15360
                        // backward into frame 9; a grounded sprite hit otherwise slides back 3072
                        // in frame 7. Either way damage is taken.
                        if (other.canMove()) {
                            if (this.mirrored) {
                                this.speedX += 15360;
                            } else {
                                this.speedX -= 15360;
                            }
                            this.posY -= 4096;
                            this.onGround = false;
                            setFrame(9 | this.flipMask);
                            sendAttack(11,0, this.posX + 0, this.posY - 27648);
                            takeDamage();
                        } else if (this.onGround) {
                            this.speedX = 0;
                            if (this.mirrored) {
                                this.speedX = 3072;
                            } else {
                                this.speedX = -3072;
                            }
                            setFrame(7 | this.flipMask);
                            sendAttack(11,0, this.posX + 0, this.posY - 43008);
                            takeDamage();
                        }
                        // Registers this sprite with the stage's overlay, which is where
                        // renderOver is used.
                        this.stage.setOverlay(this);
                        // A lethal hit always goes airborne, so landing in frame 10 leads to the
                        // death handling.
                        if (this.health <= 0) {
                            setFrame(9 | this.flipMask);
                        }
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Subtracts the player's attack power; health can go below zero.
     */
    private void takeDamage() {
        this.health -= Player2.attackPower;
    }


    /**
     * Physics values 1, 2, 4, 6 and 10 are floor, except 2 while recoiling.
     */
    public final boolean isFloorTile(int mapPos) {
        if (!this.recoiling) {
            if (mapPos == 1 || mapPos == 6 || mapPos == 2 || mapPos == 4 || mapPos == 10) {
                return true;
            }
            return false;
        }
        if (mapPos == 1 || mapPos == 6 || mapPos == 4 || mapPos == 10) {
            return true;
        }
        return false;
    }

    /**
     * Same set as floor, but 2 never blocks sideways.
     */
    public final boolean isWallTile(int mapPos) {
        if (mapPos == 1 || mapPos == 6 || mapPos == 4 || mapPos == 10) {
            return true;
        }
        return false;
    }

	/**
	 * Draws the health bar within the clipped band y 104 to 207: an outline, a black 38 by 3
	 * interior, then the fill.
	 */
	public final void renderOver(Graphics graphics, Sprite2 other) {
	    graphics.setClip(0, 104, 88, 104);
	    graphics.setColor(0x682490);
	    graphics.fillRect(9, 199, 38, 1);
	    graphics.fillRect(9, 203, 38, 1);
	    graphics.fillRect(8, 200, 1, 5);
	    graphics.fillRect(15, 200, 1, 3);
	    graphics.setColor(0x000000);
	    graphics.fillRect(9, 200, 38, 3);
	    graphics.setColor(0xffa300);
	    // Width is health / 3: 108 fills 36 pixels; after a 12-point hit, 96 gives 32. At zero or
	    // negative health MIDP's fillRect draws nothing.
	    graphics.fillRect(10, 201, this.health / 3, 1);
		return;
	}
}
