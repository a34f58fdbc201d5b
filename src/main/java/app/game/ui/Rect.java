package app.game.ui;

public final class Rect {
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect(int left, int top, int width, int height) {
        set(0, 0, 0, 0);
    }

    public final void set(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final int getTop() {
        if (this.height < 0) {
            return this.top + this.height;
        }
        return this.top;
    }

    public final int getBottom() {
        if (this.height < 0) {
            return this.top;
        }
        return this.top + this.height;
    }


    public final int getLeft() {
        if (this.width < 0) {
            return this.left + this.width;
        }
        return this.left;
    }


    public final int getRight() {
        if (this.width < 0) {
            return this.left;
        }
        return this.left + this.width;
    }


    public final boolean intersects(Rect other) {
        if (other.getRight() < getLeft() || other.getLeft() > getRight() ||
                other.getBottom() < getTop() || other.getTop() > getBottom()) {
            return false;
        }
        return true;
    }
}
