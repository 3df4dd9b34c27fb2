/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.SliceValue;

public interface PieChartOnValueSelectListener {

    void onValueSelected(int arcIndex, SliceValue value);

    /**
     * A tap that hits no slice.
     */
    void onValueDeselected();
}
