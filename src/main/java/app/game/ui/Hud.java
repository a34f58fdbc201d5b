/*
 * The hero, run as a state machine. update ends timed states, reads keys, queues combo presses and
 * fires attacks on set timer values. lateUpdate follows it each tick: it handles death and lives,
 * counts down grace, advances the timer and moves the camera. Attacks reach the monsters through
 * handleCommand, or for treasures and the special through canHit and applyHit. The static energy,
 * lives, itemCount and selectedSlot are shared with GameUtil's inventory and with drawStatus.
 */
package app.game.ui;

import game.engine.gfx.Display;
import game.engine.gfx.SpriteSheet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Hud extends Actor {
    private static final short MAX_HP = 100;
    /**
     * Indexed by item kind % 3, which also gives the treasure hit type 1..3 in update.
     */
    private static final int[] ELEMENT_COLORS = {0xFF5020, 0x3090FF, 0x50C040};
    /**
     * Ranges 0..100; a full gauge pays for the special on key 7 or 9.
     */
    public static int energy;
    public static byte lives;
    public static byte itemCount;
    public static byte selectedSlot;
    public static short groundY;
    public int score;
    public boolean inBonusStage;
    public boolean celebrating;
    public boolean dashing;
    public boolean locked;
    public boolean dead;
    public boolean pastCheckpoint;
    public boolean hitFromLeft;
    public boolean knockedDown;
    public boolean controllable;
    public boolean attacking;
    public boolean launchedEnemy;
    public boolean knockedEnemyBack;
    public boolean hitFlag;
    public boolean freezeTicking;
    public int attackDamage;
    public byte weaponIndex;
    /**
     * Set when fire is pressed during an attack; it picks the next combo state.
     */
    private boolean queued;
    /**
     * Ticks of invincibility after a hit or respawn; the hero blinks while it counts down.
     */
    private byte grace;
    /**
     * Direction (2 left, 3 right) and remaining window of the last tap, used to detect double-tap
     * dashes.
     */
    private byte tapDir;
    private byte tapTicks;
    /**
     * Inventory kind of the treasure being used in state 13.
     */
    private byte castKind;

    public final void init(int count, int firstId, boolean tiled, int baseUnitMax, int jumpUnitMax) {
        this.actionType = 0;
        initSprites(count, firstId, tiled, baseUnitMax, jumpUnitMax);
        lives = 3;
        this.health = MAX_HP;
        this.shownHealth = MAX_HP;
        this.healthEaseStep = -1;
        this.facingRight = true;
        this.controllable = true;
    }

    public final void placeOnMap(boolean fromRight, int mapHeight) {
        // Columns are 8 px wide: the hero starts 40 px in from the chosen edge, facing inward, and
        // (rows + 1) / 2 rows of 8 px above mapHeight, so 9 rows give 40 px.
        this.posX = (short) (fromRight ? (LevelScreen.columns << 3) - 40 : 40);
        this.posY = (short) (mapHeight - ((LevelScreen.rows + 1) >> 1 << 3));
        this.facingRight = !fromRight;
        landOnGround();
        // A saved health of 0 means full health.
        this.health = GameUtil.savedHealth > 0 ? GameUtil.savedHealth : MAX_HP;
        this.shownHealth = this.health;
        this.healthEaseStep = -1;
        this.baseOffset = 0;
        this.grace = 0;
        this.celebrating = false;
        this.inBonusStage = false;
        this.dashing = false;
        this.dead = false;
        this.pastCheckpoint = false;
        this.knockedDown = false;
        this.controllable = true;
        setState((byte) 0);
    }

    public final void resetPosition() {
        // Keeps the hero at least 24 px inside the scroll range.
        this.posX = (short) Math.max(Scroller.left + 24, Math.min(this.posX, Scroller.right - 24));
        updateRow();
    }

    public final void landOnGround() {
        updateRow();
        while (this.row < LevelScreen.rows - 1 && isBlockedDown()) {
            adjust((byte) 1);
        }
        updateRow();
    }

    protected final void setState(byte next) {
        // A hit taken while knocked down becomes the state 27 knockdown.
        if (next == 11 && this.knockedDown) {
            next = 27;
        }
        if (next == 11 || next == 26 || next == 27 || next == 29) {
            this.knockedDown = false;
        }
        super.setState(next);
        // Attack states are 3..10, 13 and 14.
        this.attacking = next >= 3 && next <= 10 || next == 13 || next == 14;
        // Per-state flags are cleared so that a queued press or an enemy result cannot carry into
        // the next state.
        this.queued = false;
        this.launchedEnemy = false;
        this.knockedEnemyBack = false;
        this.hitFlag = false;
        updateInvincible();
    }

    private void updateInvincible() {
        // Invincible during grace, the dash (10), a hurt state (11), casts (13, 14) and every
        // state from 26 on.
        this.invincible = this.grace > 0 || this.state == 10 || this.state == 11 || this.state == 13 || this.state == 14 || this.state >= 26;
    }

    public final void update() {
        if (this.locked && LevelScreen.leaving) {
            // continue refused: the game starts over from stage 1 with a fresh hero
            revive();
            return;
        }
        if (this.tapTicks > 0) {
            this.tapTicks--;
        }
        switch (this.state) {
            case 3:
            case 4:
            case 5:
            case 6:
                // The combo runs 3, 4, 5, 6, 7 while fire is queued in each; it leaves 7 for 8
                // only if the hit did not knock an enemy back, and 8 for 9 only if it launched
                // one.
                if (this.timer > 3) {
                    setState(this.queued ? (byte) (this.state + 1) : (byte) 0);
                }
                break;
            case 7:
                if (this.timer > 4) {
                    setState(this.queued && !this.knockedEnemyBack ? (byte) 8 : (byte) 0);
                }
                break;
            case 8:
                if (this.timer > 5) {
                    setState(this.queued && this.launchedEnemy ? (byte) 9 : (byte) 0);
                }
                break;
            case 9:
                if (this.timer > 14) {
                    setState((byte) 0);
                }
                break;
            case 10:
                if (this.timer > 15) {
                    this.dashing = false;
                    setState((byte) 0);
                }
                break;
            case 13:
            case 14:
                if (this.timer > 8) {
                    setState((byte) 0);
                }
                break;
            case 11:
            case 26:
            case 29:
                // Recovery: state 11 ends after 5 ticks, 26 after 7 and 29 after 24, each followed
                // by 8 ticks of grace.
                if (this.timer > (this.state == 29 ? 24 : this.state == 26 ? 7 : 5)) {
                    this.grace = 8;
                    setState((byte) 0);
                }
                break;
            case 27:
                // At zero health state 27 stays put, and lateUpdate chooses between a respawn and
                // the continue prompt.
                if (this.timer > 20 && this.health > 0) {
                    this.grace = 12;
                    setState((byte) 0);
                }
                break;
        }
        boolean free = this.controllable && !this.celebrating && !this.locked;
        // State 2 walks in LevelScreen.autoDirection until the level hands control back.
        if (this.state == 2) {
            if (LevelScreen.playerControl) {
                setState((byte) 0);
            } else {
                adjust(LevelScreen.autoDirection);
            }
        } else if (free && this.state <= 1) {
            int key = Display.lastKey;
            byte tap = key == -3 || key == Canvas.KEY_NUM4 ? (byte) 2 : key == -4 || key == Canvas.KEY_NUM6 ? (byte) 3 : (byte) 0;
            // The window is counted down at the top of update, so a second tap in the same
            // direction must come within five updates of the first (tapTicks 6 down to 1).
            if (tap != 0 && tap == this.tapDir && this.tapTicks > 0) {
                this.facingRight = tap == 3;
                this.dashing = true;
                setState((byte) 10);
            } else {
                if (tap != 0) {
                    this.tapDir = tap;
                    this.tapTicks = 6;
                }
                if (LevelScreen.playerControl) {
                    control(key);
                }
            }
        } else if (this.state == 1) {
            setState((byte) 0);
        } else if (free && this.state >= 3 && this.state <= 8 && this.timer > 0 && GameUtil.firePressed()) {
            this.queued = true;
        }
        switch (this.state) {
            case 3:
            case 4:
            case 5:
            case 6:
                // Each combo hit lands once, on timer 1.
                if (this.timer == 1) {
                    strike(0, 16);
                }
                break;
            case 7:
                if (this.timer == 1) {
                    strike(2, 20);
                }
                break;
            case 8:
                if (this.timer == 1) {
                    strike(1, 20);
                }
                break;
            case 9:
                // State 9 strikes seven times for 12 damage each, sending command 5 at timers 8
                // and 12 and command 2 at timer 13.
                switch (this.timer) {
                    case 0:
                    case 2:
                    case 6:
                    case 10:
                        strike(0, 12);
                        break;
                    case 8:
                    case 12:
                        strike(5, 12);
                        break;
                    case 13:
                        strike(2, 12);
                        break;
                }
                break;
            case 10:
                switch (this.timer) {
                    case 6:
                    case 9:
                    case 12:
                        strike(7, 20);
                        break;
                    case 15:
                        strike(2, 20);
                        break;
                    default:
                        // Between hits the dash moves up to two steps a tick before timer 6 and
                        // one after, stopping at a blocked step or once a monster is in contact.
                        for (int n = this.timer < 6 ? 2 : 1; n > 0 && !contact() && step(this.facingRight); n--) {
                        }
                        break;
                }
                break;
            case 11:
            case 26:
                // Pushed away from the hit for one tick in state 11 and two in state 26.
                if (this.timer < (this.state == 26 ? 2 : 1)) {
                    step(this.hitFromLeft);
                }
                break;
            case 27:
                // Knockdown: the base is raised 8 px for timers 0..2 and pushed back for timers
                // 0..3.
                this.baseOffset = (byte) (this.timer < 3 ? 8 : 0);
                if (this.timer < 4) {
                    step(this.hitFromLeft);
                }
                break;
            case 13:
                if (this.timer == 3) {
                    // Treasure kind 10 hits with type 2 and reaction 12; kinds below 9 use
                    // reaction 10; all deal 60 damage.
                    area(this.castKind % 3 + 1, this.castKind < 9 ? 10 : 12, 60);
                }
                break;
            case 14:
                // The special whites out the screen for two ticks, then hits every monster that
                // canHit accepts for 100.
                if (this.timer == 0) {
                    GameUtil.setFlash(true, 0xFFFFFF);
                } else if (this.timer == 2) {
                    GameUtil.setFlash(false, 0);
                    LevelScreen.shake((byte) 0);
                    area(4, 10, 100);
                }
                break;
        }
    }

    private void control(int key) {
        // Fire beats every other key and movement this tick.
        if (GameUtil.firePressed()) {
            setState((byte) 3);
            return;
        }
        switch (key) {
            case Canvas.KEY_NUM0:
                useTreasure();
                return;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
                // Keys 1 and 3 cycle the slot over 0..6 with wrap, so slot 0 goes to 6.
                selectedSlot = (byte) GameUtil.cycle(false, selectedSlot, 0, 6, key == Canvas.KEY_NUM1 ? -1 : 1);
                break;
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                // The special works only at full energy, which it spends.
                if (energy == 100) {
                    energy = 0;
                    setState((byte) 14);
                    return;
                }
                break;
        }
        boolean walking = false;
        // Holding left and right together cancels both.
        if (GameUtil.keyLeft() != GameUtil.keyRight()) {
            this.facingRight = GameUtil.keyRight();
            step(this.facingRight);
            walking = true;
        }
        if (GameUtil.keyUp()) {
            if (!isBlockedUp()) {
                adjust((byte) 0);
            }
            walking = true;
        } else if (GameUtil.keyDown()) {
            if (this.row < LevelScreen.rows - 1 && !isBlockedDown()) {
                adjust((byte) 1);
            }
            walking = true;
        }
        // setState runs only on a change, so its flag clearing is not repeated on every tick of a
        // walk.
        if (this.state != (walking ? 1 : 0)) {
            setState(walking ? (byte) 1 : (byte) 0);
        }
    }

    private boolean step(boolean right) {
        if (isBlocked(this.facingRight != right)) {
            return false;
        }
        // adjust 3 moves right and 2 left; returning false reports a blocked step to the dash
        // loop.
        adjust(right ? (byte) 3 : (byte) 2);
        return true;
    }

    private boolean contact() {
        for (int i = 0; i < LevelScreen.monsters.length; i++) {
            if (LevelScreen.monsters[i].isNearFacing(true)) {
                return true;
            }
        }
        return false;
    }

    private void strike(int cmd, int damage) {
        // Hits count only in an attack state; attackDamage is set before the broadcast.
        if (!this.attacking) {
            return;
        }
        this.attackDamage = damage;
        for (int i = 0; i < LevelScreen.monsters.length; i++) {
            LevelScreen.monsters[i].handleCommand((byte) cmd);
        }
        // Only the first Item.count items are checked.
        for (int i = 0; i < Item.count; i++) {
            LevelScreen.items[i].hitCheck();
        }
    }

    private void area(int hitType, int reaction, int damage) {
        this.attackDamage = damage;
        for (int i = 0; i < LevelScreen.monsters.length; i++) {
            RoleActor m = LevelScreen.monsters[i];
            // Treasures and the special skip the attack-state check and choose the reaction here:
            // state 10 once health is 0 or below.
            if (m.canHit(true)) {
                m.applyHit((byte) hitType);
                m.setState(m.health <= 0 ? (byte) 10 : (byte) reaction);
            }
        }
    }

    private void useTreasure() {
        int slot = GameUtil.quickSlots[selectedSlot];
        // The slot names the pair's kind byte; its count is the next byte.
        if (slot < 0 || GameUtil.inventory[slot] < 0 || GameUtil.inventory[slot + 1] <= 0) {
            return;
        }
        this.castKind = GameUtil.inventory[slot];
        // Using the last one (count 1 to 0) empties the pair and the selected slot, and lowers
        // itemCount.
        if (--GameUtil.inventory[slot + 1] <= 0) {
            GameUtil.inventory[slot] = -1;
            GameUtil.quickSlots[selectedSlot] = -1;
            itemCount--;
        }
        setState((byte) 13);
    }

    public final void lateUpdate() {
        easeShownHealth();
        if (this.grace > 0) {
            this.grace--;
        }
        // Dying needs the knockdown to pass 20 ticks at zero health. A spare life respawns the
        // hero at the checkpoint cut to a multiple of 8 (213 becomes 208), or 40 px past
        // Scroller.left. The last life locks the hero and opens the two-choice continue dialog.
        if (this.state == 27 && this.timer > 20 && this.health <= 0 && !this.locked) {
            if (lives > 1) {
                lives--;
                respawnAt(this.pastCheckpoint ? Scroller.checkpoint & ~7 : Scroller.left + 40);
            } else {
                this.locked = true;
                LevelScreen.continuePrompt = true;
                GameUtil.dialogStep = 0;
                GameUtil.openMenu(2, (byte) 0, 0, true, 0);
            }
        }
        this.dead = this.health <= 0;
        // False only while casting.
        this.freezeTicking = this.state != 13;
        updateInvincible();
        // The timer advances here, after update has read it.
        this.timer++;
        // Centres the 240 px view on the hero within the scroll range: posX 500 with range 0..1000
        // gives left 380.
        GameUtil.camera.left = Math.max(Scroller.left, Math.min(this.posX - 120, Scroller.right - 240));
        GameUtil.camera.top = 0;
    }

    public final void revive() {
        lives = 3;
        this.locked = false;
        // Revives where the hero stands, with a full set of lives.
        respawnAt(this.posX);
    }

    private void respawnAt(int x) {
        this.health = MAX_HP;
        this.shownHealth = MAX_HP;
        this.healthEaseStep = -1;
        this.baseOffset = 0;
        // 40 ticks of grace cover the respawn.
        this.grace = 40;
        this.posX = (short) x;
        resetPosition();
        setState((byte) 0);
    }

    public final boolean collect(int kind) {
        switch (kind) {
            case 19:
                // Each case returns false when it cannot help, such as lives already at 9.
                if (lives >= 9) {
                    return false;
                }
                lives++;
                return true;
            case 21:
                if (energy >= 100) {
                    return false;
                }
                energy = Math.min(100, energy + 50);
                return true;
            default:
                if (this.health >= MAX_HP) {
                    return false;
                }
                // Kind 20 heals fully and other kinds by 30, capped: 85 becomes 100.
                this.health = (short) (kind == 20 ? MAX_HP : Math.min(MAX_HP, this.health + 30));
                this.shownHealth = this.health;
                return true;
        }
    }

    public final boolean hitsBullet(int i) {
        Bullet b = LevelScreen.enemyBullets[i];
        // A box around the hero, within 16 px across and 12 px up or down.
        return b.active && !this.invincible && Math.abs(b.posY - this.posY) <= 12 && Math.abs(b.posX - this.posX) <= 16;
    }

    public final void release() {
        releaseSprites();
    }

    public final void drawShadow(Graphics g) {
        g.drawImage(SpriteSheet.shadows.image(58), this.posX - GameUtil.camera.left(), this.posY - GameUtil.camera.top() + 41, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void draw(Graphics g) {
        // Hidden on ticks where grace has bit 2 set, blinking two ticks on and two off.
        if (this.grace > 0 && (this.grace & 2) != 0) {
            return;
        }
        // the hero's sheets 127..181: one per state, its frame by the state's timer
        this.actionDataId = (short) (this.firstDataId + this.state);
        setPart((byte) this.timer);
    }

    public final void drawStatus(Graphics g) {
        drawFrameBox(4, 6, 104, 0xFFFFFF, 0x808080);
        drawBar(4, 6, 104, 0x402020);
        // The yellow shownHealth gauge is drawn before the red health gauge, so any lag of
        // shownHealth above health shows as yellow.
        drawGauge(4, 6, this.shownHealth, MAX_HP, 104, 0xFFFF00);
        drawGauge(4, 6, this.health, MAX_HP, 104, 0xE02020);
        drawFrameBox(4, 22, 104, 0xFFFFFF, 0x808080);
        drawBar(4, 22, 104, 0x202040);
        // The energy gauge flashes white while full.
        drawGauge(4, 22, energy, 100, 104, energy == 100 && (this.timer & 2) != 0 ? 0xFFFFFF : 0x3080FF);
        g.setFont(Display.font);
        g.setColor(Theme.textColor);
        g.drawString("x" + lives, 114, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(this.score), 236, 2, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < GameUtil.quickSlots.length; i++) {
            int slot = GameUtil.quickSlots[i];
            boolean held = slot >= 0 && GameUtil.inventory[slot] >= 0;
            // Slots are 10 px squares every 12 px from x 114, coloured by kind % 3, or grey when
            // empty.
            GameUtil.fillRect(held ? ELEMENT_COLORS[GameUtil.inventory[slot] % 3] : 0x404040, 114 + i * 12, 26, 10, 10);
            if (i == selectedSlot && held) {
                g.setColor(Theme.textColor);
                // Count of the selected item, drawn at the right edge.
                g.drawString(String.valueOf(GameUtil.inventory[slot + 1]), 236, 21, Graphics.TOP | Graphics.RIGHT);
            }
        }
        g.setColor(Theme.textColor);
        // The frame marks the selected slot even when it is empty.
        g.drawRect(113 + selectedSlot * 12, 25, 11, 11);
        LevelScreen.monsters[7].paintHud(g);
    }
}
