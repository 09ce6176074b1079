/*
 * Binds the account header row of a RecyclerView from preferences: a signed-out block with sign-in
 * buttons, or a signed-in block with name, email, an optional refer card and a gender picker.
 * setData reads the login flag, gender code and referral count through PrefsHelper, then sets the
 * views and listeners for that state. Tapping the edit-gender icon registers the holder as a
 * one-shot layout listener, so onGlobalLayout can measure both profile pictures and spread them
 * out from the centre. Tapping a picture then runs animateIcons, which stores and posts the
 * gender. Header taps go to the listener from setHeaderButtonOnClick and are dropped while none is
 * set.
 */
package com.veldania.myaccount;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.myaccount.AnimationAdapter;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.HeaderButtonClickListener;
import com.veldania.utils.PrefsHelper;

/**
 * Implements OnGlobalLayoutListener so the holder itself can be added to the male picture's tree
 * observer when the gender picker opens.
 */
public class HeaderAccountViewHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener{
    private Context context;
    /**
     * Becomes true when the edit-gender icon is tapped. With no stored gender, setData then shows
     * both pictures and the select-gender prompt instead of the icon. The getter and setter expose
     * the flag to the owner.
     */
    private boolean isClickedOnce = false;
    public TextView tvReferTitle, tvReferMsg, tvName, tvEmail, btnUpdate;
    public ImageView ivProfilePicMale, ivProfilePicFemale, ivVipClub, ivEditGender;
    public View parentView, headerNoLogin, tvJoinVipClub, vipClub, clReferAndEarn;
    public LinearLayout llHeaderLogin;
    public Button btnSignin, btnSignUp;
    private OnGenderSelect OnGenderSelect;
    public RelativeLayout inAppUpdateLayout;
    private HeaderButtonClickListener headerButtonClickListener;
    /**
     * Chooses the edit-gender icon's image in setData: true gives ic_left_default, false gives
     * ic_select_gender.
     */
    private boolean isLeftIcon =false;

    /**
     * Looks up every child view once so each bind reuses the references; the context serves
     * preferences, resources and bitmap decoding.
     */
    public HeaderAccountViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        tvReferTitle = itemView.findViewById(R.id.tv_refer_n_earn);
        tvReferMsg = itemView.findViewById(R.id.tv_refer_n_earn_cb);
        tvName = itemView.findViewById(R.id.tv_name);
        tvEmail = itemView.findViewById(R.id.tv_email);
        ivProfilePicMale = itemView.findViewById(R.id.iv_profile_male);
        ivProfilePicFemale = itemView.findViewById(R.id.iv_profile_female);
        parentView = itemView.findViewById(R.id.rl_images);
        ivEditGender = itemView.findViewById(R.id.iv_edit_gender);
        headerNoLogin = itemView.findViewById(R.id.header_nologin);
        llHeaderLogin = itemView.findViewById(R.id.ll_header_login);
        btnSignin = itemView.findViewById(R.id.btn_header_signin);
        btnSignUp = itemView.findViewById(R.id.btn_header_signup);
        vipClub = itemView.findViewById(R.id.view_vip_club);
        ivVipClub = itemView.findViewById(R.id.iv_vip_club);
        tvJoinVipClub = itemView.findViewById(R.id.tv_join_vip_club);
        clReferAndEarn = itemView.findViewById(R.id.card_view_refer_n_earn);
        btnUpdate = itemView.findViewById(R.id.btn_update);
        inAppUpdateLayout = itemView.findViewById(R.id.in_app_update_ll);
    }

    public void setLeftIcon(boolean leftIcon) {
        isLeftIcon = leftIcon;
    }

    public void setOnGenderSelect(HeaderAccountViewHolder.OnGenderSelect onGenderSelect) {
        OnGenderSelect = onGenderSelect;
    }

    public void setClickedOnce(boolean clickedOnce) {
        isClickedOnce = clickedOnce;
    }

    public boolean isClickedOnce() {
        return isClickedOnce;
    }

    public void setData() {
        boolean isLoggedIn = PrefsHelper.getBoolean(context, "login_status_new", false);

        // The icon's click handler fades its alpha to 0, so a rebind before any tap restores full
        // opacity.
        if (!isClickedOnce) {
            ivEditGender.setAlpha(1f);
        }

        // Refer-card taps report the card's id to the header listener; with no listener set, the
        // tap does nothing.
        clReferAndEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(headerButtonClickListener!= null) {
                    headerButtonClickListener.onReferClick(R.id.card_view_refer_n_earn);
                }
            }
        });

        if (isLoggedIn) {
            headerNoLogin.setVisibility(View.GONE);
            llHeaderLogin.setVisibility(View.VISIBLE);

            // Shows the stored name and email; the unset-gender branch below may replace them with
            // the select-gender prompt.
            setNameAndEmail();

            // The refer card shows only when the stored referral count is above 0; a missing value
            // reads as 0 and hides it.
            if(context != null
                    && PrefsHelper.getInt(context, "invite_referral_cb_new", 0) > 0) {
                clReferAndEarn.setVisibility(View.VISIBLE);
                clReferAndEarn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(headerButtonClickListener!= null) {
                            headerButtonClickListener.onReferClick(R.id.card_view_refer_n_earn);
                        }
                    }
                });

            } else {
                clReferAndEarn.setVisibility(View.GONE);
            }


            // Decodes the male drawable and rounds it with a corner radius of half its larger
            // side, which turns a square bitmap into a circle; for example, 120 x 120 gives radius
            // 60.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.myaccount_maleprofile);
            RoundedBitmapDrawable roundedDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bm);
            roundedDrawable.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 2.0f);
            ivProfilePicMale.setImageDrawable(roundedDrawable);

            // Gender codes match animateIcons: 1 is male, 2 is female, and any other value,
            // including the default 0, means none has been chosen.
            int gender = PrefsHelper.getInt(context, "Gender", 0);

            ivProfilePicMale.setVisibility(View.VISIBLE);
            ivEditGender.setVisibility(View.GONE);
            if(isLeftIcon){
                ivEditGender.setImageResource(R.drawable.ic_left_default);
            } else {
                ivEditGender.setImageResource(R.drawable.ic_select_gender);
            }

            // With a known gender, only its picture stays visible. Both translations return to 0
            // so offsets left by onGlobalLayout or animateIcons from an earlier bind don't shift
            // it.
            if (gender == 1) {
                ivProfilePicMale.setVisibility(View.VISIBLE);
                ivProfilePicFemale.setTranslationX(0);
                ivProfilePicMale.setTranslationX(0);
                ivProfilePicFemale.setVisibility(View.GONE);
                ivEditGender.setVisibility(View.GONE);
            } else if (gender == 2) {
                ivProfilePicFemale.setVisibility(View.VISIBLE);
                ivProfilePicMale.setVisibility(View.GONE);
                ivProfilePicFemale.setTranslationX(0);
                ivProfilePicMale.setTranslationX(0);
                ivEditGender.setVisibility(View.GONE);
            } else {

                // No gender yet. Before the icon is tapped, both pictures hide and the icon
                // invites a choice; afterwards, both pictures show under the prompt.
                if(!isClickedOnce) {
                    ivProfilePicMale.setVisibility(View.GONE);
                    ivProfilePicFemale.setVisibility(View.GONE);
                    ivEditGender.setVisibility(View.VISIBLE);
                } else {
                    ivProfilePicMale.setVisibility(View.VISIBLE);
                    ivProfilePicFemale.setVisibility(View.VISIBLE);
                    tvName.setText(context.getResources().getString(R.string.select_gender));
                    tvEmail.setText("");
                    ivEditGender.setVisibility(View.GONE);
                }
                // Picture taps choose a gender only in this unset branch; true selects male, false
                // female.
                ivProfilePicMale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateIcons(true);
                    }
                });
                ivProfilePicFemale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateIcons(false);
                    }
                });
            }

            // Fades the icon and hides it when the fade ends. The layout listener is added before
            // the pictures become visible, so the layout pass that this change triggers reaches
            // onGlobalLayout with measured sizes.
            ivEditGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.animate().alpha(0f).setListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }
                    });
                    isClickedOnce = true;


                    ivProfilePicMale.getViewTreeObserver().addOnGlobalLayoutListener
                            (HeaderAccountViewHolder.this);
                    ivProfilePicMale.setVisibility(View.VISIBLE);
                    ivProfilePicFemale.setVisibility(View.VISIBLE);

                }
            });

        }else {
            // Signed out: each button reports its own id to the header listener, so a single
            // callback can tell them apart.
            headerNoLogin.setVisibility(View.VISIBLE);
            llHeaderLogin.setVisibility(View.GONE);
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(headerButtonClickListener != null){
                        headerButtonClickListener.onButtonClick(R.id.btn_header_signup);
                    }
                }
            });
            btnSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(headerButtonClickListener != null){
                        headerButtonClickListener.onButtonClick(R.id.btn_header_signin);
                    }
                }
            });

        }
    }

    private void setNameAndEmail(){
        String mDisplayName = PrefsHelper.getPrefs(context).getString("user_name", "");
        String mEmail = PrefsHelper.getPrefs(context).getString("email", "");

        tvName.setText(mDisplayName);
        tvEmail.setText(mEmail);
    }

    public void setHeaderButtonOnClick(HeaderButtonClickListener listener){
        this.headerButtonClickListener = listener;
    }

    /**
     * Runs after the pictures are laid out. It removes itself first so it fires once per tap,
     * swaps the prompt in for name and email, and computes how far each picture must move to reach
     * the parent's centre.
     */
    @Override
    public void onGlobalLayout() {

        // removeOnGlobalLayoutListener exists from JELLY_BEAN on; older devices only have the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ivProfilePicMale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            ivProfilePicMale.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        tvName.setText(context.getResources().getString(R.string.select_gender));
        tvEmail.setText("");


        // Worked case: with a parent 400 wide and a male picture 100 wide at left 50, the centre
        // slot is 150, so tempMaleTrans is 100; a female picture 100 wide at left 250 gives -100.
        int centerPosition = parentView.getWidth() / 2 -
                ivProfilePicMale.getWidth() / 2;

        // calculate translation and set distance of translation
        int tempMaleTrans = centerPosition - ivProfilePicMale.getLeft();
        int tempFemaleTrans = parentView.getWidth() / 2 -
                ivProfilePicFemale.getWidth() / 2 - ivProfilePicFemale.getLeft();

        // Both pictures start at the centre, nearly transparent, then fade in while moving a
        // quarter of the distance past their laid-out spots. With the numbers above, male ends at
        // -25 and female at +25, so they spread apart; /4 truncates toward zero.
        ivProfilePicMale.setAlpha(0.1f);
        ivProfilePicFemale.setAlpha(0.1f);
        ivProfilePicMale.setTranslationX(tempMaleTrans);
        ivProfilePicFemale.setTranslationX(tempFemaleTrans);

        ivProfilePicMale.animate().alpha(1f).translationX(-tempMaleTrans / 4);
        ivProfilePicFemale.animate().alpha(1f).translationX(-tempFemaleTrans / 4);
    }

    /**
     * Slides the chosen picture to the parent's horizontal centre and fades the other to 0,
     * removing that picture's click listener. The choice is saved as Gender 1 or 2 and posted as
     * update_gender, and the stored name and email replace the prompt.
     */
    private void animateIcons(boolean male) {

        if (male) {
            setNameAndEmail();
            int centerPosition = parentView.getWidth() / 2 -
                    ivProfilePicMale.getWidth() / 2;
            ivProfilePicMale.animate().translationX(centerPosition - ivProfilePicMale.getLeft());
            ivProfilePicFemale.animate().alpha(0f);
            ivProfilePicFemale.setOnClickListener(null);
            PrefsHelper.putInt(context, "Gender", 1);
            EventBus.getInstance().post("update_gender",1);
        } else {
            setNameAndEmail();
            ivProfilePicMale.setOnClickListener(null);
            ivProfilePicFemale.animate()
                    .translationX(parentView.getWidth() / 2 -
                            ivProfilePicFemale.getWidth() / 2 - ivProfilePicFemale.getLeft());
            ivProfilePicMale.animate().alpha(0f);
            PrefsHelper.putInt(context, "Gender", 2);
            EventBus.getInstance().post("update_gender",2);
        }

    }

    public interface OnGenderSelect {
        public void genderSelected();
    }

}
