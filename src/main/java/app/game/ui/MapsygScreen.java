/*
 * Binds the LevelScreen hooks to the "mapsyg" and "oyuwang" setup, painting and updating with
 * every optional argument zero or false, releasing all on unload.
 */
package app.game.ui;

import javax.microedition.lcdui.Graphics;

public final class MapsygScreen extends LevelScreen {

	protected final void drawFrame(Graphics g) {
		paintLevel(g, false, 0, 0, 0, 0, false, 0, 0);
	}

	protected final void unload() {
		releaseAll(GameController.sceneId == 10);
	}

	protected final void loadLevel() {
		setupLevel(false, 4, 122, 3, -1, -1, false, "mapsyg", 29, 29, "oyuwang", 32, 32);
	}

	protected final void updateEntities() {
		updateFrame(false, false, 0, false, false, false, false);
	}
}
