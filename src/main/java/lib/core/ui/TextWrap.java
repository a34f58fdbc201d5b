package lib.core.ui;

public final class TextWrap {

    // [0] = line count, [k + 1] = length of line k; a line holds maxWidth / charW characters.
    public static byte[] wrap(String text, int maxWidth, int charW) {
        int perLine = maxWidth / charW;
        if (perLine < 1) {
            perLine = 1;
        }
        int length = text == null ? 0 : text.length();
        int count = (length + perLine - 1) / perLine;
        byte[] lines = new byte[count + 1];
        lines[0] = (byte) count;
        for (int k = 0; k < count; k++) {
            lines[k + 1] = (byte) Math.min(perLine, length - k * perLine);
        }
        return lines;
    }
}
