/*
 * Shows a five-star rating dialog and routes the user either to rating or to feedback. onCreate
 * inflates the layout, wires every star, the close view and the rate button to onClick, hides the
 * feedback views and the button, and bumps a counter in preferences. A star tap sets isPositive
 * (true only for star 5), relabels the button, lets updateViews swap the title and message for the
 * problem views, and lets applyRating replay the star animation with the stars locked. The rate
 * button then either calls RateHelper.rate or logs a feedback event, and in both cases saves the
 * rated flag, calls AdHelper.afterRate and dismisses.
 */
package app.rate.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.core.util.AdHelper;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.mainvideo.R;

import java.util.HashMap;

public class RateDialog extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * Last star tapped, 1 to 5; stays 0 until a star is tapped, so closing at once logs Close_0.
     */
    public int rating;
    public TextView rateButton, titleText, messageText, problemText;
    public RadioGroup problemGroup;
    public EditText problemInput;
    public View handView, handArrow;
    public View star1, star2, star3, star4, star5;
    public RateInfo info;
    /**
     * Feedback reason appended to the logged event; matches radioBtn1 until another choice in the
     * problem group is checked.
     */
    public String feedbackSuffix = "_noteasy";

    public RateDialog(@NonNull Context context, RateInfo info) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.info = info;
    }

    /**
     * True until a star below 5 is tapped; chooses between the rate path and the feedback path of
     * the rate button.
     */
    public boolean isPositive = true;

    /**
     * Bound to the looper of the thread that builds the dialog; it runs the delayed star pulses
     * and the enableStars call.
     */
    public Handler handler = new Handler();

    /**
     * Base step in ms for the star timing: fades last 3 steps (186 ms), each pulse 4 steps (248
     * ms), and successive stars start one step apart.
     */
    private final long starAnimTime = 62;
    public Runnable animateStar1 = new Runnable() {
        @Override
        public void run() {
            pulse(RateDialog.this, star1, starAnimTime * 4);

        }
    };
    public Runnable animateStar2 = new Runnable() {
        @Override
        public void run() {
            pulse(RateDialog.this, star2, starAnimTime * 4);

        }
    };
    public Runnable animateStar3 = new Runnable() {
        @Override
        public void run() {
            pulse(RateDialog.this, star3, starAnimTime * 4);

        }
    };
    public Runnable animateStar4 = new Runnable() {
        @Override
        public void run() {
            pulse(RateDialog.this, star4, starAnimTime * 4);

        }
    };
    public Runnable animateStar5 = new Runnable() {
        @Override
        public void run() {
            pulse(RateDialog.this, star5, starAnimTime * 4);

        }
    };

    /**
     * Scales the view on both axes together from 0.9 up to 1.2 and back to 1.0, then marks it
     * selected and fully opaque at once, undoing any fade to zero.
     */
    public static void pulse(RateDialog dialog, View view, long time) {
        ObjectAnimator xAnim = ObjectAnimator
                .ofFloat(view, "scaleX", 0.9f, 1.2f, 1.0f);
        ObjectAnimator yAnim = ObjectAnimator
                .ofFloat(view, "scaleY", 0.9f, 1.2f, 1.0f);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(xAnim, yAnim);
        animSetXY.setDuration(time);
        animSetXY.start();
        view.setSelected(true);
        view.setAlpha(1f);
    }

    public final void fadeViews(long time, View... views) {
        if (views.length == 0) {
            return;
        }
        for (View view : views) {
            // star1 fades out and back in, while the others fade to zero and wait for their pulse
            // to set alpha back to 1.
            if (view == star1) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
                alpha.setDuration(time);
                alpha.start();
            } else {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                alpha.setDuration(time);
                alpha.start();
            }
        }
    }

    /**
     * Must run after onCreate, since it dereferences the views found there.
     */
    public final void updateViews() {

        // The button hidden in onCreate is revealed on the first star tap, and the hand hint views
        // are hidden.
        if (rateButton != null) {
            if (rateButton.getVisibility() == View.GONE) {
                rateButton.setVisibility(View.VISIBLE);
            }
        }

        if (handView != null && handView.getVisibility() == View.VISIBLE) {
            handView.setVisibility(View.GONE);
        }

        if (handArrow != null && handArrow.getVisibility() == View.VISIBLE) {
            handArrow.setVisibility(View.GONE);
        }

        // The positive layout shows title and message; the negative one shows the problem label,
        // choices and text box instead.
        titleText.setVisibility(isPositive ? View.VISIBLE : View.GONE);
        messageText.setVisibility(isPositive ? View.VISIBLE : View.GONE);
        problemText.setVisibility(isPositive ? View.GONE : View.VISIBLE);
        problemGroup.setVisibility(isPositive ? View.GONE : View.VISIBLE);
        problemInput.setVisibility(isPositive ? View.GONE : View.VISIBLE);

        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rateButton.getLayoutParams();
        // The button sits 30 dp below the content when positive and 20 dp when negative.
        params.topMargin = FilterUtils.dpToPx(getContext(), isPositive ? 30.0f : 20.0f);
        rateButton.setLayoutParams(params);

        if (!rateButton.isShown()) {
            rateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stars stay unclickable while applyRating's sequence runs, so a second tap cannot overlap it;
     * enableStars is posted with the same delay as the last pulse.
     */
    public final void disableStars() {
        star1.setClickable(false);
        star2.setClickable(false);
        star3.setClickable(false);
        star4.setClickable(false);
        star5.setClickable(false);
    }

    public final void enableStars() {
        star1.setClickable(true);
        star2.setClickable(true);
        star3.setClickable(true);
        star4.setClickable(true);
        star5.setClickable(true);
    }

    /**
     * Any value other than 1 to 4 takes the five-star branch. Example for 3: stars 1 to 3 fade
     * over 186 ms, star1 pulses at 186 ms, star2 at 248 ms, star3 at 310 ms, and the stars are
     * clickable again at 310 ms.
     */
    public final void applyRating(int star) {
        this.rating = star;
        if (star == 1) {
            disableStars();
            fadeViews(starAnimTime * 3, star1);
            handler.postDelayed(animateStar1, starAnimTime * 3);
            handler.postDelayed(this::enableStars, starAnimTime * 3);
        } else if (star == 2) {
            disableStars();
            fadeViews(starAnimTime * 3, star1, star2);
            handler.postDelayed(animateStar1, starAnimTime * 3);
            handler.postDelayed(animateStar2, starAnimTime * 4);
            handler.postDelayed(this::enableStars, starAnimTime * 4);
        } else if (star == 3) {
            disableStars();
            fadeViews(starAnimTime * 3, star1, star2, star3);
            handler.postDelayed(animateStar1, starAnimTime * 3);
            handler.postDelayed(animateStar2, starAnimTime * 4);
            handler.postDelayed(animateStar3, starAnimTime * 5);
            handler.postDelayed(this::enableStars, starAnimTime * 5);
        } else if (star == 4) {
            disableStars();
            fadeViews(starAnimTime * 3, star1, star2, star3, star4);
            handler.postDelayed(animateStar1, starAnimTime * 3);
            handler.postDelayed(animateStar2, starAnimTime * 4);
            handler.postDelayed(animateStar3, starAnimTime * 5);
            handler.postDelayed(animateStar4, starAnimTime * 6);
            handler.postDelayed(this::enableStars, starAnimTime * 6);
        } else {
            disableStars();
            fadeViews(starAnimTime * 3, star1, star2, star3, star4, star5);
            handler.postDelayed(animateStar1, starAnimTime * 3);
            handler.postDelayed(animateStar2, starAnimTime * 4);
            handler.postDelayed(animateStar3, starAnimTime * 5);
            handler.postDelayed(animateStar4, starAnimTime * 6);
            handler.postDelayed(animateStar5, starAnimTime * 7);
            handler.postDelayed(this::enableStars, starAnimTime * 7);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; views without a matching id are ignored.
        int id = view.getId();

        if (id == R.id.iv_rate_close) {
            try {
                FilterUtils.logEvent("Rate", "Rate", "Close_" + rating);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismiss();
        } else if (id == R.id.iv_star_1) {
            // Stars above the tapped one are deselected here; the tapped star and those below are
            // selected again by pulse during the animation.
            star2.setSelected(false);
            star3.setSelected(false);
            star4.setSelected(false);
            star5.setSelected(false);
            isPositive = false;
            this.rateButton.setText(this.context.getResources().getString(R.string.feed_us));
            this.updateViews();
            this.applyRating(1);
        } else if (id == R.id.iv_star_2) {
            star3.setSelected(false);
            star4.setSelected(false);
            star5.setSelected(false);
            isPositive = false;
            this.rateButton.setText(this.context.getResources().getString(R.string.feed_us));
            this.updateViews();
            this.applyRating(2);
        } else if (id == R.id.iv_star_3) {
            star4.setSelected(false);
            star5.setSelected(false);
            isPositive = false;
            this.rateButton.setText(this.context.getResources().getString(R.string.feed_us));
            this.updateViews();
            this.applyRating(3);
        } else if (id == R.id.iv_star_4) {
            star5.setSelected(false);
            isPositive = false;
            this.rateButton.setText(this.context.getResources().getString(R.string.feed_us));
            this.updateViews();
            this.applyRating(4);
        } else if (id == R.id.iv_star_5) {
            // Star 5 clears no selection, since all five stars are pulsed and selected.
            isPositive = true;
            this.rateButton.setText(this.context.getResources().getString(R.string.rate_us));
            this.updateViews();
            this.applyRating(5);
        } else if (id == R.id.rate_btn) {
            if (isPositive) {
                try {
                    FilterUtils.logEvent("Rate", "Rate", "Rate_" + rating);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // finally makes afterRate and dismiss run even if RateHelper.rate or saving the
                // flag throws.
                try {
                    RateHelper.rate(context);
                    FilterUtils.savePref(context.getApplicationContext(), "is_rate_this_time", "key", "1");
                    // The thank-you toast is gated by AdHelper.shouldShowToast on info.showToast.
                    if (AdHelper.shouldShowToast(info.showToast))
                        Toast.makeText(this.context, "Thank you very much for your Rate, best wishes to you.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AdHelper.afterRate(context);
                    this.dismiss();
                }
            } else {
                try {
                    HashMap<String, String> map = new HashMap();
                    // Example: rating 2 with radioBtn2 checked logs Feedback_2_manyads; if the
                    // user typed slow, the typed text replaces the suffix and Feedback_2slow is
                    // logged.
                    map.put("Rate", "Feedback_" + rating + this.feedbackSuffix);
                    if (problemInput.getText().length() > 0) {
                        map.put("Rate", "Feedback_" + rating + problemInput.getText().toString());
                    }
                    FilterUtils.logEvent("Rate", "Rate", map.get("Rate"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Saves the same is_rate_this_time flag as the positive path.
                    FilterUtils.savePref(context.getApplicationContext(), "is_rate_this_time", "key", "1");
                    if (AdHelper.shouldShowToast(info.showToast))
                        Toast.makeText(this.context, "Thank you very much for your Rate, best wishes to you.", Toast.LENGTH_LONG)
                                .show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AdHelper.afterRate(context);
                    this.dismiss();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; setContentView below attaches it to the dialog window.
        final View v = View.inflate(context, R.layout.layout_rate_dialog, null);
        v.findViewById(R.id.iv_rate_close).setOnClickListener(this);
        star1 = v.findViewById(R.id.iv_star_1);
        star1.setOnClickListener(this);
        star2 = v.findViewById(R.id.iv_star_2);
        star2.setOnClickListener(this);
        star3 = v.findViewById(R.id.iv_star_3);
        star3.setOnClickListener(this);
        star4 = v.findViewById(R.id.iv_star_4);
        star4.setOnClickListener(this);
        star5 = v.findViewById(R.id.iv_star_5);
        star5.setOnClickListener(this);

        this.rateButton = v.findViewById(R.id.rate_btn);
        this.rateButton.setOnClickListener(this);

        this.handView = v.findViewById(R.id.rate_hand);
        this.handArrow = v.findViewById(R.id.rate_hand_arrow);
        this.titleText = v.findViewById(R.id.rate_title);
        this.messageText = v.findViewById(R.id.rate_msg);

        this.problemText = v.findViewById(R.id.problemTxt);
        this.problemGroup = v.findViewById(R.id.problemRg);
        this.problemInput = v.findViewById(R.id.problemEt);

        // Feedback views and the rate button start hidden; updateViews reveals the right ones on
        // the first star tap.
        this.problemText.setVisibility(View.GONE);
        problemGroup.setVisibility(View.GONE);
        this.problemInput.setVisibility(View.GONE);

        this.rateButton.setVisibility(View.GONE);

        // A checked id outside the three buttons leaves the previous suffix in place.
        problemGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioBtn1) {
                feedbackSuffix = "_noteasy";
            } else if (checkedId == R.id.radioBtn2) {
                feedbackSuffix = "_manyads";
            } else if (checkedId == R.id.radioBtn3) {
                feedbackSuffix = "_havebugs";
            }
        });

        super.setContentView(v);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims what lies behind the dialog to 0.8 and centers the window.
        lp.dimAmount = 0.8f;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        // Back presses and outside taps do not close it; the close view and the rate button
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Counts dialog creations under rate_times; commit writes the increment synchronously
        // before onCreate returns.
        int times = context.getSharedPreferences("rate_times", Context.MODE_PRIVATE).getInt("rate_times", 0);
        context.getSharedPreferences("rate_times", Context.MODE_PRIVATE).edit().putInt("rate_times", times + 1).commit();


    }

    @Override
    public void show() {
        // super.show creates the dialog on its first call, so onCreate has run before the Show
        // event is logged.
        super.show();
        try {
            FilterUtils.logEvent("Rate", "Rate", "Show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
