// Library code once written out inside store/dynamicapps/aimaven/MainActivity.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from store/dynamicapps/aimaven/MainActivity.java)
import l5.i_2;
import l5.j_2;
import l5.k_2;
import m1.x0_2;

// from store/dynamicapps/aimaven/MainActivity.java
        TabLayout layout = tabLayout;
        ViewPager2 pager = viewPager;
        // Manual form of TabLayoutMediator.attach(): it requires the pager adapter to be set first
        // and allows attaching only once, which the order of these lines keeps.
        k_2 mediator = new k_2(layout, pager, new c_2(this, 17));
        if(mediator.e) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        /**
         * The adapter is kept on the mediator, since the observer registration below reads it from
         * there.
         */
        if((mediator.d = pager.getAdapter()) == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        /**
         * The attached flag is set before any callback is registered, so a repeat attach fails at
         * once.
         */
        mediator.e = true;
        i_2 pageChangeCallback = new i_2(layout);
        ((List) pager.c.b).add(pageChangeCallback);
        j_2 tabSelectedListener = new j_2(pager, true);
        ArrayList selectedListeners = layout.T;
        /**
         * contains relies on the listener's equals, so a fresh instance is added unless equals
         * matches it.
         */
        if(!selectedListeners.contains(tabSelectedListener)) {
            selectedListeners.add(tabSelectedListener);
        }
        x0_2 adapterObserver = new x0_2(mediator, 2);
        mediator.d.a.registerObserver(adapterObserver);
        mediator.a();
        // Syncs the tab indicator to the current page with no scroll offset.
        layout.j(pager.getCurrentItem(), 0.0F, true, true, true);
