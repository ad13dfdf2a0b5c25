/*
 * Runs the whole MIDP game screen as a Canvas: each paint call runs one frame of a state machine
 * keyed by the static state number. It draws the splash, title, menus, text and dialogue panels,
 * loading bar and score screens, and in state 4 updates and renders the live stage. Key presses
 * become bit masks in a three-slot static ring buffer, and each screen reads at most one per frame
 * through popKey. Heavy loads run on new threads while state 17 paints a bar from Scene.loadStep.
 * A fixed-point camera follows the player or a set target and stays clamped to the stage map.
 */
package unnamed;

import com.obvilio.engine.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen is treated as a fixed 176x208 pixels throughout; every clip, fill and centring
 * calculation below uses those two numbers directly.
 */
public final class GameView extends Canvas {
    // Camera position, fixed point with 10 fractional bits.
    public int cameraX;
    
    /**
     * Vertical partner of cameraX, in the same fixed point. After clampCamera it lies between 0
     * and the map height less 209 pixels, and its fractional bits are zero.
     */
    public int cameraY;
    
    /**
     * Visible width in fixed point, set once to 176 pixels shifted left by 10 bits. It is passed
     * to player.anchorX to get the camera x the player asks for.
     */
    public int viewWidth;
    
    /**
     * Visible height, 208 pixels in fixed point, handed to player.anchorY in the same way.
     */
    public int viewHeight;
    
    /**
     * Horizontal follow step chosen by updateCamera: 0, +10240 or -10240, which is 10 pixels. It
     * is reset to zero at the start of every non-shake update.
     */
    private int scrollDx;
    
    /**
     * Vertical follow step: 0 or ±25600, which is 25 pixels, so vertical gaps close two and a half
     * times faster than horizontal ones.
     */
    private int scrollDy;
    
    /**
     * Camera goal in fixed point. updateCamera overwrites it from the player's anchor on every
     * call unless followTarget was set by setTarget.
     */
    private int targetX;
    
    /**
     * Vertical camera goal, kept under the same rules as targetX.
     */
    private int targetY;
    
    /**
     * When true, the camera chases the stored target instead of the player. stopFollow and
     * resetCamera clear it.
     */
    public boolean followTarget;
    
    /**
     * Splash phase 0 loads all four splash images. Each is set to null as soon as the phase
     * showing it ends, so none stay referenced after the splash.
     */
    private static Image[] splashImages = new Image[4];
    
    /**
     * Splash step from 0 to 4. Step 0 loads, steps 1 to 3 each show an image for just over a
     * second, and step 4 hands over to the sound prompt.
     */
    private int splashPhase;
    
    /**
     * Mask of the key held most recently. keyPressed sets it, and keyReleased, clearKeys and
     * resetKeyAction zero it. Unlike the ring buffer it never holds more than one key.
     */
    public int keyAction;
    
    // Ring buffer of pressed key masks.
    private static int[] keyBuffer = new int[3];
    
    /**
     * Write index of keyBuffer. pushKey stores at this slot, then advances it, wrapping at 3.
     */
    private static int keyHead = 0;
    
    /**
     * Read index of keyBuffer. When it equals keyHead the buffer is empty, so at most two unread
     * keys fit and a third push drops the oldest.
     */
    private static int keyTail = 0;
    
    /**
     * Counts frames painted by this canvas and is bumped at the top of paint. The blinking prompts
     * use GameMIDlet.frameCount instead.
     */
    public int frameCount;
    
    /**
     * True only while paint is running a frame.
     */
    private boolean painting;
    
    /**
     * Owning MIDlet; the exit row of the menu calls notifyDestroyed on it.
     */
    public GameMIDlet midlet;
    
    /**
     * Current scene, replaced by loadScene. Play and most overlay screens render it and read its
     * player.
     */
    public Scene stage;
    
    /**
     * Time stamp of the current splash frame, compared against phaseStart.
     */
    private long now;
    
    /**
     * Millisecond time at which the current splash phase began.
     */
    private long phaseStart;
    
    /**
     * True while the shake started by startScroll is running; updateCamera ignores the target
     * during that time.
     */
    private boolean scrolling;
    
    /**
     * Shake moves left, started at 4. Its parity picks the sign of each 4-pixel jolt.
     */
    private int scrollSteps;
    
    /**
     * The shake moves the horizontal axis while this is set.
     */
    public boolean movingX;
    
    /**
     * The shake moves the vertical axis while this is set.
     */
    public boolean movingY;
    
    /**
     * Menu labels. drawMainMenu lists entries menuFirst to 7, one per 16-pixel row. Before a game,
     * index 0 and index 4 hold the same label. During a game, index 0 is blank and the earlier
     * labels sit one index higher, so each cursor row's action depends on inMenu. The array is
     * rewritten by backToMenu, resetGame, drawEndScreen and drawReviveScreen.
     */
    public static final String[] menuItems = new String[] { 
        "\u8fd4\u56de\u6e38\u620f", "\u65b0\u6e38\u620f", "\u8f7d\u5165\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa", "\u58f0\u97f3 \u5173" 
    };
    
    /**
     * Zero-based chapter index shared by all screens. Titles show chapter + 1, and the chapter
     * selects the scene, story text, dialogue script and saved progress value.
     */
    public static int chapter;
    
    /**
     * Set by loadScene once the scene has been built, just before it switches to play.
     */
    private boolean stageReady;
    
    /**
     * Tells loadScene whether stage already holds a scene that must be refreshed or released.
     * loadMainMenu clears it, so the next load builds from scratch.
     */
    private boolean stageLoaded;
    
    /**
     * Selected menu row, kept between menuFirst and 7 by drawMainMenu.
     */
    private int menuCursor;
    
    /**
     * First menu row drawn and selectable; loadMainMenu sets it to 1.
     */
    private int menuFirst;
    
    /**
     * Paged text shown in states 9, 10, 18 and 30. It is loaded with loadTextWithHeader, which
     * also fills textMetrics, and set back to null when each of those screens is left.
     */
    public static String dialogText;
    
    /**
     * Scroll position in the paged text. Each page key moves it by textMetrics[1], and it goes
     * back to 0 after the last page.
     */
    private int textScroll;
    
    /**
     * Counts taunt screens confirmed since the last new game. The score screen picks one of five
     * ratings from it, and every value of 4 or more shares the last rating.
     */
    private int rank;
    
    /**
     * True while a game is in progress. It selects the in-game menu layout and changes what menu
     * rows 1 to 4 do.
     */
    private boolean inMenu;
    
    /**
     * Upward shift applied to both taunt text lines.
     */
    private int shakeOffset;
    
    /**
     * Total score at the start of the current chapter. The score screen shows score minus this
     * value as the chapter score.
     */
    private int lastScore;
    
    /**
     * Set when the splash hands over to the sound prompt. While it is set, the prompt and loading
     * screens skip their framed decorations; drawMainMenu clears it.
     */
    public static boolean pendingRedraw;
    
    /**
     * Set when the sound prompt was opened from the menu, so that answering it returns to the menu
     * rather than going on to the title screen.
     */
    private boolean returnPending;
    
    /**
     * Sound setting chosen on the sound prompt. It gates music start, stop and resume calls in
     * this class.
     */
    public static boolean soundOn;
    
    /**
     * Wipe counter. It counts up from 0 to 11 while the borders close, then stays at -1 while they
     * open.
     */
    private static int flashStep;
    
    /**
     * Frames left while the wipe borders open, counting down from 11.
     */
    private static int flashTimer;
    
    /**
     * X position held by startTransition and applied to the player once the screen is fully
     * covered.
     */
    private static int pendingX;
    
    /**
     * Y position held by startTransition for the same placement.
     */
    private static int pendingY;
    
    /**
     * Third placeAt argument held by startTransition.
     */
    private static int pendingZ;
    
    /**
     * Current screen number read by paintCurrentState. Screens switch to each other by assigning
     * it, and some assignments happen on worker threads.
     */
    public static int state;
    
    /**
     * Raised by startTransition and cleared on every wipe frame.
     */
    public static boolean loadTrigger;
    
    /**
     * Whole dialogue script of the current chapter. getLine selects one line of it by lineIndex.
     */
    public static String chapterList;
    
    /**
     * Script line being shown. GameUtils helpers split it into dialogName, dialogColor and
     * dialogBody.
     */
    public static String currentLine;
    
    /**
     * Speaker of the current line. It is compared with fixed strings to decide which portraits to
     * draw.
     */
    public static String dialogName;
    
    /**
     * Number read from the current line and passed through to the portrait's draw call.
     */
    public static int dialogColor;
    
    /**
     * Index of the dialogue line being shown. drawChapterTitle resets it to 0 when a script is
     * loaded.
     */
    public static int lineIndex;
    
    /**
     * Body of the current line, drawn two wrapped lines at a time starting at textOffset.
     */
    public static String dialogBody;
    
    /**
     * Wrapped-line offset into dialogBody. Each confirm adds 2 until the body is finished, then it
     * resets to 0 for the next line.
     */
    private int textOffset;
    
    /**
     * Position of the sliding menu decorations, which bounce between roughly 0 and 80 pixels.
     */
    private int slideOffset;
    
    /**
     * Amount added to slideOffset each frame: ±4 normally and ±8 right after a cursor move.
     */
    private int slideSpeed;
    
    /**
     * When set, the next chapter title frame increments chapter before drawing anything.
     */
    public static boolean chapterAdvance;
    
    /**
     * Five values filled by loadTextWithHeader. Index 0 is compared with index 1 to decide whether
     * a page button shows, index 1 is the page step, and indexes 1 to 4 are passed to
     * drawTextLines.
     */
    public static int[] textMetrics;
    
    /**
     * Frames since the last change of the highlight colour; it is reset to 0 on each change.
     */
    private int animTick;
    
    /**
     * Colour of the bar behind the selected menu row. It cycles through four fixed RGB values.
     */
    private int blinkColor = 7536772;
    
    /**
     * Incremented each time the cycle passes an end colour. Its parity decides whether the middle
     * colours step forward or back.
     */
    private int blinkPhase;
    
    /**
     * Title artwork, image 0 of img.bin. It is set to null when the title or menu is left and
     * reloaded on demand.
     */
    private Image titleImage;
    
    /**
     * Image 1 of img.bin, drawn on the title screen.
     */
    private Image logoImage;
    
    /**
     * Image 2 of img.bin, used by the menu, title, score and loading screens and reloaded whenever
     * it is null.
     */
    private Image bgImage;
    
    /**
     * Resource path of the per-chapter dialogue scripts.
     */
    public static String dialogPath;
    
    /**
     * Chooses which hint text drawHintScreen shows.
     */
    public static boolean useDirectionKeys;
    
    /**
     * Makes the camera chase a fixed point, given in the same 10-bit fixed point as the camera,
     * instead of the player. updateCamera keeps this target until stopFollow or resetCamera is
     * called.
     */
    public final void setTarget(int posX, int posY) {
        this.targetX = posX;
        this.targetY = posY;
        this.followTarget = true;
    }
    
    /**
     * The next updateCamera call goes back to reading the target from the player.
     */
    public final void stopFollow() {
        this.followTarget = false;
    }
    
    /**
     * Canvas entry point for one frame. It counts the frame, selects the small system font that
     * every screen relies on, lets GameUtils advance sound, and then runs the screen for the
     * current state.
     */
    public final void paint(Graphics g) {
        this.frameCount++;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.painting = true;
        GameUtils.updateSound();
        this.paintCurrentState(g);
        this.painting = false;
    }
    
    /**
     * Puts the camera straight onto the player's anchor with no easing, drops any follow target
     * and any pending step, then clamps to the map. Exceptions, such as a missing stage or player,
     * are printed and the call returns.
     */
    public final void resetCamera() {
        try {
            Sprite2 player = this.stage.player;
            this.followTarget = false;
            this.cameraX = player.anchorX(this.viewWidth);
            this.cameraY = player.anchorY(this.viewHeight);
            this.scrollDy = 0;
            this.scrollDx = 0;
            this.clampCamera();
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
    
    /**
     * Advances the camera by one frame: either one shake move or one eased step toward the target,
     * always followed by a clamp to the map.
     */
    public final void updateCamera() {
        Sprite2 player = this.stage.player;
        int layoutX = 0;
        int layoutY = 0;
        // With no explicit target, the goal is read again from the player every frame, so the
        // camera tracks a moving player.
        if (!this.followTarget) {
            this.targetX = player.anchorX(this.viewWidth);
            this.targetY = player.anchorY(this.viewHeight);
        }
        // Shake mode moves ±4 pixels per call, with the sign chosen by the parity of scrollSteps.
        // With one axis active, steps 4, 3, 2 and 1 move -4, +4, -4 and +4 pixels and cancel out.
        // With both axes active, each call decrements scrollSteps twice.
        if (this.scrolling) {
            if (this.movingY) {
                int amount = -4096;
                if (this.scrollSteps % 2 > 0) {
                    amount = 4096;
                }
                this.cameraY += amount;
                // This axis stops once its steps run out. scrolling ends only when neither axis is
                // still moving.
                if (--this.scrollSteps < 1) {
                    this.movingY = false;
                    if (!this.movingX) {
                        this.scrolling = false;
                    }
                }
            }
            if (this.movingX) {
                int amount = -4096;
                if (this.scrollSteps % 2 > 0) {
                    amount = 4096;
                }
                this.cameraX += amount;
                if (--this.scrollSteps < 1) {
                    this.movingX = false;
                    if (!this.movingY) {
                        this.scrolling = false;
                    }
                }
            }
        }
        else {
            // Follow mode: if the gap is larger than one step the camera moves a full step,
            // otherwise it snaps onto the target. For example, camera x 0 and target 30 pixels
            // (30720) go to 10, then 20 pixels; the remaining 10-pixel gap is not larger than
            // 10240, so x snaps to 30.
            this.scrollDy = 0;
            this.scrollDx = 0;
            if (this.cameraX < this.targetX) {
                if (this.targetX - this.cameraX > 10240) {
                    this.scrollDx = 10240;
                }
                else {
                    this.cameraX = this.targetX;
                }
            }
            else if (this.cameraX > this.targetX) {
                if (this.cameraX - this.targetX > 10240) {
                    this.scrollDx = -10240;
                }
                else {
                    this.cameraX = this.targetX;
                }
            }
            // The vertical axis follows the same rule with 25-pixel steps.
            if (this.cameraY < this.targetY) {
                if (this.targetY - this.cameraY > 25600) {
                    this.scrollDy = 25600;
                }
                else {
                    this.cameraY = this.targetY;
                }
            }
            else if (this.cameraY > this.targetY) {
                if (this.cameraY - this.targetY > 25600) {
                    this.scrollDy = -25600;
                }
                else {
                    this.cameraY = this.targetY;
                }
            }
            this.cameraX += this.scrollDx;
            this.cameraY += this.scrollDy;
        }
        // Clamping also drops the fraction, so every frame starts from a whole-pixel position.
        this.clampCamera();
    }
    
    /**
     * Starts a four-move shake on the chosen axes. While it runs, updateCamera ignores the target.
     */
    public final void startScroll(boolean horizontal, boolean vertical) {
        this.movingX = horizontal;
        this.movingY = vertical;
        this.scrolling = true;
        this.scrollSteps = 4;
    }
    
    /**
     * Keeps the view inside the map. The pixel position is limited to the range 0 to map size
     * minus screen size minus 1, then stored back shifted left 10 bits. For a 400-pixel map width,
     * x may reach 223, so a camera at 300 becomes 223. On a map narrower than the screen the upper
     * limit goes negative and max pins the position at 0.
     */
    private final void clampCamera() {
        int tileX = this.cameraX >> 10;
        int tileY = this.cameraY >> 10;
        int minX = Math.min(tileX, this.stage.getMapWidth() - 176 - 1);
        int clampX = Math.max(minX, 0);
        int minY = Math.min(tileY, this.stage.getMapHeight() - 208 - 1);
        int clampY = Math.max(minY, 0);
        this.cameraX = clampX << 10;
        this.cameraY = clampY << 10;
    }
    
    /**
     * Reports whether the camera has reached the target as closely as clamping allows, comparing
     * whole pixels. A target beyond the map edge counts as reached once the camera sits at that
     * edge.
     */
    public final boolean isAtTarget() {
        int curX = this.cameraX >> 10;
        int curY = this.cameraY >> 10;
        int wantX = this.targetX >> 10;
        int wantY = this.targetY >> 10;
        int minX = Math.min(wantX, this.stage.getMapWidth() - 176 - 1);
        int clampX = Math.max(minX, 0);
        int minY = Math.min(wantY, this.stage.getMapHeight() - 208 - 1);
        int clampY = Math.max(minY, 0);
        return curX == clampX && curY == clampY;
    }
    
    /**
     * Runs one frame of the splash sequence. Each phase after loading shows its picture until more
     * than 1000 ms have passed since the phase started, then advances.
     */
    public final void drawSplash(Graphics g) {
        g.setClip(0, 0, 176, 208);
        // Phase 0 draws nothing. It loads sounds and save data through initAssets and the four
        // splash images, then starts the clock for phase 1.
        if (this.splashPhase == 0) {
            this.initAssets();
            for (int i = 0; i < 4; ++i) {
                GameView.splashImages[i] = GameUtils.loadImage("/res/logo.bin", i);
            }
            this.splashPhase++;
            this.phaseStart = System.currentTimeMillis();
            return;
        }
        if (this.splashPhase == 1) {
            // Anchor 20 is TOP|LEFT, so subtracting the image size from the screen size and
            // halving it centres the image on screen.
            g.drawImage(GameView.splashImages[0], (176 - GameView.splashImages[0].getWidth()) / 2, (208 - GameView.splashImages[0].getHeight()) / 2, 20);
            this.now = System.currentTimeMillis();
            if (this.now - this.phaseStart > 1000L) {
                this.splashPhase++;
                this.phaseStart = System.currentTimeMillis();
                // Each image is released as soon as its phase ends.
                GameView.splashImages[0] = null;
            }
        }
        else if (this.splashPhase == 2) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(GameView.splashImages[2], (176 - GameView.splashImages[2].getWidth()) / 2, (208 - GameView.splashImages[2].getHeight()) / 2, 20);
            g.setColor(155, 166, 173);
            g.drawImage(GameView.splashImages[1], 15, 15, 20);
            // Anchor 17 is TOP|HCENTER. The caption is centred at x 88, 105 pixels below the top
            // plus the height of image 2.
            g.drawString("\u661f\u8fb0\u6e38\u620f\u4ee3\u7406\u53d1\u884c", 88, GameView.splashImages[2].getHeight() + 105, 17);
            this.now = System.currentTimeMillis();
            if (this.now - this.phaseStart > 1000L) {
                this.splashPhase++;
                this.phaseStart = System.currentTimeMillis();
                GameView.splashImages[1] = null;
                GameView.splashImages[2] = null;
            }
        }
        else if (this.splashPhase == 3) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(GameView.splashImages[3], (176 - GameView.splashImages[3].getWidth()) / 2, (208 - GameView.splashImages[3].getHeight()) / 2, 20);
            this.now = System.currentTimeMillis();
            if (this.now - this.phaseStart > 1000L) {
                this.splashPhase++;
                GameView.splashImages[3] = null;
            }
        }
        else if (this.splashPhase == 4) {
            // Phase 4 changes the state to the sound prompt, so the splash stops being painted.
            this.showSoundPrompt();
        }
    }
    
    // Maps a device key code to the game's key bit mask.
    private int keyToMask(int keyCode) {
        int key = 0;
        // Number keys arrive as their MIDP codes 48 to 57 (Canvas.KEY_NUM0 to KEY_NUM9). The small
        // codes are other device keys, each accepted in either sign. KEY_NUM2 and KEY_NUM8 give 4
        // and 8, which the menu reads as up and down, and KEY_NUM5 gives 16 to confirm. Codes 48
        // and 57 share 8192, and any code not listed maps to 0.
        switch (keyCode) {
            case -22:
            case 22: {
                key = 524288;
                break;
            }
            case -21:
            case 21: {
                key = 262144;
                break;
            }
            case -20:
            case 20:
            case 53: {
                key = 16;
                break;
            }
            case -6:
            case 6:
            case 56: {
                key = 8;
                break;
            }
            case -5:
            case 5:
            case 54: {
                key = 2;
                break;
            }
            case -2:
            case 2:
            case 52: {
                key = 1;
                break;
            }
            case -1:
            case 1:
            case 50: {
                key = 4;
                break;
            }
            case 35: {
                key = 32768;
                break;
            }
            case 42: {
                key = 16384;
                break;
            }
            case 48: {
                key = 8192;
                break;
            }
            case 49: {
                key = 64;
                break;
            }
            case 51: {
                key = 256;
                break;
            }
            case 55: {
                key = 2048;
                break;
            }
            case 57: {
                key = 8192;
                break;
            }
            default: {
                break;
            }
        }
        return key;
    }
    
    /**
     * Records the held key, then calls backToMenu for mask 262144; backToMenu only acts during
     * play. The mask is queued after that call has cleared the buffer, and the menu then discards
     * it because it handles no 262144. Unmapped keys queue 0, which every screen treats as no key.
     */
    public final void keyPressed(int keyCode) {
        this.keyAction = this.keyToMask(keyCode);
        if (this.keyAction == 262144) {
            this.backToMenu();
        }
        this.pushKey(this.keyAction);
    }
    
    /**
     * Only the held mask is cleared; presses already queued stay for the screens to read.
     */
    public final void keyReleased(int keyCode) {
        this.keyAction = 0;
    }
    
    /**
     * Empties the ring buffer by making head equal tail and drops the held key. Screens call it on
     * transitions so that a press meant for one screen does not act on the next.
     */
    public final void clearKeys() {
        GameView.keyHead = GameView.keyTail = this.keyAction = 0;
    }
    
    /**
     * Queues a mask, overwriting the oldest when full: head == tail means empty, so a third unread
     * push moves tail on and loses the oldest key. During play the mask also goes straight to the
     * player's combo queue, so the player receives every press even when the buffer drops one.
     */
    public final void pushKey(int k) {
        GameView.keyBuffer[GameView.keyHead] = k;
        if (++GameView.keyHead >= 3) {
            GameView.keyHead = 0;
        }
        if (GameView.keyHead == GameView.keyTail)
            if (++GameView.keyTail >= 3) {
                GameView.keyTail = 0;
            }
        if (state == 4) {
            Sprite2 player = this.stage.player;
            if (player != null) {
                Player2 p = (Player2)player;
                p.queueComboKey(k);
            }
        }
    }
    
    /**
     * Takes the oldest queued mask, or 0 when the buffer is empty. Each screen calls it once per
     * frame, so at most one press is handled per frame.
     */
    public final int popKey() {
        if (GameView.keyHead == GameView.keyTail) {
            return 0;
        }
        int k = GameView.keyBuffer[GameView.keyTail];
        if (++GameView.keyTail == 3) {
            GameView.keyTail = 0;
        }
        return k;
    }
    
    public final void resetKeyAction() {
        this.keyAction = 0;
    }
    
    /**
     * Called by the platform when the canvas leaves the screen; during play this drops into the
     * menu.
     */
    public final void hideNotify() {
        this.pauseGame();
    }
    
    /**
     * Called when the canvas is shown again; only the title screen's music is resumed.
     */
    public final void showNotify() {
        this.resumeGame();
    }
    
    /**
     * Builds the canvas in full-screen mode and loads the three img.bin images used by the title
     * and menu. It then sets the dialogue path, allocates textMetrics and starts at state 0, the
     * splash.
     */
    public GameView(GameMIDlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.painting = false;
        // A TileMap is constructed with the screen size; no reference to it is kept here.
        new TileMap(176, 208);
        // The view size is stored in fixed point so it matches the camera coordinates.
        this.viewWidth = 176 << 10;
        this.viewHeight = 208 << 10;
        this.titleImage = GameUtils.loadImage("/res/img.bin", 0);
        this.logoImage = GameUtils.loadImage("/res/img.bin", 1);
        this.bgImage = GameUtils.loadImage("/res/img.bin", 2);
        GameView.dialogPath = "/res/dialoge.bin";
        GameView.textMetrics = new int[5];
        GameView.state = 0;
    }
    
    /**
     * Draws one frame of the main menu: panel, rows, highlight and sliding decorations. It then
     * handles at most one key: masks 4 and 8 move the cursor, and 16 or 524288 activate the
     * selected row. What each row does depends on inMenu, because menuItems is laid out
     * differently before and during a game.
     */
    private void drawMainMenu(Graphics g) {
        // Reaching the menu ends the reduced drawing mode that the splash set up for the prompt
        // and loading screens.
        if (GameView.pendingRedraw) {
            GameView.pendingRedraw = false;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // resetGame sets bgImage to null, so it is reloaded here. A load failure only prints a
        // message.
        if (this.bgImage == null) {
            try {
                this.bgImage = GameUtils.loadImage("/res/img.bin", 2);
            }
            catch (Exception ex) {
                System.out.println("\u627e\u4e0d\u5230\u6587\u4ef6");
            }
        }
        g.drawImage(this.bgImage, 13, 3, 0);
        // The clip is set first so that drawBackdrop, which fills the whole screen, paints only
        // the menu panel.
        g.setClip(48, 71, 83, 134);
        this.drawBackdrop(g, 208, 1114146, 1);
        g.setClip(0, 0, 176, 208);
        // Rows start at menuFirst, so index 0 is never listed. Row i is drawn at y 65 + 16 * i.
        for (int i = this.menuFirst; i < 8; ++i) {
            if (i == this.menuCursor) {
                // Highlight cycle over four colours, call them c0 to c3 in switch order. A change
                // waits two frames, or four at c3. From blinkPhase 0 the sequence runs c0, c1, c0,
                // c1, c2, c3, c2, c1, c0, c1, c2 and so on. The cycle advances only on frames
                // where the selected row is drawn.
                switch (this.blinkColor) {
                    case 7536772: {
                        if (++this.animTick % 2 == 0) {
                            this.animTick = 0;
                            this.blinkColor = 9896073;
                            ++this.blinkPhase;
                            break;
                        }
                        break;
                    }
                    case 9896073: {
                        if (this.blinkPhase % 2 == 0) {
                            if (++this.animTick % 2 == 0) {
                                this.animTick = 0;
                                this.blinkColor = 12321470;
                                break;
                            }
                            break;
                        }
                        else {
                            if (++this.animTick % 2 == 0) {
                                this.animTick = 0;
                                this.blinkColor = 7536772;
                                break;
                            }
                            break;
                        }
                    }
                    case 12321470: {
                        if (this.blinkPhase % 2 == 0) {
                            if (++this.animTick % 2 == 0) {
                                this.animTick = 0;
                                this.blinkColor = 14690755;
                                break;
                            }
                            break;
                        }
                        else {
                            if (++this.animTick % 2 == 0) {
                                this.animTick = 0;
                                this.blinkColor = 9896073;
                                break;
                            }
                            break;
                        }
                    }
                    case 14690755: {
                        if (++this.animTick % 4 == 0) {
                            this.animTick = 0;
                            this.blinkColor = 12321470;
                            ++this.blinkPhase;
                            break;
                        }
                        break;
                    }
                }
                g.setColor(this.blinkColor);
                // The bar starts 2 pixels above the text row and is as tall as the row spacing, so
                // consecutive rows tile without gaps.
                g.fillRect(46, 65 + i * 16 - 2, 83, 16);
                GameUtils.drawOutlinedText(g, GameView.menuItems[i], 88, 65 + i * 16, 17, 15360, 16580429);
            }
            else {
                GameUtils.drawOutlinedText(g, GameView.menuItems[i], 88, 65 + i * 16, 17, 2294093, 43520);
            }
        }
        // Four one-pixel lines in different colours form a border strip above the list. The next
        // blocks draw the same pattern below and at both sides, each clipped to its own strip.
        g.setClip(63, 69, 50, 4);
        g.setColor(18432);
        g.fillRect(63, 69, 50, 1);
        g.setColor(7460390);
        g.fillRect(63, 70, 50, 1);
        g.setColor(36864);
        g.fillRect(63, 71, 50, 1);
        g.setColor(3211336);
        g.fillRect(63, 72, 50, 1);
        g.setClip(63, 201, 50, 4);
        g.setColor(18432);
        g.fillRect(63, 204, 50, 1);
        g.setColor(7460390);
        g.fillRect(63, 203, 50, 1);
        g.setColor(36864);
        g.fillRect(63, 202, 50, 1);
        g.setColor(3211336);
        g.fillRect(63, 201, 50, 1);
        g.setClip(127, 93, 3, 114);
        g.setColor(36095);
        g.fillRect(127, 93, 1, 114);
        g.setColor(16777215);
        g.fillRect(128, 93, 1, 114);
        g.setColor(36095);
        g.fillRect(129, 93, 1, 114);
        g.setClip(46, 93, 3, 114);
        g.setColor(36095);
        g.fillRect(46, 93, 1, 114);
        g.setColor(16777215);
        g.fillRect(47, 93, 1, 114);
        g.setColor(36095);
        g.fillRect(48, 93, 1, 114);
        // Sliding decoration: while slideOffset is between 0 and 79, it moves by slideSpeed and
        // two icon pairs are drawn travelling in opposite directions. Past either end, the speed
        // is set to ±4 back toward the range and no icons are drawn that frame. For example, 76 at
        // speed 8 draws at 84; the next frame sets -4 and moves to 80, the frame after moves to
        // 76, and drawing resumes.
        if (this.slideOffset < 80 && this.slideOffset >= 0) {
            this.slideOffset += this.slideSpeed;
            Scene.hudIcons.draw(g, 42, 86 + this.slideOffset, 28);
            Scene.hudIcons.draw(g, 45, 98 + this.slideOffset, 29);
            Scene.hudIcons.draw(g, 123, 166 - this.slideOffset, 28);
            Scene.hudIcons.draw(g, 126, 178 - this.slideOffset, 29);
        }
        else if (this.slideOffset >= 80) {
            this.slideSpeed = -4;
            this.slideOffset += this.slideSpeed;
        }
        else if (this.slideOffset < 0) {
            this.slideSpeed = 4;
            this.slideOffset += this.slideSpeed;
        }
        Scene.hudIcons.draw(g, 44, 67, 32769);
        Scene.hudIcons.draw(g, 44, 187, 49153);
        Scene.hudIcons.draw(g, 113, 67, 1);
        Scene.hudIcons.draw(g, 113, 187, 16385);
        Scene.hudIcons.draw(g, 45, 86, 18);
        Scene.hudIcons.draw(g, 45, 180, 16402);
        // Input is handled after drawing, so this frame's picture is complete even when the state
        // changes.
        int key = this.popKey();
        if (key == 4) {
            // A cursor move sets the slide speed to 8 in its current direction.
            if (this.slideSpeed < 0) {
                this.slideSpeed = -8;
            }
            else {
                this.slideSpeed = 8;
            }
            --this.menuCursor;
            // The cursor stops at menuFirst and at 7 instead of wrapping.
            if (this.menuCursor < this.menuFirst) {
                this.menuCursor = this.menuFirst;
                return;
            }
        }
        else if (key == 8) {
            if (this.slideSpeed < 0) {
                this.slideSpeed = -8;
            }
            else {
                this.slideSpeed = 8;
            }
            ++this.menuCursor;
            if (this.menuCursor >= 8) {
                this.menuCursor = 7;
                return;
            }
        }
        else if (key == 16 || key == 524288) {
            // Keys are cleared before acting so the confirming press is not read again by the next
            // screen.
            this.clearKeys();
            switch (this.menuCursor) {
                case 0: {
                    GameView.state = 4;
                    return;
                }
                // Row 1: during a game, it resumes play. Otherwise a saved score (save field 6
                // above 0) leads to the overwrite prompt, state 29. With no save, a new game
                // starts: score, rank and player flags are reset, chapter goes to 0, and state 18
                // shows story text 4 of string.bin.
                case 1: {
                    if (this.inMenu) {
                        GameView.state = 4;
                        return;
                    }
                    if (GameUtils.getSaveField(6) > 0) {
                        GameView.state = 29;
                        return;
                    }
                    Sprite2.score = 0;
                    Player2.bonusCollected = false;
                    Player2.spinning = false;
                    Effect.activeCount = 0;
                    this.rank = 0;
                    GameView.state = 18;
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 4, GameView.textMetrics);
                    this.textScroll = 0;
                    this.titleImage = null;
                    GameView.chapter = 0;
                    return;
                }
                // Row 2 during a game starts a new game the same way, going through the overwrite
                // prompt when a save exists. This path also zeroes the stage duration and drops
                // the camera target.
                case 2: {
                    if (this.inMenu) {
                        if (GameUtils.getSaveField(6) > 0) {
                            GameView.state = 29;
                            return;
                        }
                        Effect.activeCount = 0;
                        this.stage.duration = 0;
                        Sprite2.score = 0;
                        Player2.bonusCollected = false;
                        Player2.spinning = false;
                        this.rank = 0;
                        GameView.state = 18;
                        GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 4, GameView.textMetrics);
                        this.textScroll = 0;
                        this.titleImage = null;
                        GameView.chapter = 0;
                        this.stopFollow();
                        return;
                    }
                    // Row 2 before a game loads the save. A saved score resets the stage counters
                    // and takes chapter and score from save fields 0 and 6. lastScore is set to
                    // match, so the chapter score starts at 0, and state 15 shows the chapter
                    // title. Without a save the no-save screen, state 26, follows.
                    Scene.loadStep = 0;
                    this.titleImage = null;
                    GameUtils.loadSaveData();
                    if (GameUtils.getSaveField(6) > 0) {
                        Effect.activeCount = 0;
                        if (this.stage != null) {
                            this.stage.duration = 0;
                            this.stage.waveType = 0;
                            this.stage.repeats = 0;
                            this.stage.waveRow = 0;
                            this.stage.waveFallbackX = 0;
                            this.stage.phase = 0;
                        }
                        this.stopFollow();
                        GameView.chapter = GameUtils.getSaveField(0);
                        Sprite2.score = GameUtils.getSaveField(6);
                        this.lastScore = Sprite2.score;
                        GameView.state = 15;
                        return;
                    }
                    GameView.state = 26;
                    return;
                }
                // Row 3 is the load path during a game. Before a game it opens the sound prompt,
                // and returnPending brings the prompt back to this menu.
                case 3: {
                    if (this.inMenu) {
                        Scene.loadStep = 0;
                        this.titleImage = null;
                        GameUtils.loadSaveData();
                        if (GameUtils.getSaveField(6) > 0) {
                            Effect.activeCount = 0;
                            if (this.stage != null) {
                                this.stage.duration = 0;
                                this.stage.waveType = 0;
                                this.stage.repeats = 0;
                                this.stage.waveRow = 0;
                                this.stage.waveFallbackX = 0;
                                this.stage.phase = 0;
                            }
                            this.stopFollow();
                            GameView.chapter = GameUtils.getSaveField(0);
                            Sprite2.score = GameUtils.getSaveField(6);
                            this.lastScore = Sprite2.score;
                            GameView.state = 15;
                            return;
                        }
                        GameView.state = 26;
                        return;
                    }
                    this.returnPending = true;
                    GameView.state = 23;
                    return;
                }
                // Row 4 opens the sound prompt during a game. Before a game it repeats row 1's
                // new-game path.
                case 4: {
                    if (this.inMenu) {
                        this.returnPending = true;
                        GameView.state = 23;
                        return;
                    }
                    if (GameUtils.getSaveField(6) > 0) {
                        GameView.state = 29;
                        return;
                    }
                    Sprite2.score = 0;
                    Player2.bonusCollected = false;
                    Player2.spinning = false;
                    Effect.activeCount = 0;
                    this.rank = 0;
                    GameView.state = 18;
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 4, GameView.textMetrics);
                    this.textScroll = 0;
                    this.titleImage = null;
                    GameView.chapter = 0;
                    return;
                }
                // Rows 5 and 6 show paged texts 0 and 1 of string.bin in states 9 and 10. Row 7
                // ends the MIDlet.
                case 5: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 0, GameView.textMetrics);
                    this.titleImage = null;
                    this.textScroll = 0;
                    GameView.state = 9;
                    return;
                }
                case 6: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 1, GameView.textMetrics);
                    this.titleImage = null;
                    this.textScroll = 0;
                    GameView.state = 10;
                    return;
                }
                case 7: {
                    this.titleImage = null;
                    this.midlet.notifyDestroyed();
                    return;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Runs on the worker thread started from the title screen: menu rows take the pre-game
     * meaning, and the menu resources are loaded.
     */
    private void openMainMenu() {
        this.inMenu = false;
        this.loadMainMenu();
    }
    
    /**
     * Zeroes the stage's duration, wave and phase counters and the active effect count, and drops
     * the camera target. If a player exists, it restores the health value to 68 and clears the
     * bonus and spin flags. It is used before a revive and when a lost run returns to the menu.
     */
    private void resetProgress() {
        Effect.activeCount = 0;
        if (this.stage != null) {
            this.stage.duration = 0;
            this.stage.waveType = 0;
            this.stage.repeats = 0;
            this.stage.waveRow = 0;
            this.stage.waveFallbackX = 0;
            this.stage.phase = 0;
        }
        this.stopFollow();
        if (this.stage.player != null) {
            Player2.health2 = 68;
            Player2.bonusCollected = false;
            Player2.spinning = false;
        }
    }
    
    /**
     * Runs on a worker thread after story or dialogue screens. It drops the title and menu images,
     * clears player flags, switches the menu to the in-game layout and sets save fields 2 and 4 to
     * 0 without calling storeSaveData. It then loads the scene for the current chapter.
     */
    private void resetGame() {
        this.titleImage = null;
        this.bgImage = null;
        this.logoImage = null;
        Player2.dialogShown = false;
        Player2.spinning = false;
        Player2.bonusCollected = false;
        Effect.activeCount = 0;
        this.inMenu = true;
        GameView.menuItems[0] = "";
        GameView.menuItems[1] = "\u8fd4\u56de\u6e38\u620f";
        GameView.menuItems[2] = "\u65b0\u6e38\u620f";
        GameView.menuItems[3] = "\u8f7d\u5165\u6e38\u620f";
        GameView.menuItems[4] = "\u58f0\u97f3\u8bbe\u7f6e";
        GameView.menuItems[5] = "\u5e2e\u52a9";
        GameView.menuItems[6] = "\u5173\u4e8e";
        GameView.menuItems[7] = "\u9000\u51fa";
        GameView.menuItems[8] = "\u58f0\u97f3 \u5173";
        PlayerSprite.unlocked = false;
        this.stopFollow();
        GameUtils.setSaveField(2, 0);
        GameUtils.setSaveField(4, 0);
        // On success loadScene sets state 4 itself, so play begins as soon as this returns.
        this.loadScene(GameView.chapter);
    }
    
    /**
     * Paged help text for states 9 and 10. drawTextLines reports whether the last page is showing.
     * Mask 262144 turns the page, going back to the first page after the last; 524288 frees the
     * text and returns to the menu with the sliders restarted.
     */
    private void drawInfoText(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The more-pages flag is true only while textMetrics[0] exceeds textMetrics[1].
        GameUtils.drawPageButtons(g, 176, 208, GameView.textMetrics[0] > GameView.textMetrics[1], true);
        g.setClip(12, 13, 151, 173);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 12, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 12, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 13, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 14, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 15, 122, 1);
        g.setClip(27, 184, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 184, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 185, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 186, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 187, 122, 1);
        g.setClip(162, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(165, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(164, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(163, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(162, 30, 1, 148);
        g.setClip(10, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(10, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(11, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(12, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(13, 30, 1, 148);
        Scene.hudIcons.draw(g, 149, 170, 16385);
        Scene.hudIcons.draw(g, 149, 10, 1);
        Scene.hudIcons.draw(g, 8, 10, 32769);
        Scene.hudIcons.draw(g, 8, 170, 49153);
        g.setColor(135, 112, 83);
        g.setClip(0, 0, 176, 208);
        // The text is drawn starting at textScroll, using the page size and layout values from
        // textMetrics and anchor 20 (TOP|LEFT).
        boolean reachedEnd = GameUtils.drawTextLines(g, GameView.dialogText, this.textScroll, GameView.textMetrics[1], GameView.textMetrics[2], GameView.textMetrics[3], GameView.textMetrics[4], 20);
        int key = this.popKey();
        if (key == 262144) {
            if (reachedEnd) {
                this.textScroll = 0;
            }
            else {
                this.textScroll += GameView.textMetrics[1];
            }
            this.clearKeys();
            return;
        }
        if (key == 524288) {
            this.textScroll = 0;
            GameView.state = 2;
            this.slideOffset = 0;
            this.slideSpeed = 4;
            GameView.dialogText = null;
            this.clearKeys();
        }
    }
    
    /**
     * Dialogue card for chapters 0, 3 and 4 (state 14). It draws the speaker name and two wrapped
     * body lines starting at textOffset, with portraits chosen by exact comparison of the name
     * with fixed strings. A confirm key shows the next two lines, or the next script line once the
     * body is finished. When the script ends, the chapter scene loads on a worker thread behind
     * the loading screen.
     */
    private void drawChapterCard(Graphics g) {
        boolean textFinished = false;
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(12, 98, 151, 85);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setColor(7536822);
        g.fillRect(26, 106, 58, 16);
        g.setColor(0);
        g.fillRect(26, 106, 1, 1);
        g.fillRect(83, 106, 1, 1);
        g.fillRect(26, 121, 1, 1);
        g.fillRect(83, 121, 1, 1);
        g.setClip(27, 98, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 98, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 99, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 100, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 101, 122, 1);
        g.setClip(27, 182, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 182, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 183, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 184, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 185, 122, 1);
        g.setClip(162, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(165, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(164, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(163, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(162, 116, 1, 52);
        g.setClip(10, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(10, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(11, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(12, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(13, 116, 1, 52);
        Scene.hudIcons.draw(g, 149, 96, 1);
        Scene.hudIcons.draw(g, 149, 168, 16385);
        Scene.hudIcons.draw(g, 8, 96, 32769);
        Scene.hudIcons.draw(g, 8, 168, 49153);
        Scene.hudIcons.draw(g, 134, 166, 17);
        // Any other chapter draws no text, so textFinished stays false and a confirm only advances
        // textOffset.
        switch (GameView.chapter) {
            case 0: {
                g.setClip(12, 98, 151, 85);
                int lineH = g.getFont().getHeight() + 2;
                GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
                textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
                // Animation 33 is loaded again each frame it is drawn, just before it is fetched.
                if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                    Animation.load(33, 0);
                    Animation portrait = Animation.get(33);
                    portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                    Scene.hudIcons.draw(g, 68, 91, 13);
                    break;
                }
                break;
            }
            case 3: {
                g.setClip(12, 98, 151, 85);
                int lineH = g.getFont().getHeight() + 2;
                GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
                textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
                if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                    Animation.load(33, 0);
                    Animation portrait = Animation.get(33);
                    portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                    Scene.hudIcons.draw(g, 68, 91, 13);
                }
                if (GameView.dialogName.compareTo("\u6765\u6602\u90a3\u591a") == 0) {
                    Animation.load(34, 0);
                    Animation portrait = Animation.get(34);
                    // This second portrait is drawn further right, with the top bit of the draw
                    // value set.
                    portrait.draw(g, 118, 98, GameView.dialogColor | 0x80000000, 0, 0);
                    Scene.hudIcons.draw(g, 99, 91, 32781);
                    break;
                }
                break;
            }
            case 4: {
                g.setClip(12, 98, 151, 85);
                int lineH = g.getFont().getHeight() + 2;
                GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
                textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
                if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                    Animation.load(33, 0);
                    Animation portrait = Animation.get(33);
                    portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                    Scene.hudIcons.draw(g, 68, 91, 13);
                }
                if (GameView.dialogName.compareTo("\u65af\u666e\u6797\u7279") == 0) {
                    Scene.cardPortrait.draw(g, 84, 35, 32768);
                    Scene.hudIcons.draw(g, 99, 91, 32781);
                    break;
                }
                break;
            }
        }
        // Input is read after drawing, so the last two lines of a body are visible before the
        // press that moves on.
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            if (textFinished) {
                this.textOffset = 0;
                ++GameView.lineIndex;
                GameView.currentLine = GameUtils.getLine(GameView.chapterList, GameView.lineIndex);
                if (GameView.chapter != 4) {
                    if (GameView.currentLine != null) {
                        GameView.dialogName = GameUtils.getTextBeforePercent(GameView.currentLine);
                        GameView.dialogColor = GameUtils.getDigitAfterPercent(GameView.currentLine);
                        GameView.dialogBody = GameUtils.getTextAfterPercent(GameView.currentLine);
                        return;
                    }
                }
                else if (GameView.lineIndex < 3 && GameView.currentLine != null) {
                    GameView.dialogName = GameUtils.getTextBeforePercent(GameView.currentLine);
                    GameView.dialogColor = GameUtils.getDigitAfterPercent(GameView.currentLine);
                    GameView.dialogBody = GameUtils.getTextAfterPercent(GameView.currentLine);
                    return;
                }
                // End of the script: all dialogue strings are dropped, and chapter 4 also sets
                // player mode 1 before its scene loads.
                GameView.currentLine = (GameView.dialogBody = (GameView.dialogName = (GameView.chapterList = null)));
                if (GameView.chapter == 4) {
                    PlayerSprite.mode = 1;
                }
                // Load progress restarts at 0 before the loading state is set. resetGame then runs
                // on a new thread, so paint keeps drawing the bar meanwhile.
                Scene.loadStep = 0;
                GameView.state = 17;
                Thread worker = new Thread() {
                    private final GameView outer;
                    {
                        this.outer = GameView.this;
                    }
                    public final void run() {
                        GameView.resetGameTask(this.outer);
                    }
                };
                worker.start();
            }
            else {
                // The body is not finished, so the view moves down two wrapped lines.
                this.textOffset += 2;
            }
        }
        // The indicator icon drops one pixel on one frame in every five of the MIDlet counter. The
        // continue text shows on three frames out of every five.
        if (GameMIDlet.frameCount % 5 == 1) {
            Scene.hudIcons.draw(g, 158, 190 + GameMIDlet.frameCount % 5, 2);
        }
        else {
            Scene.hudIcons.draw(g, 158, 190, 2);
        }
        g.setClip(0, 0, 176, 208);
        if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
            GameUtils.drawOutlinedText(g, "\u63095\u952e\u7ee7\u7eed", 88, 206, 33, 15360, 16580429);
        }
    }
    
    /**
     * Chapter title card (state 15). A pending chapterAdvance first increments chapter, so the
     * number drawn is already the new one. A confirm leads either to the chapter's dialogue
     * (chapters 0, 3 and 4, state 14) or to its story text (state 18).
     */
    private void drawChapterTitle(Graphics g) {
        if (GameView.chapterAdvance) {
            GameView.nextChapter();
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(12, 89, 151, 30);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 88, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 88, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 89, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 90, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 91, 122, 1);
        g.setClip(27, 118, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 118, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 119, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 120, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 121, 122, 1);
        Scene.hudIcons.draw(g, 149, 86, 1);
        Scene.hudIcons.draw(g, 149, 104, 16385);
        Scene.hudIcons.draw(g, 8, 86, 32769);
        Scene.hudIcons.draw(g, 8, 104, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, new StringBuffer().append("\u7b2c ").append(GameView.chapter + 1).append(" \u7ae0").toString(), 88, 98, 17, 15360, 16580429);
        if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
            GameUtils.drawOutlinedText(g, "\u63095\u952e\u7ee7\u7eed", 88, 206, 33, 15360, 16580429);
        }
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            if (GameView.chapter == 0 || GameView.chapter == 3 || GameView.chapter == 4) {
                GameView.lineIndex = 0;
                GameView.chapterList = GameUtils.loadText(GameView.dialogPath, GameView.chapter);
                GameView.currentLine = GameUtils.getLine(GameView.chapterList, GameView.lineIndex);
                GameView.dialogName = GameUtils.getTextBeforePercent(GameView.currentLine);
                GameView.dialogColor = GameUtils.getDigitAfterPercent(GameView.currentLine);
                GameView.dialogBody = GameUtils.getTextAfterPercent(GameView.currentLine);
                GameView.state = 14;
                return;
            }
            // Chapter 7 sets player mode 2 before its story text is shown.
            if (GameView.chapter == 7) {
                PlayerSprite.mode = 2;
            }
            Scene.loadStep = 0;
            GameView.state = 18;
            // Story text chosen per chapter from string.bin: chapter 1 uses entry 3, 2 uses 5, 5
            // uses 6, 6 uses 7 and 7 uses 8.
            switch (GameView.chapter) {
                case 1: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 3, GameView.textMetrics);
                    this.textScroll = 0;
                    return;
                }
                case 2: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 5, GameView.textMetrics);
                    this.textScroll = 0;
                    return;
                }
                case 5: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 6, GameView.textMetrics);
                    this.textScroll = 0;
                    return;
                }
                case 6: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 7, GameView.textMetrics);
                    this.textScroll = 0;
                    return;
                }
                case 7: {
                    GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 8, GameView.textMetrics);
                    this.textScroll = 0;
                    break;
                }
            }
        }
    }
    
    /**
     * Sound question (state 23). Mask 262144 turns sound on and 524288 turns it off, and either
     * answer closes the prompt. When opened from the menu (returnPending) it returns there. After
     * the splash it starts sound 0 if sound is on and moves to the title screen, state 24.
     */
    private void drawSoundPrompt(Graphics g) {
        // The fill is 400 pixels tall, more than the 208-pixel screen, so the whole screen is
        // blanked.
        GameUtils.fillClipRect(g, 0, 0, 176, 400, 0);
        GameUtils.drawYesNoButtons(g, 176, 208, true, true);
        g.setColor(16580429);
        // While pendingRedraw is set, as it is on the first prompt after the splash, the framed
        // panel is skipped and only the question is drawn.
        if (!GameView.pendingRedraw) {
            g.setClip(12, 89, 151, 30);
            this.drawBackdrop(g, 208, 3479370, 1);
            g.setClip(27, 88, 122, 4);
            g.setColor(18432);
            g.fillRect(27, 88, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 89, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 90, 122, 1);
            g.setColor(3211336);
            g.fillRect(27, 91, 122, 1);
            g.setClip(27, 118, 122, 4);
            g.setColor(3211336);
            g.fillRect(27, 118, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 119, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 120, 122, 1);
            g.setColor(18432);
            g.fillRect(27, 121, 122, 1);
            Scene.hudIcons.draw(g, 149, 86, 1);
            Scene.hudIcons.draw(g, 149, 104, 16385);
            Scene.hudIcons.draw(g, 8, 86, 32769);
            Scene.hudIcons.draw(g, 8, 104, 49153);
        }
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u6548", 88, 98, 17, 15360, 16580429);
        int key = this.popKey();
        boolean handled = false;
        switch (key) {
            case 262144: {
                GameView.soundOn = true;
                handled = true;
                break;
            }
            case 524288: {
                GameView.soundOn = false;
                handled = true;
                break;
            }
        }
        if (handled) {
            if (this.returnPending) {
                this.returnPending = false;
                GameView.state = 2;
                this.slideOffset = 0;
                this.slideSpeed = 4;
            }
            else {
                if (GameView.soundOn) {
                    GameUtils.playSound(0, -1);
                }
                GameView.state = 24;
            }
            // Keys are cleared only once an answer has been taken; any other press is simply used
            // up by popKey.
            this.clearKeys();
        }
    }
    
    /**
     * Taunt overlay (state 7) on the live stage: a boss portrait and two fixed lines of text. A
     * confirm increments rank, which moves the score-screen rating one entry further down its
     * list, and continues to the revive screen, state 25.
     */
    private void drawTaunt(Graphics g) {
        this.stage.render(g);
        if (GameMIDlet.frameCount % 5 == 1) {
            Scene.hudIcons.draw(g, 158, 190 + GameMIDlet.frameCount % 5, 2);
        }
        else {
            Scene.hudIcons.draw(g, 158, 190, 2);
        }
        Scene.bossPortrait.draw(g, 49, 22, 0);
        g.setClip(12, 98, 151, 85);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 98, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 98, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 99, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 100, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 101, 122, 1);
        g.setClip(27, 182, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 182, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 183, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 184, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 185, 122, 1);
        g.setClip(162, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(165, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(164, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(163, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(162, 116, 1, 52);
        g.setClip(10, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(10, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(11, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(12, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(13, 116, 1, 52);
        Scene.hudIcons.draw(g, 149, 168, 16385);
        Scene.hudIcons.draw(g, 149, 96, 1);
        Scene.hudIcons.draw(g, 8, 96, 32769);
        Scene.hudIcons.draw(g, 8, 168, 49153);
        g.setClip(0, 0, 176, 208);
        g.setColor(16580429);
        GameUtils.drawOutlinedText(g, "\u54c8\uff0c\u8fd8\u591f\u80c6\u6765\u6311\u6218\u6211", 88, 108 - this.shakeOffset, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u4e48\uff1f\u4f60\u5dee\u5f97\u592a\u8fdc\u4e86\uff01", 23, 124 - this.shakeOffset, 0, 15360, 16580429);
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            ++this.rank;
            GameView.state = 25;
        }
    }
    
    /**
     * Ignores all of its parameters and fills the whole screen with one colour. Every caller sets
     * a clip first, so only the clipped panel is painted.
     */
    public final void drawBackdrop(Graphics g, int w, int h, int lineGap) {
        g.setColor(3342406);
        g.fillRect(0, 0, 176, 208);
    }
    
    /**
     * Resets input and loads shared scene resources. It then shows the main menu at row 1 with
     * chapter 0, and clears stageLoaded so the next loadScene builds a new scene instead of
     * reusing one.
     */
    private void loadMainMenu() {
        this.clearKeys();
        Scene.loadResources();
        this.stopFollow();
        GameView.chapter = 0;
        this.stageLoaded = false;
        this.menuFirst = 1;
        this.menuCursor = 1;
        GameView.state = 2;
        this.slideOffset = 0;
        this.slideSpeed = 4;
    }
    
    /**
     * Builds or refreshes the scene for index. A loaded scene with the same Scene.sceneId only
     * gets updateViews. For a different one, the old scene is released and the new one loaded,
     * with the usage reset calls of Animation and Sprite before the load and their release calls
     * after it. Any exception is printed and the state is left as it was.
     */
    private void loadScene(int index) {
        this.stageReady = false;
        try {
            if (this.stageLoaded) {
                if (Scene.sceneId == index) {
                    this.stage.updateViews();
                }
                else {
                    Animation.resetUsage();
                    Sprite.resetUsage();
                    this.stage.release();
                    this.stage = Scene.loadScene(this, index);
                    Animation.releaseUnused();
                    Sprite.disposeUnused();
                }
            }
            else {
                this.stage = Scene.loadScene(this, index);
            }
            // A failing stage reset is printed but does not stop the switch to play.
            try {
                this.stage.reset();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            this.stageLoaded = true;
            this.stageReady = true;
            if (this.stageReady) {
                GameView.state = 4;
                this.resetKeyAction();
            }
            return;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return;
        }
    }
    
    /**
     * Opens the in-game menu, but only from play (state 4). The labels take the in-game layout,
     * inMenu is set and input is cleared. keyPressed calls it for mask 262144.
     */
    public final void backToMenu() {
        if (GameView.state == 4) {
            this.inMenu = true;
            GameView.menuItems[0] = "";
            GameView.menuItems[1] = "\u8fd4\u56de\u6e38\u620f";
            GameView.menuItems[2] = "\u65b0\u6e38\u620f";
            GameView.menuItems[3] = "\u8f7d\u5165\u6e38\u620f";
            GameView.menuItems[4] = "\u58f0\u97f3\u8bbe\u7f6e";
            GameView.menuItems[5] = "\u5e2e\u52a9";
            GameView.menuItems[6] = "\u5173\u4e8e";
            GameView.menuItems[7] = "\u9000\u51fa";
            GameView.menuItems[8] = "\u58f0\u97f3 \u5173";
            GameView.state = 2;
            this.slideOffset = 0;
            this.slideSpeed = 4;
            this.clearKeys();
        }
    }
    
    /**
     * Moves to the sound prompt in its reduced drawing mode; the splash calls this at its last
     * phase.
     */
    public final void showSoundPrompt() {
        GameView.state = 23;
        GameView.pendingRedraw = true;
    }
    
    /**
     * Loads three sounds from sound.bin, calls initSaveData with 12 and reads any stored save. The
     * splash runs it once, in phase 0.
     */
    public final void initAssets() {
        GameUtils.loadSounds(3, "/res/sound.bin");
        GameUtils.initSaveData(12);
        GameUtils.loadSaveData();
    }
    
    /**
     * Sends the frame to the screen for the current state. States 1, 3, 5, 6, 8, 11, 12, 27 and
     * any others without a case draw nothing. An exception from any screen is printed together
     * with the state number, and the frame ends without further drawing.
     */
    public final void paintCurrentState(Graphics g) {
        try {
            switch (GameView.state) {
                case 0: {
                    this.drawSplash(g);
                    break;
                }
                case 2: {
                    this.drawMainMenu(g);
                    break;
                }
                case 4: {
                    // Play: the stage advances one tick. If that tick changed the state, queued
                    // keys are dropped before the new screen reads them; the stage is still
                    // rendered this frame.
                    this.stage.update();
                    if (GameView.state != 4) {
                        this.clearKeys();
                    }
                    this.stage.render(g);
                    break;
                }
                case 7: {
                    this.drawTaunt(g);
                    break;
                }
                case 9:
                case 10: {
                    this.drawInfoText(g);
                    break;
                }
                case 13: {
                    this.drawEndScreen(g);
                    break;
                }
                case 14: {
                    this.drawChapterCard(g);
                    break;
                }
                case 15: {
                    this.drawChapterTitle(g);
                    break;
                }
                case 16: {
                    this.drawFlashTransition(g);
                    break;
                }
                case 17: {
                    this.drawLoading(g);
                    break;
                }
                case 18: {
                    this.drawStoryText(g);
                    break;
                }
                case 19: {
                    this.drawCardNeeded(g);
                    break;
                }
                case 20: {
                    this.drawBossDialog(g);
                    break;
                }
                case 21: {
                    this.drawScoreScreen(g);
                    break;
                }
                case 22: {
                    this.drawHintScreen(g);
                    break;
                }
                case 23: {
                    this.drawSoundPrompt(g);
                    break;
                }
                case 24: {
                    this.drawTitleScreen(g);
                    break;
                }
                case 25: {
                    this.drawReviveScreen(g);
                    break;
                }
                case 26: {
                    this.drawNoSaveScreen(g);
                    break;
                }
                case 28: {
                    this.drawWarningScreen(g);
                    break;
                }
                case 29: {
                    this.drawOverwriteConfirm(g);
                    break;
                }
                case 30: {
                    this.drawEndingText(g);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("Exception: painting err: _state = ").append(GameView.state).append("  info = ").append(ex).toString());
        }
    }
    
    /**
     * Closing paged text (state 30). Paging works as in the help text, but the exit key frees the
     * text and leads to the score screen, state 21.
     */
    private void drawEndingText(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        GameUtils.drawPageButtons(g, 176, 208, GameView.textMetrics[0] > GameView.textMetrics[1], true);
        g.setClip(12, 13, 151, 173);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 12, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 12, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 13, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 14, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 15, 122, 1);
        g.setClip(27, 184, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 184, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 185, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 186, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 187, 122, 1);
        g.setClip(162, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(165, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(164, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(163, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(162, 30, 1, 148);
        g.setClip(10, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(10, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(11, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(12, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(13, 30, 1, 148);
        Scene.hudIcons.draw(g, 149, 170, 16385);
        Scene.hudIcons.draw(g, 149, 10, 1);
        Scene.hudIcons.draw(g, 8, 10, 32769);
        Scene.hudIcons.draw(g, 8, 170, 49153);
        g.setColor(135, 112, 83);
        g.setClip(0, 0, 176, 208);
        boolean reachedEnd = GameUtils.drawTextLines(g, GameView.dialogText, this.textScroll, GameView.textMetrics[1], GameView.textMetrics[2], GameView.textMetrics[3], GameView.textMetrics[4], 20);
        int key = this.popKey();
        if (key == 262144) {
            if (reachedEnd) {
                this.textScroll = 0;
            }
            else {
                this.textScroll += GameView.textMetrics[1];
            }
            this.clearKeys();
            return;
        }
        if (key == 524288) {
            GameView.dialogText = null;
            GameView.state = 21;
            this.clearKeys();
        }
    }
    
    /**
     * Confirms overwriting a save (state 29). Mask 262144 starts a new game at chapter 0 with
     * story text 4, zeroing score, lastScore, rank, player flags and stage counters; 524288
     * returns to the menu. No save data is written here.
     */
    private void drawOverwriteConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        GameUtils.drawYesNoButtons(g, 176, 208, true, true);
        g.setClip(12, 89, 151, 30);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 88, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 88, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 89, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 90, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 91, 122, 1);
        g.setClip(27, 118, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 118, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 119, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 120, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 121, 122, 1);
        Scene.hudIcons.draw(g, 149, 86, 1);
        Scene.hudIcons.draw(g, 149, 104, 16385);
        Scene.hudIcons.draw(g, 8, 86, 32769);
        Scene.hudIcons.draw(g, 8, 104, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u662f\u5426\u8986\u76d6\u5b58\u6863", 88, 98, 17, 15360, 16580429);
        int key = this.popKey();
        switch (key) {
            case 262144: {
                Sprite2.score = 0;
                this.lastScore = 0;
                this.rank = 0;
                GameView.state = 18;
                GameView.dialogText = GameUtils.loadTextWithHeader("/res/string.bin", 4, GameView.textMetrics);
                this.textScroll = 0;
                this.titleImage = null;
                GameView.chapter = 0;
                Player2.bonusCollected = false;
                Player2.spinning = false;
                Effect.activeCount = 0;
                if (this.stage != null) {
                    this.stage.duration = 0;
                    this.stage.waveType = 0;
                    this.stage.repeats = 0;
                    this.stage.waveRow = 0;
                    this.stage.waveFallbackX = 0;
                    this.stage.phase = 0;
                }
                this.stopFollow();
                return;
            }
            case 524288: {
                GameView.state = 2;
                this.slideOffset = 0;
                this.slideSpeed = 4;
                return;
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Screen wipe (state 16) drawn over the stage in whatever colour its render left set. While
     * closing, the bands grow 10 pixels per step at top and bottom and 8 pixels at each side. At
     * step 11 they reach 110 and 88 pixels, which cover all of the 176x208 screen, and the player
     * is moved to the stored position with frame 35.
     */
    private void drawFlashTransition(Graphics g) {
        GameView.loadTrigger = false;
        this.stage.render(g);
        g.setClip(0, 0, 176, 208);
        Player2 player = (Player2)this.stage.player;
        if (GameView.flashStep >= 0) {
            // Closing: borders grow toward the centre.
            ++GameView.flashStep;
            g.fillRect(0, 0, 176, 10 * GameView.flashStep);
            g.fillRect(0, 0, 8 * GameView.flashStep, 208);
            g.fillRect(0, 208 - 10 * GameView.flashStep, 176, 10 * GameView.flashStep);
            g.fillRect(176 - 8 * GameView.flashStep, 0, 8 * GameView.flashStep, 208);
            // After the eleventh closing frame the wipe switches to opening: flashStep becomes -1
            // and flashTimer 11, so the first opening frame draws step 10.
            if (GameView.flashStep > 10) {
                GameView.flashStep = -1;
                GameView.flashTimer = 11;
                player.setFrame(35);
                player.placeAt(GameView.pendingX, GameView.pendingY, GameView.pendingZ);
                return;
            }
        }
        else {
            // Opening: borders shrink back to the edges.
            --GameView.flashTimer;
            g.fillRect(0, 0, 176, 10 * GameView.flashTimer);
            g.fillRect(0, 0, 8 * GameView.flashTimer, 208);
            g.fillRect(0, 208 - 10 * GameView.flashTimer, 176, 10 * GameView.flashTimer);
            g.fillRect(176 - 8 * GameView.flashTimer, 0, 8 * GameView.flashTimer, 208);
            // At 0 the bands have zero size and play resumes.
            if (GameView.flashTimer < 1) {
                GameView.flashTimer = 0;
                GameView.state = 4;
            }
        }
    }
    
    /**
     * Warning overlay (state 28) on the live stage, with a portrait and one fixed line of text. A
     * confirm returns to play.
     */
    private void drawWarningScreen(Graphics g) {
        this.stage.render(g);
        g.setClip(12, 98, 151, 85);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 98, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 98, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 99, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 100, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 101, 122, 1);
        g.setClip(27, 182, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 182, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 183, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 184, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 185, 122, 1);
        g.setClip(162, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(165, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(164, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(163, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(162, 116, 1, 52);
        g.setClip(10, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(10, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(11, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(12, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(13, 116, 1, 52);
        Scene.hudIcons.draw(g, 149, 96, 1);
        Scene.hudIcons.draw(g, 149, 168, 16385);
        Scene.hudIcons.draw(g, 8, 96, 32769);
        Scene.hudIcons.draw(g, 8, 168, 49153);
        Animation.load(33, 0);
        Animation portrait = Animation.get(33);
        portrait.draw(g, 88, 98, 0, 0, 0);
        g.setClip(0, 0, 176, 208);
        g.setColor(16580429);
        GameUtils.drawOutlinedText(g, "\u6ce8\u610f\uff0c\u6709\u57cb\u4f0f", 88, 128, 17, 15360, 16580429);
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            GameView.state = 4;
        }
    }
    
    /**
     * End-of-game screen (state 13). A confirm restores the pre-game menu layout, clears inMenu
     * and returns to the menu.
     */
    private void drawEndScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(12, 61, 151, 45);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 60, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 60, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 61, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 62, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 63, 122, 1);
        g.setClip(27, 104, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 104, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 105, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 106, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 107, 122, 1);
        g.setClip(162, 78, 4, 15);
        g.setColor(18432);
        g.fillRect(165, 78, 1, 15);
        g.setColor(7460390);
        g.fillRect(164, 78, 1, 15);
        g.setColor(36864);
        g.fillRect(163, 78, 1, 15);
        g.setColor(3211336);
        g.fillRect(162, 78, 1, 15);
        g.setClip(10, 78, 4, 15);
        g.setColor(18432);
        g.fillRect(10, 78, 1, 15);
        g.setColor(7460390);
        g.fillRect(11, 78, 1, 15);
        g.setColor(36864);
        g.fillRect(12, 78, 1, 15);
        g.setColor(3211336);
        g.fillRect(13, 78, 1, 15);
        Scene.hudIcons.draw(g, 149, 58, 1);
        Scene.hudIcons.draw(g, 149, 90, 16385);
        Scene.hudIcons.draw(g, 8, 58, 32769);
        Scene.hudIcons.draw(g, 8, 90, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u795d\u60a8\u6109\u5feb", 88, 86, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u6e38\u620f\u7ed3\u675f", 88, 70, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u63095\u952e\u8fd4\u56de", 88, 206, 33, 15360, 16580429);
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            this.inMenu = false;
            GameView.menuItems[0] = "\u8fd4\u56de\u6e38\u620f";
            GameView.menuItems[1] = "\u65b0\u6e38\u620f";
            GameView.menuItems[2] = "\u8f7d\u5165\u6e38\u620f";
            GameView.menuItems[3] = "\u58f0\u97f3\u8bbe\u7f6e";
            GameView.menuItems[4] = "\u8fd4\u56de\u6e38\u620f";
            GameView.menuItems[5] = "\u5e2e\u52a9";
            GameView.menuItems[6] = "\u5173\u4e8e";
            GameView.menuItems[7] = "\u9000\u51fa";
            GameView.menuItems[8] = "\u58f0\u97f3 \u5173";
            GameView.state = 2;
            this.slideOffset = 0;
            this.slideSpeed = 4;
        }
    }
    
    /**
     * No-save message (state 26). Only mask 524288 leaves, returning to the menu.
     */
    private void drawNoSaveScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        GameUtils.drawPageButtons(g, 176, 208, false, true);
        g.setClip(12, 61, 151, 45);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 60, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 60, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 61, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 62, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 63, 122, 1);
        g.setClip(27, 104, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 104, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 105, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 106, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 107, 122, 1);
        g.setClip(162, 78, 4, 15);
        g.setColor(18432);
        g.fillRect(165, 78, 1, 15);
        g.setColor(7460390);
        g.fillRect(164, 78, 1, 15);
        g.setColor(36864);
        g.fillRect(163, 78, 1, 15);
        g.setColor(3211336);
        g.fillRect(162, 78, 1, 15);
        g.setClip(10, 78, 4, 15);
        g.setColor(18432);
        g.fillRect(10, 78, 1, 15);
        g.setColor(7460390);
        g.fillRect(11, 78, 1, 15);
        g.setColor(36864);
        g.fillRect(12, 78, 1, 15);
        g.setColor(3211336);
        g.fillRect(13, 78, 1, 15);
        Scene.hudIcons.draw(g, 149, 58, 1);
        Scene.hudIcons.draw(g, 149, 90, 16385);
        Scene.hudIcons.draw(g, 8, 58, 32769);
        Scene.hudIcons.draw(g, 8, 90, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u8bf7\u8fd4\u56de", 88, 86, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u4f60\u8fd8\u6ca1\u6709\u5b58\u6863\uff0c", 88, 70, 17, 15360, 16580429);
        int key = this.popKey();
        if (key == 524288) {
            GameView.state = 2;
            this.slideOffset = 0;
            this.slideSpeed = 4;
        }
    }
    
    /**
     * Revive prompt (state 25). Mask 16 continues. With no checkpoint (save fields 2 and 4 both 0)
     * the chapter restarts from its title. Otherwise a new player replaces the old one at the
     * checkpoint and play resumes. Mask 524288 gives up the run and goes to the pre-game menu.
     */
    private void drawReviveScreen(Graphics g) {
        // The active effect count is reset on every frame this screen is shown.
        Effect.activeCount = 0;
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (GameMIDlet.frameCount % 5 == 1) {
            Scene.hudIcons.draw(g, 158, 190 + GameMIDlet.frameCount % 5, 2);
        }
        else {
            Scene.hudIcons.draw(g, 158, 190, 2);
        }
        g.setClip(12, 89, 151, 30);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 88, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 88, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 89, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 90, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 91, 122, 1);
        g.setClip(27, 118, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 118, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 119, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 120, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 121, 122, 1);
        Scene.hudIcons.draw(g, 149, 86, 1);
        Scene.hudIcons.draw(g, 149, 104, 16385);
        Scene.hudIcons.draw(g, 8, 86, 32769);
        Scene.hudIcons.draw(g, 8, 104, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u63095\u952e\u590d\u6d3b", 88, 98, 17, 15360, 16580429);
        int key = this.popKey();
        if (key == 16) {
            if (GameUtils.getSaveField(2) == 0 && GameUtils.getSaveField(4) == 0) {
                // Actor 0 is switched back on if it is inactive, and every Scene.executed flag is
                // cleared before the chapter title shows again.
                if (!Scene.actors[0].active) {
                    Scene.actors[0].active = true;
                }
                this.resetProgress();
                for (int i = 0; i < Scene.executed.length; ++i) {
                    Scene.executed[i] = false;
                }
                if (GameView.chapter == 4) {
                    PlayerSprite.mode = 1;
                }
                GameView.state = 15;
                return;
            }
            // The old player leaves the stage before a new one is spawned and installed as
            // stage.player, then cast to Player2 for placement.
            final Sprite2 oldPlayer = this.stage.player;
            oldPlayer.removeFromStage();
            final Sprite2 newPlayer = this.stage.spawn(-1, 0);
            this.stage.player = newPlayer;
            final Player2 p = (Player2)newPlayer;
            this.resetProgress();
            for (int i = 0; i < Scene.executed.length; ++i) {
                Scene.executed[i] = false;
            }
            // Checkpoint fields are stored in units of 12. For example, field 2 = 5 and field 4 =
            // 3 place the player at (60, 36).
            p.placeAt(GameUtils.getSaveField(2) * 12, GameUtils.getSaveField(4) * 12, 0);
            // Chapter 7 resumes in player mode 2, deactivating the actor in each non-zero decoy
            // slot and zeroing that slot. Chapter 4 resumes in mode 1.
            if (GameView.chapter == 7) {
                PlayerSprite.mode = 2;
                if (PlayerSprite.decoySlot1 != 0) {
                    Scene.actors[PlayerSprite.decoySlot1].deactivate();
                    PlayerSprite.decoySlot1 = 0;
                }
                if (PlayerSprite.decoySlot2 != 0) {
                    Scene.actors[PlayerSprite.decoySlot2].deactivate();
                    PlayerSprite.decoySlot2 = 0;
                }
                if (PlayerSprite.decoySlot3 != 0) {
                    Scene.actors[PlayerSprite.decoySlot3].deactivate();
                    PlayerSprite.decoySlot3 = 0;
                }
            }
            if (GameView.chapter == 4) {
                PlayerSprite.mode = 1;
            }
            GameView.state = 4;
            return;
        }
        if (key == 524288) {
            this.inMenu = false;
            GameView.menuItems[0] = "\u8fd4\u56de\u6e38\u620f";
            GameView.menuItems[1] = "\u65b0\u6e38\u620f";
            GameView.menuItems[2] = "\u8f7d\u5165\u6e38\u620f";
            GameView.menuItems[3] = "\u58f0\u97f3\u8bbe\u7f6e";
            GameView.menuItems[4] = "\u8fd4\u56de\u6e38\u620f";
            GameView.menuItems[5] = "\u5e2e\u52a9";
            GameView.menuItems[6] = "\u5173\u4e8e";
            GameView.menuItems[7] = "\u9000\u51fa";
            GameView.menuItems[8] = "\u58f0\u97f3 \u5173";
            GameView.state = 2;
            this.stage.duration = 0;
            this.resetProgress();
            this.slideOffset = 0;
            this.slideSpeed = 4;
        }
    }
    
    /**
     * Title screen (state 24). It reloads its images if they were dropped and draws the colour
     * bands, background and logo. On confirm it stops any music, frees the title images and loads
     * the main menu on a worker thread behind the loading screen.
     */
    private void drawTitleScreen(Graphics g) {
        if (this.titleImage == null) {
            try {
                this.titleImage = GameUtils.loadImage("/res/img.bin", 0);
            }
            catch (Exception ex) {
                System.out.println("\u627e\u4e0d\u5230\u6587\u4ef6");
            }
        }
        if (this.bgImage == null) {
            try {
                this.bgImage = GameUtils.loadImage("/res/img.bin", 2);
            }
            catch (Exception ex2) {
                System.out.println("\u627e\u4e0d\u5230\u6587\u4ef6");
            }
        }
        g.drawImage(this.titleImage, 0, 0, 0);
        g.setClip(0, 0, 176, 208);
        g.setColor(16776960);
        g.fillRect(0, 104, 176, 3);
        g.fillRect(0, 143, 176, 3);
        g.setColor(12544);
        g.fillRect(0, 107, 176, 3);
        g.fillRect(0, 140, 176, 3);
        g.setClip(0, 110, 176, 30);
        g.setColor(65382);
        g.fillRect(0, 0, 176, 208);
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.bgImage, 88, 57, 17);
        g.drawImage(this.logoImage, 88, 124, 17);
        // The start text shows on three frames out of every five of the MIDlet counter, giving a
        // blink; anchor 33 is BOTTOM|HCENTER.
        if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
            GameUtils.drawOutlinedText(g, "[demo_user\u5206\u4eab]\u63095\u952e\u5f00\u59cb", 88, 203, 33, 15360, 16580429);
        }
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            if (GameUtils.isPlaying()) {
                GameUtils.stopSound();
            }
            this.titleImage = (this.logoImage = null);
            Scene.loadStep = 0;
            GameView.state = 17;
            Thread worker = new Thread() {
                private final GameView outer;
                {
                    this.outer = GameView.this;
                }
                public final void run() {
                    GameView.mainMenuTask(this.outer);
                }
            };
            worker.start();
        }
    }
    
    /**
     * Hint overlay (state 22) on the live stage; a confirm returns to play. With useDirectionKeys
     * set, only chapters 0 and 2 have text. Without it, one general hint is shown in every
     * chapter.
     */
    private void drawHintScreen(Graphics g) {
        this.stage.render(g);
        g.setClip(12, 98, 151, 85);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 98, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 98, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 99, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 100, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 101, 122, 1);
        g.setClip(27, 182, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 182, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 183, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 184, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 185, 122, 1);
        g.setClip(162, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(165, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(164, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(163, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(162, 116, 1, 52);
        g.setClip(10, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(10, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(11, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(12, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(13, 116, 1, 52);
        Scene.hudIcons.draw(g, 149, 96, 1);
        Scene.hudIcons.draw(g, 149, 168, 16385);
        Scene.hudIcons.draw(g, 8, 96, 32769);
        Scene.hudIcons.draw(g, 8, 168, 49153);
        Animation.load(33, 0);
        Animation portrait = Animation.get(33);
        portrait.draw(g, 88, 98, 0, 0, 0);
        g.setClip(0, 0, 176, 208);
        g.setColor(16580429);
        // Only the chapter 0 text is clipped to the panel; the other hint texts draw with the
        // full-screen clip.
        if (GameView.useDirectionKeys) {
            if (GameView.chapter == 0) {
                g.setClip(12, 98, 151, 85);
                GameUtils.drawOutlinedText(g, "\u6309\u65b9\u5411\u952e\u4e0a\u952e\u64cd\u4f5c\u673a\u5668,", 23, 108, 0, 15360, 16580429);
                GameUtils.drawOutlinedText(g, "\u5c06\u6253\u5f00\u4e0b\u65b9\u7684\u95e8\uff0c\u4ece\u4e0b\u65b9", 23, 124, 0, 15360, 16580429);
                GameUtils.drawOutlinedText(g, "\u6253\u5f00\u7684\u95e8\u8fc7\u5173\uff01\uff01", 23, 140, 0, 15360, 16580429);
            }
            else if (GameView.chapter == 2) {
                GameUtils.drawOutlinedText(g, "\u6309\u65b9\u5411\u952e\u4e0a\u952e\u64cd\u4f5c\u673a\u5668,", 23, 108, 0, 15360, 16580429);
                GameUtils.drawOutlinedText(g, "\u5c06\u6253\u5f00\u65c1\u8fb9\u7684\u95e8\uff0c\u4ece\u65c1\u8fb9", 23, 124, 0, 15360, 16580429);
                GameUtils.drawOutlinedText(g, "\u6253\u5f00\u7684\u95e8\u4f20\u9001\uff01\uff01", 23, 140, 0, 15360, 16580429);
            }
        }
        else {
            GameUtils.drawOutlinedText(g, "\u6309\u4f4f\u201c0\u201d\u53f7\u952e\u84c4\u529b\u653b\u51fb,", 23, 108, 0, 15360, 16580429);
            GameUtils.drawOutlinedText(g, "\u653b\u51fb\u529b\u5c06\u52a0\u5f3a", 23, 124, 0, 15360, 16580429);
        }
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            GameView.state = 4;
        }
    }
    
    /**
     * Chapter results (state 21): total score, the chapter's score (score minus lastScore), and a
     * rating selected by rank. A confirm makes the current score the new lastScore. Unless player
     * mode is 4, progress is saved and the chapter title follows. In mode 4 the mode is cleared
     * and the end screen, state 13, follows.
     */
    private void drawScoreScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (this.bgImage == null) {
            try {
                this.bgImage = GameUtils.loadImage("/res/img.bin", 2);
            }
            catch (Exception ex) {
                System.out.println("\u627e\u4e0d\u5230\u6587\u4ef6");
            }
        }
        g.setClip(12, 13, 151, 173);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 12, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 12, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 13, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 14, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 15, 122, 1);
        g.setClip(27, 184, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 184, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 185, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 186, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 187, 122, 1);
        g.setClip(162, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(165, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(164, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(163, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(162, 30, 1, 148);
        g.setClip(10, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(10, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(11, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(12, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(13, 30, 1, 148);
        Scene.hudIcons.draw(g, 149, 170, 16385);
        Scene.hudIcons.draw(g, 149, 10, 1);
        Scene.hudIcons.draw(g, 8, 10, 32769);
        Scene.hudIcons.draw(g, 8, 170, 49153);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, new StringBuffer().append("\u7b2c ").append(GameView.chapter + 1).append(" \u7ae0").toString(), 88, 30, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u7d2f\u79ef\u5f97\u5206", 49, 75, 17, 15360, 16580429);
        // Anchor 24 is TOP|RIGHT, and x moves left by half the digit count, so a 4-digit score
        // ends at x 130. The chapter score on the line above uses the total's length, so both
        // numbers share one right edge.
        GameUtils.drawOutlinedText(g, String.valueOf(Sprite2.score), 132 - String.valueOf(Sprite2.score).length() / 2, 75, 24, 15360, 16580429);
        GameUtils.drawOutlinedText(g, "\u8fc7\u5173\u8bc4\u4ef7", 49, 94, 17, 15360, 16580429);
        if (this.rank == 0) {
            GameUtils.drawOutlinedText(g, "\u8d44\u6df1\u7684\u5fcd\u672f\u5927\u5e08", 88, 113, 17, 15360, 16580429);
        }
        else if (this.rank == 1) {
            GameUtils.drawOutlinedText(g, "\u51b7\u9759\u7684\u6b66\u8005", 88, 113, 17, 15360, 16580429);
        }
        else if (this.rank == 2) {
            GameUtils.drawOutlinedText(g, "\u679c\u65ad\u7684\u5fcd\u8005", 88, 113, 17, 15360, 16580429);
        }
        else if (this.rank == 3) {
            GameUtils.drawOutlinedText(g, "\u8f7b\u7387\u7684\u5192\u9669\u8005", 88, 113, 17, 15360, 16580429);
        }
        else {
            GameUtils.drawOutlinedText(g, "\u65e0\u754f\u7684\u5c0f\u767d", 88, 113, 17, 15360, 16580429);
        }
        GameUtils.drawOutlinedText(g, "\u672c\u5173\u5206\u6570", 49, 56, 17, 15360, 16580429);
        GameUtils.drawOutlinedText(g, String.valueOf(Sprite2.score - this.lastScore), 132 - String.valueOf(Sprite2.score).length() / 2, 56, 24, 15360, 16580429);
        // The player is posed, drawn and advanced one animation frame on every repaint of this
        // screen.
        Sprite2 scorer = this.stage.player;
        scorer.poseForScore();
        scorer.draw(g, 0, 0);
        scorer.advanceFrame();
        GameUtils.drawOutlinedText(g, "\u63095\u952e\u8fd4\u56de", 88, 206, 33, 15360, 16580429);
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            this.lastScore = Sprite2.score;
            if (PlayerSprite.mode != 4) {
                GameView.state = 15;
                // Field 0 receives the index of the next chapter, so finishing chapter 2 stores 3,
                // and field 6 receives the score. Fields 2 and 4 are zeroed only after
                // storeSaveData is called. chapter itself is not changed here; drawChapterTitle
                // increments it only when chapterAdvance is set. Chapter 7 and higher save
                // nothing.
                switch (GameView.chapter) {
                    case 0: {
                        GameUtils.setSaveField(0, 1);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 1: {
                        GameUtils.setSaveField(0, 2);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 2: {
                        GameUtils.setSaveField(0, 3);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 3: {
                        GameUtils.setSaveField(0, 4);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 4: {
                        GameUtils.setSaveField(0, 5);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 5: {
                        GameUtils.setSaveField(0, 6);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    case 6: {
                        GameUtils.setSaveField(0, 7);
                        GameUtils.setSaveField(6, Sprite2.score);
                        GameUtils.storeSaveData();
                        GameUtils.setSaveField(2, 0);
                        GameUtils.setSaveField(4, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            PlayerSprite.mode = 0;
            GameView.state = 13;
        }
    }
    
    /**
     * Boss dialogue overlay (state 20) on the live stage. The same box and text are drawn for mode
     * 6 when its health is 0 or less, for mode 1 and for mode 2; any other mode draws only the
     * stage. Lines advance as on the chapter card, except that chapter 4 allows lines below 5.
     */
    private void drawBossDialog(Graphics g) {
        this.stage.render(g);
        boolean textFinished = false;
        // Each of the three mode blocks draws the full panel, continue prompt, speaker name, body
        // and portraits, matching names by exact string comparison.
        if (PlayerSprite.mode == 6 && PlayerSprite.health <= 0) {
            g.setClip(12, 98, 151, 85);
            this.drawBackdrop(g, 208, 3479370, 1);
            g.setColor(7536822);
            g.fillRect(26, 106, 58, 16);
            g.setColor(0);
            g.fillRect(26, 106, 1, 1);
            g.fillRect(83, 106, 1, 1);
            g.fillRect(26, 121, 1, 1);
            g.fillRect(83, 121, 1, 1);
            g.setClip(27, 98, 122, 4);
            g.setColor(18432);
            g.fillRect(27, 98, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 99, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 100, 122, 1);
            g.setColor(3211336);
            g.fillRect(27, 101, 122, 1);
            g.setClip(27, 182, 122, 4);
            g.setColor(3211336);
            g.fillRect(27, 182, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 183, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 184, 122, 1);
            g.setColor(18432);
            g.fillRect(27, 185, 122, 1);
            g.setClip(162, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(165, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(164, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(163, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(162, 116, 1, 52);
            g.setClip(10, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(10, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(11, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(12, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(13, 116, 1, 52);
            Scene.hudIcons.draw(g, 149, 96, 1);
            Scene.hudIcons.draw(g, 149, 168, 16385);
            Scene.hudIcons.draw(g, 8, 96, 32769);
            Scene.hudIcons.draw(g, 8, 168, 49153);
            g.setClip(0, 0, 176, 208);
            if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
                GameUtils.drawOutlinedText(g, "\u63095\u952e\u7ee7\u7eed", 88, 206, 33, 15360, 16580429);
            }
            g.setClip(12, 98, 151, 85);
            int lineH = g.getFont().getHeight() + 2;
            GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
            textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
            if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                Animation.load(33, 0);
                Animation portrait = Animation.get(33);
                portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                Scene.hudIcons.draw(g, 68, 91, 13);
            }
            if (GameView.dialogName.compareTo("\u65af\u96f7\u5fb7") == 0) {
                Scene.bossPortrait.draw(g, 84, 21, 0);
                Scene.hudIcons.draw(g, 99, 91, 32781);
            }
        }
        if (PlayerSprite.mode == 1) {
            g.setClip(12, 98, 151, 85);
            this.drawBackdrop(g, 208, 3479370, 1);
            g.setColor(7536822);
            g.fillRect(26, 106, 58, 16);
            g.setColor(0);
            g.fillRect(26, 106, 1, 1);
            g.fillRect(83, 106, 1, 1);
            g.fillRect(26, 121, 1, 1);
            g.fillRect(83, 121, 1, 1);
            g.setClip(27, 98, 122, 4);
            g.setColor(18432);
            g.fillRect(27, 98, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 99, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 100, 122, 1);
            g.setColor(3211336);
            g.fillRect(27, 101, 122, 1);
            g.setClip(27, 182, 122, 4);
            g.setColor(3211336);
            g.fillRect(27, 182, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 183, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 184, 122, 1);
            g.setColor(18432);
            g.fillRect(27, 185, 122, 1);
            g.setClip(162, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(165, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(164, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(163, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(162, 116, 1, 52);
            g.setClip(10, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(10, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(11, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(12, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(13, 116, 1, 52);
            Scene.hudIcons.draw(g, 149, 96, 1);
            Scene.hudIcons.draw(g, 149, 168, 16385);
            Scene.hudIcons.draw(g, 8, 96, 32769);
            Scene.hudIcons.draw(g, 8, 168, 49153);
            g.setClip(0, 0, 176, 208);
            if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
                GameUtils.drawOutlinedText(g, "\u63095\u952e\u7ee7\u7eed", 88, 206, 33, 15360, 16580429);
            }
            g.setClip(12, 98, 151, 85);
            int lineH = g.getFont().getHeight() + 2;
            GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
            textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
            if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                Animation.load(33, 0);
                Animation portrait = Animation.get(33);
                portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                Scene.hudIcons.draw(g, 68, 91, 13);
            }
            if (GameView.dialogName.compareTo("\u65af\u96f7\u5fb7") == 0) {
                Scene.bossPortrait.draw(g, 84, 21, 0);
                Scene.hudIcons.draw(g, 99, 91, 32781);
            }
        }
        if (PlayerSprite.mode == 2) {
            g.setClip(12, 98, 151, 85);
            this.drawBackdrop(g, 208, 3479370, 1);
            g.setColor(7536822);
            g.fillRect(26, 106, 58, 16);
            g.setColor(0);
            g.fillRect(26, 106, 1, 1);
            g.fillRect(83, 106, 1, 1);
            g.fillRect(26, 121, 1, 1);
            g.fillRect(83, 121, 1, 1);
            g.setClip(27, 98, 122, 4);
            g.setColor(18432);
            g.fillRect(27, 98, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 99, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 100, 122, 1);
            g.setColor(3211336);
            g.fillRect(27, 101, 122, 1);
            g.setClip(27, 182, 122, 4);
            g.setColor(3211336);
            g.fillRect(27, 182, 122, 1);
            g.setColor(36864);
            g.fillRect(27, 183, 122, 1);
            g.setColor(7460390);
            g.fillRect(27, 184, 122, 1);
            g.setColor(18432);
            g.fillRect(27, 185, 122, 1);
            g.setClip(162, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(165, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(164, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(163, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(162, 116, 1, 52);
            g.setClip(10, 116, 4, 52);
            g.setColor(18432);
            g.fillRect(10, 116, 1, 52);
            g.setColor(7460390);
            g.fillRect(11, 116, 1, 52);
            g.setColor(36864);
            g.fillRect(12, 116, 1, 52);
            g.setColor(3211336);
            g.fillRect(13, 116, 1, 52);
            Scene.hudIcons.draw(g, 149, 96, 1);
            Scene.hudIcons.draw(g, 149, 168, 16385);
            Scene.hudIcons.draw(g, 8, 96, 32769);
            Scene.hudIcons.draw(g, 8, 168, 49153);
            g.setClip(0, 0, 176, 208);
            if (GameMIDlet.frameCount % 5 == 0 || GameMIDlet.frameCount % 5 == 1 || GameMIDlet.frameCount % 5 == 2) {
                GameUtils.drawOutlinedText(g, "\u63095\u952e\u7ee7\u7eed", 88, 206, 33, 15360, 16580429);
            }
            g.setClip(12, 98, 151, 85);
            int lineH = g.getFont().getHeight() + 2;
            GameUtils.drawOutlinedText(g, GameView.dialogName, 31, 108, 20, 15360, 16580429);
            textFinished = GameUtils.drawWrappedText(g, GameView.dialogBody, this.textOffset, 2, 17, 108 + lineH, 150, lineH, true, 15360, 16580429);
            if (GameView.dialogName.compareTo("\u591a\u7eb3\u6cf0\u7f57") == 0) {
                Animation.load(33, 0);
                Animation portrait = Animation.get(33);
                portrait.draw(g, 48, 98, GameView.dialogColor, 0, 0);
                Scene.hudIcons.draw(g, 68, 91, 13);
            }
            if (GameView.dialogName.compareTo("\u65af\u96f7\u5fb7") == 0) {
                Scene.bossPortrait.draw(g, 84, 21, 0);
                Scene.hudIcons.draw(g, 99, 91, 32781);
            }
        }
        // With no matching mode, textFinished stays false, so a confirm only moves textOffset.
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            if (textFinished) {
                this.textOffset = 0;
                ++GameView.lineIndex;
                GameView.currentLine = GameUtils.getLine(GameView.chapterList, GameView.lineIndex);
                if (GameView.chapter != 4) {
                    if (GameView.currentLine != null) {
                        GameView.dialogName = GameUtils.getTextBeforePercent(GameView.currentLine);
                        GameView.dialogColor = GameUtils.getDigitAfterPercent(GameView.currentLine);
                        GameView.dialogBody = GameUtils.getTextAfterPercent(GameView.currentLine);
                        return;
                    }
                }
                else if (GameView.lineIndex < 5 && GameView.currentLine != null) {
                    GameView.dialogName = GameUtils.getTextBeforePercent(GameView.currentLine);
                    GameView.dialogColor = GameUtils.getDigitAfterPercent(GameView.currentLine);
                    GameView.dialogBody = GameUtils.getTextAfterPercent(GameView.currentLine);
                    return;
                }
                // When the script ends, play resumes and the mode moves on: 6 to 3, 1 to 6, 2 to
                // 4. The check for 6 runs before the check for 1, so a mode just changed from 1 to
                // 6 is not also turned into 3 in the same frame.
                GameView.chapterList = null;
                GameView.currentLine = null;
                GameView.dialogName = null;
                GameView.dialogBody = null;
                Scene.loadStep = 0;
                GameView.state = 4;
                if (PlayerSprite.mode == 6) {
                    PlayerSprite.mode = 3;
                }
                if (PlayerSprite.mode == 1) {
                    PlayerSprite.mode = 6;
                }
                if (PlayerSprite.mode == 2) {
                    PlayerSprite.mode = 4;
                    return;
                }
            }
            else {
                this.textOffset += 2;
            }
        }
    }
    
    /**
     * Overlay (state 19) with a portrait and one fixed line of text over the stage. A confirm
     * returns to play.
     */
    private void drawCardNeeded(Graphics g) {
        this.stage.render(g);
        g.setClip(12, 98, 151, 85);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 98, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 98, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 99, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 100, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 101, 122, 1);
        g.setClip(27, 182, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 182, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 183, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 184, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 185, 122, 1);
        g.setClip(162, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(165, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(164, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(163, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(162, 116, 1, 52);
        g.setClip(10, 116, 4, 52);
        g.setColor(18432);
        g.fillRect(10, 116, 1, 52);
        g.setColor(7460390);
        g.fillRect(11, 116, 1, 52);
        g.setColor(36864);
        g.fillRect(12, 116, 1, 52);
        g.setColor(3211336);
        g.fillRect(13, 116, 1, 52);
        Scene.hudIcons.draw(g, 149, 96, 1);
        Scene.hudIcons.draw(g, 149, 168, 16385);
        Scene.hudIcons.draw(g, 8, 96, 32769);
        Scene.hudIcons.draw(g, 8, 168, 49153);
        Animation.load(33, 0);
        Animation portrait = Animation.get(33);
        portrait.draw(g, 88, 98, 0, 0, 0);
        g.setClip(0, 0, 176, 208);
        GameUtils.drawOutlinedText(g, "\u9700\u8981\u5361\u7247", 88, 128, 17, 15360, 16580429);
        int key = this.popKey();
        if (key == 16 || key == 524288) {
            GameView.state = 4;
        }
    }
    
    /**
     * Story text (state 18), paged with mask 262144. In chapter 0 the exit key 524288 goes to the
     * chapter title. In other chapters it frees the text and loads the chapter scene on a worker
     * thread behind the loading screen.
     */
    private void drawStoryText(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setClip(12, 13, 151, 173);
        this.drawBackdrop(g, 208, 3479370, 1);
        g.setClip(27, 12, 122, 4);
        g.setColor(18432);
        g.fillRect(27, 12, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 13, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 14, 122, 1);
        g.setColor(3211336);
        g.fillRect(27, 15, 122, 1);
        g.setClip(27, 184, 122, 4);
        g.setColor(3211336);
        g.fillRect(27, 184, 122, 1);
        g.setColor(36864);
        g.fillRect(27, 185, 122, 1);
        g.setColor(7460390);
        g.fillRect(27, 186, 122, 1);
        g.setColor(18432);
        g.fillRect(27, 187, 122, 1);
        g.setClip(162, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(165, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(164, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(163, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(162, 30, 1, 148);
        g.setClip(10, 30, 4, 148);
        g.setColor(18432);
        g.fillRect(10, 30, 1, 148);
        g.setColor(7460390);
        g.fillRect(11, 30, 1, 148);
        g.setColor(36864);
        g.fillRect(12, 30, 1, 148);
        g.setColor(3211336);
        g.fillRect(13, 30, 1, 148);
        Scene.hudIcons.draw(g, 149, 170, 16385);
        Scene.hudIcons.draw(g, 149, 10, 1);
        Scene.hudIcons.draw(g, 8, 10, 32769);
        Scene.hudIcons.draw(g, 8, 170, 49153);
        g.setClip(0, 0, 176, 208);
        g.setColor(16580429);
        boolean reachedEnd = GameUtils.drawTextLines(g, GameView.dialogText, this.textScroll, GameView.textMetrics[1], GameView.textMetrics[2], GameView.textMetrics[3], GameView.textMetrics[4], 20);
        int key = this.popKey();
        // Both branches draw the same skip buttons; they differ only in where the exit key leads.
        switch (GameView.chapter) {
            case 0: {
                GameUtils.drawSkipButtons(g, 176, 208, GameView.textMetrics[0] > GameView.textMetrics[1], true);
                if (key == 262144) {
                    if (reachedEnd) {
                        this.textScroll = 0;
                    }
                    else {
                        this.textScroll += GameView.textMetrics[1];
                    }
                    this.clearKeys();
                    return;
                }
                if (key == 524288) {
                    Scene.loadStep = 0;
                    this.textScroll = 0;
                    GameView.state = 15;
                    GameView.dialogText = null;
                    this.clearKeys();
                    return;
                }
                break;
            }
            default: {
                GameUtils.drawSkipButtons(g, 176, 208, GameView.textMetrics[0] > GameView.textMetrics[1], true);
                if (key == 262144) {
                    if (reachedEnd) {
                        this.textScroll = 0;
                    }
                    else {
                        this.textScroll += GameView.textMetrics[1];
                    }
                    this.clearKeys();
                    return;
                }
                if (key == 524288) {
                    GameView.dialogText = null;
                    Scene.loadStep = 0;
                    GameView.state = 17;
                    Thread worker = new Thread() {
                        private final GameView outer;
                        {
                            this.outer = GameView.this;
                        }
                        public final void run() {
                            GameView.resetGameTask(this.outer);
                        }
                    };
                    worker.start();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Loading screen (state 17), repainted while a worker thread does the loading. In reduced mode
     * (pendingRedraw) only the text and progress bar are drawn.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 400);
        if (!GameView.pendingRedraw) {
            if (this.bgImage == null) {
                try {
                    this.bgImage = GameUtils.loadImage("/res/img.bin", 2);
                }
                catch (Exception ex) {
                    System.out.println("\u627e\u4e0d\u5230\u6587\u4ef6");
                }
            }
            Animation.load(33, 0);
            Animation portrait = Animation.get(33);
            portrait.draw(g, 88, 157, 3, 0, 0);
            g.setClip(0, 0, 176, 208);
            g.drawImage(this.bgImage, 88, 21, 17);
        }
        GameUtils.drawOutlinedText(g, "\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7b49\u5f85", 40, 149, 0, 15360, 16580429);
        g.setColor(2702848);
        g.setClip(10, 134, 156, 5);
        g.fillRect(10, 134, 156, 5);
        g.setColor(7460390);
        // The bar fill is loadStep * 156 / getLoadCount pixels; for example, step 3 of 12 fills 39
        // of 156.
        g.fillRect(10, 134, Scene.loadStep * 156 / Scene.getLoadCount(), 5);
        // bonusCollected is cleared on every loading frame.
        Player2.bonusCollected = false;
    }
    
    /**
     * Leaves play for the menu with row 1 selected and input cleared, stopping sound if it is on.
     * Any state other than 4 is left unchanged.
     */
    public final void pauseGame() {
        if (GameView.state == 4) {
            this.menuCursor = 1;
            GameView.state = 2;
            this.slideOffset = 0;
            this.slideSpeed = 4;
            this.clearKeys();
            if (GameView.soundOn) {
                GameUtils.stopSound();
            }
        }
    }
    
    /**
     * Starts the screen wipe that moves the player to (x, y, z) once the screen is covered. It is
     * static, so it can be called without a GameView instance.
     */
    public static final void startTransition(int x, int y, int z) {
        GameView.loadTrigger = true;
        GameView.pendingX = x;
        GameView.pendingY = y;
        GameView.pendingZ = z;
        GameView.flashStep = 0;
        GameView.flashTimer = 0;
        GameView.state = 16;
    }
    
    /**
     * Resumes music only on the title screen and only while sound is on.
     */
    public final void resumeGame() {
        if (GameView.state == 24 && GameView.soundOn) {
            GameUtils.resumeSound();
        }
    }
    
    /**
     * Advances to the next chapter and clears the request so that the advance happens once.
     */
    public static final void nextChapter() {
        ++GameView.chapter;
        GameView.chapterAdvance = false;
    }
    
    /**
     * Static bridge that the anonymous worker threads call to reach the private resetGame.
     */
    public static final void resetGameTask(GameView game) {
        game.resetGame();
    }
    
    /**
     * Static bridge the title screen's worker thread uses to reach the private openMainMenu.
     */
    public static final void mainMenuTask(GameView game) {
        game.openMainMenu();
    }
}
