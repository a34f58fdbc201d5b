/*
 * Tests share the one emulated device started in @BeforeClass and change GameUtil's static state
 * directly. The map test builds a MappsScreen for scene 11 and compares LevelScreen's static map
 * fields with the raw map resource. The restart test saves progress, clears memory and fields,
 * starts Display and waits for the loader to reach a scene, then expects the saved values back.
 * The wrap test checks TextWrap's split against the real font width.
 */
package app.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.gfx.Display;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import lib.core.ui.TextWrap;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine: level maps, the save record across a restart, text wrapping for the pay pages. */
public class EngineTest {

    @BeforeClass
    public static void device() throws Exception {
        Emulator.start();
    }

    @Test
    public void levelLoadReadsTheStageMap() throws Exception {
        // Assets must be initialised before the screen is built.
        GameUtil.initAssets();
        GameController.sceneId = 11;
        new MappsScreen();

        byte[] file = resource("/res/mapblock/2.bin");
        assertEquals(200, LevelScreen.columns);
        assertEquals(18, LevelScreen.rows);
        assertEquals(72, LevelScreen.mapTop);
        // The map file is a 2-byte header followed by the tile bytes, which must equal
        // LevelScreen.tiles exactly.
        byte[] expected = new byte[file.length - 2];
        System.arraycopy(file, 2, expected, 0, expected.length);
        assertArrayEquals(expected, LevelScreen.tiles);
        // Every column of row 0 must be solid.
        for (int c = 0; c < 200; c++) {
            assertTrue("row 0 column " + c, LevelScreen.isSolid(c));
        }
    }

    @Test(timeout = 30000)
    public void progressSurvivesARestart() throws Exception {
        GameUtil.tutorialFlags = 63;
        GameUtil.lastLevel = 2;
        GameUtil.unlockedLevel = 3;
        GameUtil.highScores[1] = 123456;
        GameUtil.soundOn = false;
        GameUtil.inventory[2] = 7;
        GameUtil.inventory[3] = 2;
        GameUtil.quickSlots[0] = 2;
        GameUtil.save();

        // restart: a new run starts with an empty record in memory and default progress
        for (int i = 0; i < 1100; i++) {
            // Zeroes the first 1100 positions through Display.writeByte, so the asserted values
            // can only come back from the saved record.
            Display.writeByte((byte) 0, i);
        }
        // Each default differs from the saved value, so each assertion passes only if loading
        // restores it.
        GameUtil.tutorialFlags = 0;
        GameUtil.lastLevel = 0;
        GameUtil.unlockedLevel = 0;
        GameUtil.highScores[1] = 0;
        GameUtil.soundOn = true;
        GameUtil.inventory[2] = -1;
        GameUtil.inventory[3] = 0;
        GameUtil.quickSlots[0] = -1;
        new Display();
        // Waits until the loader has advanced sceneId to 1 or more; the 30 s timeout stops a hang.
        while (GameController.sceneId < 1) {
            Thread.sleep(50);
        }
        Display.quit();
        Thread.sleep(200);                   // let the loop finish its frame

        assertEquals(63, GameUtil.tutorialFlags);
        assertEquals(2, GameUtil.lastLevel);
        assertEquals(3, GameUtil.unlockedLevel);
        assertEquals(123456, GameUtil.highScores[1]);
        assertFalse(GameUtil.soundOn);
        assertEquals(7, GameUtil.inventory[2]);
        assertEquals(2, GameUtil.inventory[3]);
        assertEquals(2, GameUtil.quickSlots[0]);
    }

    @Test
    public void payPageTextWrapsIntoScreenLines() {
        String text = "只需支付信息费2元，即可获得28个史上最强法宝法术，助你杀个痛快！（请注意已拥有法宝会被覆盖）。客服电话：020-55501234";
        // 220 / 12 gives 18 characters per line; only the last line may be shorter.
        byte[] lines = TextWrap.wrap(text, 220, 12);

        int sum = 0;
        for (int k = 1; k <= lines[0]; k++) {
            String line = text.substring(sum, sum + lines[k]);
            // Checks that 12 px per character is no narrower than the real font for this text.
            assertTrue(line, Display.font.stringWidth(line) <= 220);
            if (k < lines[0]) {
                assertEquals(18, lines[k]);
            }
            sum += lines[k];
        }
        // The header count must match the number of length entries that follow.
        assertEquals(lines.length - 1, lines[0]);
        assertEquals(text.length(), sum);
    }

    private static byte[] resource(String name) throws Exception {
        InputStream in = EngineTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
