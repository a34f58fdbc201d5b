package app.game.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Starts the game as the host does (MicroEmulator's headless entry) and reaches the front end. */
public class StartTest {

    @Test(timeout = 60000)
    public void startsAndReachesTheFrontEndThenTheMenu() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--logCallLocation", "false",
                        "--resizableDevice", "240", "320", "app.game.ui.STA"});
            }
        });
        host.setDaemon(true);
        host.start();

        waitForScene(1);
        assertTrue("front end not reached, scene " + GameController.sceneId, GameController.sceneId >= 1);

        // a key on the front end pages on to the menu (scene 10)
        for (int tries = 0; tries < 20 && GameController.sceneId != 10; tries++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(48);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(48);
            Thread.sleep(300);
        }
        assertTrue("menu not reached, scene " + GameController.sceneId, GameController.sceneId == 10);
    }

    private static void waitForScene(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (GameController.sceneId < id && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
