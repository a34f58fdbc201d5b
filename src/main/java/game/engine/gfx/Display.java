/*
 * Runs the game loop on its own thread as a full-screen canvas, and holds shared input state and a
 * byte save buffer. Key callbacks on the UI thread record presses, repeats and held keys under the
 * class lock. Each frame the loop copies these into lastKey and navKey, then draws the pause
 * screen, calls dispatchPending, or switches and renders the scene, and flushes. The constructor
 * must run first because it sets up graphics, loads the save, creates the controller and requests
 * scene 0 before starting the thread. Saved bytes change only in memory until commit writes them
 * to the record store.
 */
package game.engine.gfx;

import app.game.ui.GameController;
import app.game.ui.GameUtil;
import app.game.ui.STA;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class Display extends GameCanvas implements Runnable {
    /**
     * Target frame length in milliseconds. A 45 ms frame sleeps 15 ms, and a 55 ms frame still
     * sleeps the 10 ms minimum.
     */
    private static final int PERIOD = 60;
    private static final String STORE = "save";
    private static final int RECORD_SIZE = 1100;

    public static GameController manager;
    public static Graphics graphics;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lastKey;
    public static int navKey;
    public static int volume = 100;

    private static byte[] record = new byte[RECORD_SIZE];
    private static boolean overlay = false;
    private static boolean paused = false;
    private static boolean running = false;
    private static int width;
    private static int height;
    private static int pressedKey;
    private static int repeatedKey;
    /**
     * Holds up to eight held key codes, with 0 marking a free slot, so a ninth simultaneous key is
     * not tracked.
     */
    private static int[] heldKeys = new int[8];

    public Display() {
        super(false);
        this.setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        graphics = this.getGraphics();
        graphics.setFont(font);
        // The save is loaded before the controller and first scene are created.
        syncRecord(true);
        manager = new GameController(this);
        GameController.requestScene(0);
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // Pending events are moved out and zeroed under the lock, so each press or repeat is
            // seen in exactly one frame.
            synchronized (Display.class) {
                lastKey = pressedKey;
                navKey = repeatedKey;
                pressedKey = 0;
                repeatedKey = 0;
            }
            try {
                if (paused) {
                    GameController.drawPauseScreen();
                    // Any key press resumes play on the next frame.
                    if (lastKey != 0) {
                        paused = false;
                    }
                } else if (overlay) {
                    manager.dispatchPending();
                } else {
                    manager.switchScene();
                    manager.renderScene(graphics);
                    GameUtil.drawFlash();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.flushGraphics();
            // Cleared after the frame so that isHeld no longer matches this press between frames.
            lastKey = 0;
            navKey = 0;
            long rest = PERIOD - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void hideNotify() {
        paused = true;
    }

    protected final void keyPressed(int code) {
        synchronized (Display.class) {
            pressedKey = code;
            repeatedKey = code;
            // A key already held is not added twice, and otherwise the first free slot takes it.
            for (int i = 0; i < heldKeys.length; i++) {
                if (heldKeys[i] == code) {
                    return;
                }
            }
            for (int i = 0; i < heldKeys.length; i++) {
                if (heldKeys[i] == 0) {
                    heldKeys[i] = code;
                    return;
                }
            }
        }
    }

    protected final void keyRepeated(int code) {
        synchronized (Display.class) {
            repeatedKey = code;
        }
    }

    protected final void keyReleased(int code) {
        synchronized (Display.class) {
            for (int i = 0; i < heldKeys.length; i++) {
                if (heldKeys[i] == code) {
                    heldKeys[i] = 0;
                }
            }
        }
    }

    // A key pressed this frame counts as held even if it was already released.
    public static synchronized boolean isHeld(int code) {
        if (code == lastKey) {
            return true;
        }
        for (int i = 0; i < heldKeys.length; i++) {
            if (heldKeys[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * The offset must be 0 to 1099, or the array access throws.
     */
    public static byte readByte(int off) {
        return record[off];
    }

    public static void writeByte(byte v, int off) {
        record[off] = v;
    }

    public static synchronized void commit() {
        syncRecord(false);
    }

    // The save record is record 1 of the store, created zero-filled on the first run.
    private static void syncRecord(boolean load) {
        // Any store error is swallowed, leaving the buffer as it was.
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // An empty store gets the current buffer as its first record, whether the call was
                // a load or a save.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, RECORD_SIZE);
                } else if (load) {
                    byte[] data = store.getRecord(1);
                    // A shorter stored record fills only its length and leaves the rest of the
                    // buffer unchanged.
                    System.arraycopy(data, 0, record, 0, Math.min(data.length, RECORD_SIZE));
                } else {
                    store.setRecord(1, record, 0, RECORD_SIZE);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void clear(int rgb) {
        // The clip is reset so that the whole screen is filled whatever clip was set before.
        graphics.setClip(0, 0, width, height);
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, width, height);
    }

    public static void clearScreen() {
        clear(0);
    }

    /**
     * With i=0 and n=5 this gives 4 when wrapping and 0 otherwise.
     */
    public static int prevIndex(int i, int n, boolean wrap) {
        if (--i < 0) {
            i = wrap ? n - 1 : 0;
        }
        return i;
    }

    /**
     * With i=4 and n=5 this gives 0 when wrapping and 4 otherwise.
     */
    public static int nextIndex(int i, int n, boolean wrap) {
        if (++i >= n) {
            i = wrap ? 0 : n - 1;
        }
        return i;
    }

    // The game ships no audio, so no player is ever started.
    public static void stopSounds() {
    }

    public static void setSound(boolean on) {
        overlay = on;
    }

    public static void setMusic(boolean on) {
        overlay = !on;
    }

    public static void quit() {
        // The loop exits after finishing its current frame, and the MIDlet is destroyed only if it
        // has started.
        running = false;
        if (STA.instance != null) {
            STA.instance.notifyDestroyed();
        }
    }

    public static void releaseResources() {
        stopSounds();
    }
}
