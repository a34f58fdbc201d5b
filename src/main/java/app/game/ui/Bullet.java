/*
 * A shot or attack object fired by the hero or by one monster. launch sets its start point,
 * speeds, height and lifetime from its kind and volley slot. update then moves it once per tick
 * and retires it once its life runs out. draw paints it relative to the camera. Kind 36 follows
 * its owner each tick; offsetY is a height above posY that fallSpeed changes every update.
 */
package app.game.ui;

import game.engine.gfx.SpriteSheet;
import game.engine.media.ResourceImage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends MapEntity {
    public boolean active;
    /**
     * Updates since launch; update deactivates the shot once this passes life.
     */
    public int timer;
    public byte facing;
    public byte depth;
    public boolean onTop;
    public boolean onBottom;
    /**
     * Chooses the owner in source(): the hero, or monsters[owner].
     */
    private boolean heroShot;
    private byte kind;
    /**
     * Picture index for draw; it starts equal to kind, so the negative kinds -20..-22 draw from
     * the boss pack.
     */
    private byte frame;
    private int owner;
    private boolean toRight;
    /**
     * Set only for kind 36, whose position is copied from its owner on every update.
     */
    private boolean attached;
    private byte speedX;
    private byte speedY;
    /**
     * Added to offsetY each update; positive values fall towards the ground, negative ones rise.
     */
    private byte fallSpeed;
    /**
     * Last timer value at which the shot is still active.
     */
    private byte life;

    private Actor source() {
        return this.heroShot ? (Actor) LevelScreen.player : LevelScreen.monsters[this.owner];
    }

    // slot: place of the shot in its volley (< 0: single shot); a running shot of the same kind is kept
    public final void launch(boolean hero, byte kind, byte slot, int owner) {
        if (this.active && this.kind == kind) {
            return;
        }
        this.heroShot = hero;
        this.kind = kind;
        this.frame = kind;
        this.owner = owner;
        Actor from = source();
        // Single shots (slot < 0) are placed like slot 0.
        int spread = slot < 0 ? 0 : slot;
        int ahead = 0;
        // Volley slots map to facing 0..4, so slot 7 gets facing 2, the same as a single shot.
        this.facing = (byte) (slot < 0 ? 2 : slot % 5);
        this.toRight = from.facingRight;
        this.posX = from.posX;
        this.posY = from.posY;
        this.offsetY = 0;
        this.speedX = 0;
        this.speedY = 0;
        this.fallSpeed = 0;
        this.depth = 1;
        this.onTop = false;
        this.onBottom = false;
        this.attached = false;
        switch (kind) {
            case -22:
                this.offsetY = -24;
                this.life = 6;
                break;
            case -21:
                ahead = 40;
                this.depth = -1;
                this.life = 10;
                break;
            case -20:
                this.depth = -1;
                this.life = 8;
                break;
            case 33:
                // five-way fan across the rows; RoleActor tests the hit at timer 16 for facing 1..3
                this.speedX = 8;
                // Facing 0..4 gives speedY -4, -2, 0, 2, 4 per tick, fanning the five shots around
                // the centre row.
                this.speedY = (byte) ((this.facing - 2) << 1);
                this.offsetY = -16;
                this.life = 20;
                break;
            case 34:
            case 39:
                ahead = 24;
                this.speedX = 10;
                this.life = 12;
                break;
            case 35:
                // Slot 2 lands 112 px ahead: it starts 120 px up and falls 12 per tick, reaching
                // the ground on the tenth update with four ticks left of its life of 14.
                ahead = 32 + spread * 40;
                this.offsetY = -120;
                this.fallSpeed = 12;
                this.onTop = true;
                this.life = 14;
                break;
            case 36:
                this.attached = true;
                this.life = 7;
                break;
            case 37:
            case 41:
                this.speedX = 9;
                // Kind 37 flies straight; kind 41 alternates, even slots drifting up 2 per tick
                // and odd slots down 2.
                this.speedY = (byte) (kind == 37 ? 0 : (spread & 1) == 0 ? -2 : 2);
                this.offsetY = -20;
                this.life = 18;
                break;
            case 38:
                // Slots 0..4 spread from 40 px behind to 40 px ahead; slot 0 sits at height 8 for
                // 10 ticks, slot 1 at height 32 for 12.
                ahead = (spread - 2) * 20;
                this.offsetY = (byte) (-8 - (spread & 1) * 24);
                this.onTop = true;
                this.life = (byte) (10 + spread * 2);
                break;
            case 61:
                ahead = 24 + spread * 32;
                // A negative fallSpeed makes the object rise 6 px per tick from the ground; update
                // clamps only falling heights.
                this.fallSpeed = -6;
                this.life = 10;
                break;
            default:
                // hero attack objects stay where launched through RoleActor's hit frames 16, 24, 28 and 30
                this.life = 31;
                break;
        }
        this.posX += this.toRight ? ahead : -ahead;
        this.timer = 0;
        this.active = true;
        updateRow();
    }

    public final void place(int x, int y, int frame) {
        this.posX = (short) x;
        this.posY = (short) y;
        this.frame = (byte) frame;
        updateRow();
    }

    public final void update() {
        if (!this.active) {
            return;
        }
        // The pre-increment keeps the shot active for timer 1..life, so a life of 31 still covers
        // timer 30.
        if (++this.timer > this.life) {
            this.active = false;
            return;
        }
        // Attached shots restart from the owner's point each tick before their own speed is added.
        if (this.attached) {
            Actor from = source();
            this.posX = from.posX;
            this.posY = from.posY;
            this.toRight = from.facingRight;
        }
        this.posX += this.toRight ? this.speedX : -this.speedX;
        this.posY += this.speedY;
        // A falling height stops at the ground: offsetY -120 with fallSpeed 12 reaches 0 on the
        // tenth update and stays there.
        int height = this.offsetY + this.fallSpeed;
        this.offsetY = (byte) (this.fallSpeed > 0 && height > 0 ? 0 : height);
        updateRow();
    }

    // frame < 0: picture -frame of the boss pack, else picture frame of the magic pack
    public final void draw(Graphics g) {
        if (!this.active) {
            return;
        }
        ResourceImage pack = this.frame < 0 ? SpriteSheet.levelEnemies : SpriteSheet.magic;
        // A pack that is not loaded skips drawing.
        if (pack == null) {
            return;
        }
        Image image = pack.image(this.frame < 0 ? -this.frame : this.frame);
        // Transform 2 mirrors the picture while it moves right; anchor 33 is HCENTER|BOTTOM, so
        // posX and posY plus the height give its bottom centre, shifted by the same 41 px as the
        // hero's shadow.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), this.toRight ? 2 : 0, this.posX - GameUtil.camera.left,
                this.posY + this.offsetY - GameUtil.camera.top + 41, 33);
    }

    public final void release() {
        this.active = false;
        this.attached = false;
    }
}
