// Library code once written out inside app/listeners/UiActionRunnable.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from app/listeners/UiActionRunnable.java
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// from app/listeners/UiActionRunnable.java
import androidx.fragment.app.d1_2;
import androidx.fragment.app.l1_2;
import androidx.fragment.app.v0_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

// from app/listeners/UiActionRunnable.java
import java.util.Iterator;

// from app/listeners/UiActionRunnable.java
            case 0:
                /**
                 * Case 0 is what l_2.execute posts to the animation frame when no draw listener is
                 * attached yet. It runs the stored runnable b once and clears it, so a later
                 * onDraw in l_2 finds nothing pending.
                 */
                l_2 nextDrawExecutor = (l_2) obj;
                runtime.Checks.checkParameter(nextDrawExecutor, "this$0");
                Runnable runnable = nextDrawExecutor.b;
                if (runnable != null) {
                    runnable.run();
                    nextDrawExecutor.b = null;
                    return;
                }
                return;
            case 1:
                s_2.b((s_2) obj);
                return;
            case 4:
                View view = (View) obj;
                /**
                 * The system service is fetched by its name string and cast to InputMethodManager
                 * before the keyboard is requested for this view.
                 */
                Object systemService = view.getContext().getSystemService("input_method");
                ((InputMethodManager) systemService).showSoftInput(view, 0);
                return;
            case 6:
                ArrayList arrayList = (ArrayList) obj;
                runtime.Checks.checkParameter(arrayList, "$transitioningViews");
                d1_2.a(4, arrayList);
                return;
            case 7:
                androidx.fragment.app.c0_2 fragment = (androidx.fragment.app.c0_2) obj;
                l1_2 lifecycleOwner = fragment.Y;
                /**
                 * The bundle held in d is handed to lifecycleOwner.f.b and then d is nulled, so
                 * the same bundle is passed on only once.
                 */
                Bundle bundle = fragment.d;
                lifecycleOwner.f.b(bundle);
                fragment.d = null;
                return;
            case 8:
                Iterator it = ((v0_2) obj).m.iterator();
                if (it.hasNext()) {
                    config.ConfigOptions.checkElement(it.next());
                    throw null;
                } else {
                    return;
                }
            case 9:
                androidx.lifecycle.f0_2 processOwner = (androidx.lifecycle.f0_2) obj;
                androidx.lifecycle.f0_2 instance = androidx.lifecycle.f0_2.p;
                runtime.Checks.checkParameter(processOwner, "this$0");
                /**
                 * Two counters drive this case. A zero b dispatches ON_PAUSE and sets c, and only
                 * when c is set, by this run or an earlier one, can a zero a dispatch ON_STOP and
                 * set d. For example, a = 0 and b = 0 dispatches ON_PAUSE then ON_STOP, while b =
                 * 1 with c still false dispatches nothing.
                 */
                int resumedCount = processOwner.b;
                androidx.lifecycle.u_2 registry = processOwner.f;
                if (resumedCount == 0) {
                    processOwner.c = true;
                    registry.t(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.c) {
                    registry.t(androidx.lifecycle.m_2.ON_STOP);
                    processOwner.d = true;
                    return;
                }
                return;
            case 10:
                remote.RemoteClient remoteClient = (remote.RemoteClient) obj;
                /**
                 * getClass() throws NullPointerException on a null client before the task is built
                 * or submitted.
                 */
                remoteClient.getClass();
                task.ClientTask clientTask = new task.ClientTask(remoteClient, 5);
                ((api.ApiClient) remoteClient.client).submit(clientTask);
                return;
            case 12:
                com.google.android.gms.common.api.internal.y_2 settleTask = (com.google.android.gms.common.api.internal.y_2) obj;
                settleTask.c = false;
                drag.DragHelper dragHelper = ((SideSheetBehavior) settleTask.e).i;
                /**
                 * While the drag helper still reports motion, the task passes its own b value back
                 * to b so settling goes on. Once it stops, or when there is no helper, the
                 * behavior gets y(b) only if its h equals 2.
                 */
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTask.e;
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.y(settleTask.b);
                        return;
                    }
                    return;
                }
                settleTask.b(settleTask.b);
                return;
            case 13:
                ((endicon.ClearTextDelegate) obj).animateIcon(true);
                return;
            case 14:
                endicon.DropdownMenuDelegate dropdownDelegate = (endicon.DropdownMenuDelegate) obj;
                /**
                 * The popup state is read once and used for both the end icon's checked state and
                 * wasPopupShowing, so the two always agree after this case.
                 */
                boolean isPopupShowing = dropdownDelegate.autoCompleteTextView.isPopupShowing();
                dropdownDelegate.setEndIconChecked(isPopupShowing);
                dropdownDelegate.wasPopupShowing = isPopupShowing;
                return;
            case 15:
                sync.SyncTask syncTask = (sync.SyncTask) obj;
                Object lock = sync.SyncTask.LOCK;
                syncTask.finish(false);
                return;
