package com.veldania.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.veldania.R;
import com.veldania.adapter.PersonalizeComboAdapter;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.cart.Wishlist;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.view.CustomProgressDialog;
import java.util.concurrent.TimeUnit;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener, GetWishlistListener, GetCartListener, PersonalizeComboAdapter.OnCheckBoxClickLisners {


    private Activity activity;

    private ImageView animateBuyOnWhatsappImage;
    private TextView animateBuyOnWhatsappView;

    private boolean wasNewPdp;
    private View rlPdpNew;
    private View ll1;
    private View ll2;
    private View ll3;
    private View ll4;


    private View viewLLButton;
    private LinearLayout llComboBlock;
  private Button btnInviteNow;
    private FriendsLikesInviteCartInfo friendsLikesInviteCartInfo;
    private CustomProgressDialog mProgress;
    private int animationIndex;
    private String productId;


    /**
     * Request codes passed to showGetFriendsLikedBlock.
     */
    private interface INVITE_NOW {
        int GET_FRIENDS_LIKE_INFO = 1;
        int GET_INVITE_TEXT_INFO = 2;
        int GET_FRIENDS_LIKE_NOW_INFO = 3;
    }

    /**
     * Selects what CounterClass shows on each tick and does on finish.
     */
    private interface TIMER_TYPE {
        int BUY_TIMER = 1;
        int LIKE_TIMER = 2;

        int MAKE_USER_INVITER = 3;

    }


    private void animateBuyOnWhatsapp(final View v) {
        try {
            animateBuyOnWhatsappView = v.findViewById(R.id.tv_buy_on_whatsapp);
            animateBuyOnWhatsappImage = v.findViewById(R.id.iv_buy_on_whatsapp);

            v.findViewById(R.id.ll_buy_on_whatsapp).setVisibility(View.VISIBLE);

            // The tooltip keeps showing until it has been counted three times. The count rises on
            // each cross tap and on each button tap made while the tooltip is visible.
            if (SharedPrefUtils.getInt(activity, "tooltip_count", 0) < 3) {
                v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.VISIBLE);

            } else {
                v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
            }

            v.findViewById(R.id.iv_wa_tooltip_cross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefUtils.setInt(activity, "tooltip_count", SharedPrefUtils.getInt(activity, "tooltip_count", 0) + 1);
                    v.findViewById(R.id.rl_wa_tooltip).setVisibility(View.GONE);
                }
            });

            // After 5 s the label collapses to zero width. Its width is read when the runnable
            // runs, so by then it reflects the laid-out size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWidthAnimation(animateBuyOnWhatsappView, animateBuyOnWhatsappView.getWidth(), 0, v);
                }
            }, 5000);
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    private void setWidthAnimation(final View animatedView, final int start, final int end, final View v) {
        try {
            ValueAnimator animator = ValueAnimator.ofInt(start, end).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ((TextView) animatedView).setText("");

                    // Each frame clears the label text and resets animationIndex to 0, so the icon
                    // cycle starts on type 1.
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    animatedView.getLayoutParams().width = value.intValue();
                    animatedView.requestLayout();
                    animationIndex = 0;
                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 1);
                }
            });

            // The button tap counts toward the tooltip limit only while the tooltip is visible.
            // That way a tap with it already hidden does not use up a showing.
            v.findViewById(R.id.ll_buy_on_whatsapp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (v.findViewById(R.id.rl_wa_tooltip).getVisibility() == View.VISIBLE) {
                        SharedPrefUtils.setInt(activity, "tooltip_count", SharedPrefUtils.getInt(activity, "tooltip_count", 0) + 1);
                    }
                    actionAddToCart(productId, false);
                }
            });
            AnimatorSet s = new AnimatorSet();
            s.play(animator);
            s.start();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * type 1 puts up the cart icon and any other value the WhatsApp icon. After each change the
     * next pass is scheduled with the other type, so the two icons alternate every slide plus 2 s.
     */
    public void ImageViewAnimatedChange(Context c, final ImageView v, final int type) {
        try {
            final Animation anim_out = AnimationUtils.loadAnimation(c, R.anim.slide_out_right_slow);
            final Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.slide_out_right_slow);
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Swap the icon after a pause and keep alternating between cart and WhatsApp
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The drawable is cleared before the new icon is set.
                                v.setImageResource(0);
                                if (type == 1) {
                                    v.setImageResource(R.drawable.ic_shopping_cart_white);
                                } else {
                                    v.setImageResource(R.drawable.ic_logo_whatsapp);
                                }
                                // animationIndex records which icon comes next. It is even after a
                                // cart pass and odd after a WhatsApp pass.
                                if (animationIndex % 2 == 0) {
                                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 2);
                                    animationIndex = 1;

                                } else {
                                    ImageViewAnimatedChange(getActivity(), animateBuyOnWhatsappImage, 1);
                                    animationIndex = 0;

                                }
                            }
                        }, 2000);

                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });
            v.startAnimation(anim_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1 slides the buy button, type 2 slides the tooltip, and any other value does nothing.
     */
    private void SlideToAbove(final View view, final int type) {
        View childView = null;
        if (type == 1) {
            childView = view.findViewById(R.id.ll_buy_on_whatsapp);
        } else if (type == 2) {
            childView = view.findViewById(R.id.rl_wa_tooltip);
        }

        if (childView == null)
            return;

        final View finalChildView = childView;
        Animation slide = null;
        // The view starts five times its own height below its place and rises to rest over 700 ms.
        // Fill-after holds the end position until clearAnimation.
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(700);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        childView.setVisibility(View.VISIBLE);

        childView.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalChildView.clearAnimation();

                // The chain runs button, then tooltip while the tooltip limit is not reached, then
                // the label collapse. Once the limit is reached the tooltip slide is skipped.
                if (SharedPrefUtils.getInt(activity, "tooltip_count", 0) < 3) {
                    if (type == 1) {
                        SlideToAbove(view, 2);
                    } else {
                        animateBuyOnWhatsapp(view);
                    }
                } else {
                    animateBuyOnWhatsapp(view);
                }
            }
        });

    }


    /**
     * This returns true only when it actually switched to the new layout. When wasNewPdp is true,
     * rlPdpNew and the hidden blocks must already be set, or this throws.
     */
    public boolean switchFromOldToNew() {
        boolean isPDP = false;
        if (wasNewPdp && rlPdpNew.getVisibility() != View.VISIBLE) {
            isPDP = true;
            rlPdpNew.setVisibility(View.VISIBLE);

            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);

            viewLLButton.setVisibility(View.GONE);
            llComboBlock.setVisibility(View.GONE);
        }

        return isPDP;
    }

    private class CounterClass extends CountDownTimer {

        private int type;
        private String timerText = "";
        private TextView tvTimerMessage;
        private TextView tvTimerTitle;


        private SpannableStringBuilder ssBuilder;

        /**
         * This leaves both views and ssBuilder null. It only fits MAKE_USER_INVITER, whose onTick
         * does nothing.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        /**
         * The view's current text is read here, before any tick overwrites it, and kept as the
         * prefix for BUY_TIMER. Creating a second timer on the same view after ticks have run
         * would capture the previous countdown as its prefix.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval, TextView tvTimerMessage) {
            super(millisInFuture, countDownInterval);
            this.type = type;
            this.tvTimerMessage = tvTimerMessage;

            timerText = tvTimerMessage.getText().toString();

            try {
                if (tvTimerMessage.getVisibility() == View.GONE) {
                    tvTimerMessage.setVisibility(View.VISIBLE);
                }

                ssBuilder = new SpannableStringBuilder();

            } catch (Exception e) {
                Logger.log(e);
            }

        }

        /**
         * timerText stays empty with this constructor. Only BUY_TIMER reads it, so the prefix is
         * empty if that type is built this way.
         */
        CounterClass(int type, long millisInFuture, long countDownInterval, TextView tvTimerMessage, TextView tvTimerTitle) {
            super(millisInFuture, countDownInterval);
            try {
                this.tvTimerMessage = tvTimerMessage;
                this.tvTimerTitle = tvTimerTitle;
                this.type = type;

                if (tvTimerMessage.getVisibility() == View.GONE) {
                    tvTimerMessage.setVisibility(View.VISIBLE);
                }

                if (tvTimerTitle.getVisibility() == View.GONE) {
                    tvTimerTitle.setVisibility(View.VISIBLE);
                }
                ssBuilder = new SpannableStringBuilder();
            } catch (Exception e) {
                Logger.log(e);
            }

        }

        @Override
        public void onFinish() {

            // The timer type picks the finish action. The inviter timer fetches the friends-like
            // block behind a progress dialog. The buy timer just hides its message. The like timer
            // hides its views and then hands over to showBuyNowTimer.
            if (TIMER_TYPE.MAKE_USER_INVITER == type) {
                try {
                    CommonUtils.resetLikerDetails(activity);
                    mProgress = CustomProgressDialog.show(activity);
                    showGetFriendsLikedBlock(INVITE_NOW.GET_FRIENDS_LIKE_INFO);
                } catch (Exception e) {
                    Logger.log(e);
                }
            } else if (TIMER_TYPE.BUY_TIMER == type) {
                if (tvTimerMessage != null) {
                    try {

                        tvTimerMessage.setVisibility(View.GONE);


                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            } else {

                if (tvTimerMessage != null) {
                    try {
                        tvTimerMessage.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                if (tvTimerTitle != null) {
                    try {
                        tvTimerTitle.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                if (btnInviteNow != null) {
                    try {
                        btnInviteNow.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

                showBuyNowTimer(0, friendsLikesInviteCartInfo);
            }


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The inviter timer only waits for onFinish and shows nothing per tick.
            if (TIMER_TYPE.MAKE_USER_INVITER != type) {

                try {
                    // Hours wrap modulo 24, so a countdown of a day or more loses whole days:
                    // 90,061,000 ms (25 h 1 m 1 s) shows as 01:01:01.
                    String hms = String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
                    String min = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                    String sec = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                    if (TIMER_TYPE.BUY_TIMER == type) {
                        // The result reads as the captured prefix, a space, then HH:MM:SS. For
                        // example, "Ends in" with 3,725,000 ms left gives "Ends in 01:02:05". Only
                        // the prefix is white; the space and the time take the highlight colour.
                        String timerStr = timerText.concat(" ").concat(hms).concat(":").concat(min).concat(":").concat(sec);
                        ssBuilder.clear();
                        ssBuilder.append(timerStr);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, timerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fad733")), timerText.length(), timerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (TIMER_TYPE.LIKE_TIMER == type) {
                        // The like timer shows only the time, spaced as "HH : MM : SS", all in the
                        // highlight colour.
                        String timerStr = hms.concat(" : ").concat(min).concat(" : ").concat(sec);
                        ssBuilder.clear();
                        ssBuilder.append(timerStr);
                        ssBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fad733")), 0, timerStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    tvTimerMessage.setText(ssBuilder);
                } catch (Exception e) {

                    // Any failure while formatting or setting text hides the timer views instead
                    // of leaving a stale or partial countdown on screen.
                    if (tvTimerMessage != null) {
                        tvTimerMessage.setVisibility(View.GONE);
                    }

                    if (tvTimerTitle != null) {
                        tvTimerTitle.setVisibility(View.GONE);
                    }

                    Logger.log(e);
                }

            }
        }
    }


    @Override
    public void onGetWishlistResponse(Wishlist wishlist, int type) {
    }


    private void setSuperPriceBlock() {

    }


    private void similarClick(View view) {

    }

    private void refreshCluesBuckStripData() {

    }

    void setBlackAndWhite(ImageView imageV) {
    }


}
