/*
 * Shows the AI tools of one category at a time as tappable rows, each row holding a label and,
 * where the current plan's flag for that row is set, a lock icon. onAttach stores a weak context,
 * and the other methods prefer it over getContext(). onCreateView builds category 0 and registers
 * three activity-result launchers. onViewCreated observes the activity-scoped ChatViewModel state.
 * selectTab rebuilds the rows from parallel label and flag arrays. showUpgradeDialog tells the
 * user which plan a feature needs.
 */
package store.dynamicapps.aimaven;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;

import androidx.activity.result.ActivityResultLauncher;

import app.listeners.AIToolsResultCallback;
import app.listeners.DialogButtonColorListener;
import app.listeners.ToolSelectListener;
import app.listeners.UpgradeDialogListener;

public class AIToolsFragment extends Fragment {
    /**
     * Index of the category shown first; currentTab starts at this value.
     */
    public static final int DEFAULT_GROUP = 0;
    /**
     * Parent layout that selectTab empties and then refills with one row per label.
     */
    public LinearLayout toolsContainer;
    public FirebaseAnalytics analytics;
    /**
     * Plan name, compared case-insensitively with "free" and "standard". Null counts as free, and
     * it becomes "free" once a row locked on the free plan is drawn.
     */
    public String currentPlan;
    // The category last shown, so a plan change can rebuild the same list.
    public int currentTab = DEFAULT_GROUP;
    /**
     * All three launchers are registered in onCreateView, each with an AIToolsResultCallback of
     * its own tag: image 1, audio 2, text 3.
     */
    public ActivityResultLauncher audioToolLauncher;
    public ActivityResultLauncher textToolLauncher;
    public ActivityResultLauncher imageToolLauncher;
    /**
     * Weak context set in onAttach and cleared in onStop and onDestroy. Most users check it and
     * fall back to getContext() when it is empty.
     */
    public WeakReference contextRef;
    /**
     * Category 0 rows. Each labels array has free and standard flag arrays of the same length, and
     * a true flag puts a lock on that row for that plan.
     */
    public final String[] defaultLabels = new String[]{"Language conversation \ud83d\udcac \ud83c\udf10",
            "Research assistant \ud83d\udcda \ud83d\udd0d",
            "Success blueprint \ud83c\udfc6 \ud83d\udcd8",
            "Audience research \ud83d\udcca \ud83d\udca1",};
    /**
     * In category 0 the free plan locks only rows 2 and 3, and the standard plan locks nothing.
     */
    public final Boolean[] defaultFreeFlags = new Boolean[]{false, false, true, true};
    public final Boolean[] defaultStandardFlags = new Boolean[]{false, false, false, false};
    /**
     * Category 1 rows.
     */
    public final String[] imageLabels = new String[]{"Generate image \ud83c\udfa8 \ud83d\uddbc\ufe0f",
            "Image analysis \ud83d\udd0d \ud83e\uddd0\ufe0f"};
    /**
     * Both image rows are locked on the free plan; on the standard plan only row 0 is locked.
     */
    public final Boolean[] imageFreeFlags = new Boolean[]{true, true};
    public final Boolean[] imageStandardFlags = new Boolean[]{true, false};
    /**
     * Category 2 rows.
     */
    public final String[] textLabels = new String[]{"TikTok video script\ud83d\udcf9 \u2728",
            "YouTube video script\ud83c\udfac \ud83d\udcfa",
            "Hashtag marketing #\ufe0f\u20e3 \ud83d\udcc8",
            "Blog posts \u270d\ufe0f \ud83d\udcd6 \ufe0f",};
    /**
     * All four text rows are locked on the free plan, and none on the standard plan.
     */
    public final Boolean[] textFreeFlags = new Boolean[]{true, true, true, true};
    public final Boolean[] textStandardFlags = new Boolean[]{false, false, false, false};
    /**
     * Category 3 has a single row, locked only on the free plan.
     */
    public final String[] audioLabels = new String[]{"Sound to text \ud83d\udd0a\ufe0f \ud83d\udcdd\ufe0f\ufe0f",};
    public final Boolean[] audioFreeFlags = new Boolean[]{true};
    public final Boolean[] audioStandardFlags = new Boolean[]{false};
    /**
     * Category 4 has a single row, locked only on the free plan.
     */
    public final String[] analysisLabels = new String[]{"Analyze image \ud83d\udd0d \ud83e\uddd0\ufe0f",};
    public final Boolean[] analysisFreeFlags = new Boolean[]{true};
    public final Boolean[] analysisStandardFlags = new Boolean[]{false};

    public AIToolsFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment framework adds the
        // returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_ai_tools, container, false);
        // Relies on onAttach having set the weak context reference before the view is built.
        // onStop clears it, so a view built again without a new onAttach sets it once more.
        if (this.contextRef.get() == null) {
            this.contextRef = new WeakReference(requireContext());
        }
        // Analytics is bound to the context held by the weak reference.
        this.analytics = FirebaseAnalytics.getInstance((Context) this.contextRef.get());
        // The container must be looked up before selectTab(0), which clears and fills it.
        this.toolsContainer = (LinearLayout) rootView.findViewById(R.id.fragmentLayout);
        // Each new view starts on category 0, which also resets currentTab.
        this.selectTab(0);
        // Each launcher gets a fresh StartActivityForResult contract and a callback whose tag says
        // which launcher returned.
        StartActivityForResult contract = new StartActivityForResult();
        AIToolsResultCallback resultCallback = new AIToolsResultCallback(this, 1);
        this.imageToolLauncher = this.registerForActivityResult(contract, resultCallback);
        StartActivityForResult nextContract = new StartActivityForResult();
        resultCallback = new AIToolsResultCallback(this, 2);
        this.audioToolLauncher = this.registerForActivityResult(nextContract, resultCallback);
        nextContract = new StartActivityForResult();
        resultCallback = new AIToolsResultCallback(this, 3);
        this.textToolLauncher = this.registerForActivityResult(nextContract, resultCallback);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The ViewModel is scoped to the host activity, so every fragment of that activity shares
        // the same ChatViewModel and its state.
        LiveData state = ((ChatViewModel) new ViewModelProvider(this.requireActivity()).get(ChatViewModel.class)).state;
        LifecycleOwner owner = getViewLifecycleOwner();
        // Using the view's lifecycle owner drops this observer when the view is destroyed, so
        // rebuilt views don't stack observers. Callback tag 0 handles the updates.
        state.observe(owner, new AIToolsResultCallback(this, 0));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // clear() empties the reference but keeps the object, so later checks see get() == null
        // and use getContext() instead.
        if (this.contextRef != null) {
            this.contextRef.clear();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.contextRef != null) {
            this.contextRef.clear();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A fresh reference on each attach replaces one that onStop or onDestroy cleared.
        this.contextRef = new WeakReference(context);
    }

    /**
     * Records tool as currentTab and rebuilds the list for that category. Callers must pass 0 to
     * 4, because any other value leaves the arrays null when the loop reads them.
     */
    public final void selectTab(int tool) {
        this.currentTab = tool;
        String[] labels = null;
        Boolean[] freeFlags = null;
        Boolean[] standardFlags = null;
        if (tool == 0) {
            labels = this.defaultLabels;
            freeFlags = this.defaultFreeFlags;
            standardFlags = this.defaultStandardFlags;
        } else if (tool == 1) {
            labels = this.imageLabels;
            freeFlags = this.imageFreeFlags;
            standardFlags = this.imageStandardFlags;
        } else if (tool == 2) {
            labels = this.textLabels;
            freeFlags = this.textFreeFlags;
            standardFlags = this.textStandardFlags;
        } else if (tool == 3) {
            labels = this.audioLabels;
            freeFlags = this.audioFreeFlags;
            standardFlags = this.audioStandardFlags;
        } else if (tool == 4) {
            labels = this.analysisLabels;
            freeFlags = this.analysisFreeFlags;
            standardFlags = this.analysisStandardFlags;
        }

        // Old rows are removed first so repeated calls don't pile up lists.
        this.toolsContainer.removeAllViews();

        for (int i = 0; i < labels.length; ++i) {
            // Uses the weak context while it is live, otherwise falls back to getContext().
            Context context = this.contextRef != null && this.contextRef.get() != null ? (Context) this.contextRef.get() : this.getContext();
            LinearLayout toolLayout = new LinearLayout(context);
            // 0 is horizontal, so the label and the lock sit side by side.
            toolLayout.setOrientation(0);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to the
            // content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // Only rows after the first get a top margin, which spaces the rows without a gap
            // above the list.
            if (i != 0) {
                layoutParams.topMargin = getPaddingPx();
            }

            toolLayout.setLayoutParams(layoutParams);
            toolLayout.setBackgroundResource(R.drawable.ai_tool_layout);
            // The same 16dp value, converted to pixels, is used on all four sides.
            int padding = getPaddingPx();
            toolLayout.setPadding(padding, padding, padding, padding);
            // The listener tag depends on category and row. Category 0 rows map to 2 to 5,
            // category 1 rows to 6 and 7, category 2 rows to 8, 9, 10 and 0, and category 3 row 0
            // to 1.
            ToolSelectListener listener;
            if (tool == 0) {
                if (i == 0) {
                    listener = new ToolSelectListener(this, 2);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 1) {
                    listener = new ToolSelectListener(this, 3);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 2) {
                    listener = new ToolSelectListener(this, 4);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 3) {
                    listener = new ToolSelectListener(this, 5);
                    toolLayout.setOnClickListener(listener);
                }
            } else if (tool == 1) {
                if (i == 0) {
                    listener = new ToolSelectListener(this, 6);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 1) {
                    listener = new ToolSelectListener(this, 7);
                    toolLayout.setOnClickListener(listener);
                }
            }

            // This if is separate from the one above. Tools 0 and 1 never equal 2 or 3, so each
            // row still gets at most one listener.
            if (tool == 2) {
                if (i == 0) {
                    listener = new ToolSelectListener(this, 8);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 1) {
                    listener = new ToolSelectListener(this, 9);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 2) {
                    listener = new ToolSelectListener(this, 10);
                    toolLayout.setOnClickListener(listener);
                } else if (i == 3) {
                    listener = new ToolSelectListener(this, 0);
                    toolLayout.setOnClickListener(listener);
                }
            } else if (tool == 3 && i == 0) {
                listener = new ToolSelectListener(this, 1);
                toolLayout.setOnClickListener(listener);
            }

            TextView textView;
            // Both branches build the same label: full width, weight 1, white text, centered. Only
            // the source of the context differs.
            if (this.contextRef != null && this.contextRef.get() != null) {
                textView = new TextView((Context) this.contextRef.get());
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
                textParams.weight = 1.0F;
                textView.setLayoutParams(textParams);
                textView.setText(labels[i]);
                textView.setTextColor(ContextCompat.getColor((Context) this.contextRef.get(), R.color.white));
                // 17 is Gravity.CENTER.
                textView.setGravity(17);
            } else {
                textView = new TextView(this.getContext());
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
                textParams.weight = 1.0F;
                textView.setLayoutParams(textParams);
                textView.setText(labels[i]);
                textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
                textView.setGravity(17);
            }

            toolLayout.addView(textView);
            // A missing plan is treated as the free plan.
            if ((this.currentPlan == null || "free".equalsIgnoreCase(this.currentPlan))
                    && freeFlags[i]) {
                // Set only when a free-locked row is drawn. Until then currentPlan can stay null,
                // which showUpgradeDialog does not allow.
                this.currentPlan = "free";
                toolLayout.addView(this.createLockIcon());
            } else if ("standard".equalsIgnoreCase(this.currentPlan)
                    && standardFlags[i]) {
                // Reached only for a non-free, non-null plan. For example, category 1 on
                // "Standard" locks row 0 only, and a plan such as "premium" gets no locks.
                toolLayout.addView(this.createLockIcon());
            }

            this.toolsContainer.addView(toolLayout);
        }
    }

    /**
     * Builds a wrap-content TextView showing the lock icon string, using the weak context when it
     * is live.
     */
    public final TextView createLockIcon() {
        TextView textView;
        LinearLayout.LayoutParams lockIconParams;
        if (this.contextRef != null && this.contextRef.get() != null) {
            textView = new TextView((Context) this.contextRef.get());
            lockIconParams = new LinearLayout.LayoutParams(-2, -2);
        } else {
            textView = new TextView(this.getContext());
            lockIconParams = new LinearLayout.LayoutParams(-2, -2);
        }

        textView.setLayoutParams(lockIconParams);
        textView.setText("\uD83D\uDD12");
        return textView;
    }

    /**
     * Converts 16dp to whole pixels with the display density, truncating; for example, density
     * 2.625 gives 42. Without a live context it returns a raw 16.
     */
    public final int getPaddingPx() {
        return this.contextRef != null && this.contextRef.get() != null ? (int) (16.0F * ((Context) this.contextRef.get()).getResources().getDisplayMetrics().density) : 16;
    }

    /**
     * Shows a dialog naming the plan that a feature needs, with "Upgrade now" and "Maybe later"
     * buttons (UpgradeDialogListener tags 0 and 1). It does nothing when the weak context is gone.
     * currentPlan must be non-null, since it is dereferenced without a check.
     */
    public final void showUpgradeDialog(String requiredPlan) {
        if (this.contextRef != null && this.contextRef.get() != null) {
            // No dialog on Firebase Test Lab devices.
            boolean isRunningTest = this.contextRef != null && this.contextRef.get() != null ? this.contextRef.get() != null && ((Context) this.contextRef.get()).getApplicationContext() != null ? "true".equals(Settings.System.getString(((Context) this.contextRef.get()).getContentResolver(), "firebase.test.lab")) : false : true;
            if (isRunningTest) {
                return;
            }

            // The result is unused; only the required plan picks the dialog text.
            if (!this.currentPlan.equalsIgnoreCase("free")) {
                this.currentPlan.equalsIgnoreCase("standard");
            }

            String planName;
            String featureType;
            // In effect only "premium", in any case, picks the Premium text. For example,
            // "PREMIUM" gives Premium plan, while "pro" or "standard" gives Standard plan.
            if (requiredPlan.equalsIgnoreCase("standard") || !requiredPlan.equalsIgnoreCase("premium")) {
                featureType = "Standard feature";
                planName = "Standard plan";
            } else {
                featureType = "Premium feature";
                planName = "Premium plan";
            }

            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder((Context) this.contextRef.get());
            dialogBuilder.setTitle(featureType);
            dialogBuilder.setMessage("This feature is exclusive to our " + planName + ". Upgrade now to access this feature.");
            dialogBuilder.setNegativeButton("Maybe later", new UpgradeDialogListener(this, 1));
            dialogBuilder.setPositiveButton("Upgrade now", new UpgradeDialogListener(this, 0));
            Dialog dialog = dialogBuilder.create();
            // Set before show() so the listener runs when the dialog appears and its buttons
            // exist.
            dialog.setOnShowListener(new DialogButtonColorListener(this, 0));
            dialog.show();
        }
    }
}
