package app.game.ui;

public final class Theme {
    public static final int textColor = 0xFFCC66;
    public static final int selectColor = 0xFFFF00;
    public static final int panelColor = 0x272727;
    // drawTiled cells (GameUtil.cellOrigin(x, y) | GameUtil.cellSpan(w, h)): the talk box edges repeat an 18x6 strip
    // (sides: the next strip, turned upright), the bonus ledge a 16x16 tile
    public static final int edgeCell;
    public static final int sideCell;
    public static final int ledgeCell;

    static {
        // edgeCell starts at cell origin 0,0; drawTiled repeats this 18x6 strip along the talk box
        // edges.
        edgeCell = GameUtil.cellSpan(18, 6);
        // Origin (0, 6) is the row just below edgeCell's 18x6 strip, so the two strips never
        // overlap.
        sideCell = GameUtil.cellOrigin(0, 6) | GameUtil.cellSpan(18, 6);
        ledgeCell = GameUtil.cellSpan(16, 16);
    }
}
