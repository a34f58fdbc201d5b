/*
 * Fixed screen positions, computed once in the static block from fieldHeight, the value
 * GameUtil.clamp returns for 320 with 0 and 220.
 */
package app.game.ui;

public final class Layout {
    public static final int halfField;
    public static final int fieldHeight;

    public static final int fieldLeft;
    public static final int fieldBottom;

    public static int sectionWidth = 320;
    public static final int centerY;
    public static final int titleX;
    public static final int titleY;
    public static final int menuX;
    public static final int panelTop;
    public static final int panelBottom;

    private static int panelSpan;

    public static final int leftColumn;
    public static final int rightColumn;
    public static final int thirdWidth;
    public static final int eighthWidth;
    private static int rowHeight;

    public static final int statusY;
    public static final int buttonY;
    public static final int footerY;

    static {
        // Order matters: panelSpan feeds rowHeight, which feeds statusY and buttonY. With
        // fieldHeight 220, centerY is 151, the panel spans 78 to 224, rowHeight is (114-72)/5=8
        // and statusY is 102.
        fieldHeight = GameUtil.clamp(320, 0, 220);
        halfField = fieldHeight >> 1;
        fieldLeft = 220 - fieldHeight;
        fieldBottom = 279 - fieldHeight;
        titleX = GameUtil.scale(160, 7, 13, 7);
        titleY = GameUtil.scale(160, 4, 13, 7);
        menuX = titleX + 10;
        centerY = halfField + 41;
        panelTop = centerY - (fieldHeight / 3);
        panelBottom = centerY + (fieldHeight / 3);
        panelSpan = (panelBottom - panelTop) - 32;
        leftColumn = centerY - (fieldHeight / 4);
        rightColumn = centerY + (fieldHeight / 4);
        thirdWidth = fieldHeight / 6;
        eighthWidth = fieldHeight / 8;
        rowHeight = (panelSpan - 72) / 5;
        statusY = panelTop + 6 + 10 + rowHeight;
        buttonY = rowHeight + 18;
        footerY = halfField + 41;
    }
}
