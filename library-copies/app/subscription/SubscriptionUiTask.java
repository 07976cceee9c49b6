// Library code once written out inside app/subscription/SubscriptionUiTask.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from app/subscription/SubscriptionUiTask.java
import android.view.View;

// from app/subscription/SubscriptionUiTask.java
import app.widget.StateController;

// from app/subscription/SubscriptionUiTask.java
            case 0:
                ((StateController) this.target).applyState(this.value);
                /**
                 * Each case returns at its end, so no case falls into the next one.
                 */
                return;
            case 1: {
                // The cast holds only when target was set to a SideSheetBehavior for case 1;
                // otherwise it throws ClassCastException.
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // The view is read through a reference that may already be cleared. In that case
                // nothing is moved and the task ends quietly.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    // The value is passed straight through as the target for the sheet. No range
                    // check happens here.
                    sideSheetBehavior.z(view, this.value, false);
                }
                // A cleared view still reaches this return, so the task is never retried.
                return;
            }

// from app/subscription/SubscriptionUiTask.java
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// from app/subscription/SubscriptionUiTask.java
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// from app/subscription/SubscriptionUiTask.java
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// from app/subscription/SubscriptionUiTask.java
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;
