/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.util;

public class ChartUtils {

    public static final int COLOR_GREEN = 0xFF99CC00;
}
