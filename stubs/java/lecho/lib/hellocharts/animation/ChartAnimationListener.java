/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.animation;

public interface ChartAnimationListener {

    void onAnimationStarted();

    void onAnimationFinished();
}
