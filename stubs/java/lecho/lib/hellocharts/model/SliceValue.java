/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.model;

/**
 * One pie slice. setTarget only records the value the slice should reach; the chart applies it
 * when its data animation starts.
 */
public class SliceValue {

    private float value;
    private float target;
    private int color;
    private String label;

    public SliceValue(float value, int color) {
        this.value = value;
        this.target = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public SliceValue setTarget(float target) {
        this.target = target;
        return this;
    }

    /**
     * Moves the value to the target set last.
     */
    public void finish() {
        value = target;
    }

    public SliceValue setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * The label, or the value as text when no label was set.
     */
    public char[] getLabelAsChars() {
        return (label != null ? label : String.valueOf(value)).toCharArray();
    }
}
