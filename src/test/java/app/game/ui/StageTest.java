package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.gfx.Display;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** Stage objects: the spawn script's waves, a boss volley, level 1's tutorial and the pause menu. */
public class StageTest {

    /**
     * Runs once for the class, so all tests share one booted game and its static state; the
     * tutorial test sets tutorialFlags itself instead of relying on test order.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        // Written before boot, so the byte is already in place when the game starts.
        Display.writeByte((byte) 1, 961);   // the save says item 1 (full game) is bought: the boss reveals go on
        LevelFixture.boot();
    }

    /**
     * Looks at slots 0 to 6 only and gives the first active one, or -1 if none is active; slot 7
     * is where the boss test spawns its boss.
     */
    private static int waveMonster() {
        for (int i = 0; i < 7; i++) {
            if (LevelScreen.monsters[i].active) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstWaveSpawnsWhenTheHeroAdvances() throws Exception {
        LevelFixture.play(11);
        // Thirty idle frames show that no wave comes without the hero moving.
        for (int i = 0; i < 30; i++) {
            LevelFixture.frame(0);
        }
        assertEquals("a wave before the hero advanced", -1, waveMonster());
        LevelFixture.hold(-4);
        // Stops at the first spawn, or after 40 frames so that a missing wave fails the assertion
        // instead of hanging.
        for (int i = 0; i < 40 && waveMonster() < 0; i++) {
            LevelFixture.frame(0);
        }
        LevelFixture.hold(0);
        int slot = waveMonster();
        assertTrue("no wave after the hero advanced", slot >= 0);
        assertEquals("first spawn of level 1's script", 68, LevelScreen.monsters[slot].actionType);
    }

    @Test
    public void bossVolleyHitsTheHero() {
        LevelFixture.play(16);
        Hud hero = LevelScreen.player;
        RoleActor boss = LevelScreen.monsters[7];
        boss.spawnBoss((byte) 30, hero.posX + 64, hero.posY);   // level 6's boss as setupLevel spawns it, near the hero
        boss.setState((byte) 14);   // its ATTACK2, the volley (the AI picks one of three attacks at random)
        short full = hero.health;
        boolean volley = false;
        // Stops at the first frame that costs health, so volley tells whether bullet slot 0 was in
        // flight on that frame.
        for (int i = 0; i < 40 && hero.health == full; i++) {
            LevelFixture.frame(0);
            volley = LevelScreen.enemyBullets[0].active;
        }
        assertTrue("the volley missed", hero.health < full);
        assertTrue("no shot in flight when the hero was hit", volley);
        assertTrue(hero.invincible);
    }

    @Test
    public void tutorialSavesTheWalkStepsAndTheShopKeyWaitsForItsEnd() throws Exception {
        // Right sets bit 1 and up sets bit 2, so the saved value goes 1, then 1|2 = 3.
        GameUtil.tutorialFlags = 0;
        LevelFixture.play(11);
        LevelFixture.frame(-4);              // walk right
        assertEquals("walk step saved", 1, LevelFixture.saved(49));
        LevelFixture.frame(-1);              // walk up
        assertEquals(3, GameUtil.tutorialFlags);
        assertEquals("tutorial steps saved", 3, LevelFixture.saved(49));

        LevelFixture.frame(-7);              // 宝店 before the tutorial's end
        assertFalse("shop opened during the tutorial", LevelFixture.overlay());
        // 63 sets all six low bits, which counts as the end of the tutorial.
        GameUtil.tutorialFlags = 63;
        LevelFixture.frame(-7);
        assertTrue("shop key refused after the tutorial", LevelFixture.overlay());
        LevelFixture.frame(-7);              // 返回: the shop closes
        assertFalse(LevelFixture.overlay());
    }

    @Test
    public void pauseMenuFreezesTheStageAsksBeforeQuittingAndGoesToTheMenu() throws Exception {
        // The field is static, hence the null receiver; the test sets it back to false at its end.
        Field running = Display.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, true);      // as if Display's loop were on: the quit entry would stop it
        LevelFixture.play(11);
        Hud hero = LevelScreen.player;
        LevelFixture.frame(-6);              // soft-left: pause menu
        LevelFixture.hold(-4);
        int x = hero.posX;
        for (int i = 0; i < 30 && GameUtil.dialogStep >= 0; i++) {
            LevelFixture.frame(0);
        }
        LevelFixture.hold(0);
        assertEquals("the hero walked in the pause menu", x, hero.posX);

        // The game only reads the cursor index here; 1 after one down press from 是.
        LevelFixture.frame(-1);              // from resume left to the last icon, quit
        LevelFixture.frame(-5);
        LevelFixture.frame(-2);              // the question's cursor from 是 to 否
        assertEquals("no 是/否 question", 1, GameUtil.menuIndex[1]);
        LevelFixture.frame(-5);
        assertTrue("否 quit the game", running.getBoolean(null));
        assertEquals("the cursor is not back on the icons", 0, GameUtil.menuIndex[0]);

        LevelFixture.frame(-4);              // the main-menu icon
        LevelFixture.frame(-5);
        LevelFixture.frame(0);
        assertEquals(10, GameController.sceneId);
        running.setBoolean(null, false);
    }
}
