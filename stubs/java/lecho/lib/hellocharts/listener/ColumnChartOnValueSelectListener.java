/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.SubcolumnValue;

public interface ColumnChartOnValueSelectListener {

    void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

    /**
     * A tap that hits no column.
     */
    void onValueDeselected();
}
