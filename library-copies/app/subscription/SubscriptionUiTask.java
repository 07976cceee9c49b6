// Library code that the obfuscated build had inlined into app/subscription/SubscriptionUiTask.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// app/subscription/SubscriptionUiTask.java, first-commit lines 10-10
import android.view.View;

// app/subscription/SubscriptionUiTask.java, first-commit lines 16-16
import app.widget.StateController;

// app/subscription/SubscriptionUiTask.java, first-commit lines 43-57
            case 0:
                ((StateController) this.target).applyState(this.value);
                return;
            case 1: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // The view is read through a reference that may already be cleared. In that case
                // nothing is moved and the task ends quietly.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    // The value is passed straight through as the target for the sheet. No range
                    // check happens here.
                    sideSheetBehavior.z(view, this.value, false);
                }
                return;
            }

// app/subscription/SubscriptionUiTask.java, first-commit lines 66-66
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// app/subscription/SubscriptionUiTask.java, first-commit lines 133-133
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// app/subscription/SubscriptionUiTask.java, first-commit lines 203-203
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;

// app/subscription/SubscriptionUiTask.java, first-commit lines 350-350
                    ThreadLocal<?> cache = ResourceCache.threadLocalValues;
