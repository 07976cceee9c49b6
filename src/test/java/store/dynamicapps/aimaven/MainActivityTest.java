/*
 * Builds the main screen under Robolectric and checks that its tab strip holds exactly a Chat and
 * a Saved tab, and that selecting the second tab moves the pager to page 1 and resumes the
 * saved-chats fragment there.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchBetweenChatAndSavedPages() throws Exception {
        TestBackend.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();

        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Chat", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Saved", activity.tabLayout.getTabAt(1).getText().toString());

        activity.tabLayout.getTabAt(1).select();
        TestBackend.settle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The tag "f1" is how the pager's fragment for position 1 is found, which is the page just
        // selected.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(page instanceof SavedFragment);
        assertTrue(page.isResumed());
    }
}
