package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends GameSprite {
    private int attackCooldown = 10;
    private boolean recoiling;
    private int recoilFrames;
    private int stateFrames;
    private int fallFrames;
    private boolean jumpPending;
    private int jumpKind;
    private int maxDistance;
    private boolean locked;
    private int flashFrames;
    public static int mode;
    public static int health;
    public static boolean unlocked;
    public boolean hurt;
    public static boolean rewardTaken;
    public static int heldSlot1;
    public static int heldSlot2;
    public static int heldSlot3;
    private int slot1X;
    private int slot2X;
    private int slot3X;

    public PlayerSprite(int id, GameContext context) {
		super(id, context);
		this.health = 108;
		this.tag = 0;
	}

    public final boolean loadSpawnData( byte[] spawnData) {
	 	super.loadSpawnData(spawnData);
		this.health = 108;
		this.attackCooldown = 10;
		this.tag = 0;
		return true;
	}

    public final void updateMovement() {
        updatePhysics();
        this.prevVelX = this.velX;
        this.prevVelY = this.velY;
        this.velX += this.accelX;
        if (this.accelX > 0 && this.velX > this.maxSpeedX) {
            this.velX = this.maxSpeedX;
        }
        if (this.accelX < 0 && this.velX < -this.maxSpeedX) {
            this.velX = -this.maxSpeedX;
        }
        this.velY += this.accelY;
        if (this.accelY > 0 && this.velY > this.maxSpeedY) {
            this.velY = this.maxSpeedY;
        }
        if (this.accelY < 0 && this.velY < -this.maxSpeedY) {
            this.velY = -this.maxSpeedY;
        }
        if (wantsLeft()) {
            dashLeft();
        }
        if (wantsRight()) {
            dashRight();
        }
        if (wantsUp()) {
            if (state == 9) {
                this.velX = 0;
                setState(10 | this.flipMask);
                if (!this.view.scrollingY) {
                    this.view.startScroll(false, true);
                }
            } else {
                turnAround();
            }
        } else if (wantsDown()) {
            if (state == 9) {
                this.velX = 0;
                this.posY -= 8192;
                setState(10 | this.flipMask);
            } else {
                turnAround();
            }
        } else if (!checkGround()) {
            standStill();
        }
        if (recoiling) {
            recoilFrames++;
            if (recoilFrames >= 6) {
                recoiling = false;
            }
        }
        else {
        	recoilFrames=0;
        }
        if (state != 10 && health >= 0) {
            fallFrames = 0;
        } else {
            fallFrames++;
        }
        if (attackCooldown < 10) {
            attackCooldown++;
        }
        if (state == 0) {
            stateFrames++;
        }
        else {
        	stateFrames=0;
        }
        if (hurt) {
            if((++flashFrames)>=20) hurt = false;
        }
        else {
        	flashFrames=0;
        }
        if ((mode == 2) && this.posX > this.view.left && this.posX < this.view.left + this.view.width) {
            if (this.posY > this.view.feetOffset + 30720) GameState.state = 20;
            GameState.lineIndex = 0;
            GameState.chapterList = ByteReader.loadText(GameState.dialogPath, GameState.chapter);
    		GameState.currentLine = ByteReader.getLine( GameState.chapterList,  GameState.lineIndex);
    		GameState.dialogName = ByteReader.getTextBeforePercent( GameState.currentLine );
    		GameState.dialogColor =ByteReader.getDigitAfterPercent( GameState.currentLine );
    		GameState.dialogBody =  ByteReader.getTextAfterPercent( GameState.currentLine);
        }
        if ((mode == 1) && this.posX > this.view.left && this.posX < this.view.left + this.view.width) {
            if (this.posY > this.view.feetOffset + 30720) GameState.state = 20;
    		GameState.chapterList = ByteReader.loadText(GameState.dialogPath, GameState.chapter);
    		GameState.currentLine = ByteReader.getLine( GameState.chapterList,  GameState.lineIndex);
    		GameState.dialogName = ByteReader.getTextBeforePercent( GameState.currentLine );
    		GameState.dialogColor =ByteReader.getDigitAfterPercent( GameState.currentLine );
    		GameState.dialogBody =  ByteReader.getTextAfterPercent( GameState.currentLine);      
        }
        this.posX += this.prevVelX;
        this.posY += this.prevVelY;
    }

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
                handleMode();
                break;
        }
    }

    private void handleMode() {
        if (this.locked) {
            return;
        }
        if (this.posY - ((GameEvent)this.scene.player).posY > 16384) {
            if (this.scene.player.state == 0) {
                if (this.facingLeft) {
                    launch(-6144, -20480, -6144, 15872);
                } else {
                    launch(6144, -20480, 6144, 15872);
                }
            }
        } else if (((GameEvent)this.scene.player).posY - this.posY > 51200) {
            if (this.scene.player.state == 0 && this.tileMap.getPhysics(this.posX >> 10, (this.posY + 6) >> 10) == 2) {
                this.recoiling = true;
                launch(0, 0, 0, 15872);
            }
        } else if (((GameEvent)this.scene.player).posX - this.posX > 10240) {
            if (this.state == 0 || this.state == 1) {
                if (this.facingLeft) {
                    if (this.state != 7 && this.state != 9) {
                        this.stateFrames = 0;
                        stopWithAction(0);
                    }
                } else {
                    if (!this.jumpPending) {
                        stepForward();
                    }
                    if (Math.abs(((GameEvent)this.scene.player).posX - this.posX) > this.maxDistance || Math.abs(((GameEvent)this.scene.player).posX - this.posX) <= 10240) {
                        this.velX = 10240;
                        if (this.attackCooldown < 10) {
                            stopWithAction(this.flipMask);
                            return;
                        } else if (this.actionHeld) {
                            this.attackCooldown = 10;
                            setState(1 | this.flipMask);
                            return;
                        } else {
                            return;
                        }
                    }
                    this.velX = 0;
                    if (this.state == 1) {
                        stopWithAction(this.flipMask);
                    } else if (this.actionHeld && canAcceptInput() && this.stateFrames >= 3) {
                        setState(this.jumpKind | this.flipMask);
                    }
                }
            }
        } else if (this.posX - ((GameEvent)this.scene.player).posX > 10240) {
            if (this.state == 0 || this.state == 1) {
                if (this.facingLeft) {
                    if (!this.jumpPending) {
                        stepForward();
                    }
                    if (Math.abs(this.posX - ((GameEvent)this.scene.player).posX) > this.maxDistance || Math.abs(this.posX - ((GameEvent)this.scene.player).posX) <= 10240) {
                        this.velX = -10240;
                        if (this.attackCooldown < 10) {
                            stopWithAction(this.flipMask);
                            return;
                        } else if (this.actionHeld) {
                            this.attackCooldown = 10;
                            setState(1 | this.flipMask);
                            return;
                        } else {
                            return;
                        }
                    }
                    this.velX = 0;
                    if (this.state == 1) {
                        stopWithAction(this.flipMask);
                    } else if (this.actionHeld && canAcceptInput() && this.stateFrames >= 3) {
                        setState(this.jumpKind | this.flipMask);
                    }
                } else if (this.state != 7 && this.state != 9) {
                    this.stateFrames = 0;
                    stopWithAction(Integer.MIN_VALUE);
                }
            }
        } else if (this.actionHeld && this.state != 0 && this.state != 10) {
            this.velX = 0;
            this.stateFrames = 0;
            stopWithAction(this.flipMask);
        }
    }

    private void stepForward() {
        if (mode == 6) {
            switch (ByteReader.nextRandom(2)) {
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
        if (mode == 4) {
        	int v;
            if (!unlocked) {
                v = 5;
            } else {
                v = 4;
            }
            switch (ByteReader.nextRandom(v)) {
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

    private void launch(int velX, int velY, int maxSpeedX, int maxSpeedY) {
        this.locked = true;
        this.velX = velX;
        this.velY = velY;
        this.maxSpeedX = maxSpeedX;
        this.maxSpeedY = maxSpeedY;
        this.onGround = false;
        if (this.velX > 0) {
            setState(8);
        } else if (this.velX < 0) {
            setState(Integer.MIN_VALUE | 8);
        } else {
            setState(8 | this.flipMask);
        }
    }

    public final boolean canAcceptInput() {
        switch (this.type) {
            case 26:
                if (this.state != 10 && this.state != 9 && this.state != 7) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void handleStates() {
        switch (this.state) {
            case 0:
                this.locked = false;
                return;
            case 2:
                if (this.actionHeld) {
                    this.locked = true;
                    setState(3 | this.flipMask);
                    return;
                }
                checkIdle();
                return;
            case 3:
                if (this.actionHeld) {
                    if (mode == 6) {
                        this.jumpPending = false;
                        if (this.facingLeft) {
                            launch(6144, -20480, 6144, 15872);
                            return;
                        } else {
                            launch(-6144, -20480, -6144, 15872);
                            return;
                        }
                    } else if (mode == 4 && this.actionHeld) {
                        this.locked = true;
                        setState(4 | this.flipMask);
                        return;
                    } else {
                        return;
                    }
                } else {
                    checkIdle();
                    return;
                }
            case 4:
                if (this.actionHeld) {
                    this.jumpPending = false;
                    if (this.facingLeft) {
                        launch(6144, -20480, 6144, 15872);
                        return;
                    } else {
                        launch(-6144, -20480, -6144, 15872);
                        return;
                    }
                } else {
                    checkIdle();
                    return;
                }
            case 5:
                if(heldSlot1==0&&heldSlot2==0&&heldSlot3==0) this.unlocked = false;
                checkIdle();
                return;
            case 6:
            	if (this.actionHeld) {
                	this.locked = false;
                    this.jumpPending = false;
            		if(!unlocked) {
            			unlocked = true;
            			this.locked = true;
            			spawnBurst(20,0, (this.view.left + this.view.width / 4), this.posY );
                        spawnBurst(20,0, (this.view.left + (this.view.width * 3) / 4), this.posY );
                        waitForPlayer();
            			this.setState(6);
            			signalFirst(26,6,this.slot1X,this.posY );
            			signalSecond(26,6,this.slot2X,this.posY );
            			signalThird(26,6,this.slot3X,this.posY );
            		}
            		else stopWithAction(this.flipMask);
            	}
            	else {
            		this.jumpPending = false;
            		this.locked = true;
            	}
            	return;
            case 7:
                if (this.attackCooldown >= 10) {
                    this.attackCooldown = 0;
                }
                if (this.actionHeld) {
                    this.velX = 0;
                    if (this.facingLeft) {
                        this.posX -= 9216;
                    } else {
                        this.posX += 9216;
                    }
                    stopWithAction(this.flipMask);
                    return;
                }
                return;
            case 8:
                this.locked = true;
                if (Math.abs(((GameEvent)this.scene.player).posX - this.posX) < 10240) {
                    this.velX = 0;
                    setState(5 | this.flipMask);
                    return;
                }
                return;
            case 9:
                this.locked = true;
                return;
            case 10:
                if (this.health <= 0) {
                    if (this.actionHeld) {
                        if (mode == 6) {
                            GameState.state = 20;
                    		GameState.chapterList = ByteReader.loadText(GameState.dialogPath, GameState.chapter);
                    		GameState.currentLine = ByteReader.getLine( GameState.chapterList,  GameState.lineIndex);
                    		GameState.dialogName = ByteReader.getTextBeforePercent( GameState.currentLine );
                    		GameState.dialogColor =ByteReader.getDigitAfterPercent( GameState.currentLine );
                    		GameState.dialogBody =  ByteReader.getTextAfterPercent( GameState.currentLine);
                    		return;
                        } else if (mode == 3) {
                            deactivate();
                            spawnBurst(20, 1, this.posX + 0, this.posY - 0);
                            return;
                        } else if (mode == 4) {
                            Hero sprite = (Hero)((GameEvent)this.scene.player);
                            if (!rewardTaken) {
                                rewardTaken = true;
                                sprite.rewarded = true;
                            	Hero.spinning = false;
                            	return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (this.actionHeld && this.fallFrames >= 10) {
                    this.hurt = true;
                    setState(0 | this.flipMask);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void waitForPlayer() {
        switch (ByteReader.nextRandom(4)) {
            case 0:
                this.posX = (this.view.left + this.view.width / 4) - 10240;
                this.slot1X = (this.view.left + this.view.width / 4) + 10240;
                this.slot2X = (this.view.left + (this.view.width * 3) / 4) - 10240;
                this.slot3X = (this.view.left + (this.view.width * 3) / 4) + 10240;
                return;
            case 1:
                this.slot1X = (this.view.left + this.view.width / 4) - 10240;
                this.posX = (this.view.left + this.view.width / 4) + 10240;
                this.slot2X = (this.view.left + (this.view.width * 3) / 4) - 10240;
                this.slot3X = (this.view.left + (this.view.width * 3) / 4) + 10240;
                return;
            case 2:
                this.slot1X = (this.view.left + this.view.width / 4) - 10240;
                this.slot2X = (this.view.left + this.view.width / 4) + 10240;
                this.posX = (this.view.left + (this.view.width * 3) / 4) - 10240;
                this.slot3X = (this.view.left + (this.view.width * 3) / 4) + 10240;
                return;
            case 3:
                this.slot1X = (this.view.left + this.view.width / 4) - 10240;
                this.slot2X = (this.view.left + this.view.width / 4) + 10240;
                this.slot3X = (this.view.left + (this.view.width * 3) / 4) - 10240;
                this.posX = (this.view.left + (this.view.width * 3) / 4) + 10240;
                return;
            default:
                return;
        }
    }

    public final boolean canMove() {
        switch (this.state) {
            case 4:
                return false;
            default:
                return true;
        }
    }

    private void stopWithAction(int flipMask) {
        this.velX = 0;
        setState(0 | flipMask);
    }

    public final void dashLeft() {
        if (this.state == 9 && !this.view.scrollingX) {
            this.view.startScroll(true, false);
        }
    }

    public final void dashRight() {
        if (this.state == 9 && !this.view.scrollingX) {
            this.view.startScroll(true, false);
        }
    }

    public final void turnAround() {
        if (!this.blocked && this.state != 9) {
            stopWithAction(this.flipMask);
        }
    }

    @Override
    public final void standStill() {
        if (this.state == 0 || this.state == 1) {
            this.locked = true;
            this.velX = 0;
            setState(8 | this.flipMask);
        }
    }

	@Override
	public final void handleSlide() {
		return;
	}

	@Override
	public final boolean onCollideWith(GameEvent other) {
		return false;
	}

    @Override
    public final boolean canBeHitBy(GameEvent other) {
        if(this.hurt) return false;
        if(!isNewFrameFor(other)) return false;
        switch (other.type) {
            case 0:
            	if(GameState.soundOn) ByteReader.playSound(1,1);
                if ((this.slot == heldSlot1) || (this.slot == heldSlot2) || (this.slot == heldSlot3)) {
                    if (this.slot == heldSlot1) {
                        spawnBurst(20, 0, ((GameEvent)Resources.actors[this.slot]).posX, ((GameEvent)Resources.actors[this.slot]).posY);
                        Resources.actors[this.slot].deactivate();
                        heldSlot1 = 0;
                    }
                    if (this.slot == heldSlot2) {
                        spawnBurst(20, 0, ((GameEvent)Resources.actors[this.slot]).posX, ((GameEvent)Resources.actors[this.slot]).posY);
                        Resources.actors[this.slot].deactivate();
                        heldSlot2 = 0;
                    }
                    if (this.slot == heldSlot3) {
                        spawnBurst(20, 0, ((GameEvent)Resources.actors[this.slot]).posX, ((GameEvent)Resources.actors[this.slot]).posY);
                        Resources.actors[this.slot].deactivate();
                        heldSlot3 = 0;
                    }
                } else {
                    if (unlocked) {
                        this.locked = true;
                        spawnBurst(20, 1, this.posX, this.posY);
                        this.velX = 0;
                        this.velY = 0;
                        this.posX =((GameEvent) other).posX;
                        this.posY = ((GameEvent) other).posY - this.view.feetOffset;
                        setState(5 | this.flipMask);
                        spawnEffect(11,0, this.posX + 0, this.posY - 43008);
                        if (heldSlot1 != 0) {
                            spawnBurst(20, 0, ((GameEvent)Resources.actors[heldSlot1]).posX, ((GameEvent)Resources.actors[heldSlot1]).posY);
                            Resources.actors[heldSlot1].deactivate();
                            heldSlot1 = 0;
                        }
                        if (heldSlot2 != 0) {
                            spawnBurst(20, 0, ((GameEvent)Resources.actors[heldSlot2]).posX, ((GameEvent)Resources.actors[heldSlot2]).posY);
                            Resources.actors[heldSlot2].deactivate();
                            heldSlot2 = 0;
                        }
                        if (heldSlot3 != 0) {
                            spawnBurst(20, 0, ((GameEvent)Resources.actors[heldSlot3]).posX, ((GameEvent)Resources.actors[heldSlot3]).posY);
                            Resources.actors[heldSlot3].deactivate();
                            heldSlot3 = 0;
                        }
                    } else {
                        if (other.canMove()) {
                            if (this.facingLeft) {
                                this.velX += 15360;
                            } else {
                                this.velX -= 15360;
                            }
                            this.posY -= 4096;
                            this.onGround = false;
                            setState(9 | this.flipMask);
                            spawnEffect(11,0, this.posX + 0, this.posY - 27648);
                            releaseAndLaunch();
                        } else if (this.onGround) {
                            this.velX = 0;
                            if (this.facingLeft) {
                                this.velX = 3072;
                            } else {
                                this.velX = -3072;
                            }
                            setState(7 | this.flipMask);
                            spawnEffect(11,0, this.posX + 0, this.posY - 43008);
                            releaseAndLaunch();
                        }
                        this.scene.setOverlay(this);
                        if (this.health <= 0) {
                            setState(9 | this.flipMask);
                        }
                    }
                }
                return true;
        }
        return false;
    }

    private void releaseAndLaunch() {
        this.health -= Hero.attackPower;
    }


    public final boolean isWallTile(int mapPos) {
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

    public final boolean isFloorTile(int mapPos) {
        if (mapPos == 1 || mapPos == 6 || mapPos == 4 || mapPos == 10) {
            return true;
        }
        return false;
    }

	public final void renderOver(Graphics graphics, GameEvent other) {
	    graphics.setClip(0, 104, 88, 104);
	    graphics.setColor(0x682490);
	    graphics.fillRect(-30, 199, 38, 1);
	    graphics.fillRect(-30, 203, 38, 1);
	    graphics.fillRect(-31, 200, 1, 5);
	    graphics.fillRect(-24, 200, 1, 3);
	    graphics.setColor(0x000000);
	    graphics.fillRect(-30, 200, 38, 3);
	    graphics.setColor(0xffa300);
	    graphics.fillRect(-29, 201, this.health / 3, 1);
		return;
	}
}
