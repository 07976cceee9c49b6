/*
 * A text view whose setPressed does nothing, so it never enters the pressed state and shows no
 * pressed-state highlight.
 */
package store.dynamicapps.aimaven;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NoHighlightTextView extends AppCompatTextView {

    public NoHighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
    }
    
}
