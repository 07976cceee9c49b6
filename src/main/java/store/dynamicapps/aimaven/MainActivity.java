/*
 * A host screen that pages between tabs in a ViewPager2 driven by MainPagerAdapter, with swiping
 * turned off so the user changes pages through the TabLayout. onCreate forces light mode, sets the
 * adapter and binds the tabs through a TabLayoutMediator that lets MainTabConfigurator configure
 * each tab. It then styles the tab bar and installs a global layout listener on the content root.
 * setTabLayoutHidden hides the tab bar through a delayed runnable or shows it directly, and the
 * billing callbacks required by BillingClientStateListener are empty.
 */
package store.dynamicapps.aimaven;

import app.listeners.KeyboardLayoutListener;
import app.listeners.LayoutHost;
import app.listeners.MainPagerAdapter;
import app.listeners.DispatchRunnable;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.listeners.MainTabConfigurator;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class MainActivity extends AppCompatActivity implements BillingClientStateListener, LayoutHost {
    
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public LinearLayoutCompat tabLayoutContainer;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the forced light mode is in effect when AppCompat creates
        // this activity, rather than causing a recreation afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        viewPager = findViewById(R.id.viewPager);
        viewPager.setUserInputEnabled(false); // Disable swipe gestures
        tabLayout = findViewById(R.id.tabLayout);
        
        MainPagerAdapter adapter = new MainPagerAdapter(this, this);
        // The adapter must be set before the mediator's attach call, which fails on a ViewPager2
        // that has no adapter.
        viewPager.setAdapter(adapter);
        ColorStateList colorStateList = ContextCompat.getColorStateList(tabLayout.getContext(), R.color.tab_select_color);
        tabLayout.setTabTextColors(colorStateList);
        
        // Attach the tab layout to the view pager
        new TabLayoutMediator(tabLayout, viewPager, new MainTabConfigurator(this, 17)).attach();
        
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(getApplicationContext(), R.color.tab_select_color));
        tabLayout.setTabIconTint(ContextCompat.getColorStateList(getApplicationContext(), R.color.tab_icon_select_color));
        tabLayout.setBackgroundResource(R.drawable.tab_background_color);
        
        tabLayoutContainer = findViewById(R.id.tabLayoutContainer);
        LayoutTransition transition = new LayoutTransition();
        // CHANGING is off by default in LayoutTransition; enabling it animates the container's own
        // size and position changes when its children change, such as the tab bar showing or
        // hiding.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        tabLayoutContainer.setLayoutTransition(transition);
        View rootView = findViewById(android.R.id.content);
        // On the content root, this listener is called after every layout pass of the window for
        // as long as it stays registered; it is not removed here.
        ViewTreeObserver.OnGlobalLayoutListener keyboardHandler = new KeyboardLayoutListener(rootView, this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHandler);
    }
    
    /**
     * Both billing callbacks are empty, so a lost connection and setup results are ignored.
     */
    @Override
    public final void onBillingServiceDisconnected() {
        
    }
    
    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    /**
     * Hiding is delayed by 50 ms through a posted runnable. The show branch builds an animation
     * but never starts it and makes the tab layout visible.
     */
    public final void setTabLayoutHidden(boolean hidden) {
        if(hidden) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, normally the main thread.
            new Handler().postDelayed(new DispatchRunnable(this, 3), 50);
        } else {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.chat_options_slide_up);
            slideUp.setInterpolator(new LinearInterpolator());
            slideUp.setDuration(100);
            slideUp.setFillAfter(true);
            slideUp.setStartOffset(100);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
