/*
 * Static helpers for the framed dialog boxes, the help page and the scrolling ending text. Boxes
 * share GameUtil.dialogStep with their callers: tick or animate advance it, and drawPanel and
 * drawBox grow the box height from it until it is fully open. The ending is started by
 * startEnding, moved by updateEnding once per frame and painted at its current height by
 * drawEnding.
 */
package app.game.ui;

import game.engine.gfx.Display;
import javax.microedition.lcdui.Graphics;

public final class Dialog {
    public static boolean soundEnabled;
    public static boolean trialMode;
    private static boolean helpOpen;
    private static int endingSpeed;
    private static int endingY;

    private static final String[] helpLines = {"方向键或2、4、6、8键：移动", "5键或OK键：攻击", "双击方向键：一闪",
            "1、3键：法宝界面", "0键：使用法宝", "7、9键：必杀技", "左软键：暂停", "右软键：宝店"};
    private static final String[] endingLines = {"牛魔王俯首认输，", "铁扇公主献出芭蕉扇。", "悟空连扇四十九扇，",
            "火焰山烈火尽灭。", "师徒四人继续西行，", "前路仍有万千妖魔……", "恭喜通关！"};
    /**
     * Seven lines of 24 px: (320 - 168) / 2 = 76, the top that centres the ending on a 320 px
     * screen.
     */
    private static final int endingTop = (320 - 7 * 24) / 2;

    // dialogStep 0..4: opening; -1: open; below -1: frames shown (counted when count is true)
    public static void tick(boolean count) {
        if (GameUtil.dialogStep >= 0) {
            // From 0 a box opens in five ticks: 0, 1, 2, 3, 4 and then -1.
            if (GameUtil.dialogStep >= 4) {
                GameUtil.dialogStep = -1;
            } else {
                GameUtil.dialogStep++;
            }
        } else if (count && GameUtil.dialogStep > -100) {
            GameUtil.dialogStep--;
        }
    }

    public static boolean animate(boolean count) {
        boolean opening = GameUtil.dialogStep >= 0;
        tick(count);
        // True only on the tick where the step goes from 4 to -1.
        return opening && GameUtil.dialogStep < 0;
    }

    private static int openHeight(int full) {
        // Step 0 shows one fifth of the full height and step 4 all of it; a 48 px box at step 1 is
        // 19 px tall.
        return GameUtil.dialogStep >= 0 ? full * (GameUtil.dialogStep + 1) / 5 : full;
    }

    public static void drawPanel(Graphics g, int y, int h) {
        int height = openHeight(h);
        // The panel grows outward from y in both directions.
        int top = y - height / 2;
        GameUtil.fillRect(Theme.panelColor, 0, top, 240, height);
        g.setColor(Theme.textColor);
        g.drawLine(0, top, 239, top);
        g.drawLine(0, top + height - 1, 239, top + height - 1);
    }

    public static void drawBox(boolean fill, boolean more, boolean bottom) {
        Graphics g = Display.graphics;
        // A bottom box, once open, spans 272 to 320.
        int full = bottom ? 48 : Layout.panelBottom - Layout.panelTop;
        int height = openHeight(full);
        int top = (bottom ? 296 : Layout.centerY) - height / 2;
        if (fill) {
            GameUtil.fillRect(Theme.panelColor, 20, top, 200, height);
        }
        g.setColor(Theme.textColor);
        g.drawRect(20, top, 199, height - 1);
        g.drawRect(22, top + 2, 195, height - 5);
        // The continue marker waits until the box has fully opened.
        if (more && GameUtil.dialogStep < 0) {
            g.fillTriangle(114, top + height - 12, 126, top + height - 12, 120, top + height - 6);
        }
    }

    public static void openHelp() {
        helpOpen = true;
    }

    public static boolean helpClosed() {
        if (helpOpen && GameUtil.anyKeyPressed()) {
            helpOpen = false;
            // Clearing the keys stops the closing press from also acting on the screen below.
            GameUtil.clearKeys();
            return true;
        }
        return false;
    }

    public static void drawHelp(Graphics g) {
        ProgressScene.drawBackdrop(false, true, true);
        g.setColor(Theme.selectColor);
        g.drawString("游戏帮助", 120, 20, 17);
        g.setColor(Theme.textColor);
        for (int i = 0; i < helpLines.length; i++) {
            g.drawString(helpLines[i], 20, 60 + i * 24, 20);
        }
        GameUtil.drawSoftKey(false, true, "返回", 0, Theme.textColor, Theme.textColor);
    }

    public static void startEnding(int speed) {
        endingSpeed = speed;
        // The text starts just below the 320 px screen.
        endingY = 320;
    }

    public static void updateEnding(int next) {
        if (endingY > endingTop) {
            // A key jumps straight to the final place; otherwise the text rises speed px per call
            // without passing endingTop.
            endingY = GameUtil.anyKeyPressed() ? endingTop : Math.max(endingTop, endingY - endingSpeed);
        } else if (GameUtil.anyKeyPressed()) {
            // Leaving needs a key after the text has settled, since a key while scrolling is taken
            // by the branch above.
            GameController.requestScene(next);
        }
    }

    public static void drawEnding(Graphics g, boolean clear) {
        if (clear) {
            ProgressScene.drawBackdrop(false, false, true);
        }
        g.setColor(Theme.textColor);
        for (int i = 0; i < endingLines.length; i++) {
            g.drawString(endingLines[i], 120, endingY + i * 24, 17);
        }
        // The confirm label appears only once the text has settled.
        if (endingY <= endingTop) {
            GameUtil.drawSoftKey(true, true, "确定", 0, Theme.textColor, Theme.textColor);
        }
    }
}
