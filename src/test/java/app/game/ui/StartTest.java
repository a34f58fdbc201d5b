/*
 * Runs the game inside MicroEmulator's headless host on a daemon thread and drives it as a user
 * would. Keys go in as press/release pairs through MIDletBridge, and the tests read the game's
 * static fields and the canvas's offscreen image. The host is started once and shared by every
 * test. Name order runs hiddenCanvas… first, startsAnd… second and vote… last, so any test may be
 * the one that boots the host through toMenu.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The game in its host (MicroEmulator's headless entry), keys sent as the host sends them. The more-games page ends
 * the run (its only way out is quitting), so the vote test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Set before the host thread starts, so later tests skip booting and reuse the running game.
     */
    private static boolean started;
    /**
     * Holds the text of the last host message; it stays null until the listener receives one.
     */
    private static String requestedUrl;

    @Test(timeout = 60000)
    public void startsAndReachesTheFrontEndThenTheMenu() throws Exception {
        toMenu();
    }

    /** Starts the host once and pages on to the menu. */
    private static void toMenu() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // The host runs on its own thread while this thread only polls the game state. Making it a
        // daemon lets the JVM exit when the tests end.
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--logCallLocation", "false",
                        "--resizableDevice", "240", "320", "app.game.ui.STA"});
            }
        });
        host.setDaemon(true);
        host.start();

        // waitForScene also returns when it times out, so the assertion below is what fails a slow
        // boot.
        waitForScene(1);
        assertTrue("front end not reached, scene " + GameController.sceneId, GameController.sceneId >= 1);

        // a key on the front end pages on to the menu (scene 10)
        for (int tries = 0; tries < 20 && GameController.sceneId != 10; tries++) {
            press(48);
        }
        assertTrue("menu not reached, scene " + GameController.sceneId, GameController.sceneId == 10);
    }

    @Test(timeout = 60000)
    public void hiddenCanvasPausesTheGameUntilAKey() throws Exception {
        toMenu();
        // Keeps the game's current Displayable so it can be shown again after being covered.
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(STA.instance);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("来电"));   // another screen over the game, as an incoming call
        Thread.sleep(300);
        // levelTimer is used as the sign of progress: if it is unchanged after another 300 ms, no
        // frames ran while the canvas was hidden.
        int timer = GameUtil.levelTimer;
        Thread.sleep(300);
        assertEquals("the menu went on while hidden", timer, GameUtil.levelTimer);
        Image screen = offscreen(canvas);
        // A black pixel at (10,200) is taken as the pause page's background.
        assertEquals("pause page background", 0, pixel(screen, 10, 200));
        int[] line = new int[120 * 15];
        // Reads a 120×15 block starting at (60,151) with a row stride of 120; any pure white pixel
        // counts as the pause text.
        screen.getRGB(line, 0, 120, 60, 151, 120, 15);
        boolean text = false;
        for (int i = 0; i < line.length; i++) {
            text |= (line[i] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue("no 游戏暂停中... line", text);

        display.setCurrent(canvas);
        Thread.sleep(300);
        // Showing the canvas again is not enough: the game stays paused until a key arrives.
        assertEquals("resumed without a key", timer, GameUtil.levelTimer);
        press(48);
        assertTrue("a key did not resume the game", GameUtil.levelTimer > timer);
        // screen is the canvas's live buffer, so reading it again now shows the frame drawn after
        // the resume.
        assertTrue("the pause page stayed", pixel(screen, 10, 200) != 0);
    }

    @Test(timeout = 60000)
    public void voteFailsUnpaidBackToTheMenuAndMoreGamesVisitsThePageAddress() throws Exception {
        toMenu();
        // The assertion at the end expects this message's text to end with the page address.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requestedUrl = text;
            }
        });
        while (GameUtil.menuIndex[0] != 6) {
            press(-2);
        }
        press(-5);                           // 玩家投票
        int timer = GameUtil.levelTimer;
        press(-6);                           // 上传: sent through PaymentClient, answered unpaid after a moment
        // PaymentClient answers about 1 s after the send; 2 s leaves room for that and for the pay
        // pages to react.
        Thread.sleep(2000);
        assertEquals("the menu went on under the vote pages", timer, GameUtil.levelTimer);
        press(-7);                           // 返回 on the failure page
        // levelTimer rising again shows the menu runs once the failure page is left.
        assertTrue("not back in the menu", GameUtil.levelTimer > timer);

        press(-2);
        press(-5);                           // 更多游戏
        press(-6);                           // 访问（免费）
        // Polls for up to 2 s for the platform request's message.
        for (int i = 0; i < 20 && requestedUrl == null; i++) {
            Thread.sleep(100);
        }
        assertTrue("no platformRequest: " + requestedUrl, String.valueOf(requestedUrl).endsWith(" http://www.publisher.example"));
    }

    /** Presses and releases a key on the MIDlet's screen and waits a few frames. */
    private static void press(int key) throws InterruptedException {
        // Press and release are sent back to back, so the game sees one one-shot key; the 300 ms
        // sleep lets frames consume it.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(300);
    }

    private static Image offscreen(Displayable canvas) throws Exception {
        // Reads GameCanvas's private offscreenBuffer, the image the canvas draws into.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        return (Image) buffer.get(canvas);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so comparisons use RGB only; 0 means black.
        return rgb[0] & 0xFFFFFF;
    }

    private static void waitForScene(int id) throws InterruptedException {
        // Deadline of 20 s; it returns quietly on timeout and leaves the check to the caller.
        long end = System.currentTimeMillis() + 20000;
        while (GameController.sceneId < id && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
