/*
 * Holds a single static backgrounds flag, which starts out true.
 */
package app.game.ui;

public final class Settings {
    public static boolean backgrounds = true;
}
