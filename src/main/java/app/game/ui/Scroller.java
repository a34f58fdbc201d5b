/*
 * Holds the horizontal range and a checkpoint as shorts, and forwards each range change to
 * Actor.setBounds.
 */
package app.game.ui;

public final class Scroller {
    public static short left;
    public static short right;
    public static short checkpoint;

    public static final void setRange(int l, int r) {
        left = (short) l;
        right = (short) r;
        Actor.setBounds(l, r);
    }
}
