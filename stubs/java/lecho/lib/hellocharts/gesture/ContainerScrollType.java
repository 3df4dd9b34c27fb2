/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.gesture;

/**
 * The direction in which a scrolling parent (such as a ViewPager) may take drags that start on a
 * chart.
 */
public enum ContainerScrollType {
    HORIZONTAL
}
