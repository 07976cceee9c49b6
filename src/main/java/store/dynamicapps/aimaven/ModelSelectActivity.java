/*
 * Lets the user pick one of two chat models or two image models. onCreate reads the plan from the
 * "userPlan" extra, keeping "free" when it is absent, and shows a lock label on each image-model
 * row unless the plan is "premium" in any letter case. Each model row gets a ModelClickListener
 * with its index (0 to 3), and an "imageOnly" extra set to true hides the chat label and both chat
 * rows. upgradeLauncher is registered with SavedSignInCallback code 18, and showPremiumDialog
 * builds the upgrade prompt whose buttons go to ModelSelectUpgradeListener.
 */
package store.dynamicapps.aimaven;

import app.listeners.DialogButtonColorListener;
import app.listeners.ModelClickListener;
import app.listeners.ModelSelectUpgradeListener;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import callbacks.SavedSignInCallback;

import com.google.android.material.appbar.MaterialToolbar;
import app.listeners.BackArrowClickListener;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ModelSelectActivity extends AppCompatActivity {
    public MaterialToolbar toolbar;
    /**
     * Overwritten from the intent extras; getString yields null if the key holds a non-String
     * value, a case showPremiumDialog turns back into "free".
     */
    public String userPlan = "free";
    public TextView dalle2Lock, dalle3Lock, chatLabel;
    public ActivityResultLauncher upgradeLauncher;
    public LinearLayoutCompat gpt4oMiniModel, gpt4oModel;
    public boolean imageOnly = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_select);

        Intent data = getIntent();       
        // The hasExtra check keeps the "free" default when the caller passes no plan.
        if (data != null && data.hasExtra("userPlan")) {
            Bundle bundle = data.getExtras();
            userPlan = bundle.getString("userPlan");
        }

        chatLabel = findViewById(R.id.chatLabel);

        TextView disclaimerMessage = findViewById(R.id.disclaimerMessage);
        disclaimerMessage.setMovementMethod(new ScrollingMovementMethod());

        gpt4oMiniModel = findViewById(R.id.gpt4oMiniModel);
        gpt4oMiniModel.setOnClickListener(new ModelClickListener(this, 0));

        gpt4oModel = findViewById(R.id.gpt4oModel);
        gpt4oModel.setOnClickListener(new ModelClickListener(this, 1));

        dalle2Lock = findViewById(R.id.dalle2Lock);
        // equalsIgnoreCase returns false for null, so a null plan also shows the lock.
        if (!"premium".equalsIgnoreCase(userPlan)) {
            dalle2Lock.setVisibility(View.VISIBLE);
        } else {
            dalle2Lock.setVisibility(View.GONE);
        }

        LinearLayoutCompat dalle2Model = findViewById(R.id.dalle2Model);
        dalle2Model.setOnClickListener(new ModelClickListener(this, 2));

        dalle3Lock = findViewById(R.id.dalle3Lock);
        if (!"premium".equalsIgnoreCase(userPlan)) {
            dalle3Lock.setVisibility(View.VISIBLE);
        } else {
            dalle3Lock.setVisibility(View.GONE);
        }

        LinearLayoutCompat dalle3Model = findViewById(R.id.dalle3Model);
        dalle3Model.setOnClickListener(new ModelClickListener(this, 3));

        toolbar = findViewById(R.id.chatTopToolBar);
        toolbar.setNavigationOnClickListener(new BackArrowClickListener(this, 6));
        toolbar.setNavigationContentDescription("Back");

        ActivityResultContracts.StartActivityForResult startActivityContract = new ActivityResultContracts.StartActivityForResult();

        // The activity result launcher is registered in onCreate, before the activity starts, as
        // the activity result API requires.
        upgradeLauncher = registerForActivityResult(startActivityContract, new SavedSignInCallback(this, 18));

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // getBoolean returns false when the key is missing, so the chat rows stay visible by
            // default.
            imageOnly = bundle.getBoolean("imageOnly");
            if (imageOnly) {
                chatLabel.setVisibility(View.GONE);
                gpt4oMiniModel.setVisibility(View.GONE);
                gpt4oModel.setVisibility(View.GONE);
            }
        }
    }

    public static final int DEFAULT_VALUE = 0;

    public final void showPremiumDialog() {
        // Firebase Test Lab sets this system setting to "true" on its devices, so under test runs
        // no upgrade dialog is shown.
        String testLabSetting = Settings.System.getString(this.getContentResolver(), "firebase.test.lab");
        if ("true".equals(testLabSetting)) {
            return;
        }

        String upgradeHeader = "";
        // equalsIgnoreCase is tried first and returns false for null, so the null check here never
        // meets a null dereference; a null plan becomes "free".
        if ("free".equalsIgnoreCase(userPlan) || userPlan == null) {
            userPlan = "free";
            upgradeHeader = "Free";
        } else if ("standard".equalsIgnoreCase(userPlan)) {
            upgradeHeader = "Standard";
        }

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle("Premium feature");
        dialogBuilder.setMessage("This feature is exclusive to our Premium plan. You're currently on the " + upgradeHeader + "  plan. Would you like to upgrade now to access this and other premium features?");
        dialogBuilder.setNegativeButton("Maybe later", new ModelSelectUpgradeListener(this, 1));
        dialogBuilder.setPositiveButton("Upgrade now", new ModelSelectUpgradeListener(this, 0));
        Dialog dialog = dialogBuilder.create();
        // Dialog buttons exist only once the dialog is shown, so their styling is done in the show
        // listener (code 3).
        dialog.setOnShowListener(new DialogButtonColorListener(this, 3));
        dialog.show();
    }
}
