package app.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set (kind 2) on ImageModelSettingsActivity's prompt field: while a finger is on the field, the enclosing
 * ScrollView may not take the gesture, so a long prompt scrolls inside the field.
 */
public final class NestedScrollTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public NestedScrollTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Asked again on every event, from ACTION_DOWN on, so the ScrollView cannot take over
        // halfway through a drag; the view must already have a parent.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // The ScrollView gets its gestures back once the finger is lifted.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Not consumed, so the field still places the cursor and scrolls its text.
        return false;
    }
}
