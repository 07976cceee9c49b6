package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import store.dynamicapps.aimaven.AttachFileActivity;

/**
 * Kind 2 watches AttachFileActivity's web URL field: the Add button is enabled only while the field holds text.
 */
public final class InputTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Cast to AttachFileActivity whatever the kind, so any other target throws ClassCastException
     * on the first edit.
     */
    public final Object target;

    public InputTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the final text matters; see afterTextChanged.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the final text matters; see afterTextChanged.
    }

    @Override
    public final void afterTextChanged(Editable s) {
        AttachFileActivity activity = (AttachFileActivity) this.target;
        // Any character counts, so a field holding only spaces still enables Add.
        AttachFileActivity.notifyAttachState(activity, s.length() > 0);
    }
}
