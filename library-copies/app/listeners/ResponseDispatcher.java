// Library code once written out inside app/listeners/ResponseDispatcher.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from app/listeners/ResponseDispatcher.java
import android.view.View;
import android.view.ViewGroup;

// from app/listeners/ResponseDispatcher.java
                    Object[] products = new Object[4];
                    /**
                     * Four one-time products of type "inapp" are described, each with its id in a
                     * and type in b. Each is turned into an x1.r_2 by a() and stored in products
                     * at a fixed index from 0 to 3.
                     */
                    x1.q_2 standardSubscriptionCredit = new x1.q_2();
                    standardSubscriptionCredit.a = "standard_subscription_credit";
                    standardSubscriptionCredit.b = "inapp";
                    products[0] = standardSubscriptionCredit.a();
                    x1.q_2 standardLifetimeCredit = new x1.q_2();
                    standardLifetimeCredit.a = "standard_lifetime_credit";
                    standardLifetimeCredit.b = "inapp";
                    products[1] = standardLifetimeCredit.a();
                    x1.q_2 premiumSubscriptionCredit = new x1.q_2();
                    premiumSubscriptionCredit.a = "premium_subscription_credit";
                    premiumSubscriptionCredit.b = "inapp";
                    products[2] = premiumSubscriptionCredit.a();
                    x1.q_2 premiumLifetimeCredit = new x1.q_2();
                    premiumLifetimeCredit.a = "premium_lifetime_credit";
                    premiumLifetimeCredit.b = "inapp";
                    products[3] = premiumLifetimeCredit.a();
                    /**
                     * The same count 4 and the same array go to both a4.a_2.m and v5.o_2.l, and
                     * the result of l is what the builder receives through t. Adding a product
                     * therefore means growing the array and both counts together.
                     */
                    a4.a_2.m(4, products);
                    paramsBuilder.t(v5.o_2.l(4, products));
                    x1.s_2 params = new x1.s_2(paramsBuilder);
                    fragment.billingClient.d(params, new AdapterHolder(fragment, 25));

// from app/listeners/ResponseDispatcher.java
                            h6.d_2 subscriptionParamsBuilder = new h6.d_2((a2.c_2) null);
                            /**
                             * Subscriptions and one-time products are queried separately. Both
                             * plans here use type "subs" and the lifetime query below uses
                             * "inapp", so no params object mixes the two types.
                             */
                            x1.q_2 standardPlan = new x1.q_2();
                            standardPlan.a = "standard_plan";
                            standardPlan.b = "subs";
                            x1.r_2 standardPlanProduct = standardPlan.a();
                            x1.q_2 premiumPlan = new x1.q_2();
                            premiumPlan.a = "premium_plan";
                            premiumPlan.b = "subs";
                            subscriptionParamsBuilder.t(v5.o_2.n(standardPlanProduct, premiumPlan.a()));
                            x1.s_2 subscriptionParams = new x1.s_2(subscriptionParamsBuilder);

// from app/listeners/ResponseDispatcher.java
                            fragment.billingClient.d(subscriptionParams, new ProductDetailsListener(fragment, latch, 0));
                            /**
                             * Both queries share latch and report to ProductDetailsListener. The
                             * listeners are told apart by the last argument: 0 for the
                             * subscription query and 1 for the lifetime one.
                             */
                            h6.d_2 lifetimeParamsBuilder = new h6.d_2((a2.c_2) null);
                            x1.q_2 standardLifetime = new x1.q_2();
                            standardLifetime.a = "standard_lifetime";
                            standardLifetime.b = "inapp";
                            x1.r_2 standardLifetimeProduct = standardLifetime.a();
                            x1.q_2 premiumLifetime = new x1.q_2();
                            premiumLifetime.a = "premium_lifetime";
                            premiumLifetime.b = "inapp";
                            lifetimeParamsBuilder.t(v5.o_2.n(standardLifetimeProduct, premiumLifetime.a()));
                            x1.s_2 lifetimeParams = new x1.s_2(lifetimeParamsBuilder);
                            fragment.billingClient.d(lifetimeParams, new ProductDetailsListener(fragment, latch, 1));

// from app/listeners/ResponseDispatcher.java
                        h6.d_2 subscriptionParamsBuilder = new h6.d_2((a2.c_2) null);
                        /**
                         * These are the same two queries as the fragment path, but no latch is
                         * shared. Results go to two different callbacks on activity:
                         * SubscriptionProductsListener for "subs" and PurchaseQueryCallback for
                         * "inapp".
                         */
                        x1.q_2 standardPlan = new x1.q_2();
                        standardPlan.a = "standard_plan";
                        standardPlan.b = "subs";
                        x1.r_2 standardPlanProduct = standardPlan.a();
                        x1.q_2 premiumPlan = new x1.q_2();
                        premiumPlan.a = "premium_plan";
                        premiumPlan.b = "subs";
                        subscriptionParamsBuilder.t(v5.o_2.n(standardPlanProduct, premiumPlan.a()));
                        x1.s_2 subscriptionParams = new x1.s_2(subscriptionParamsBuilder);
                        activity.billingClient.d(subscriptionParams, new SubscriptionProductsListener(activity));
                        h6.d_2 lifetimeParamsBuilder = new h6.d_2((a2.c_2) null);
                        x1.q_2 standardLifetime = new x1.q_2();
                        standardLifetime.a = "standard_lifetime";
                        standardLifetime.b = "inapp";
                        x1.r_2 standardLifetimeProduct = standardLifetime.a();
                        x1.q_2 premiumLifetime = new x1.q_2();
                        premiumLifetime.a = "premium_lifetime";
                        premiumLifetime.b = "inapp";
                        lifetimeParamsBuilder.t(v5.o_2.n(standardLifetimeProduct, premiumLifetime.a()));
                        x1.s_2 lifetimeParams = new x1.s_2(lifetimeParamsBuilder);
                        activity.billingClient.d(lifetimeParams, new PurchaseQueryCallback(activity));

// from app/listeners/ResponseDispatcher.java
    public int d(View view) {
        // Returns the far edge of view, with its margin added. Kind 0 uses the right side; any
        // other kind uses the bottom. For example, right 300, a value of 4 from m1.o0_2.J and
        // rightMargin 8 give 300 + 4 + 8 = 312.
        int currentKind = kind;
        int edge;
        int margin;
        switch (currentKind) {
            case 0:
                {
                    // The cast throws ClassCastException unless the view's layout params are an
                    // m1.p0_2. After the cast they are read only as MarginLayoutParams.
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    int right = view.getRight();
                    edge = m1.o0_2.J(view) + right;
                    margin = layoutParams.rightMargin;
                    break;
                }
            default:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    int bottom = view.getBottom();
                    edge = m1.o0_2.u(view) + bottom;
                    margin = layoutParams.bottomMargin;
                    break;
                }
        }
        return edge + margin;
    }

    /**
     * Mirrors d for the near edge: kind 0 takes left and any other kind takes top, then both the
     * m1.o0_2 value and the margin are subtracted. For example, left 20, C(view) 4 and leftMargin
     * 8 give 20 - 4 - 8 = 8.
     */
    public int e(View view) {
        int currentKind = kind;
        int edge;
        int margin;
        switch (currentKind) {
            case 0:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    edge = view.getLeft() - m1.o0_2.C(view);
                    margin = layoutParams.leftMargin;
                    break;
                }
            default:
                {
                    ViewGroup.MarginLayoutParams layoutParams = (m1.p0_2) view.getLayoutParams();
                    edge = view.getTop() - m1.o0_2.L(view);
                    margin = layoutParams.topMargin;
                    break;
                }
        }
        return edge - margin;
    }

    /**
     * target must be an m1.o0_2, or the cast throws. Kind 0 returns field n less F(); any other
     * kind returns o less D(). For example, n 1080 and F() 48 give 1032.
     */
    public int f() {
        int currentKind = kind;
        Object owner = target;
        int size;
        int padding;
        switch (currentKind) {
            case 0:
                {
                    m1.o0_2 layoutManager = (m1.o0_2) owner;
                    size = layoutManager.n;
                    padding = layoutManager.F();
                    break;
                }
            default:
                {
                    m1.o0_2 layoutManager = (m1.o0_2) owner;
                    size = layoutManager.o;
                    padding = layoutManager.D();
                    break;
                }
        }
        return size - padding;
    }


// from app/listeners/ResponseDispatcher.java
            case 0:
                {
                    // The exception is checked first, so a failed task resumes with the exception
                    // wrapped by g8.r_2.m. A canceled task calls f(null) and returns without
                    // resumeWith. getResult is reached only after both checks, because on a failed
                    // task it throws.
                    Exception exception = task.getException();
                    p8.j_2 continuation;
                    Object result;
                    if (exception == null) {
                        boolean canceled = task.isCanceled();
                        continuation = (p8.j_2) owner;
                        if (canceled) {
                            continuation.f(null);
                            return;
                        }
                        result = task.getResult();
                    } else {
                        continuation = (p8.j_2) owner;
                        result = g8.r_2.m(exception);
                    }
                    continuation.resumeWith(result);
                    return;
                }

// from app/listeners/ResponseDispatcher.java
                    h6.d_2 paramsBuilder = new h6.d_2((a2.c_2) null);
