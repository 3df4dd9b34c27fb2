/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.model;

public class SubcolumnValue {

    private float value;
    private int color;

    public SubcolumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
