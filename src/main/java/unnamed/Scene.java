/*
 * Holds one loaded level (its map, pooled actors, trigger commands and wave spawner) and runs it
 * frame by frame. loadScene parses a scene file into static tables, and reset fills the actor
 * slots from them. In state 0, update fires triggers of the current camera cell, steps actors and
 * the wave, then moves camera and cell. Actors come from per-type pools filled by loadResources
 * and loadScene and partly kept by release, so spawning reuses instances. render draws the map,
 * then depth-sorted actors, then the player and an optional overlay.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Scene {
    /**
     * Stays −1 until loadScene succeeds, then holds that scene's index.
     */
    public static int sceneId = -1;
    /**
     * Progress counter: loadResources adds seven, loadScene five plus one per actor-type entry.
     */
    public static int loadStep;
    /**
     * One pool per actor type, created once by loadActorType; null while the type is not loaded.
     */
    private static Sprite2[][] actorPool = new Sprite2[45][];
    private static int entryCount = 0;
    /**
     * Per fixed slot: set by despawnActor so spawn refuses that slot until reset clears it.
     */
    private static boolean[] blocked;
    /**
     * Per command: set when it runs, so tryActivate fires it once per reset; type 8 clears it
     * again.
     */
    public static boolean[] executed;
    private int cellWidth;
    private int cellHeight;
    private int cellCount;
    /**
     * Per map cell: ids of the commands whose trigger areas are tested while the camera is in that
     * cell; null when there are none.
     */
    private static byte[][] cellActors;
    /**
     * Per map cell: ascending list of fixed slots that belong on stage there; switchCell merges
     * the lists of the old and new cell.
     */
    private static byte[][] cellNeighbors;
    /**
     * Per fixed slot: the spawn record, whose first byte is the actor type.
     */
    private static byte[][] spawnData;
    /**
     * Per command: byte 0 is the type, bytes 14–21 the trigger rectangle as four two-byte values,
     * bytes from 22 on the parameters.
     */
    private static byte[][] commands;
    /**
     * Count of fixed slots; slots from here to actors.length take actors spawned at run time.
     */
    public static int actorSlots;
    private static int scriptLength;
    /**
     * Fixed slots spawned on every reset; slot 0 then becomes the player.
     */
    private static byte[] script;
    public static int state;
    /**
     * Fixed slots first, then 45 extra slots; null marks an empty slot.
     */
    public static Sprite2[] actors;
    /**
     * Slots to spawn during one switchCell, so at most 40 newly entered ids fit.
     */
    private static byte[] scratch = new byte[40];
    /**
     * Compacted copy of the non-null actors, rebuilt each update and reordered for drawing;
     * entries past visibleCount may be stale.
     */
    public static Sprite2[] visible;
    public static int visibleCount;
    /**
     * Cell the stage currently matches, counted row by row as cy / cellHeight × columns + cx /
     * cellWidth.
     */
    private int currentCell;
    /**
     * Wave state set by commands 4 and 5; while duration is positive and GameView.state is 4,
     * updateActors keeps spawning.
     */
    public int duration;
    public int phase;
    public int repeats;
    public int waveRow;
    public int waveFallbackX;
    private int targetX;
    private int targetY;
    private int waveSide;
    public int waveType;
    /**
     * Shared wave counter; spawnWaveEnemy proceeds only when it is a multiple of 15.
     */
    public static int tick;
    /**
     * True for waves from command 5, which alternate enemy types and spawn at waveFallbackX.
     */
    private boolean reverse;
    /**
     * Set once a wave has spawned, so the camera is released when duration is no longer positive.
     */
    private boolean pending;
    public GameView camera;
    public TileMap map;
    public Sprite2 player;
    private Sprite2 overlay;
    /**
     * Frames left before a non-persistent overlay is dropped.
     */
    private int overlayTimer;
    public static Sprite hudIcons;
    public static Sprite cardPortrait;
    public static Sprite bossPortrait;

    private Scene() {
    }

    public final void updateViews() {
        this.camera.stopFollow();
        this.map.resetCache();
    }

    /**
     * The overlay is drawn for 21 frames, the timer going from 20 down to −1, unless it reports
     * keepsOverlay.
     */
    public final void setOverlay(Sprite2 sprite) {
        this.overlay = sprite;
        this.overlayTimer = 20;
    }

    public final int getMapWidth() {
        return this.map.getPixelWidth();
    }

    public final int getMapHeight() {
        return this.map.getPixelHeight();
    }

    /**
     * Returns the shared visible array itself; only the first count[0] entries are current.
     */
    public final Sprite2[] getVisible(int[] count) {
        count[0] = visibleCount;
        return visible;
    }

    /**
     * Checks every trigger command listed for the current cell against the player.
     */
    private final void spawnCellActors() {
        if (cellActors[this.currentCell] != null) {
            for (int index = 0; index < cellActors[this.currentCell].length; ++index) {
                this.tryActivate(cellActors[this.currentCell][index]);
            }
        }
    }

    /**
     * Compacts non-null slots into visible, then steps only active actors. For phase 0 the wave
     * waits until the camera reaches the target; the pixel target is shifted into the camera's
     * 10-bit fixed point. Other phases spawn at once. Both paths hold back while three or more
     * effects are active.
     */
    private final void updateActors() {
        visibleCount = 0;
        for (int index = 0; index < actors.length; ++index) {
            if (actors[index] == null) continue;
            visible[visibleCount++] = actors[index];
        }
        for (int index = 0; index < visibleCount; ++index) {
            if (Scene.visible[index].active) {
                Scene.visible[index].updateMovement();
                Scene.visible[index].updateBehavior();
                continue;
            }
        }
        if (this.duration > 0 && GameView.state == 4) {
            if (this.phase == 0) {
                this.camera.setTarget(this.targetX << 10, this.targetY << 10);
                if (this.camera.isAtTarget() && Effect.activeCount < 3) {
                    this.spawnWaveEnemy(this.waveType);
                }
            } else if (Effect.activeCount < 3) {
                this.spawnWaveEnemy(this.waveType);
            }
        }
        if (this.pending && this.duration <= 0) {
            this.camera.stopFollow();
            this.pending = false;
            this.reverse = false;
        }
    }

    /**
     * Each call that passes the tick check uses one repeat; a negative count ends the wave while
     * tick keeps rising. Example: a wave command sets tick to 50, so calls at 50–59 return and the
     * 11th call, at 60, spawns. tick then becomes 1, so the next spawn comes on the 15th following
     * call.
     */
    private final void spawnWaveEnemy(int type) {
        // only every 15th call spawns an enemy
        if (tick++ % 15 != 0) {
            return;
        }
        --this.repeats;
        if (this.repeats < 0) {
            return;
        }
        tick = 1;
        // Reverse waves alternate by the parity of the remaining repeats, e.g. waveType 1 with
        // repeats 3 gives type 8, then with 2 gives 9. Other wave types keep the type passed in.
        if (this.reverse) {
            switch (this.waveType) {
                case 1: {
                    type = this.repeats % 2 == 1 ? 8 : 9;
                    break;
                }
                case 2: {
                    type = this.repeats % 2 == 1 ? 6 : 6;
                    break;
                }
                case 3: {
                    type = this.repeats % 2 == 1 ? 1 : 38;
                    break;
                }
                case 4: {
                    type = this.repeats % 2 == 1 ? 1 : 2;
                    break;
                }
                case 5: {
                    type = this.repeats % 2 == 1 ? 1 : 3;
                }
            }
            // Slot −1 puts the enemy in the first free extra slot; a null result skips the spawn,
            // but the repeat stays used.
            Effect effect = (Effect)this.spawn(type, -1);
            if (effect != null) {
                this.pending = true;
                effect.spawnAt(type, this.waveRow, 5, this.waveFallbackX);
            }
        } else {
            Effect effect = (Effect)this.spawn(type, -1);
            if (effect != null) {
                this.pending = true;
                effect.spawnAt(type, this.waveRow, this.waveSide, 0);
            }
        }
    }

    private final void updateCell() {
        // Camera first, so switchCell sees this frame's camera position.
        this.camera.updateCamera();
        this.switchCell();
    }

    public final void update() {
        // Only state 0 advances the scene; triggers are checked before actors move.
        switch (state) {
            case 0: {
                this.spawnCellActors();
                this.updateActors();
                this.updateCell();
            }
        }
    }

    public final void render(Graphics g) {
        this.renderMap(g);
        // The map is drawn in every state; actors and overlay only in states 0 to 3.
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3: {
                this.renderActors(g);
                this.renderOverlay(g);
            }
        }
    }

    private final void renderMap(Graphics g) {
        this.map.draw(g);
    }

    private final void renderActors(Graphics g) {
        this.sortByDepth(visible, visibleCount);
        // Camera coordinates carry 10 fractional bits, so >> 10 gives pixels, e.g. 409600 → 400.
        int cx = this.camera.cameraX >> 10;
        int cy = this.camera.cameraY >> 10;
        for (int index = 0; index < visibleCount; ++index) {
            visible[index].draw(g, cx, cy);
        }
    }

    private final void renderOverlay(Graphics g) {
        // The player is drawn again above all sorted actors.
        this.player.renderOver(g, this.player);
        if (this.overlay != null) {
            this.overlay.renderOver(g, this.overlay);
            if (!this.overlay.keepsOverlay()) {
                --this.overlayTimer;
                if (this.overlayTimer < 0) {
                    this.overlay = null;
                }
            }
        }
    }

    /**
     * Deactivates every pooled instance, clears blocks, executed flags and slots, then spawns the
     * script's slots. actors[0] becomes the player, so the script must spawn slot 0. Then the
     * slots listed for the camera's cell spawn. Example: cells of 176×208 on a map 704 wide give 4
     * columns. A camera at pixel (400, 450) is then in row 2, column 2, cell 10.
     */
    public final void reset() {
        int index;
        this.camera.stopFollow();
        for (index = 0; index < actorPool.length; ++index) {
            for (int slot = 0; actorPool[index] != null && slot < actorPool[index].length; ++slot) {
                actorPool[index][slot].active = false;
            }
        }
        for (index = 0; index < blocked.length; ++index) {
            blocked[index] = false;
        }
        for (index = 0; index < executed.length; ++index) {
            executed[index] = false;
        }
        for (index = 0; index < actors.length; ++index) {
            actors[index] = null;
        }
        for (index = 0; index < visible.length; ++index) {
            visible[index] = null;
        }
        for (index = 0; index < script.length; ++index) {
            this.spawn(-1, script[index]);
        }
        this.player = actors[0];
        this.camera.resetCamera();
        int cx = this.camera.cameraX >> 10;
        int cy = this.camera.cameraY >> 10;
        this.map.setPosition(cx, cy);
        this.map.resetCache();
        int cellId = cy / this.cellHeight * (this.map.getPixelWidth() / this.cellWidth) + cx / this.cellWidth;
        for (int j = 0; cellNeighbors[cellId] != null && j < cellNeighbors[cellId].length; ++j) {
            this.spawn(-1, cellNeighbors[cellId][j]);
        }
        this.currentCell = cellId;
        Enemy.suppressedIds.clear();
    }

    /**
     * Runs every frame but returns early unless the camera entered another cell. Both lists must
     * be ascending. Example: old {1,3,5} and new {3,4,6}. 1 is removed, 3 stays, 4 is collected
     * and 5 is removed; the tail then adds 6, so 4 and 6 are spawned.
     */
    public final void switchCell() {
        int cx = this.camera.cameraX >> 10;
        int cy = this.camera.cameraY >> 10;
        this.map.setPosition(cx, cy);
        int cellId = cy / this.cellHeight * (this.map.getPixelWidth() / this.cellWidth) + cx / this.cellWidth;
        if (cellId == this.currentCell) {
            return;
        }
        int i = 0;
        int j = 0;
        int count = 0;
        // merge the sorted id lists of the old and new cell: ids only in the old cell leave the stage,
        // ids only in the new cell are collected for spawning
        while (cellNeighbors[this.currentCell] != null && cellNeighbors[cellId] != null && i < cellNeighbors[this.currentCell].length && j < cellNeighbors[cellId].length) {
            int aId = cellNeighbors[this.currentCell][i];
            int bId = cellNeighbors[cellId][j];
            if (aId < bId) {
                if (actors[aId] != null) {
                    actors[aId].removeFromStage();
                }
                ++i;
                continue;
            }
            if (aId > bId) {
                scratch[count++] = cellNeighbors[cellId][j++];
                continue;
            }
            ++i;
            ++j;
        }
        // Old ids left after the merge, or the whole old list when the new cell has none, leave
        // the stage.
        while (cellNeighbors[this.currentCell] != null && i < cellNeighbors[this.currentCell].length) {
            if (actors[cellNeighbors[this.currentCell][i]] != null) {
                actors[cellNeighbors[this.currentCell][i]].removeFromStage();
            }
            ++i;
        }
        // Remaining new ids are queued except slot 0, which the merge loop itself does not skip.
        while (cellNeighbors[cellId] != null && j < cellNeighbors[cellId].length) {
            if (cellNeighbors[cellId][j] != 0) {
                scratch[count++] = cellNeighbors[cellId][j];
            }
            ++j;
        }
        for (int index = 0; index < count; ++index) {
            this.spawn(-1, scratch[index]);
        }
        this.currentCell = cellId;
    }

    private final void tryActivate(byte id) {
        int left = GameUtils.bytesToInt(commands[id], 14, 2);
        int top = GameUtils.bytesToInt(commands[id], 16, 2);
        int right = GameUtils.bytesToInt(commands[id], 18, 2);
        int bottom = GameUtils.bytesToInt(commands[id], 20, 2);
        if (this.player.overlaps(left, top, right, bottom) && !executed[id]) {
            this.executeCommand(id);
        }
    }

    /**
     * A negative type is taken from the slot's spawn record, and the first inactive instance of
     * that type's pool is used; a full pool gives null. With slot ≥ 0 the instance is bound to
     * that slot and fed its record unless the slot is blocked. With slot < 0 it takes the first
     * empty extra slot and is reset. Exceptions, such as an unloaded type's pool, print and give
     * null.
     */
    public final Sprite2 spawn(int type, int slot) {
        Sprite2 newActor = null;
        try {
            if (type < 0) {
                type = spawnData[slot][0];
            }
            int convIndex = 0;
            while (convIndex < actorPool[type].length && (newActor = actorPool[type][convIndex]).active) {
                ++convIndex;
            }
            if (convIndex < actorPool[type].length) {
                int i;
                if (slot >= 0) {
                    if (blocked[slot]) {
                        return null;
                    } else {
                        actors[slot] = newActor.attach(this, slot);
                        actors[slot].loadSpawnData(spawnData[slot]);
                        return newActor;
                    }
                } else {
                    i = actorSlots;
                    while (i < actors.length) {
                        if (actors[i] == null) {
                            actors[i] = newActor.attach(this, i);
                            // Each raised flag is taken by the next run-time spawn, which stores
                            // its slot in PlayerSprite and clears the flag.
                            if (Sprite2.flagFirst) {
                                PlayerSprite.decoySlot1 = i;
                                Sprite2.flagFirst = false;
                            }
                            if (Sprite2.flagSecond) {
                                PlayerSprite.decoySlot2 = i;
                                Sprite2.flagSecond = false;
                            }
                            if (Sprite2.flagThird) {
                                PlayerSprite.decoySlot3 = i;
                                Sprite2.flagThird = false;
                            }
                            actors[i].reset();
                            return newActor;
                        }
                        ++i;
                    }
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Frees the slot without blocking it, so spawn can fill it again.
     */
    public final void removeActor(int slot) {
        if (actors[slot] == null) {
            return;
        }
        if (actors[slot] == this.overlay) {
            this.overlay = null;
        }
        actors[slot].active = false;
        actors[slot] = null;
    }

    /**
     * Like removeActor but, for a fixed slot, also blocks it so spawn skips it until reset.
     */
    public final void despawnActor(int slot) {
        if (actors[slot] == null) {
            return;
        }
        actors[slot].active = false;
        if (!actors[slot].isInExtraSlot()) {
            blocked[slot] = true;
        }
        if (actors[slot] == this.overlay) {
            this.overlay = null;
        }
        actors[slot] = null;
    }

    /**
     * executed is set before dispatch, so a command runs once. Type 8 clears it again, so it
     * reruns on every update while the player overlaps its area. Unknown types only set the flag.
     * Positions arrive as cell counts and are scaled by the map's sub-cell size.
     */
    public final void executeCommand(int id) {
        int type = GameUtils.bytesToInt(commands[id], 0, 1);
        executed[id] = true;
        switch (type) {
            case 0: {
                return;
            }
            case 1: {
                // Mode 1 pins the camera target to where the camera is now; mode 0 releases it.
                int mode = GameUtils.bytesToInt(commands[id], 22, 1);
                if (mode == 1) {
                    this.camera.setTarget(this.camera.cameraX, this.camera.cameraY);
                    return;
                }
                if (mode != 0) break;
                this.camera.stopFollow();
                return;
            }
            case 2: {
                ((Player2)this.player).exitRequested = true;
                return;
            }
            case 3: {
                int px = GameUtils.bytesToInt(commands[id], 22, 1) * this.map.subCellWidth;
                int py = GameUtils.bytesToInt(commands[id], 23, 1) * this.map.subCellHeight;
                int facing = GameUtils.bytesToInt(commands[id], 24, 1);
                int warpKind = GameUtils.bytesToInt(commands[id], 25, 1);
                // Kind 0 passes position and facing to the player's onHit; kind 1 starts a
                // GameView transition instead.
                if (warpKind == 0) {
                    this.player.onHit(px, py, facing);
                    return;
                }
                if (warpKind != 1) break;
                GameView.startTransition(px, py, facing);
                return;
            }
            case 4: {
                Effect.activeCount = 0;
                tick = 50;
                this.reverse = false;
                this.duration = GameUtils.bytesToInt(commands[id], 22, 1);
                this.repeats = GameUtils.bytesToInt(commands[id], 23, 1);
                this.waveRow = GameUtils.bytesToInt(commands[id], 24, 1) * this.map.subCellHeight;
                this.waveSide = GameUtils.bytesToInt(commands[id], 25, 1);
                this.waveType = GameUtils.bytesToInt(commands[id], 26, 1);
                this.phase = GameUtils.bytesToInt(commands[id], 27, 1);
                this.targetY = GameUtils.bytesToInt(commands[id], 28, 1) * this.map.subCellHeight;
                this.targetX = GameUtils.bytesToInt(commands[id], 29, 1) * this.map.subCellWidth;
                // repeats becomes the larger of the two values, e.g. duration 6 with repeats 4
                // gives 6; tick 50 delays the first spawn by ten calls.
                if (this.duration <= this.repeats) break;
                this.repeats = this.duration;
                return;
            }
            case 5: {
                Effect.activeCount = 0;
                tick = 50;
                this.reverse = true;
                // Same record as type 4, except byte 25 is an x position instead of a side, and
                // reverse is set.
                this.duration = GameUtils.bytesToInt(commands[id], 22, 1);
                this.repeats = GameUtils.bytesToInt(commands[id], 23, 1);
                this.waveRow = GameUtils.bytesToInt(commands[id], 24, 1) * this.map.subCellHeight;
                this.waveFallbackX = GameUtils.bytesToInt(commands[id], 25, 1) * this.map.subCellWidth;
                this.waveType = GameUtils.bytesToInt(commands[id], 26, 1);
                this.phase = GameUtils.bytesToInt(commands[id], 27, 1);
                this.targetY = GameUtils.bytesToInt(commands[id], 28, 1) * this.map.subCellHeight;
                this.targetX = GameUtils.bytesToInt(commands[id], 29, 1) * this.map.subCellWidth;
                if (this.duration <= this.repeats) break;
                this.repeats = this.duration;
                return;
            }
            case 6: {
                switch (GameUtils.bytesToInt(commands[id], 22, 1)) {
                    case 11: {
                        GameView.state = 22;
                        GameView.useDirectionKeys = true;
                        return;
                    }
                    case 12: {
                        GameView.state = 22;
                        GameView.useDirectionKeys = false;
                        return;
                    }
                    case 13: {
                        GameView.state = 28;
                        return;
                    }
                }
                return;
            }
            case 7: {
                int itemType = GameUtils.bytesToInt(commands[id], 22, 1);
                // Multiplication binds before the shift, giving (cells × sub-cell size) << 10 in
                // fixed point.
                int ty = GameUtils.bytesToInt(commands[id], 23, 1) * this.map.subCellHeight << 10;
                int tx = GameUtils.bytesToInt(commands[id], 24, 1) * this.map.subCellWidth << 10;
                this.player.spawnChild(29, itemType, tx, ty);
                return;
            }
            case 8: {
                executed[id] = false;
                int dlgState = GameUtils.bytesToInt(commands[id], 22, 1);
                if (dlgState == 1) {
                    Player2.dialogShown = true;
                    return;
                }
                if (dlgState != 0) break;
                Player2.dialogShown = false;
                return;
            }
            case 9: {
                int enabled = GameUtils.bytesToInt(commands[id], 22, 1);
                int checkpointY = GameUtils.bytesToInt(commands[id], 23, 1);
                int checkpointX = GameUtils.bytesToInt(commands[id], 24, 1);
                // Checkpoint cells are saved unscaled, x into save field 2 and y into field 4,
                // only when enabled is 1.
                if (enabled != 1) break;
                GameUtils.setSaveField(2, checkpointX);
                GameUtils.setSaveField(4, checkpointY);
                return;
            }
            case 10: {
                int bonusType = GameUtils.bytesToInt(commands[id], 22, 1);
                int ty = GameUtils.bytesToInt(commands[id], 23, 1) * this.map.subCellHeight;
                int tx = GameUtils.bytesToInt(commands[id], 24, 1) * this.map.subCellWidth;
                // Bonus types 0–3 become the second argument of sendBurst with object type 32;
                // other values do nothing.
                switch (bonusType) {
                    case 0: {
                        this.player.sendBurst(32, 0, tx << 10, ty << 10);
                        return;
                    }
                    case 1: {
                        this.player.sendBurst(32, 1, tx << 10, ty << 10);
                        return;
                    }
                    case 2: {
                        this.player.sendBurst(32, 2, tx << 10, ty << 10);
                        return;
                    }
                    case 3: {
                        this.player.sendBurst(32, 3, tx << 10, ty << 10);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Selection sort over the first count entries: lower tag first, then smaller posY, so larger
     * posY draws later. It is not stable.
     */
    private final void sortByDepth(Sprite2[] list, int count) {
        for (int outer = 0; outer < count - 1; ++outer) {
            int minIdx = outer;
            for (int inner = outer + 1; inner < count; inner = inner + 1) {
                if (this.isDrawnBefore(list[inner], list[minIdx])) {
                    minIdx = inner;
                }
            }
            if (outer == minIdx) continue;
            Sprite2 tmp = list[outer];
            list[outer] = list[minIdx];
            list[minIdx] = tmp;
        }
    }

    /**
     * Equal tag and posY, or any null argument, give false.
     */
    private boolean isDrawnBefore(Sprite2 a, Sprite2 b) {
        if (a != null && b != null) {
            if (a.tag < b.tag) {
                return true;
            }
            if (a.tag > b.tag) {
                return false;
            }
            if (a.posY < b.posY) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Drops all per-scene tables. Pools stay for types where Animation.isLoaded(type, 1) is true,
     * and loadActorType then reuses them. loadScene must run again before the scene is used.
     */
    public final void release() {
        this.map.release();
        this.map = null;
        for (int index = 0; index < actors.length; ++index) {
            actors[index] = null;
        }
        actors = null;
        for (int index = 0; index < visible.length; ++index) {
            visible[index] = null;
        }
        visible = null;
        for (int index = 0; index < actorPool.length; ++index) {
            if (!Animation.isLoaded(index, 1) && actorPool[index] != null) {
                for (int slot = 0; slot < actorPool[index].length; ++slot) {
                    actorPool[index][slot] = null;
                }
                actorPool[index] = null;
            }
        }
        for (int index = 0; index < cellActors.length; ++index) {
            cellActors[index] = null;
        }
        cellActors = null;
        for (int index = 0; index < cellNeighbors.length; ++index) {
            cellNeighbors[index] = null;
        }
        cellNeighbors = null;
        for (int index = 0; index < spawnData.length; ++index) {
            spawnData[index] = null;
        }
        spawnData = null;
        for (int index = 0; index < commands.length; ++index) {
            commands[index] = null;
        }
        commands = null;
        executed = null;
        blocked = null;
        script = null;
        System.gc();
    }

    private static void loadActorType(int type, int count) {
        // An existing pool is kept even for a different count, e.g. type 1 made with 20 by
        // loadResources stays at 20 when a scene asks for 5.
        if (actorPool[type] != null) {
            return;
        }
        actorPool[type] = new Sprite2[count];
        for (int index = 0; index < count; ++index) {
            actorPool[type][index] = Sprite2.create(type, Animation.get(type));
        }
    }

    /**
     * Loads what every scene shares, raising loadStep seven times, the 7 that getLoadCount returns
     * while GameView.pendingRedraw is set.
     */
    public static final void loadResources() {
        ++loadStep;
        Animation.load(0, 1);
        Scene.loadActorType(0, 1);
        ++loadStep;
        Animation.load(1, 1);
        Scene.loadActorType(1, 20);
        Animation.load(2, 1);
        Scene.loadActorType(2, 20);
        Animation.load(3, 1);
        Scene.loadActorType(3, 10);
        Animation.load(4, 1);
        Scene.loadActorType(4, 10);
        Animation.load(12, 1);
        Scene.loadActorType(12, 10);
        hudIcons = Sprite.load(21, 1);
        ++loadStep;
        Sprite.load(17, 1);
        ++loadStep;
        Sprite.load(18, 1);
        ++loadStep;
        cardPortrait = Sprite.load(19, 1);
        ++loadStep;
        bossPortrait = Sprite.load(20, 1);
        ++loadStep;
    }

    public static final int getLoadCount() {
        // Otherwise the total for loadScene is five steps plus one per actor-type entry.
        // entryCount is read during loadScene, so before that it holds the last scene's value, 0
        // at start.
        if (GameView.pendingRedraw) {
            return 7;
        }
        new Scene();
        return entryCount + 5;
    }

    /**
     * Reads in order: cell size, depth (with an extra sprite byte when it is 2), map index, actor
     * types, commands, spawn records, per-cell command lists, the script and per-cell slot lists.
     * Counts from readByte are signed, so they must stay below 128; those from is.read reach 255.
     * Any exception prints and returns null with the static tables partly replaced.
     */
    public static final Scene loadScene(GameView gv, int sceneIndex) {
        loadStep = 0;
        try {
            int count = 0;
            Scene scene = new Scene();
            scene.map = new TileMap(176, 208);
            scene.camera = gv;
            byte extraSprite = 0;
            InputStream is = GameUtils.openDataStream("/res/s.bin", sceneIndex);
            scene.cellWidth = GameUtils.readShort(is);
            scene.cellHeight = GameUtils.readShort(is);
            int depth = is.read();
            if (depth == 2) {
                GameUtils.readByte(is);
                extraSprite = GameUtils.readByte(is);
            }
            GameUtils.readByte(is);
            byte mapIndex = GameUtils.readByte(is);
            ++loadStep;
            scene.map.load(mapIndex, extraSprite, depth);
            ++loadStep;
            entryCount = is.read();
            for (int idx = 0; idx < entryCount; ++idx) {
                int aType = GameUtils.readByte(is);
                int aCount = GameUtils.readByte(is);
                int aExtra = GameUtils.readByte(is);
                // Counts are capped at 40 before the extra is added, e.g. 45 plus 3 extra gives a
                // pool of 43.
                if (aCount >= 40) {
                    aCount = 40;
                }
                Animation.load(aType, 2);
                Scene.loadActorType(aType, aCount + aExtra);
                ++loadStep;
            }
            commands = new byte[count = GameUtils.readByte(is)][];
            executed = new boolean[count];
            for (int idx = 0; idx < count; ++idx) {
                // Command records are 22 fixed bytes plus their parameter bytes; spawn records
                // below are 7 plus theirs.
                int len = GameUtils.readByte(is) + 22;
                commands[idx] = new byte[len];
                is.read(commands[idx]);
            }
            actorSlots = is.read();
            // 45 extra slots follow the fixed ones; visible has the same size so compaction always
            // fits.
            actors = new Sprite2[actorSlots + 45];
            visible = new Sprite2[actorSlots + 45];
            spawnData = new byte[actorSlots][];
            blocked = new boolean[actorSlots];
            for (int idx = 0; idx < actorSlots; ++idx) {
                int len = GameUtils.readByte(is) + 7;
                spawnData[idx] = new byte[len];
                is.read(spawnData[idx]);
            }
            ++loadStep;
            // Integer division drops partial cells, e.g. a 700×500 map with 176×208 cells gives 3
            // × 2 = 6 cells.
            scene.cellCount = scene.map.getPixelHeight() / scene.cellHeight * (scene.map.getPixelWidth() / scene.cellWidth);
            cellActors = new byte[scene.cellCount][];
            for (int idx = 0; idx < scene.cellCount; ++idx) {
                int numActors;
                if ((numActors = GameUtils.readByte(is)) <= 0) continue;
                cellActors[idx] = new byte[numActors];
                is.read(cellActors[idx]);
            }
            scriptLength = GameUtils.readByte(is);
            script = new byte[scriptLength];
            is.read(script);
            cellNeighbors = new byte[scene.cellCount][];
            for (int idx = 0; idx < scene.cellCount; ++idx) {
                int numNeighbors;
                if ((numNeighbors = is.read()) <= 0) continue;
                cellNeighbors[idx] = new byte[numNeighbors];
                is.read(cellNeighbors[idx]);
            }
            ++loadStep;
            is.close();
            sceneId = sceneIndex;
            ++loadStep;
            return scene;
        } catch (Exception e) {
            System.out.println("Exception when load scene : " + e);
            e.printStackTrace();
            return null;
        }
    }
}
