package app.game.ui;

import game.engine.gfx.Display;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Plays the game's frames (the body of Display.run) on an off-screen image, one frame per call. */
final class LevelFixture {
    private static Graphics g;

    /** Starts the game as Display does (logo, loader steps 0 and 1) up to the front end; the tutorial counts as done. */
    static void boot() throws Exception {
        Emulator.start();
        // Off-screen 240x320 image, the same size as the emulator display.
        g = Image.createImage(240, 320).getGraphics();
        Display.graphics = g;
        Display.manager = new GameController(null);
        GameController.requestScene(0);
        long end = System.currentTimeMillis() + 10000;
        // Gives the loader 10 s to reach scene 1; the yield lets the loader thread run.
        while (GameController.sceneId != 1 && System.currentTimeMillis() < end) {
            frame(0);
            Thread.yield();
        }
        if (GameController.sceneId != 1) {
            throw new AssertionError("the loader did not reach the front end");
        }
        // Set after boot so every level skips the tutorial; 63 sets bits 0 to 5.
        GameUtil.tutorialFlags = 63;
    }

    /** Enters a level (scenes 11..17) and plays until its title and boss reveal are over. */
    static void play(int scene) {
        GameController.requestScene(scene);
        frame(0);
        // frozen stays true through the title and boss reveal; the wait is capped at 300 frames.
        for (int i = 0; i < 300 && LevelScreen.frozen; i++) {
            frame(0);
        }
    }

    /** One frame as Display.run plays it (the pay pages while the overlay is open); key is the one-shot key (0 = none). */
    static void frame(int key) {
        // Both key fields carry the key for this frame only and are cleared after it, so a key
        // acts exactly once.
        Display.lastKey = key;
        Display.navKey = key;
        if (overlay()) {
            Display.manager.dispatchPending();
        } else {
            Display.manager.switchScene();
            Display.manager.renderScene(g);
        }
        Display.lastKey = 0;
        Display.navKey = 0;
    }

    /** Display's overlay flag: the pay pages (shop, vote, more games) are open over the scene. */
    static boolean overlay() {
        try {
            // Uses reflection because the field is private; renaming it makes every caller fail
            // with AssertionError.
            Field overlay = Display.class.getDeclaredField("overlay");
            overlay.setAccessible(true);
            return overlay.getBoolean(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A byte of the save record as the record store holds it (not the copy in memory). */
    static byte saved(int offset) throws Exception {
        // Opens without creating the store, so this throws if nothing has been saved yet. Record 1
        // holds the save.
        RecordStore store = RecordStore.openRecordStore("save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[offset];
    }

    /** Holds a key down (0 releases it) where the canvas records held keys. */
    static void hold(int key) throws Exception {
        // heldKeys[0] is the slot the canvas reads as the held key.
        Field held = Display.class.getDeclaredField("heldKeys");
        held.setAccessible(true);
        ((int[]) held.get(null))[0] = key;
    }
}
