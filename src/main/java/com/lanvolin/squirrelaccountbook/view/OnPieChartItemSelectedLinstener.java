/*
 * Single-method callback that receives the chart, an item's index, text, angles, percent and
 * selection flag.
 */
package com.lanvolin.squirrelaccountbook.view;

public interface OnPieChartItemSelectedLinstener {
	void onPieChartItemSelected(PieChartView chart, int index, String text, float angle, float percent, boolean isSelected, float selectedAngle);
}
