/*
 * Runs one side-scrolling combat stage for GameController.sceneId 11 to 17: setupLevel loads the
 * tile map, item layout, spawn script, boss and escorts, updateFrame advances one tick, and
 * paintLevel draws the result. Most state is static and shared with the actor classes, including
 * the tile grid, the monster, bullet, platform and effect pools, and flags such as frozen,
 * advancing and levelCleared. initResources must run before setupLevel, because setupLevel fills
 * pools and spawn arrays that initResources creates. Waves read from the spawn script widen the
 * Scroller range one section at a time and end in a boss wave; when the boss is inactive, the
 * clear timer starts and then the result screen. Static tile queries at the end give actors
 * ground, hazard, ledge and wall tests.
 */
package app.game.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Display;
import game.engine.gfx.SpriteSheet;
import game.engine.media.ResourceImage;

/**
 * Subclasses supply loadLevel, drawFrame, updateEntities and unload; the protected final methods
 * here do the shared setup, per-tick update, painting and teardown.
 */
public abstract class LevelScreen {
    /**
     * Starts true and is cleared only by the scene 11 branch of spawnEscorts, so updateFrame
     * spawns the scene 11 escorts exactly once, after the tutorial flags reach 63. Other scenes
     * spawn escorts in setupLevel and never read this field.
     */
    private boolean escortSpawnPending = true;
    /**
     * Recomputed each tick once the camera is within one section of x 1600; after the loop it is
     * true only when escort slots 8, 9 and 10 are all inactive.
     */
    public static boolean escortsCleared = true;
    /**
     * When set, paintLevel skips the background, both map layers, shadows and map rows, but still
     * draws entities, bullets and overlays row by row.
     */
    public static boolean gameOver;
    /**
     * Color that paintLevel clears the whole screen with before drawing anything else.
     */
    public static int backgroundColor;
    /**
     * True in the main scrolling stage and false in a sub-area; it selects which monster slots
     * update, the direction of the wipe transition and the horizontal shake limits.
     */
    public static boolean inMainArea;
    private boolean subAreaFromLeft;
    private short savedScrollLeft;
    private short savedScrollRight;
    /**
     * Chooses the level-title intro over the plain wipe while transitioning; setupLevel sets it
     * and the intro branch of updateFrame clears it when the intro ends.
     */
    private boolean showIntro;
    /**
     * True while the 24-tick flash sequence plays after the last life is lost or the boss dies; on
     * most of those ticks updateFrame returns right after the flash step.
     */
    private static boolean flashing;
    /**
     * Set when the result screen sends the player to another scene; paintLevel then returns
     * without drawing, and setupLevel clears it again.
     */
    protected static boolean leaving;
    /**
     * Only scenes 11 to 13 set this, and paintLevel also requires Settings.backgrounds and a scene
     * other than 16 before drawing the tiled far background.
     */
    private boolean drawFarBackground;
    public static short auxValue;
    /**
     * Only mode 0 has behavior here: setupLevel loads the enemy pack under it and updateFrame
     * checks for a boss clear under it; initResources and drawOffscreenBullets both reset it to 0.
     */
    public static byte mode;
    /**
     * Created once by initResources when null and kept across levels until releaseAll(true)
     * releases and nulls it.
     */
    public static Hud player;
    /**
     * Per-level map sheet built in setupLevel; its bounds height anchors mapTop and the player's
     * placement, and its layers 0, 1 and 2 are drawn behind, above and per row.
     */
    protected static SpriteSheet mapSheet;
    private static SpriteSheet extraSheet;
    /**
     * Four cloud layers drawn only in the bonus stage; layer 0 is built by a different SpriteSheet
     * constructor than layers 1 to 3, which take image ids 15 to 17.
     */
    private static SpriteSheet[] cloudLayers;
    /**
     * Row-major tile grid indexed col + row * columns, one byte per 8-by-8-pixel cell. The queries
     * below treat 1, 2 and 3 as solid, 3 also as a hazard, 4 as a spawn column for types 62 and
     * 100, 5 as tested by climbDepth and isBlocking, and 6 as blocking only with includeLedges.
     */
    protected static byte[] tiles;
    protected static short columns;
    protected static short rows;
    /**
     * Map-space y of the top of tile row 0, so row r spans mapTop + r * 8 to mapTop + r * 8 + 7;
     * the tile queries subtract it before shifting y right by 3.
     */
    public static short mapTop;
    /**
     * Fourteen actor slots: 0 to 6 take wave spawns and are what condition 1 counts, 7 holds the
     * boss, 8 to 10 hold escorts, and clearEscorts deactivates every slot from 8 up.
     */
    protected static RoleActor[] monsters;
    /**
     * Seventeen-slot bullet pool; drawBulletsInRow and drawOffscreenBullets loop to a literal 17,
     * so the size and those loops must change together.
     */
    protected static Bullet[] bullets;
    /**
     * Two bullets updated each tick and deactivated by clearExtraBullets whenever the player moves
     * between the main area and a sub-area.
     */
    private static Bullet[] extraBullets;
    /**
     * Single bullet created per scene by setupLevel and released and nulled by releaseAll.
     */
    public static Bullet levelBullet;
    /**
     * Twelve slots rebuilt by setupLevel for each scene; the drawing loops use a literal 12, so
     * the pool size must stay 12.
     */
    public static Bullet[] enemyBullets;
    /**
     * Thirty-seven slots; setupLevel creates and fills only the first Item.count from the layout,
     * and every loop over items stops at Item.count.
     */
    public static Item[] items;
    /**
     * Twenty-one platforms; row drawing splits them by flyingToPlayer, condition 5 counts active
     * ones across a literal 21, and advanceScroll deactivates those left of the new scroll start.
     */
    public static Platform[] platforms;
    /**
     * Twenty-five Platform objects used only through updateEffect and drawEffect; clearEffects
     * deactivates them all and resets Platform's effect counters.
     */
    public static Platform[] effects;
    /**
     * Set from the first script byte when scriptIndex is 0 and decremented when a wave's last
     * group fires.
     */
    private byte waveCount;
    private byte groupCount;
    /**
     * Counts down from groupCount as groups fire; while it still equals groupCount, the next group
     * waits for waveCondition, and after that each group waits for waveCleared.
     */
    private byte groupsLeft;
    /**
     * Number of entries in the current group, read from the script; it must not exceed 3, the
     * length of the spawn arrays created in initResources.
     */
    private byte spawnCount;
    /**
     * Read cursor into spawnScript; setupLevel resets it to 0, and the wave count is re-read only
     * while it is 0.
     */
    private short scriptIndex;
    /**
     * The five spawn arrays are parallel, one entry per group member: monster type, spawns left,
     * start condition, the value next passed to GameUtil.oneIn, and whether the start condition
     * has been met.
     */
    private byte[] spawnType;
    private byte[] spawnRemaining;
    private byte[] spawnCondition;
    private byte[] spawnOdds;
    private boolean[] spawnReady;
    /**
     * True when the current group has no spawns left and slots 0 to 6 are empty; setupLevel sets
     * it true so the first wave header is read on the first tick.
     */
    private boolean waveCleared;
    /**
     * Asks for the next wave header; it takes effect only when waveCleared is also true, so a new
     * wave waits for the previous group to be finished.
     */
    private boolean newWave;
    /**
     * Condition code for the first group of the wave; the value 6 marks a boss wave, which reads
     * no group count and spawns no groups.
     */
    private byte waveCondition;
    /**
     * True from a wave's start until the camera or player has moved far enough into the newly
     * opened section; while true the go arrow shows and no group fires.
     */
    public static boolean advancing;
    /**
     * Set by updateFrame once the boss wave's slot 7 is inactive with the player alive; it starts
     * the clear timer and the celebrating state.
     */
    public static boolean levelCleared;
    /**
     * Horizontal offset of the far background in normal play and of the cloud layers in the bonus
     * stage.
     */
    private short cloudOffset;
    /**
     * Right-edge x of the bonus floor pattern, kept aligned to 36-pixel periods measured from
     * Scroller.right.
     */
    private short floorOffset;
    /**
     * Cycles 0 to 53 during the bonus stage; paintLevel turns it into a 0-to-18 bob and a 6-tick
     * sparkle blink.
     */
    public static byte bonusTimer;
    /**
     * Cycles 0 to 3 so the go arrow is offset by -1, 0, +1, 0 pixels.
     */
    private byte arrowBob;
    private boolean menuOpen;
    private boolean helpOpen;
    /**
     * While true, updateFrame runs only the intro or wipe and keeps the world frozen;
     * transitionTick counts its ticks.
     */
    private boolean transitioning;
    private byte transitionTick;
    /**
     * Frame counter for animated map cells; wraps after 5 in scenes 11 and 13 and after 34 in
     * scene 16.
     */
    private byte animTick;
    /**
     * While a tutorial text box is open, updateFrame returns before level-clear handling and all
     * entity updates.
     */
    private boolean tutorialOpen;
    /**
     * Item table chosen for the scene: the first short is the item count, then four shorts per
     * item passed in order to Item.init.
     */
    private static short[] itemLayout;
    // Item layouts: count, then x, y, kind, flag per item
    private static final short[] itemsStage1 = {10, 500, 104, 15, 1, 728, 104, 14, 2, 797, 112, 2, 2, 926, 107, 9, 2, 1186, 134,
            22, 1, 1179, 134, 0, 2, 1233, 158, 17, 1, 1463, 160, 20, 2, 1496, 160, 1, 2, 1550, 206, 11, 2};
    /**
     * The stage tables share the layout described above; setupLevel picks one by sceneId, with
     * stage 1 for scene 11 and stage 7 for scene 17.
     */
    private static final short[] itemsStage2 = {15, 134, 91, 0, 2, 181, 184, 1, 2, 254, 130, 2, 2, 386, 92, 3, 1, 392, 188, 4, 1,
            532, 101, 5, 1, 746, 103, 7, 2, 852, 116, 68, 1, 840, 150, 20, 1, 1121, 118, 10, 1, 1130, 108, 11, 2, 1208,
            177, 12, 1, 1424, 128, 19, 1, 1496, 120, 20, 1, 1550, 112, 8, 2};
    private static final short[] itemsStage3 = {15, 150, 200, 18, 2, 240, 196, 12, 2, 277, 126, 11, 2, 499, 191, 0, 2, 580, 190,
            14, 1, 566, 125, 1, 2, 808, 170, 2, 2, 875, 193, 19, 1, 904, 186, 3, 2, 1057, 207, 4, 2, 1130, 206, 5, 2,
            1172, 134, 22, 1, 1521, 196, 10, 1, 1400, 135, 21, 1, 1360, 129, 11, 2};
    private static final short[] itemsStage4 = {15, 136, 213, 7, 2, 214, 122, 8, 2, 269, 205, 16, 2, 519, 120, 21, 1, 540, 215,
            9, 1, 580, 207, 10, 1, 746, 89, 20, 2, 875, 90, 11, 2, 682, 205, 12, 2, 1145, 211, 22, 1, 1200, 206, 0, 2,
            1054, 134, 17, 1, 1380, 204, 19, 1, 1417, 193, 1, 2, 1462, 190, 2, 2};
    private static final short[] itemsStage5 = {15, 136, 213, 3, 2, 214, 122, 14, 2, 269, 205, 4, 2, 519, 120, 21, 1, 540, 215,
            14, 1, 580, 207, 19, 1, 746, 89, 5, 2, 875, 90, 6, 2, 682, 205, 7, 2, 1145, 211, 8, 1, 1200, 206, 22, 2,
            1054, 134, 9, 1, 1380, 204, 10, 2, 1417, 193, 1, 2, 1462, 190, 19, 1};
    private static final short[] itemsStage6 = {15, 120, 128, 11, 2, 266, 135, 12, 2, 269, 205, 15, 2, 404, 135, 21, 1, 540, 215,
            0, 1, 580, 196, 1, 1, 746, 134, 14, 2, 875, 135, 2, 2, 886, 189, 3, 2, 1029, 121, 4, 1, 1121, 124, 5, 2,
            1054, 134, 17, 1, 1420, 135, 22, 1, 1485, 193, 6, 2, 1549, 150, 19, 1};
    private static final short[] itemsStage7 = {15, 171, 84, 7, 2, 181, 90, 8, 2, 300, 130, 18, 2, 386, 100, 21, 1, 392, 150, 14,
            1, 532, 101, 9, 2, 746, 103, 10, 2, 882, 90, 11, 2, 875, 108, 22, 1, 1121, 98, 12, 1, 1130, 90, 0, 2, 1208,
            130, 17, 1, 1424, 128, 21, 2, 1496, 120, 20, 1, 1550, 112, 22, 1};
    /**
     * Spawn table for the current scene, read one byte at a time by nextScriptByte; its first byte
     * is also multiplied by Layout.sectionWidth as the main area's right limit in the shake clamp
     * and as the base section of a sub-area.
     */
    private static byte[] spawnScript;
    private static byte[] spawnsStage3;
    private static byte[] spawnsStage7;
    private static byte[] spawnsStage2;
    /**
     * Animation and timing counter for the tutorial overlays; -1 hides the step hints that check
     * for a non-negative value.
     */
    private static byte tutorialTick;
    private static byte[] spawnsStage1Tutorial;
    private static byte[] spawnsStage1;
    private static byte[] spawnsStage6;
    private static byte[] spawnsStage5;
    private static byte[] spawnsStage4;
    /**
     * Eight flags choosing between two sparkle colors on the bonus floor, indexed by counters that
     * cycle 0 to 7 down and across the floor.
     */
    private static final boolean[] floorPattern;
    /**
     * Camera pan state: panForward moves toward the boss until camera.left() reaches panTarget,
     * and panSpeed is added each tick, positive forward and negative back.
     */
    private boolean panning;
    private short panTarget;
    private boolean panForward;
    private byte panSpeed;
    /**
     * Set when the forward pan arrives; during it talkTick counts up and the boss line is drawn.
     */
    private boolean bossTalking;
    public static byte stageFlag;
    /**
     * Counts talk ticks; past 32 the camera pans back, paintLevel draws the boss line while it is
     * positive, and the shop button only while it is not.
     */
    private byte talkTick;
    /**
     * Set on ticks spent in transitions, pans, the continue prompt or the menu and cleared
     * otherwise; drawGoArrow shows nothing while it is set.
     */
    public static boolean frozen;
    /**
     * -1 means the flash has not run; it then stays at 23, so the trigger cannot fire again until
     * setupLevel or a revive on the continue prompt resets it to -1.
     */
    private byte flashTick;
    public static boolean continuePrompt;
    /**
     * clearTime holds the System.currentTimeMillis value when the clear timer started; the result
     * screen appears 5000 ms later.
     */
    public static boolean clearTimerStarted;
    private long clearTime;
    private boolean showResult;
    /**
     * Score captured when the result screen opens, because saveProgress later sets player.score to
     * 0.
     */
    private int finalScore;
    /**
     * sceneId - 11, so 0 to 6, used to index GameUtil.highScores.
     */
    private byte levelIndex;
    public static boolean endingShown;
    /**
     * shake sets shakeTicks and shakeType; each tick updateFrame derives shakeX and shakeY from
     * them and adds the offsets to the camera.
     */
    private static byte shakeTicks;
    private static byte shakeType;
    private static byte shakeX;
    private static byte shakeY;
    /**
     * Switches the menu to the yes/no quit prompt, which uses GameUtil.menuIndex[1] instead of
     * menuIndex[0].
     */
    private boolean confirmExit;
    /**
     * True for the wave whose condition byte is 6; it switches which monster slots update and arms
     * the boss-death flash and the clear check.
     */
    private boolean bossWave;
    public static boolean dropGiven;
    /**
     * Hint image for the tutorial step before bit 4 is set; created in setupLevel only while that
     * bit is clear and freed by releaseHints.
     */
    private SpriteSheet hintSheet;
    /**
     * Set once the player has been walked to the dash position; paintLevel then shows the animated
     * hint text while monster 1 is alive.
     */
    public static boolean dashHintActive;
    /**
     * Cleared while the tutorial walks the player automatically, with autoDirection as the chosen
     * direction, and restored when monster 1 dies.
     */
    public static boolean playerControl;
    public static byte autoDirection;
    /**
     * Selects the second of the two hint pages shown after bit 8 is set.
     */
    private boolean secondHintPage;

    static {
        byte[] spareScript = {5, 0, 1, 2, 69, 2, 0, 69, 2, 0, 0, 4, 1, 69, 5, 0, 1, 69, 3, 0, 2, 69, 2, 0, 69, 2, 0, 2, 69, 3, 0,
                69, 1, 0, 0, 4, 1, 69, 2, 0, 1, 69, 3, 0, 2, 69, 2, 0, 69, 2, 0, 2, 69, 3, 0, 69, 3, 0, 0, 3, 2, 69, 3,
                0, 69, 1, 0, 2, 69, 2, 0, 69, 1, 0, 2, 69, 2, 0, 69, 1, 0, 0, 1, 2, 69, 1, 0, 69, 1, 0};
        // Each table is consumed by nextScriptByte as: a wave count, then per wave a condition
        // byte; a 6 makes that wave a boss wave with nothing more, otherwise a group count
        // follows, and each group is an entry count followed by three bytes per entry: type,
        // number to spawn, start condition.
        spawnsStage3 = new byte[]{5, 0, 1, 2, 62, 2, 0, 68, 2, 0, 0, 4, 1, 62, 3, 0, 1, 62, 3, 0, 2, 62, 2, 0, 68, 2, 0, 2, 68, 3,
                0, 62, 1, 0, 0, 3, 1, 62, 2, 0, 1, 68, 3, 0, 2, 62, 2, 0, 62, 2, 0, 0, 3, 2, 68, 3, 0, 62, 1, 0, 2, 62,
                2, 0, 62, 1, 0, 2, 68, 2, 0, 62, 1, 0, 6};
        spawnsStage7 = new byte[]{5, 0, 1, 2, 69, 2, 0, 68, 2, 0, 0, 4, 1, 63, 5, 0, 1, 69, 3, 0, 2, 69, 2, 0, 68, 2, 0, 2, 68, 3,
                0, 63, 1, 0, 0, 3, 1, 69, 2, 0, 1, 68, 3, 0, 2, 69, 2, 0, 69, 2, 0, 0, 3, 2, 68, 3, 0, 69, 1, 0, 2, 69,
                2, 0, 69, 1, 0, 2, 68, 2, 0, 63, 1, 0, 6};
        spawnsStage2 = new byte[]{5, 0, 3, 1, 68, 2, 0, 1, 63, 3, 0, 1, 68, 3, 0, 0, 1, 2, 63, 2, 0, 68, 1, 0, 0, 4, 1, 63, 4, 0,
                2, 63, 3, 0, 68, 2, 0, 2, 63, 2, 0, 68, 3, 0, 1, 68, 5, 0, 0, 3, 2, 63, 3, 0, 68, 1, 0, 2, 63, 2, 0, 68,
                3, 0, 2, 63, 2, 0, 68, 3, 0, 6};
        // Scene 11 uses this table until GameUtil.tutorialFlags reaches 63 and spawnsStage1 from
        // then on.
        spawnsStage1Tutorial = new byte[]{5, 0, 2, 1, 104, 1, 0, 1, 106, 1, 0, 0, 1, 2, 70, 2, 0, 68, 1, 0, 0, 1, 2, 70, 1, 0, 68, 2, 0,
                0, 1, 2, 70, 2, 0, 68, 2, 0, 6};
        spawnsStage1 = new byte[]{5, 0, 3, 1, 68, 2, 0, 1, 70, 3, 0, 1, 68, 2, 0, 0, 1, 2, 70, 2, 0, 68, 2, 0, 0, 1, 2, 70, 2, 0,
                68, 2, 0, 0, 1, 2, 70, 2, 0, 68, 2, 0, 6};
        spawnsStage6 = new byte[]{5, 0, 1, 1, 71, 1, 0, 0, 4, 1, 72, 3, 0, 1, 71, 3, 0, 2, 72, 2, 0, 71, 2, 0, 2, 66, 3, 0, 72, 1,
                0, 0, 3, 1, 72, 2, 0, 1, 66, 3, 0, 2, 72, 2, 0, 66, 2, 0, 0, 3, 2, 72, 3, 0, 71, 1, 0, 2, 72, 2, 0, 71,
                1, 0, 2, 72, 2, 0, 71, 1, 0, 6};
        spawnsStage5 = new byte[]{5, 0, 1, 1, 62, 1, 0, 0, 4, 1, 62, 3, 0, 1, 63, 3, 0, 2, 62, 2, 0, 63, 2, 0, 2, 63, 3, 0, 67, 1,
                0, 0, 3, 1, 67, 2, 0, 1, 67, 3, 0, 2, 67, 2, 0, 63, 2, 0, 0, 3, 2, 62, 3, 0, 67, 1, 0, 2, 67, 2, 0, 62,
                1, 0, 2, 67, 2, 0, 62, 1, 0, 6};
        spawnsStage4 = new byte[]{5, 0, 1, 1, 67, 1, 0, 0, 4, 1, 67, 3, 0, 1, 63, 3, 0, 2, 67, 2, 0, 63, 2, 0, 2, 67, 3, 0, 63, 1,
                0, 0, 3, 1, 67, 2, 0, 1, 63, 3, 0, 2, 67, 2, 0, 63, 2, 0, 0, 3, 2, 67, 3, 0, 63, 1, 0, 2, 63, 2, 0, 67,
                1, 0, 2, 67, 2, 0, 63, 1, 0, 6};
        floorPattern = new boolean[]{true, true, false, true, false, false, true, false};
    }

    /**
     * Calls initResources and then the subclass's loadLevel; any exception from either quits the
     * display.
     */
    public LevelScreen() {
        try {
            initResources();
            loadLevel();
        } catch (Exception e) {
            Display.quit();
        }
    }

    /**
     * Creates what every stage needs once and resets per-level flags; the shared sheets and the
     * pools survive between levels and are rebuilt only after releaseAll(true) nulls them.
     */
    private void initResources() throws IOException {
        // Outside scenes 11 to 17 only the full 240-by-320 camera is set, and no sheets, pools or
        // spawn arrays are created.
        if (!GameUtil.inRange(GameController.sceneId, 11, 17)) {
            GameUtil.camera.set(0, 0, 240, 320);
            return;
        }
        // Keyed on misc being null, so the four shared sheets and the cloud layers load together
        // once; releaseAll(true) nulls misc so the next stage reloads them.
        if (SpriteSheet.misc == null) {
            (SpriteSheet.misc = new ResourceImage("misc", 61, 61)).load();
            (SpriteSheet.pics = new ResourceImage("pic", 127, 127)).load();
            (SpriteSheet.magic = new ResourceImage("magic", 143, 143)).load();
            (SpriteSheet.mapTiles = new ResourceImage("ma", 22, 22)).load();
            (cloudLayers = new SpriteSheet[4])[0] = new SpriteSheet(124, 0);
            for (int i = 1; i < cloudLayers.length; i++) {
                cloudLayers[i] = new SpriteSheet(false, 124, 0, 14, i + 14, true);
            }
        }
        // Camera height is the play-field height from Layout rather than the full 320-pixel
        // screen.
        GameUtil.camera.set(0, 0, 240, Layout.fieldHeight);
        // All pools are built together the first time the player is created, so they exist or are
        // absent as one set.
        if (player == null) {
            (player = new Hud()).init(55, 127, false, -1, -1);
            monsters = new RoleActor[14];
            for (int i = 0; i < monsters.length; i++) {
                monsters[i] = new RoleActor();
            }
            bullets = new Bullet[17];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Bullet();
            }
            extraBullets = new Bullet[2];
            for (int i = 0; i < extraBullets.length; i++) {
                extraBullets[i] = new Bullet();
            }
            // Only the array is made here; setupLevel creates the Item objects the current layout
            // needs.
            items = new Item[37];
            platforms = new Platform[21];
            for (int i = 0; i < platforms.length; i++) {
                platforms[i] = new Platform();
            }
            effects = new Platform[25];
            for (int i = 0; i < effects.length; i++) {
                effects[i] = new Platform();
            }
        }
        mode = 0;
        // Three entries per group is the most the script can describe, since these arrays are
        // allocated once with length 3.
        if (spawnType == null) {
            spawnType = new byte[3];
            spawnRemaining = new byte[3];
            spawnCondition = new byte[3];
            spawnOdds = new byte[3];
            spawnReady = new boolean[3];
        }
        player.locked = false;
    }

    private void drawAnimatedTiles(int layer) {
        switch (layer) {
            case 0:
                switch (GameController.sceneId) {
                    case 11:
                    case 13:
                        mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) (21 + animTick % 3), true, (byte) 127, (byte) 127);
                        return;
                    case 16:
                        mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) (21 + animTick / 3 % 3), true, (byte) 127, (byte) 127);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (GameController.sceneId) {
                    case 11:
                    case 13:
                        mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) (24 + animTick % 3), true, (byte) 127, (byte) 127);
                        return;
                    case 16: {
                        mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) (24 + animTick / 3 % 3), true, (byte) 127, (byte) 127);
                        int y = Hud.groundY + 150;
                        if (animTick >= 0 && animTick <= 1) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 21, true, (byte) 0, (byte) 0);
                            return;
                        }
                        if (animTick >= 2 && animTick <= 3) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 0);
                            return;
                        }
                        if (animTick >= 4 && animTick <= 5) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 21, true, (byte) 26, (byte) 23);
                            return;
                        }
                        if (animTick >= 6 && animTick <= 7) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 25, true, (byte) 22, (byte) 27);
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 24, true, (byte) 0, (byte) 0);
                            return;
                        }
                        if (animTick >= 8 && animTick <= 9) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 26, true, (byte) 23, (byte) 28);
                            return;
                        }
                        if (animTick >= 10 && animTick <= 11) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 27, true, (byte) 24, (byte) 0);
                            return;
                        }
                        if (animTick >= 12 && animTick <= 13) {
                            extraSheet.draw(false, 0, y, 20, 20, 0, (byte) 28, true, (byte) 0, (byte) 0);
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Resets every per-level flag, reads the tile map, picks the item layout and spawn script for
     * the scene, loads enemy sheets, places the boss and escorts, and creates the items. Any
     * exception ends setup early and silently, leaving later fields at their previous values.
     */
    protected final void setupLevel(boolean restart, int mapIndex, int mapSheetId, int startX, int startY, int startState,
            boolean bonus, String backgroundName, int backgroundId, int backgroundCount, String enemyPackName,
            int enemyPackId, int enemyPackCount) {
        endingShown = false;
        flashing = false;
        flashTick = -1;
        // Wave spawns start again from the first free wave slot.
        RoleActor.nextWaveSlot = 0;
        // The first frames stay frozen until the intro transition finishes.
        frozen = true;
        leaving = false;
        shakeX = 0;
        shakeY = 0;
        secondHintPage = false;
        try {
            inMainArea = true;
            SpriteSheet.mapTiles.reset();
            GameUtil.effectImages.reset();
            clearEffects();
            GameUtil.setFlash(false, 0);
            GameUtil.clearKeys();
            menuOpen = false;
            transitioning = true;
            transitionTick = 0;
            animTick = 0;
            showIntro = true;
            levelCleared = false;
            clearTimerStarted = false;
            showResult = false;
            continuePrompt = false;
            arrowBob = 0;
            // With both true and scriptIndex 0, the next updateFrame reads the wave count and the
            // first wave header.
            waveCleared = true;
            newWave = true;
            scriptIndex = 0;
            spawnCount = 0;
            // Each entry's odds start at 8, and they return to 8 after every spawn.
            for (int i = 0; i < spawnOdds.length; i++) {
                spawnOdds[i] = 8;
            }
            mapSheet = new SpriteSheet(false, mapSheetId, 3, -1, -1, false);
            (SpriteSheet.background = new ResourceImage(backgroundName, backgroundId, backgroundCount)).load();
            // The map block stream begins with the column and row counts as unsigned bytes,
            // followed by columns * rows tile bytes in row-major order.
            ResourceImage mapBlocks = new ResourceImage("mapblock", 7, 0);
            DataInputStream stream = mapBlocks.open(mapIndex);
            columns = (short) stream.readUnsignedByte();
            rows = (short) stream.readUnsignedByte();
            // Aligns the tile grid to the bottom of the map sheet with 4 pixels to spare: a sheet
            // 240 high with 20 rows gives 240 - 160 - 4 = 76.
            mapTop = (short) (mapSheet.bounds.height - (rows << 3) - 4);
            tiles = new byte[columns * rows];
            stream.read(tiles);
            stream.close();
            switch (GameController.sceneId) {
                case 11:
                case 12:
                case 13:
                    drawFarBackground = true;
                    break;
                default:
                    drawFarBackground = false;
                    break;
            }
            spawnScript = null;
            itemLayout = null;
            // For every scene 11 to 17 this sets the same control flags, builds a fresh 12-slot
            // enemy bullet pool and loads the enemy pack named by the arguments; scene 16 also
            // builds extraSheet for drawAnimatedTiles.
            switch (mode) {
                case 0:
                    tutorialOpen = false;
                    switch (GameController.sceneId) {
                        case 11:
                            dashHintActive = false;
                            playerControl = true;
                            enemyBullets = new Bullet[12];
                            for (int i = 0; i < enemyBullets.length; i++) {
                                enemyBullets[i] = new Bullet();
                            }
                            (SpriteSheet.levelEnemies = new ResourceImage(enemyPackName, enemyPackId, enemyPackCount)).load();
                            break;
                        case 12:
                            dashHintActive = false;
                            playerControl = true;
                            enemyBullets = new Bullet[12];
                            for (int i = 0; i < enemyBullets.length; i++) {
                                enemyBullets[i] = new Bullet();
                            }
                            (SpriteSheet.levelEnemies = new ResourceImage(enemyPackName, enemyPackId, enemyPackCount)).load();
                            break;
                        case 13:
                        case 14:
                        case 15:
                        case 17:
                            dashHintActive = false;
                            playerControl = true;
                            enemyBullets = new Bullet[12];
                            for (int i = 0; i < enemyBullets.length; i++) {
                                enemyBullets[i] = new Bullet();
                            }
                            (SpriteSheet.levelEnemies = new ResourceImage(enemyPackName, enemyPackId, enemyPackCount)).load();
                            break;
                        case 16:
                            extraSheet = new SpriteSheet(302, 1);
                            dashHintActive = false;
                            playerControl = true;
                            enemyBullets = new Bullet[12];
                            for (int i = 0; i < enemyBullets.length; i++) {
                                enemyBullets[i] = new Bullet();
                            }
                            (SpriteSheet.levelEnemies = new ResourceImage(enemyPackName, enemyPackId, enemyPackCount)).load();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Picks the item table by scene, from stage 1 for scene 11 to stage 7 for scene 17.
            switch (GameController.sceneId) {
                case 11:
                    itemLayout = itemsStage1;
                    break;
                case 12:
                    itemLayout = itemsStage2;
                    break;
                case 13:
                    itemLayout = itemsStage3;
                    break;
                case 14:
                    itemLayout = itemsStage4;
                    break;
                case 15:
                    itemLayout = itemsStage5;
                    break;
                case 16:
                    itemLayout = itemsStage6;
                    break;
                case 17:
                    itemLayout = itemsStage7;
                    break;
                default:
                    itemLayout = new short[0];
                    for (int i = 0; i < itemLayout.length; i++) {
                        itemLayout[i] = ((DataInputStream) null).readShort();
                    }
                    break;
            }
            DataInputStream scriptStream = mapBlocks.open(mapIndex);
            switch (GameController.sceneId) {
                case 11:
                    // Tutorial flags of 63 or more select the full first-stage script; below that
                    // the shorter tutorial script is used.
                    spawnScript = GameUtil.tutorialFlags >= 63 ? spawnsStage1 : spawnsStage1Tutorial;
                    break;
                case 12:
                    spawnScript = spawnsStage2;
                    break;
                case 13:
                    spawnScript = spawnsStage3;
                    break;
                case 14:
                    spawnScript = spawnsStage4;
                    break;
                case 15:
                    spawnScript = spawnsStage5;
                    break;
                case 16:
                    spawnScript = spawnsStage6;
                    break;
                case 17:
                    spawnScript = spawnsStage7;
                    break;
                default:
                    spawnScript = new byte[0];
                    scriptStream.read(spawnScript);
                    break;
            }
            scriptStream.close();
            mapBlocks.load();
            mapBlocks.release();
            // -1 leaves no dialog animating when play starts.
            GameUtil.dialogStep = -1;
            // Each scene loads its own enemy sheets and puts the boss in monster slot 7 through
            // spawnBoss with a kind and a map position.
            switch (GameController.sceneId) {
                case 11:
                    tutorialTick = -1;
                    // The help images are drawn by tutorial steps up to the one that sets bit
                    // 0x10, and hintSheet by the step before bit 4, so each loads only while its
                    // bit is clear.
                    if ((GameUtil.tutorialFlags & 0x10) == 0) {
                        (SpriteSheet.help = new ResourceImage("help", 11, 11)).load();
                    }
                    if ((GameUtil.tutorialFlags & 4) == 0) {
                        hintSheet = new SpriteSheet(12, 1);
                    }
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("okulou", 17, 17)).load();
                    (SpriteSheet.enemyC = new ResourceImage("otl", 16, 16)).load();
                    monsters[7].spawnBoss((byte) 15, 1496, 144);
                    break;
                case 12:
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("okulou", 17, 17)).load();
                    (SpriteSheet.enemyB = new ResourceImage("oniuyao", 21, 21)).load();
                    (SpriteSheet.enemyC = new ResourceImage("oc", 20, 20)).load();
                    monsters[7].spawnBoss((byte) 16, 1544, 144);
                    break;
                case 13:
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("okulou", 17, 17)).load();
                    (SpriteSheet.enemyB = new ResourceImage("ob", 22, 22)).load();
                    monsters[7].spawnBoss((byte) 18, 1496, 144);
                    break;
                case 14:
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("odt", 29, 29)).load();
                    (SpriteSheet.enemyC = new ResourceImage("oc", 20, 20)).load();
                    monsters[7].spawnBoss((byte) 14, 1496, 144);
                    break;
                case 15:
                    (SpriteSheet.enemyA = new ResourceImage("odt", 29, 29)).load();
                    (SpriteSheet.enemyB = new ResourceImage("ob", 22, 22)).load();
                    (SpriteSheet.enemyC = new ResourceImage("oc", 20, 20)).load();
                    monsters[7].spawnBoss((byte) 19, 1496, 144);
                    break;
                case 16:
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("ocrab", 21, 21)).load();
                    (SpriteSheet.enemyB = new ResourceImage("oshrimp", 15, 15)).load();
                    (SpriteSheet.enemyC = new ResourceImage("of", 18, 18)).load();
                    monsters[7].spawnBoss((byte) 30, 1496, 144);
                    break;
                case 17:
                    levelBullet = new Bullet();
                    (SpriteSheet.enemyA = new ResourceImage("okulou", 17, 17)).load();
                    (SpriteSheet.enemyB = new ResourceImage("oniuyao", 21, 21)).load();
                    (SpriteSheet.enemyC = new ResourceImage("oc", 20, 20)).load();
                    monsters[7].spawnBoss((byte) 17, 1496, 144);
                    break;
                default:
                    break;
            }
            // Scene 11 waits: its escorts appear from updateFrame once the tutorial is complete.
            if (GameController.sceneId != 11) {
                spawnEscorts();
            }
            // The scroll range starts empty; the first wave's advanceScroll(true) opens the first
            // section.
            Scroller.setRange(0, 0);
            player.placeOnMap(false, mapSheet.bounds.height);
            // pos is pre-incremented, so item i reads layout entries 4i+1 to 4i+4 after the count
            // at index 0; for two items that is entries 1 to 4 and 5 to 8.
            Item.count = (byte) itemLayout[0];
            int pos = 0;
            for (int i = 0; i < Item.count; i++) {
                items[i] = new Item();
                items[i].init(itemLayout[++pos], itemLayout[++pos], itemLayout[++pos], itemLayout[++pos]);
            }
            shakeTicks = 0;
            panning = false;
            stageFlag = 0;
            levelIndex = (byte) (GameController.sceneId - 11);
        } catch (Exception e) {
        }
    }

    /**
     * Clears slots 8 to 13 first, then spawns three escorts in slots 8 to 10 with a type, a
     * position and a slot-specific value per scene; scenes other than 11 to 17 only get the
     * clearing.
     */
    private void spawnEscorts() {
        clearEscorts();
        switch (GameController.sceneId) {
            case 11:
                // Only this branch clears the pending flag, which stops updateFrame from calling
                // this method again for scene 11.
                escortSpawnPending = false;
                monsters[8].spawn((byte) 70, false, 1400, 150, (byte) 5, 315, 8);
                monsters[9].spawn((byte) 68, false, 1450, 130, (byte) 5, 91, 9);
                monsters[10].spawn((byte) 70, false, 1350, 176, (byte) 5, 315, 10);
                return;
            case 12:
                monsters[8].spawn((byte) 63, false, 1400, 150, (byte) 5, 283, 8);
                monsters[9].spawn((byte) 68, false, 1450, 130, (byte) 5, 91, 9);
                monsters[10].spawn((byte) 63, false, 1350, 176, (byte) 5, 283, 10);
                return;
            case 13:
                monsters[8].spawn((byte) 62, false, 1400, 150, (byte) 5, 272, 8);
                monsters[9].spawn((byte) 68, false, 1450, 130, (byte) 5, 91, 9);
                monsters[10].spawn((byte) 62, false, 1350, 176, (byte) 5, 272, 10);
                return;
            case 14:
                monsters[8].spawn((byte) 67, false, 1400, 150, (byte) 5, 58, 8);
                monsters[9].spawn((byte) 63, false, 1450, 130, (byte) 5, 283, 9);
                monsters[10].spawn((byte) 67, false, 1350, 176, (byte) 5, 58, 10);
                return;
            case 15:
                monsters[8].spawn((byte) 67, false, 1400, 150, (byte) 5, 58, 8);
                monsters[9].spawn((byte) 63, false, 1350, 176, (byte) 5, 283, 9);
                monsters[10].spawn((byte) 62, false, 1350, 176, (byte) 5, 272, 10);
                return;
            case 16:
                monsters[8].spawn((byte) 71, false, 1400, 150, (byte) 5, 336, 8);
                monsters[9].spawn((byte) 72, false, 1350, 176, (byte) 5, 324, 9);
                monsters[10].spawn((byte) 71, false, 1400, 150, (byte) 5, 336, 10);
                return;
            case 17:
                monsters[8].spawn((byte) 63, false, 1400, 150, (byte) 5, 283, 8);
                monsters[9].spawn((byte) 68, false, 1450, 130, (byte) 5, 91, 9);
                monsters[10].spawn((byte) 69, false, 1450, 176, (byte) 5, 253, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a camera pan and restarts the talk counter; a positive speed moves toward the target,
     * a negative one moves back.
     */
    private void startPan(boolean forward, int speed, int target) {
        panning = true;
        bossTalking = false;
        panForward = forward;
        panSpeed = (byte) speed;
        panTarget = (short) target;
        talkTick = 0;
    }

    /**
     * Draws the boss speech panel across the bottom 48 pixels of the 240-by-320 screen with two
     * text lines.
     */
    private void drawBossTalk(Graphics graphics, String line1, String line2) {
        // Border tiles are clipped to the panel, then the clip is reset to the full screen before
        // the image and the text are drawn.
        graphics.setClip(1, 271, 238, 48);
        GameUtil.fillRect(Theme.panelColor, 1, 271, 238, 48);
        GameUtil.drawTiled(GameUtil.uiImages.image(17), Theme.edgeCell, 1, 271, 18, (byte) 0, 20, 0);
        GameUtil.drawTiled(GameUtil.uiImages.image(17), Theme.sideCell, 1, 271, 18, (byte) 1, 20, 6);
        GameUtil.drawTiled(GameUtil.uiImages.image(16), Theme.edgeCell, 1, 319, 18, (byte) 0, 36, 0);
        GameUtil.drawTiled(GameUtil.uiImages.image(16), Theme.sideCell, 239, 271, 18, (byte) 1, 24, 6);
        graphics.setClip(0, 0, 240, 320);
        GameUtil.drawImageRegion(GameUtil.uiImages.image(6), 1, 271, 20, 120, 295);
        graphics.setColor(Theme.textColor);
        graphics.drawString(line1, 9, 278, 20);
        graphics.drawString(line2, 9, 296, 20);
    }

    /**
     * Draws one frame: background, bonus scenery or map layers, then entities row by row for
     * depth, then the top map layer, screen bands, status, transition and the overlays for
     * tutorial, menu, boss talk, continue, result and shop. The backImage, backCell, backHeight
     * and backTop arguments describe the tiled far background.
     */
    protected final void paintLevel(Graphics graphics, boolean full, int backImage, int backCell, int backHeight,
            int backTop, boolean overlay, int extraX, int extraY) {
        if (leaving) {
            return;
        }
        Display.clear(backgroundColor);
        if (!gameOver) {
            // The bonus stage replaces the map with scrolling clouds and a drawn checkered floor.
            if (player.inBonusStage) {
                Display.clear(2425376);
                // A triangle wave from 0 to 18 over the 54-tick bonusTimer cycle: tick 27 gives 9
                // << 1 = 18, tick 28 gives 28 / 3 = 9 and again 18, tick 53 gives 1 << 1 = 2.
                int bob = bonusTimer <= 27 ? bonusTimer / 3 << 1 : (56 - bonusTimer) / 3 << 1;
                // Layers are drawn from back to front, each three times 252 pixels apart; even
                // layers shift 24 pixels left, layer 0 bobs by bob and layer 1 by -bob / 2, and
                // each layer sits 11 pixels higher than the one before.
                for (int layer = cloudLayers.length - 1; layer >= 0; layer--) {
                    for (int k = -1; k < 2; k++) {
                        cloudLayers[layer].draw(false, 0,
                                GameUtil.camera.left() + cloudOffset + k * 252 + ((layer & 1) == 0 ? -24 : 0)
                                + (layer <= 1 ? layer == 0 ? bob : -(bob >> 1) : 0), 44 - layer * 12 + layer, 20, 0, (byte) 0, true,
                                (byte) 127, (byte) 127);
                    }
                }
                GameUtil.fillRect(3736388, 0, 68 - GameUtil.camera.top() + 41, 240, 152);
                graphics.setColor(4195405);
                int tileX = floorOffset - GameUtil.camera.left() + bob;
                int height = Math.abs(GameUtil.camera.height);
                int column = 0;
                // Columns are drawn right to left, 18 pixels apart, until they pass x -18,
                // skipping any beyond the camera width; odd columns start their squares 18 pixels
                // lower, giving a checkerboard in 36-pixel steps.
                while (tileX > -18) {
                    if (tileX < Math.abs(GameUtil.camera.width)) {
                        graphics.drawImage(SpriteSheet.mapTiles.image(19 + (column & 1)), tileX, 68 - GameUtil.camera.top() + 41, 36);
                        for (int tileY = 68 + ((column & 1) == 0 ? 0 : 18) - GameUtil.camera.top(); tileY < height; tileY += 36) {
                            graphics.fillRect(tileX, tileY + 41, 18, 18);
                        }
                    }
                    tileX -= 18;
                    column++;
                }
                // Sparkles on the floor; the second pass blinks
                for (int pass = 0; pass < 2 && (pass != 1 || bonusTimer % 6 >= 3); pass++) {
                    int sparkX = floorOffset + 18 - GameUtil.camera.left() - 2 + (pass == 0 ? bob : 0);
                    int sparkHeight = Math.abs(GameUtil.camera.height);
                    int start = 0;
                    while (sparkX > -4) {
                        if (sparkX < Math.abs(GameUtil.camera.width)) {
                            int sparkY = 68 - GameUtil.camera.top() - 2 + (pass == 1 ? 18 : 0);
                            int pattern = start;
                            while (sparkY < sparkHeight) {
                                // Each sparkle is a 4-by-2 and a 2-by-4 rectangle forming a plus
                                // sign, colored by floorPattern at a counter that advances one
                                // step per sparkle down a column and one step per column across.
                                graphics.setColor(floorPattern[pattern] ? 4657235 : 3016507);
                                graphics.fillRect(sparkX, sparkY + 1 + 41, 4, 2);
                                graphics.fillRect(sparkX + 1, sparkY + 41, 2, 4);
                                sparkY += 18;
                                pattern = GameUtil.cycle(false, pattern, 0, 7, 1);
                            }
                        }
                        sparkX -= 18;
                        start = GameUtil.cycle(false, start, 0, 7, 1);
                    }
                }
                GameUtil.drawTiled(SpriteSheet.mapTiles.image(21), Theme.ledgeCell, 0, 41 - GameUtil.camera.top() + shakeY, 16, (byte) 0, 20, 0);
            }
            // Normal stages draw the far background, bullets behind the map, map layer 0, the
            // animated cells and all shadows before the rows.
            if (!player.inBonusStage) {
                if (Settings.backgrounds && drawFarBackground && GameController.sceneId != 16) {
                    GameUtil.drawTiled(SpriteSheet.background.image(backImage), backCell, cloudOffset, backTop + 41, backHeight, (byte) 0, 20, 0);
                }
                drawOffscreenBullets(graphics, true);
                mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) 0, true, (byte) 127, (byte) 127);
                drawAnimatedTiles(0);
                player.drawShadow(graphics);
                for (int i = 0; i < monsters.length; i++) {
                    monsters[i].drawShadow(graphics);
                }
            }
        }
        drawGoArrow(graphics, true, false, 0, 0);
        // Rows run to rows + 1 so the map sheet draws one row beyond the grid, but the entity
        // passes break out before that last row. Drawing per row gives back-to-front depth, and
        // the order of passes within a row decides which layer overlaps which.
        for (int row = 0; row <= rows + 1; row++) {
            int drawMap = 0;
            if (!gameOver && !player.inBonusStage) {
                switch (GameController.sceneId) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        drawMap = 1;
                        break;
                    default:
                        break;
                }
                if (drawMap != 0) {
                    mapSheet.drawRow(row, rows, 0, -4, 20, 0, (byte) 2, true, (byte) 127, (byte) 127);
                }
            }
            if (row == rows + 1) {
                break;
            }
            // Platforms not flying toward the player and intact items are drawn under the
            // monsters; flying platforms and broken items are drawn last in the row.
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i].row == row && !platforms[i].flyingToPlayer) {
                    platforms[i].draw(graphics);
                }
            }
            for (int i = 0; i < Item.count; i++) {
                if (items[i].row == row && !items[i].broken) {
                    items[i].draw();
                }
            }
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i].row == row) {
                    monsters[i].drawBody();
                    // Scenes 16 and 17 add a per-scene overlay to each monster body.
                    switch (GameController.sceneId) {
                        case 16:
                            monsters[i].drawOverlay((byte) 30, (byte) -1);
                            break;
                        case 17:
                            monsters[i].drawOverlay((byte) 17, (byte) 35);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Bullets with negative depth go behind the player and effects, the rest in front.
            drawBulletsInRow(graphics, false, row);
            if (player.row == row) {
                player.draw(graphics);
            }
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].row == row) {
                    effects[i].drawEffect(graphics);
                }
            }
            drawBulletsInRow(graphics, true, row);
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i].row == row && platforms[i].flyingToPlayer) {
                    platforms[i].draw(graphics);
                }
            }
            for (int i = 0; i < Item.count; i++) {
                if (items[i].row == row && items[i].broken) {
                    items[i].draw();
                }
            }
        }
        // Map layer 1 and its animated cells go over every row, then bullets above the map are
        // drawn over that.
        if (!gameOver && !player.inBonusStage) {
            mapSheet.draw(false, 0, 0, -4, 20, 0, (byte) 1, true, (byte) 127, (byte) 127);
            drawAnimatedTiles(1);
        }
        drawOffscreenBullets(graphics, false);
        graphics.setColor(0);
        // Black bands cover the 41-pixel top strip and the area below the field before the status
        // is drawn over them; 41 is the same offset added to map y everywhere else in this method.
        GameUtil.fillArea(0, 0, 240, 41);
        GameUtil.fillArea(0, 320, 240, -Layout.fieldBottom);
        player.drawStatus(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16776960);
        fillBar(graphics, 2, 314, 5, 2);
        fillBar(graphics, 17, 314, 5, 2);
        graphics.setColor(16711680);
        fillBar(graphics, 7, 314, 10, 2);
        // The intro shows a panel and the level title, numbered sceneId - 10; later transitions
        // draw a wipe instead.
        if (transitioning) {
            if (showIntro) {
                Dialog.drawPanel(graphics, Layout.footerY, 44);
                drawLevelTitle(GameController.sceneId - 11 + 1, Layout.centerY);
            } else {
                graphics.setColor(0);
                // The wipe covers y 41 to 261 in 2-pixel lines whose width shrinks by a random
                // amount up to 60 * transitionTick, from the left edge in the main area or as a
                // negative width from x 240 in a sub-area.
                int bottom = Math.min(320, 220) + 41;
                for (int y = 41; y < bottom; y += 2) {
                    GameUtil.fillArea(inMainArea ? 0 : 240, y, (240 - GameUtil.random(0, 60 * transitionTick)) * (inMainArea ? 1 : -1), 2);
                }
            }
        }
        drawGoArrow(graphics, false, false, 0, 0);
        // The overlays follow the same bit chain as the tutorial in updateFrame: 0x10, then 8,
        // then 4, then bits 1 and 2 both set, else the first step; nothing is drawn once bit 0x20
        // is set or during a transition.
        if (!transitioning && (GameUtil.tutorialFlags & 0x20) <= 0) {
            if ((GameUtil.tutorialFlags & 0x10) > 0) {
                if (tutorialOpen) {
                    Dialog.drawBox(true, true, false);
                    if (GameUtil.dialogStep < 0) {
                        Display.graphics.setColor(Theme.textColor);
                        Display.graphics.drawString("\u63097\u30019\u952e\u53d1\u51fa\u5fc5\u6740", 120, Layout.centerY - 9 + 1, 17);
                    }
                }
            } else if ((GameUtil.tutorialFlags & 8) > 0) {
                if (tutorialOpen) {
                    Dialog.drawBox(true, !secondHintPage, false);
                    if (GameUtil.dialogStep < 0) {
                        Display.graphics.setColor(Theme.textColor);
                        if (secondHintPage) {
                            Display.graphics.drawString("0\u952e\u53ef\u4ee5", 120, Layout.centerY, 33);
                            Display.graphics.drawString("\u5feb\u901f\u4f7f\u7528\u6cd5\u5b9d", 120, Layout.centerY, 17);
                        } else {
                            int top = Layout.centerY - 45 + 1;
                            Display.graphics.drawString("1\u30013\u952e\u53ef\u8c03\u51fa", 120, top, 17);
                            Display.graphics.drawString("\u6cd5\u5b9d\u4f7f\u7528\u754c\u9762", 120, top + 18, 17);
                            Display.graphics.drawString("\u6cd5\u5b9d\u5177\u6709\u4e09\u884c\u5c5e\u6027", 120, top + 36, 17);
                            Display.graphics.drawString("\u5408\u7406\u4f7f\u7528\u53ef\u4ee5", 120, top + 54, 17);
                            Display.graphics.drawString("\u5feb\u901f\u6d88\u706d\u7fa4\u4f53\u654c\u4eba", 120, top + 72, 17);
                        }
                    }
                }
            } else if ((GameUtil.tutorialFlags & 4) > 0) {
                // The dash hint is drawn as four parts of one string whose offsets and lengths
                // depend on tutorialTick, which cycles 0 to 11, moving 17 pixels per step.
                if (dashHintActive && monsters[1].health > 0) {
                    for (int part = 0; part < 4; part++) {
                        switch (part) {
                            case 0:
                                if (tutorialTick > 2) {
                                    GameUtil.drawStringPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215, 0,
                                            tutorialTick - 2, 35, 83, 20);
                                }
                                break;
                            case 1:
                                if (tutorialTick > 0 && tutorialTick <= 10) {
                                    GameUtil.drawStringPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215,
                                            tutorialTick - 1, 1, 35 + (tutorialTick - 1) * 17, 85, 20);
                                }
                                break;
                            case 2:
                                if (tutorialTick > 1) {
                                    GameUtil.drawStringPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215,
                                            tutorialTick - 2, 1, 35 + (tutorialTick - 2) * 17, 81, 20);
                                }
                                break;
                            case 3:
                                if (tutorialTick < 10) {
                                    GameUtil.drawStringPart("\u53cc\u51fb\u65b9\u5411\u952e\u53d1\u52a8\u4e00\u95ea\u6280", 0, 16777215, tutorialTick,
                                            10 - tutorialTick, 35 + tutorialTick * 17, 83, 20);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Two help cells side by side swap frames every two ticks, because frame flips
                    // between them and tutorialTick % 4 picks which one starts.
                    int frame = tutorialTick % 4 < 2 ? 1 : 0;
                    for (int k = 0; k < 2; k++) {
                        GameUtil.drawCell(SpriteSheet.help.image(0), frame, 25, 28, 190 + k * 25, 106, 20, 0);
                        frame ^= 1;
                    }
                }
            } else if ((GameUtil.tutorialFlags & 3) == 3) {
                if (tutorialTick >= 0) {
                    int frame = 0;
                    int overlayFrame = 127;
                    // tutorialTick cycles 0 to 5, so its halves 0, 1 and 2 pick overlay 21,
                    // overlay 22 or base frame 23; -1 hides this hint.
                    switch (tutorialTick >> 1) {
                        case 0:
                            overlayFrame = 21;
                            break;
                        case 1:
                            overlayFrame = 22;
                            break;
                        case 2:
                            frame = 23;
                            break;
                        default:
                            break;
                    }
                    hintSheet.draw(false, 0, GameUtil.camera.left() + 120, GameUtil.camera.top() + 40, 17, 0, (byte) frame, true, (byte) overlayFrame, (byte) 127);
                }
            } else {
                // Four help arrows are drawn around the player at offsets (-41, -31), (41, -31),
                // (0, -72) and (0, 10) in map space.
                int frame = 0;
                for (int k = 0; k < 4; k++) {
                    int arrowX = player.posX;
                    int arrowY = player.posY;
                    switch (k) {
                        case 0:
                            arrowX -= 41;
                            arrowY -= 31;
                            frame = 1;
                            break;
                        case 1:
                            arrowX += 41;
                            arrowY -= 31;
                            frame = 2;
                            break;
                        case 2:
                            arrowY -= 72;
                            frame = 0;
                            break;
                        case 3:
                            arrowY += 10;
                            frame = 3;
                            break;
                        default:
                            break;
                    }
                    // 4 is added to the frame of the first two arrows while tutorialTick is 1 or
                    // less and to the last two while it is above 1, so the pairs alternate as
                    // tutorialTick cycles 0 to 3.
                    GameUtil.drawCell(SpriteSheet.help.image(10), frame + ((k < 2) ^ (tutorialTick > 1) ? 4 : 0), 20, 20,
                            arrowX - GameUtil.camera.left(), arrowY - GameUtil.camera.top() + 41, 3, 0);
                }
            }
        }
        // Menu panel with five icons 37 pixels apart; the one at GameUtil.menuIndex[0] uses the
        // cell five further on in the sheet.
        if (menuOpen) {
            if (helpOpen) {
                Dialog.drawHelp(graphics);
            } else {
                Dialog.drawPanel(graphics, Layout.centerY, 62);
                if (GameUtil.dialogStep < 0) {
                    if (confirmExit) {
                        Dialog.drawBox(true, true, false);
                        graphics.setColor(Theme.textColor);
                        graphics.drawString("\u662f\u5426\u5b8c\u5168\u9000\u51fa\u6e38\u620f", 120, 124, 17);
                        graphics.setColor(GameUtil.menuIndex[1] == 0 ? Theme.selectColor : Theme.textColor);
                        graphics.drawString("\u662f", 120, 160, 17);
                        graphics.setColor(GameUtil.menuIndex[1] == 1 ? Theme.selectColor : Theme.textColor);
                        graphics.drawString("\u5426", 120, 178, 17);
                    } else {
                        for (int k = 0; k < 5; k++) {
                            switch (k) {
                                case 2:
                                    // Icon 2 is drawn in two halves, and its lower half's source
                                    // row moves 12 pixels up when GameUtil.soundOn is set.
                                    GameUtil.clipRect.set((k + (GameUtil.menuIndex[0] == k ? 5 : 0)) * 11, 0, 11, 24);
                                    GameUtil.drawImage(SpriteSheet.misc.image(11), GameUtil.clipRect, 41 + k * 37, Layout.centerY, 36, 0);
                                    GameUtil.clipRect.set((k + (GameUtil.menuIndex[0] == k ? 5 : 0)) * 11, 48 + (GameUtil.soundOn ? -12 : 0), 11, -12);
                                    GameUtil.drawImage(SpriteSheet.misc.image(11), GameUtil.clipRect, 41 + k * 37, Layout.centerY + 12, 20, 0);
                                    break;
                                default:
                                    GameUtil.drawCell(SpriteSheet.misc.image(11), k + (GameUtil.menuIndex[0] == k ? 5 : 0), 11, 48, 41 + k * 37, Layout.centerY, 6, 0);
                                    break;
                            }
                        }
                    }
                }
            }
        }
        if (talkTick == 32) {
            Display.manager.tryPurchase(1);
        }
        // Boss lines show only during the talk phase of a pan, with one pair of lines per scene.
        if (panning && bossTalking && talkTick > 0) {
            switch (GameController.sceneId) {
                case 11:
                    drawBossTalk(graphics, "\u597d\u5927\u7684\u80c6\u5b50\uff0c", "\u6765\u8fd9\u91cc\u6492\u91ce\uff01 ");
                    break;
                case 12:
                    drawBossTalk(graphics, "\u4eca\u5929\u5c31\u53eb\u4f60\u660e\u767d\uff0c",
                            "\u82b1\u513f\u4e3a\u4ec0\u4e48\u8fd9\u6837\u7ea2!");
                    break;
                case 13:
                    drawBossTalk(graphics, "\u5431~\u5431\u5431~\u5431 \uff01", " ");
                    break;
                case 14:
                    drawBossTalk(graphics, "\u672c\u4ed9\u5343\u5e74\u9053\u884c\uff0c\u6cd5\u529b\u65e0\u8fb9",
                            "\u901f\u901f\u9000\u53bb\uff0c\u9976\u4f60\u4e0d\u6b7b\uff01");
                    break;
                case 15:
                    drawBossTalk(graphics, "\u543c~\u5c71\u4e2d\u65e0\u8001\u864e", "\u7334\u5b50\u6562\u79f0\u738b\uff01 ");
                    break;
                case 16:
                    drawBossTalk(graphics, "\u8fd9\u7334\u5934\u5012\u6709\u4e24\u4e0b\u5b50 \uff0c",
                            "\u4e0d\u53ef\u5c0f\u89d1\uff01 ");
                    break;
                case 17:
                    drawBossTalk(graphics, "\u4e0d\u77e5\u6b7b\u6d3b\u7684\u91ce\u7334\u5b50\uff0c",
                            "\u8fd8\u6211\u5b69\u513f\uff01");
                    break;
                default:
                    break;
            }
        }
        // Four lines: two fixed lines, then the two choices, with the one at GameUtil.menuIndex[0]
        // in the select color.
        if (continuePrompt) {
            Dialog.drawBox(true, true, false);
            if (GameUtil.dialogStep < 0) {
                for (int line = 0; line < 4; line++) {
                    graphics.setColor(Theme.textColor);
                    String text;
                    switch (line) {
                        case 0:
                            text = "\u6e38\u620f\u5931\u8d25";
                            break;
                        case 1:
                            text = "\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f";
                            break;
                        case 2:
                            if (GameUtil.menuIndex[0] == 0) {
                                graphics.setColor(Theme.selectColor);
                            }
                            text = "\u662f";
                            break;
                        default:
                            if (GameUtil.menuIndex[0] == 1) {
                                graphics.setColor(Theme.selectColor);
                            }
                            text = "\u5426";
                            break;
                    }
                    graphics.drawString(text, 120, Layout.statusY + line * Layout.buttonY, 17);
                }
            }
        }
        // Scene 17 has one key on its result and switches to the ending once endingShown is set;
        // other scenes offer two keys.
        if (showResult) {
            switch (GameController.sceneId) {
                case 17:
                    if (endingShown) {
                        Dialog.drawEnding(graphics, true);
                        break;
                    }
                    drawResult(graphics, false, "\u786e\u5b9a", "");
                    break;
                default:
                    drawResult(graphics, true, "\u7ee7\u7eed", "\u8fd4\u56de");
                    break;
            }
        }
        // The shop button appears only after the tutorial is done and only when no menu, boss talk
        // or result is showing, the same test that makes updateFrame accept the soft-right key.
        if ((GameUtil.tutorialFlags & 0x20) > 0 && !menuOpen && talkTick <= 0 && !showResult) {
            GameController.drawShopButton();
        }
    }

    /**
     * With atPosition true it draws the arrow at map point (x, y) only after a clear; otherwise it
     * draws it at the top center of the screen only while advancing. Nothing is drawn while frozen
     * or outside the main area.
     */
    private void drawGoArrow(Graphics graphics, boolean atPosition, boolean horizontal, int x, int y) {
        if (!frozen && inMainArea) {
            // arrowBob 0 gives -1, 2 gives +1, and 1 or 3 give 0.
            int bob = arrowBob == 0 ? -1 : arrowBob == 2 ? 1 : 0;
            if (atPosition) {
                if (!levelCleared) {
                    return;
                }
                // A horizontal arrow bobs in x and a vertical one in y.
                GameUtil.drawEffect(SpriteSheet.misc.image(19), x - GameUtil.camera.left() + (horizontal ? bob : 0),
                        y - GameUtil.camera.top() + (horizontal ? 0 : bob) + 41, horizontal ? 10 : 33, horizontal ? 0 : 5);
            } else {
                if (!advancing) {
                    return;
                }
                graphics.drawImage(SpriteSheet.misc.image(19), bob + 120, 81, 17);
            }
            // The bob advances only on calls that drew an arrow, so the early returns leave it
            // still.
            arrowBob = (byte) GameUtil.cycle(false, arrowBob, 0, 3, 1);
        }
    }

    /**
     * Advances one tick through ordered gates, each of which can end the tick early: the death or
     * boss flash, the transition, the boss pan, the continue prompt, the menu and the tutorial.
     * After those come level-clear handling, bullet updates, script-driven spawning, entity
     * updates, bonus floor motion and screen shake.
     */
    protected final void updateFrame(boolean paused, boolean visible, int scrollStep, boolean left, boolean right,
            boolean up, boolean down) {
        animTick++;
        // With the purchase flag set, energy is refilled to 100 on every tick.
        if (Display.manager.item4Bought) {
            Hud.energy = 100;
        }
        switch (GameController.sceneId) {
            case 11:
            case 13:
                if (animTick > 5) {
                    animTick = 0;
                }
                break;
            case 16:
                if (animTick > 34) {
                    animTick = 0;
                }
                break;
            default:
                break;
        }
        boolean blocked;
        // While flashing, flashTick is advanced through the range 0 to 23; bit 1 of the tick
        // switches the flash on for two ticks and off for two, and only ticks 7, 15 and 23 let the
        // rest of the tick run.
        if (flashing) {
            if (flashTick != 23) {
                flashTick = (byte) GameUtil.cycle(false, flashTick, 0, 23, 1);
                switch (1 & flashTick >> 1) {
                    case 0:
                        GameUtil.setFlash(true, 16711680);
                        break;
                    case 1:
                        GameUtil.setFlash(false, 0);
                        break;
                    default:
                        break;
                }
                switch (flashTick) {
                    case 7:
                    case 15:
                    case 23:
                        blocked = false;
                        break;
                    default:
                        blocked = true;
                        break;
                }
            } else {
                flashing = false;
                GameUtil.setFlash(false, 0);
                blocked = false;
            }
        } else if (flashTick < 0 && (Hud.lives == 1 && player.health <= 0 || bossWave && monsters[7].health <= 0)) {
            flashing = true;
            blocked = true;
        } else {
            blocked = false;
        }
        if (blocked) {
            return;
        }
        // Cleared here and set again by whichever gate below stops the tick.
        frozen = false;
        if (transitioning) {
            frozen = true;
            if (showIntro) {
                Dialog.animate(true);
                // The intro ends after 16 ticks, or earlier on any key once the dialog step is
                // below -1.
                if (++transitionTick > 16 || GameUtil.dialogStep < -1 && GameUtil.anyKeyPressed()) {
                    transitioning = false;
                    showIntro = false;
                    // Scenes 12 to 17 pan forward toward x 1360 right away; scene 11 pans later
                    // from advanceScroll.
                    switch (GameController.sceneId) {
                        case 12:
                            startPan(true, 64, 1360);
                            return;
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            startPan(true, 64, 1360);
                            return;
                        case 17:
                            startPan(true, 64, 1360);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else if (++transitionTick > 4) {
                transitioning = false;
            }
            return;
        }
        if (panning) {
            if (bossTalking) {
                switch (GameController.sceneId) {
                    case 11:
                        // After 32 talk ticks the camera pans back at 64 pixels per tick: scene 11
                        // returns to centre the player, other scenes to x 0.
                        if (++talkTick > 32) {
                            startPan(false, -64, player.posX - 120);
                        }
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        if (++talkTick > 32) {
                            startPan(false, -64, 0);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Step and snap: from x 0 at speed 64 toward 1360 the camera reaches 1344 after 21
                // ticks, moves to 1408 on the 22nd, and is snapped to 1360 the same tick.
                if (panForward ? GameUtil.camera.left() <= panTarget : GameUtil.camera.left() >= panTarget) {
                    GameUtil.camera.left += panSpeed;
                }
                if (panForward ? GameUtil.camera.left() >= panTarget : GameUtil.camera.left() <= panTarget) {
                    GameUtil.camera.left = panTarget;
                    // Arriving forward starts the talk; arriving back deactivates the escorts,
                    // sets the boss's first action and ends the pan.
                    if (panForward) {
                        bossTalking = true;
                    } else {
                        switch (GameController.sceneId) {
                            case 11:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 362);
                                break;
                            case 12:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 49);
                                break;
                            case 13:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 296);
                                break;
                            case 14:
                                clearEscorts();
                                monsters[7].setAction((byte) 1, 106);
                                break;
                            case 15:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 69);
                                break;
                            case 16:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 348);
                                break;
                            case 17:
                                clearEscorts();
                                monsters[7].setAction((byte) 5, 236);
                                break;
                            default:
                                break;
                        }
                        panning = false;
                    }
                }
            }
            // In scene 12 escort slots 8 to 10 keep updating from talk tick 19 onward.
            if (talkTick > 18 && GameController.sceneId == 12) {
                for (int i = 3; i > 0; i--) {
                    monsters[i + 7].update();
                }
            }
        }
        // A pan freezes everything else for the tick.
        if (panning) {
            frozen = true;
            int step = scrollStep;
            int parallax = 0;
            if (Settings.backgrounds && parallax != 0) {
                cloudOffset = (short) GameUtil.parallaxOffset(GameUtil.camera.left(), 4, step);
            }
            return;
        }
        // The continue prompt takes input only after its dialog has finished animating.
        if (continuePrompt) {
            Dialog.tick(true);
            if (GameUtil.dialogStep == 2) {
                GameUtil.playTone(9);
            }
            if (GameUtil.dialogStep < 0) {
                GameUtil.navigateMenu(0, true);
                if (GameUtil.confirmPressed()) {
                    switch (GameUtil.menuIndex[0]) {
                        case 0:
                            // The player is revived, with the flash re-armed, only when
                            // tryPurchase(2) returns false.
                            if (!Display.manager.tryPurchase(2)) {
                            continuePrompt = false;
                            player.revive();
                            flashTick = -1;
                            Display.manager.revokePurchase(2);
                            }
                            break;
                        // Declining requests scene 10.
                        case 1:
                            GameController.requestScene(10);
                            Display.manager.revokePurchase(2);
                            break;
                        default:
                            break;
                    }
                    GameUtil.playSound(3);
                }
            }
        }
        if (continuePrompt) {
            frozen = true;
            return;
        }
        // Menu and soft-key input is ignored while flashing or while the result shows.
        if (!flashing && !showResult) {
            if (menuOpen) {
                if (helpOpen) {
                    // Closing help returns to the five-item menu.
                    if (Dialog.helpClosed()) {
                        GameUtil.openMenu(5, (byte) 0, 0, true, 0);
                        helpOpen = false;
                    }
                } else {
                    if (Dialog.animate(false)) {
                        GameUtil.openMenu(5, (byte) 0, 0, true, 0);
                    }
                    if (GameUtil.dialogStep < 0) {
                        // In the quit prompt, the first choice stops sounds and quits; the second
                        // returns to the menu with its first item selected.
                        if (confirmExit) {
                            GameUtil.navigateMenu(1, true);
                            if (GameUtil.firePressed()) {
                                switch (GameUtil.menuIndex[1]) {
                                    case 0:
                                        Display.stopSounds();
                                        Display.quit();
                                        break;
                                    case 1:
                                        confirmExit = false;
                                        GameUtil.menuIndex[0] = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Soft right or the first item closes the menu; the other items
                            // request scene 10, toggle sound, open help, or open the quit prompt.
                            GameUtil.navigateMenu(0, true);
                            if (GameUtil.softRightPressed()) {
                                GameUtil.clearKeys();
                                menuOpen = false;
                            } else if (GameUtil.confirmPressed()) {
                                switch (GameUtil.menuIndex[0]) {
                                    case 0:
                                        GameUtil.clearKeys();
                                        menuOpen = false;
                                        break;
                                    case 1:
                                        GameController.requestScene(10);
                                        break;
                                    // Enabling sound also sets the display volume to 80.
                                    case 2: {
                                        boolean soundOn = !Dialog.soundEnabled;
                                        Dialog.soundEnabled = soundOn;
                                        GameUtil.soundOn = soundOn;
                                        if (soundOn) {
                                            Display.volume = 80;
                                        }
                                        GameUtil.playSound(3);
                                        break;
                                    }
                                    case 3:
                                        helpOpen = true;
                                        Dialog.openHelp();
                                        break;
                                    case 4:
                                        confirmExit = true;
                                        GameUtil.openMenu(2, (byte) 1, 0, true, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {
                // Soft left opens the menu unless a tutorial box is open.
                if (GameUtil.softLeftPressed() && !tutorialOpen) {
                    confirmExit = false;
                    if (showResult) {
                        Display.stopSounds();
                    }
                    menuOpen = true;
                    helpOpen = false;
                    GameUtil.dialogStep = 0;
                }
                // Same conditions as the shop button in paintLevel.
                if ((GameUtil.tutorialFlags & 0x20) > 0 && !menuOpen && talkTick <= 0 && !showResult && GameUtil.softRightPressed()) {
                    GameUtil.clearKeys();
                    Display.manager.revokePurchase(3);
                    Display.manager.startPurchase(1, 0);
                }
            }
        }
        if (menuOpen) {
            frozen = true;
            return;
        }
        // Tutorial steps are tracked as bits in the saved tutorial flags
        if ((GameUtil.tutorialFlags & 0x20) <= 0) {
            // Final step: a one-page box that closes after 64 ticks, or on a key after 16, and
            // then saves bit 0x20.
            if ((GameUtil.tutorialFlags & 0x10) > 0) {
                if (tutorialOpen) {
                    Dialog.tick(true);
                    if (++tutorialTick > 64 || GameUtil.anyKeyPressed() && tutorialTick > 16) {
                        tutorialOpen = false;
                        Display.writeByte(GameUtil.tutorialFlags |= 0x20, 49);
                        Display.commit();
                    }
                } else {
                    tutorialOpen = true;
                    GameUtil.dialogStep = 0;
                    tutorialTick = 0;
                }
            } else if ((GameUtil.tutorialFlags & 8) > 0) {
                // Two-page hint: it opens when monster 1's health is exactly 0, each page closes
                // after 64 ticks or on a key after 16, and closing the second page sets bit 0x10,
                // saves, and frees the hint images.
                if (tutorialOpen) {
                    Dialog.tick(true);
                    if (++tutorialTick > 64 || GameUtil.anyKeyPressed() && tutorialTick > 16) {
                        if (secondHintPage) {
                            tutorialOpen = false;
                            GameUtil.tutorialFlags |= 0x10;
                            GameUtil.save();
                            releaseHints();
                        } else {
                            GameUtil.dialogStep = 0;
                            tutorialTick = 0;
                            secondHintPage = true;
                        }
                    }
                } else if (monsters[1].health == 0) {
                    tutorialOpen = true;
                    GameUtil.dialogStep = 0;
                    tutorialTick = 0;
                }
            } else if ((GameUtil.tutorialFlags & 4) > 0) {
                // When monster 1 reaches x 368, control is taken away and the player is walked to
                // (200, 164).
                if (monsters[1].active && monsters[1].posX == 368) {
                    tutorialTick = -1;
                    playerControl = false;
                    player.facingRight = player.posX <= 200;
                    player.setState((byte) 2);
                }
                // autoDirection is 3 or 2 until posX is 200, then 0 or 1 until posY is 164;
                // arriving there in state 2 sets state 0 and starts the dash hint.
                if (!playerControl) {
                    if (player.posX == 200) {
                        if (!player.facingRight) {
                            player.facingRight = true;
                        }
                        if (player.posY == 164 && player.state == 2) {
                            player.setState((byte) 0);
                            dashHintActive = true;
                            tutorialTick = -1;
                        } else {
                            autoDirection = player.posY > 164 ? (byte) 0 : (byte) 1;
                        }
                    } else {
                        autoDirection = player.posX < 200 ? (byte) 3 : (byte) 2;
                    }
                    // Killing monster 1 hands control back and sets bit 8 in memory only, then
                    // spawns four platforms near it, the first of kind 1, each offset by up to 16
                    // pixels in x and by a random GameUtil.random(-1, 1) shifted left 3 in y.
                    if (monsters[1].health <= 0) {
                        playerControl = true;
                        GameUtil.tutorialFlags |= 8;
                        for (int i = 0; i < 4; i++) {
                            platforms[Platform.nextSlot].spawn(i == 0 ? (byte) 1 : (byte) 0, monsters[1].posX + GameUtil.random(-16, 16),
                                    monsters[1].posY + (GameUtil.random(-1, 1) << 3), false);
                        }
                    } else if (dashHintActive) {
                        tutorialTick = (byte) GameUtil.cycle(false, tutorialTick, 0, 11, 1);
                    }
                }
            } else if ((GameUtil.tutorialFlags & 3) == 3) {
                // The attack hint animates while monster 0 is active, not invincible, within one
                // row and 96 pixels of the player; pressing fire then saves bit 4.
                if (monsters[0].active && !monsters[0].invincible && Math.abs(monsters[0].row - player.row) <= 1
                        && Math.abs(monsters[0].posX - player.posX) <= 96) {
                    tutorialTick = (byte) GameUtil.cycle(false, tutorialTick, 0, 5, 1);
                    if (GameUtil.firePressed()) {
                        Display.writeByte(GameUtil.tutorialFlags |= 4, 49);
                        Display.commit();
                    }
                } else {
                    tutorialTick = -1;
                }
            } else {
                // First step: a left or right key saves bit 1 and an up or down key saves bit 2,
                // each written once.
                if ((GameUtil.keyLeft() || GameUtil.keyRight()) && (GameUtil.tutorialFlags & 1) == 0) {
                    Display.writeByte(GameUtil.tutorialFlags |= 1, 49);
                    Display.commit();
                }
                if ((GameUtil.keyUp() || GameUtil.keyDown()) && (GameUtil.tutorialFlags & 2) == 0) {
                    Display.writeByte(GameUtil.tutorialFlags |= 2, 49);
                    Display.commit();
                }
                if ((GameUtil.tutorialFlags & 3) == 3) {
                    tutorialTick = -1;
                } else {
                    tutorialTick = (byte) GameUtil.cycle(false, tutorialTick, 0, 3, 1);
                }
            }
        }
        // Scene 11's escorts appear only after the tutorial flags reach 63.
        if (GameController.sceneId == 11 && escortSpawnPending && GameUtil.tutorialFlags >= 63) {
            spawnEscorts();
        }
        if (tutorialOpen) {
            return;
        }
        // Level-clear sequence: the first tick starts the timer and a sound, 5000 ms later the
        // result opens (or scene 10 in trial mode), and then the result waits for keys.
        if (levelCleared) {
            if (showResult) {
                Dialog.tick(true);
                if (GameUtil.dialogStep < 0) {
                    switch (GameController.sceneId) {
                        case 17:
                            if (endingShown) {
                                Dialog.updateEnding(10);
                                break;
                            }
                            // On scene 17 soft left saves progress, starts the ending and restores
                            // the full-screen camera; later ticks only advance the ending.
                            if (endingShown = GameUtil.softLeftPressed()) {
                                saveProgress();
                                Dialog.startEnding(4);
                                GameUtil.camera.set(0, 0, 240, 320);
                            }
                            break;
                        default:
                            // Soft left goes to the next scene, up to scene 17; soft right, or
                            // soft left on scene 17, goes to scene 10. Both save progress first.
                            if (!GameUtil.softLeftPressed() && !GameUtil.softRightPressed()) {
                                break;
                            }
                            leaving = true;
                            saveProgress();
                            GameController.requestScene(GameUtil.softLeftPressed() && GameController.sceneId < 17 ? GameController.sceneId + 1 : 10);
                            break;
                    }
                }
            } else if (clearTimerStarted) {
                if (System.currentTimeMillis() - clearTime > 5000L) {
                    if (Dialog.trialMode) {
                        GameController.requestScene(10);
                    } else {
                        showResult = true;
                        finalScore = player.score;
                        talkTick = 0;
                        GameUtil.dialogStep = 0;
                        clearTimerStarted = false;
                    }
                }
            } else {
                clearTimerStarted = true;
                GameUtil.playSound(8);
                clearTime = System.currentTimeMillis();
            }
        }
        // Nothing in the world moves while the result shows.
        if (showResult) {
            return;
        }
        switch (GameController.sceneId) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                for (byte i = 0; i < 5; i++) {
                    enemyBullets[i].update();
                }
                break;
            default:
                break;
        }
        int exitRight = 0;
        int enterFromRight = 0;
        int exitLeft = 0;
        boolean enterFromLeft = false;
        if (player.state == 2) {
            if (inMainArea) {
                if (enterFromLeft || enterFromRight != 0) {
                    GameUtil.clearKeys();
                    clearEffects();
                    inMainArea = false;
                    subAreaFromLeft = enterFromLeft;
                    savedScrollLeft = Scroller.left;
                    savedScrollRight = Scroller.right;
                    Scroller.setRange((spawnScript[0] + (subAreaFromLeft ? 0 : 1)) * Layout.sectionWidth,
                            (spawnScript[0] + (subAreaFromLeft ? 1 : 2)) * Layout.sectionWidth);
                    player.resetPosition();
                    transitioning = true;
                    transitionTick = 0;
                    clearExtraBullets();
                }
            } else if (subAreaFromLeft ? exitLeft != 0 : exitRight != 0) {
                GameUtil.clearKeys();
                clearEffects();
                inMainArea = true;
                switch (GameController.sceneId) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        player.posX = (short) (subAreaFromLeft ? 240 : 816);
                        player.posY = 60;
                        player.landOnGround();
                        break;
                    default:
                        break;
                }
                Scroller.setRange(savedScrollLeft, savedScrollRight);
                player.resetPosition();
                transitioning = true;
                transitionTick = 0;
                clearExtraBullets();
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].update();
        }
        for (int i = 0; i < extraBullets.length; i++) {
            extraBullets[i].update();
        }
        // Within one section of x 1600, escortsCleared reflects whether any of escort slots 8 to
        // 10 is still active.
        if (GameUtil.camera.left() >= 1600 - Layout.sectionWidth) {
            int alive = 0;
            for (int i = 1; i < 4; i++) {
                if (monsters[i + 7].active) {
                    alive++;
                }
                if (alive > 0) {
                    escortsCleared = false;
                } else {
                    escortsCleared = true;
                }
            }
        }
        if (inMainArea) {
            boolean cleared;
            // A cleared level keeps the player celebrating and stops the spawn logic.
            if (levelCleared) {
                player.celebrating = true;
                cleared = true;
            } else {
                switch (mode) {
                    case 0:
                        // The level is cleared only in a boss wave, while the player has health,
                        // once boss slot 7 is inactive.
                        levelCleared = bossWave && player.health > 0 ? !monsters[7].active : false;
                        break;
                    default:
                        break;
                }
                if (levelCleared) {
                    player.inBonusStage = false;
                }
                cleared = levelCleared;
            }
            if (!cleared) {
                // A new wave starts only when the previous group is finished: it opens the next
                // section to the right, sets advancing, and reads the wave's condition byte and,
                // unless it is a boss wave, its group count.
                if (newWave && waveCleared) {
                    if (scriptIndex == 0) {
                        bossWave = false;
                        waveCount = nextScriptByte();
                    }
                    newWave = false;
                    player.inBonusStage = false;
                    player.dashing = false;
                    advancing = true;
                    advanceScroll(true);
                    dropGiven = false;
                    waveCondition = nextScriptByte();
                    bossWave = waveCondition == 6;
                    if (!bossWave) {
                        groupCount = nextScriptByte();
                        groupsLeft = groupCount;
                    }
                }
                // Advancing ends when, with more than one section open, a boss wave's player is 24
                // pixels past the first section or the camera is a full section in; with one
                // section open, when the player reaches x 120. The left edge then moves forward a
                // section.
                if (advancing && (Scroller.right - Scroller.left > Layout.sectionWidth
                        ? bossWave ? player.posX - Scroller.left >= Layout.sectionWidth + 24 : GameUtil.camera.left() - Scroller.left >= Layout.sectionWidth
                        : player.posX >= 120)) {
                    advancing = false;
                    if (Scroller.right - Scroller.left > Layout.sectionWidth) {
                        advanceScroll(false);
                    }
                }
                if (!bossWave) {
                    // The first group of a wave waits for the wave condition; later groups wait
                    // for the previous group to be cleared. Firing the last group flags a new
                    // wave.
                    if (!advancing && (groupsLeft == groupCount ? checkCondition(waveCondition) : waveCleared)) {
                        if (--groupsLeft == 0) {
                            newWave = true;
                            waveCount--;
                        }
                        // Reads the group's entries; more than three entries would overrun the
                        // spawn arrays.
                        spawnCount = nextScriptByte();
                        for (int i = 0; i < spawnCount; i++) {
                            spawnType[i] = nextScriptByte();
                            spawnRemaining[i] = nextScriptByte();
                            spawnCondition[i] = nextScriptByte();
                            spawnReady[i] = false;
                        }
                    }
                    // Starts true only if slots 0 to 6 are empty, then any entry with spawns left
                    // makes it false.
                    waveCleared = checkCondition((byte) 1);
                    for (int i = 0; i < spawnCount; i++) {
                        if (spawnRemaining[i] > 0) {
                            waveCleared = false;
                            if (!spawnReady[i]) {
                                spawnReady[i] = checkCondition(spawnCondition[i]);
                            }
                            // The current odds are passed to GameUtil.oneIn and then decremented,
                            // so a ready entry's value falls by one on each failed tick (8, 7, 6,
                            // and so on) until a spawn resets it to 8.
                            if (spawnReady[i] && GameUtil.oneIn(spawnOdds[i]--)) {
                                spawnRemaining[i]--;
                                spawnOdds[i] = 8;
                                spawnReady[i] = false;
                                // Type 106 always faces left; other types get a facing from
                                // GameUtil.oneIn(2). spawnX and spawnY read that facing, so it
                                // must be set before they run.
                                monsters[RoleActor.nextWaveSlot].setTypeAndFacing(spawnType[i], spawnType[i] == 106 ? false : GameUtil.oneIn(2));
                                int x = spawnX(RoleActor.nextWaveSlot);
                                int y = spawnY(RoleActor.nextWaveSlot, x);
                                monsters[RoleActor.nextWaveSlot].activate(true, x, y, -1);
                            }
                        }
                    }
                }
            }
        }
        player.update();
        if (!inMainArea || !bossWave || !advancing) {
            // Main area outside a boss wave updates slots 0 to 7, a boss wave slots 7 to 13, and a
            // sub-area slots 8 to 13; nothing updates in a boss wave while advancing.
            for (int i = inMainArea ? bossWave ? 7 : 0 : 8; i < (inMainArea && !bossWave ? 8 : monsters.length); i++) {
                monsters[i].update();
            }
        }
        player.lateUpdate();
        for (int i = 0; i < Item.count; i++) {
            items[i].update();
        }
        // Platform.hintShown and Platform.homingStarted are reset before their pool passes, so
        // each tick starts them false.
        Platform.hintShown = false;
        for (int i = 0; i < platforms.length; i++) {
            platforms[i].update();
        }
        Platform.homingStarted = false;
        for (int i = 0; i < effects.length; i++) {
            effects[i].updateEffect();
        }
        if (player.inBonusStage) {
            // Aligns the floor to Scroller.right in 36-pixel periods: right limit 960 and camera
            // right 300 give 660 % 36 = 12, then 12 + 300 - 18 = 294.
            floorOffset = (short) (Scroller.right - GameUtil.camera.right());
            floorOffset %= 36;
            floorOffset += GameUtil.camera.right() - 18;
            if (++bonusTimer > 53) {
                bonusTimer = 0;
            }
            cloudOffset = (short) GameUtil.wrapOffset(GameUtil.camera.left(), 1, 252);
        }
        // Score is capped at six digits.
        if (player.score > 999999) {
            player.score = 999999;
        }
        shakeX = 0;
        shakeY = 0;
        // shakeTicks counts down, and the shake type picks offsets at particular remaining counts:
        // type 0 bounces at 7, 5, 3 and 1 with y -4 and x alternating -1 and +1; type 1 moves x by
        // -2 at 3 and +2 at 1; type 2 moves y by -4 at 3 and 1.
        if (shakeTicks > 0) {
            shakeTicks--;
            switch (shakeType) {
                case 0:
                    switch (shakeTicks) {
                        case 1:
                        case 5:
                            shakeX = 1;
                            shakeY = -4;
                            break;
                        case 3:
                        case 7:
                            shakeX = -1;
                            shakeY = -4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (shakeTicks) {
                        case 1:
                            shakeX = 2;
                            break;
                        case 3:
                            shakeX = -2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (shakeTicks) {
                        case 1:
                            shakeY = -4;
                            break;
                        case 3:
                            shakeY = -4;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            GameUtil.camera.top += shakeY;
            // A horizontal shake that would push the camera past the left edge (0 in the main
            // area, Scroller.left in a sub-area) or the right edge minus the camera width is
            // dropped for that tick.
            if (shakeX < 0 && GameUtil.camera.left <= (inMainArea ? (short) 0 : Scroller.left)
                    || shakeX > 0 && GameUtil.camera.left >= (inMainArea ? spawnScript[0] * Layout.sectionWidth : (int) Scroller.right) - Math.abs(GameUtil.camera.width)) {
                shakeX = 0;
                return;
            }
            GameUtil.camera.left += shakeX;
        }
    }

    /**
     * Saves after a clear: stores health, keeps the higher of the stored and final score, records
     * the level just finished and unlocks the next. Scene 13 records level 3 and unlocks at least
     * 4; scene 17 records 6 and unlocks at least 7.
     */
    private void saveProgress() {
        Display.manager.revokePurchase(4);
        player.score = 0;
        GameUtil.savedHealth = (byte) player.health;
        GameUtil.highScores[levelIndex] = Math.max(GameUtil.highScores[levelIndex], finalScore);
        if (GameController.sceneId != 17) {
            GameUtil.lastLevel = (byte) (GameController.sceneId - 11 + 1);
            GameUtil.unlockedLevel = (byte) Math.max(GameUtil.unlockedLevel, GameUtil.lastLevel + 1);
        } else {
            GameUtil.lastLevel = 6;
            GameUtil.unlockedLevel = (byte) Math.max(GameUtil.unlockedLevel, GameUtil.lastLevel + 1);
        }
        GameUtil.save();
    }

    /**
     * Draws the cleared box, a new-record line when finalScore beats the stored high score, and
     * one or two soft-key labels.
     */
    private void drawResult(Graphics graphics, boolean twoKeys, String leftKey, String rightKey) {
        Dialog.drawBox(true, false, false);
        if (GameUtil.dialogStep < 0) {
            graphics.setColor(Theme.textColor);
            graphics.drawString("\u6210\u529f\u8fc7\u5173", 120, Layout.centerY + 1, 33);
            // The stored score is only raised by saveProgress after a key press, so the record
            // line stays visible for the whole result screen.
            if (finalScore > GameUtil.highScores[levelIndex]) {
                graphics.drawString("\u65b0\u9ad8\u5206\u8bb0\u5f55\uff01", 120, Layout.centerY + 1, 17);
            }
        }
        GameUtil.drawSoftKey(true, true, leftKey, 0, Theme.textColor, Theme.textColor);
        if (twoKeys) {
            GameUtil.drawSoftKey(false, true, rightKey, 0, Theme.textColor, Theme.textColor);
        }
    }

    /**
     * Starts a camera shake: type 0 lasts 8 ticks, types 1 and 2 last 4, and any other type keeps
     * the current count.
     */
    public static final void shake(byte type) {
        LevelScreen.shakeType = type;
        switch (type) {
            case 0:
                shakeTicks = 8;
                return;
            case 1:
            case 2:
                shakeTicks = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the title image for levels 1 to 7, UI images 18 to 24, with a title effect, only once
     * the dialog step is below -1; any other level uses image 0.
     */
    public static final void drawLevelTitle(int level, int y) {
        if (GameUtil.dialogStep < -1) {
            int image = 0;
            switch (level) {
                case 1:
                    image = 18;
                    break;
                case 2:
                    image = 19;
                    break;
                case 3:
                    image = 20;
                    break;
                case 4:
                    image = 21;
                    break;
                case 5:
                    image = 22;
                    break;
                case 6:
                    image = 23;
                    break;
                case 7:
                    image = 24;
                    break;
                default:
                    break;
            }
            Display.graphics.drawImage(GameUtil.uiImages.image(image), 90, y - 10, 20);
            GameUtil.drawTitleEffect(GameUtil.uiImages.image(image), true, 20, 68, 204, 0, 5, -1, -1, 120, y, 3);
        }
    }

    /**
     * Forward extends the scroll range a section to the right and records whether the player is
     * past the checkpoint; backward moves the left edge a section forward, clears effects and
     * deactivates platforms left of it.
     */
    private void advanceScroll(boolean forward) {
        player.pastCheckpoint = forward && Scroller.checkpoint > 0 && player.posX > Scroller.checkpoint;
        Scroller.setRange(Scroller.left + (forward ? 0 : Layout.sectionWidth), Scroller.right + (forward ? Layout.sectionWidth : 0));
        if (!forward) {
            switch (GameController.sceneId) {
                case 11:
                    // In scene 11 the boss pan starts when the left edge reaches the third
                    // section.
                    if (Scroller.left == Layout.sectionWidth * 3) {
                        startPan(true, 64, 1280);
                    }
                    break;
                default:
                    break;
            }
            clearEffects();
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i].active && platforms[i].posX < Scroller.left) {
                    platforms[i].active = false;
                }
            }
        }
    }

    /**
     * Deactivates every slot from 8 to the end and clears its escort flag, leaving wave slots and
     * the boss untouched.
     */
    private static void clearEscorts() {
        for (int i = 8; i < monsters.length; i++) {
            monsters[i].active = false;
            monsters[i].escort = false;
        }
    }

    /**
     * Deactivates all effects and resets Platform's effect counters so slots are handed out from 0
     * again.
     */
    private static void clearEffects() {
        Platform.effectsInUse = 0;
        Platform.nextEffectSlot = 0;
        for (int i = 0; i < effects.length; i++) {
            effects[i].active = false;
        }
    }

    /**
     * Deactivates the two extra bullets; does nothing before initResources has created them.
     */
    private static void clearExtraBullets() {
        if (extraBullets == null) {
            return;
        }
        for (int i = 0; i < extraBullets.length; i++) {
            extraBullets[i].active = false;
        }
    }

    private static void fillBar(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect(x, 314, width, 2);
    }

    /**
     * Tests a script condition code: 0 always, 1 no active monster in slots 0 to 6, 3 not
     * advancing, 4 no active type-62 monster in state 0 with timer below 100, 5 none of the 21
     * platforms active, 7 boss past x 1600. Any other code, including 6, is false.
     */
    private boolean checkCondition(byte condition) {
        switch (condition) {
            case 0:
                return true;
            case 1: {
                int alive = 0;
                for (int i = 0; i < 7; i++) {
                    if (monsters[i].active) {
                        alive++;
                    }
                }
                if (alive == 0) {
                    return true;
                }
                return false;
            }
            case 3:
                if (!advancing) {
                    return true;
                }
                return false;
            case 4:
                for (int i = 0; i < monsters.length; i++) {
                    if (monsters[i].active && monsters[i].actionType == 62 && monsters[i].state == 0 && monsters[i].timer < 100) {
                        return false;
                    }
                }
                return true;
            case 5: {
                int active = 0;
                for (int i = 0; i < 21; i++) {
                    if (platforms[i].active) {
                        active++;
                    }
                }
                if (active == 0) {
                    return true;
                }
                return false;
            }
            case 7:
                if (monsters[7].posX > 1600) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Picks a spawn x for the monster in a slot from its actionType, mostly at a camera or scroll
     * edge chosen by its facing; type 61 may then be nudged 8 pixels either way.
     */
    public static final int spawnX(int index) {
        int x;
        search: switch (monsters[index].actionType) {
            case 61:
            case 66:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 104:
                // shakeX is subtracted from the right camera edge to use the unshaken edge.
                x = monsters[index].facingRight ? GameUtil.camera.left() : GameUtil.camera.right() - shakeX;
                break;
            case 62:
            case 100: {
                // Searches the bottom tile row across the scrolled columns for the first tile of
                // value 4: with Scroller.left 480 the search starts at column 60, and a hit at
                // column 62 places the monster at x 496 facing left. Without a hit it starts 24
                // pixels outside the scroll range on its facing side.
                int from = Scroller.left >> 3;
                int to = Scroller.right >> 3;
                int base = (rows - 1) * columns;
                int start = from + base;
                int end = to + base;
                // Spawn on the first marker tile of the bottom row, if any
                for (int i = start; i < end; i++) {
                    if (tiles[i] == 4) {
                        monsters[index].facingRight = false;
                        x = i - base << 3;
                        break search;
                    }
                }
                x = monsters[index].facingRight ? Scroller.left - 24 : Scroller.right + 24;
                break;
            }
            case 63:
            case 67:
            case 101:
                x = monsters[index].facingRight ? GameUtil.camera.left() : GameUtil.camera.right();
                break;
            case 64:
            case 65:
                // Chooses a random tile column inside the unshaken camera view, inset by the
                // monster's rear and front tile reach, then converts it back to pixels.
                x = GameUtil.random((GameUtil.camera.left() - shakeX >> 3)
                        + (monsters[index].facingRight ? monsters[index].rearTiles() : monsters[index].frontTiles()),
                        (GameUtil.camera.right() - shakeX >> 3)
                        - (monsters[index].facingRight ? monsters[index].frontTiles() : monsters[index].rearTiles())) << 3;
                break;
            case 102:
            case 103:
                x = monsters[index].actionType == 102 ? Scroller.left - 24 : Scroller.right + 56;
                break;
            case 106:
                // In scene 14 near the end of the level type 106 always enters from the left, 56
                // pixels before the scroll start.
                if (GameController.sceneId == 14 && Scroller.left >= 1600 - Layout.sectionWidth) {
                    monsters[index].facingRight = true;
                    x = Scroller.left - 56;
                    break;
                }
                x = monsters[index].facingRight ? Scroller.left - 56 : Scroller.right + 56;
                break;
            default:
                x = 0;
                break;
        }
        switch (monsters[index].actionType) {
            case 61:
                if (GameUtil.oneIn(3)) {
                    return x;
                }
                return x + (GameUtil.oneIn(2) ? 8 : -8);
            default:
                return x;
        }
    }

    /**
     * Picks a spawn y from actionType: walking types look for ground 40 pixels ahead of x, types
     * 62 and 100 start 48 pixels below the map when x is inside the scroll range, several types
     * use fixed heights, and the rest fall back to ground under the monster's near edge.
     */
    public static final int spawnY(int index, int x) {
        switch (monsters[index].actionType) {
            case 61:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                return findGroundY(index, x + (monsters[index].facingRight ? 40 : -40));
            case 62:
            case 100:
                if (GameUtil.inRange(x, Scroller.left, Scroller.right)) {
                    return mapSheet.bounds.height + 48;
                }
                break;
            case 63:
                break;
            case 101:
            case 103:
            case 106:
                return 164;
            case 102:
                return 204;
            case 104:
                return 160;
            default:
                return 0;
        }
        return findGroundY(index, monsters[index].facingRight ? monsters[index].minPixelX() : monsters[index].maxPixelX());
    }

    /**
     * Finds a spawn y in the tile column for x: first the row below the first solid tile in that
     * column or the one to its left, then the first row at or below it where the monster's whole
     * reach is free, then the next solid row below that. It returns mapTop plus 8 times a random
     * row between two rows below the free row and two rows above the solid one.
     */
    private static int findGroundY(int index, int x) {
        int column = x >> 3;
        int top = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = column - 1; col <= column; col++) {
                if (GameUtil.inRange(col, 0, columns - 1) && isSolid(col + row * columns)) {
                    top = row + 1;
                    // Forcing row to rows - 1 ends the outer loop after the first hit; with no hit
                    // top stays 0.
                    row = rows - 1;
                    break;
                }
            }
        }
        // First row below the ceiling with no solid tile under the monster
        int row = top;
        int open;
        while (true) {
            if (row >= rows) {
                open = rows;
                break;
            }
            int n = 0;
            int col = column - (monsters[index].facingRight ? monsters[index].rearTiles() : monsters[index].frontTiles());
            int width = monsters[index].totalReach();
            // Columns off the map count as free here, so a reach hanging over the edge can still
            // find a free row.
            for (; n < width && (!GameUtil.inRange(col, 0, columns - 1) || !isSolid(col + row * columns)); n++, col++) {
            }
            if (n == width) {
                open = row;
                break;
            }
            row++;
        }
        int minRow = open + 2;
        // Next solid row below the open row
        int ground = rows;
        scan: for (int below = open + 1; below < rows; below++) {
            int col = column - (monsters[index].facingRight ? monsters[index].rearTiles() : monsters[index].frontTiles());
            int width = monsters[index].totalReach();
            for (int n = 0; n < width; n++, col++) {
                if (GameUtil.inRange(col, 0, columns - 1) && isSolid(col + below * columns)) {
                    ground = below;
                    break scan;
                }
            }
        }
        // With a free row 5 and ground at row 12 this calls GameUtil.random(7, 10), giving a y
        // between mapTop + 56 and mapTop + 80 depending on that method's bounds.
        int chosen = GameUtil.random(minRow, ground - 2);
        return mapTop + (chosen << 3);
    }

    /**
     * Limits horizontal movement from from toward to by solid tiles in the row above the boss's
     * tile row, stopping two tiles short of the first wall; with no wall in span it returns to.
     * The row always comes from monster slot 7.
     */
    public static int clampToWall(int from, int to) {
        int col = from >> 3;
        int row = monsters[7].posY - mapTop >> 3;
        short cols = columns;
        short totalRows = rows;
        int span = Math.abs(from - to) >> 3;
        int checked = 0;
        // Returns to unchanged when the boss's row puts the test index outside the tile array.
        while (checked <= 0) {
            if (col + (row - 1) * cols < tiles.length && col + row * cols >= 0) {
                checked++;
                continue;
            }
            new StringBuffer().append("\u603b\u884c\u6570\uff1a").append(totalRows).toString();
            new StringBuffer().append("\u5217\uff1a").append(cols).toString();
            new StringBuffer().append("x:").append(col).toString();
            new StringBuffer().append("y:").append(row).toString();
            return to;
        }
        if (col < cols && col >= 0) {
            if (from == to) {
                return to;
            }
            // Moving right from x 160 (column 20) toward 200 scans columns 20 to 25; a solid tile
            // at column 24 gives (24 - 2) << 3 = 176, and a wall less than two columns away
            // returns from.
            if (from < to) {
                for (int dy = 0; dy <= 0; dy++) {
                    for (int dx = 0; dx <= span; dx++) {
                        if (col + dx < cols && isSolid(col + dx + (row + dy - 1) * cols)) {
                            if (dx - 2 >= 0) {
                                return col + dx - 2 << 3;
                            }
                            return from;
                        }
                    }
                }
                return to;
            }
            // Moving left scans back to -span and returns two columns to the right of the first
            // wall found.
            for (int dy = 0; dy <= 0; dy++) {
                for (int dx = 0; dx >= -span; dx--) {
                    if (col + dx >= 0 && isSolid(col + dx + (row + dy - 1) * cols)) {
                        return col + dx + 2 << 3;
                    }
                }
            }
            return to;
        }
        return to;
    }

    /**
     * Tile values 1, 2 and 3 are solid; the index must lie inside tiles.
     */
    public static final boolean isSolid(int index) {
        switch (tiles[index]) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Tiles 1, 2, 3 and 5 always block, and tile 6 blocks only when includeLedges is set.
     */
    public static final boolean isBlocking(boolean includeLedges, int index) {
        switch (tiles[index]) {
            case 1:
            case 2:
            case 3:
            case 5:
                return true;
            case 6:
                if (includeLedges) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Blocking test without tile 6.
     */
    public static final boolean isFloor(int index) {
        return isBlocking(false, index);
    }

    /**
     * True if any tile of value 3 lies under the pixel rectangle; columns and rows off the map are
     * skipped, and a width or height below 8 covers no tiles and gives false.
     */
    public static final boolean overlapsHazard(int x, int y, int width, int height) {
        int col = x >> 3;
        int row = y - mapTop >> 3;
        int cols = width >> 3;
        int count = height >> 3;
        int n = 0;
        while (n < count) {
            if (GameUtil.inRange(row, 0, rows - 1)) {
                for (int c = col; c < col + cols; c++) {
                    if (GameUtil.inRange(c, 0, columns - 1) && tiles[c + row * columns] == 3) {
                        return true;
                    }
                }
            }
            n++;
            row++;
        }
        return false;
    }

    /**
     * Scans down from row 0, or from startRow, for the first row where both column col - 1 and col
     * are solid or off the map, returning the row below it when fromTop and that row otherwise;
     * rows is returned when no row matches.
     */
    public static int findOpenRow(boolean fromTop, int x, int startRow) {
        int col = x >> 3;
        for (int row = fromTop ? 0 : startRow; row < rows; row++) {
            int c;
            for (c = col - 1; c <= col && (!GameUtil.inRange(c, 0, columns - 1) || isSolid(c + row * columns)); c++) {
            }
            if (c == col + 1) {
                return row + (fromTop ? 1 : 0);
            }
        }
        return rows;
    }

    /**
     * If the row above holds a tile of value 5 in the width-tile span around x, counts how many
     * rows from row down also hold one and returns row plus that count; otherwise returns row. A
     * width of 4 checks columns col - 2 to col + 1.
     */
    public static final int climbDepth(int x, int row, int width) {
        int found = 0;
        int half = width >> 1;
        int col = x >> 3;
        int above;
        if (!GameUtil.inRange(above = row - 1, 0, rows - 1)) {
            return row;
        }
        int base = above * columns;
        for (int c = col - half; c < col + half; c++) {
            if (GameUtil.inRange(c, 0, columns - 1) && tiles[c + base] == 5) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            return row;
        }
        int offset = base + columns;
        int depth = 0;
        while (row + depth < rows) {
            int c;
            for (c = col - half; c < col + half && (!GameUtil.inRange(c, 0, columns - 1) || tiles[c + offset] != 5); c++) {
            }
            if (c == col + half) {
                break;
            }
            depth++;
            offset += columns;
        }
        return depth + row;
    }

    /**
     * True when the row just above the tile containing y holds a tile of value 3 within the
     * width-tile span around x; false when that row is off the map.
     */
    public static final boolean hazardBelow(int x, int y, int width) {
        int half = width >> 1;
        int col = x >> 3;
        int row;
        if (!GameUtil.inRange(row = (y - mapTop >> 3) - 1, 0, rows - 1)) {
            return false;
        }
        int base = row * columns;
        for (int c = col - half; c < col + half; c++) {
            if (GameUtil.inRange(c, 0, columns - 1) && tiles[c + base] == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the byte at scriptIndex and advances the cursor; the script must contain every byte
     * the wave logic asks for, or the array access throws.
     */
    private byte nextScriptByte() {
        if (scriptIndex > spawnScript.length) {
            new StringBuffer().append("length:").append(spawnScript.length).append("  +").append(scriptIndex)
                    .append("\u5c0f\u5175\u6570\u7ec4\u8d8a\u754c").toString();
        }
        return spawnScript[scriptIndex++];
    }

    /**
     * Draws the bullets in one row that are neither on top nor on bottom: the front pass takes
     * depth 0 and up, the back pass takes negative depth, drawing player-pool bullets from -10 to
     * -1 before deeper ones.
     */
    private static void drawBulletsInRow(Graphics graphics, boolean front, int row) {
        for (int i = 0; i < 12; i++) {
            if (enemyBullets[i].row == row && front ^ enemyBullets[i].depth < 0 && !enemyBullets[i].onTop && !enemyBullets[i].onBottom) {
                enemyBullets[i].draw(graphics);
            }
        }
        for (int pass = 0; pass < (front ? 1 : 2); pass++) {
            for (int i = 0; i < 17; i++) {
                if (bullets[i].row == row && front ^ bullets[i].depth < 0 && !bullets[i].onTop && !bullets[i].onBottom
                        && (front || ((pass == 0 ? 1 : 0) ^ (bullets[i].depth >= -10 ? 1 : 0)) == 0)) {
                    bullets[i].draw(graphics);
                }
            }
        }
    }

    /**
     * Draws bullets outside the row layering: before the map, those above row 0 or flagged
     * onBottom; after it, those past the last row or flagged onTop.
     */
    private static void drawOffscreenBullets(Graphics graphics, boolean before) {
        mode = 0;
        for (int i = 0; i < 17; i++) {
            if (before ? bullets[i].row < 0 || bullets[i].onBottom : bullets[i].row > rows || bullets[i].onTop) {
                bullets[i].draw(graphics);
            }
        }
        for (int i = 0; i < 12; i++) {
            if (before ? enemyBullets[i].row < 0 || enemyBullets[i].onBottom : enemyBullets[i].row > rows || enemyBullets[i].onTop) {
                enemyBullets[i].draw(graphics);
            }
        }
    }

    protected abstract void drawFrame(Graphics graphics);

    protected abstract void updateEntities();

    protected abstract void unload();

    /**
     * Subclass hook that the constructor calls right after initResources.
     */
    protected abstract void loadLevel();

    /**
     * Frees per-level resources: level sheets, the enemy bullet pool, tiles, caches and items, and
     * deactivates monsters, bullets and platforms. Image cache entries in the 14-to-17 range
     * survive unless all is set, and all also frees the shared sheets, the player and every pool
     * so initResources rebuilds them. SpriteSheet.enemyA and mapSheet must be non-null, as
     * setupLevel loads them for every scene 11 to 17.
     */
    protected final void releaseAll(boolean all) {
        extraSheet = null;
        if (SpriteSheet.background != null) {
            SpriteSheet.background.release();
            SpriteSheet.background = null;
        }
        SpriteSheet.enemyA.release();
        SpriteSheet.enemyA = null;
        if (SpriteSheet.enemyB != null) {
            SpriteSheet.enemyB.release();
            SpriteSheet.enemyB = null;
        }
        if (SpriteSheet.enemyC != null) {
            SpriteSheet.enemyC.release();
            SpriteSheet.enemyC = null;
        }
        if (SpriteSheet.levelEnemies != null) {
            SpriteSheet.levelEnemies.release();
            SpriteSheet.levelEnemies = null;
        }
        mapSheet.release();
        mapSheet = null;
        if (levelBullet != null) {
            levelBullet.release();
            levelBullet = null;
        }
        if (enemyBullets != null) {
            for (int i = 0; i < enemyBullets.length; i++) {
                enemyBullets[i].release();
                enemyBullets[i] = null;
            }
            enemyBullets = null;
        }
        for (int i = 0; i < monsters.length; i++) {
            monsters[i].active = false;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i].active = false;
        }
        tiles = null;
        for (int i = 0; i < GameUtil.sheetCache.length; i++) {
            if (GameUtil.sheetCache[i] != null) {
                GameUtil.sheetCache[i].release();
                GameUtil.sheetCache[i] = null;
            }
        }
        for (int i = 0; i < GameUtil.imageCache.length; i++) {
            if (all || !GameUtil.inRange(i, 14, 17)) {
                GameUtil.imageCache[i] = null;
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                Item.release();
                items[i] = null;
            }
        }
        for (int i = 0; i < platforms.length; i++) {
            platforms[i].active = false;
        }
        releaseHints();
        if (all) {
            SpriteSheet.misc.release();
            SpriteSheet.misc = null;
            SpriteSheet.mapTiles.release();
            SpriteSheet.mapTiles = null;
            SpriteSheet.pics.release();
            SpriteSheet.pics = null;
            SpriteSheet.magic.release();
            SpriteSheet.magic = null;
            if (cloudLayers != null) {
                for (int i = 0; i < cloudLayers.length; i++) {
                    cloudLayers[i].release();
                    cloudLayers[i] = null;
                }
                cloudLayers = null;
            }
            player.release();
            player = null;
            for (int i = 0; i < monsters.length; i++) {
                monsters[i].release();
                monsters[i] = null;
            }
            monsters = null;
            for (int i = 0; i < bullets.length; i++) {
                bullets[i].release();
                bullets[i] = null;
            }
            bullets = null;
            if (extraBullets != null) {
                for (int i = 0; i < extraBullets.length; i++) {
                    extraBullets[i].release();
                    extraBullets[i] = null;
                }
                extraBullets = null;
            }
            items = null;
            for (int i = 0; i < platforms.length; i++) {
                platforms[i] = null;
            }
            platforms = null;
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }
            effects = null;
            spawnType = null;
            spawnRemaining = null;
            spawnCondition = null;
            spawnOdds = null;
            spawnReady = null;
        }
    }

    /**
     * Frees the help images and the hint sheet if present; an exception from releasing the hint
     * sheet is ignored.
     */
    private void releaseHints() {
        if (SpriteSheet.help != null) {
            SpriteSheet.help.release();
            SpriteSheet.help = null;
        }
        try {
            if (hintSheet != null) {
                hintSheet.release();
                hintSheet = null;
            }
        } catch (Exception e) {
        }
    }
}
