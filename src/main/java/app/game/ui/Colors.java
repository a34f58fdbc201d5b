package app.game.ui;

public final class Colors {
    public static final int colorBlue;
    public static final int colorPeach;
    public static final int colorPeachDark;
    public static final int colorPeachDeep;
    public static final int colorRose;
    public static final int colorBrownDark;
    public static final int colorBrown;
    public static final int colorBrownDeep;
    public static final int colorRoseLight;
    public static final int colorTan;
    public static final int colorGreenBright;
    public static final int colorGreenMid;
    public static final int colorGreenDeep;
    public static final int colorGreenDark;
    public static final int colorGold;
    public static final int colorOchre;
    public static final int colorGreenPale;
    public static final int colorGreenSoft;
    public static final int colorGoldLight;
    public static final int colorYellow;
    public static final int colorSand;
    public static final int colorWheat;
    public static final int colorYellowBright;
    public static final int colorAmber;
    public static final int colorRed;
    public static final int colorRedDark;

    static {
        colorBlue = GameUtil.rgb(66, 166, 242);
        colorPeach = GameUtil.shade(242, 240);
        colorPeachDark = GameUtil.shade(242, 240);
        colorPeachDeep = GameUtil.shade(242, 240);
        colorRose = GameUtil.shade(136, 240);
        colorBrownDark = GameUtil.rgb(6, 4, 2);
        colorBrown = GameUtil.rgb(143, 7, 0);
        colorBrownDeep = GameUtil.rgb(87, 29, 0);
        colorRoseLight = GameUtil.shade(16, 240);
        colorTan = GameUtil.rgb(182, 111, 16);
        colorGreenBright = GameUtil.tone(18, 224);
        colorGreenMid = GameUtil.tone(18, 62);
        colorGreenDeep = GameUtil.tone(18, 238);
        colorGreenDark = GameUtil.tone(18, 48);
        colorGold = GameUtil.rgb(255, 204, 102);
        colorOchre = GameUtil.rgb(107, 65, 1);
        colorGreenPale = GameUtil.tone(18, 240);
        colorGreenSoft = GameUtil.tone(25, 240);
        colorGoldLight = GameUtil.rgb(255, 204, 102);
        colorYellow = GameUtil.rgb(255, 255, 0);
        colorSand = GameUtil.rgb(220, 163, 49);
        colorWheat = GameUtil.rgb(246, 205, 121);
        colorYellowBright = GameUtil.rgb(255, 228, 0);
        colorAmber = GameUtil.rgb(255, 180, 0);
        colorRed = GameUtil.rgb(255, 36, 0);
        colorRedDark = GameUtil.rgb(170, 11, 7);
    }
}
