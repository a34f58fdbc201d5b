/*
 * Rectangle whose width and height may be negative; the edge accessors order the edges either way,
 * so intersects works on flipped rectangles. Example: left 10 with width -4 gives left() 6 and
 * right() 10.
 */
package app.game.ui;

public final class Rect {
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect(int left, int top, int width, int height) {
        set(left, top, width, height);
    }

    public final void set(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final int top() {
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


    public final int left() {
        if (this.width < 0) {
            return this.left + this.width;
        }
        return this.left;
    }


    public final int right() {
        if (this.width < 0) {
            return this.left;
        }
        return this.left + this.width;
    }


    /**
     * Edges are inclusive, so rectangles that only touch along an edge count as intersecting.
     */
    public final boolean intersects(Rect other) {
        if (other.right() < left() || other.left() > right() ||
                other.getBottom() < top() || other.top() > getBottom()) {
            return false;
        }
        return true;
    }
}
