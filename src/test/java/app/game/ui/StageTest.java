package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.engine.gfx.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/** Stage objects: the spawn script's waves and a boss volley. */
public class StageTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        Display.writeByte((byte) 1, 961);   // the save says item 1 (full game) is bought: the boss reveals go on
        LevelFixture.boot();
    }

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
        for (int i = 0; i < 30; i++) {
            LevelFixture.frame(0);
        }
        assertEquals("a wave before the hero advanced", -1, waveMonster());
        LevelFixture.hold(-4);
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
        short full = hero.restY;
        boolean volley = false;
        for (int i = 0; i < 40 && hero.restY == full; i++) {
            LevelFixture.frame(0);
            volley = LevelScreen.enemyBullets[0].active;
        }
        assertTrue("the volley missed", hero.restY < full);
        assertTrue("no shot in flight when the hero was hit", volley);
        assertTrue(hero.invincible);
    }
}
