/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.model;

/**
 * One point of a line. setTarget records where the point should move; the chart applies it when
 * its data animation starts.
 */
public class PointValue {

    private float x;
    private float y;
    private float targetX;
    private float targetY;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
        this.targetX = x;
        this.targetY = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setTarget(float targetX, float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        return this;
    }

    /**
     * Moves the point to the target set last.
     */
    public void finish() {
        x = targetX;
        y = targetY;
    }
}
