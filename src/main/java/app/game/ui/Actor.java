/*
 * Base for walking map actors on an 8-pixel tile grid: it builds one sprite sheet per action data
 * id, draws the current action mirrored by facing, and tests LevelScreen.tiles against a body
 * width that actionType selects through frontTiles and rearTiles. The static bounds written by
 * setBounds are shared by every actor and also read by Item, so they must be set before any bounds
 * test. actionType must be set before initSprites, whose preload split depends on it, and
 * initSprites must run before either draw method. Static helpers paint HUD frames, bars, gauges
 * and meters.
 */
package app.game.ui;

import game.engine.gfx.Display;
import game.engine.gfx.SpriteSheet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class Actor extends MapEntity {
    /**
     * Horizontal walk limits in pixels, shared by all actors; setBounds writes them and minPixelX
     * and maxPixelX narrow them by the body width.
     */
    protected static short maxX;
    protected static short minX;
    protected static short startX;
    /**
     * maxX less 240, or 0 when maxX is not positive; for example maxX 960 gives 720.
     */
    protected static short clipLimit;
    /**
     * Selects the preload split in initSprites and the body widths in frontTiles and rearTiles;
     * ids missing from those switches get 0 for each.
     */
    protected byte actionType;
    /**
     * Indexed by action data id minus firstDataId.
     */
    protected SpriteSheet[] sprites;
    protected byte state;
    protected int timer;
    /**
     * Negative means no easing is under way; easeShownHealth counts it up to 9 and then sets it
     * back to -1.
     */
    protected byte healthEaseStep;
    protected short firstDataId;
    /**
     * Data id of the action to draw; 1000 makes setPart draw nothing.
     */
    protected short actionDataId;
    protected short health;
    protected short shownHealth;
    protected boolean facingRight;
    protected boolean landed;
    protected boolean grounded;
    protected boolean invincible;
    protected byte baseOffset;
    /**
     * Only fed into the diagnostic text in setPart.
     */
    private short lastActionId = 0;
    private short pretestId = 0;

    /**
     * Sheets get ids firstId to firstId+count-1; the first preloadCount are built with flag 1 and
     * the rest with 0. For example actionType 11 with count 10 gives seven sheets with 1 and three
     * with 0. tiled picks the six-argument constructor that takes the two unit limits. Sheets
     * already held are released first, so this can be called again on a reused actor.
     */
    protected final void initSprites(int count, int firstId, boolean tiled, int baseUnitMax, int jumpUnitMax) {
        releaseSprites();
        this.sprites = new SpriteSheet[count];
        firstDataId = (short) firstId;
        int preloadCount;
        switch (actionType) {
            case 0:
                preloadCount = 10;
                break;
            case 11:
                preloadCount = 7;
                break;
            case 12:
            case 66:
                preloadCount = 5;
                break;
            case 13:
            case 10:
            case 64:
            case 65:
                preloadCount = 4;
                break;
            case 14:
                preloadCount = 38;
                break;
            case 15:
            case 30:
            case 18:
            case 19:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 104:
            case 106:
                preloadCount = 50;
                break;
            case 16:
                preloadCount = 48;
                break;
            case 17:
                preloadCount = 32;
                break;
            case 61:
            case 63:
            case 101:
            case 102:
            case 103:
                preloadCount = 2;
                break;
            case 62:
            case 100:
                preloadCount = 3;
                break;
            case 67:
                preloadCount = 13;
                break;
            default:
                preloadCount = 0;
        }
        for (int j = 0; j < sprites.length; j++) {
            if (tiled) {
                sprites[j] = new SpriteSheet(false, firstDataId + j, j < preloadCount ? 1 : 0, baseUnitMax, jumpUnitMax, true);
            } else {
                sprites[j] = new SpriteSheet(firstDataId + j, j < preloadCount ? 1 : 0);
            }
        }
    }

    /**
     * No-op when no sheets are held; afterwards sprites is null, so setPart and setParts must not
     * run until initSprites is called again.
     */
    protected final void releaseSprites() {
        if (sprites == null) {
            return;
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].release();
            sprites[i] = null;
        }
        sprites = null;
    }

    /**
     * Facing right, the sheet is mirrored and anchored bottom-right at posX+offsetX; facing left
     * it is drawn unmirrored, anchored bottom-left at posX-offsetX. The anchor y is
     * posY+offsetY-baseOffset either way.
     */
    protected final void setPart(byte frame) {
        // Keeps the two previous action ids for the diagnostic text below.
        this.pretestId = this.lastActionId;
        this.lastActionId = this.actionDataId;
        if (this.sprites.length < this.actionDataId - this.firstDataId + 1 || this.actionDataId - this.firstDataId + 1 < 0) {
            if (this.actionDataId != 1000) {
                // Diagnostic text for an out-of-range action id; the result is not used.
                new StringBuffer().append(this.sprites.length).append(":").append(this.actionDataId - this.firstDataId).append("  ACTION_DATA_ID:").append(this.actionDataId).append("  PretestID:").append(this.pretestId).append("  First_Data_ID:").append(this.firstDataId).toString();
            }
        }
        // 1000 is the no-draw id; the id history above is still updated for it.
        if (this.actionDataId == 1000) {
            return;
        }
        this.sprites[this.actionDataId - this.firstDataId].draw(false, 0, this.posX + (this.facingRight ? this.offsetX : -this.offsetX), this.posY + this.offsetY - baseOffset, this.facingRight ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT, this.facingRight ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, frame, true, Byte.MAX_VALUE, Byte.MAX_VALUE);
    }

    /**
     * Same placement and mirroring as setPart, but always frame 0 with caller-chosen flags; it has
     * no 1000 check, so actionDataId must index a loaded sheet.
     */
    protected final void setParts(boolean base, byte extra1, byte extra2) {
        sprites[this.actionDataId - this.firstDataId].draw(false, 0, this.posX + (this.facingRight ? this.offsetX : -this.offsetX), this.posY + this.offsetY - baseOffset, this.facingRight ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT, this.facingRight ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, (byte) 0, base, extra1, extra2);
    }

    /**
     * Zeroing timer makes a state's timer count from the moment it was entered.
     */
    protected void setState(byte next) {
        this.state = next;
        this.timer = 0;
    }

    /**
     * Returns a row-major index into LevelScreen.tiles with LevelScreen.columns per row.
     * Directions 0 and 1 use the row above the one holding posY, direction 2 the row holding posY.
     * Direction 0 moves to the tile just past the body's front; 1 and 2 move back to the body's
     * leftmost tile. Example: posX 80, posY-mapTop 64, 30 columns, facing right, frontTiles 3,
     * direction 0: row (64-8)>>3=7, index 7*30+10=220, plus 3 gives 223.
     */
    protected final int tileIndexAt(byte direction) {
        int i = (this.posY - LevelScreen.mapTop - (direction == 2 ? 0 : 8) >> 3) * LevelScreen.columns + (this.posX >> 3);
        switch (direction) {
            case 0:
                i += this.facingRight ? frontTiles() : -(frontTiles() + 1);
                break;
            case 1:
            case 2:
                i -= this.facingRight ? rearTiles() : frontTiles();
                break;
        }
        return i;
    }

    /**
     * Movement direction is facing XOR backward. Past the pixel limit it is blocked outright;
     * otherwise the start is the tile ahead of the front, or for backward the tile totalReach+1
     * the other way, behind the rear. The path counts as open if either stacked tile is on the map
     * and not blocking.
     */
    protected final boolean isPathBlocked(boolean backward, boolean includeLedges) {
        if (this.facingRight ^ backward ? this.posX >= maxPixelX() : this.posX <= minPixelX()) {
            return true;
        }
        int checked = 0;
        int tile = tileIndexAt((byte) 0) + (backward ? this.facingRight ? -(totalReach() + 1) : totalReach() + 1 : 0);
        int lastIndex = LevelScreen.tiles.length - 1;
        // Looks at two tiles stacked vertically in front of the actor.
        while (checked < 2) {
            if (GameUtil.inRange(tile, 0, lastIndex) && !LevelScreen.isBlocking(includeLedges, tile)) {
                return false;
            }
            checked++;
            tile += LevelScreen.columns;
        }
        return true;
    }

    /**
     * Same test with ledges not counted.
     */
    protected final boolean isBlocked(boolean backward) {
        return isPathBlocked(backward, false);
    }

    /**
     * Up scans the row above posY's row, down the row holding posY, across totalReach tiles from
     * the body's leftmost tile, always counting ledges. updateRow runs only when the row is clear.
     * With totalReach 0 the loop is skipped and the row counts as clear.
     */
    protected final boolean isRowBlocked(boolean up) {
        int checked = 0;
        int tile = tileIndexAt(up ? (byte) 1 : (byte) 2);
        int lastIndex = LevelScreen.tiles.length - 1;
        // True as soon as a tile across the actor's width is off the map or blocking.
        while (checked < totalReach()) {
            if (!GameUtil.inRange(tile, 0, lastIndex)) {
                return true;
            }
            if (LevelScreen.isBlocking(true, tile)) {
                return true;
            }
            checked++;
            tile++;
        }
        super.updateRow();
        return false;
    }

    protected final boolean isBlockedUp() {
        return isRowBlocked(true);
    }

    protected final boolean isBlockedDown() {
        return isRowBlocked(false);
    }

    /**
     * Body width in tiles ahead of posX for the current actionType; rearTiles gives the width
     * behind it.
     */
    protected final int frontTiles() {
        switch (this.actionType) {
            case 0:
            case 13:
            case 14:
            case 15:
            case 30:
                return 3;
            case 10:
                return 5;
            case 11:
            case 12:
            case 61:
            case 62:
            case 63:
            case 100:
            case 101:
            case 102:
            case 103:
                return 2;
            case 16:
            case 17:
                return 4;
            case 18:
            case 19:
                return 2;
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 104:
            case 106:
                return 1;
            default:
                return 0;
        }
    }

    protected final int rearTiles() {
        switch (this.actionType) {
            case 0:
            case 13:
            case 14:
            case 15:
            case 61:
            case 62:
            case 63:
            case 100:
            case 101:
            case 102:
            case 103:
                return 3;
            case 10:
                return 5;
            case 11:
            case 12:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 104:
            case 106:
                return 2;
            case 16:
            case 17:
            case 30:
                return 4;
            case 18:
            case 19:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Full body width in tiles, the span isRowBlocked scans.
     */
    protected final int totalReach() {
        return frontTiles() + rearTiles();
    }

    /**
     * Positive when the body reaches further behind than ahead.
     */
    protected final int reachDiff() {
        return rearTiles() - frontTiles();
    }

    /**
     * startX starts equal to minX.
     */
    protected static void setBounds(int minXPixel, int maxXPixel) {
        minX = (short) minXPixel;
        maxX = (short) maxXPixel;
        startX = minX;
        clipLimit = maxX > 0 ? (short) (maxX - 240) : (short) 0;
    }

    /**
     * Lowest posX that keeps the body inside minX: the left side is the rear when facing right and
     * the front otherwise. Example: minX 0, facing right, rearTiles 3 gives 24.
     */
    protected final int minPixelX() {
        return minX + ((this.facingRight ? rearTiles() : frontTiles()) << 3);
    }

    /**
     * Mirror of minPixelX against maxX.
     */
    protected final int maxPixelX() {
        return maxX - ((this.facingRight ? frontTiles() : rearTiles()) << 3);
    }

    /**
     * Shifts by one 8-pixel tile: 0 up, 1 down, 2 left, 3 right. Only vertical moves keep row in
     * step; other values do nothing.
     */
    protected void adjust(byte direction) {
        switch (direction) {
            case 0:
                this.posY -= 8;
                this.row--;
                return;
            case 1:
                this.posY += 8;
                this.row++;
                return;
            case 2:
                this.posX -= 8;
                return;
            case 3:
                this.posX += 8;
                return;
            default:
                return;
        }
    }

    /**
     * Moves shownHealth toward health over nine calls: steps 3, 5 and 7 close a quarter, a third
     * and a half of the remaining gap, and step 9 snaps to health and stops. Example: shown 100,
     * health 60 goes 90, 80, 70, then 60. Any non-negative step resumes it.
     */
    protected final void easeShownHealth() {
        if (this.healthEaseStep < 0) {
            return;
        }
        switch (++this.healthEaseStep) {
            case 3:
                this.shownHealth -= (this.shownHealth - this.health) >> 2;
                return;
            case 5:
                this.shownHealth -= (this.shownHealth - this.health) / 3;
                return;
            case 7:
                this.shownHealth -= (this.shownHealth - this.health) >> 1;
                return;
            case 9:
                this.shownHealth = this.health;
                this.healthEaseStep = -1;
                return;
            default:
                return;
        }
    }

    /**
     * Outlines a strip from x to x+w-2 between y and y+6 whose right end comes to a point at
     * (x+w+1, y+3), with shadeColor on the bottom edge and under the point.
     */
    protected static final void drawFrameBox(int x, int y, int w, int color, int shadeColor) {
        GameUtil.drawLine(color, x, y, (x + w) - 2, y);
        GameUtil.drawLine(shadeColor, x, y + 6, (x + w) - 2, y + 6);
        GameUtil.drawLine(color, (x + w) - 2, y, x + w + 1, y + 3);
        GameUtil.drawLine(color, (x + w) - 2, y + 6, x + w + 1, y + 3);
        GameUtil.drawLine(shadeColor, (x + w) - 2, y + 7, x + w + 1, y + 4);
        GameUtil.drawLine(shadeColor, (x + w) - 1, y + 7, x + w + 1, y + 5);
    }

    /**
     * Fills a 5-pixel-high bar from y+1 and tapers its right end with a 5-pixel column at x+w-2
     * and a 3-pixel column at x+w-1.
     */
    protected static final void drawBar(int x, int y, int w, int c) {
        GameUtil.fillRect(c, x, y + 1, w - 2, 5);
        GameUtil.drawLine(c, (x + w) - 2, y + 1, (x + w) - 2, y + 5);
        GameUtil.drawLine(c, (x + w) - 1, y + 2, (x + w) - 1, y + 4);
    }

    /**
     * Clips the bar to value/total of its width, e.g. 30 of 100 over 60 pixels shows 18; total
     * must be nonzero. The clip is then reset to the full 240x320 area, not to any earlier clip.
     */
    protected static final void drawGauge(int x, int y, int value, int total, int width, int color) {
        Display.graphics.setClip(x, y + 1, (value * width) / total, 5);
        drawBar(x, y, width, color);
        Display.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Uses image 1 of SpriteSheet.sheet when limitCmp is true, else image 2, cut through the
     * shared hitBox rect: a body in 16-pixel slices from source x 1, a 1-pixel left cap from
     * source x 0, and a right cap from source x 17 once the fill passes length-2.
     */
    protected static final void drawMeter(boolean limitCmp, int value, int total, int length, int x, int y) {
        int y2 = y + 1;
        int frameIndex = limitCmp ? 1 : 2;
        int filled = (value * length) / total;
        // Any positive value shows at least one pixel.
        if (value > 0 && filled <= 0) {
            filled = 1;
        }
        if (filled > 0) {
            // Example: length 50, filled 35 gives slices 16, 16 and 3 wide at x, x+16 and x+32.
            int clamped = filled > length - 2 ? length - 2 : filled;
            int segments = clamped >> 4;
            for (int i = 0; i <= segments; i++) {
                hitBox.set(1, 0, i == segments ? clamped % 16 : 16, 5);
                GameUtil.drawImage(SpriteSheet.sheet.image(frameIndex), hitBox, x + (i << 4), y2, Graphics.TOP | Graphics.LEFT, 0);
            }
            hitBox.set(0, 0, 1, 5);
            GameUtil.drawImage(SpriteSheet.sheet.image(frameIndex), hitBox, x, y2, Graphics.TOP | Graphics.LEFT, 0);
            if (filled > length - 2) {
                // The right cap is 2 pixels when full, 1 otherwise.
                hitBox.set(17, 0, filled == length ? 2 : 1, 5);
                GameUtil.drawImage(SpriteSheet.sheet.image(frameIndex), hitBox, (x + length) - 2, y2, Graphics.TOP | Graphics.LEFT, 0);
            }
        }
    }
}
