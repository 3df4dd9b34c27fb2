/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.model;

import java.util.List;

/**
 * Columns stand at x = 0, 1, 2 ... in list order.
 */
public class ColumnChartData extends AxisChartData {

    private List<Column> columns;
    private boolean stacked;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public boolean isStacked() {
        return stacked;
    }

    /**
     * With true, the subcolumns of a column are piled on each other; otherwise they stand side by
     * side.
     */
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }
}
