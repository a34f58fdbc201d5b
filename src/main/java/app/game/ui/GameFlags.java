/*
 * Holds one global mutable switch, on by default, readable and settable from anywhere.
 */
package app.game.ui;

public final class GameFlags {
    public static boolean enabled = true;
}
