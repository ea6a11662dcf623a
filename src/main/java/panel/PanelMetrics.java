/*
 * A plain mutable holder for four edge positions, a radius and an integer mode. Each getter
 * returns exactly what its setter last stored, and a new instance starts with every value at zero.
 */
package panel;

public class PanelMetrics {
    /**
     * Nothing relates the edges to each other, so left may exceed right or top may exceed bottom.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float radius;
    private int mode;

    public float getLeft() {
        return this.left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return this.top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return this.right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return this.bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
