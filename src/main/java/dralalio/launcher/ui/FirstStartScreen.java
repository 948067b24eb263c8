/*
 * Shows a first-start overlay on the activity's root view. It inflates a start layout with a dark
 * tinted background beneath it, plays the logo and wordmark intro after the first layout pass, and
 * then slides up a terms panel with accept and decline buttons. Accepting either completes setup
 * at once or shows a progress bar fed by the boot controller's LiveData until its finished signal
 * arrives. Completion selects a mode and posts an exit animation that slides every layer down and
 * removes it. The started flag and the progress offset and scale are shared between the click
 * handler and the LiveData callbacks.
 */
package dralalio.launcher.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.imported.AnimationBuilder;
import dralalio.launcher.util.AnimationInterpolators;
import dralalio.launcher.util.AnimationListenerAdapter;
import dralalio.launcher.util.LauncherUtils;

import unnamed.BootController;
import androidx.core.content.ContextCompat;

public class FirstStartScreen {
    private final AppComponents launcher;
    private BootController bootController;
    private final HomeActivity activity;
    private final ViewGroup container;
    private final View startView;
    private final ProgressBar progressBar;
    private final ImageView logoView;
    private final View termsContainer;

    private TextView acceptButton;
    private View backgroundView;
    private View leftBackground;
    private View rightBackground;

    /**
     * progressOffset and progressScale map the progress still left when the bar appears onto 0..1.
     * For example, a start of 0.4 gives a scale of 1/0.6 ≈ 1.667, so a later 0.7 becomes
     * (0.7-0.4)*1.667 = 0.5 before the interpolator.
     */
    private float progressOffset = 0;
    private float progressScale = 1;

    /**
     * Set once by the accept button. It stops repeated taps from running setup twice, and it makes
     * onConfirmed ignore a finished signal that arrives before the user accepts.
     */
    private boolean started = false;

    public FirstStartScreen(AppComponents launcher, HomeActivity activity, BootController bootController) {
        this.launcher = launcher;
        this.bootController = bootController;
        this.activity = activity;

        container = activity.getRootView();
        LayoutInflater inflater = activity.getLayoutInflater();
        startView = inflater.inflate(R.layout.activity_first_start, container, false);
        logoView = startView.findViewById(R.id.logo);
        progressBar = startView.findViewById(R.id.progress_bar);
        termsContainer = startView.findViewById(R.id.terms_container);
        backgroundView = inflater.inflate(R.layout.first_start_background, container, false);
        LauncherUtils.setBackgroundTint(ContextCompat.getColor(activity, R.color.niagara_dark_blue), backgroundView);

        container.addView(startView);
        // Waits for the first layout so that view heights are known, because slideTerms reads
        // termsContainer.getHeight(). The listener removes itself so the intro plays only once.
        startView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                startView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startIntroAnimations();
            }
        });
        // Index 0 puts the tinted background beneath startView and every other child already in
        // the container.
        container.addView(backgroundView, 0);

        // Both observers are tied to the activity's lifecycle. They only report while the activity
        // is active, and they stop when it is destroyed.
        bootController.progressLive.observe(activity, this::onProgress);
        bootController.finishedLive.observe(activity, this::onConfirmed);
    }

    private void onProgress(Float progress) {
        // Progress updates are dropped until showProgress makes the bar visible. showProgress then
        // applies the latest value itself.
        if (progressBar.getVisibility() == View.VISIBLE) {
            updateProgress(progress);
        }
    }

    private void onConfirmed(Boolean confirmed) {
        // A finished signal seen here only completes setup after accept. If it arrived earlier,
        // onStartClick finds it in finishedLive's stored value instead.
        if (LauncherUtils.unboxOrFalse(confirmed) && started) {
            completeSetup();
        }
    }

    private void showProgress() {
        slideTerms(false);

        // Rescale so the bar starts from zero at the progress already reached
        Float startingProgress = bootController.progressLive.getValue();
        if (startingProgress != null) {
            progressOffset = startingProgress;
            // When progress is already 1, the scale is left as it is, which avoids dividing by
            // zero.
            if (progressOffset != 1) {
                progressScale = 1f / (1f - progressOffset);
            }
        }

        progressBar.setVisibility(View.VISIBLE);
        // Applies the current value right away, because the observer may already have delivered it
        // while the bar was hidden.
        updateProgress(bootController.progressLive.getValue());
    }

    private void completeSetup() {
        launcher.modeController.selectMode(9, true);

        // Posting to this thread's looper runs the exit animations on a later message, after
        // selectMode has returned.
        Handler handler = new Handler();
        handler.post(this::startExitAnimations);
    }

    /**
     * Timeline: the logo fades in from 2800 ms over 2000 ms, and the wordmark fades in at 4000 ms
     * over 500 ms. When the wordmark fade-in ends, the terms panel starts sliding up, and the
     * wordmark fades back out after 1100 ms and is then set to GONE.
     */
    private void startIntroAnimations() {
        ImageView wordmark = startView.findViewById(R.id.wordmark);
        AnimationBuilder logoAnimator = AnimationBuilder.of(logoView);
        logoAnimator.withDelay(2800).fade();
        logoAnimator.setDuration(2000L);
        logoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                logoView.setVisibility(View.VISIBLE);
            }
        });
        logoAnimator.start();

        AnimationBuilder wordmarkAnimator = AnimationBuilder.of(wordmark);
        wordmarkAnimator.withDelay(4000).fade();
        wordmarkAnimator.setDuration(500L);
        wordmarkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                wordmark.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
                AnimationBuilder fadeOutAnimator = AnimationBuilder.of(wordmark);
                fadeOutAnimator.withDelay(1100).fade();
                fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        wordmark.setVisibility(View.GONE);
                    }
                });
                // reverse() plays the fade backwards, so the wordmark fades out.
                fadeOutAnimator.reverse();
                slideTerms(true);
            }
        });
        wordmarkAnimator.start();

        acceptButton = startView.findViewById(R.id.button_positive);
        TextView declineButton = startView.findViewById(R.id.button_negative);
        TextView termsView = startView.findViewById(R.id.text);

        setupTermsText(termsView);

        // The buttons are wired when the intro starts, so they respond as soon as the terms panel
        // can be seen.
        acceptButton.setOnClickListener(this::onStartClick);
        declineButton.setOnClickListener(this::onDeclineClick);
    }

    private void onStartClick(View v) {
        if (!started) {
            started = true;
            // On first boot, setup completes immediately and nothing else in this branch runs.
            // Otherwise analytics is enabled and setup either completes or waits on the progress
            // bar.
            if (bootController.isFirstBoot()) {
                completeSetup();
            } else {
                launcher.analyticsLogger.setAnalyticsEnabled(true);
                if (LauncherUtils.unboxOrFalse(bootController.finishedLive.getValue())) {
                    completeSetup();
                } else {
                    showProgress();
                }
            }
        }
    }

    private void onDeclineClick(View v) {
        LauncherUtils.openHomeSettings(launcher);
    }

    /**
     * Adds two more tinted layers under the existing ones. Because each is inserted at index 0,
     * the order from bottom to top is left, right, background, start. The start view and
     * background slide down first, then the right layer after 100 ms and the left after 200 ms,
     * each over 1500 ms. This reveals the layers in a staggered cascade, and each view removes
     * itself from the container when its animation ends.
     */
    private void startExitAnimations() {
        Animation topAnimation;
        Animation rightAnimation;
        Animation leftAnimation;

        LayoutInflater inflater = activity.getLayoutInflater();
        leftBackground = inflater.inflate(R.layout.first_start_background, container, false);
        rightBackground = inflater.inflate(R.layout.first_start_background, container, false);
        LauncherUtils.setBackgroundTint(ContextCompat.getColor(activity, R.color.niagara_white), leftBackground);
        LauncherUtils.setBackgroundTint(ContextCompat.getColor(activity, R.color.niagara_light_blue), rightBackground);
        container.addView(rightBackground, 0);
        container.addView(leftBackground, 0);

        topAnimation = createSlideAnimation(0, true);
        topAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationEnd(Animation animation) {
                container.removeView(startView);
            }
        });
        startView.startAnimation(topAnimation);

        final Animation backAnimation = createSlideAnimation(0, true);
        backAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationEnd(Animation animation) {
                container.removeView(backgroundView);
            }
        });
        backgroundView.startAnimation(backAnimation);

        rightAnimation = createSlideAnimation(100, true);
        rightAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationEnd(Animation animation) {
                container.removeView(rightBackground);
            }
        });
        rightBackground.startAnimation(rightAnimation);

        leftAnimation = createSlideAnimation(200, true);
        leftAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationEnd(Animation animation) {
                container.removeView(leftBackground);
            }
        });
        leftBackground.startAnimation(leftAnimation);
    }

    private void slideTerms(final boolean visible) {
        // The distance includes the bottom inset, so the panel moves fully below any bottom system
        // bar. For example, a 600 px panel with a 48 px inset moves 648 px.
        int offset = termsContainer.getHeight() + launcher.layoutHelper.getInsetBottom();
        TranslateAnimation animation = new TranslateAnimation(
            0, 0, visible ? offset : 0, visible ? 0 : offset
        );
        animation.setDuration(1100);
        animation.setInterpolator(AnimationInterpolators.INSTANCE.getSlideInInterpolator());
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override public void onAnimationStart(Animation animation) {
                // The panel is made visible at the start of the slide-in so it can be seen while
                // it moves.
                if (visible) {
                    termsContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    // INVISIBLE, not GONE, keeps the panel's layout space and height for later
                    // slides.
                    termsContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        termsContainer.startAnimation(animation);
    }

    /**
     * With fromTop true, the view moves from its place down by the container height; with false,
     * it comes in from one height above. Every call in this class passes true.
     */
    private Animation createSlideAnimation(int startOffset, boolean fromTop) {
        // The container height is read at call time, so the container must already be laid out.
        int height = container.getHeight();
        TranslateAnimation animation = new TranslateAnimation(
            0, 0, fromTop ? 0 : -height, fromTop ? height : 0
        );
        animation.setInterpolator(fromTop
                ? AnimationInterpolators.INSTANCE.getSlideOutInterpolator()
                : AnimationInterpolators.INSTANCE.getSlideInInterpolator());
        animation.setDuration(1500);
        animation.setStartOffset(startOffset);
        return animation;
    }

    private void setupTermsText(TextView textView) {
        final Context context = launcher.context;
        final ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override public void onClick(View view) {
                launcher.homeController.sendMenuAction(13);
            }

            @Override public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.niagara_light_blue));
                ds.setFakeBoldText(true);
            }
        };
        final ClickableSpan termsOfServiceSpan = new ClickableSpan() {
            @Override public void onClick(View view) {
                launcher.homeController.sendMenuAction(14);
            }

            @Override public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.niagara_light_blue));
                ds.setFakeBoldText(true);
            }
        };

        String privacyPolicy = context.getString(R.string.terms_privacy_policy);
        String termsOfService = context.getString(R.string.terms_terms_of_service);
        String termsText = context.getString(R.string.terms_text,
                context.getString(R.string.terms_positive),
                privacyPolicy,
                termsOfService
        );

        // terms_text must contain both link strings. Each span is attached to the first place that
        // string occurs.
        int termsIndex = termsText.indexOf(termsOfService);
        int policyIndex = termsText.indexOf(privacyPolicy);

        SpannableStringBuilder spannable = new SpannableStringBuilder(termsText);
        // INCLUSIVE_EXCLUSIVE means text inserted at the start of a range is covered by the span,
        // but text inserted at its end is not.
        spannable.setSpan(privacyPolicySpan, policyIndex, policyIndex + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(termsOfServiceSpan, termsIndex, termsIndex + termsOfService.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what sends taps inside the text to the ClickableSpans' onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void updateProgress(Float progress) {
        if (progress != null) {
            // The rescaled fraction is shaped by the slide-out interpolator curve and then rounded
            // to a 0-100 percentage.
            float multiplier = AnimationInterpolators.INSTANCE.getSlideOutInterpolator().getInterpolation((progress - progressOffset) * progressScale);
            int downloadProgress = Math.round(multiplier * 100);
            // The animated setProgress(int, boolean) overload only exists from API 24, so older
            // devices set the value without animation.
            if (LauncherUtils.isApi24OrLater) {
                progressBar.setProgress(downloadProgress, true);
            } else {
                progressBar.setProgress(downloadProgress);
            }
        }
    }
}
