/*
 * Checks that the policy screen picks its page from the "type" extra: "TOS" loads the
 * terms-of-service page and "Privacy" loads the privacy-policy page.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTOSTest {

    /**
     * Builds a new activity on each call, so each type gets its own web view. The shadow only
     * records the last URL handed to the view and fetches nothing.
     */
    private String loadedUrl(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTOS.class)
                .putExtra("type", type);
        PrivacyAndTOS activity = Robolectric.buildActivity(PrivacyAndTOS.class, intent).setup().get();
        return Shadows.shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void termsAndPrivacyPagesLoadByType() {
        assertEquals("https://www.company.example/terms-of-service.html", loadedUrl("TOS"));
        assertEquals("https://www.company.example/privacy-policy.html", loadedUrl("Privacy"));
    }
}
