/*
 * Drives one enemy actor of a level: spawning, a state machine that runs on each update() call,
 * hit tests in both directions, item and loot drops, and the choice of sprite frames, parts,
 * shadow and health bars. Each update() call handles respawn and the alerted flag, then runs
 * updateAi() to act on the current state, advanceFrame() to pick the frame and raise timer, and
 * setFrameOffsets() to place that frame; activate() runs the same three steps once. Every state
 * change goes through setState(), which applies per-state side effects and may roll an item drop.
 * Hero attacks reach the actor through canAttack, canHit, isNear and handleCommand, which calls
 * applyHit and setState, while enemy attacks reach the hero through attackConnects and damageHero.
 * attackCharge, healthBarsLeft and nextWaveSlot are static, so every instance shares one value of
 * each.
 */
package app.game.ui;

import game.engine.gfx.Display;
import game.engine.gfx.SpriteSheet;
import javax.microedition.lcdui.Graphics;

/**
 * actionType selects the kind of actor. Types 10 to 19 and 30 form the boss group, which shares
 * attackCharge, three health bars and the ATTACK1 to ATTACK3 states. Types 61 to 72 attack through
 * state 2 and are the only ones that can roll item drops. Types 100 to 106 follow short fixed
 * walking scripts and have small unscaled health.
 */
public final class RoleActor extends Actor {

    /**
     * Named state codes passed to setState; the other states used in this class (0, 2, 3, 4, 6 to
     * 11 and 17) appear as bare numbers.
     */
    private static final byte WALK = 1;
    private static final byte STAND = 5;
    /**
     * While FROZEN, setState has already saved the previous state and timer so drawBody can keep
     * drawing that pose; timer only advances while the hero's freezeTicking is set, and updateAi
     * returns to STAND once timer passes 142.
     */
    private static final byte FROZEN = 12;
    private static final byte ATTACK1 = 13;
    private static final byte ATTACK2 = 14;
    private static final byte ATTACK3 = 15;
    /**
     * RETREAT is invincible: type 11 heads right and respawns further on, while every other type
     * heads off with moveDir 2 and goes inactive 32 pixels past minX.
     */
    private static final byte RETREAT = 16;

    /**
     * Multiplies the drop odds rolled in setState: a type 61 enemy with difficulty 2 rolls 24 or
     * 28 instead of 12 or 14.
     */
    public static int difficulty = 1;
    /**
     * When false the actor is neither drawn nor driven; update() brings it back through activate()
     * only for slots above 7.
     */
    public boolean active = false;
    /**
     * Static slot counter shared by all actors. Wave spawns take its current value as monsterSlot,
     * then activate() advances it with GameUtil.cycle between 0 and 6; in scene 11 it also
     * advances for non-wave spawns.
     */
    protected static byte nextWaveSlot = 0;
    /**
     * Walking ticks since the last WALK entry: setState(WALK) resets it, walkers step only on even
     * counts, and a count above 32 ends the walk.
     */
    private byte moveTicks;
    /**
     * Direction code handed to adjust(): 0 and 1 change row and are checked with isBlockedUp and
     * isBlockedDown, while 2 and 3 are horizontal, with 2 chosen when the hero lies at a smaller
     * x. The WALK re-pick sets it to -1 when every direction is blocked.
     */
    private byte moveDir;
    /**
     * Set once the actor notices the hero. Boss-group actors do nothing in update() until it is
     * true, and walkers steer toward the hero only while it is set.
     */
    private boolean alerted;
    /**
     * Side of the 40-pixel-per-tick slide in state 7, chosen in setState from the hero's state and
     * the actor's position relative to him.
     */
    private boolean knockbackRight;
    /**
     * Index of this actor in LevelScreen.monsters: 7 for spawnBoss, which the escort and respawn
     * checks read as monsters[7]. It also tags launched enemy bullets and hit effects, and only
     * slots above 7 are respawned by update().
     */
    private byte monsterSlot;
    /**
     * Static, so all actors share one charge. spawnBoss presets it to speedTier() << 2, entering
     * STAND resets it to 0 for boss-group types, and update() raises it by one per alerted tick
     * while it is at most 4; an attack needs it above 4, so after a reset five alerted ticks must
     * pass.
     */
    private static byte attackCharge;
    /**
     * Static count of health bars still holding health on the boss HUD, from 3 down to 1;
     * spawnBoss sets 3, applyHit lowers it, and drawHpBar uses it to pick which bar is being
     * drained.
     */
    private static byte healthBarsLeft;
    /**
     * True for actors placed by non-wave activate calls and false for wave spawns and spawnBoss.
     * An escort stops landing attacks and retreats once the level is cleared and the actor in slot
     * 7 has no health left.
     */
    public boolean escort;
    /**
     * Inactive ticks counted by update() before a respawn; state 4 resets it to 0 when the actor
     * goes inactive.
     */
    private byte respawnTicks;
    /**
     * Pose held during FROZEN: the state and timer from just before the freeze, which drawBody
     * reads in place of state and timer.
     */
    private byte savedState;
    private int savedTimer;
    // boss drop lists: the first entry is the number of entries that follow
    private static final byte[] bossDropsA = {5, 21, 17, 15, 18, 6},
            bossDropsB = {6, 18, 21, 4, 4, 11, 5},
            bossDropsC = {7, 18, 14, 17, 16, 21, 12, 12},
            bossDropsD = {7, 18, 19, 17, 16, 21, 6, 6};
    // drop weights out of 100
    private static final byte[] itemDropWeights = {4, 7, 9, 6, 7, 9, 9, 3, 9, 9, 9, 9, 10},
            bonusDropWeights = {11, 10, 8, 6, 5, 3, 7, 10, 40};
    /**
     * posX before updateAi runs for types 14 to 19 and 30; update() hands it with the new posX to
     * LevelScreen.clampToWall.
     */
    private short savedX;
    /**
     * Scatter range for the death drops of types 14 to 19 and 30, worked out in updateAi state 4.
     */
    private int leftEdge;
    private int rightEdge;
    /**
     * Frame ids seen by the last two isOnScreen calls; actionId is the newer one.
     */
    private int prevActionId;
    private int actionId;

    /**
     * Resets an actor to full health at the given point and builds the sprites, start state and
     * first frame for regular and scripted types. Wave spawns take nextWaveSlot as their slot and
     * others use slotIdx. It ends by running updateAi, advanceFrame and setFrameOffsets once, so a
     * frame and offsets are already chosen before the next update() call.
     */
    protected final void activate(boolean fromWave, int startX, int startY, int slotIdx) {
        health = maxHealth();
        timer = 0;
        active = true;
        posX = (short) startX;
        posY = (short) startY;
        baseOffset = 0;
        // Called once posY is set; the type 62 branch below reads row right after it.
        super.updateRow();
        monsterSlot = (byte) (fromWave ? nextWaveSlot : slotIdx);
        // nextWaveSlot moves on after every wave spawn, and in scene 11 after any activation, so
        // the next wave actor gets a different slot.
        if (fromWave || GameController.sceneId == 11) nextWaveSlot = (byte) GameUtil.cycle(false, nextWaveSlot, 0, 6, 1);
        escort = !fromWave;
        alerted = false;
        // Types without a case here, such as 61, 64, 65, 102 and 103, keep the sprites, state and
        // frame they already had; the boss group is set up by spawnBoss instead.
        switch (actionType) {
            case 62:
            case 100:
                super.initSprites(13, 260, true, 21, 23);
                // A type 62 or 100 placed below the last map row starts in state 0 on frame 261
                // with row clamped to LevelScreen.rows, and updateAi then raises it until it meets
                // ground; one placed inside the map starts walking on frame 266.
                setState(row > LevelScreen.rows ? (byte) 0 : (byte) 1);
                actionDataId = (short) (row > LevelScreen.rows ? 261 : 266);
                if (row > LevelScreen.rows) row = (byte) LevelScreen.rows;
                break;
            case 63:
            case 101:
                super.initSprites(11, 273, false, 24, 25);
                setState((byte) 1);
                actionDataId = 277;
                break;
            case 66:
                super.initSprites(6, 284, false, 26, 27);
                setState((byte) 0);
                actionDataId = 287;
                break;
            case 67:
                super.initSprites(10, 52, false, -1, -1);
                setState((byte) 0);
                actionDataId = 58;
                break;
            case 68:
            case 104:
                super.initSprites(17, 79, false, -1, -1);
                setState((byte) 0);
                actionDataId = 81;
                break;
            case 69:
                super.initSprites(17, 243, false, -1, -1);
                setState((byte) 0);
                actionDataId = 244;
                break;
            case 70:
            case 106:
                super.initSprites(11, 309, false, -1, -1);
                setState((byte) 0);
                actionDataId = 316;
                break;
            case 71:
                super.initSprites(12, 328, false, -1, -1);
                setState((byte) 0);
                actionDataId = 336;
                break;
            case 72:
                super.initSprites(8, 320, false, -1, -1);
                setState((byte) 0);
                actionDataId = 326;
                break;
        }
        // Running one AI step and one frame step here means a fresh actor already shows a valid
        // frame with offsets; this call also raises timer from 0 to 1.
        updateAi();
        advanceFrame();
        setFrameOffsets();
    }

    /**
     * Sets only kind and facing; activate or spawnBoss must follow so that health, sprites and
     * state match the new type.
     */
    protected final void setTypeAndFacing(byte type, boolean facingRight) {
        actionType = type;
        this.facingRight = facingRight;
    }

    /**
     * Places a scripted actor and forces it to stand on standFrame. Type 11 goes through spawnBoss
     * and gets moveDir 2; every other type is activated as a non-wave spawn in slot slotIdx,
     * facing left.
     */
    protected final void spawn(byte type, boolean invert, int startX, int startY, byte group, int standFrame, int slotIdx) {
        switch (type) {
            case 11:
                spawnBoss(type, startX, startY);
                moveDir = 2;
                break;
            default:
                setTypeAndFacing(type, false);
                activate(false, startX, startY, slotIdx);
                break;
        }
        // Overrides whatever state activate or spawnBoss chose, so a scripted spawn always begins
        // in STAND on the requested frame.
        setAction(STAND, standFrame);
    }

    /**
     * Switches state and frame without advancing timer or running the AI; setFrameOffsets then
     * recomputes offsets for the new frame id.
     */
    protected final void setAction(byte next, int frame) {
        setState(next);
        actionDataId = (short) frame;
        setFrameOffsets();
    }

    /**
     * Boss-group counterpart of activate: full health, slot 7, three health bars, and attackCharge
     * preset to speedTier() << 2, which is 4 for this group, so one more alerted tick allows an
     * attack. Unlike activate it runs neither updateAi nor advanceFrame, and every listed type
     * starts in STAND.
     */
    protected final void spawnBoss(byte type, int startX, int startY) {
        escort = false;
        actionType = type;
        facingRight = false;
        health = maxHealth();
        timer = 0;
        active = true;
        posX = (short) startX;
        posY = (short) startY;
        baseOffset = 0;
        super.updateRow();
        // Slot 7 is the index that the escort and respawn checks read as LevelScreen.monsters[7].
        monsterSlot = 7;
        alerted = false;
        // healthBarsLeft and attackCharge are static, so a new boss resets them for every actor.
        attackCharge = (byte) (speedTier() << 2);
        healthBarsLeft = 3;
        healthEaseStep = -1;
        switch (actionType) {
            case 14:
                super.initSprites(23, 96, false, -1, -1);
                setState(STAND);
                actionDataId = 106;
                break;
            case 15:
                super.initSprites(14, 354, false, -1, -1);
                setState(STAND);
                actionDataId = 362;
                break;
            case 16:
                super.initSprites(40, 13, false, -1, -1);
                setState(STAND);
                actionDataId = 49;
                break;
            case 17:
                super.initSprites(23, 220, false, -1, -1);
                setState(STAND);
                actionDataId = 236;
                break;
            case 18:
                super.initSprites(12, 290, false, -1, -1);
                setState(STAND);
                actionDataId = 296;
                break;
            case 19:
                super.initSprites(13, 62, false, -1, -1);
                setState(STAND);
                actionDataId = 69;
                break;
            case 30:
                super.initSprites(14, 340, false, -1, -1);
                setState(STAND);
                actionDataId = 348;
                break;
        }
        // Offsets are computed for the standing frame set above, so the boss can be tested and
        // drawn before its first update().
        setFrameOffsets();
    }

    /**
     * Draws the actor's ground shadow from SpriteSheet.shadows, frame 58 or 59, plus one on the
     * listed strike frames. Inactive actors, rising types still in state 0, and shadows whose 108
     * by 28 box misses the camera rectangle draw nothing.
     */
    public final void drawShadow(Graphics g) {
        if (!active) return;
        boolean defaultShadow = true;
        // Types 10, 14, 17, 18, 19 and 30 use shadow frame 59 instead of 58; the rising types 62,
        // 64, 65, 68, 100 and 104 draw no shadow while still in state 0.
        switch (actionType) {
            case 10:
            case 14:
            case 17:
            case 18:
            case 19:
            case 30:
                defaultShadow = false;
                break;
            case 62:
            case 64:
            case 65:
            case 68:
            case 100:
            case 104:
                if (state == 0) return;
                break;
        }
        int shadowFrame = defaultShadow ? 58 : 59;
        int dx = 0;
        boolean strike = false;
        // dx moves the shadow under an off-centre body, and strike marks the one frame per type on
        // which the next shadow image is used; types 70, 71, 72 and 106 never set strike.
        switch (actionType) {
            case 14:
                strike = actionDataId == 104;
                break;
            case 16:
                dx = 5;
                strike = actionDataId == 14;
                break;
            case 62:
            case 100:
                dx = 2;
                strike = actionDataId == 260;
                break;
            case 63:
            case 101:
                dx = 6;
                strike = actionDataId == 273;
                break;
            case 66:
                dx = 12;
                strike = actionDataId == 284;
                break;
            case 67:
                strike = actionDataId == 55;
                break;
            case 68:
            case 104:
                dx = 0;
                strike = actionDataId == 87;
                break;
            case 69:
                dx = 0;
                strike = actionDataId == 250;
                break;
            case 70:
            case 106:
                dx = 0;
                break;
            case 71:
            case 72:
                dx = 0;
                break;
        }
        // dx is given for a left-facing sprite and mirrored here, so a right-facing type 66 gets
        // its shadow 12 pixels left of posX.
        if (facingRight) dx = -dx;
        // A 108 by 28 box around the shadow point, for example posX − 54 to posX + 54 when dx is
        // 0; shadows that do not touch the camera rectangle are skipped.
        GameUtil.hitRect.set(posX + dx - 54, posY - 14, 108, 28);
        if (!GameUtil.hitRect.intersects(GameUtil.camera)) return;
        shadowFrame = shadowFrame + (strike ? 1 : 0);
        switch (actionType) {
            case 16:
                switch (state) {
                    case ATTACK1:
                        // In type 16's ATTACK1 the shadow follows the sprite's horizontal offset:
                        // offsetX − 54 when facing right and 54 − offsetX otherwise. Anchor 3 is
                        // HCENTER | VCENTER in MIDP Graphics, and the shadow is centred 41 pixels
                        // below posY in screen space.
                        g.drawImage(SpriteSheet.shadows.image(shadowFrame), posX + dx - GameUtil.camera.left() + (facingRight ? offsetX - 54 : 54 - offsetX), posY - GameUtil.camera.top() + 41, 3);
                        return;
                    default:
                        g.drawImage(SpriteSheet.shadows.image(shadowFrame), posX + dx - GameUtil.camera.left(), posY - GameUtil.camera.top() + 41, 3);
                        return;
                }
            default:
                g.drawImage(SpriteSheet.shadows.image(shadowFrame), posX + dx - GameUtil.camera.left(), posY - GameUtil.camera.top() + 41, 3);
                return;
        }
    }

    /**
     * Central state switch. It saves the pose before FROZEN, lets Actor.setState switch the state,
     * then applies side effects for the new state: invincibility, walking direction, the landed
     * flag, knockback side or retreat facing. Afterwards, if the actor has no health and no drop
     * was given yet, it may roll one item drop for the round.
     */
    protected final void setState(byte roleAction) {
        // The pose must be saved before super.setState replaces state, or drawBody would have
        // nothing to show while frozen.
        if (roleAction == FROZEN) {
            savedState = state;
            savedTimer = timer;
        }
        super.setState(roleAction);
        switch (state) {
            // States 0 and 4 make the actor invincible: the entry moves and the state that ends in
            // deactivation.
            case 0:
            case 4:
                invincible = true;
                break;
            case WALK:
                // Walking direction by type: 100, 102 and 104 walk the way they face, 101, 103 and
                // 106 use code 2 when right of x 240 and 0 otherwise, and the rest turn back
                // inward when outside bounds or else draw a new code unless alerted.
                switch (actionType) {
                    case 100:
                    case 102:
                    case 104:
                        moveDir = facingRight ? (byte) 3 : (byte) 2;
                        break;
                    case 101:
                    case 103:
                    case 106:
                        moveDir = posX > 240 ? (byte) 2 : (byte) 0;
                        break;
                    default:
                        if (isOutsideBounds()) {
                            moveDir = facingRight ? (byte) 3 : (byte) 2;
                            break;
                        }
                        // An alerted walker keeps the direction its steering last chose; an
                        // unalerted one draws a fresh code with GameUtil.random(0, 3).
                        if (!alerted) moveDir = (byte) GameUtil.random(0, 3);
                        break;
                }
                // moveTicks restarts with every walk, which the even-tick stepping and the 32-tick
                // limit in updateAi rely on.
                moveTicks = 0;
                invincible = false;
                break;
            case 3:
                // In the flinch state 3, landed comes from the hero's state: facing XOR hero
                // facing for most of his blows, the inverse for his state 9 at timers 8 and 12, a
                // position test for states 13 to 18, true when not facing right for 21, and false
                // for 22. Other hero states leave it unchanged.
                switch (LevelScreen.player.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 14:
                        landed = facingRight ^ LevelScreen.player.facingRight;
                        break;
                    case 9:
                        switch (LevelScreen.player.timer) {
                            case 8:
                            case 12:
                                landed = !(facingRight ^ LevelScreen.player.facingRight);
                                break;
                            default:
                                landed = facingRight ^ LevelScreen.player.facingRight;
                                break;
                        }
                        break;
                    case 13:
                    case 15:
                    case 17:
                    case 18:
                        // Example: actor at x 100 facing right, hero at x 150; 100 > 150 is false,
                        // so landed is true XOR false, which is true. Equal x always gives false.
                        landed = posX == LevelScreen.player.posX ? false : facingRight ^ posX > LevelScreen.player.posX;
                        break;
                    case 21:
                        landed = !facingRight;
                        break;
                    case 22:
                        landed = false;
                        break;
                }
                break;
            case STAND:
                // Entering STAND clears the shared attackCharge for every boss-group type. Type 11
                // with 30 or less health returns here, before invincible is cleared and before the
                // drop check below.
                switch (actionType) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        attackCharge = 0;
                        if (actionType == 11 && health <= 30) return;
                        break;
                }
                invincible = false;
                break;
            case 6:
            // States 6 and 11 make the actor invincible and clear landed.
            case 11:
                landed = false;
                invincible = true;
                break;
            case 7:
                invincible = true;
                // The state 7 slide follows the hero's facing for his states 8, 9, 10 and 24, and
                // the actor's side of him for state 13, where equal x goes opposite to the actor's
                // facing.
                switch (LevelScreen.player.state) {
                    case 8:
                    case 9:
                    case 10:
                    case 24:
                        knockbackRight = LevelScreen.player.facingRight;
                        break;
                    case 13:
                        knockbackRight = posX == LevelScreen.player.posX ? !facingRight : posX > LevelScreen.player.posX;
                        break;
                }
                // Boss-group types never stay in state 7: state is rewritten to 10 directly,
                // without another setState, so the state 10 branch of this switch does not run for
                // them. Every other type loses all health, which also lets the drop check below
                // run in this same call.
                switch (actionType) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        state = 10;
                        break;
                    default:
                        health = 0;
                        break;
                }
                break;
            case 8:
                // State 8 puts the actor on the hero's line: posY and row are copied from him when
                // posY differs.
                landed = true;
                if (posY != LevelScreen.player.posY) {
                    posY = LevelScreen.player.posY;
                    row = LevelScreen.player.row;
                }
                break;
            case 10:
                // State 10 picks the knockback side from the hero's state: his facing for close
                // blows, a position test for his state 9, the actor's side of him for states 13 to
                // 28, the actor's side of his current weapon bullet for 16, and always right for
                // 21.
                switch (LevelScreen.player.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 14:
                    case 23:
                        knockbackRight = LevelScreen.player.facingRight;
                        break;
                    case 9:
                        // Example: hero in state 9 facing right, actor at a smaller x; posX < hero
                        // x is true, so knockbackRight is true XOR true, which is false.
                        knockbackRight = LevelScreen.player.facingRight ^ (LevelScreen.player.facingRight ? posX < LevelScreen.player.posX : posX > LevelScreen.player.posX);
                        break;
                    case 13:
                    case 15:
                    case 17:
                    case 18:
                    case 22:
                    case 28:
                        knockbackRight = posX == LevelScreen.player.posX ? !facingRight : posX > LevelScreen.player.posX;
                        break;
                    case 16:
                        knockbackRight = posX == LevelScreen.bullets[LevelScreen.player.weaponIndex].posX ? !facingRight : posX > LevelScreen.bullets[LevelScreen.player.weaponIndex].posX;
                        break;
                    case 21:
                        knockbackRight = true;
                        break;
                }
                landed = false;
                invincible = true;
                break;
            case RETREAT:
                // Retreat makes the actor invincible. Type 11 turns to face right and the others
                // to face left, each shifting posX by reachDiff() << 3 as it turns, and the others
                // head off with moveDir 2.
                invincible = true;
                switch (actionType) {
                    case 11:
                        if (!facingRight) {
                            facingRight = true;
                            posX += super.reachDiff() << 3;
                        }
                        break;
                    default:
                        if (facingRight) {
                            facingRight = false;
                            posX -= super.reachDiff() << 3;
                        }
                        moveDir = 2;
                        break;
                }
                break;
        }
        // a defeated enemy may leave one drop per round
        if (!LevelScreen.dropGiven && health <= 0) {
            // Types 10 to 15, 18, 19, 30, 100 to 104 and 106 return here. Every other type drops
            // only when it reached no health in state 6, 7, 10 or 11, and types with no case in
            // the odds switch below roll with p 0.
            switch (actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 30:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 106:
                    return;
                default:
                    switch (state) {
                        case 6:
                        case 7:
                        case 10:
                        case 11: {
                            // summon picks between the item table and the bonus table and also
                            // sets the odds: type 62 with difficulty 1 rolls 8 with summon or 12
                            // without, against 1000, or against 10 when item5Bought is set.
                            boolean summon = GameUtil.oneIn(2);
                            int p;
                            switch (actionType) {
                                case 61:
                                    p = summon ? 12 * difficulty : 14 * difficulty;
                                    break;
                                case 62:
                                    p = summon ? 8 * difficulty : 12 * difficulty;
                                    break;
                                case 63:
                                    p = summon ? 4 * difficulty : 10 * difficulty;
                                    break;
                                case 66:
                                    p = summon ? 10 * difficulty : 13 * difficulty;
                                    break;
                                case 67:
                                case 68:
                                case 69:
                                case 70:
                                case 71:
                                case 72:
                                    p = 10 * difficulty;
                                    break;
                                default:
                                    p = 0;
                                    break;
                            }
                            if (GameUtil.chance(p, Display.manager.item5Bought ? 10 : 1000)) {
                                // dropGiven is set before the item is chosen, so later defeats in
                                // the same round skip the roll.
                                LevelScreen.dropGiven = true;
                                Platform pf = LevelScreen.platforms[Platform.nextSlot];
                                byte w;
                                pick:
                                {
                                    // With summon the item table is walked first: entry i is tried
                                    // with chance(weight, remain), and remain falls by that weight
                                    // after a miss. The weights add up to 100, so the last entry
                                    // is tried as 10 out of 10, and the result is item index i
                                    // from 0 to 12.
                                    if (summon) {
                                        int remain = 100;
                                        for (int i = 0; i < itemDropWeights.length; i++) {
                                            if (GameUtil.chance(itemDropWeights[i], remain)) {
                                                w = (byte) i;
                                                break pick;
                                            }
                                            remain -= itemDropWeights[i];
                                        }
                                    }
                                    // Without summon, or if no item entry was taken, the bonus
                                    // table is walked the same way and its index maps to 14 to 22.
                                    // Its weights also total 100, ending with 40 out of 40, and 22
                                    // is set if the loop runs out.
                                    int i = 0;
                                    int remain = 100;
                                    while (true) {
                                        if (i >= bonusDropWeights.length) {
                                            w = 22;
                                            break;
                                        }
                                        if (GameUtil.chance(bonusDropWeights[i], remain)) {
                                            w = (byte) (i + 14);
                                            break;
                                        }
                                        remain -= bonusDropWeights[i];
                                        i++;
                                    }
                                }
                                // The drop is spawned at the actor's position on the platform at
                                // Platform.nextSlot.
                                pf.spawn(w, posX, posY, false);
                            }
                            break;
                        }
                    }
                    return;
            }
        }
    }

    /**
     * 1 for the boss group and 2 for every other type. It sets the turn odds in tryTurn, oneIn(2)
     * or oneIn(4), and the attack threshold speedTier() << 2 used with attackCharge.
     */
    private int speedTier() {
        switch (actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Turns the actor around when it faces away from the hero, with oneIn(2) odds for the boss
     * group and oneIn(4) for others, and reports whether it turned. The XOR is true when facing
     * right with the hero at a smaller x, or facing left with him at a larger x; equal x never
     * turns.
     */
    private boolean tryTurn(boolean force) {
        if (posX != LevelScreen.player.posX && facingRight ^ posX < LevelScreen.player.posX && GameUtil.oneIn(1 << speedTier())) {
            facingRight = !facingRight;
            // Turning shifts posX by reachDiff() << 3 toward the new facing, the same shift used
            // for every turn in this class.
            posX += facingRight ? super.reachDiff() << 3 : -(super.reachDiff() << 3);
            return true;
        }
        return false;
    }

    /**
     * Horizontal reach in pixels used by the alignment, steering and strike tests, chosen by type,
     * state and often timer so a swing's reach changes frame by frame. facingTarget lets types 12
     * and 16 reach further on one side than the other. Unlisted types return 0.
     */
    private int getRange(boolean facingTarget) {
        switch (actionType) {
            case 11:
                switch (state) {
                    case ATTACK1:
                        return 80;
                    case ATTACK2:
                        // Type 11 ATTACK2 reach over its timer: 48 at 3, 72 at 4 and 7, 96 at 5
                        // and 6, and 88 otherwise.
                        switch (timer) {
                            case 3:
                                return 48;
                            case 4:
                            case 7:
                                return 72;
                            case 5:
                            case 6:
                                return 96;
                            default:
                                return 88;
                        }
                    case ATTACK3:
                        switch (timer) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                                return 56;
                            case 7:
                                return 80;
                            case 8:
                                return 104;
                            case 9:
                                return 120;
                            default:
                                return 88;
                        }
                }
                return 88;
            case 12:
                switch (state) {
                    case ATTACK1:
                        // Type 12 ATTACK1 alternates with timer % 4: at 0 it is 56 toward the hero
                        // and 48 away, at 2 the reverse, and 40 on odd timers.
                        switch (timer % 4) {
                            case 0:
                                return facingTarget ? 56 : 48;
                            case 2:
                                return facingTarget ? 48 : 56;
                            default:
                                return 40;
                        }
                    case ATTACK2:
                        return facingTarget ? 40 : 32;
                    case ATTACK3:
                        // Type 12 ATTACK3 widens each tick from 64 at timers 8 to 10 up to 240 at
                        // 15; inStrikeRange widens its row tolerance on the same timers.
                        switch (timer) {
                            case 8:
                            case 9:
                            case 10:
                                return 64;
                            case 11:
                                return 96;
                            case 12:
                                return 120;
                            case 13:
                                return 144;
                            case 14:
                                return 168;
                            case 15:
                                return 240;
                            default:
                                return 32;
                        }
                    default:
                        return 88;
                }
            case 13:
                switch (state) {
                    case ATTACK1:
                        // Type 13 ATTACK1 reaches out and back in waves: 128 at timers 5 and 12,
                        // up to 200 and 264 on later timers, and 96 between.
                        switch (timer) {
                            case 5:
                            case 12:
                                return 128;
                            case 6:
                            case 8:
                            case 13:
                            case 15:
                            case 19:
                                return 160;
                            case 7:
                            case 9:
                            case 14:
                            case 16:
                            case 20:
                                return 200;
                            case 18:
                                return 120;
                            case 21:
                            case 23:
                                return 264;
                            case 22:
                                return 216;
                            default:
                                return 96;
                        }
                    case ATTACK3:
                        return 104;
                }
                return 96;
            case 14:
                switch (state) {
                    case ATTACK1:
                        switch (timer) {
                            case 7:
                            case 8:
                            case 9:
                                return 56;
                            default:
                                return 88;
                        }
                    case ATTACK2:
                        // Type 14 ATTACK2 gives 80 only for timers 9 to 19; other timers break out
                        // of the inner switch and return 88.
                        if (timer >= 9 && timer <= 19) return 80;
                        break;
                    case ATTACK3:
                        switch (timer) {
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                                return 80;
                            default:
                                return 88;
                        }
                }
                return 88;
            case 15:
                switch (state) {
                    case ATTACK1:
                        return 68;
                    case ATTACK2:
                        return 68;
                    case ATTACK3:
                        return 110;
                    default:
                        return 88;
                }
            case 16:
                switch (state) {
                    case ATTACK3:
                        // Type 16 reaches far toward the hero, 88 or 100 in ATTACK3, and only 30
                        // or 40 away from him.
                        return facingTarget ? 100 : 40;
                    default:
                        return facingTarget ? 88 : 30;
                }
            case 17:
                switch (state) {
                    case ATTACK1:
                        return 200;
                    case ATTACK2:
                        return 100;
                    default:
                        return 120;
                }
            case 18:
            case 30:
                return 88;
            case 19:
                switch (state) {
                    case ATTACK3:
                        return 110;
                    default:
                        return 88;
                }
            case 61:
            case 70:
            case 72:
                return 32;
            case 62:
            case 68:
                return 40;
            case 63:
            case 64:
                return 48;
            case 65:
                // Type 65 in state 2 grows as 8 + 20 × (timer − 5): 28, 48 and 68 at timers 6, 7
                // and 8.
                if (state == 2 && GameUtil.inRange(timer, 6, 8)) return 8 + 20 * (timer - 5);
                return 88;
            case 66:
                // Type 66 in state 2 narrows to 72 at timers 6 and 9 and 56 at 7 and 8, while it
                // lunges forward in updateAi.
                if (state == 2) {
                    switch (timer) {
                        case 6:
                        case 9:
                            return 72;
                        case 7:
                        case 8:
                            return 56;
                    }
                }
                return 88;
            case 67:
            case 69:
                return 40;
            case 71:
                switch (state) {
                    case 17:
                        return 96;
                    default:
                        return 32;
                }
            default:
                return 0;
        }
    }

    /**
     * True when the hero is on the side the actor faces; equal x counts as facing.
     */
    private boolean isFacingTarget() {
        if (posX == LevelScreen.player.posX) return true;
        if (posX < LevelScreen.player.posX) return facingRight;
        else return !facingRight;
    }

    /**
     * True when posX is outside minPixelX() to maxPixelX(). As a side effect it turns the actor to
     * face back inside: right past the left edge, left past the right edge.
     */
    private boolean isOutsideBounds() {
        if (posX < minPixelX()) facingRight = true;
        if (posX > maxPixelX()) facingRight = false;
        if (posX >= minPixelX() && posX <= maxPixelX()) return false;
        else return true;
    }

    /**
     * Decides whether a boss-group attack reaches the hero this tick. Usually he must be on the
     * faced side, within one row and within getRange(true); some attacks drop the distance test
     * (type 10 ATTACK3 after timer 3, type 15 ATTACK1, types 17 to 19 and 30 in ATTACK1 and
     * ATTACK2), and type 13 ATTACK3 allows three rows on either side. Other types return false.
     */
    private boolean inStrikeRange() {
        switch (actionType) {
            case 10:
                switch (state) {
                    case ATTACK2:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    case ATTACK3:
                        switch (timer) {
                            case 3:
                                return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                            default:
                                return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1;
                        }
                    default:
                        return false;
                }
            case 11:
                if (isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true)) return true;
                return false;
            case 12: {
                // Type 12 ignores facing for the side and uses a row tolerance that grows with
                // ATTACK3's timer, from 5 at timers 8 to 10 up to 30 at 15, paired with getRange
                // on the same timers; in other states the tolerance is 1.
                int rowTolerance = 1;
                if (state == ATTACK3) {
                    switch (timer) {
                        case 8:
                        case 9:
                        case 10:
                            rowTolerance = 5;
                            break;
                        case 11:
                            rowTolerance = 8;
                            break;
                        case 12:
                            rowTolerance = 11;
                            break;
                        case 13:
                            rowTolerance = 14;
                            break;
                        case 14:
                            rowTolerance = 17;
                            break;
                        case 15:
                            rowTolerance = 30;
                            break;
                    }
                }
                if (Math.abs(row - LevelScreen.player.row) <= rowTolerance && Math.abs(posX - LevelScreen.player.posX) <= getRange(isFacingTarget())) return true;
                return false;
            }
            case 13:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    case ATTACK3:
                        return Math.abs(row - LevelScreen.player.row) <= 3 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    default:
                        return false;
                }
            case 14:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                    case ATTACK3:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    default:
                        return false;
                }
            case 15:
                switch (state) {
                    case ATTACK1:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1;
                    case ATTACK2:
                    case ATTACK3:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    default:
                        return false;
                }
            case 16:
                if (isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true)) return true;
                return false;
            case 17:
            case 18:
            case 19:
            case 30:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1;
                    case ATTACK3:
                        return isFacingTarget() && Math.abs(row - LevelScreen.player.row) <= 1 && Math.abs(posX - LevelScreen.player.posX) <= getRange(true);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * The stricter test used to start attacks and to alert walkers: the hero must not be
     * invincible, must share the actor's exact row, and must be within getRange(true) on the faced
     * side.
     */
    private boolean isAligned() {
        if (!LevelScreen.player.invincible && row == LevelScreen.player.row && Math.abs(posX - LevelScreen.player.posX) <= getRange(true) && isFacingTarget()) return true;
        return false;
    }

    /**
     * Acts on the current state once per update: moves the actor, starts or ends attacks, launches
     * enemy bullets, hurts the hero through damageHero and changes state through setState.
     * advanceFrame increments timer after this method, so each check here reads timer before this
     * tick's increment.
     */
    private void updateAi() {
        switch (state) {
            case 0:
                // State 0 plays each type's entry: most types wait a few ticks and then stand, 61
                // and 66 lunge forward over the first ticks, and 62 and 100 rise into the map.
                switch (actionType) {
                    case 61:
                        // Type 61 steps 16 and then 24 pixels forward while baseOffset goes 24, 16
                        // and 0, becomes hittable at timer 2, and stands once timer passes 4.
                        switch (timer) {
                            case 0:
                                baseOffset = 24;
                                posX += facingRight ? 16 : -16;
                                break;
                            case 1:
                                baseOffset = 16;
                                posX += facingRight ? 24 : -24;
                                break;
                            case 2:
                                baseOffset = 0;
                                invincible = false;
                                break;
                            default:
                                if (timer > 4) setState(STAND);
                                break;
                        }
                        break;
                    case 62:
                    case 100:
                        // Rising types 62 and 100: while timer is below 100 the actor climbs 8
                        // pixels on every even timer after 0, lowering row once it is inside the
                        // map height; finding ground sets timer to 100, and it stands once timer
                        // passes 103.
                        if (timer < 100) {
                            if (posY < LevelScreen.mapSheet.bounds.height && isBlockedDown()) {
                                timer = 100;
                                break;
                            }
                            if (timer > 0 && timer % 2 == 0) {
                                posY -= 8;
                                if (posY < LevelScreen.mapSheet.bounds.height) row--;
                            }
                        } else if (timer > 103) setState(STAND);
                        break;
                    case 64:
                        if (timer > 17) setState(STAND);
                        break;
                    case 65:
                        if (timer > 6) setState(STAND);
                        break;
                    case 66:
                        switch (timer) {
                            case 0:
                            case 1:
                                // Type 66 slides 16, 16 and 8 pixels forward over timers 0 to 2,
                                // 40 in all, and stands once timer passes 8.
                                posX += facingRight ? 16 : -16;
                                break;
                            case 2:
                                posX += facingRight ? 8 : -8;
                                break;
                            default:
                                if (timer > 8) setState(STAND);
                                break;
                        }
                        break;
                    case 67:
                        if (timer > 7) setState(STAND);
                        break;
                    case 68:
                    case 104:
                        if (timer > 5) setState(STAND);
                        break;
                    case 69:
                        if (timer > 5) setState(STAND);
                        break;
                    case 70:
                    case 106:
                        if (timer > 5) setState(STAND);
                        break;
                    case 71:
                    case 72:
                        if (timer > 5) setState(STAND);
                        break;
                }
                break;
            // WALK branches by type: 100 and 104 use the plain walk after this switch, 101, 103
            // and 106 follow a short scripted path, 102 uses the plain walk once inside bounds,
            // and every other type runs the hunting walk in the default case.
            case WALK:
                switch (actionType) {
                    case 100:
                    case 104:
                        break;
                    case 103:
                        if (isOutsideBounds()) {
                            super.adjust(moveDir);
                            return;
                        }
                        // fall through
                    case 101:
                    case 106:
                        // Scripted walkers step on even moveTicks only; with moveDir 2 they stand
                        // once x is 240 or less, otherwise they count moveTicks and change
                        // direction partway.
                        if (moveTicks % 2 == 0) super.adjust(moveDir);
                        if (moveDir == 2) {
                            if (posX <= 240) setState(STAND);
                            return;
                        }
                        // Trace from moveTicks 0 with moveDir 0: call one steps and counts to 1,
                        // call two counts to 2 and switches to moveDir 1, call three steps and
                        // counts to 3, call four counts to 4 and stands, one step each way.
                        switch (++moveTicks) {
                            case 2:
                                moveDir = 1;
                                return;
                            case 4:
                                setState(STAND);
                                break;
                        }
                        return;
                    case 102:
                        if (isOutsideBounds()) {
                            super.adjust(moveDir);
                            return;
                        }
                        break;
                    default:
                        // Hunting walk, in order: return inside bounds, else turn toward the hero,
                        // else attack if aligned, else steer, check for blocks and step.
                        moveTicks++;
                        // Outside bounds isOutsideBounds has already turned the actor inward, so
                        // it simply walks back without a block check.
                        if (isOutsideBounds()) {
                            moveDir = facingRight ? (byte) 3 : (byte) 2;
                            super.adjust(moveDir);
                        } else if (!tryTurn(false)) {
                            if (isAligned()) {
                                switch (actionType) {
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                    case 30:
                                        // A boss-group walker attacks only when the shared
                                        // attackCharge is above 4. ATTACK3 is chosen with
                                        // oneIn(20) for type 12 and oneIn(3) for the others, and
                                        // oneIn(2) then splits ATTACK1 from ATTACK2; without
                                        // enough charge it keeps walking.
                                        if (attackCharge > speedTier() << 2) {
                                            setState(GameUtil.oneIn(actionType == 12 ? 20 : 3) ? ATTACK3 : GameUtil.oneIn(2) ? ATTACK1 : ATTACK2);
                                            return;
                                        }
                                        break;
                                    default:
                                        // Any other aligned type starts its single attack, state
                                        // 2, at once.
                                        setState((byte) 2);
                                        return;
                                }
                            }
                            // every fourth step, steer toward the hero
                            if (alerted && moveTicks % 4 == 0 && isFacingTarget()) {
                                // A coin flip sets the priority: one branch closes the x gap first
                                // and changes row only once within reach, the other lines up the
                                // row first and then closes x.
                                if (GameUtil.oneIn(2)) {
                                    if (Math.abs(posX - LevelScreen.player.posX) > getRange(true)) {
                                        moveDir = posX > LevelScreen.player.posX ? (byte) 2 : (byte) 3;
                                    } else if (row != LevelScreen.player.row) {
                                        moveDir = row > LevelScreen.player.row ? (byte) 0 : (byte) 1;
                                    }
                                } else if (row != LevelScreen.player.row) {
                                    moveDir = row > LevelScreen.player.row ? (byte) 0 : (byte) 1;
                                } else if (Math.abs(posX - LevelScreen.player.posX) > getRange(true)) {
                                    moveDir = posX > LevelScreen.player.posX ? (byte) 2 : (byte) 3;
                                }
                            }
                            boolean blocked = false;
                            // Only the current direction is checked first; code 2 tests
                            // isBlocked(facingRight) and code 3 tests isBlocked(!facingRight).
                            switch (moveDir) {
                                case 0:
                                    blocked = isBlockedUp();
                                    break;
                                case 1:
                                    blocked = isBlockedDown();
                                    break;
                                case 2:
                                    blocked = isBlocked(facingRight);
                                    break;
                                case 3:
                                    blocked = isBlocked(!facingRight);
                                    break;
                            }
                            if (blocked) {
                                // pick one of the free directions at random
                                byte blockedMask = 0;
                                boolean dirBlocked = false;
                                // free starts at 4 and loses one per blocked direction, and
                                // blockedMask gets bit d set for each blocked direction d.
                                int free = 4;
                                for (int dir = 0; dir <= 3; dir++) {
                                    switch (dir) {
                                        case 0:
                                            dirBlocked = isBlockedUp();
                                            break;
                                        case 1:
                                            dirBlocked = isBlockedDown();
                                            break;
                                        case 2:
                                            dirBlocked = isBlocked(facingRight);
                                            break;
                                        case 3:
                                            dirBlocked = isBlocked(!facingRight);
                                            break;
                                    }
                                    if (dirBlocked) {
                                        blockedMask |= 1 << dir;
                                        free--;
                                    }
                                }
                                byte candidate = 0;
                                byte chosen;
                                // Free directions are tested in order with oneIn(free), then
                                // oneIn(free − 1) and so on, so the last free one is tested with
                                // oneIn(1). Example: with 0 and 2 blocked, free is 2, direction 1
                                // is tried with oneIn(2) and then 3 with oneIn(1). With all four
                                // blocked no candidate is free and chosen is -1.
                                while (true) {
                                    if (candidate > 3) {
                                        chosen = -1;
                                        break;
                                    }
                                    if ((blockedMask & 1 << candidate) == 0) {
                                        if (GameUtil.oneIn(free--)) {
                                            chosen = candidate;
                                            break;
                                        }
                                    }
                                    candidate++;
                                }
                                // A tick spent re-picking does not move the actor; steps otherwise
                                // happen only on even moveTicks.
                                moveDir = chosen;
                            } else if (moveTicks % 2 == 0) {
                                super.adjust(moveDir);
                            }
                            // A hunting walk ends in STAND after 33 ticks whether or not the hero
                            // was reached.
                            if (moveTicks > 32) setState(STAND);
                        }
                        return;
                }
                // Plain walk for 100, 104 and 102 inside bounds: step on even moveTicks unless
                // isBlocked(false), which ends the walk, and stand after 33 ticks.
                if (moveTicks % 2 == 0) {
                    if (isBlocked(false)) {
                        setState(STAND);
                    } else {
                        super.adjust(moveDir);
                    }
                }
                if (++moveTicks > 32) setState(STAND);
                break;
            case 2: {
                // Type 66's attack lunges 4, 2 and 1 steps on timers 7, 8 and 9, each step only
                // while not blocked.
                if (actionType == 66) {
                    switch (timer) {
                        case 7:
                        case 8:
                        case 9:
                            for (int i = timer == 7 ? 4 : timer == 8 ? 2 : 1; i > 0 && !super.isBlocked(false); i--) {
                                super.adjust(facingRight ? (byte) 3 : (byte) 2);
                            }
                            break;
                    }
                }
                // attackConnects is sampled before damageHero, which changes the hero's state. For
                // type 71 a connection moves into state 17 and takes control away from the player.
                boolean connected = attackConnects();
                damageHero();
                if (actionType == 71 && connected) {
                    LevelScreen.player.controllable = false;
                    setState((byte) 17);
                    return;
                }
                // Regular attacks last until timer passes 9.
                if (timer > 9) setState(STAND);
                break;
            }
            case 3:
            case 9:
                // States 3 and 9 slide along with the hero's push when within 48 pixels and not
                // blocked: state 9 always, state 3 only while the hero is in state 10. Both end
                // once timer passes 2.
                if ((state != 3 || LevelScreen.player.state == 10) && Math.abs(posX - LevelScreen.player.posX) <= 48 && !isBlocked(facingRight ^ LevelScreen.player.facingRight)) {
                    super.adjust(LevelScreen.player.facingRight ? (byte) 3 : (byte) 2);
                }
                if (timer > 2) setState(STAND);
                break;
            case 4:
                // State 4 ends the actor. At timer 8 boss-group types fire five bullets of kind 38
                // from slots 0 to 4 while other types go inactive; once timer passes 13 the actor
                // is inactive and its loot is spread out.
                if (timer == 8) {
                    switch (actionType) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            for (byte b = 0; b < 5; b++) {
                                LevelScreen.enemyBullets[b].launch(false, (byte) 38, b, monsterSlot);
                            }
                            break;
                        default:
                            active = false;
                            break;
                    }
                }
                if (timer > 13) {
                    active = false;
                    // respawnTicks restarts so update() waits another 33 counted ticks before a
                    // respawn.
                    respawnTicks = 0;
                    switch (actionType) {
                        case 10:
                            // Each drop lands at a random x between the actor's rear and front
                            // edge, with rearTiles and frontTiles counted in 8-pixel tiles and
                            // swapped by facing. Entry 0 of each list is the count, so the loop
                            // reads entries 1 to count.
                            for (int i = 1; i <= bossDropsA[0]; i++) {
                                LevelScreen.platforms[Platform.nextSlot].spawn(bossDropsA[i],
                                        GameUtil.random(posX - ((facingRight ? super.rearTiles() : super.frontTiles()) << 3),
                                                posX + ((facingRight ? super.frontTiles() : super.rearTiles()) << 3)), posY, true);
                            }
                            break;
                        case 11:
                            for (int i = 1; i <= bossDropsB[0]; i++) {
                                LevelScreen.platforms[Platform.nextSlot].spawn(bossDropsB[i],
                                        GameUtil.random(posX - ((facingRight ? super.rearTiles() : super.frontTiles()) << 3),
                                                posX + ((facingRight ? super.frontTiles() : super.rearTiles()) << 3)), posY, true);
                            }
                            break;
                        case 12:
                            for (int i = 1; i <= bossDropsC[0]; i++) {
                                LevelScreen.platforms[Platform.nextSlot].spawn(bossDropsC[i],
                                        GameUtil.random(posX - ((facingRight ? super.rearTiles() : super.frontTiles()) << 3),
                                                posX + ((facingRight ? super.frontTiles() : super.rearTiles()) << 3)), posY, true);
                            }
                            break;
                        case 13:
                            for (int i = 1; i <= bossDropsD[0]; i++) {
                                LevelScreen.platforms[Platform.nextSlot].spawn(bossDropsD[i],
                                        GameUtil.random(posX - ((facingRight ? super.rearTiles() : super.frontTiles()) << 3),
                                                posX + ((facingRight ? super.frontTiles() : super.rearTiles()) << 3)), posY, true);
                            }
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 30:
                            leftEdge = posX - ((facingRight ? super.rearTiles() : super.frontTiles()) << 3);
                            rightEdge = posX + ((facingRight ? super.frontTiles() : super.rearTiles()) << 3);
                            // The range is ordered by an arithmetic swap without a temporary: with
                            // 30 and 10, left becomes 40, right becomes 30, then left becomes 10.
                            if (leftEdge > rightEdge) {
                                leftEdge += rightEdge;
                                rightEdge = leftEdge - rightEdge;
                                leftEdge -= rightEdge;
                            }
                            // An actor dying outside minX to maxX drops into a 20-pixel window
                            // just inside the nearer edge: minX + 20 to minX + 40, or maxX − 30 to
                            // maxX − 10.
                            if (posX < minX || posX > maxX) {
                                if (posX < minX) {
                                    leftEdge = minX + 20;
                                    rightEdge = leftEdge + 20;
                                } else if (posX > maxX) {
                                    leftEdge = maxX - 30;
                                    rightEdge = leftEdge + 20;
                                }
                            }
                            // Types 14 to 19 and 30 all use bossDropsA, five drops.
                            for (int i = 1; i <= bossDropsA[0]; i++) {
                                LevelScreen.platforms[Platform.nextSlot].spawn(bossDropsA[i], GameUtil.random(leftEdge, rightEdge), posY, true);
                            }
                            break;
                    }
                }
                break;
            case STAND:
                // STAND: boss-group types other than 11 go straight to the shared attack-or-walk
                // code after this switch, type 11 may first retreat, and scripted and regular
                // types decide here and return.
                switch (actionType) {
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 30:
                        break;
                    case 11:
                        // Type 11 with 30 or less health retreats while still left of x 1600;
                        // setState(RETREAT) turns it to face right.
                        if (posX < 1600 && health <= 30) {
                            setState(RETREAT);
                            return;
                        }
                        break;
                    case 100:
                    case 102:
                    case 104:
                        if (timer == 8) {
                            // At timer 8 a scripted walker turns to face right when left of x 88
                            // and left otherwise; the XOR is true exactly when it faces the wrong
                            // way.
                            if (posX < 88 ^ facingRight) {
                                facingRight = !facingRight;
                                posX += facingRight ? super.reachDiff() << 3 : -(super.reachDiff() << 3);
                            }
                            return;
                        }
                        if (timer > 16) setState(WALK);
                        return;
                    case 101:
                    case 103:
                    case 106:
                        if (timer > 16) setState(WALK);
                        return;
                    default:
                        // An escort leaves once the level is cleared and the slot 7 actor is down;
                        // otherwise a regular actor attacks when aligned and starts walking once
                        // timer passes 16.
                        if (escort && LevelScreen.levelCleared && LevelScreen.monsters[7].health <= 0) {
                            setState(RETREAT);
                            return;
                        }
                        if (isAligned()) {
                            setState((byte) 2);
                            return;
                        }
                        if (timer > 16) setState(WALK);
                        return;
                }
                // Boss-group STAND: attack when aligned and charged, walk once timer passes 16,
                // and otherwise maybe turn toward the hero.
                if (isAligned() && attackCharge > speedTier() << 2) {
                    setState(GameUtil.oneIn(actionType == 12 ? 20 : 3) ? ATTACK3 : GameUtil.oneIn(2) ? ATTACK1 : ATTACK2);
                    return;
                }
                if (timer > 16) {
                    setState(WALK);
                    return;
                }
                tryTurn(false);
                return;
            // State 6 lifts the actor with baseOffset 40 and then 56, lowers it through 48 and 32,
            // and bounces it with 5, 4 and 3. The impact effect fires at timer 11, an actor
            // without health moves to state 4 at 20, and the rest stand at 21.
            case 6:
                switch (timer) {
                    case 0:
                        baseOffset = 40;
                        break;
                    case 1:
                        baseOffset = 56;
                        // Unless the hero is in state 8 or 19, timer jumps to 7, which
                        // advanceFrame raises to 8, so ticks 2 to 7 are skipped.
                        if (LevelScreen.player.state != 8 && LevelScreen.player.state != 19) timer = 7;
                        break;
                    case 9:
                        baseOffset = 48;
                        break;
                    case 10:
                        baseOffset = 32;
                        break;
                    case 11:
                        spawnImpactEffect();
                        // fall through
                    case 15:
                    case 17:
                        baseOffset = 0;
                        break;
                    case 13:
                        baseOffset = 5;
                        break;
                    case 14:
                        baseOffset = 4;
                        break;
                    case 16:
                        baseOffset = 3;
                        break;
                    case 20:
                        if (health <= 0) setState((byte) 4);
                        break;
                    case 21:
                        setState(STAND);
                        break;
                }
                break;
            case 7:
                // State 7 throws the actor 40 pixels per tick for timers 1 to 12, 480 pixels in
                // all. baseOffset rises by 20, 16 and 12 over timers 1 to 3, 48 in all, and the 48
                // comes off at timer 12, when an actor without health goes inactive; for regular
                // types setState already set health to 0.
                if (timer > 0 && timer < 13) posX += knockbackRight ? 40 : -40;
                switch (timer) {
                    case 1:
                    case 2:
                    case 3:
                        baseOffset += 24 - (timer << 2);
                        break;
                    case 12:
                        baseOffset -= 48;
                        if (health <= 0) active = false;
                        break;
                }
                break;
            case 8:
                switch (timer) {
                    case 1:
                        // State 8 places the actor 48 pixels ahead of the hero, facing him, at
                        // timer 1, steps it 16 pixels at timer 2, and stands it once timer passes
                        // 10.
                        facingRight = !LevelScreen.player.facingRight;
                        posX = (short) (LevelScreen.player.posX + (facingRight ? -48 : 48));
                        return;
                    case 2:
                        posX += facingRight ? 16 : -16;
                        return;
                    default:
                        if (timer > 10) setState(STAND);
                        break;
                }
                break;
            case 10:
                // State 10 shakes baseOffset 6, 9 and 6, fires the impact effect at timer 3 and
                // settles through 3, 2 and 0; an actor without health moves to state 4 at timer 7,
                // others stand at 10.
                switch (timer) {
                    case 0:
                    case 2:
                        baseOffset = 6;
                        break;
                    case 1:
                        baseOffset = 9;
                        break;
                    case 3:
                        spawnImpactEffect();
                        break;
                    case 4:
                        baseOffset = 3;
                        break;
                    case 5:
                        baseOffset = 2;
                        break;
                    case 6:
                        baseOffset = 0;
                        break;
                    case 7:
                        if (health <= 0) setState((byte) 4);
                        break;
                    case 10:
                        setState(STAND);
                        break;
                }
                break;
            case 11:
                // State 11 fires the impact effect at once, moves an actor without health to state
                // 4 at timer 12, and stands the rest once timer passes 16.
                switch (timer) {
                    case 0:
                        spawnImpactEffect();
                        break;
                    case 12:
                        if (health <= 0) setState((byte) 4);
                        break;
                    default:
                        if (timer > 16) setState(STAND);
                        break;
                }
                break;
            case FROZEN:
                // timer grows only in advanceFrame while the hero's freezeTicking is set, so the
                // freeze pauses when it is not.
                if (timer > 142) setState(STAND);
                break;
            case ATTACK1:
                switch (actionType) {
                    case 10:
                        // Type 10 ATTACK1: at timer 6 six bullets of kind 33 are launched from
                        // slots 0 to 5, and the attack lasts as long as any enemy bullet is
                        // active, trying damageHero each tick; the whole enemyBullets array is
                        // scanned, not only those six.
                        if (timer >= 6) {
                            if (timer == 6) {
                                invincible = true;
                                for (byte b = 0; b < 6; b++) {
                                    LevelScreen.enemyBullets[b].launch(false, (byte) 33, b, monsterSlot);
                                }
                            }
                            boolean anyActive = false;
                            for (int i = 0; i < LevelScreen.enemyBullets.length; i++) {
                                if (LevelScreen.enemyBullets[i].active) {
                                    anyActive = true;
                                    break;
                                }
                            }
                            if (anyActive) {
                                damageHero();
                            } else {
                                setState(STAND);
                            }
                        }
                        break;
                    case 11:
                        if (timer > 2) {
                            if (timer == 3) invincible = true;
                            // Type 11 dashes 3, 3, 2 and 1 steps over timers 4 to 7, each only
                            // while not blocked, tests the strike every tick from 3 and stands
                            // once timer passes 9.
                            for (int i = timer == 7 ? 1 : timer == 6 ? 2 : GameUtil.inRange(timer, 4, 5) ? 3 : 0; i > 0 && !super.isBlocked(false); i--) {
                                super.adjust(facingRight ? (byte) 3 : (byte) 2);
                            }
                            if (inStrikeRange()) damageHero();
                            if (timer > 9) setState(STAND);
                        }
                        break;
                    case 12:
                        if (timer == 1) invincible = true;
                        // Type 12 ATTACK1 moves one step each tick while not blocked and tests the
                        // strike each tick until it stands after timer 7.
                        if (!super.isBlocked(false)) super.adjust(facingRight ? (byte) 3 : (byte) 2);
                        if (timer > 7) {
                            setState(STAND);
                            break;
                        }
                        if (inStrikeRange()) damageHero();
                        break;
                    case 13:
                        if (timer > 2) {
                            if (timer == 3) invincible = true;
                            // Type 13 ATTACK1 turns invincible at timer 3 and tests the strike on
                            // every tick from 3 until it stands after 24.
                            if (timer > 24) {
                                setState(STAND);
                                break;
                            }
                            if (inStrikeRange()) damageHero();
                        }
                        break;
                    case 14:
                        if (timer == 6) invincible = true;
                        if (timer > 12) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 6:
                            case 7:
                            case 8:
                                // Type 14 leaps 30 pixels per tick on timers 6 to 8, 90 in all,
                                // testing the strike each time; at timer 6 it also fires a bullet
                                // of kind -20 from slot 0.
                                posX += facingRight ? 30 : -30;
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        if (timer == 6) LevelScreen.enemyBullets[0].launch(false, (byte) -20, (byte) -128, monsterSlot);
                        break;
                    case 15:
                        if (timer == 2) invincible = true;
                        // Type 15 ATTACK1 is short: invincible from timer 2, strike tests on 2 and
                        // 3, stand after 5.
                        if (timer > 5) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 2:
                            case 3:
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        break;
                    case 16:
                        if (timer == 8) invincible = true;
                        if (timer > 19) {
                            setState(STAND);
                            break;
                        }
                        if (timer > 10 && inStrikeRange()) damageHero();
                        break;
                    case 17:
                        // Type 17 is invincible from timer 11 on and hittable before it, and tests
                        // the strike on timers 17 to 20.
                        if (timer >= 11) {
                            invincible = true;
                        } else {
                            invincible = false;
                        }
                        if (timer > 20) {
                            setState(STAND);
                            break;
                        }
                        if (timer > 16 && timer <= 20 && inStrikeRange()) damageHero();
                        break;
                    case 18:
                        if (timer == 11) invincible = true;
                        if (timer > 24) {
                            setState(STAND);
                            break;
                        }
                        if (timer == 14 && inStrikeRange()) damageHero();
                        break;
                    case 19:
                        if (timer == 11) invincible = true;
                        if (timer == 14 && inStrikeRange()) damageHero();
                        if (timer > 18) setState(STAND);
                        break;
                    case 30:
                        if (timer == 4) invincible = true;
                        if (timer > 10) {
                            setState(STAND);
                            break;
                        }
                        if (timer == 6 && inStrikeRange()) damageHero();
                        break;
                }
                break;
            case ATTACK2:
                switch (actionType) {
                    case 10:
                        // Type 10 ATTACK2 is a charge: at timer 3 a hit sets timer to 5 and the
                        // bullet of kind -20 fires either way; timers 4 and 5 move up to 3 and 2
                        // steps, stopping at the first hit with timer set to 5; at timer 8 it
                        // strikes again or stands, and at 15 it stands.
                        switch (timer) {
                            case 3:
                                invincible = true;
                                if (inStrikeRange()) {
                                    // Setting timer to 5 makes the next tick 6 after advanceFrame,
                                    // so the remaining charge steps are skipped.
                                    timer = 5;
                                    damageHero();
                                }
                                LevelScreen.enemyBullets[0].launch(false, (byte) -20, (byte) -128, monsterSlot);
                                break;
                            case 4:
                            case 5:
                                for (int i = 0; i < (timer == 4 ? 3 : 2); i++) {
                                    if (inStrikeRange()) {
                                        timer = 5;
                                        damageHero();
                                        return;
                                    }
                                    if (super.isBlocked(false)) break;
                                    super.adjust(facingRight ? (byte) 3 : (byte) 2);
                                }
                                break;
                            case 8:
                                if (inStrikeRange()) {
                                    damageHero();
                                    break;
                                }
                                setState(STAND);
                                break;
                            case 15:
                                setState(STAND);
                                break;
                        }
                        break;
                    case 11:
                        if (timer > 2) {
                            if (timer == 3) {
                                invincible = true;
                                LevelScreen.enemyBullets[0].launch(false, (byte) 36, (byte) -128, monsterSlot);
                            }
                            // Type 11 ATTACK2 fires a bullet of kind 36 at timer 3 and tests the
                            // strike on timers 3 to 7.
                            if (GameUtil.inRange(timer, 3, 7) && inStrikeRange()) damageHero();
                            if (timer > 9) setState(STAND);
                        }
                        break;
                    case 12:
                        if (timer == 2) {
                            invincible = true;
                            break;
                        }
                        if (timer > 2) {
                            if (timer > 10) {
                                setState(STAND);
                                break;
                            }
                            if (GameUtil.inRange(timer, 7, 9)) {
                                // Type 12 pushes timer − 5 steps on timers 7 to 9, so 2, 3 and 4
                                // steps.
                                for (int i = timer - 5; i > 0 && !super.isBlocked(false); i--) {
                                    super.adjust(facingRight ? (byte) 3 : (byte) 2);
                                }
                            }
                            if (inStrikeRange()) damageHero();
                        }
                        break;
                    case 13:
                        if (timer > 2) {
                            if (timer == 3) invincible = true;
                            if (GameUtil.inRange(timer, 4, 7)) {
                                // Type 13 pushes 8 − timer steps on timers 4 to 7, so 4, 3, 2 and
                                // 1 steps.
                                for (int i = 8 - timer; i > 0 && !super.isBlocked(false); i--) {
                                    super.adjust(facingRight ? (byte) 3 : (byte) 2);
                                }
                            }
                            if (timer > 7) {
                                setState(STAND);
                                break;
                            }
                            if (inStrikeRange()) damageHero();
                        }
                        break;
                    case 14:
                        if (timer == 6) invincible = true;
                        if (timer > 28) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 8:
                            case 10:
                                // Type 14 calls setFlash(true, ...) only on timer 9 and
                                // setFlash(false, 0) on 8 and 10, and tests the strike on timers
                                // 21 and 27.
                                GameUtil.setFlash(false, 0);
                                break;
                            case 9:
                                GameUtil.setFlash(true, 16777215);
                                break;
                            case 21:
                            case 27:
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        break;
                    case 15:
                        if (timer > 32) {
                            setState(STAND);
                            break;
                        }
                        if (timer == 17) invincible = true;
                        // Type 15 ATTACK2 is invincible from timer 17 and tests the strike on
                        // every tick from 17 to 30.
                        if (timer >= 17 && timer <= 30 && inStrikeRange()) damageHero();
                        break;
                    case 16:
                        if (timer == 8) invincible = true;
                        if (timer > 20) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 14:
                            case 15:
                            case 16:
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        break;
                    case 17:
                        if (timer > 15) {
                            setState(STAND);
                            break;
                        }
                        // Type 17 shakes the level at timer 15, the same tick it stands, and tests
                        // the strike only at 14.
                        if (timer == 15) LevelScreen.shake((byte) 2);
                        if (timer >= 11) {
                            invincible = true;
                        } else {
                            invincible = false;
                        }
                        if (timer == 14 && inStrikeRange()) damageHero();
                        break;
                    case 18:
                        if (timer > 23) {
                            setState(STAND);
                            break;
                        }
                        if (timer == 11) invincible = true;
                        if (timer == 14 && inStrikeRange()) damageHero();
                        break;
                    case 19:
                        if (timer == 11) invincible = true;
                        if (timer == 17 && inStrikeRange()) damageHero();
                        if (timer > 25) setState(STAND);
                        break;
                    case 30:
                        if (timer == 11) invincible = true;
                        if (timer > 14) {
                            // Type 30 launches five bullets of kind 61 from slots 0 to 4 on every
                            // tick after 14 until it stands after 25.
                            for (byte b = 0; b < 5; b++) {
                                LevelScreen.enemyBullets[b].launch(false, (byte) 61, b, monsterSlot);
                            }
                        }
                        if ((timer == 18 || timer == 22) && inStrikeRange()) damageHero();
                        if (timer > 25) setState(STAND);
                        break;
                }
                break;
            case ATTACK3:
                switch (actionType) {
                    case 10:
                        switch (timer) {
                            // Type 10 ATTACK3 fires kind 34 at timer 3 and kinds -21 and 35 at 7,
                            // tests the strike at 3 and 7 to 10, and stands at 13.
                            case 3:
                                invincible = true;
                                LevelScreen.enemyBullets[0].launch(false, (byte) 34, (byte) -128, monsterSlot);
                                if (inStrikeRange()) damageHero();
                                break;
                            case 7:
                                LevelScreen.enemyBullets[1].launch(false, (byte) -21, (byte) -128, monsterSlot);
                                LevelScreen.enemyBullets[2].launch(false, (byte) 35, (byte) -128, monsterSlot);
                                // fall through
                            case 8:
                            case 9:
                            case 10:
                                if (inStrikeRange()) damageHero();
                                break;
                            case 13:
                                setState(STAND);
                                break;
                        }
                        break;
                    case 11:
                        if (timer > 2) {
                            if (timer == 3) invincible = true;
                            if (GameUtil.inRange(timer, 3, 10)) {
                                if (inStrikeRange()) damageHero();
                                if (timer == 7) LevelScreen.enemyBullets[0].launch(false, (byte) 37, (byte) -128, monsterSlot);
                            }
                            if (timer > 12) setState(STAND);
                        }
                        break;
                    case 12:
                        if (timer == 2) {
                            invincible = true;
                            break;
                        }
                        if (timer > 2) {
                            if (timer > 15) {
                                setState(STAND);
                                break;
                            }
                            if (timer == 8) LevelScreen.enemyBullets[0].launch(false, (byte) 39, (byte) -128, monsterSlot);
                            if (inStrikeRange()) damageHero();
                        }
                        break;
                    case 13:
                        if (timer > 2) {
                            // Type 13 ATTACK3 fires kind 41 from slots 0 and 1 at timer 7 and from
                            // 2 and 3 at 11, and tests the strike on timers 7 to 19.
                            switch (timer) {
                                case 3:
                                    invincible = true;
                                    break;
                                case 7:
                                    for (byte b = 0; b < 2; b++) {
                                        LevelScreen.enemyBullets[b].launch(false, (byte) 41, b, monsterSlot);
                                    }
                                    break;
                                case 11:
                                    for (byte b = 2; b < 4; b++) {
                                        LevelScreen.enemyBullets[b].launch(false, (byte) 41, b, monsterSlot);
                                    }
                                    break;
                            }
                            if (timer > 21) {
                                setState(STAND);
                                break;
                            }
                            if (GameUtil.inRange(timer, 7, 19) && inStrikeRange()) damageHero();
                        }
                        break;
                    case 14:
                        if (timer == 4) invincible = true;
                        if (timer > 30) {
                            setState(STAND);
                            break;
                        }
                        if (timer == 18) {
                            LevelScreen.shake((byte) 0);
                            if (inStrikeRange()) damageHero();
                        }
                        switch (timer) {
                            case 4:
                            case 5:
                                // Type 14 ATTACK3 raises baseOffset 34, 34, 90 and 45 over timers
                                // 4 to 7, keeps its value through 19 to 24 and resets it to 0
                                // otherwise; the shake and strike come at timer 18.
                                baseOffset = 34;
                                break;
                            case 6:
                                baseOffset = 90;
                                break;
                            case 7:
                                baseOffset = 45;
                                break;
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                                break;
                            default:
                                baseOffset = 0;
                                break;
                        }
                        break;
                    case 15:
                        if (timer == 4) invincible = true;
                        if (timer > 14) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 5:
                            case 6:
                            case 7:
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        break;
                    case 16:
                        if (timer == 3) invincible = true;
                        if (timer > 8) {
                            setState(STAND);
                            break;
                        }
                        switch (timer) {
                            case 5:
                            case 6:
                                if (inStrikeRange()) damageHero();
                                break;
                        }
                        break;
                    case 17:
                        if (timer >= 11) {
                            invincible = true;
                        } else {
                            invincible = false;
                        }
                        if (timer == 17) LevelScreen.shake((byte) 0);
                        // Type 17 ATTACK3 turns the flash on at timers 10, 11, 14 and 15 and off
                        // otherwise, shakes at 17, tests the strike on 21 to 34, and launches five
                        // bullets of kind 35 every tick after 10 until it stands after 42.
                        switch (timer) {
                            case 10:
                            case 11:
                            case 14:
                            case 15:
                                GameUtil.setFlash(true, 16777215);
                                break;
                            default:
                                GameUtil.setFlash(false, 0);
                                break;
                        }
                        if (timer > 20 && timer < 35 && inStrikeRange()) damageHero();
                        if (timer > 42) {
                            setState(STAND);
                            break;
                        }
                        for (byte b = 0; b < 5; b++) {
                            if (timer > 10) LevelScreen.enemyBullets[b].launch(false, (byte) 35, b, monsterSlot);
                        }
                        break;
                    case 18:
                        // Type 18 ATTACK3 flashes between timers 15 and 28, switching between two
                        // colours every two ticks, and tests the strike every tick from 20 until
                        // it stands after 30.
                        if (timer <= 28 && timer >= 15) {
                            switch (timer) {
                                case 15:
                                case 16:
                                case 19:
                                case 20:
                                case 23:
                                case 24:
                                case 27:
                                case 28:
                                    GameUtil.setFlash(true, 16777215);
                                    break;
                                default:
                                    GameUtil.setFlash(true, 11674146);
                                    break;
                            }
                        } else {
                            GameUtil.setFlash(false, 0);
                        }
                        if (timer == 11) invincible = true;
                        if (timer >= 20 && inStrikeRange()) damageHero();
                        if (timer > 30) setState(STAND);
                        break;
                    case 19:
                        if (timer == 11) invincible = true;
                        if (timer == 23 && inStrikeRange()) damageHero();
                        if (timer > 28) setState(STAND);
                        break;
                    case 30:
                        if (timer == 11) invincible = true;
                        if (timer == 20 && inStrikeRange()) damageHero();
                        if (timer > 28) setState(STAND);
                        break;
                }
                break;
            case RETREAT:
                switch (actionType) {
                    case 11: {
                        byte dir;
                        // Type 11 moves row by row toward y 116, then goes with code 3; once posX
                        // reaches 1320 spawnBoss restarts it at x 2464, y 132 with full health and
                        // three bars.
                        if (posY == 116) {
                            dir = 3;
                        } else {
                            dir = posY > 116 ? (byte) 0 : (byte) 1;
                        }
                        super.adjust(dir);
                        if (posX >= 1320) {
                            spawnBoss(actionType, 2464, 132);
                            return;
                        }
                        break;
                    }
                    default:
                        // Other retreaters go with moveDir 2; when blocked away from minPixelX
                        // they pick a random row code, and on a row move they keep going until
                        // horizontal movement is free again, reversing when the row is blocked.
                        // They go inactive 32 pixels past minX.
                        switch (moveDir) {
                            case 0:
                            case 1:
                                if (super.isBlocked(false)) {
                                    if (super.isRowBlocked(moveDir == 0)) {
                                        moveDir = moveDir == 0 ? (byte) 1 : (byte) 0;
                                        break;
                                    }
                                    super.adjust(moveDir);
                                    break;
                                }
                                moveDir = 2;
                                super.adjust((byte) 2);
                                break;
                            case 2:
                                if (super.isBlocked(false) && posX > super.minPixelX()) {
                                    moveDir = GameUtil.oneIn(2) ? (byte) 0 : (byte) 1;
                                    break;
                                }
                                super.adjust(moveDir);
                                break;
                        }
                        if (posX <= Actor.minX - 32) active = false;
                        break;
                }
                break;
            case 17:
                // State 17, used by type 71, holds the hero: control stays off and damageHero runs
                // every tick, then once timer passes 21 control returns and the actor stands.
                LevelScreen.player.controllable = false;
                damageHero();
                if (timer > 21) {
                    LevelScreen.player.controllable = true;
                    setState(STAND);
                }
                break;
        }
    }

    /**
     * Fires a bullet of kind -22 from slot 0 for the boss group except type 12; other types show
     * no impact.
     */
    private void spawnImpactEffect() {
        switch (actionType) {
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                LevelScreen.enemyBullets[0].launch(false, (byte) -22, (byte) -128, monsterSlot);
                break;
        }
    }

    /**
     * Decides whether this tick's attack lands on the hero. Escorts never land once the level is
     * cleared and slot 7 is down. Type 10's bullet attack checks its six bullets; the other
     * boss-group types only need the hero hittable, since reach was tested by inStrikeRange, while
     * regular types land only on timer 6 (6 to 9 for 65 and 66) and when isAligned holds.
     */
    private boolean attackConnects() {
        if (escort && LevelScreen.levelCleared && LevelScreen.monsters[7].health <= 0) return false;
        switch (actionType) {
            case 10:
                switch (state) {
                    case ATTACK1:
                        for (int i = 0; i < 6; i++) {
                            // A bullet counts only on its timer 16, while active, with facing 1 to
                            // 3, and when the hero's hitsBullet accepts slot i.
                            if (LevelScreen.enemyBullets[i].timer == 16 && LevelScreen.enemyBullets[i].active && GameUtil.inRange(LevelScreen.enemyBullets[i].facing, 1, 3) && LevelScreen.player.hitsBullet(i)) return true;
                        }
                        return false;
                    case ATTACK2:
                        return !LevelScreen.player.invincible;
                    case ATTACK3:
                        switch (timer) {
                            case 3:
                                return !LevelScreen.player.invincible;
                            default:
                                if (LevelScreen.player.state == 29) return true;
                                // After timer 3 the hero is hit in his state 29 regardless, or
                                // otherwise when not invincible and between 40 pixels and the
                                // reach away, so a hero closer than 40 is missed.
                                return !LevelScreen.player.invincible && GameUtil.inRange(Math.abs(LevelScreen.player.posX - posX), 40, getRange(true));
                        }
                    default:
                        return false;
                }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                return !LevelScreen.player.invincible;
            case 61:
            case 62:
            case 63:
            case 64:
            case 67:
            case 68:
            case 69:
            case 70:
            case 72:
                return timer == 6 && !LevelScreen.player.invincible && isAligned();
            case 65:
            case 66:
                return GameUtil.inRange(timer, 6, 9) && !LevelScreen.player.invincible && isAligned();
            case 71:
                switch (state) {
                    case 17:
                        // Holding in state 17 needs only alignment, so the hero's invincibility
                        // does not break it.
                        return isAligned();
                    default:
                        return timer == 6 && !LevelScreen.player.invincible && isAligned();
                }
        }
        return false;
    }

    /**
     * Applies a landed attack to the hero: rechecks attackConnects, cancels his attack, flash and
     * bullets, subtracts rollDamage, then picks his reaction state and hit side before calling his
     * setState. Reaction 11 is the default while he has health and 27 when he has none; any health
     * of 0 or less ends on 27.
     */
    private void damageHero() {
        if (!attackConnects()) return;
        // Type 65 drops back to STAND as soon as it lands, ending its attack state.
        if (actionType == 65) setState(STAND);
        LevelScreen.player.attacking = false;
        GameUtil.setFlash(false, 0);
        for (int i = 0; i < LevelScreen.bullets.length; i++) {
            LevelScreen.bullets[i].active = false;
        }
        // shownHealth keeps the pre-hit value and healthEaseStep 0 restarts the hero's easing, so
        // the gap between shownHealth and health can be eased afterwards.
        LevelScreen.player.healthEaseStep = 0;
        LevelScreen.player.shownHealth = LevelScreen.player.health;
        // Type 71 skips the common damage and subtracts its own in the switch below, in state 2
        // and on selected state 17 ticks.
        if (actionType != 71) LevelScreen.player.health -= rollDamage();
        if (LevelScreen.player.health < 0) LevelScreen.player.health = 0;
        int reaction = LevelScreen.player.health > 0 ? 11 : 27;
        // By default the hit side follows the actor's facing; the cases below override it, mostly
        // by which side of the hero the actor stands on, with equal x falling back to facing.
        LevelScreen.player.hitFromLeft = facingRight;
        switch (actionType) {
            case 10:
                switch (state) {
                    case ATTACK1:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                    case ATTACK2:
                        switch (timer) {
                            case 5:
                                // Type 10 ATTACK2 knocks the hero down when it lands on charge
                                // tick 5, and on timer 8 uses reaction 26 from the other side.
                                LevelScreen.player.knockedDown = true;
                                break;
                            case 8:
                                reaction = 26;
                                LevelScreen.player.hitFromLeft = !facingRight;
                                break;
                        }
                        break;
                    case ATTACK3:
                        switch (timer) {
                            case 3:
                                // Type 10 ATTACK3 at timer 3 gives reaction 29 while the hero has
                                // health; without health the side depends on whether he stands
                                // within 56 pixels of the actor.
                                if (LevelScreen.player.health > 0) {
                                    reaction = 29;
                                    break;
                                }
                                LevelScreen.player.hitFromLeft = GameUtil.inRange(LevelScreen.player.posX, posX - 56, posX + 56) ? facingRight : !facingRight;
                                break;
                            default:
                                reaction = 26;
                                break;
                        }
                        break;
                }
                break;
            case 11:
                reaction = 27;
                LevelScreen.player.hitFromLeft = facingRight;
                break;
            case 12:
                switch (state) {
                    case ATTACK2:
                        reaction = 27;
                        break;
                    default:
                        reaction = 26;
                        break;
                }
                // Type 12 hits from the actor's facing when the hero is on its faced side, and
                // from the other side otherwise.
                LevelScreen.player.hitFromLeft = isFacingTarget() ? facingRight : !facingRight;
                break;
            case 13:
                switch (state) {
                    case ATTACK1:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = facingRight;
                        break;
                    case ATTACK2:
                        reaction = 26;
                        LevelScreen.player.hitFromLeft = facingRight;
                        break;
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = LevelScreen.player.posX == posX ? facingRight : LevelScreen.player.posX > posX;
                        break;
                }
                break;
            case 14:
                switch (state) {
                    case ATTACK1:
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                    case ATTACK2:
                        reaction = 11;
                        break;
                }
                break;
            case 15:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                        reaction = 11;
                        break;
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                }
                break;
            // Cases 19, 17 and 18 fall through into 16, so the last block decides: in ATTACK2
            // types 17, 18 and 19 end with reaction 11, and in ATTACK1 and ATTACK3 with 27.
            case 19:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                }
                // fall through
            case 17:
            case 18:
                switch (state) {
                    case ATTACK1:
                    case ATTACK2:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                    case ATTACK3:
                        if (timer > 20 && timer < 30) {
                            reaction = 11;
                        } else {
                            reaction = 27;
                        }
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                }
                // fall through
            case 16:
                switch (state) {
                    case ATTACK1:
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                    case ATTACK2:
                        reaction = 11;
                        break;
                }
                break;
            case 30:
                switch (state) {
                    case ATTACK1:
                    case ATTACK3:
                        reaction = 27;
                        LevelScreen.player.hitFromLeft = posX == LevelScreen.player.posX ? facingRight : posX < LevelScreen.player.posX;
                        break;
                    case ATTACK2:
                        reaction = 11;
                        break;
                }
                break;
            // Type 71 in state 17 hurts on timers 8, 9, 12, 13, 16 and 17 with reaction 11, holds
            // with reaction 0 or 12 on other ticks, and ends with 27 once timer passes 17.
            case 71:
                switch (state) {
                    case 2:
                        LevelScreen.player.health -= rollDamage();
                        break;
                    case 17:
                        switch (timer) {
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                            case 16:
                            case 17:
                                LevelScreen.player.health -= rollDamage();
                                reaction = 11;
                                break;
                            default:
                                if (LevelScreen.monsters.length > 0) {
                                    reaction = 0;
                                    break;
                                }
                                reaction = 12;
                                break;
                        }
                        if (timer > 17) reaction = 27;
                        break;
                }
                break;
        }
        // Whatever was chosen above, a hero at 0 health gets reaction 27.
        if (LevelScreen.player.health <= 0) reaction = 27;
        LevelScreen.player.setState((byte) reaction);
    }

    /**
     * Base damage by type, raised for most of the boss group by a tenth per bonus step (1, 2 in
     * ATTACK2, 4 in ATTACK3), then scaled and spread by a fifth either way. Example: type 17 in
     * ATTACK3 has 20 + 20 × 4 / 10 = 28; if scale returned 28, GameUtil.random gets 23 and 33.
     */
    private int rollDamage() {
        int damage = 0;
        switch (actionType) {
            case 14:
                damage = 18;
                break;
            case 15:
            case 18:
            case 19:
                damage = 18;
                break;
            case 16:
                damage = 18;
                break;
            case 17:
                damage = 20;
                break;
            case 30:
                switch (state) {
                    case ATTACK3:
                        damage = 3;
                        break;
                    default:
                        damage = 18;
                        break;
                }
                break;
            case 62:
                damage = 4;
                break;
            case 63:
                damage = 6;
                break;
            case 64:
                damage = 6;
                break;
            case 66:
                damage = 10;
                break;
            case 67:
                damage = 14;
                break;
            case 68:
            case 69:
            case 70:
            case 72:
                damage = 14;
                break;
            case 71:
                damage = 6;
                break;
        }
        switch (actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 30: {
                int bonus = 1;
                switch (state) {
                    case ATTACK2:
                        bonus = 2;
                        break;
                    case ATTACK3:
                        bonus = 4;
                        break;
                }
                // Integer arithmetic: damage 18 in ATTACK1 adds 18 × 1 / 10 = 1, for 19.
                damage += damage * bonus / 10;
                break;
            }
        }
        int scaled = GameUtil.scale(damage);
        return GameUtil.random(scaled - scaled / 5, scaled + scaled / 5);
    }

    /**
     * Chooses the sprite frame for the current state, type and timer, stores it in actionDataId,
     * then increments timer. WALK and RETREAT first keep timer within a type's span; FROZEN
     * returns early, so the frame stays and timer moves only while the hero's freezeTicking is
     * set. Types or states with no case give frame 0.
     */
    private void advanceFrame() {
        int frameId = 0;
        int first = 0;
        int second = 0;
        int third = 0;
        switch (state) {
            case WALK:
            case RETREAT: {
                int span = 11;
                boolean halfStep = true;
                switch (actionType) {
                    case 14:
                        frameId = 113;
                        span = 11;
                        break;
                    case 15:
                        frameId = 364;
                        span = 7;
                        break;
                    case 16:
                        frameId = 49;
                        span = 5;
                        break;
                    case 17:
                        frameId = 239;
                        span = 7;
                        break;
                    case 18:
                        frameId = 298;
                        span = 5;
                        break;
                    case 19:
                        frameId = 71;
                        span = 7;
                        break;
                    case 30:
                        frameId = 350;
                        span = 7;
                        break;
                    case 62:
                    case 100:
                        frameId = 266;
                        break;
                    case 63:
                    case 101:
                        frameId = 277;
                        break;
                    case 66:
                        frameId = 286;
                        halfStep = false;
                        break;
                    case 67:
                        frameId = 58;
                        span = 7;
                        break;
                    case 68:
                    case 104:
                        frameId = 92;
                        span = 7;
                        break;
                    case 69:
                        frameId = 254;
                        span = 11;
                        break;
                    case 70:
                    case 106:
                        frameId = 316;
                        span = 7;
                        break;
                    case 71:
                        frameId = 336;
                        span = 7;
                        break;
                    case 72:
                        frameId = 326;
                        span = 3;
                        break;
                }
                // Example: type 15 has span 7 and base 364, and timer 5 gives 364 + 5 / 2 = 366.
                // Type 66 instead alternates base + 1 and base every two ticks.
                timer = GameUtil.cycle(false, timer, 0, span, 1);
                frameId += halfStep ? timer >> 1 : (timer >> 1 & 1) == 0 ? 1 : 0;
                break;
            }
            case 9:
                switch (actionType) {
                    case 14:
                        frameId = 96;
                        break;
                    case 15:
                        frameId = 354;
                        break;
                    case 16:
                        frameId = 13;
                        break;
                    case 17:
                        frameId = 220;
                        break;
                    case 18:
                        frameId = 290;
                        break;
                    case 19:
                        frameId = 62;
                        break;
                    case 30:
                        frameId = 340;
                        break;
                    case 62:
                        frameId = 272;
                        break;
                    case 63:
                    case 101:
                        frameId = 283;
                        break;
                    case 66:
                        frameId = 286;
                        break;
                    case 67:
                        frameId = 54;
                        break;
                    case 68:
                        frameId = 85;
                        break;
                    case 69:
                        frameId = 243;
                        break;
                    case 70:
                    case 106:
                        frameId = 309;
                        break;
                    case 71:
                        frameId = 334;
                        break;
                    case 72:
                        frameId = 320;
                        break;
                }
                break;
            case 10:
                switch (actionType) {
                    case 14:
                        first = 103;
                        second = 104;
                        break;
                    case 15:
                        first = 355;
                        second = 357;
                        break;
                    case 16:
                        first = 13;
                        second = 14;
                        break;
                    case 17:
                        first = 220;
                        second = 221;
                        break;
                    case 19:
                        first = 62;
                        second = 64;
                        break;
                    case 30:
                        first = 341;
                        second = 342;
                        break;
                    case 62:
                    case 100:
                        first = 262;
                        second = 260;
                        break;
                    case 63:
                    case 101:
                        first = 274;
                        second = 273;
                        break;
                    case 66:
                        first = 285;
                        second = 284;
                        break;
                    case 67:
                        first = 54;
                        second = 55;
                        break;
                    case 68:
                    case 104:
                        first = 85;
                        second = 87;
                        break;
                    case 71:
                        first = 334;
                        second = 335;
                        break;
                    case 72:
                        first = 320;
                        second = 321;
                        break;
                }
                // In state 10 most types show first for timers 0 to 2 and second after that; types
                // 18, 69, 70 and 106 override this below.
                frameId = timer <= 2 ? first : second;
                switch (actionType) {
                    case 18:
                        frameId = 291;
                        break;
                    case 69:
                        if (timer < 3) {
                            frameId = 247 + timer;
                            break;
                        }
                        frameId = 250;
                        break;
                    case 70:
                    case 106:
                        switch (timer) {
                            case 0:
                                frameId = 315;
                                break;
                            case 1:
                                frameId = 310;
                                break;
                            case 2:
                                frameId = 311;
                                break;
                            default:
                                frameId = 312;
                                break;
                        }
                        break;
                }
                break;
            case FROZEN:
                if (LevelScreen.player.freezeTicking) timer++;
                return;
            case ATTACK1:
                switch (actionType) {
                    case 14:
                        switch (timer) {
                            case 0:
                            case 1:
                            case 2:
                                frameId = 106;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                frameId = 97;
                                break;
                            case 6:
                                frameId = 98;
                                break;
                            case 7:
                                frameId = 99;
                                break;
                            case 8:
                                frameId = 100;
                                break;
                            case 9:
                                frameId = 101;
                                break;
                            case 10:
                            case 11:
                            case 12:
                                frameId = 102;
                                break;
                        }
                        break;
                    case 15:
                        switch (timer) {
                            case 0:
                            case 1:
                                frameId = 362;
                                break;
                            case 2:
                            case 3:
                                frameId = 358;
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                frameId = 359;
                                break;
                            default:
                                frameId = 362;
                                break;
                        }
                        break;
                    case 16:
                        // Type 16 ATTACK1 runs frames 15 to 24 for timers 0 to 9 and 24 to 33 for
                        // 10 to 19, so frame 24 shows twice; setFrameOffsets moves posX on frames
                        // 24 to 27.
                        if (timer < 10) {
                            frameId = 15 + timer;
                            break;
                        }
                        if (timer >= 10) frameId = 24 + timer - 10;
                        break;
                    case 17:
                        // Type 17 ATTACK1 shows 222 for timers 11 to 15, 223 at 16, then 224 to
                        // 227 for 17 to 20, and 236 outside 11 to 20.
                        if (timer >= 11 && timer <= 20) {
                            switch (timer) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    frameId = 222;
                                    break;
                                case 16:
                                    frameId = 223;
                                    break;
                            }
                            if (timer > 16 && timer <= 20) frameId = 224 + timer - 17;
                            break;
                        }
                        frameId = 236;
                        break;
                    case 18:
                        if (timer <= 10) {
                            frameId = 296;
                            break;
                        }
                        if (timer > 10) frameId = 292;
                        break;
                    case 19:
                        if (timer < 11) {
                            // timer / 3 % 2 alternates two frames every three ticks: timers 0 to 2
                            // give 69 and 3 to 5 give 70.
                            frameId = 69 + timer / 3 % 2;
                            break;
                        }
                        switch (timer) {
                            case 11:
                            case 12:
                                frameId = 67;
                                break;
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                frameId = 68;
                                break;
                            default:
                                frameId = 69;
                                break;
                        }
                        break;
                    case 30:
                        switch (timer) {
                            case 0:
                            case 1:
                                frameId = 348;
                                break;
                            case 2:
                            case 3:
                                frameId = 349;
                                break;
                            case 4:
                            case 5:
                                frameId = 343;
                                break;
                            default:
                                frameId = 344;
                                break;
                        }
                        break;
                }
                break;
            case ATTACK2:
                switch (actionType) {
                    case 14:
                        if (timer < 11) {
                            frameId = 106 + timer / 3 % 2;
                            break;
                        }
                        switch (timer) {
                            case 11:
                            case 12:
                                frameId = 97;
                                break;
                            default:
                                if (timer > 12) frameId = 105;
                                break;
                        }
                        break;
                    case 15:
                        frameId = 364;
                        if (timer > 1 && timer < 33) frameId = 360;
                        break;
                    case 16:
                        if (timer < 9) frameId = 31 + timer;
                        if (timer == 9 || timer == 10) frameId = 40;
                        if (timer >= 10 && timer <= 19) frameId = 41;
                        if (timer >= 20) frameId = 31;
                        break;
                    case 17:
                        if (timer < 10) {
                            frameId = 236;
                            break;
                        }
                        if (timer >= 10 && timer <= 20) {
                            // Type 17 ATTACK2 steps through 228 to 233 every two ticks over timers
                            // 10 to 20, then holds 232.
                            frameId = 228 + (timer - 10) / 2;
                            break;
                        }
                        frameId = 232;
                        break;
                    case 18:
                        if (timer < 11) {
                            frameId = 296;
                            break;
                        }
                        if (timer >= 11 && timer <= 13) {
                            frameId = 293;
                            break;
                        }
                        frameId = 294;
                        break;
                    case 19:
                        if (timer < 11) {
                            frameId = 69 + timer / 3 % 2;
                            break;
                        }
                        switch (timer) {
                            case 11:
                            case 12:
                                frameId = 65;
                                break;
                            default:
                                if (timer >= 13 && timer <= 24) {
                                    frameId = 66;
                                    break;
                                }
                                frameId = 69 + timer / 3 % 2;
                                break;
                        }
                        break;
                    case 30:
                        if (timer >= 11 && timer <= 25) {
                            if (timer <= 25) frameId = 345;
                            break;
                        }
                        frameId = 348 + timer / 3 % 2;
                        break;
                }
                break;
            case ATTACK3:
                switch (actionType) {
                    case 14:
                        switch (timer) {
                            case 0:
                            case 1:
                                frameId = 106;
                                break;
                            case 2:
                            case 3:
                                frameId = 97;
                                break;
                            case 4:
                            case 5:
                                frameId = 108;
                                break;
                            case 6:
                                frameId = 109;
                                break;
                            case 7:
                                frameId = 110;
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                frameId = 1000;
                                break;
                            case 18:
                                frameId = 111;
                                break;
                            default:
                                frameId = 112;
                                break;
                        }
                        break;
                    case 15:
                        frameId = 364;
                        // Type 15 ATTACK3 shows 358 on timers 2 and 3, 361 on 4 to 15, and 364
                        // otherwise.
                        if (timer > 3 && timer < 16) {
                            frameId = 361;
                            break;
                        }
                        if (timer > 1 && timer < 4) frameId = 358;
                        break;
                    case 16:
                        switch (timer) {
                            case 0:
                            case 1:
                            case 2:
                                frameId = 43 + timer;
                                break;
                            case 3:
                            case 4:
                                frameId = 46;
                                break;
                            case 5:
                            case 6:
                                frameId = 47;
                                break;
                            case 7:
                                frameId = 48;
                                break;
                            case 8:
                                frameId = 43;
                                break;
                        }
                        break;
                    case 17:
                        if (timer >= 11 && timer <= 42) {
                            if (timer >= 11 && timer <= 42) frameId = 233;
                            break;
                        }
                        frameId = 236;
                        break;
                    case 18:
                        if (timer < 11) {
                            frameId = 296;
                            break;
                        }
                        if (timer != 11 && timer != 12) {
                            frameId = 295;
                            break;
                        }
                        frameId = 293;
                        break;
                    case 19:
                        if (timer >= 11 && timer <= 28) {
                            if (timer >= 11 && timer <= 28) frameId = 63;
                            break;
                        }
                        frameId = 69 + timer / 3 % 2;
                        break;
                    case 30:
                        switch (timer) {
                            case 11:
                            case 12:
                                frameId = 346;
                                break;
                            default:
                                frameId = 348;
                                break;
                        }
                        if (timer > 12 && timer < 29) frameId = 347;
                        break;
                }
                break;
            case 17:
                switch (actionType) {
                    case 71:
                        if (timer <= 7) {
                            frameId = 331;
                            break;
                        }
                        if (timer > 7 && timer <= 17) {
                            // Type 71 in state 17 shows 331 up to timer 7, then alternates 333 and
                            // 332 every two ticks through 17, then 332.
                            frameId = 333 - timer / 2 % 2;
                            break;
                        }
                        frameId = 332;
                        break;
                }
                break;
            case 0:
                switch (actionType) {
                    case 62:
                    case 100:
                        // Rising types show 261 while climbing, below timer 100, and 263 once
                        // grounded.
                        frameId = timer < 100 ? 261 : 263;
                        break;
                    case 66:
                        frameId = 287;
                        break;
                    case 67:
                        frameId = 58 + timer / 2 % 3;
                        break;
                    case 68:
                    case 104:
                        if (timer < 6) frameId = 81 + timer / 2 % 3;
                        break;
                    case 69:
                        if (timer < 6) frameId = 244 + timer / 2 % 3;
                        break;
                    case 70:
                    case 106:
                        frameId = 316 + timer / 2 % 4;
                        break;
                    case 71:
                        frameId = 336 + timer / 2 % 4;
                        break;
                    case 72:
                        frameId = 326 + timer / 2 % 2;
                        break;
                }
                break;
            case 2:
                switch (actionType) {
                    case 62:
                        first = 264;
                        second = 265;
                        break;
                    case 63:
                        first = 275;
                        second = 276;
                        break;
                    case 66:
                        first = 289;
                        second = 288;
                        break;
                    case 67:
                        first = 56;
                        second = 57;
                        break;
                    case 68:
                        first = 89;
                        second = 90;
                        break;
                    case 69:
                        first = 251;
                        second = 252;
                        break;
                    case 70:
                        first = 313;
                        second = 314;
                        break;
                    case 71:
                        first = 328;
                        second = 330;
                        break;
                    case 72:
                        first = 322;
                        second = 323;
                        break;
                }
                frameId = timer < 6 ? first : second;
                // Type 71 in state 2 shows 329 on timer 5 instead of 328.
                if (actionType == 71) frameId = timer < 6 ? timer == 5 ? 329 : 328 : second;
                break;
            case 3:
                switch (actionType) {
                    case 14:
                        frameId = 96;
                        break;
                    case 15:
                        frameId = 354;
                        break;
                    case 16:
                        frameId = 13;
                        break;
                    case 17:
                        frameId = 220;
                        break;
                    case 18:
                        frameId = 290;
                        break;
                    case 19:
                        frameId = 62;
                        break;
                    case 30:
                        frameId = 340;
                        break;
                    case 62:
                    case 100:
                        frameId = 262;
                        break;
                    case 63:
                    case 101:
                        frameId = 274;
                        break;
                    case 66:
                        frameId = 285;
                        break;
                    case 67:
                        frameId = 54;
                        break;
                    case 68:
                    case 104:
                        frameId = 85;
                        break;
                    case 69:
                        frameId = 243;
                        break;
                    case 70:
                    case 106:
                        frameId = 309;
                        break;
                    case 71:
                        frameId = 334;
                        break;
                    case 72:
                        frameId = 320;
                        break;
                }
                break;
            case 4:
            case 11:
                switch (actionType) {
                    case 14:
                        frameId = 104;
                        break;
                    case 15:
                        frameId = 357;
                        break;
                    case 16:
                        frameId = 14;
                        break;
                    case 17:
                        frameId = 221;
                        break;
                    case 18:
                        frameId = 291;
                        break;
                    case 19:
                        frameId = 64;
                        break;
                    case 30:
                        frameId = 342;
                        break;
                    case 62:
                    case 100:
                        frameId = 260;
                        break;
                    case 63:
                    case 101:
                        frameId = 273;
                        break;
                    case 66:
                        frameId = 284;
                        break;
                    case 67:
                        frameId = 55;
                        break;
                    case 68:
                    case 104:
                        frameId = 87;
                        break;
                    case 69:
                        frameId = 250;
                        break;
                    case 70:
                    case 106:
                        frameId = 312;
                        break;
                    case 71:
                        frameId = 335;
                        break;
                    case 72:
                        frameId = 321;
                        break;
                }
                break;
            case STAND:
                switch (actionType) {
                    case 14:
                        frameId = 106 + timer / 3 % 2;
                        break;
                    case 15:
                        frameId = 362 + timer / 3 % 2;
                        break;
                    case 16:
                        if (timer < 5) {
                            frameId = 49 + timer / 2;
                            break;
                        }
                        frameId = 49 + timer / 2 % 3;
                        break;
                    case 17:
                        if (timer < 5) {
                            frameId = 236 + timer / 2;
                            break;
                        }
                        frameId = 236 + timer / 2 % 3;
                        break;
                    case 18:
                        frameId = 296 + timer / 2 % 2;
                        break;
                    case 19:
                        frameId = 69 + timer / 3 % 2;
                        break;
                    case 30:
                        frameId = 348 + timer / 3 % 2;
                        break;
                    case 62:
                    case 100:
                        frameId = 272;
                        break;
                    case 63:
                    case 101:
                        frameId = 283;
                        break;
                    case 66:
                        frameId = 287;
                        break;
                    case 67:
                        frameId = 58;
                        break;
                    case 68:
                    case 104:
                        frameId = 91;
                        break;
                    case 69:
                        frameId = 253;
                        break;
                    case 70:
                    case 106:
                        frameId = 315;
                        break;
                    case 71:
                        frameId = 336;
                        break;
                    case 72:
                        frameId = 324 + timer / 2 % 2;
                        break;
                }
                break;
            case 6:
                switch (actionType) {
                    case 14:
                        first = 96;
                        second = 104;
                        break;
                    case 15:
                        first = 354;
                        second = 357;
                        break;
                    case 16:
                        first = 13;
                        second = 14;
                        break;
                    case 18:
                        first = 290;
                        second = 291;
                        break;
                    case 19:
                        first = 62;
                        second = 64;
                        break;
                    case 30:
                        first = 340;
                        second = 342;
                        break;
                    case 62:
                        first = 262;
                        second = 260;
                        break;
                    case 63:
                        first = 274;
                        second = 273;
                        break;
                    case 66:
                        first = 285;
                        second = 284;
                        break;
                    case 67:
                        first = 54;
                        second = 55;
                        break;
                    case 68:
                        first = 85;
                        second = 87;
                        break;
                    case 69:
                        first = 243;
                        second = 250;
                        break;
                    case 70:
                        first = 309;
                        second = 312;
                        break;
                    case 71:
                        first = 334;
                        second = 335;
                        break;
                    case 72:
                        first = 320;
                        second = 321;
                        break;
                }
                // State 6 shows first while timer is below 12 and second after that; type 17
                // always shows 221.
                frameId = timer < 12 ? first : second;
                switch (actionType) {
                    case 17:
                        frameId = 221;
                        break;
                }
                break;
            case 7:
                switch (actionType) {
                    case 14:
                        frameId = 96;
                        break;
                    case 15:
                        if (timer < 3) frameId = 355 + timer;
                        break;
                    case 16:
                        frameId = 13;
                        break;
                    case 17:
                        frameId = 220;
                        break;
                    case 18:
                        frameId = 290;
                        break;
                    case 19:
                        frameId = 62;
                        break;
                    case 30:
                        frameId = 340;
                        break;
                    case 62:
                        frameId = 262;
                        break;
                    case 63:
                        frameId = 274;
                        break;
                    case 66:
                        frameId = 285;
                        break;
                    case 67:
                        frameId = 54;
                        break;
                    case 68:
                        frameId = 85;
                        break;
                    case 69:
                        if (timer < 3) {
                            frameId = 247 + timer;
                            break;
                        }
                        frameId = 250;
                        break;
                    case 70:
                        frameId = 309;
                        break;
                    case 71:
                        frameId = 334;
                        break;
                    case 72:
                        frameId = 320;
                        break;
                }
                break;
            case 8:
                switch (actionType) {
                    case 14:
                        first = 106;
                        second = 96;
                        third = 106;
                        break;
                    case 15:
                        first = 364;
                        second = 354;
                        third = 364;
                        break;
                    case 16:
                        first = 49;
                        second = 13;
                        third = 49;
                        break;
                    case 17:
                        first = 236;
                        second = 220;
                        third = 236;
                        break;
                    case 18:
                        first = 296;
                        second = 290;
                        third = 296;
                        break;
                    case 19:
                        first = 69;
                        second = 62;
                        third = 69;
                        break;
                    case 30:
                        first = 348;
                        second = 340;
                        third = 348;
                        break;
                    case 62:
                        first = 272;
                        second = 262;
                        third = 272;
                        break;
                    case 63:
                        first = 283;
                        second = 274;
                        third = 283;
                        break;
                    case 66:
                        first = 287;
                        second = 285;
                        third = 286;
                        break;
                    case 67:
                        first = 52;
                        second = 54;
                        third = 52;
                        break;
                    case 68:
                        first = 79;
                        second = 85;
                        third = 79;
                        break;
                    case 69:
                        first = 253;
                        second = 243;
                        third = 253;
                        break;
                    case 70:
                        first = 315;
                        second = 309;
                        third = 315;
                        break;
                    case 71:
                        first = 336;
                        second = 334;
                        third = 336;
                        break;
                    case 72:
                        first = 324;
                        second = 320;
                        third = 324;
                        break;
                }
                // State 8 pattern: timer 0 shows first, and after that (odd timer) XOR (timer > 2)
                // picks second: 1 second, 2 third, 3 third, 4 second, 5 third, 6 second.
                frameId = timer == 0 ? first : ((timer & 1) == 1) ^ (timer > 2) ? second : third;
                break;
        }
        // Every state except FROZEN advances timer here, after the frame was chosen from the same
        // value updateAi just read.
        timer++;
        if (actionType == 16 && !isOnScreen()) {
            new StringBuffer().append("RoleAction:").append(state).toString();
            new StringBuffer().append("m_nX:").append(posX).append(" m_nY:").append(posY).toString();
        }
        actionDataId = (short) frameId;
    }

    /**
     * Sets offsetX and offsetY for the current frame id from a per-type base plus per-frame
     * changes; isOnScreen places the sprite with them, mirrored by facing. Some frames also move
     * posX, and since this runs on every update the move repeats on each tick the frame stays.
     */
    private void setFrameOffsets() {
        switch (actionType) {
            case 14:
                offsetX = 42;
                offsetY = 0;
                switch (actionDataId) {
                    case 96:
                        offsetX++;
                        break;
                    case 97:
                        offsetX -= 18;
                        break;
                    case 98:
                        offsetX += 42;
                        break;
                    case 99:
                        offsetX += 72;
                        break;
                    case 100:
                        offsetX += 108;
                        break;
                    case 101:
                        // Frame 101 moves posX 84 pixels the way the slot 7 actor faces, not by
                        // this actor's own facing.
                        posX += LevelScreen.monsters[7].facingRight ? 84 : -84;
                        break;
                    case 103:
                        offsetY = -47;
                        break;
                    case 104:
                        offsetY = 12;
                        break;
                    case 105:
                        offsetX += 42;
                        offsetY = 6;
                        break;
                    case 109:
                        offsetX -= 8;
                        break;
                    case 110:
                        offsetX -= 4;
                        break;
                    case 112:
                        offsetX += 33;
                        offsetY = 13;
                        break;
                }
                break;
            case 15:
                offsetX = 46;
                offsetY = 0;
                switch (actionDataId) {
                    case 355:
                        offsetX -= 10;
                        offsetY = -10;
                        break;
                    case 356:
                        offsetX -= 20;
                        offsetY = -7;
                        break;
                    case 357:
                        offsetY = 23;
                        break;
                    case 358:
                        offsetX -= 41;
                        break;
                    case 359:
                        offsetX += 47;
                        break;
                    case 360:
                        offsetX += 8;
                        offsetY = 26;
                        break;
                    case 361:
                        offsetX += 60;
                        offsetY = 13;
                        break;
                }
                break;
            case 16:
                offsetX = 54;
                offsetY = 0;
                switch (actionDataId) {
                    case 13:
                        offsetX -= 16;
                        offsetY = -2;
                        break;
                    case 14:
                        offsetY = 18;
                        break;
                    case 15:
                    case 16:
                        offsetY = 0;
                        break;
                    case 17:
                    case 34:
                        offsetY = -9;
                        break;
                    case 19:
                    case 36:
                        offsetY = -16;
                        break;
                    case 20:
                    case 37:
                        offsetY = -19;
                        break;
                    case 21:
                    case 38:
                        offsetY = -39;
                        break;
                    case 22:
                    case 39:
                        offsetY = -48;
                        break;
                    case 23:
                        offsetY = -76;
                        offsetX -= 27;
                        break;
                    case 24:
                        offsetY = -29;
                        // Type 16 frames 24 to 27 move posX 30, 30, 25 and 7 pixels; frame 24
                        // shows on two ticks, so the ATTACK1 lunge covers 122 pixels.
                        posX += facingRight ? 30 : -30;
                        break;
                    case 25:
                        offsetY = -2;
                        posX += facingRight ? 30 : -30;
                        break;
                    case 26:
                        offsetY = 25;
                        posX += facingRight ? 25 : -25;
                        break;
                    case 27:
                        offsetY = 23;
                        posX += facingRight ? 7 : -7;
                        break;
                    case 32:
                        offsetY = 1;
                        break;
                    case 33:
                        offsetY = 0;
                        break;
                    case 40:
                        offsetY = -76;
                        offsetX -= 27;
                        break;
                    case 41:
                        offsetY = 26;
                        offsetX += 52;
                        break;
                    case 42:
                        offsetY = -46;
                        offsetX += 25;
                        break;
                    case 44:
                        offsetY = 1;
                        offsetX = 0;
                        break;
                    case 45:
                        offsetY = 0;
                        offsetX = 0;
                        break;
                    case 46:
                        offsetY = -3;
                        offsetX -= 32;
                        break;
                    case 47:
                        offsetY = 21;
                        offsetX += 49;
                        break;
                    case 48:
                        offsetY = 31;
                        offsetX += 49;
                        break;
                }
                break;
            case 17:
                offsetX = 88;
                offsetY = 0;
                switch (actionDataId) {
                    case 220:
                        offsetX -= 31;
                        break;
                    case 221:
                        offsetX -= 96;
                        offsetY = 20;
                        break;
                    case 223:
                        offsetX -= 15;
                        break;
                    case 224:
                        offsetX += 30;
                        break;
                    case 225:
                        // Type 17 frames 225 to 227 move posX 90, 60 and 60 pixels, a 210-pixel
                        // lunge over ATTACK1 timers 18 to 20.
                        posX += facingRight ? 90 : -90;
                        break;
                    case 226:
                        posX += facingRight ? 60 : -60;
                        break;
                    case 227:
                        posX += facingRight ? 60 : -60;
                        break;
                    case 228:
                        offsetX -= 41;
                        break;
                    case 229:
                        offsetX += 35;
                        offsetY = 12;
                        break;
                    case 230:
                        offsetX += 24;
                        offsetY = 12;
                        break;
                    case 231:
                        offsetX += 13;
                        offsetY = 12;
                        break;
                    case 232:
                        offsetX += 18;
                        offsetY = 12;
                        break;
                    case 233:
                    case 234:
                        offsetX -= 32;
                        break;
                }
                break;
            case 18:
                offsetX = 51;
                offsetY = 0;
                switch (actionDataId) {
                    case 290:
                        // Frame 290 pulls offsetX in by 23 + timer while timer is below 4: 23, 24,
                        // 25 and 26.
                        if (timer < 4) offsetX -= 23 + timer;
                        break;
                    case 291:
                        offsetY = 10;
                        break;
                    case 292:
                        offsetX += 158;
                        break;
                    case 293:
                        offsetX -= 28;
                        break;
                    case 294:
                        offsetX += 45;
                        break;
                    case 295:
                        offsetX += 74;
                        offsetY = 28;
                        break;
                }
                break;
            case 19:
                offsetX = 52;
                offsetY = 0;
                switch (actionDataId) {
                    case 62:
                        offsetX -= 23;
                        break;
                    case 63:
                        offsetX += 106;
                        offsetY = 49;
                        break;
                    case 64:
                        offsetY = 16;
                        break;
                    case 65:
                        offsetX += 43;
                        break;
                    case 66:
                        offsetX += 202;
                        break;
                    case 67:
                        offsetX -= 19;
                        break;
                    case 68:
                        offsetX += 86;
                        break;
                }
                break;
            case 30:
                offsetX = 48;
                offsetY = 0;
                switch (actionDataId) {
                    case 340:
                        offsetX -= 6;
                        break;
                    case 341:
                        offsetX -= 26;
                        break;
                    case 342:
                        offsetY = 29;
                        break;
                    case 343:
                        offsetX -= 11;
                        break;
                    case 344:
                        offsetX += 41;
                        break;
                    case 345:
                        offsetX += 4;
                        break;
                    case 346:
                        offsetX -= 10;
                        break;
                    case 347:
                        offsetX += 126;
                        break;
                }
                break;
            case 62:
            case 100:
                offsetX = 31;
                offsetY = 0;
                switch (actionDataId) {
                    case 260:
                        offsetX = 37;
                        offsetY = 7;
                        break;
                    case 261:
                        offsetY = 16;
                        // fall through
                    case 264:
                        offsetX = 17;
                        break;
                    case 262:
                        // Frames 262, 274 and 285 have two placements chosen by landed, the flag
                        // setState sets in the flinch state 3.
                        offsetX = (byte) (landed ? 23 : 38);
                        break;
                    case 265:
                        offsetX = 77;
                        break;
                }
                break;
            case 63:
            case 101:
                offsetX = 68;
                offsetY = 0;
                switch (actionDataId) {
                    case 273:
                        offsetX = 52;
                        offsetY = 7;
                        break;
                    case 274:
                        offsetX = (byte) (landed ? 6 : 31);
                        break;
                    case 275:
                        offsetX = 49;
                        break;
                    case 276:
                        offsetX = 81;
                        break;
                }
                break;
            case 66:
                offsetX = 47;
                offsetY = -6;
                switch (actionDataId) {
                    case 284:
                        offsetX = 31;
                        offsetY = 8;
                        break;
                    case 285:
                        offsetX = (byte) (landed ? 38 : 36);
                        break;
                    case 286:
                        offsetY = -8;
                        break;
                    case 288:
                        offsetX = 74;
                        break;
                    case 289:
                        offsetX = 38;
                        break;
                }
                break;
            case 67:
                offsetX = 22;
                offsetY = 0;
                switch (actionDataId) {
                    case 53:
                        offsetX += 17;
                        break;
                    case 54:
                        offsetX += 5;
                        offsetY = -6;
                        break;
                    case 55:
                        offsetY = 8;
                        break;
                    case 57:
                        offsetX += 44;
                        break;
                }
                break;
            case 68:
            case 104:
                offsetX = 32;
                offsetY = 0;
                switch (actionDataId) {
                    case 80:
                        offsetY = -9;
                        break;
                    case 81:
                        offsetX -= 79;
                        offsetY = -35;
                        break;
                    case 82:
                        offsetX -= 31;
                        offsetY = -25;
                        break;
                    case 85:
                        offsetX -= 5;
                        break;
                    case 86:
                        offsetY = -18;
                        break;
                    case 87:
                        offsetY = 8;
                        break;
                    case 89:
                        offsetX -= 15;
                        break;
                    case 90:
                        offsetX += 27;
                        break;
                    case 93:
                    case 94:
                    case 95:
                        offsetX += 2;
                        break;
                }
                break;
            case 69:
                offsetX = 30;
                offsetY = 0;
                switch (actionDataId) {
                    case 243:
                        offsetX -= 13;
                        break;
                    case 244:
                        offsetX -= 53;
                        offsetY = -35;
                        break;
                    case 245:
                        offsetX -= 18;
                        offsetY = -21;
                        break;
                    case 250:
                        // Frame 250 moves this actor 84 pixels against the facing of
                        // LevelScreen.monsters[monsterSlot], only on that actor's timer 3 while
                        // this one is in state 10.
                        if (LevelScreen.monsters[monsterSlot].timer == 3 && state == 10) {
                            posX += LevelScreen.monsters[monsterSlot].facingRight ? -84 : 84;
                        }
                        offsetY = 12;
                        break;
                    case 251:
                        offsetX -= 13;
                        break;
                    case 252:
                        offsetX += 34;
                        break;
                }
                break;
            case 70:
            case 106:
                offsetX = 25;
                offsetY = 0;
                switch (actionDataId) {
                    case 309:
                        offsetX -= 12;
                        break;
                    case 310:
                        offsetX -= 16;
                        break;
                    case 311:
                        offsetY = 4;
                        break;
                    case 312:
                        offsetY = 15;
                        break;
                    case 313:
                        offsetX -= 5;
                        break;
                    case 314:
                        offsetX += 25;
                        break;
                }
                break;
            case 71:
                offsetX = 30;
                offsetY = 0;
                switch (actionDataId) {
                    case 328:
                        offsetX -= 9;
                        break;
                    case 329:
                        offsetX += 16;
                        break;
                    case 330:
                        offsetX += 14;
                        break;
                    case 332:
                        offsetX -= 14;
                        break;
                    case 333:
                        offsetX += 31;
                        break;
                    case 334:
                        offsetX -= 14;
                        break;
                    case 335:
                        offsetY = 10;
                        break;
                }
                break;
            case 72:
                offsetX = 50;
                offsetY = 0;
                switch (actionDataId) {
                    case 320:
                        offsetX -= 28;
                        break;
                    case 321:
                        offsetY = 20;
                        break;
                    case 322:
                        offsetX -= 29;
                        offsetY = 1;
                        break;
                    case 323:
                        offsetX += 9;
                        offsetY = 5;
                        break;
                    case 326:
                        offsetX++;
                        offsetY = 5;
                        break;
                    case 327:
                        offsetX++;
                        offsetY = 2;
                        break;
                }
                break;
        }
    }

    /**
     * Adds extra sprite parts through setParts for a few cases: group 17 with item 35 and group 18
     * with item 38 by timer, and group 30 by this actor's state and timer.
     */
    protected final void drawOverlay(byte groupId, byte nextItemId) {
        switch (groupId) {
            case 17:
                switch (nextItemId) {
                    case 35:
                        switch (timer) {
                            case 17:
                            case 18:
                                super.setParts(false, (byte) 24, (byte) 21);
                                break;
                            case 19:
                            case 20:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                            case 21:
                            case 22:
                                super.setParts(true, (byte) 24, (byte) 23);
                                break;
                            case 25:
                            case 26:
                            case 29:
                            case 30:
                                super.setParts(true, (byte) 24, (byte) 127);
                                break;
                        }
                        break;
                }
                break;
            case 18:
                switch (nextItemId) {
                    case 38:
                        switch (timer) {
                            case 12:
                                super.setParts(false, (byte) 21, (byte) 127);
                                break;
                            case 13:
                            case 14:
                                super.setParts(false, (byte) 22, (byte) 127);
                                break;
                            case 15:
                            case 16:
                                super.setParts(false, (byte) 23, (byte) 127);
                                break;
                        }
                        break;
                }
                break;
            case 30:
                switch (state) {
                    case ATTACK2:
                        if (timer >= 11 && timer <= 23) {
                            super.setParts(false, (byte) (21 + (timer - 11) % 2), (byte) 127);
                        }
                        break;
                    case ATTACK3:
                        switch (timer) {
                            case 13:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 14:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                            case 15:
                                super.setParts(true, (byte) 23, (byte) 127);
                                break;
                            default:
                                if (timer > 15 && timer < 29) {
                                    // Example: timers 16 to 28 give part 24 + (timer − 15) / 2, so
                                    // 16 gives 24, 17 and 18 give 25, and 28 gives 30.
                                    super.setParts(true, (byte) (24 + (timer - 15) / 2), (byte) 127);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Chooses the extra sprite parts drawn with the body, keyed by type, the shown state and k.
     * The labelled blocks route control: break shared runs the state 2 code at the end of the
     * parts block, break parts skips to setPart(0), and a return skips setPart(0) and the trailing
     * per-type parts as well.
     */
    protected final void drawBody() {
        if (!active) return;
        boolean frozen = state == FROZEN;
        byte shownState = frozen ? savedState : state;
        // k = timer − 1 undoes advanceFrame's increment, giving the value the last updateAi and
        // advanceFrame calls used; while frozen it comes from savedTimer.
        int k = (frozen ? savedTimer : timer) - 1;
        parts:
        {
            shared:
            {
                switch (actionType) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        switch (shownState) {
                            case ATTACK1:
                                switch (actionType) {
                                    case 15:
                                        switch (timer) {
                                            case 4:
                                            case 5:
                                                super.setParts(true, (byte) 21, (byte) 127);
                                                break;
                                            case 6:
                                            case 7:
                                                super.setParts(true, (byte) 22, (byte) 127);
                                                break;
                                        }
                                        break;
                                    case 18:
                                        if (timer > 10) {
                                            LevelScreen.enemyBullets[0].place(LevelScreen.enemyBullets[0].posX, LevelScreen.enemyBullets[0].posY, 21);
                                        }
                                        break;
                                }
                                break;
                            case ATTACK2:
                                switch (actionType) {
                                    case 10:
                                        if (k == 4) {
                                            super.setPart((byte) 21);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        switch (k) {
                                            case 0:
                                            case 1:
                                            case 10:
                                                super.setPart((byte) (21 + (k == 0 ? 0 : 1)));
                                                break;
                                        }
                                        // Type 12 ATTACK2 always sets part 23, with a second part
                                        // 24 at k 7 and 25 at k 8.
                                        super.setParts(true, (byte) 23, k == 7 ? (byte) 24 : k == 8 ? (byte) 25 : (byte) 127);
                                        return;
                                    case 13:
                                        if (k > 2) {
                                            if (GameUtil.inRange(k, 4, 6)) {
                                                // Type 13 ATTACK2 draws effect image -26 80 pixels
                                                // ahead from k 3 on, plus a second one 70 pixels
                                                // ahead for k 4 to 6, 41 pixels below posY in screen
                                                // space.
                                                GameUtil.drawEffect(SpriteSheet.effects.image(-26), posX + (facingRight ? 70 : -70) - GameUtil.camera.left(),
                                                        posY - GameUtil.camera.top() + 41, facingRight ? 40 : 36, facingRight ? 2 : 0);
                                            }
                                            GameUtil.drawEffect(SpriteSheet.effects.image(-26), posX + (facingRight ? 80 : -80) - GameUtil.camera.left(),
                                                    posY - GameUtil.camera.top() + 41, facingRight ? 40 : 36, facingRight ? 2 : 0);
                                            super.setParts(true, (byte) (21 + (k & 1)), (byte) 24);
                                            return;
                                        }
                                        break;
                                    case 14:
                                        if (k > 12 && k % 2 == 1) {
                                            super.setParts(true, (byte) 21, (byte) 127);
                                        }
                                        break;
                                    case 15:
                                        if (timer > 1) {
                                            // Type 15 ATTACK2 layers up to four parts, 29 to 32:
                                            // (timer − 2) / 2 of them are set, so timer 6 sets 29
                                            // and 30 and timer 10 or more sets all four.
                                            for (int xw = 0; xw < 4; xw++) {
                                                if ((timer - 2) / 2 > xw) {
                                                    super.setParts(true, (byte) (xw + 29), (byte) 127);
                                                }
                                            }
                                        }
                                        switch (timer) {
                                            case 16:
                                                GameUtil.setFlash(true, 16777215);
                                                break;
                                            case 17:
                                                GameUtil.setFlash(false, 0);
                                                break;
                                        }
                                        if (timer > 16 && timer < 25) {
                                            super.setParts(true, (byte) (24 + (timer - 16) / 2), (byte) 127);
                                        }
                                        if (timer > 24 && timer < 31) {
                                            super.setParts(true, (byte) (26 + (timer - 25) / 2), (byte) 127);
                                        }
                                        break;
                                    case 16:
                                        // Type 16 ATTACK2 sets part 21 + (k − 11) for k 11 to 19.
                                        switch (k) {
                                            case 11:
                                                super.setParts(true, (byte) 21, (byte) 0);
                                                return;
                                            case 12:
                                                super.setParts(true, (byte) 22, (byte) 0);
                                                return;
                                            case 13:
                                                super.setParts(true, (byte) 23, (byte) 0);
                                                return;
                                            case 14:
                                                super.setParts(true, (byte) 24, (byte) 0);
                                                return;
                                            case 15:
                                                super.setParts(true, (byte) 25, (byte) 0);
                                                return;
                                            case 16:
                                                super.setParts(true, (byte) 26, (byte) 0);
                                                return;
                                            case 17:
                                                super.setParts(true, (byte) 27, (byte) 0);
                                                return;
                                            case 18:
                                                super.setParts(true, (byte) 28, (byte) 0);
                                                break;
                                            case 19:
                                                super.setParts(true, (byte) 29, (byte) 0);
                                                return;
                                        }
                                        break;
                                }
                                break;
                            case ATTACK3:
                                switch (actionType) {
                                    case 10:
                                        switch (k) {
                                            case 4:
                                            case 6:
                                                super.setParts(true, (byte) 21, (byte) 127);
                                                return;
                                        }
                                        break;
                                    case 11:
                                        if (GameUtil.inRange(k, 6, 9)) {
                                            super.setParts(true, (byte) 21, (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 12:
                                        switch (k) {
                                            case 2:
                                            case 4:
                                            case 6:
                                                super.setParts(true, (byte) 22, (byte) 23);
                                                return;
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.setParts(true, (byte) 24, (byte) 25);
                                                return;
                                            case 8:
                                            case 9:
                                            case 10:
                                                return;
                                            default:
                                                // Type 12 ATTACK3 sets part 22 at k 1 and 21 on
                                                // other unlisted ticks, and nothing on k 8 to 10.
                                                super.setPart(k == 1 ? (byte) 22 : (byte) 21);
                                                return;
                                        }
                                    case 13:
                                        if (k > 2) {
                                            int glow = 0;
                                            switch (k) {
                                                case 3:
                                                case 8:
                                                case 14:
                                                case 19:
                                                    glow = 1;
                                                    break;
                                                case 4:
                                                case 7:
                                                case 13:
                                                case 18:
                                                case 20:
                                                    glow = 2;
                                                    break;
                                                case 5:
                                                    glow = 3;
                                                    break;
                                            }
                                            // Type 13 ATTACK3 alternates parts 21 and 22 by k's
                                            // low bit and adds a glow part 23 to 25 on the listed
                                            // ticks.
                                            super.setParts(true, (byte) (21 + (k & 1)), (byte) (glow > 0 ? glow + 22 : 127));
                                            return;
                                        }
                                        break;
                                    case 15:
                                        switch (k) {
                                            case 6:
                                            case 7:
                                            case 14:
                                            case 15:
                                                super.setParts(true, (byte) 22, (byte) 21);
                                                break;
                                            case 8:
                                            case 9:
                                            case 12:
                                            case 13:
                                                super.setParts(true, (byte) 23, (byte) 21);
                                                break;
                                            case 10:
                                            case 11:
                                                super.setParts(true, (byte) 24, (byte) 21);
                                                break;
                                        }
                                        break;
                                    case 16:
                                        if (k == 7) {
                                            super.setParts(true, (byte) 21, (byte) 127);
                                            return;
                                        }
                                        break;
                                }
                                break;
                            default:
                                if (actionType == 12) {
                                    switch (shownState) {
                                        case WALK:
                                            super.setPart(k < 2 ? (byte) 21 : (byte) 22);
                                            return;
                                        case STAND:
                                        case 9:
                                            super.setPart((byte) 21);
                                            return;
                                    }
                                }
                                break;
                        }
                        break shared;
                    // Types 61, 63 and 101 to 103 go straight to the flinch and death parts below.
                    case 61:
                    case 63:
                    case 101:
                    case 102:
                    case 103:
                        break;
                    case 62:
                    case 64:
                    case 65:
                    case 66:
                    case 71:
                    case 100:
                        switch (actionType) {
                            case 13:
                                if (shownState == 0) {
                                    super.setParts(true, (byte) 21, (byte) 127);
                                    return;
                                }
                                break;
                            case 64:
                                if (shownState == 0) {
                                    if (k < 12) {
                                        // Type 64 in state 0 steps through parts 21 to 24 every
                                        // three ticks while k is below 12.
                                        super.setPart((byte) (21 + k / 3));
                                        return;
                                    }
                                    super.setParts(true, (byte) (21 + (k < 14 ? 0 : 1)), (byte) 127);
                                    return;
                                }
                                break;
                            case 65:
                                switch (shownState) {
                                    case 0:
                                        if (k < 3) {
                                            super.setPart((byte) (k + 21));
                                            return;
                                        }
                                        super.setParts(true, (byte) 24, (byte) 127);
                                        return;
                                    case 2:
                                        if (GameUtil.inRange(k, 6, 9)) {
                                            super.setParts(true, (byte) (21 + (k - 6)), (byte) 127);
                                            return;
                                        }
                                        break;
                                }
                                break;
                            case 66:
                                switch (shownState) {
                                    case 0:
                                        switch (k) {
                                            case 3:
                                            case 5:
                                            case 7:
                                                super.setPart((byte) 23);
                                                return;
                                        }
                                        break;
                                    case WALK:
                                    case RETREAT:
                                        if (GameUtil.inRange(k, 1, 4)) {
                                            // Type 66 walking sets part 21 + k / 2 for k 1 to 4:
                                            // 21, 22, 22 and 23.
                                            super.setParts(true, (byte) (21 + (k >> 1)), (byte) 127);
                                            return;
                                        }
                                        break;
                                    case 2:
                                        if (k > 5) {
                                            if (k == 7) {
                                                super.setPart((byte) 22);
                                                return;
                                            }
                                            super.setParts(true, (byte) (21 + (k - 6)), (byte) 127);
                                            return;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 67:
                        break shared;
                    case 68:
                    case 69:
                    case 104:
                        switch (state) {
                            case 2:
                                if (timer == 7) super.setParts(true, (byte) 21, (byte) 127);
                                if (timer == 8) super.setParts(true, (byte) 22, (byte) 127);
                                break;
                        }
                        break parts;
                    case 70:
                    case 72:
                    case 106:
                        switch (state) {
                            case 2:
                                if (timer == 7) super.setParts(true, (byte) 21, (byte) 127);
                                if (timer == 8) super.setParts(true, (byte) 22, (byte) 127);
                                break;
                        }
                        break parts;
                    default:
                        break parts;
                }
                // Shared flinch and death parts: in states 3 and 10, k 0 and 1 set parts 21 and 22
                // and k 2 passes 127 instead; state 4 sets part 21 after its first tick.
                switch (shownState) {
                    case 3:
                    case 10:
                        if (k < 3) {
                            super.setParts(true, (byte) (k == 2 ? 127 : k + 21), (byte) 127);
                            return;
                        }
                        break;
                    case 4:
                        if (k > 0) {
                            super.setParts(true, (byte) 21, (byte) 127);
                            return;
                        }
                        break;
                }
                break parts;
            }
            switch (state) {
                case 2:
                    // State 2 parts for types reaching this block: timers 2 to 5 give 21 to 24 and
                    // timers 6 to 8 give 21 to 23.
                    if (timer < 6 && timer > 1) {
                        super.setParts(true, (byte) (21 + (timer - 2)), (byte) 127);
                        break;
                    }
                    if (timer >= 6 && timer < 9) {
                        super.setParts(true, (byte) (21 + (timer - 6)), (byte) 127);
                    }
                    break;
            }
        }
        // Part 0 is set on every path that did not return earlier; the switches below then add
        // type 71's and the boss group's state-based parts.
        super.setPart((byte) 0);
        switch (actionType) {
            case 71:
                switch (state) {
                    case 2:
                        switch (timer) {
                            case 2:
                            case 4:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                        }
                        break;
                    case 17:
                        switch (timer) {
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 8:
                            case 12:
                            case 16:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 9:
                            case 13:
                            case 17:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                        }
                        break;
                }
                break;
        }
        switch (state) {
            case ATTACK1:
                switch (actionType) {
                    case 18:
                        switch (timer) {
                            case 13:
                            case 14:
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 15:
                            case 16:
                            case 19:
                            case 20:
                            case 23:
                            case 24:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                        }
                        break;
                    case 19:
                        if (timer >= 13 && timer <= 17) {
                            super.setParts(true, (byte) (21 + timer - 13), (byte) 127);
                        }
                        break;
                }
                break;
            case ATTACK2:
                switch (actionType) {
                    case 14:
                        // Type 14 ATTACK2 sets parts 22 to 26 for k 17 to 21 and again for k 22 to
                        // 26.
                        if (k >= 17 && k <= 21) {
                            super.setParts(true, (byte) (k + 22 - 17), (byte) 127);
                        }
                        if (k >= 22 && k <= 26) {
                            super.setParts(true, (byte) (k + 22 - 22), (byte) 127);
                        }
                        break;
                    case 15:
                        if (timer > 9 && timer < 16) {
                            super.setParts(true, (byte) (21 + (timer - 10) / 2), (byte) 127);
                        }
                        break;
                    case 18:
                        switch (timer) {
                            case 14:
                            case 15:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 16:
                            case 17:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                            case 18:
                            case 19:
                                super.setParts(true, (byte) 23, (byte) 127);
                                break;
                        }
                        break;
                    case 19:
                        switch (timer) {
                            case 11:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 12:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                            default:
                                if (timer >= 13 && timer <= 24) {
                                    super.setParts(true, (byte) (21 + (timer - 13) / 2), (byte) 127);
                                }
                                break;
                        }
                        break;
                }
                break;
            case ATTACK3:
                switch (actionType) {
                    case 14:
                        switch (timer) {
                            case 19:
                            case 20:
                                super.setParts(true, (byte) 21, (byte) 127);
                                break;
                            case 21:
                            case 22:
                                super.setParts(true, (byte) 22, (byte) 127);
                                break;
                        }
                        break;
                    case 18:
                        // Type 18 ATTACK3 sets part 21 on timers 13, 14, 27 and 28 and alternates
                        // 22 and 23 between 15 and 26, then adds parts 24 to 26 on the listed
                        // timers.
                        if (timer != 13 && timer != 14 && timer != 27 && timer != 28) {
                            if (timer >= 15 && timer <= 26) {
                                super.setParts(true, (byte) (22 + (timer - 15) / 2 % 2), (byte) 127);
                            }
                        } else {
                            super.setParts(true, (byte) 21, (byte) 127);
                        }
                        switch (timer) {
                            case 15:
                            case 16:
                                super.setParts(true, (byte) 24, (byte) 127);
                                break;
                            case 17:
                            case 18:
                            case 21:
                            case 22:
                                super.setParts(true, (byte) 25, (byte) 127);
                                break;
                            case 19:
                            case 20:
                                super.setParts(true, (byte) 26, (byte) 21);
                                break;
                            case 23:
                            case 24:
                                super.setParts(true, (byte) 26, (byte) 127);
                                break;
                        }
                        break;
                    case 19:
                        if (timer >= 11 && timer <= 28) {
                            // On odd timers from 11 to 28 part 27 is set before the main part 21 +
                            // (timer − 11) / 2.
                            if (timer % 2 == 1) super.setParts(true, (byte) 27, (byte) 127);
                            super.setParts(true, (byte) (21 + (timer - 11) / 2), (byte) 127);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Frees the sprite data built by initSprites through Actor.releaseSprites.
     */
    protected final void release() {
        super.releaseSprites();
    }

    /**
     * Called once per game update for this actor: revives an inactive actor when the respawn rules
     * allow, updates alerted, charges attacks for the boss group, then runs updateAi, advanceFrame
     * and setFrameOffsets. Afterwards it clamps large bosses against walls and moves the actor off
     * solid tiles near the top and bottom of the map.
     */
    protected final void update() {
        if (!active) {
            // Inactive actors stay down unless their slot is above 7 and escorts are cleared; they
            // wait while the slot 7 actor has no health, counting only while it has some, until
            // respawnTicks exceeds 32.
            if (monsterSlot <= 7 || !LevelScreen.escortsCleared) return;
            if (LevelScreen.monsters[7].health <= 0 || ++respawnTicks <= 32) return;
            // respawn into the scene after a pause
            setTypeAndFacing(actionType, GameUtil.oneIn(2));
            // The respawn point comes from LevelScreen.spawnX and spawnY for this slot with a
            // random facing; activate(false) keeps the slot and marks the actor as an escort, and
            // the rest of this call then runs as a normal update.
            int x = LevelScreen.spawnX(monsterSlot);
            activate(false, x, LevelScreen.spawnY(monsterSlot, x), monsterSlot);
        }
        // Boss-group actors become alerted once on screen; others when hurt, when aligned while
        // walking or standing, or on an odd walking tick with oneIn(4) odds.
        if (!alerted) {
            switch (actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                    alerted = isOnScreen();
                    break;
                default:
                    if (health < maxHealth()) {
                        alerted = true;
                        break;
                    }
                    switch (state) {
                        case WALK:
                            if ((moveTicks & 1) == 1 && GameUtil.oneIn(1 << speedTier())) {
                                alerted = true;
                                break;
                            }
                            // fall through
                        case STAND:
                            if (isAligned()) alerted = true;
                            break;
                    }
                    break;
            }
        }
        switch (actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                // A boss-group actor that has not noticed the hero does nothing else this call: no
                // charge, no AI and no frame change.
                if (!alerted) return;
                if (attackCharge <= speedTier() << 2) attackCharge++;
                super.easeShownHealth();
                break;
        }
        switch (actionType) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                // Large bosses remember x before moving so LevelScreen.clampToWall can judge the
                // move from savedX to the new posX.
                savedX = posX;
                break;
        }
        updateAi();
        advanceFrame();
        setFrameOffsets();
        switch (actionType) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                posX = (short) LevelScreen.clampToWall(savedX, posX);
                break;
        }
        // Near the top, posY below 160, the tile one row above the actor's cell is tested and a
        // solid one pushes the actor down 8 pixels; at 640 or more a solid tile pushes it up.
        // Shift binds looser than subtraction: posX 100, mapTop 0 and posY 72 give x 12, y 9 and
        // index 12 + 8 × columns.
        if (posY < 160) {
            int x = posX >> 3;
            int y = posY - LevelScreen.mapTop >> 3;
            // The index is checked against the tiles array before LevelScreen.isSolid reads it.
            if (x + (y - 1) * LevelScreen.columns < LevelScreen.tiles.length && x + (y - 1) * LevelScreen.columns >= 0) {
                if (LevelScreen.isSolid(x + (y - 1) * LevelScreen.columns)) {
                    posY += 8;
                    super.updateRow();
                }
            } else {
                new StringBuffer().append("m_nX").append(posX).toString();
                new StringBuffer().append("m_nY").append(posY).toString();
                new StringBuffer().append("总行数：").append(LevelScreen.rows).toString();
                new StringBuffer().append("列：").append(LevelScreen.columns).toString();
                new StringBuffer().append("x:").append(x).toString();
                new StringBuffer().append("y:").append(y).toString();
            }
        }
        if (posY >= 640) {
            int x = posX >> 3;
            int y = posY - LevelScreen.mapTop >> 3;
            // An index outside the tiles array ends the update without a push.
            if (x + (y - 1) * LevelScreen.columns >= LevelScreen.tiles.length || x + (y - 1) * LevelScreen.columns < 0) {
                new StringBuffer().append("m_nX").append(posX).toString();
                new StringBuffer().append("m_nY").append(posY).toString();
                new StringBuffer().append("总行数：").append(LevelScreen.rows).toString();
                new StringBuffer().append("列：").append(LevelScreen.columns).toString();
                new StringBuffer().append("x:").append(x).toString();
                new StringBuffer().append("y:").append(y).toString();
                return;
            }
            if (LevelScreen.isSolid(x + (y - 1) * LevelScreen.columns)) {
                posY -= 8;
                super.updateRow();
            }
        }
    }

    /**
     * Asks the current frame's sprite whether it is visible at the drawn position: posX plus
     * offsetX, or minus offsetX when facing left, and posY plus offsetY minus baseOffset. The
     * frame is looked up as sprites[actionDataId − firstDataId], and 40 or 36 is passed by facing.
     */
    public final boolean isOnScreen() {
        prevActionId = actionId;
        actionId = actionDataId;
        if (sprites.length < actionDataId - firstDataId || actionDataId - firstDataId < 0) {
            new StringBuffer().append(sprites.length).append(":").append(actionDataId - firstDataId).append("  ACTION_DATA_ID:").append(actionDataId)
                    .append("  PretestID:").append(prevActionId).append(" roleAction:").append(state).toString();
        }
        // baseOffset is subtracted from y, so a larger value lifts the tested position.
        return sprites[actionDataId - firstDataId].isOnScreen(posX + (facingRight ? (int) offsetX : -offsetX), posY + offsetY - baseOffset, facingRight ? 40 : 36);
    }

    /**
     * Tests whether hero bullet slotIdx overlaps this hittable, on-screen actor, with a box chosen
     * by the bullet's timer: 30 a 40-pixel strip near the bullet, 28 a reach and span set by its
     * facing, 16 and 24 a box in 8-pixel tiles around it, and any other timer only an exact
     * overlap.
     */
    public final boolean canAttack(int slotIdx) {
        if (active && !invincible && isOnScreen()) {
            int reach = 0;
            int span = 0;
            int height = 0;
            int dy = LevelScreen.bullets[slotIdx].posY - posY;
            if (LevelScreen.bullets[slotIdx].timer == 30) {
                // Timer 30: the strip starts 32 pixels behind the bullet against the hero's facing
                // and runs 40 pixels on, and dy shifted by 43 must be within 8.
                int baseX = LevelScreen.bullets[slotIdx].posX + (LevelScreen.player.facingRight ? -32 : 32);
                dy += 43;
                if (Math.abs(dy) <= 8 && GameUtil.inRange(posX, baseX, baseX + (LevelScreen.player.facingRight ? 40 : -40))) return true;
                return false;
            }
            if (LevelScreen.bullets[slotIdx].timer == 28) {
                // Example for facing 2 with the hero facing right: baseX is the bullet's x minus
                // 40, the actor must lie from there to 72 pixels further right, and dy + 30 must
                // be within 16.
                switch (LevelScreen.bullets[slotIdx].facing) {
                    case 0:
                        reach = 64;
                        span = 32;
                        break;
                    case 1:
                        reach = 56;
                        span = 48;
                        break;
                    case 2:
                        reach = 40;
                        span = 72;
                        break;
                    case 3:
                        reach = 16;
                        span = 80;
                        break;
                    case 4:
                        reach = 16;
                        span = 64;
                        break;
                }
                int baseX = LevelScreen.bullets[slotIdx].posX + (LevelScreen.player.facingRight ? -reach : reach);
                dy += 30;
                if (Math.abs(dy) <= 16 && GameUtil.inRange(posX, baseX, baseX + (LevelScreen.player.facingRight ? span : -span))) return true;
                return false;
            }
            int dx = LevelScreen.bullets[slotIdx].posX - posX;
            // Timer 16 accepts dx within 48 and dy within 24; timer 24 the same width and dy
            // within 16.
            switch (LevelScreen.bullets[slotIdx].timer) {
                case 16:
                    span = 6;
                    height = 3;
                    break;
                case 24:
                    span = 6;
                    height = 2;
                    break;
            }
            // 攻击距离判断
            if (Math.abs(dx) <= span << 3 && Math.abs(dy) <= height << 3) return true;
            return false;
        }
        return false;
    }

    /**
     * Hittable when active, not invincible and on screen; the flinch state 3 blocks the hit unless
     * ignoreShield is set.
     */
    public final boolean canHit(boolean ignoreShield) {
        if (active && !invincible && isOnScreen() && (ignoreShield || state != 3)) return true;
        return false;
    }

    /**
     * Whether the hero's current blow reaches this actor: within one row, and horizontal distance
     * at most a per-type width plus a reach from the hero's state and timer. Example: type 17
     * against hero state 3 allows 32 + 80 = 112 pixels; hero state 9 at timer 2 uses width 0 and
     * reach 72.
     */
    public final boolean isNear() {
        if (active && !invincible && Math.abs(row - LevelScreen.player.row) <= 1) {
            int ox = Math.abs(posX - LevelScreen.player.posX);
            int threshold;
            if (LevelScreen.player.state != 9 || LevelScreen.player.timer != 2) {
                switch (actionType) {
                    case 10:
                        threshold = 40;
                        break;
                    case 11:
                    case 12:
                    case 61:
                    case 62:
                    case 63:
                    case 67:
                    case 68:
                    case 69:
                    case 71:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 106:
                        threshold = 16;
                        break;
                    case 13:
                    case 19:
                    case 30:
                        threshold = 24;
                        break;
                    case 14:
                        threshold = 16;
                        break;
                    case 15:
                        threshold = 16;
                        break;
                    case 16:
                        threshold = 16;
                        break;
                    case 17:
                        threshold = 32;
                        break;
                    case 18:
                        threshold = 16;
                        break;
                    case 64:
                    case 65:
                    case 66:
                    case 70:
                    case 72:
                        threshold = 8;
                        break;
                    default:
                        threshold = 0;
                        break;
                }
            } else {
                threshold = 0;
            }
            int heroReach;
            switch (LevelScreen.player.state) {
                case 3:
                case 4:
                case 6:
                    heroReach = 80;
                    break;
                case 5:
                case 7:
                    heroReach = 64;
                    break;
                case 8:
                    heroReach = 56;
                    break;
                case 9:
                    switch (LevelScreen.player.timer) {
                        case 0:
                        case 2:
                            heroReach = 72;
                            break;
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                            heroReach = 48;
                            break;
                        case 13:
                            heroReach = 64;
                            break;
                        default:
                            heroReach = 0;
                            break;
                    }
                    break;
                case 10:
                    switch (LevelScreen.player.timer) {
                        case 6:
                        case 12:
                            heroReach = 80;
                            break;
                        case 9:
                        case 15:
                            heroReach = 64;
                            break;
                        default:
                            heroReach = 0;
                            break;
                    }
                    break;
                default:
                    heroReach = 0;
                    break;
            }
            if (ox <= threshold + heroReach) return true;
        }
        return false;
    }

    /**
     * Adds a side test to isNear: the actor counts as in front when at the hero's x or on the side
     * he faces. With reverse true it must be in front, with false strictly behind; handleCommand
     * passes false only for command 5.
     */
    public final boolean isNearFacing(boolean reverse) {
        if (isNear() && !(reverse ^ (LevelScreen.player.facingRight ? posX >= LevelScreen.player.posX : posX <= LevelScreen.player.posX))) return true;
        return false;
    }

    /**
     * Applies one hero hit: attackDamage, doubled when hitType 1, 2 or 3 matches height class 2, 3
     * or 1. Boss-group types restart health easing and may lose a bar, type 11 stops at 1 health
     * and turns invincible, and hitType 4 takes all health from other types. It returns whether
     * damage was doubled, even when health was already 0 and nothing was applied.
     */
    public final boolean applyHit(byte hitType) {
        boolean doubleDamage;
        switch (hitType) {
            case 1:
                doubleDamage = getHeightClass() == 2;
                break;
            case 2:
                doubleDamage = getHeightClass() == 3;
                break;
            case 3:
                doubleDamage = getHeightClass() == 1;
                break;
            default:
                doubleDamage = false;
                break;
        }
        if (health > 0) {
            switch (actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30:
                    healthEaseStep = 0;
                    shownHealth = health;
                    break;
            }
            // Shifting by one doubles the damage, so an attackDamage of 30 takes 60.
            health -= LevelScreen.player.attackDamage << (doubleDamage ? 1 : 0);
            if (health < 0) health = 0;
            // One hit effect is launched per hit at Platform.nextEffectSlot, tagged with this
            // actor's slot.
            LevelScreen.effects[Platform.nextEffectSlot].launch(monsterSlot);
            switch (actionType) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 30: {
                    int hpPerBar = 0;
                    switch (actionType) {
                        case 10:
                            hpPerBar = GameUtil.scale(500);
                            break;
                        case 11:
                            if (health <= 0) {
                                invincible = true;
                                health = 1;
                            }
                            hpPerBar = GameUtil.scale(425);
                            break;
                        case 12:
                            hpPerBar = GameUtil.scale(1000);
                            break;
                        case 13:
                            hpPerBar = GameUtil.scale(1350);
                            break;
                        case 14:
                            hpPerBar = GameUtil.scale(1000);
                            break;
                        case 15:
                            hpPerBar = GameUtil.scale(500);
                            break;
                        case 16:
                            hpPerBar = GameUtil.scale(500);
                            break;
                        case 17:
                            hpPerBar = GameUtil.scale(1500);
                            break;
                        case 18:
                            hpPerBar = GameUtil.scale(500);
                            break;
                        case 19:
                            hpPerBar = GameUtil.scale(500);
                            break;
                        case 30:
                            hpPerBar = GameUtil.scale(500);
                            break;
                    }
                    // drop to the next health bar once this one is empty
                    if (healthBarsLeft > 1 && health - (healthBarsLeft - 1) * hpPerBar <= 0) healthBarsLeft--;
                    break;
                }
                default:
                    if (hitType == 4) health = 0;
                    break;
            }
        }
        return doubleDamage;
    }

    /**
     * Entry point for a hero command: returns false when the actor is not near on the required
     * side, otherwise applies a plain hit and moves it to the matching reaction state. An actor
     * without health goes to state 10 and returns early for most commands, and FROZEN is broken
     * into STAND before any reaction.
     */
    public final boolean handleCommand(byte cmd) {
        // Command 2 makes an actor in state 6 hittable first; isNear rejects invincible actors, so
        // this must come before the side test.
        if (cmd == 2 && state == 6) invincible = false;
        if (!isNearFacing(cmd != 5)) return false;
        applyHit((byte) 0);
        switch (cmd) {
            case 0:
            case 1:
            case 7:
                if (health <= 0) {
                    setState((byte) 10);
                    return true;
                }
                break;
        }
        if (state == FROZEN) setState(STAND);
        // 0 flinches by chance, 1 launches into state 6 or flinches, 2 knocks into state 7 or
        // flinches, 3 sets the hero's hitFlag and enters state 8, 4 and 5 force state 3, 6 throws
        // an actor in state 8 into state 7 or sets it beside the hero, 7 picks state 3 or 9 by the
        // hero's timer, and 8 forces state 10.
        switch (cmd) {
            case 0:
                if (shouldFlinch()) setState((byte) 3);
                break;
            case 1:
                // canAdvance(true, false) refuses every boss-group type, so only regular types can
                // be launched.
                if (canAdvance(true, false)) {
                    LevelScreen.player.launchedEnemy = true;
                    setState((byte) 6);
                    break;
                }
                if (shouldFlinch()) setState((byte) 3);
                break;
            case 2:
                // canAdvance(false, true) refuses every regular type, so outside state 6 only
                // boss-group types can be knocked into state 7, which setState turns into 10; an
                // actor already in state 6 is always knocked.
                if (!canAdvance(false, true) && state != 6) {
                    if (health <= 0) {
                        setState((byte) 10);
                        return true;
                    }
                    if (shouldFlinch()) setState((byte) 3);
                    break;
                }
                LevelScreen.player.knockedEnemyBack = true;
                setState((byte) 7);
                break;
            case 3:
                LevelScreen.player.hitFlag = true;
                setState((byte) 8);
                break;
            case 4:
                if (state != 8) {
                    if (health <= 0) {
                        setState((byte) 10);
                        return true;
                    }
                    setState((byte) 3);
                }
                break;
            case 5:
                if (health <= 0) {
                    setState((byte) 10);
                    return true;
                }
                setState((byte) 3);
                break;
            case 6:
                if (state == 8 && canAdvance(false, false)) {
                    setState((byte) 7);
                    break;
                }
                if (state == 8) {
                    // When a held actor is not thrown it is set to the hero's x and moved up to 6
                    // steps the way he faces, skipping any step while blocked.
                    posX = LevelScreen.player.posX;
                    for (int i = 0; i < 6; i++) {
                        if (!super.isBlocked(true)) super.adjust(LevelScreen.player.facingRight ? (byte) 3 : (byte) 2);
                    }
                }
                if (health <= 0) {
                    setState((byte) 10);
                    return true;
                }
                setState((byte) 3);
                break;
            case 7:
                setState(LevelScreen.player.timer == 9 ? (byte) 3 : (byte) 9);
                break;
            case 8:
                setState((byte) 10);
                break;
        }
        return true;
    }

    /**
     * True when GameUtil.percent(p) returns false, with p per type; types with no case pass 0.
     */
    private boolean shouldFlinch() {
        int p;
        switch (actionType) {
            case 10:
                p = 70;
                break;
            case 14:
                p = 70;
                break;
            case 15:
                p = 70;
                break;
            case 16:
            case 18:
            case 19:
            case 30:
                p = 70;
                break;
            case 17:
                p = 100;
                break;
            case 62:
                p = 8;
                break;
            case 63:
                p = 5;
                break;
            case 66:
                p = 15;
                break;
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                p = 20;
                break;
            default:
                p = 0;
                break;
        }
        if (!GameUtil.percent(p)) return true;
        return false;
    }

    /**
     * Height class 1 to 3 that applyHit matches against hitType; unlisted types get 0, which no
     * hitType matches.
     */
    private int getHeightClass() {
        switch (actionType) {
            case 10:
            case 62:
            case 64:
            case 67:
            case 68:
            case 70:
                return 3;
            case 11:
            case 17:
            case 61:
            case 65:
            case 69:
                return 2;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 30:
            case 63:
            case 66:
            case 71:
            case 72:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Scaled starting health per type. Scripted types return 1 or 50 unscaled, and any unlisted
     * type returns 1 unscaled.
     */
    private short maxHealth() {
        int p;
        switch (actionType) {
            case 10:
                p = 1500;
                break;
            case 11:
                p = 1250;
                break;
            case 14:
                p = 3000;
                break;
            case 15:
                p = 1500;
                break;
            case 16:
                p = 1500;
                break;
            case 17:
                p = 4500;
                break;
            case 18:
                p = 1500;
                break;
            case 19:
                p = 1500;
                break;
            case 30:
                p = 1500;
                break;
            case 62:
                p = 100;
                break;
            case 63:
                p = 200;
                break;
            case 66:
                p = 200;
                break;
            case 67:
                p = 200;
                break;
            case 68:
                p = 200;
                break;
            case 69:
                p = 200;
                break;
            case 70:
                p = 200;
                break;
            case 71:
                p = 200;
                break;
            case 72:
                p = 200;
                break;
            case 100:
            case 102:
            case 104:
                return 1;
            case 101:
            case 103:
            case 106:
                return 50;
            default:
                return 1;
        }
        return (short) GameUtil.scale(p);
    }

    /**
     * bossesResist refuses the boss group and othersResist refuses the rest; otherwise the result
     * is the negation of GameUtil.percent(p), with p 0 for unlisted types.
     */
    private boolean canAdvance(boolean bossesResist, boolean othersResist) {
        switch (actionType) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
                if (bossesResist) return false;
                break;
            default:
                if (othersResist) return false;
                break;
        }
        int p;
        switch (actionType) {
            case 14:
            case 18:
            case 19:
            case 30:
                p = 60;
                break;
            case 15:
                p = 50;
                break;
            case 16:
                p = 50;
                break;
            case 17:
                p = 60;
                break;
            case 62:
                p = 15;
                break;
            case 63:
                p = 10;
                break;
            case 66:
                p = 25;
                break;
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                p = 20;
                break;
            default:
                p = 0;
                break;
        }
        return !GameUtil.percent(p);
    }

    /**
     * Draws the boss health HUD for scenes 11 to 17, each with its own portrait point, bar origin,
     * widths and health per bar; other scenes draw nothing.
     */
    public final void paintHud(Graphics gfx) {
        switch (GameController.sceneId) {
            case 11:
                drawHpBar(gfx, 6, 266, 29, 276, 210, 210, GameUtil.scale(500), GameUtil.scale(500));
                return;
            case 12:
                drawHpBar(gfx, 1, 261, 27, 266, 212, 212, GameUtil.scale(500), GameUtil.scale(500));
                break;
            case 13:
                drawHpBar(gfx, 1, 261, 40, 271, 199, 199, GameUtil.scale(500), GameUtil.scale(500));
                return;
            case 14:
                drawHpBar(gfx, 1, 266, 42, 266, 197, 197, GameUtil.scale(1000), GameUtil.scale(1000));
                return;
            case 15:
                drawHpBar(gfx, 1, 261, 32, 271, 207, 207, GameUtil.scale(500), GameUtil.scale(500));
                return;
            case 16:
                drawHpBar(gfx, 1, 261, 46, 271, 193, 193, GameUtil.scale(500), GameUtil.scale(500));
                return;
            case 17:
                drawHpBar(gfx, 1, 261, 58, 271, 181, 181, GameUtil.scale(1500), GameUtil.scale(1500));
                return;
        }
    }

    /**
     * While the actor is active and alerted it draws the scene portrait and three stacked bars 14
     * pixels apart; otherwise, until the level is cleared, it draws four short frame lines near
     * the bottom left.
     */
    private void drawHpBar(Graphics gfx, int x, int y, int barX, int barY, int barWidth, int thirdBarWidth, int barHealth, int thirdBarHealth) {
        if (active && alerted) {
            // segment is the capacity of the bar being drained: thirdBarHealth while three remain,
            // else barHealth. hpInBar and prevInBar are the current and shown health within that
            // bar: with two bars left and health barHealth + 120, hpInBar is 120.
            int segment = healthBarsLeft == 3 ? thirdBarHealth : barHealth;
            int hpInBar = health - (healthBarsLeft - 1) * barHealth;
            int prevInBar = shownHealth - (healthBarsLeft - 1) * barHealth;
            switch (GameController.sceneId) {
                case 11:
                    // Anchor 20 is TOP | LEFT in MIDP Graphics; the default case uses 6, LEFT |
                    // VCENTER.
                    gfx.drawImage(GameUtil.spriteSheet.image(12), x, y, 20);
                    break;
                case 12:
                    gfx.drawImage(GameUtil.spriteSheet.image(9), x, y, 20);
                    break;
                case 13:
                    gfx.drawImage(GameUtil.spriteSheet.image(8), x, y, 20);
                    break;
                case 14:
                    gfx.drawImage(GameUtil.spriteSheet.image(7), x, y, 20);
                    break;
                case 15:
                    gfx.drawImage(GameUtil.spriteSheet.image(11), x, y, 20);
                    break;
                case 16:
                    gfx.drawImage(GameUtil.spriteSheet.image(6), x, y, 20);
                    break;
                case 17:
                    gfx.drawImage(GameUtil.spriteSheet.image(10), x, y, 20);
                    break;
                default:
                    gfx.drawImage(GameUtil.spriteSheet.image(-1 + (GameController.sceneId - 11)), x, y, 6);
                    break;
            }
            // three stacked bars; the current one is drawn partly filled
            for (int ii = 0; ii < 3; ii++) {
                // Bar ii is drawn at barY + 14 × ii, and the third one, index 2, uses
                // thirdBarWidth.
                drawFrameBox(barX, barY + ii * 14, ii == 2 ? thirdBarWidth : barWidth, 5060140, 2359303);
                drawBar(barX, barY + ii * 14, ii == 2 ? thirdBarWidth : barWidth, 4458501);
                // Bar number ii + 1 equal to healthBarsLeft is the one being drained: its gauge
                // uses the flash colour when healthEaseStep is odd and its meter shows hpInBar.
                // Bars below it are drawn full, and bars above it get only the frame and
                // background.
                if (ii + 1 == healthBarsLeft) {
                    drawGauge(barX, barY + ii * 14, prevInBar, segment, ii == 2 ? thirdBarWidth : barWidth, (healthEaseStep & 1) == 1 ? Colors.gaugeFlashColor : Colors.gaugeColor);
                    drawMeter(true, hpInBar, ii == 2 ? thirdBarHealth : barHealth, ii == 2 ? thirdBarWidth : barWidth, barX, barY + ii * 14);
                } else if (ii + 1 < healthBarsLeft) {
                    drawMeter(true, barHealth, barHealth, barWidth, barX, barY + ii * 14);
                }
            }
            return;
        }
        if (!LevelScreen.levelCleared) {
            GameUtil.drawLine(Colors.frameDarkColor, 1, 314, 21, 314);
            GameUtil.drawLine(Colors.frameShadowColor, 1, 315, 21, 315);
            GameUtil.drawLine(Colors.frameLightColor, 6, 314, 16, 314);
            GameUtil.drawLine(Colors.frameHighlightColor, 6, 315, 16, 315);
        }
    }
}
