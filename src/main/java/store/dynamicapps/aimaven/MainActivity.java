package store.dynamicapps.aimaven;

import components.HostCallbacks;
import components.HostListener;
import app.listeners.KeyboardLayoutListener;
import app.listeners.LayoutHost;
import app.listeners.MainPagerAdapter;
import components.RefreshRunnable;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import e.m_2;
import e.r_2;

import h6.c_2;

import java.util.ArrayList;
import java.util.List;

import l5.i_2;
import l5.j_2;
import l5.k_2;

import m1.x0_2;

import x1.b_2;
import x1.h_2;

/**
 * Hosts the tabbed pager; the tabs are the only way to change pages because swiping is disabled.
 */
public class MainActivity extends m_2 implements b_2, HostCallbacks, HostListener, LayoutHost {
    
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public LinearLayoutCompat tabLayoutContainer;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so its setting is in place before the activity's views are
        // created.
        r_2.n();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        viewPager = findViewById(R.id.viewPager);
        viewPager.setUserInputEnabled(false); // Disable swipe gestures
        tabLayout = findViewById(R.id.tabLayout);
        
        MainPagerAdapter adapter = new MainPagerAdapter(this, this);
        viewPager.setAdapter(adapter);
        ColorStateList colorStateList = y.h_2.getColorStateList(tabLayout.getContext(), R.color.tab_select_color);
        tabLayout.setTabTextColors(colorStateList);
        
        // Attach the tab layout to the view pager
        TabLayout layout = tabLayout;
        ViewPager2 pager = viewPager;
        // Manual form of TabLayoutMediator.attach(): it requires the pager adapter to be set first
        // and allows attaching only once, which the order of these lines keeps.
        k_2 mediator = new k_2(layout, pager, new c_2(this, 17));
        if(mediator.e) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        if((mediator.d = pager.getAdapter()) == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        mediator.e = true;
        i_2 pageChangeCallback = new i_2(layout);
        ((List) pager.c.b).add(pageChangeCallback);
        j_2 tabSelectedListener = new j_2(pager, true);
        ArrayList selectedListeners = layout.T;
        if(!selectedListeners.contains(tabSelectedListener)) {
            selectedListeners.add(tabSelectedListener);
        }
        x0_2 adapterObserver = new x0_2(mediator, 2);
        mediator.d.a.registerObserver(adapterObserver);
        mediator.a();
        // Syncs the tab indicator to the current page with no scroll offset.
        layout.j(pager.getCurrentItem(), 0.0F, true, true, true);
        
        // The text color is set again with the application context, replacing the color set above
        // from the tab layout's context.
        tabLayout.setTabTextColors(y.h_2.getColorStateList(getApplicationContext(), R.color.tab_select_color));
        tabLayout.setTabIconTint(y.h_2.getColorStateList(getApplicationContext(), R.color.tab_icon_select_color));
        tabLayout.setBackgroundResource(R.drawable.tab_background_color);
        
        tabLayoutContainer = findViewById(R.id.tabLayoutContainer);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        tabLayoutContainer.setLayoutTransition(transition);
        View rootView = findViewById(android.R.id.content);
        // A global layout listener on the content root detects the keyboard opening and closing,
        // so the tab bar can be shown or hidden.
        ViewTreeObserver.OnGlobalLayoutListener keyboardHandler = new KeyboardLayoutListener(rootView, this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHandler);
    }
    
    @Override
    public final void i() {
        
    }
    
    @Override
    public final void b(h_2 result) {
        
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    /**
     * Showing is delayed by 50 ms through a posted runnable. The hide branch builds an animation
     * but never starts it and sets the tab layout visible.
     */
    public final void setTabLayoutVisible(boolean visible) {
        if(visible) {
            new Handler().postDelayed(new RefreshRunnable(this, 3), 50);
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
