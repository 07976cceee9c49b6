// Library code once written out inside app/listeners/ChatMessageAdapter.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from app/listeners/ChatMessageAdapter.java
                                            Object[] args = new Object[1];
                                            /**
                                             * The request is logged through the shared logger
                                             * q5.e_2.c, with reviewManager.b filled into the
                                             * single %s slot of the format string.
                                             */
                                            q5.e_2 reviewManager = (q5.e_2) activity.reviewManager.b;
                                            x1.t_2 logger = q5.e_2.c;
                                            args[0] = reviewManager.b;
                                            logger.a("requestInAppReview (%s)", args);
                                            Task reviewTask;

                                            /**
                                             * When reviewManager.a is null, no service is reached.
                                             * The error is logged only if the PlayCore tag is
                                             * loggable at priority 6 (Log.ERROR), and the caller
                                             * still gets a Task, one that has already failed.
                                             */
                                            if (reviewManager.a == null) {
                                                if (Log.isLoggable("PlayCore", 6)) {
                                                    Log.e("PlayCore", x1.t_2.b(logger.b, "Play Store app is either not installed or not the official version", new Object[0]));
                                                }

                                                reviewTask = Tasks.forException(new com.google.android.gms.common.api.r_2());
                                            } else {
                                                // Otherwise a single TaskCompletionSource carries
                                                // the outcome. It is passed twice to taskRunnable,
                                                // and reviewTask is its task, so completing this
                                                // source is what finishes the caller's task.
                                                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                                                r5.l_2 reviewService = reviewManager.a;
                                                r5.i_2 taskRunnable = new r5.i_2(reviewManager, source, source, 2);

                                                // The source is added to reviewService.e, and its
                                                // completion listener is attached, while holding
                                                // reviewService.f. This is the same monitor that the
                                                // counter check below takes.
                                                synchronized (reviewService.f) {
                                                    reviewService.e.add(source);

                                                    Task t = source.getTask();
                                                    m1.p1_2 listener = new m1.p1_2(reviewService, source, 0);

                                                    t.addOnCompleteListener(listener);
                                                }


                                                synchronized (reviewService.f) {
                                                    // getAndIncrement returns the count from before this
                                                    // call. A first request sees 0 and logs nothing; any
                                                    // later request sees 1 or more and logs at debug
                                                    // priority 3.
                                                    if (reviewService.k.getAndIncrement() > 0) {
                                                        x1.t_2 connectedLogger = reviewService.b;

                                                        if (Log.isLoggable("PlayCore", 3)) {
                                                            Log.d("PlayCore", x1.t_2.b(connectedLogger.b, "Already connected to the service.", new Object[0]));
                                                        }
                                                    }
                                                }

                                                // The work is posted through reviewService.a()
                                                // instead of running in this call, so reviewTask is
                                                // handed back before the work has finished.
                                                r5.i_2 postRunnable = new r5.i_2(reviewService, source, taskRunnable, 0);
                                                reviewService.a().post(postRunnable);
                                                reviewTask = source.getTask();
                                            }

// from app/listeners/ChatMessageAdapter.java
            SpannableStringBuilder builder = renderer.a(text);
            /**
             * The same plugin list is walked twice. Every plugin gets b(target, builder) before
             * setText and a(target) after it, so plugins see the text both before and after it is
             * set.
             */
            List plugins = renderer.d;
            for (l7.a_2 plugin : (List<l7.a_2>) plugins) {
                plugin.b(target, builder);
            }

            target.setText(builder, renderer.a);

            for (l7.a_2 plugin : (List<l7.a_2>) plugins) {
                plugin.a(target);
            }

// from app/listeners/ChatMessageAdapter.java
                            com.bumptech.glide.p glide =
                                    com.bumptech.glide.b_2.e((Context) this.activity.activityRef.get());

                            /**
                             * Each bind builds a fresh n_2 typed to Drawable from the glide
                             * instance for activityRef's Context. It then passes it item.imageUrl
                             * and after that vh.imageView.
                             */
                            new com.bumptech.glide.n_2(glide.a, glide, Drawable.class, glide.b).z(item.imageUrl)
                                    .x(vh.imageView);
