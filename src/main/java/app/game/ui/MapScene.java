/*
 * Scene object for id 14: it passes fixed arguments to the LevelScreen setup, update and paint
 * routines, and on unload keeps some resources only when moving to scene 10.
 */
package app.game.ui;

import javax.microedition.lcdui.Graphics;

public final class MapScene extends LevelScreen {
    protected final void drawFrame(Graphics g) {
        super.paintLevel(g, false, 0, 0, 0, 0, false, 0, 0);
    }

    protected final void unload() {
        super.releaseAll(GameController.sceneId == 10);
    }

    protected final void loadLevel() {
        super.setupLevel(false, 1, 119, 3, -1, -1, false, "jxmap", 33, 33, "ol", 34, 34);
    }

    protected final void updateEntities() {
        super.updateFrame(false, false, 242, false, false, false, false);
    }
}
