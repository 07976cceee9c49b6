/*
 * Handles taps on TextToSpeechActivity's voice screen. Types 3 to 8 choose a voice: each returns
 * RESULT_OK with extras modelType 3 and the voice name, then finishes the activity. The other
 * types play a bundled demo clip: 0 onyx, 1 nova, 2 shimmer, 9 alloy, 10 echo, and any unlisted
 * value fable. Demo branches share the activity's isPlaying, playingButton and mediaPlayer:
 * tapping the playing button stops it, tapping another stops the current clip first, and a
 * SpeechCompletionListener tears the player down when a clip ends. Each voice's UI runnable gets
 * kind 0 after its own stop, 1 after another's stop, 2 on start.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.TextToSpeechActivity;

public final class VoiceSelectionClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick. The demo types map onto SpeechCompletionListener types 0 to 5
     * in the order onyx, nova, shimmer, alloy, echo, fable.
     */
    public final int type;
    /**
     * The activity whose playback state every branch reads and writes; SpeechCompletionListener
     * also reaches it through this field.
     */
    public final TextToSpeechActivity activity;

    public VoiceSelectionClickListener(TextToSpeechActivity textToSpeechActivity, int type) {
        this.type = type;
        this.activity = textToSpeechActivity;
    }

    /**
     * The view argument is not read; the branch is chosen by type alone, so one listener instance
     * serves one button role.
     */
    public final void onClick(View view) {
        int type = this.type;
        TextToSpeechActivity textToSpeechActivity = this.activity;
        // Types 3 to 8 are the voice choices, placed between the demo types 0 to 2 and 9 to 10.
        switch (type) {
            case 0:
                // With no activity reference, or one whose referent is gone, the tap does nothing.
                // The Context passed to setDataSource below comes from this reference.
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    // Any exception from the player calls, such as an IOException from
                    // setDataSource or prepare or an IllegalStateException, is caught and
                    // discarded. This ends the branch quietly at that point, while steps already
                    // taken stay done.
                    try {
                        // Second tap on the clip that is playing: the player is stopped and
                        // released, the field is nulled, and the method returns without starting
                        // anything, so the button acts as a stop toggle.
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.onyxDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            // mediaPlayer may already be null here, for instance after the
                            // completion listener has cleared it; the check keeps stop from being
                            // called on null.
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                // A released player cannot be used again, so the field is nulled,
                                // and a later start builds a new player.
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new OnyxDemoUiRunnable(this, 0));
                            return;
                        }
                        // Another voice's clip is playing: it is stopped and released the same way
                        // and OnyxDemoUiRunnable is posted with kind 1. There is no return, so
                        // control goes on to start this voice.
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.onyxDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new OnyxDemoUiRunnable(this, 1));
                        }
                        // State is set before the clip loads, so the next tap on this button takes
                        // the stop branch above.
                        textToSpeechActivity.isPlaying = true;
                        // playingButton is compared by identity with each demo button, so it
                        // decides which of the two stop branches a later tap takes.
                        textToSpeechActivity.playingButton = textToSpeechActivity.onyxDemoButton;
                        ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new OnyxDemoUiRunnable(this, 2));
                        // The clip is addressed by its raw resource id in an android.resource URI.
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.onyx);
                        // After either stop branch the field is null, so a fresh player is built;
                        // a player that is still set is stopped and given the new source instead.
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            // New players get media-usage attributes, while a reused player keeps
                            // whatever attributes it was built with.
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            // Music through the media stream.
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        // prepare is the synchronous form, so the clip is ready when start runs;
                        // it blocks the calling thread while the raw resource loads.
                        textToSpeechActivity.mediaPlayer.prepare();
                        // start returns while the clip plays; the completion listener added next
                        // fires when the clip reaches its end.
                        textToSpeechActivity.mediaPlayer.start();
                        // The listener is attached after start(); its type 0 maps this voice to
                        // DispatchRunnable kind 12 on completion.
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 0));
                    } catch (Exception ignored) {
                    }
                }
                return;
            // Nova demo: the same flow as onyx, with novaDemoButton, NovaDemoUiRunnable and
            // R.raw.nova. Completion type 1 posts DispatchRunnable kind 13.
            case 1:
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    try {
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.novaDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new NovaDemoUiRunnable(this, 0));
                            return;
                        }
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.novaDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new NovaDemoUiRunnable(this, 1));
                        }
                        textToSpeechActivity.isPlaying = true;
                        // Recording novaDemoButton here makes nova the clip that a later tap on
                        // another demo will stop.
                        textToSpeechActivity.playingButton = textToSpeechActivity.novaDemoButton;
                        ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new NovaDemoUiRunnable(this, 2));
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.nova);
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        textToSpeechActivity.mediaPlayer.prepare();
                        textToSpeechActivity.mediaPlayer.start();
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 1));
                    } catch (Exception ignored) {
                    }
                }
                return;
            // Shimmer demo, completion type 2 and so DispatchRunnable kind 14.
            case 2:
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    try {
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.shimmerDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            // Kinds 0 and 2 of ShimmerDemoUiRunnable are posted on the activity
                            // object itself, while kind 1 goes through activityRef as for the
                            // other voices.
                            textToSpeechActivity.runOnUiThread(new ShimmerDemoUiRunnable(this, 0));
                            return;
                        }
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.shimmerDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new ShimmerDemoUiRunnable(this, 1));
                        }
                        textToSpeechActivity.isPlaying = true;
                        textToSpeechActivity.playingButton = textToSpeechActivity.shimmerDemoButton;
                        textToSpeechActivity.runOnUiThread(new ShimmerDemoUiRunnable(this, 2));
                        // The package name comes from the activity itself, so the URI points into
                        // this app's own raw resources.
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.shimmer);
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        textToSpeechActivity.mediaPlayer.prepare();
                        textToSpeechActivity.mediaPlayer.start();
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 2));
                    } catch (Exception ignored) {
                    }
                }
                return;
            // Voice choice: -1 is Activity.RESULT_OK, and the intent carries modelType 3 with
            // voice "Alloy" for the activity that launched this screen.
            case 3: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Alloy");
                textToSpeechActivity.setResult(-1, intent);
                // finish follows setResult, so the result set just above is the one delivered.
                textToSpeechActivity.finish();
                return;
            }
            // Types 4 to 8 repeat the voice choice with Echo, Fable, Onyx, Nova and Shimmer; the
            // voice name is the only extra that changes.
            case 4: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Echo");
                textToSpeechActivity.setResult(-1, intent);
                textToSpeechActivity.finish();
                return;
            }
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Fable");
                textToSpeechActivity.setResult(-1, intent);
                textToSpeechActivity.finish();
                return;
            }
            case 6: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Onyx");
                textToSpeechActivity.setResult(-1, intent);
                textToSpeechActivity.finish();
                return;
            }
            case 7: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Nova");
                textToSpeechActivity.setResult(-1, intent);
                textToSpeechActivity.finish();
                return;
            }
            case 8: {
                Intent intent = new Intent();
                intent.putExtra("modelType", 3);
                intent.putExtra("voice", "Shimmer");
                textToSpeechActivity.setResult(-1, intent);
                textToSpeechActivity.finish();
                return;
            }
            // Alloy demo: completion type 3, so when the clip ends SpeechCompletionListener posts
            // DispatchRunnable kind 15.
            case 9:
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    try {
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.alloyDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new AlloyDemoUiRunnable(this, 0));
                            return;
                        }
                        // Example: echo is playing and alloy is tapped. The first test fails
                        // because playingButton is echoDemoButton, but this one passes. The echo
                        // player is stopped, released and nulled, isPlaying goes false and kind 1
                        // is posted. Then isPlaying goes true, playingButton becomes
                        // alloyDemoButton, kind 2 is posted, and since mediaPlayer is null a new
                        // player loads R.raw.alloy.
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.alloyDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new AlloyDemoUiRunnable(this, 1));
                        }
                        textToSpeechActivity.isPlaying = true;
                        textToSpeechActivity.playingButton = textToSpeechActivity.alloyDemoButton;
                        ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new AlloyDemoUiRunnable(this, 2));
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.alloy);
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        textToSpeechActivity.mediaPlayer.prepare();
                        textToSpeechActivity.mediaPlayer.start();
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 3));
                    } catch (Exception ignored) {
                    }
                }
                return;
            // Echo demo: completion type 4, DispatchRunnable kind 16.
            case 10:
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    try {
                        // Example: tapping echo again while it plays passes this test, so playback
                        // stops and the method returns before any clip is loaded.
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.echoDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new EchoDemoUiRunnable(this, 0));
                            return;
                        }
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.echoDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new EchoDemoUiRunnable(this, 1));
                        }
                        textToSpeechActivity.isPlaying = true;
                        textToSpeechActivity.playingButton = textToSpeechActivity.echoDemoButton;
                        ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new EchoDemoUiRunnable(this, 2));
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.echo);
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        textToSpeechActivity.mediaPlayer.prepare();
                        textToSpeechActivity.mediaPlayer.start();
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 4));
                    } catch (Exception ignored) {
                    }
                }
                return;
            // Every type not matched above plays the fable demo; for example, a listener built
            // with type 11 lands here.
            default:
                // As in every demo branch, a missing or cleared activity reference makes the tap
                // do nothing, with no UI update and no sound.
                if (textToSpeechActivity.activityRef != null && textToSpeechActivity.activityRef.get() != null) {
                    try {
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton == textToSpeechActivity.fableDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new FableDemoUiRunnable(this, 0));
                            return;
                        }
                        // Runs only with isPlaying true and a non-null playingButton, so a first
                        // tap with nothing playing skips both stop branches and goes straight to
                        // loading.
                        if (textToSpeechActivity.isPlaying && textToSpeechActivity.playingButton != null && textToSpeechActivity.playingButton != textToSpeechActivity.fableDemoButton) {
                            MediaPlayer player = textToSpeechActivity.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                textToSpeechActivity.mediaPlayer.release();
                                textToSpeechActivity.mediaPlayer = null;
                            }
                            textToSpeechActivity.isPlaying = false;
                            ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new FableDemoUiRunnable(this, 1));
                        }
                        textToSpeechActivity.isPlaying = true;
                        textToSpeechActivity.playingButton = textToSpeechActivity.fableDemoButton;
                        ((Activity) textToSpeechActivity.activityRef.get()).runOnUiThread(new FableDemoUiRunnable(this, 2));
                        Uri uri = Uri.parse("android.resource://" + textToSpeechActivity.getPackageName() + "/" + R.raw.fable);
                        MediaPlayer player = textToSpeechActivity.mediaPlayer;
                        if (player == null) {
                            textToSpeechActivity.mediaPlayer = new MediaPlayer();
                            textToSpeechActivity.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        } else {
                            player.stop();
                            textToSpeechActivity.mediaPlayer.setDataSource((Context) textToSpeechActivity.activityRef.get(), uri);
                        }
                        // If prepare throws, the catch skips start and the completion listener, so
                        // no SpeechCompletionListener is attached for this attempt.
                        textToSpeechActivity.mediaPlayer.prepare();
                        textToSpeechActivity.mediaPlayer.start();
                        // Type 5 is outside the 0 to 4 cases of SpeechCompletionListener and takes
                        // its default branch, kind 17.
                        textToSpeechActivity.mediaPlayer.setOnCompletionListener(new SpeechCompletionListener(this, 5));
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
