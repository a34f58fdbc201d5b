/*
 * Abstract base holding a position and offsets, and deriving a row index from the vertical
 * position relative to the map top.
 */
package app.game.ui;

public abstract class MapEntity {
    protected static Rect hitBox = new Rect(0, 0, 0, 0);
    public short posX;
    public short posY;
    public byte row;
    public short offsetX;
    public byte offsetY;

    protected final void updateRow() {
        // Shifting right by 3 divides by 8; for example, posY 40 with mapTop 16 gives row 3, cast
        // to byte.
        this.row = (byte) ((this.posY - LevelScreen.mapTop) >> 3);
    }
}
