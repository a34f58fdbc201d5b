/*
 * Binds the LevelScreen hooks to the "mapps" and "ospider" setup; painting passes
 * Colors.mappsBackCell, 242 and the player's negated row, and updating passes 242 as well.
 */
package app.game.ui;

import game.engine.gfx.SpriteSheet;
import javax.microedition.lcdui.Graphics;

public final class MappsScreen extends LevelScreen {
	public MappsScreen() {
		// The sheet object is dropped at once and any exception is ignored.
		try {
			new SpriteSheet(362, 1);
		} catch (Exception _ex) {
		}
	}

	protected final void drawFrame(Graphics g) {
		paintLevel(g, false, 17, Colors.mappsBackCell, 242, -player.row, false, 0, 0);
	}

	protected final void unload() {
		releaseAll(GameController.sceneId == 10);
	}

	protected final void loadLevel() {
		setupLevel(false, 2, 120, 3, -1, -1, false, "mapps", 18, 18, "ospider", 32, 32);
	}

	protected final void updateEntities() {
		updateFrame(false, false, 242, false, false, false, false);
	}
}
