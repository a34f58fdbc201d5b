package app.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.engine.billing.PaymentClient;
import game.engine.gfx.Display;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Purchases through the real path: GameController -> PaymentScreen -> PaymentClient -> handleAction. The test plays
 * Display's loop itself (one-shot keys, one frame per call) so that keys land on exactly one frame.
 */
public class PurchaseTest {
    /**
     * Save-record offsets of the purchase flags, 16 bytes apart; item 3 sits at 961 + 2 * 16 =
     * 993.
     */
    private static final int[] PURCHASE_BYTES = {961, 977, 993, 1009, 1025, 1041};
    private static GameController game;

    @BeforeClass
    public static void device() throws Exception {
        Emulator.start();
    }

    @After
    public void unpaid() {
        // Resets after each test so a paid answer never carries into the next one.
        PaymentClient.answerPaid = false;
    }

    @Test(timeout = 30000)
    public void unpaidAnswerLeavesEveryItemUnboughtAndEndsTheTrial() throws Exception {
        start(true);

        // tryPurchase returns true while the item is unbought and its offer opens, and false once
        // it is bought.
        assertTrue(game.tryPurchase(1));     // boss reveal: the full-game offer opens
        frame(true, -6);                     // 确定: sending
        answer();
        frame(true, -7);                     // 返回 on the failure page
        frame(false, 0);

        // The refused full-game offer ends the trial in the menu, scene 10.
        assertEquals(10, GameController.sceneId);
        for (int i = 0; i < PURCHASE_BYTES.length; i++) {
            assertEquals("byte " + PURCHASE_BYTES[i], 0, Display.readByte(PURCHASE_BYTES[i]));
        }
        for (int item = 1; item <= 5; item++) {
            assertTrue("item " + item + " still offered", game.tryPurchase(item));
        }
    }

    @Test(timeout = 30000)
    public void paidTreasurePackFillsInventoryAndSurvivesARestart() throws Exception {
        start(true);
        PaymentClient.answerPaid = true;

        game.startPurchase(1, 0);            // menu: 法宝商店
        frame(true, -6);                     // 购买 超强法宝包 (item 3)
        frame(true, -6);                     // 确定: sending
        answer();
        frame(true, -6);                     // 继续游戏 on the success page

        // The exact inventory bytes expected after the pack; itemCount 7 matches the seven quick
        // slots.
        byte[] pack = {0, 4, 1, 4, 3, 4, 4, 4, 7, 4, 8, 4, 11, 4};
        assertArrayEquals(pack, GameUtil.inventory);
        assertArrayEquals(new byte[] {0, 2, 4, 6, 8, 10, 12}, GameUtil.quickSlots);
        assertEquals(7, Hud.itemCount);
        assertEquals(1, Display.readByte(993));

        // Wipes the in-memory inventory so only the restart's read of the save can restore it.
        java.util.Arrays.fill(GameUtil.inventory, (byte) -1);
        start(false);
        assertArrayEquals(pack, GameUtil.inventory);
        assertFalse("item 3 bought after restart", game.tryPurchase(3));
    }

    /** Starts the program (a fresh save record, or the one saved so far) and runs the loader to the front end. */
    private static void start(boolean fresh) throws Exception {
        // Zeroes the in-memory record; with fresh, commit also stores those zeros, so the run
        // starts with nothing saved.
        for (int i = 0; i < 1100; i++) {
            Display.writeByte((byte) 0, i);
        }
        if (fresh) {
            Display.commit();
        }
        new Display();
        // Stops Display's own loop so only this test drives frames; the 200 ms lets its last frame
        // finish.
        Display.quit();                      // the test drives the frames from here on
        Thread.sleep(200);
        game = Display.manager;
        // Drives the loader until the scene reaches 1 or more; the test timeout bounds this.
        while (GameController.sceneId < 1) {
            frame(false, 0);
            Thread.sleep(5);
        }
    }

    /** One tick of Display's loop with key pressed this frame; overlay = the pay pages are open. */
    private static void frame(boolean overlay, int key) {
        Display.lastKey = key;
        Display.navKey = key;
        // While the overlay is open, only the pay pages get input; the scene neither switches nor
        // renders.
        if (overlay) {
            game.dispatchPending();
        } else {
            game.switchScene();
            game.renderScene(Display.graphics);
        }
        Display.lastKey = 0;
        Display.navKey = 0;
    }

    /** Frames of the sending page while PaymentClient answers (after about 1 s, on its own thread). */
    private static void answer() throws InterruptedException {
        // 25 frames x 60 ms is about 1.5 s, longer than the client's answer of about 1 s.
        for (int i = 0; i < 25; i++) {
            frame(true, 0);
            Thread.sleep(60);
        }
    }
}
