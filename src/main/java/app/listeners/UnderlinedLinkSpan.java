/*
 * Abstract clickable span that draws its text underlined, in a fixed color, on a transparent
 * background; subclasses supply onClick.
 */
package app.listeners;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class UnderlinedLinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call runs first, so the underline, color and background set below replace its
        // default link styling.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(Color.parseColor('#' + "303338"));
        ds.bgColor = Color.TRANSPARENT;
    }

}
