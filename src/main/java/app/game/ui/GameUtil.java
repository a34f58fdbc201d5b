/*
 * Static shared state and helpers: the save record, random and integer helpers, key polling, menu
 * cursors, a full-screen flash, and drawing routines that clip image regions themselves before
 * calling Display.graphics. initAssets loads the three image packs and reads saved progress; save
 * writes the same fields back at the same offsets and commits. The inventory is a list of
 * kind/count pairs that quickSlots point into, kept consistent by validateInventory.
 */
package app.game.ui;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.gfx.Display;
import game.engine.gfx.SpriteSheet;
import game.engine.media.ResourceImage;

public final class GameUtil {
    // save record offsets; inventory kinds and quick slots are stored +1 so that zero means empty
    private static final int SAVE_INVENTORY = 0;
    /**
     * The 14 inventory bytes take 0..13 and the seven slots 14..20, so the single-byte fields
     * follow from 21.
     */
    private static final int SAVE_SLOTS = 14;
    private static final int SAVE_UNLOCKED = 21;
    private static final int SAVE_HEALTH = 22;
    private static final int SAVE_SOUND_OFF = 23;
    private static final int SAVE_TUTORIAL = 49;
    /**
     * Seven scores of four bytes each take 64..91.
     */
    private static final int SAVE_SCORES = 64;
    private static final int SAVE_LAST_LEVEL = 161;

    private static final Random rng = new Random();

    /**
     * Screen window in map pixels, set to 240x320 in the static block; Hud.lateUpdate moves its
     * left edge with the hero.
     */
    public static final Rect camera = new Rect(0, 0, 0, 0);
    public static final Rect hitbox = new Rect(0, 0, 0, 0);
    public static final Rect hitRect = new Rect(0, 0, 0, 0);
    public static final Rect clipRect = new Rect(0, 0, 0, 0);

    public static ResourceImage frames;
    public static ResourceImage uiImages;
    public static ResourceImage spriteSheet;
    public static ResourceImage effectImages;
    public static ResourceImage[] imageCache = new ResourceImage[18];
    public static SpriteSheet[] sheetCache = new SpriteSheet[18];

    public static byte tutorialFlags;
    public static byte lastLevel;
    public static byte unlockedLevel;
    public static byte savedHealth;
    public static int[] highScores = new int[7];
    public static boolean soundOn = true;
    /**
     * Pairs: an even index holds an item kind (-1 empty), the next odd index its count.
     */
    public static byte[] inventory = new byte[14];
    /**
     * Each slot holds an even inventory index or -1.
     */
    public static byte[] quickSlots = new byte[7];

    /**
     * Cursor and item count for up to four nested menus, indexed by level.
     */
    public static int[] menuIndex = new int[4];
    private static int[] menuCount = new int[4];
    public static int dialogStep;

    private static boolean flashOn;
    private static int flashColor;

    public static boolean loading = true;
    public static int levelTimer;

    // key table: up, down, left, right; arrow code, digit code
    public static int[] keyCodes = {-1, Canvas.KEY_NUM2, -2, Canvas.KEY_NUM8, -3, Canvas.KEY_NUM4, -4, Canvas.KEY_NUM6};
    public static int[][] keyTable;
    // screen colours: 0 front end (as ProgressScene), 1..7 levels (as LevelScreen.backgroundColor), 8 bonus stage
    public static int[] screenColors = {0x2B1B0E, 0, 0, 0, 0, 0, 0, 0, 2425376};

    static {
        camera.set(0, 0, 240, 320);
        // Only the kind bytes become -1; the counts stay 0, which is an empty pair as
        // validateInventory defines it.
        for (int i = 0; i < inventory.length; i += 2) {
            inventory[i] = -1;
        }
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = -1;
        }
    }

    public static final void initAssets() throws IOException {
        ResourceImage misc = new ResourceImage("misc", 61, 61);
        misc.load();
        ResourceImage pic = new ResourceImage("pic", 127, 127);
        pic.load();
        ResourceImage magic = new ResourceImage("magic", 143, 143);
        magic.load();
        // Fields are set only after all three loads succeed, so an IOException leaves the previous
        // packs in place; pic serves both uiImages and spriteSheet.
        frames = misc;
        uiImages = pic;
        spriteSheet = pic;
        effectImages = magic;
        SpriteSheet.images = misc;
        SpriteSheet.shadows = misc;
        SpriteSheet.sheet = pic;
        SpriteSheet.effects = magic;

        tutorialFlags = Display.readByte(SAVE_TUTORIAL);
        lastLevel = Display.readByte(SAVE_LAST_LEVEL);
        unlockedLevel = Display.readByte(SAVE_UNLOCKED);
        savedHealth = Display.readByte(SAVE_HEALTH);
        // Stored as a sound-off flag, so a zeroed record means sound on.
        soundOn = Display.readByte(SAVE_SOUND_OFF) == 0;
        Dialog.soundEnabled = soundOn;
        for (int i = 0; i < highScores.length; i++) {
            int value = 0;
            for (int k = 0; k < 4; k++) {
                // Big-endian, masked against sign extension: bytes 0x00, 0x00, 0x01, 0x2C give
                // 300.
                value = value << 8 | Display.readByte(SAVE_SCORES + (i << 2) + k) & 0xff;
            }
            highScores[i] = value;
        }
        for (int i = 0; i < inventory.length; i++) {
            byte value = Display.readByte(SAVE_INVENTORY + i);
            // Kind bytes are stored +1, so a stored 0 reads back as -1 (empty); counts are stored
            // as they are.
            inventory[i] = (i & 1) == 0 ? (byte) (value - 1) : value;
        }
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = (byte) (Display.readByte(SAVE_SLOTS + i) - 1);
        }
        // Repairs whatever the record held before anything uses it.
        validateInventory();
    }

    public static final void save() {
        Display.writeByte(tutorialFlags, SAVE_TUTORIAL);
        Display.writeByte(lastLevel, SAVE_LAST_LEVEL);
        Display.writeByte(unlockedLevel, SAVE_UNLOCKED);
        Display.writeByte(savedHealth, SAVE_HEALTH);
        Display.writeByte((byte) (soundOn ? 0 : 1), SAVE_SOUND_OFF);
        for (int i = 0; i < highScores.length; i++) {
            for (int k = 0; k < 4; k++) {
                // Shifts of 24, 16, 8 and 0 write the high byte first, matching the read order.
                Display.writeByte((byte) (highScores[i] >> (24 - (k << 3))), SAVE_SCORES + (i << 2) + k);
            }
        }
        for (int i = 0; i < inventory.length; i++) {
            Display.writeByte((i & 1) == 0 ? (byte) (inventory[i] + 1) : inventory[i], SAVE_INVENTORY + i);
        }
        for (int i = 0; i < quickSlots.length; i++) {
            Display.writeByte((byte) (quickSlots[i] + 1), SAVE_SLOTS + i);
        }
        // Committed once, after every byte is written.
        Display.commit();
    }

    public static final void validateInventory() {
        byte count = 0;
        for (int i = 0; i < inventory.length; i += 2) {
            // A negative kind or a count of zero or less empties the whole pair, so kind and count
            // are valid together or not at all.
            if (inventory[i] < 0 || inventory[i + 1] <= 0) {
                inventory[i] = -1;
                inventory[i + 1] = 0;
            } else {
                count++;
            }
        }
        for (int i = 0; i < quickSlots.length; i++) {
            int entry = quickSlots[i];
            // A slot must point at the kind byte of a filled pair; 3 is odd and 16 is out of
            // range, so both are cleared.
            if (entry < 0 || entry >= inventory.length || (entry & 1) != 0 || inventory[entry] < 0) {
                quickSlots[i] = -1;
            }
        }
        // Number of filled pairs, 0..7.
        Hud.itemCount = count;
        if (!inRange(Hud.selectedSlot, 0, quickSlots.length - 1)) {
            Hud.selectedSlot = 0;
        }
    }

    public static final void initLevel(int level) {
        // Menus at this level and deeper are reset; shallower ones keep their cursor.
        for (int i = level; i < menuIndex.length; i++) {
            menuIndex[i] = 0;
            menuCount[i] = 0;
        }
    }

    public static final void setLoading(boolean on) {
        loading = on;
    }

    /**
     * Both ends are inclusive and may come in either order: random(5, 2) returns 2..5.
     */
    public static final int random(int a, int b) {
        if (a > b) {
            int t = a;
            a = b;
            b = t;
        }
        return a + rng.nextInt(b - a + 1);
    }

    public static final boolean inRange(int v, int a, int b) {
        // The bounds may come in either order.
        return a <= b ? v >= a && v <= b : v >= b && v <= a;
    }

    public static final boolean oneIn(int n) {
        // An n of 1 or less always succeeds; otherwise one chance in n.
        return n <= 1 || rng.nextInt(n) == 0;
    }

    public static final boolean chance(int p, int n) {
        // A p of n or more always succeeds, p of 0 or less never, otherwise p chances in n.
        if (p >= n) {
            return true;
        }
        return p > 0 && rng.nextInt(n) < p;
    }

    public static final boolean percent(int p) {
        return chance(p, 100);
    }

    /**
     * Past an end the value either stops there or jumps to the other end instead of wrapping by
     * the overshoot: cycle(false, 5, 0, 6, 3) gives 0, not 1.
     */
    public static final int cycle(boolean saturate, int v, int min, int max, int step) {
        v += step;
        if (v > max) {
            return saturate ? max : min;
        }
        if (v < min) {
            return saturate ? min : max;
        }
        return v;
    }

    public static final int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    public static final int scale(int v) {
        return v;
    }

    public static final int scale(int size, int part, int whole, int offset) {
        // Multiplies before dividing to keep precision: scale(104, 30, 100, 4) is 3120 / 100 + 4 =
        // 35.
        return size * part / whole + offset;
    }

    public static final int rgb(int r, int g, int b) {
        return (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
    }

    // drawTiled cell: cell length and span
    public static final int cellSpan(int length, int span) {
        // Packs into the low 16 bits, each value cut to 0..255.
        return (length & 0xff) << 8 | span & 0xff;
    }

    // drawTiled cell: origin of the cell in the image, combined as cellOrigin(x, y) | cellSpan(length, span)
    public static final int cellOrigin(int x, int y) {
        // x goes in bits 24..31 and y in 16..23, each cut to 0..255.
        return (x & 0xff) << 24 | (y & 0xff) << 16;
    }

    public static final int parallaxOffset(int pos, int divisor, int period) {
        // A divisor of 0 or less counts as 1.
        return wrap(pos / (divisor > 0 ? divisor : 1), period);
    }

    public static final int wrapOffset(int pos, int speed, int period) {
        return wrap(pos * speed, period);
    }

    private static int wrap(int v, int period) {
        // A period of 0 or less gives just -v.
        if (period <= 0) {
            return -v;
        }
        v %= period;
        // The result lies in (-period, 0]: wrap(250, 240) is -10 and wrap(-10, 240) is -230.
        return v < 0 ? -(v + period) : -v;
    }

    private static boolean held(int row) {
        // Row r checks keyCodes[2r] and keyCodes[2r + 1], so keyLeft reads -3 and KEY_NUM4.
        return Display.isHeld(keyCodes[row << 1]) || Display.isHeld(keyCodes[(row << 1) + 1]);
    }

    public static final boolean keyUp() {
        return held(0);
    }

    public static final boolean keyDown() {
        return held(1);
    }

    public static final boolean keyLeft() {
        return held(2);
    }

    public static final boolean keyRight() {
        return held(3);
    }

    public static final boolean firePressed() {
        return Display.lastKey == -5 || Display.lastKey == Canvas.KEY_NUM5;
    }

    public static final boolean confirmPressed() {
        // The code tested by softLeftPressed also counts as a confirm.
        return firePressed() || Display.lastKey == -6;
    }

    public static final boolean softLeftPressed() {
        return Display.lastKey == -6;
    }

    public static final boolean softRightPressed() {
        return Display.lastKey == -7;
    }

    public static final boolean anyKeyPressed() {
        // Only reads lastKey; clearKeys is what consumes a press.
        return Display.lastKey != 0;
    }

    public static final void clearKeys() {
        Display.lastKey = 0;
        Display.navKey = 0;
    }

    public static final void openMenu(int count, byte level, int start, boolean wrap, int layout) {
        menuCount[level] = count;
        if (count <= 0) {
            menuIndex[level] = 0;
        } else if (wrap) {
            // A wrapping menu brings any start into range (start -1 of 4 becomes 3); other menus
            // clamp it.
            menuIndex[level] = (start % count + count) % count;
        } else {
            menuIndex[level] = clamp(start, 0, count - 1);
        }
    }

    public static final void navigateMenu(int level, boolean wrap) {
        int count = menuCount[level];
        // Menus opened with no items ignore navigation.
        if (count <= 0) {
            return;
        }
        int key = Display.lastKey;
        // Up and left step back, down and right forward, by arrow or digit code alike.
        if (key == -1 || key == Canvas.KEY_NUM2 || key == -3 || key == Canvas.KEY_NUM4) {
            menuIndex[level] = Display.prevIndex(menuIndex[level], count, wrap);
        } else if (key == -2 || key == Canvas.KEY_NUM8 || key == -4 || key == Canvas.KEY_NUM6) {
            menuIndex[level] = Display.nextIndex(menuIndex[level], count, wrap);
        }
    }

    public static final void showHint(int n) {
        playSound(n);
    }

    // no audio files: the game is silent
    public static final void playSound(int n) {
    }

    public static final void playTone(int n) {
    }

    public static final void setFlash(boolean on, int rgb) {
        flashOn = on;
        flashColor = rgb;
    }

    public static final void drawFlash() {
        // While on, each call paints the whole 240x320 screen in the flash colour.
        if (flashOn) {
            fillRect(flashColor, 0, 0, 240, 320);
        }
    }

    public static final void fillRect(int color, int x, int y, int w, int h) {
        Display.graphics.setColor(color);
        fillArea(x, y, w, h);
    }

    public static final void fillArea(int x, int y, int w, int h) {
        // Negative sizes extend left or up: x 100 with w -20 fills 80 to 100.
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        Display.graphics.fillRect(x, y, w, h);
    }

    public static final void drawLine(int color, int x1, int y1, int x2, int y2) {
        Display.graphics.setColor(color);
        Display.graphics.drawLine(x1, y1, x2, y2);
    }

    public static final void drawImage(Image image, Rect src, int x, int y, int anchor, int transform) {
        // The source sizes are taken as absolute values.
        drawRegion(image, src.left(), src.top(), Math.abs(src.width), Math.abs(src.height), x, y, anchor, transform);
    }

    public static final void drawEffect(Image image, int x, int y, int anchor, int transform) {
        if (image != null) {
            drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor, transform);
        }
    }

    public static final void drawCell(Image image, int index, int cellW, int cellH, int x, int y, int anchor, int transform) {
        if (image == null || index < 0 || cellW <= 0) {
            return;
        }
        // Cells are read row-major: a 64 px wide image with 16 px cells has four columns, so index
        // 6 sits at x 32 in the second cell row.
        int columns = image.getWidth() / cellW;
        if (columns > 0) {
            drawRegion(image, index % columns * cellW, index / columns * cellH, cellW, cellH, x, y, anchor, transform);
        }
    }

    // cell = cellOrigin(x, y) | cellSpan(length, span): `length` px cells (cellSize px thick) from (x, y) of the image, repeated
    // along the axis (0 horizontal, 1 vertical) over `span` px from the first visible pixel of the row
    public static final void drawTiled(Image image, int cell, int x, int y, int cellSize, byte axis, int anchor, int transform) {
        int sx = cell >>> 24;
        int sy = cell >> 16 & 0xff;
        int length = cell >> 8 & 0xff;
        int span = cell & 0xff;
        if (image == null || length <= 0 || span <= 0 || cellSize <= 0) {
            return;
        }
        boolean horizontal = axis == 0;
        // Transforms 4..7 turn the picture, so the source region swaps its sides to keep `length`
        // along the tiling axis after the turn.
        boolean along = horizontal != transform >= 4;
        int w = along ? length : cellSize;
        int h = along ? cellSize : length;
        Graphics g = Display.graphics;
        // The current clip is saved and restored after the loop, because clipRect can only narrow
        // it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int start = horizontal ? x : y;
        if (horizontal) {
            g.clipRect(Math.max(start, 0), clipY, span, clipH);
        } else {
            g.clipRect(clipX, Math.max(start, 0), clipW, span);
        }
        // Cells are drawn until the span past the first visible pixel is covered.
        int end = Math.max(start, 0) + span;
        // Whole cells before the screen edge are skipped: start -50 with length 20 begins at -10.
        int pos = start < 0 ? start + -start / length * length : start;
        for (; pos < end; pos += length) {
            drawRegion(image, sx, sy, w, h, horizontal ? pos : x, horizontal ? y : pos, anchor, transform);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static final void drawImageRegion(Image image, int x, int y, int anchor, int right, int bottom) {
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        }
        // The right and bottom limits cut the drawn size: a 100 px image at x 180 with right 240
        // shows its left 60 px.
        drawRegion(image, 0, 0, Math.min(w, right - x), Math.min(h, bottom - y), x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public static final void drawTitleEffect(Image image, boolean on, int a, int b, int c, int d, int e, int f, int g,
            int x, int y, int anchor) {
        if (on) {
            drawEffect(image, x, y, anchor, 0);
        }
    }

    public static final void drawStringPart(String text, int outlineColor, int color, int offset, int length, int x, int y,
            int anchor) {
        // The range is clipped to the text: offset -2 with length 5 becomes offset 0 with length
        // 3.
        if (offset < 0) {
            length += offset;
            offset = 0;
        }
        if (offset + length > text.length()) {
            length = text.length() - offset;
        }
        if (length <= 0) {
            return;
        }
        Graphics g = Display.graphics;
        // Four copies shifted by one pixel in outlineColor form the outline; equal colours skip
        // it.
        if (outlineColor != color) {
            g.setColor(outlineColor);
            g.drawSubstring(text, offset, length, x - 1, y, anchor);
            g.drawSubstring(text, offset, length, x + 1, y, anchor);
            g.drawSubstring(text, offset, length, x, y - 1, anchor);
            g.drawSubstring(text, offset, length, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawSubstring(text, offset, length, x, y, anchor);
    }

    public static final void drawSoftKey(boolean left, boolean outlined, String text, int outlineColor, int color,
            int pressedColor) {
        Graphics g = Display.graphics;
        // Pinned to the bottom corners at y 301; the label takes pressedColor while its key is
        // held.
        int x = left ? 1 : 239;
        int anchor = Graphics.TOP | (left ? Graphics.LEFT : Graphics.RIGHT);
        if (outlined) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, 301, anchor);
            g.drawString(text, x + 1, 301, anchor);
            g.drawString(text, x, 300, anchor);
            g.drawString(text, x, 302, anchor);
        }
        g.setColor(Display.isHeld(left ? -6 : -7) ? pressedColor : color);
        g.drawString(text, x, 301, anchor);
    }

    // the region is clipped to the image; the visible part keeps its place on the screen
    private static void drawRegion(Image image, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        // Only the eight MIDP sprite transforms 0..7 are drawn.
        if (image == null || transform < 0 || transform > 7) {
            return;
        }
        if (w < 0) {
            sx += w;
            w = -w;
        }
        if (h < 0) {
            sy += h;
            h = -h;
        }
        int cutLeft = sx < 0 ? -sx : 0;
        int cutTop = sy < 0 ? -sy : 0;
        int cutRight = sx + w > image.getWidth() ? sx + w - image.getWidth() : 0;
        int cutBottom = sy + h > image.getHeight() ? sy + h - image.getHeight() : 0;
        // Nothing is drawn when the region lies wholly outside the image.
        if (cutLeft + cutRight >= w || cutTop + cutBottom >= h) {
            return;
        }
        // Turned transforms swap the drawn width and height.
        boolean turned = transform >= 4;
        int dw = turned ? h : w;
        int dh = turned ? w : h;
        // The anchor is resolved on the uncut size, so the visible part keeps its place.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= dw;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= dw / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= dh;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= dh / 2;
        }
        int dx;
        int dy;
        // Which cut edge ends up top-left depends on the transform: mirrored (2), a 40 px region
        // on a 32 px image loses 8 columns on the right, and these belong at the left of the drawn
        // area, so drawing starts at x + 8.
        switch (transform) {
            case 1:
                dx = cutLeft;
                dy = cutBottom;
                break;
            case 2:
                dx = cutRight;
                dy = cutTop;
                break;
            case 3:
                dx = cutRight;
                dy = cutBottom;
                break;
            case 4:
                dx = cutTop;
                dy = cutLeft;
                break;
            case 5:
                dx = cutBottom;
                dy = cutLeft;
                break;
            case 6:
                dx = cutTop;
                dy = cutRight;
                break;
            case 7:
                dx = cutBottom;
                dy = cutRight;
                break;
            default:
                dx = cutLeft;
                dy = cutTop;
                break;
        }
        // Always TOP|LEFT, because the anchor was already applied above.
        Display.graphics.drawRegion(image, sx + cutLeft, sy + cutTop, w - cutLeft - cutRight, h - cutTop - cutBottom,
                transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }
}
