/*
 * A level screen that fills LevelScreen's four hooks with fixed arguments: setup, per-frame
 * update, painting offset by the negated player row, and release, flagged when
 * GameController.sceneId is 10.
 */
package app.game.ui;

import javax.microedition.lcdui.Graphics;

public final class ArenaScene extends LevelScreen {
    protected final void loadLevel() {
        setupLevel(false, 5, 123, 3, -1, -1, false, "mapps", 18, 18, "omouse", 32, 32);
    }

    protected final void updateEntities() {
        updateFrame(false, false, 242, false, false, false, false);
    }

    protected final void drawFrame(Graphics g) {
        paintLevel(g, false, 17, Colors.arenaBackCell, 242, -player.row, false, 0, 0);
    }

    protected final void unload() {
        releaseAll(GameController.sceneId == 10);
    }
}
