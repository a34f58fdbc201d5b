/*
 * Runs the front-end screens (health notice, title, main menu, level select and help) as one scene
 * whose page follows GameController.sceneId. Each update compares sceneId with the last one shown
 * and, when it has changed, opens the matching page. Key input on the current page then requests
 * another scene, switches page locally (level select, help) or starts a purchase through
 * Display.manager. drawFrame paints whatever currentPage holds, and the menus share
 * GameUtil.menuIndex[0] for both the highlight and the selection. levelTimer is reset on each page
 * change and counts frames for the notice timeout and the title blink.
 */
package app.game.ui;

import game.engine.gfx.Display;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressScene extends LevelScreen {
    // page ids: 25 notice (cleared screen), 2 title, 10 menu, 20 level select, 21 help
    public static int currentPage;
    private static final int BACK_COLOR = 0x2B1B0E;
    private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static final String[] notice = {"健康游戏忠告", "抵制不良游戏，拒绝盗版游戏。", "注意自我保护，谨防受骗上当。",
            "适度游戏益脑，沉迷游戏伤身。", "合理安排时间，享受健康生活。"};
    // no field initializers: LevelScreen's constructor calls loadLevel() before they would run
    private int shownSceneId;
    /**
     * Set from the constructor after loadLevel has run; when true, the first menu opens with the
     * cursor on entry 1 instead of 0.
     */
    private boolean returning;
    private String[] labels;

    public ProgressScene(boolean fromLoader) {
        this.returning = !fromLoader;
    }

    /**
     * Resets the clip to the full 240x320 area first, so a clip narrowed by earlier drawing cannot
     * cut the backdrop. It returns with Display.font and textColor selected, which callers rely on
     * for text drawn right after it.
     */
    public static void drawBackdrop(boolean title, boolean frame, boolean fill) {
        Graphics g = Display.graphics;
        g.setClip(0, 0, 240, 320);
        if (fill) {
            g.setColor(BACK_COLOR);
            g.fillRect(0, 0, 240, 320);
        }
        if (frame) {
            g.setColor(Theme.textColor);
            g.drawRect(3, 3, 233, 313);
        }
        if (title) {
            g.setFont(titleFont);
            g.setColor(Theme.selectColor);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred on x 120; every
            // centred string in this class uses it.
            g.drawString("西游记", 120, 20, 17);
        }
        g.setFont(Display.font);
        g.setColor(Theme.textColor);
    }

    protected final void loadLevel() {
        // -1 makes the first update open a page, unless sceneId is itself -1.
        this.shownSceneId = -1;
        // The order must match the cases in select(); drawFrame swaps index 3 for the current
        // sound state.
        this.labels = new String[]{"开始游戏", "继续游戏", "选择关卡", "声音", "帮助", "法宝商店", "玩家投票", "更多游戏"};
    }

    /**
     * Only pages 10 and 20 open a GameUtil menu, with their item count and the starting cursor.
     * Pages 25, 2 and 21 just set currentPage and clear the timer.
     */
    private void showPage(int page, int cursor) {
        currentPage = page;
        GameUtil.levelTimer = 0;
        switch (page) {
            case 10:
                Dialog.soundEnabled = GameUtil.soundOn;
                GameUtil.openMenu(this.labels.length, (byte) 0, cursor, true, 1);
                break;
            case 20:
                GameUtil.openMenu(levelCount(), (byte) 0, cursor, true, 1);
                break;
        }
    }

    /**
     * Clamped to 1..7, which also bounds the highScores index in drawFrame. For example,
     * unlockedLevel 0 gives 1, 3 gives 3 and 9 gives 7.
     */
    private static int levelCount() {
        return Math.min(7, Math.max(1, GameUtil.unlockedLevel));
    }

    protected final void updateEntities() {
        if (this.shownSceneId != GameController.sceneId) {
            this.shownSceneId = GameController.sceneId;
            // Scene 1 maps to the notice (25), scene 2 to the title (2) and any other scene to the
            // menu (10).
            showPage(this.shownSceneId == 1 ? 25 : this.shownSceneId == 2 ? 2 : 10, this.returning ? 1 : 0);
        }
        GameUtil.levelTimer++;
        int key = Display.lastKey;
        switch (currentPage) {
            case 25:
                // The timer is cleared by showPage and incremented before this test, so the notice
                // leaves on the 51st update without a key.
                if (key != 0 || GameUtil.levelTimer > 50) {
                    GameController.requestScene(2);
                }
                break;
            case 2:
                if (key != 0) {
                    GameController.requestScene(10);
                }
                break;
            case 21:
                if (Dialog.helpClosed()) {
                    // Returns to the menu with the cursor on entry 4, the entry that opened help.
                    showPage(10, 4);
                }
                break;
            case 20:
                GameUtil.navigateMenu(0, true);
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    // Level scenes start at 11 and follow the highlighted row: row 0 requests 11,
                    // row 2 requests 13.
                    GameController.requestScene(11 + GameUtil.menuIndex[0]);
                } else if (key == -7) {
                    // Key -7 goes back to the menu with the cursor on entry 2, the level-select
                    // entry.
                    showPage(10, 2);
                }
                break;
            default:
                GameUtil.navigateMenu(0, true);
                if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
                    select(GameUtil.menuIndex[0]);
                } else if (key == -7) {
                    // startPurchase(1, 2) is the same call select() makes for entry 7.
                    Display.manager.startPurchase(1, 2);
                }
                break;
        }
    }

    private void select(int entry) {
        switch (entry) {
            case 0:
                GameController.requestScene(11);
                break;
            case 1:
                // Resumes at scene 11 plus the saved lastLevel, so lastLevel 2 requests scene 13.
                GameController.requestScene(11 + GameUtil.lastLevel);
                break;
            case 2:
                showPage(20, 0);
                break;
            case 3:
                // Flips the flag, mirrors it to Dialog, restores volume 80 only when turning sound
                // on, then saves so the choice persists.
                Dialog.soundEnabled = GameUtil.soundOn = !GameUtil.soundOn;
                if (GameUtil.soundOn) {
                    Display.volume = 80;
                }
                GameUtil.save();
                break;
            case 4:
                // Help is opened before page 21 is shown, because page 21 polls
                // Dialog.helpClosed() to leave.
                Dialog.openHelp();
                showPage(21, 0);
                break;
            default:
                // 5 shop, 6 vote, 7 more games
                Display.manager.startPurchase(1, entry - 5);
                break;
        }
    }

    protected final void drawFrame(Graphics g) {
        switch (currentPage) {
            case 25:
                Display.clearScreen();
                g.setFont(Display.font);
                g.setColor(0xFFFFFF);
                for (int i = 0; i < notice.length; i++) {
                    g.drawString(notice[i], 120, 100 + i * 24, 17);
                }
                break;
            case 2:
                drawBackdrop(true, true, true);
                // Bit 3 of the timer blinks the prompt: visible for frames 0 to 7, hidden for 8 to
                // 15, and so on.
                if ((GameUtil.levelTimer & 8) == 0) {
                    g.drawString("按任意键开始", 120, 220, 17);
                }
                break;
            case 21:
                Dialog.drawHelp(g);
                break;
            case 20:
                drawBackdrop(false, true, true);
                g.setColor(Theme.selectColor);
                g.drawString("选择关卡", 120, 20, 17);
                for (int i = 0; i < levelCount(); i++) {
                    drawEntry(g, i, "第" + (i + 1) + "关   最高分 " + GameUtil.highScores[i]);
                }
                GameUtil.drawSoftKey(true, true, "确定", 0, Theme.textColor, Theme.textColor);
                GameUtil.drawSoftKey(false, true, "返回", 0, Theme.textColor, Theme.textColor);
                break;
            default:
                drawBackdrop(true, true, true);
                for (int i = 0; i < this.labels.length; i++) {
                    // Entry 3 shows the live sound state instead of its fixed label.
                    drawEntry(g, i, i == 3 ? (GameUtil.soundOn ? "声音：开" : "声音：关") : this.labels[i]);
                }
                GameUtil.drawSoftKey(true, true, "确定", 0, Theme.textColor, Theme.textColor);
                GameUtil.drawSoftKey(false, true, "退出", 0, Theme.textColor, Theme.textColor);
                break;
        }
    }

    private static void drawEntry(Graphics g, int i, String text) {
        // Rows are 26 px apart from y 64, so entry 0 is at 64 and entry 7 at 246. The highlight
        // bar is 180x22 and starts 3 px above the text.
        int y = 64 + i * 26;
        if (GameUtil.menuIndex[0] == i) {
            GameUtil.fillRect(Theme.panelColor, 30, y - 3, 180, 22);
            g.setColor(Theme.selectColor);
        } else {
            g.setColor(Theme.textColor);
        }
        g.drawString(text, 120, y, 17);
    }

    /**
     * loadLevel recreates the labels, so the scene can be loaded again after this.
     */
    protected final void unload() {
        this.labels = null;
    }
}
