/*
 * Runs on every layout pass and works out whether the soft keyboard is open from how much of the
 * root view the visible window frame leaves uncovered. Only a change between open and closed has
 * an effect. While the keyboard is open, the main activity's tab container loses its layout
 * transition; once it closes, a CHANGING transition is put back.
 */
package app.listeners;

import android.animation.LayoutTransition;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import store.dynamicapps.aimaven.MainActivity;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View anchorView;
    public final LayoutHost host;
    /**
     * Last known keyboard state, so repeated layout passes with the same state do no work.
     */
    public boolean keyboardOpen;

    public KeyboardLayoutListener(View anchorView, LayoutHost host) {
        this.anchorView = anchorView;
        this.host = host;
        this.keyboardOpen = false;
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        anchorView.getWindowVisibleDisplayFrame(visibleFrame);

        int rootViewHeight = anchorView.getRootView().getHeight();
        // Example: a root height of 2000 with a visible bottom of 1200 gives 800, which is above
        // 300 (15% of 2000), so the keyboard counts as open.
        int keyboardHeight = rootViewHeight - visibleFrame.bottom;

        // the soft keyboard counts as open when it hides more than 15% of the root view
    	boolean nextState = keyboardHeight > rootViewHeight * 0.15;

        if (nextState == keyboardOpen) {
            return;
		}

        keyboardOpen = nextState;

        // host must be a MainActivity; any other LayoutHost fails this cast.
        final MainActivity main = (MainActivity) host;

        if (nextState) {
            main.tabLayoutContainer.setLayoutTransition(null);
            return;
        }

        LayoutTransition tabTransition = new LayoutTransition();
        tabTransition.enableTransitionType(LayoutTransition.CHANGING);
        main.tabLayoutContainer.setLayoutTransition(tabTransition);
    }
}
