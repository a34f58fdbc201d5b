/*
 * Checks the hero's combat in level 1 against an enemy placed in front of him, advancing the game
 * one frame at a time through LevelFixture and stopping each loop as soon as the awaited state
 * change appears. Each loop has a frame cap, so a behaviour that never happens fails the assertion
 * instead of hanging. The class boots once, and every test re-enters scene 11 before it starts.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.gfx.Display;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The hero (Hud) in level 1 against a small enemy spawned as LevelScreen spawns them. */
public class HeroTest {

    /**
     * Booting waits on the loader in real time (up to 10 s), so it runs once for the whole class.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        LevelFixture.boot();
    }

    @Before
    public void enterLevel1() {
        // Plays past the level's title and boss reveal, so the enemy acts from the test's first
        // frame.
        LevelFixture.play(11);
    }

    /** Enemy type 70 (level 1's imp, as in LevelScreen.spawnBosses) on the hero's row, facing him, dx px in front. */
    private static RoleActor enemyInFront(int dx) {
        Hud hero = LevelScreen.player;
        RoleActor enemy = LevelScreen.monsters[0];
        // Reuses monster slot 0 instead of waiting for the spawn script; with dx 40 the enemy
        // stands 40 px ahead of the hero on the same row.
        enemy.spawn((byte) 70, false, hero.posX + dx, hero.posY, (byte) 5, 315, 0);
        return enemy;
    }

    @Test
    public void staffComboKillsTheEnemyInFront() {
        RoleActor enemy = enemyInFront(40);
        // Key -5 is sent on each frame, for at most 150 frames, and the loop stops as soon as the
        // enemy goes inactive.
        for (int i = 0; i < 150 && enemy.active; i++) {
            LevelFixture.frame(-5);
        }
        assertEquals(0, enemy.health);
        assertFalse("the beaten enemy stays on the field", enemy.active);
    }

    @Test
    public void enemyHitTakesHpAndLeavesTheHeroInvincibleForAMoment() {
        Hud hero = LevelScreen.player;
        short full = hero.health;
        enemyInFront(24);
        // Stops on the first drop in HP, so hp below is the health right after a single hit.
        for (int i = 0; i < 30 && hero.health == full; i++) {
            LevelFixture.frame(0);
        }
        short hp = hero.health;
        assertTrue("the enemy never hit", hp < full);
        assertEquals("hit reaction", 11, hero.state);
        assertTrue("not invincible after the hit", hero.invincible);
        // The enemy stays in range while invincibility lasts, so unchanged health afterwards shows
        // that no hit landed in that time.
        for (int i = 0; i < 60 && hero.invincible; i++) {
            LevelFixture.frame(0);
        }
        assertFalse("the invincibility never ends", hero.invincible);
        assertEquals("hit again while invincible", hp, hero.health);
    }

    @Test
    public void lastHitOfALifeRespawnsTheHeroAndOnTheLastLifeAsksToContinue() {
        Hud hero = LevelScreen.player;
        enemyInFront(24);
        // Two lives and 1 HP make the next hit cost a life; the loop waits for lives to fall to 1.
        Hud.lives = 2;
        hero.health = 1;
        for (int i = 0; i < 60 && Hud.lives == 2; i++) {
            LevelFixture.frame(0);
        }
        assertEquals(1, Hud.lives);
        assertEquals("respawned with full HP", 100, hero.health);
        // A second 1-HP hit on the last life keeps lives at 1 and opens the continue prompt
        // instead.
        hero.health = 1;
        for (int i = 0; i < 300 && !LevelScreen.continuePrompt; i++) {
            LevelFixture.frame(0);
        }
        assertTrue("no continue prompt after the last life", LevelScreen.continuePrompt);
        assertEquals(1, Hud.lives);

        for (int i = 0; i < 60 && GameController.purchaseKind != 2; i++) {
            LevelFixture.frame(-6);              // 是: the paid revive is offered
        }
        assertEquals(2, GameController.purchaseKind);
        Display.manager.returnToMenu();          // 取消 on its tariff page
        // One frame lets switchScene apply the scene requested on the way back.
        LevelFixture.frame(0);
        assertEquals("stage 1 starts over", 11, GameController.sceneId);
        assertEquals("with a fresh hero", 3, Hud.lives);
        assertEquals(100, hero.health);
    }
}
