/*
 * Draws sprite frames by mapping world coordinates to the screen through GameUtil.camera, with 41
 * added to y. Each instance takes its frame images from one numbered sheet; the static
 * ResourceImage fields hold shared image sets. bounds is a fixed box (1600x220 in mode 3,
 * otherwise 48x64), not the image size, and it drives anchor offsets, visibility tests and row
 * clipping. draw paints up to three layers (a base frame and two extras, where 127 means none),
 * and drawRow limits that drawing to one horizontal band.
 */
package game.engine.gfx;

import app.game.ui.GameUtil;
import app.game.ui.Rect;
import game.engine.media.ResourceImage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public static ResourceImage misc;
    public static ResourceImage pics;
    public static ResourceImage magic;
    public static ResourceImage mapTiles;
    public static ResourceImage background;
    public static ResourceImage enemyA;
    public static ResourceImage enemyB;
    public static ResourceImage enemyC;
    public static ResourceImage levelEnemies;
    public static ResourceImage help;
    public static ResourceImage images;
    public static ResourceImage shadows;
    public static ResourceImage sheet;
    public static ResourceImage effects;

    private static final Rect box = new Rect(0, 0, 0, 0);

    public Rect bounds;
    // Frame images of sheet <id>: /res/sheet/<id>/<frame>.png (blank when absent).
    private ResourceImage frames;

    public SpriteSheet(int id, int mode) {
        this(false, id, mode, -1, -1, false);
    }

    /**
     * Only id and mode affect the result; the other arguments are ignored.
     */
    public SpriteSheet(boolean unused, int id, int mode, int fromPart, int toPart, boolean substitute) {
        this.bounds = new Rect(0, 0, 0, 0);
        if (mode == 3) {
            this.bounds.set(0, 0, 1600, 220);
        } else {
            this.bounds.set(0, 0, 48, 64);
        }
        // Up to 128 frames with eager 0, so no image is decoded until it is first painted.
        this.frames = new ResourceImage("sheet/" + id, 128, 0);
    }

    public final void draw(boolean unused, int unused2, int x, int y, int anchor, int transform, byte frame, boolean base,
            byte extra1, byte extra2) {
        int screenX = x - GameUtil.camera.left;
        int screenY = y - GameUtil.camera.top + 41;
        if (base) {
            this.paint(frame, screenX, screenY, anchor, transform);
        }
        // 127 marks an unused extra layer; any other value, negative ones included, is painted.
        if (extra1 != 127) {
            this.paint(extra1, screenX, screenY, anchor, transform);
        }
        if (extra2 != 127) {
            this.paint(extra2, screenX, screenY, anchor, transform);
        }
    }

    public final void drawRow(int row, int rows, int x, int y, int anchor, int transform, byte frame, boolean base,
            byte extra1, byte extra2) {
        Graphics g = Display.graphics;
        // Example with a height of 220 and 18 rows: mapTop is 220 - 144 - 4 = 72. Row 0 spans from
        // 0 to 80, which takes in everything above the map; row 2 spans 88 to 96.
        int mapTop = this.bounds.height - (rows << 3) - 4;
        int bandTop = row == 0 ? 0 : mapTop + (row << 3);
        int bandBottom = mapTop + (row << 3) + 8;
        // The sheet's top edge on screen after the anchor offset, so the band offsets above become
        // screen y values.
        int sheetTop = y - GameUtil.camera.top + 41 - this.offsetY(anchor);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the existing clip, and the saved clip is restored afterwards so
        // later drawing is not confined to the band.
        g.clipRect(clipX, sheetTop + bandTop, clipW, bandBottom - bandTop);
        this.draw(false, 0, x, y, anchor, transform, frame, base, extra1, extra2);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final boolean isOnScreen(int x, int y, int anchor) {
        // Reuses the one static box to avoid an allocation per call. The test is in world
        // coordinates against the camera, without the 41 screen offset.
        box.set(x - this.offsetX(anchor), y - this.offsetY(anchor), this.bounds.width, this.bounds.height);
        return box.intersects(GameUtil.camera);
    }

    public final void release() {
        this.frames.release();
    }

    /**
     * Draws the whole frame image; transform and anchor go straight to drawRegion.
     */
    private void paint(int frame, int x, int y, int anchor, int transform) {
        Image image = this.frames.image(frame);
        Display.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * Mirrors Graphics anchor rules but measures against bounds; RIGHT wins over HCENTER, and
     * anything else counts as left.
     */
    private int offsetX(int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            return this.bounds.width;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            return this.bounds.width / 2;
        }
        return 0;
    }

    private int offsetY(int anchor) {
        if ((anchor & Graphics.BOTTOM) != 0) {
            return this.bounds.height;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            return this.bounds.height / 2;
        }
        return 0;
    }
}
