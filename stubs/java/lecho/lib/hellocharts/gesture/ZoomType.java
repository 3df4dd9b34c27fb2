/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.gesture;

public enum ZoomType {
    HORIZONTAL_AND_VERTICAL
}
