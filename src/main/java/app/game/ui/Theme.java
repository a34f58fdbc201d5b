package app.game.ui;

public final class Theme {
    public static final int textColor = 0xFFCC66;
    public static final int selectColor = 0xFFFF00;
    public static final int panelColor = 0x272727;
    // drawTiled cells (GameUtil.tone(x, y) | GameUtil.shade(w, h)): the talk box edges repeat an 18x6 strip
    // (sides: the next strip, turned upright), the bonus ledge a 16x16 tile
    public static final int borderFrame;
    public static final int cornerFrame;
    public static final int ledgeFrame;

    static {
        borderFrame = GameUtil.shade(18, 6);
        cornerFrame = GameUtil.tone(0, 6) | GameUtil.shade(18, 6);
        ledgeFrame = GameUtil.shade(16, 16);
    }
}
