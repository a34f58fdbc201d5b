/*
 * Sets up, updates, draws and releases the jxmap level by passing fixed arguments to LevelScreen,
 * and passes release a flag that is true only when GameController.sceneId is 10.
 */
package app.game.ui;

import javax.microedition.lcdui.Graphics;

public final class JxMapScreen extends LevelScreen {
   protected final void loadLevel() {
      super.setupLevel(false, 6, 10, 3, -1, -1, false, "jxmap", 33, 33, "otiger", 39, 39);
   }

   protected final void updateEntities() {
      super.updateFrame(false, false, 0, false, false, false, false);
   }

   protected final void drawFrame(Graphics g) {
      super.paintLevel(g, false, 0, 0, 0, 0, false, 0, 0);
   }

   protected final void unload() {
      super.releaseAll(GameController.sceneId == 10);
   }
}
