/*
 * Clickable link span on the sign-in screen that opens PrivacyAndTOS: mode 0 passes type Privacy
 * and any other mode passes TOS. The intent is built on the application context but started from
 * the activity, so no new-task flag is needed.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.PrivacyAndTOS;
import store.dynamicapps.aimaven.SignInActivity;

public final class SignInLinkListener extends UnderlinedLinkSpan {

    public final SignInActivity activity;

    public final int mode;
    public SignInLinkListener(SignInActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intent privacyIntent = new Intent(activity.getApplicationContext(), PrivacyAndTOS.class);
                privacyIntent.putExtra("type", "Privacy");
                activity.startActivity(privacyIntent);

                break;
            default:
                Intent intent = new Intent(activity.getApplicationContext(), PrivacyAndTOS.class);
                intent.putExtra("type", "TOS");
                activity.startActivity(intent);

        }
    }
}
