package store.dynamicapps.aimaven;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.d1_2;

/**
 * A text view that ignores the pressed state, so it never shows press feedback.
 */
public class NoHighlightTextView extends d1_2 {

    public NoHighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Intentionally empty: not calling super means the pressed state never changes.
     */
    @Override
    public void setPressed(boolean pressed) {
    }
    
}
