/*
 * Runs one GameController load step on its own thread, and calls GameController.resetLoader in a
 * finally block so the reset happens even when the step throws.
 */
package game.engine.core;

import app.game.ui.GameController;

public final class LoaderThread implements Runnable {
    private final GameController host;

    public LoaderThread(GameController host) {
        this.host = host;
    }

    public final void run() {
        try {
            this.host.runLoadStep();
        } finally {
            GameController.resetLoader();
        }
    }
}
