/*
 * Runs the main loop on its own thread over a full-screen canvas, switching between splash, menu,
 * level-select and game screens. Key events from the platform's thread go into a synchronized
 * ten-entry ring buffer that the loop drains before each update. Screen changes are requested with
 * setPendingState and applied by processState at the end of a pass. showNotify starts the loop and
 * sound threads on first show and resumes; hideNotify pauses and releases the sound player.
 */
package unnamed;

import boe.BOE;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements GameConstants, Runnable {
    private int stateId; private boolean running; private long lastFrameTime;
    /**
     * paused starts true, so the loop does no work until showNotify clears it.
     */
    private volatile boolean paused = true, needsClear = true;
    private int width, height;
    private Screen2 currentScreen;
    private boolean started;
    private boolean statePending;
    public SplashScreen splashScreen;
    public MenuScreen menuScreen;
    public MenuScreen2 menuScreen2;
    public GameField gameWorld;
    public SettingsStore settings;
    public MidiPlayer soundManager;
    public TextRenderer textRenderer;
    public String version;
    public int[] languages;
    public BOE host;
    private String moreGamesUrl;
    public int languageIndex;
    // Ring buffer of pending key events
    private int[] eventTypes = new int[10];
    private int[] eventArgs = new int[10];
    private int queueHead;
    private int queueCount;
    public SpriteSheet tileSheet;
    public SpriteSheet transparentSheet1;
    public SpriteSheet transparentSheet2;
    public SpriteSheet opaqueSheet1;
    public SpriteSheet opaqueSheet2;
    /**
     * These hold the LEFT, RIGHT and FIRE bits of getKeyStates from the previous poll, in that
     * order.
     */
    private boolean fire1Held = false;
    private boolean fire2Held = false;
    private boolean fire3Held = false;
    
    public static final byte[][] lookupTable1 = {{50, 36, 43, 36, 34, 51, 67, 56, 46, 52, 49, 67, 43, 32, 45, 38, 52, 32, 38, 36},
            {34, 39, 46, 40, 55, 67, 35, 36, 67, 43, 32, 67, 43, 32, 45, 38, 52, 36}, {50, 36, 43, 36, 57, 40, 46, 45, 32, 67, 43, 40, 45, 38, 52, 32},
            {50, 47, 49, 32, 34, 39, 36, 67, 32, 52, 50, 54, 77, 39, 43, 36, 45}, {50, 36, 43, 36, 34, 34, 40, 46, 45, 32, 49, 67, 40, 35, 40, 46, 44, 32}};
    public static final byte[][] lookupTable2 = {{36, 45, 38, 43, 40, 50, 39}, {37, 49, 32, 45, 80, 32, 40, 50}, {40, 51, 32, 43, 40, 32, 45, 46},
            {35, 36, 52, 51, 50, 34, 39}, {36, 50, 47, 32, 90, 46, 43}};
    public static final byte[][] lookupTable3 = {{50, 36, 43, 36, 34, 51}, {50, 36, 43, 36, 34, 51}, {50, 36, 43, 36, 57}, {32, 52, 50, 54}, {36, 43, 36, 38, 40, 49}};
    public static final byte[][] lookupTable4 = {{36, 55, 40, 51}, {48, 52, 40, 51, 51, 36, 49}, {36, 50, 34, 40}, {33, 36, 36, 45, 35, 36, 45}, {50, 32, 43, 40, 49}};
    
    public GameScreen(BOE gameMidlet, String version, String languages, String moreGamesUrl) {
        // Passing false keeps key events enabled, so keyPressed, keyReleased and keyRepeated are
        // delivered and feed the queue.
        super(false);
        this.version = version;
        this.host = gameMidlet;
        this.moreGamesUrl = moreGamesUrl;
        this.settings = gameMidlet.settings;
        this.soundManager = gameMidlet.soundManager;
        this.textRenderer = gameMidlet.textRenderer;
        // settings must be assigned before this call, because parseLanguages reads the language
        // from it.
        parseLanguages(languages);
        setFullScreenMode(true);
    }

    /**
     * Maps each letter to a language code (E 0, F 1, I 2, G 3, S 4) and stores in languageIndex
     * the position of the stored language, or -1 if it is absent. Unknown letters leave code 0,
     * and with repeats the last match wins. For "FE" with stored language 0 the list is [1, 0] and
     * the index is 1.
     */
    private void parseLanguages(String letters) {
        int i = 0;
        this.languageIndex = -1;
        if (letters == null) {
            letters = "EFIGS";
        }
        int language = this.settings.getLanguage();
        this.languages = new int[letters.length()];
        while (i < letters.length()) {
            char charAt = letters.charAt(i);
            switch (charAt) {
                case 'E':
                    this.languages[i] = 0;
                    break;
                case 'F':
                    this.languages[i] = 1;
                    break;
                case 'G':
                    this.languages[i] = 3;
                    break;
                case 'I':
                    this.languages[i] = 2;
                    break;
                case 'S':
                    this.languages[i] = 4;
                    break;
            }
            if (language == this.languages[i]) {
                this.languageIndex = i;
            }
            i++;
        }
    }

    private void startThreads() {
        // The started flag makes the loop and sound threads start only once, however often the
        // canvas is shown. A reported height of 144 is treated as 208, and queuing state 1 makes
        // the first loop pass build the splash screen.
        if (!this.started) {
            this.started = true;
            this.width = getWidth();
            this.height = getHeight();
            if (this.height == 144) {
                this.height = 208;
            }
            setPendingState(1);
            new Thread(this).start();
            new Thread(this.soundManager).start();
        }
    }

    public void run() {
        this.running = true;
        this.lastFrameTime = System.currentTimeMillis();
        while (this.running) {
            if (!this.paused) {
                // processState sits outside this check, so while currentScreen is null the loop
                // still applies the pending state, which is how the first screen gets set.
                if (this.currentScreen != null) {
                    pollKeys();
                    drainQueue();
                    this.currentScreen.update();
                    getGraphics();
                    // repaint followed by serviceRepaints makes the frame draw before the delay
                    // starts; index then counts frames for the screen.
                    repaint();
                    serviceRepaints();
                    frameDelay();
                    this.currentScreen.index++;
                }
                processState();
            }
        }
    }

    private void paintFrame(Graphics graphics) {
        if (this.currentScreen == null) {
            return;
        }
        // needsClear starts true, so on the first paint a display larger than 240x320 is filled
        // black once. After that only the screen's own render draws.
        if (this.needsClear) {
            if (240 < this.width || 320 < this.height) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.width, this.height);
            }
            this.needsClear = false;
        }
        this.currentScreen.render(graphics, this.width, this.height);
    }

    private void frameDelay() {
        // Sleeps whatever remains of 40 ms since the last frame ended: a pass that took 15 ms
        // sleeps 25 ms, and one that took 40 ms or more only yields. lastFrameTime is reset after
        // the wait, so the next measurement starts there.
        int currentTimeMillis = 40 - ((int) (System.currentTimeMillis() - this.lastFrameTime));
        if (currentTimeMillis > 0) {
            try {
                Thread.sleep((long) currentTimeMillis);
            } catch (Exception e) {
            }
        } else {
            Thread.yield();
        }
        this.lastFrameTime = System.currentTimeMillis();
    }

    public void stopLoop() {
        this.running = false;
    }

    public void showNotify() {
        // Acts only on a change from paused to shown. paused is cleared last, so the loop resumes
        // only after the screen's onShow has run.
        if (this.paused) {
            startThreads();
            if (this.currentScreen != null) {
                this.currentScreen.onShow();
            }
            this.paused = false;
        }
    }

    public void hideNotify() {
        if (!this.paused) {
            this.paused = true;
            this.soundManager.releasePlayer();
            if (this.currentScreen != null) {
                this.currentScreen.onHide();
            }
        }
    }

    /**
     * Only records the request. The change happens in processState on the loop thread, and a
     * second call before then replaces the first.
     */
    public void setPendingState(int i) {
        this.stateId = i;
        this.statePending = true;
    }

    public void processState() {
        if (this.statePending) {
            switch (this.stateId) {
                case 1:
                    this.splashScreen = new SplashScreen(this);
                    setScreen(this.splashScreen);
                    break;
                case 2:
                    this.host.exitGame();
                    break;
                case 3:
                    // On the first visit the splash image is released and collected before the
                    // menu screen is built. Later visits reuse menuScreen.
                    if (this.splashScreen != null) {
                        this.splashScreen.releaseImage();
                        this.splashScreen = null;
                        this.currentScreen = null;
                        System.gc();
                        this.menuScreen = new MenuScreen(this, this.moreGamesUrl);
                    }
                    this.menuScreen.reset();
                    setScreen(this.menuScreen);
                    break;
                case 4:
                    // Needs menuScreen to exist, which state 3 ensures. MenuScreen2 is created
                    // once and given the currently selected menu item.
                    if (this.menuScreen2 == null) {
                        this.menuScreen2 = new MenuScreen2(this);
                    }
                    this.menuScreen2.setState(this.menuScreen.menuItems[this.menuScreen.selectedItem]);
                    setScreen(this.menuScreen2);
                    break;
                case 5:
                    // Returns to the menu if MenuScreen2 asked to exit. Otherwise only its state 5
                    // starts a level, loading selectedRow + 1 (row 0 gives 1) into a GameField
                    // that is created once and reused.
                    if (this.menuScreen2.exitPending) {
                        this.menuScreen.reset();
                        setScreen(this.menuScreen);
                        break;
                    }
                    switch (this.menuScreen2.state) {
                        case 5:
                            if (this.gameWorld == null) {
                                this.gameWorld = new GameField(this);
                            }
                            this.gameWorld.loadLevel(this.menuScreen2.selectedRow + 1, this.menuScreen2.resumeGame);
                            setScreen(this.gameWorld);
                            break;
                    }
                    break;
                case 6:
                    this.menuScreen.reset();
                    setScreen(this.menuScreen);
                    break;
                case 7:
                    this.menuScreen.reset();
                    setScreen(this.menuScreen);
                    break;
            }
            this.statePending = false;
        }
    }

    private void setScreen(Screen2 screen2) {
        // Events queued for the old screen are discarded, so they never reach the new one.
        resetQueue();
        this.currentScreen = screen2;
    }

    private synchronized void resetQueue() {
        this.queueHead = 0;
        this.queueCount = 0;
    }

    /**
     * Called from the key callbacks. When more than 10 events arrive before a drain, the newest
     * overwrite the oldest and queueCount grows past 10, which drainQueue caps.
     */
    private synchronized void enqueue(int i, int i2) {
        this.eventTypes[this.queueHead] = i;
        this.eventArgs[this.queueHead] = i2;
        this.queueHead = (this.queueHead + 1) % 10;
        this.queueCount++;
    }

    private synchronized void drainQueue() {
        if (this.queueCount > 10) {
            this.queueCount = 10;
        }
        while (this.queueCount > 0) {
            // Reads from oldest to newest: with queueHead 3 and queueCount 2 it delivers index 1,
            // then index 2. The arg gives the kind of event (0 press, 1 release, 2 repeat) and the
            // type gives the key code.
            int i2 = ((this.queueHead + 10) - this.queueCount) % 10;
            int i3 = this.eventTypes[i2];
            int i4 = this.eventArgs[i2];
            this.queueCount--;
            switch (i4) {
                case 0:
                    this.currentScreen.onKeyPressed(i3);
                    break;
                case 1:
                    this.currentScreen.onKeyReleased(i3);
                    break;
                case 2:
                    this.currentScreen.onKeyRepeated(i3);
                    break;
            }
        }
    }

    public void keyPressed(int i) {
        enqueue(i, 0);
    }

    public void keyReleased(int i) {
        enqueue(i, 1);
    }

    public void keyRepeated(int i) {
        enqueue(i, 2);
    }

    /**
     * Game actions come from KeyMap, and any exception there yields 0, no action.
     */
    public int getGameAction(int i) {
        try {
            return KeyMap.gameActionOf(this, i);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The platform's own game action, which KeyMap falls back to for keys outside its table. */
    public int platformGameAction(int i) {
        return super.getGameAction(i);
    }

    /**
     * Only argument 0 loads anything. An exception stops loading at the failing image and is
     * swallowed, so that sheet and each one after it in this order keep their previous value.
     */
    public void loadTextures(int i) {
        if (i == 0) {
            try {
                this.tileSheet = new SpriteSheet("/tiles.png");
                this.transparentSheet2 = new SpriteSheet("/transparent_2.png");
                this.opaqueSheet1 = new SpriteSheet("/opaque_1.png");
                this.opaqueSheet2 = new SpriteSheet("/opaque_2.png");
                this.transparentSheet1 = new SpriteSheet("/transparent_1.png");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a frame i3 px wide at (i, i2) with a text label centred on it. i4 picks the anchor: 1
     * centres on i, 2 right-aligns on i, and any other value left-aligns. i5 selects the row used
     * in the GameConstants tables.
     */
    public void drawSegmented(Graphics graphics, int i, int i2, int i3, int i4, int i5, byte[] bArr) {
        SpriteSheet spriteSheet = this.transparentSheet1;
        SpriteSheet spriteSheet2 = this.opaqueSheet2;
        int i6 = i;
        switch (i4) {
            case 1:
                i6 -= i3 / 2;
                break;
            case 2:
                i6 -= i3;
                break;
        }
        int i7 = GameConstants.BRICK_LAYOUT[i5];
        int i8 = GameConstants.BRICK_TYPES[i5];
        int i9 = GameConstants.COLUMN_STARTS[i5];
        // The two end caps, BRICK_LAYOUT[i5] wide and BRICK_TYPES[i5] high, come from adjacent
        // regions of transparentSheet1 starting at COLUMN_STARTS[i5] and are drawn flush with each
        // end.
        spriteSheet.drawRegion(graphics, i9, 0, i6, i2, i7, i8);
        spriteSheet.drawRegion(graphics, i9 + i7, 0, i6 + i3 - i7, i2, i7, i8);
        int i10 = i2 + GameConstants.ROW_INDEXES[i5];
        int i11 = i8 - (2 * GameConstants.ROW_INDEXES[i5]);
        // The middle, inset ROW_INDEXES[i5] at top and bottom, is tiled with 16 px pieces from
        // opaqueSheet2 plus one partial piece. Width 90 with 10 px caps leaves 70, drawn as 4
        // tiles and a 6 px remainder.
        int i12 = i3 - (2 * i7);
        int i13 = i12 / 16;
        int i14 = i12 % 16;
        int i15 = GameConstants.FRAME_OFFSETS[i5];
        for (int i16 = 0; i16 < i13; i16++) {
            spriteSheet2.drawRegion(graphics, 0, i15, (i6 + i7) + (i16 * 16), i10, 16, i11);
        }
        if (i14 > 0) {
            spriteSheet2.drawRegion(graphics, 0, i15, (i6 + i7) + (i13 * 16), i10, i14, i11);
        }
        // The label is drawn at the horizontal centre, BRICK_HITS[i5] below the top, in the font
        // and row set from BRICK_FLAGS and BRICK_SOLID.
        TextRenderer.selectFont(GameConstants.BRICK_FLAGS[i5]);
        TextRenderer.setCharRow(GameConstants.BRICK_SOLID[i5]);
        TextRenderer.drawText(graphics, bArr, (i3 / 2) + i6, i2 + GameConstants.BRICK_HITS[i5], 1);
    }

    private void pollKeys() {
        // Bits 4, 32 and 256 are GameCanvas LEFT_PRESSED, RIGHT_PRESSED and FIRE_PRESSED. When one
        // held at the last poll is now clear, a release for that game action's key code is queued.
        // This is in addition to any keyReleased the platform sends, so a screen may see two
        // releases for one key.
        int keyStates = getKeyStates();
        boolean z = (keyStates & 4) != 0;
        boolean z2 = (keyStates & 32) != 0;
        boolean z3 = (keyStates & 256) != 0;
        if (this.fire1Held && !z) {
            enqueue(KeyMap.keyCodeOf(this, 2), 1);
        }
        if (this.fire2Held && !z2) {
            enqueue(KeyMap.keyCodeOf(this, 5), 1);
        }
        if (this.fire3Held && !z3) {
            enqueue(KeyMap.keyCodeOf(this, 8), 1);
        }
        this.fire1Held = z;
        this.fire2Held = z2;
        this.fire3Held = z3;
    }

    public void paint(Graphics graphics) {
        paintFrame(graphics);
    }
}
