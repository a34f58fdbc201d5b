/*
 * Breakable map object: hitCheck breaks it when the player is close by row and facing and clears a
 * strip of tiles; update then advances frame once per call, playing sound 11 at frame 1, spawning
 * dropCount platform entries at frame 2 and deactivating at frame 8. draw blinks it on odd frames.
 * All items share one sprite sheet, id 11, loaded on the first init and freed by release.
 */
package app.game.ui;

import game.engine.gfx.SpriteSheet;

public final class Item extends MapEntity {
    private boolean active = false;
    private byte frame;
    private byte kind;
    private byte dropCount;
    public boolean broken;
    public static byte count;
    private static SpriteSheet sprite;

    /**
     * offsetX 128 and offsetY 64 are subtracted in draw, placing the sprite's top-left that far up
     * and left of posX and posY.
     */
    public final void init(int posX, int posY, int kind, int dropCount) {
        this.active = true;
        this.kind = (byte) kind;
        this.broken = false;
        this.posX = (short) posX;
        this.posY = (short) posY;
        this.frame = (byte) 0;
        super.updateRow();
        this.dropCount = (byte) dropCount;
        this.offsetX = 128;
        this.offsetY = 64;
        if (sprite == null) {
            sprite = new SpriteSheet(11, 1);
        }
    }

    protected final void update() {
        if (!this.active) {
            return;
        }
        // frame advances only after hitCheck sets broken, so an unbroken item stays at frame 0.
        if (this.broken) {
            this.frame = (byte) (this.frame + 1);
        }
        switch (this.frame) {
            case (byte) 1:
                GameUtil.playSound(11);
                return;
            case (byte) 2:
                // The first drop lands at posX+16, posY; each further drop is 16 pixels to a
                // random side and 8 pixels higher. Every spawn goes into
                // LevelScreen.platforms[Platform.nextSlot].
                int spawnX = this.posX + 16;
                for (int i = 0; i < this.dropCount; i++) {
                    LevelScreen.platforms[Platform.nextSlot].spawn(this.kind, i == 0 ? spawnX : spawnX + (GameUtil.oneIn(2) ? 16 : -16), i == 0 ? this.posY : this.posY - 8, true);
                }
                return;
            case (byte) 8:
                this.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Needs the item inside the shared actor bounds, the player's row near the item's row, and the
     * tile distance ahead of the player within the bounds given to GameUtil.inRange for its
     * facing.
     */
    public final void hitCheck() {
        if (this.active && GameUtil.inRange(this.posX, Actor.minX, Actor.maxX)) {
            if (!GameUtil.inRange(LevelScreen.player.row, this.row + 1, this.row - 2)) {
                return;
            }
            if (LevelScreen.player.facingRight) {
                if (!GameUtil.inRange((this.posX - LevelScreen.player.posX) >> 3, 10, -4)) {
                    return;
                }
            } else if (!GameUtil.inRange((LevelScreen.player.posX - this.posX) >> 3, 0, 14)) {
                return;
            }
            this.broken = true;
            // Clears the 4x1 block of tiles covered by the effect.
            int x = this.posX >> 3;
            for (int col = x; col < x + 4; col++) {
                if (GameUtil.inRange(col, 0, LevelScreen.columns - 1)) {
                    for (int tileRow = this.row - 1; tileRow < this.row; tileRow++) {
                        if (GameUtil.inRange(tileRow, 0, LevelScreen.rows)) {
                            LevelScreen.tiles[col + (LevelScreen.columns * tileRow)] = 0;
                        }
                    }
                }
            }
        }
    }

    protected final void draw() {
        byte frameIndex = 0;
        if (!this.active) {
            return;
        }
        if (this.broken) {
            if (this.frame % 2 == 0) {
                return;
            }
            // Frames 1, 3, 5 and 7 pick sheet frames 21, 22, 23 and 24; even frames are not drawn.
            frameIndex = (byte) ((this.frame >> 1) + 21);
        }
        sprite.draw(false, 0, this.posX - this.offsetX, this.posY - this.offsetY, 16 | 4, 0, frameIndex, true, Byte.MAX_VALUE, Byte.MAX_VALUE);
    }

    /**
     * Frees the shared sheet; the next init loads it again.
     */
    protected static void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }
}
