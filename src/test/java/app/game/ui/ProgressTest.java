package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import game.engine.gfx.Display;
import org.junit.Test;

/** Front end: the menu entries, and a cleared level is saved and the save survives a restart. */
public class ProgressTest {

    /**
     * After clearing level 1: level 2 is unlocked, the last level is 1 and the score sits in slot
     * 0.
     */
    private static void assertLevel1Saved() {
        assertEquals("unlocked", 2, GameUtil.unlockedLevel);
        assertEquals("last level", 1, GameUtil.lastLevel);
        assertEquals("high score", 123456, GameUtil.highScores[0]);
    }

    @Test
    public void clearedLevelUnlocksTheNextAndKeepsItsHighScoreAcrossARestart() throws Exception {
        LevelFixture.boot();
        LevelFixture.play(11);
        LevelScreen.player.score = 123456;   // 0x01E240: every byte must survive the save
        LevelScreen.levelCleared = true;     // the boss wave is beaten
        LevelFixture.frame(0);
        Thread.sleep(5100);                  // the result box comes 5 s after the clear
        // Plays until the clear timer has stopped and no dialog step is active (dialogStep < 0),
        // at most 40 frames.
        for (int i = 0; i < 40 && (LevelScreen.clearTimerStarted || GameUtil.dialogStep >= 0); i++) {
            LevelFixture.frame(0);
        }
        LevelFixture.frame(-6);              // 继续 (continue)
        LevelFixture.frame(0);
        assertEquals("next level", 12, GameController.sceneId);
        assertLevel1Saved();

        // Zeroing all 1100 bytes leaves the in-memory record empty, so the asserts below can only
        // pass from the stored record.
        for (int i = 0; i < 1100; i++) {
            Display.writeByte((byte) 0, i);  // drop the copy in memory
        }
        GameUtil.unlockedLevel = 0;
        GameUtil.lastLevel = 0;
        GameUtil.highScores[0] = 0;
        new Display();                       // the game's start reads the save record ...
        Display.quit();                      // ... (its frame loop is not needed)
        GameUtil.initAssets();               // ... and loader step 0 takes the progress from it
        assertLevel1Saved();
    }

    /** Moves the menu cursor down to entry and presses select on it. */
    private static void choose(int entry) {
        // Key -2 moves the cursor down; an entry the menu lacks would keep this loop running.
        while (GameUtil.menuIndex[0] != entry) {
            LevelFixture.frame(-2);
        }
        LevelFixture.frame(-5);
    }

    @Test
    public void menuEntriesEnterTheirLevelsAndTheSoundEntryIsSaved() throws Exception {
        LevelFixture.boot();
        LevelFixture.frame(48);              // notice page
        LevelFixture.frame(48);              // title page
        LevelFixture.frame(0);
        assertEquals("menu", 10, GameController.sceneId);

        GameUtil.soundOn = true;
        choose(3);                           // 声音
        assertFalse(GameUtil.soundOn);
        // Offset 23 of the stored record holds the sound flag: 1 means off.
        assertEquals("sound off saved", 1, LevelFixture.saved(23));

        GameUtil.unlockedLevel = 3;
        choose(2);                           // 选择关卡: levels 1..3
        // With 3 unlocked, going up from level 1 wraps to level 3, which is scene 13.
        LevelFixture.frame(-1);              // up from level 1 wraps to the last one listed
        LevelFixture.frame(-5);
        LevelFixture.frame(0);
        assertEquals("level 3", 13, GameController.sceneId);

        GameController.requestScene(10);
        LevelFixture.frame(0);
        // Continuing after last level 4 enters level 5, which is scene 10 + 5 = 15.
        GameUtil.lastLevel = 4;
        choose(1);                           // 继续游戏
        LevelFixture.frame(0);
        assertEquals("level 5", 15, GameController.sceneId);
    }
}
