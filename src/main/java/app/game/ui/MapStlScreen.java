/*
 * Runs the mapstl level through LevelScreen with fixed arguments; unlike jxmap, its draw call also
 * passes Colors.mapStlBackCell and the player's negated row, so that value changes each frame.
 */
package app.game.ui;

import javax.microedition.lcdui.Graphics;

public final class MapStlScreen extends LevelScreen {
   protected final void loadLevel() {
      super.setupLevel(false, 3, 121, 3, -1, -1, false, "mapstl", 13, 13, "odapeng", 27, 27);
   }

   protected final void updateEntities() {
      super.updateFrame(false, false, 242, false, false, false, false);
   }

   protected final void drawFrame(Graphics g) {
      super.paintLevel(g, false, 12, Colors.mapStlBackCell, 242, -LevelScreen.player.row, false, 0, 0);
   }

   protected final void unload() {
      super.releaseAll(GameController.sceneId == 10);
   }
}
