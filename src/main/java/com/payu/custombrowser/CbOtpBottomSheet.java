/*
 * Runs a bottom-sheet dialog that walks the user through OTP or PIN entry for a bank page shown in
 * bank.webView. The host drives it through the CustomBrowserUiEvents callbacks such as enterOtp,
 * otpFetched, chooseFasterAction and incorrectOtp. Each callback switches the visible layout
 * through showState and writes shared fields on the Bank object, such as otpState, fetchedOtp and
 * pageType. A CountDownTimer waits for an auto-read OTP and falls back to manual entry when it
 * expires. When an OTP arrives with autoApprove set, a TimeAnimator fills the tap-to-pause button
 * and submits the OTP when the fill ends, unless the user taps first. Submissions run JavaScript
 * functions looked up by key in bank.jsFunctions. onCreateView must run before any callback,
 * because the callbacks use the views it binds.
 */
package com.payu.custombrowser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.payu.custombrowser.cbinterface.CbBottomSheetEventListener;
import com.payu.custombrowser.cbinterface.CustomBrowserUiEvents;
import com.payu.custombrowser.util.CBUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.j;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sheet is its own click listener for every clickable view and the time listener of the
 * progress animator, so onClick branches on the view id, and both handlers work through the shared
 * fields below rather than per-view handlers.
 */
public class CbOtpBottomSheet extends BottomSheetDialogFragment implements CustomBrowserUiEvents, View.OnClickListener, TimeAnimator.TimeListener {
    /**
     * Notified only from onCancel.
     */
    private final CbBottomSheetEventListener eventListener;
    /**
     * Nullable; most uses check it before reading or writing its shared state or calling into its
     * web view.
     */
    private final Bank bank;
    private RelativeLayout contentLayout;
    private RelativeLayout cancelLayout;
    private LinearLayout progressLayout;
    private RelativeLayout manualOtpSubmitLayout;
    private RelativeLayout submittingLayout;
    private RelativeLayout waitingForOtpLayout;
    private LinearLayout fasterPaymentOptions;
    private RelativeLayout manualPasswordLayout;
    private LinearLayout cardNotRegisteredPinLayout;
    private RelativeLayout registerCardNotRegisteredLayout;
    private RelativeLayout otpSectionCardNotRegistered;
    private RelativeLayout otpCardNotRegisteredLayout;
    private RelativeLayout passwordFasterLayout;
    private RelativeLayout passwordSectionFaster;
    private RelativeLayout otpFasterLayout;
    private RelativeLayout otpSectionFaster;
    private TextView titleText;
    private TextView errorText;
    private TextView resendOtpText;
    private EditText otpEditText;
    private Button submitOtpButton;
    private Button tapToPauseButton;
    private Button yesButton;
    private TextView waitingText;
    private TextView progressScreen;
    private AppCompatImageView otpProgressBar;

    /**
     * JSON text of the latest bank message; reread for the regenerate flag, the resend click and
     * the password click, and saved to the bank when the sheet is cancelled.
     */
    private String lastMessage;
    private ClipDrawable progressClip;
    private TimeAnimator animator;
    private CountDownTimer otpTimer;
    /**
     * Clip level of the tap-to-pause fill, between 0 and 10000; reset to 0 when the user taps to
     * pause.
     */
    private int progress = 0;
    /**
     * When true, the end of the fill animation does not submit the OTP.
     */
    private boolean tapToPausePressed;
    /**
     * Set once submitOtp hands an OTP to the page; makes "No" on the cancel screen go back to
     * loading instead of manual entry. Cleared by enterManually, incorrectOtp and retryOtp.
     */
    private boolean otpSubmitting = false;
    private boolean otpTimerRunning;
    /**
     * Milliseconds left on the OTP countdown, reduced by 1000 each tick and copied to the bank on
     * cancel while the countdown has not finished.
     */
    private long timerRemaining = 0;
    /**
     * True after the countdown finishes or is cancelled; otpFetched then prefills manual entry
     * instead of taking the auto-submit path.
     */
    private boolean otpTimerFinished = false;

    /**
     * Only stores the collaborators; views are bound later in onCreateView.
     */
    CbOtpBottomSheet(CbBottomSheetEventListener eventListener, Bank bank) {
        this.eventListener = eventListener;
        this.bank = bank;
    }

    // --------------------------------------------------------
    // SETUP
    // --------------------------------------------------------
    private void bindViews(View v) {
        // Resolves every view from the inflated bottom_sheet_cb layout; no other method that
        // touches views may run before this.
        progressLayout = v.findViewById(R.id.llProgressScreen);
        manualOtpSubmitLayout = v.findViewById(R.id.rlManualOtpSubmit);
        contentLayout = v.findViewById(R.id.rlContent);
        cancelLayout = v.findViewById(R.id.rlCancelLayout);
        submittingLayout = v.findViewById(R.id.rlSubmittingOtpTapToPause);
        waitingForOtpLayout = v.findViewById(R.id.waitingForOtp);
        fasterPaymentOptions = v.findViewById(R.id.llOptionForFasterPayment);
        cardNotRegisteredPinLayout = v.findViewById(R.id.llCardNotRegisteredForPin);
        manualPasswordLayout = v.findViewById(R.id.rlManualPasswordSubmit);
        waitingText = v.findViewById(R.id.tvWaitingForOtp);
        passwordSectionFaster = v.findViewById(R.id.rlPasswordSectionFaster);
        registerCardNotRegisteredLayout = v.findViewById(R.id.rlRegisterCardNotRegistered);
        otpSectionCardNotRegistered = v.findViewById(R.id.rlOtpSectionForCardNotRegistered);
        otpCardNotRegisteredLayout = v.findViewById(R.id.rlOtpCardNotRegistered);
        passwordFasterLayout = v.findViewById(R.id.rlPasswordFaster);
        otpSectionFaster = v.findViewById(R.id.rlOtpSectionFaster);
        otpFasterLayout = v.findViewById(R.id.rlOtpFaster);
        titleText = v.findViewById(R.id.tvTitleText);
        resendOtpText = v.findViewById(R.id.tvResendOtp);
        errorText = v.findViewById(R.id.tvErrorMsg);
        // Hidden until incorrectOtp or retryOtp shows an error.
        errorText.setVisibility(View.GONE);

        otpEditText = v.findViewById(R.id.etEnterOtpEditTextSubmitOtp);
        submitOtpButton = v.findViewById(R.id.btnSubmitOtpManual);
        tapToPauseButton = v.findViewById(R.id.btnSubmittingOtpTapToPause);
        yesButton = v.findViewById(R.id.btnYes);
        TextView progressDialogSubText = v.findViewById(R.id.tvProgressDialogSubText);
        progressScreen = v.findViewById(R.id.tvNo);
        otpProgressBar = v.findViewById(R.id.payUOtpProgressBar);

        // Must follow the tapToPauseButton lookup, because the progress drawable is read from that
        // button's background.
        setupProgressDrawable();
    }

    /**
     * Hides every state layout and the error text, then reveals the one for the given key; an
     * unknown key leaves only the empty content frame. Because the error text is hidden here,
     * callers that show an error must make it visible after calling this.
     */
    private void showState(String state) {
        contentLayout.setVisibility(View.VISIBLE);
        waitingForOtpLayout.setVisibility(View.GONE);
        cardNotRegisteredPinLayout.setVisibility(View.GONE);
        manualPasswordLayout.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        manualOtpSubmitLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        fasterPaymentOptions.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        switch (state) {
            case "ui_loading":
                // Loading and cancel confirmation replace the whole content area rather than one
                // section of it.
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);


                // The spinner is restarted each time the loading state is shown.
                CBUtils.startProgressAnimation(otpProgressBar, requireActivity());
                break;

            case "ui_faster_password":
                cardNotRegisteredPinLayout.setVisibility(View.VISIBLE);
                break;

            case "ui_choose_faster_action":
                fasterPaymentOptions.setVisibility(View.VISIBLE);
                break;

            case "ui_enter_otp":
                waitingForOtpLayout.setVisibility(View.VISIBLE);
                break;

            case "ui_manual_otp":
                manualOtpSubmitLayout.setVisibility(View.VISIBLE);
                break;
            case "ui_cancel_transaction":
                contentLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }


    }

    /**
     * Only the release of the back key is handled, so one press opens the cancel confirmation
     * once. Returning true consumes the key, so the dialog is not dismissed by back.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelTransaction();
            return true;
        }
        return false;
    }

    private void setOtpText(String otp) {
        otpEditText.setText(otp);
        // Moves the cursor to the end after the text is set in code, so further typing appends.
        otpEditText.setSelection(otpEditText.getText().length());
    }

    /**
     * Stops both the countdown and the fill animation; shared by finish and onCancel.
     */
    private void cleanUp() {
        cancelOtpTimer();
        pauseAnimator();
    }

    /**
     * Accepts only 6 to 8 characters; null or other lengths are silently ignored. It sets
     * otpSubmitting and shows loading before calling the page function named under cb_process_otp
     * in bank.jsFunctions. For example, OTP "123456" with function name f loads
     * javascript:f("123456").
     */
    private void submitOtp(String otp) {
        try {
            if (otp != null) {
                int len = otp.length();
                if (len >= 6 && len <= 8) {
                    otpSubmitting = true;
                    loading(getString(R.string.cb_confirming_your_payment));
                    if (bank != null) {
                        bank.webView.loadUrl("javascript:" + bank.jsFunctions.getString(getString(R.string.cb_process_otp)) + "(\"" + otp + "\")");
                    }
                }
            }
        } catch (JSONException exception) {
            if (exception.getMessage() != null) {
                CBUtils.addEventAnalytics(bank, "cb_exception", "submit_otp_click_" + exception.getMessage());
            }
        }
    }

    /**
     * Disables the submit button and tints it with the primary color at 0.68 alpha; used when the
     * typed length is out of range and when the countdown finishes.
     */
    private void resetSubmitButton() {
        submitOtpButton.setEnabled(false);
        // Masking drops the alpha byte before the color is turned into hex; for example 0xFF1A73E8
        // becomes "#1a73e8".
        String color1 = "#" + Integer.toHexString(ContextCompat.getColor(requireActivity(), R.color.payu_cb_primary_color) & 0xffffff);
        String s = CBUtils.getColorWithAlpha(color1, 0.68);
        try {
            ViewCompat.setBackgroundTintList(submitOtpButton, ColorStateList.valueOf(Color.parseColor(s)));
        } catch (IllegalArgumentException exception) {
            ViewCompat.setBackgroundTintList(submitOtpButton, ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.payu_cb_primary_color_secendary)));
        }
    }

    /**
     * Shows the resend link only when the last message's regenerate flag is true. A null or empty
     * message leaves the link as it is, and so does a detached fragment.
     */
    private void updateResendVisibility() {
        if (lastMessage != null && !lastMessage.isEmpty()) {
            boolean resendAllowed = CBUtils.getJsonBoolean(lastMessage, getString(R.string.cb_regenerate));
            if (getActivity() != null) {
                if (resendAllowed) {
                    resendOtpText.setVisibility(View.VISIBLE);
                } else {
                    resendOtpText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideResendOtp() {
        resendOtpText.setVisibility(View.GONE);

    }

    // --------------------------------------------------------
// UI & TIMER
// --------------------------------------------------------
    private void setupProgressDrawable() {
        // Expects the button background to be a LayerDrawable with a layer tagged clip_drawable.
        // Layer 0 is tinted as the track and layer 1 as the fill.
        LayerDrawable layerDrawable = (LayerDrawable) tapToPauseButton.getBackground();
        progressClip = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_drawable);
        // A new animator is created for each view creation; its listeners are attached in
        // setupListeners.
        animator = new TimeAnimator();

        Drawable solidDrawable = layerDrawable.getDrawable(0);
        Drawable progressDrawable = layerDrawable.getDrawable(1);

        solidDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.cb_slide_color_primary_bg), PorterDuff.Mode.SRC_IN);
        progressDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.cb_slide_color_primary), PorterDuff.Mode.SRC_IN);
    }

    private void setupListeners() {
        progressScreen.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        passwordFasterLayout.setOnClickListener(this);
        otpFasterLayout.setOnClickListener(this);
        submitOtpButton.setOnClickListener(this);
        tapToPauseButton.setOnClickListener(this);
        registerCardNotRegisteredLayout.setOnClickListener(this);
        otpCardNotRegisteredLayout.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        // This sheet's onTimeUpdate then runs on every animation frame.
        animator.setTimeListener(this);

        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String toString = s.toString();

                // Copies the field into bank.fetchedOtp whenever characters were inserted or
                // removed, so typed and programmatic text both become the OTP the auto-submit path
                // reads. A change that replaces nothing, such as setText("") on an empty field, is
                // skipped.
                if (count != 0 || before != 0) {
                    bank.fetchedOtp = toString;
                }
                int size = toString.length();
                // The button is enabled only for 6 to 8 characters, the same range submitOtp
                // accepts.
                if (size >= 6 && size <= 8) {
                    submitOtpButton.setEnabled(true);
                    ViewCompat.setBackgroundTintList(submitOtpButton, ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.payu_cb_primary_color)));
                } else {
                    resetSubmitButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // onAnimationEnd fires both when the fill completes and when the user taps to pause, since
        // each path cancels the animator; tapToPausePressed tells the two apart.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                if (bank != null && !tapToPausePressed) {
                    CBUtils.addEventAnalytics(bank, "user_input", "auto_approved_otp");
                    submitOtp(bank.fetchedOtp);
                }
            }
        });
        // DialogFragment builds its dialog before inflating the view, so getDialog is non-null
        // here; requireNonNull throws otherwise.
        Objects.requireNonNull(getDialog()).setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));

    }

    /**
     * Stops the countdown, which also marks it finished, and refreshes the resend link before the
     * manual entry layout is shown.
     */
    private void showManualOtp() {
        cancelOtpTimer();
        updateResendVisibility();
        if (bank != null) {
        bank.otpState = 1;
        }
        titleText.setText(getString(R.string.cb_submit_otp));
        showState("ui_manual_otp");
        CBUtils.addEventAnalytics(bank, "cb_bottomsheet", "ui_manual_otp");
    }

    private void showCancelTransaction() {
        showState("ui_cancel_transaction");
    }

    /**
     * Waits 45 seconds when the bank reads OTPs automatically on API 23 or later, and 30 seconds
     * otherwise.
     */
    private void startOtpTimer() {
        this.otpTimerFinished = false;
        if (bank != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && bank.otpAutoReadEnabled) {
            timerRemaining = 45 * 1000;
        } else {
            timerRemaining = 30 * 1000;
        }
        // Ticks once per second for the whole wait.
        otpTimer = new CountDownTimer(timerRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            // Counts down independently of millisUntilFinished; for example, from 45000, ten ticks
            // leave 35000, which onCancel can save for a later sheet.
            timerRemaining -= 1000;
            otpTimerRunning = true;
                // Ticks can arrive after the fragment is detached, when getString and the views
                // are no longer usable.
                if(isAdded()) {
                    if (bank != null) {
                        bank.otpState = 2;
                    }
                    // The label shows whole seconds left, such as 44 SEC right after a 45-second
                    // start.
                    String s = String.format("%s %d SEC", getString(R.string.cb_payu_waiting_for_otp), (millisUntilFinished/1000));
                    waitingText.setText(s);
                }
            }

            @Override
            public void onFinish() {
            // On expiry the sheet drops to manual entry with the submit button disabled until 6 to
            // 8 characters are typed.
            if(isAdded()) {
            otpTimerFinished = true;
            otpTimerRunning = false;
                showManualOtp();
                resetSubmitButton();
            }
            }
        }.start();
    }

    /**
     * Marks the countdown finished even when it is only cancelled, so a later otpFetched prefills
     * manual entry instead of auto-submitting.
     */
    void cancelOtpTimer() {
    otpTimerFinished = true;
    otpTimerRunning = false;
        if (otpTimer != null) {
            otpTimer.cancel();
            otpTimer = null;
        }
    }

// --------------------------------------------------------
// CustomBrowserUiEvents Implementation
// --------------------------------------------------------

    @Override
    public void backButton() {
        // Made non-cancelable so an outside tap cannot dismiss the sheet while the cancel
        // confirmation is open.
        setCancelable(false);
        showCancelTransaction();
    }

    @Override
    public void chooseFasterAction(String message) {
        setCancelable(true);
        if (bank!=null) {
            bank.otpState = 6;
        // pageType is cleared first and set again below only when the message parses.
        bank.pageType = "";
        }
        lastMessage = message;
        showState("ui_choose_faster_action");
        titleText.setText(getString(R.string.cb_select_an_option_for_faster_payment));

        try {
            JSONObject json = new JSONObject(message);

            // Either flag being true marks the choose screen; for example {"otp":true,"pin":false}
            // sets pageType to "Choose Screen".
            if ((json.has(getString(R.string.cb_otp)) && json.getBoolean(getString(R.string.cb_otp))) || (json.has(getString(R.string.cb_pin)) && json.getBoolean(getString(R.string.cb_pin)))) {
                if (bank!=null) {
                    bank.pageType = "Choose Screen";
                }
            }else{
                if (bank!=null) {
                    bank.pageType = "";
                }
            }

            if (json.has(getString(R.string.cb_otp)) && !json.getBoolean(getString(R.string.cb_otp))) {
                otpSectionFaster.setVisibility(View.GONE);
            } else {
                // autoSelectOtp works once: OTP is picked automatically and the flag is then
                // cleared, so later choose screens wait for the user.
                if (bank != null && bank.autoSelectOtp) {
                    CBUtils.addEventAnalytics(bank, "user_input", "auto_otp_select");
                    bank.otpClicked();
                    bank.autoSelectOtp = false;
                }
            }

            if (json.has(getString(R.string.cb_pin)) && !json.getBoolean(getString(R.string.cb_pin))) {
                passwordSectionFaster.setVisibility(View.GONE);
            } else {
                passwordFasterLayout.setOnClickListener(this);
            }

            // An error key in the message is only logged; the choice screen is still shown.
            if (bank != null && json.has(getString(R.string.cb_error))) {
                CBUtils.addEventAnalytics(bank, "user_input", "error_occured_when_choose_faster_payment");
            }
        } catch (JSONException exception) {
            if (exception.getMessage() != null) {
                CBUtils.addEventAnalytics(bank, "cb_exception", "chooseFasterAction_" + exception.getMessage());
            }
        }
    }

    @Override
    public void enterManually(String message) {
        otpSubmitting = false;
        setCancelable(true);
        showManualOtp();
        setOtpText(message);
    }

    @Override
    public void enterOtp(String message) {
        setCancelable(true);
        lastMessage = message;
        showState("ui_enter_otp");
        try {
            boolean regenerate = CBUtils.getJsonBoolean(message, getString(R.string.cb_regenerate));
            boolean pin = CBUtils.getJsonBoolean(message, getString(R.string.cb_pin));
            if (regenerate || pin || (bank != null && bank.otpAutoReadEnabled)) {
                manualOtpSubmitLayout.setVisibility(View.GONE);
                waitingForOtpLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.cb_auto_reading_otp));
                if (!otpTimerRunning) {
                    cancelOtpTimer();
                    startOtpTimer();
                }
                hideResendOtp();
            }
            if (bank != null && !bank.otpAutoReadEnabled) {
                showManualOtp();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                CBUtils.addEventAnalytics(bank, "cb_exception", "enter_otp_" + e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        Log.d("CbBottomSheet", "dismissing the BottomSheet");
        dismissAllowingStateLoss();
        cleanUp();
    }

    @Override
    public void incorrectOtp(String message) {
        otpSubmitting = false;
        setCancelable(true);
        lastMessage = message;
        showManualOtp();
        errorText.setText(getString(R.string.cb_invalid_otp_please_try_again));
        errorText.setVisibility(View.VISIBLE);
        if (bank!=null&&bank.otpRegenerateState == null) {
            resendOtpText.setVisibility(View.GONE);
        }
    }

    @Override
    public void loading(String message) {
        setCancelable(false);
        showState("ui_loading");
    }

    @Override
    public void onBankError(String errMsg) {
        if (bank!=null) {
            if(errMsg == null || errMsg.isEmpty()) {
                errMsg = "";
            }
            if (this.bank != null) {
                CBUtils.addEventAnalytics(this.bank, "arrival", "bank_error_" + errMsg);
            }
        }
        finish();
    }

    // --------------------------------------------------------
// LIFECYCLE
// --------------------------------------------------------
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (!otpTimerFinished)
            bank.remainingOtpWaitTime = timerRemaining;

        if (bank != null) {
            bank.isCbBottomSheetExpanded = false;
            bank.savedBottomSheetMessage = lastMessage;
        }
        cleanUp();

        if (eventListener != null) {
            eventListener.onCbBottomSheetCancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitOtpManual) {
            // Clicks that arrive while the activity is going away are ignored.
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }

            if (otpEditText != null && otpEditText.getText().length() >= 4 && otpEditText.getText().length() <= 8) {
                if (bank != null) {
                    CBUtils.hideKeyboard(requireContext(), otpEditText);
                        CBUtils.addEventAnalytics(bank, "user_input", "approved_otp");
                        // Reports whole seconds since Bank.pageStartTime; for example 12500 ms
                        // elapsed is sent as "12".
                        bank.logCBAnalytics(requireContext(), "Custom Browser Submit", "CB Submit", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - Bank.pageStartTime)));
                    submitOtp(otpEditText.getText().toString());
                }
            }
        } else if (v.getId() == R.id.btnSubmittingOtpTapToPause) {
            // The flag is set before the cancel, so the resulting onAnimationEnd does not submit.
            tapToPausePressed = true;
            progress = 0;
            if (animator != null) {
                animator.cancel();
            }
            showManualOtp();
            if (bank != null) {
                setOtpText(bank.fetchedOtp);
                CBUtils.addEventAnalytics(bank, "user_input", "tap_to_pause_pressed");
            }
        } else if (v.getId() == R.id.tvNo) {
            // "No" on the cancel screen returns to loading if an OTP is already with the page,
            // otherwise to manual entry.
            if (otpSubmitting) {
                loading(getString(R.string.cb_confirming_your_payment));
            } else {
                tapToPausePressed = true;
                showManualOtp();
            }
        } else if (v.getId() == R.id.btnYes) {
            // "Yes" posts to the bank, approves the back action, then closes both the sheet and
            // the host activity.
            if (bank != null) {
                bank.postToPaytxn();
                CBUtils.addEventAnalytics(bank, "user_input", "back_button_ok");
                bank.onBackApproved();
            }
            finish();
            requireActivity().finish();
        } else if (v.getId() == R.id.rlRegisterCardNotRegistered) {
            try {
                if (bank != null) {
                    CBUtils.addEventAnalytics(bank, "user_input", "register_click");
                    // Calls the page function stored under the cb_pin key with no arguments.
                    bank.webView.loadUrl("javascript:" + bank.jsFunctions.getString(getString(R.string.cb_pin)));
                }
            } catch (JSONException e) {
                if (e.getMessage() != null) {
                    CBUtils.addEventAnalytics(bank, "cb_exception", "register_click_" + e.getMessage());
                }
            }
        } else if (v.getId() == R.id.rlOtpCardNotRegistered || v.getId() == R.id.rlOtpFaster) {
            if(bank!=null) {
                bank.otpClicked();
            }
        } else if (v.getId() == R.id.tvResendOtp) {
            try {
                if (bank != null) {
                    // Returns to the auto-read wait screen before regeneration is requested, then
                    // re-attaches the bank's OTP listener with auto-read turned on.
                    enterOtp(lastMessage);
                    CBUtils.addEventAnalytics(bank, "user_input", "regenerate_click");
                    CBUtils.hideKeyboard(requireContext(), otpEditText);
                    bank.otpRegenerateState = null;
                    bank.webView.loadUrl("javascript:" + bank.jsFunctions.getString(getString(R.string.cb_regen_otp)));
                    bank.isListenerAttached = false;
                    bank.otpAutoReadEnabled = true;
                    bank.attachOtpListener();
                    // Clears the stored OTP and the field so an old OTP is not auto-submitted
                    // after regeneration.
                    bank.fetchedOtp = "";
                    setOtpText("");
                    bank.logCBAnalytics(requireContext(), "Custom Browser Resend", "CB Resend", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - Bank.pageStartTime)));
                }
            } catch (JSONException e) {
                if (e.getMessage() != null) {
                    CBUtils.addEventAnalytics(bank, "cb_exception", "resend_otp_click_" + e.getMessage());
                }
            }
        } else if (v.getId() == R.id.rlPasswordFaster) {
            if (bank != null) {
                // If the message says the card is registered for nothing, the not-registered
                // screen is shown; otherwise the sheet shows loading and runs the page's PIN
                // function. The OTP section there is hidden when OTP is flagged false.
                bank.passwordClicked = true;
                bank.pinSelected = Boolean.TRUE;
            }
            try {
                JSONObject json = new JSONObject(lastMessage);
                if (json.has(getString(R.string.cb_register)) && json.getBoolean(getString(R.string.cb_register))) {
                    titleText.setText(getString(R.string.cb_your_card_has_not_been_registered_for_pin));
                    showState("ui_faster_password");
                    if (json.has(getString(R.string.cb_otp)) && !json.getBoolean(getString(R.string.cb_otp))) {
                            otpSectionCardNotRegistered.setVisibility(View.GONE);
                        }
                } else {
                    loading(getString(R.string.cb_please_wait));
                    if (bank != null) {
                        CBUtils.addEventAnalytics(bank, "user_input", "password_click");
                        bank.webView.loadUrl("javascript:" + bank.jsFunctions.getString(getString(R.string.cb_pin)));
                    }
                }
            } catch (JSONException e) {
                if (e.getMessage() != null) {
                    CBUtils.addEventAnalytics(bank, "cb_exception", "faster_password_click" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet's custom bottom-sheet theme before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Cb_Otp_CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the sheet expanded on the bank, then binds views and attaches listeners. This
        // order matters because setupListeners uses the bound views and the animator created
        // during binding.
        View v = inflater.inflate(R.layout.bottom_sheet_cb, container, false);

        if (bank != null) {
            bank.isCbBottomSheetExpanded = true;
        }
        bindViews(v);
        setupListeners();
        return v;
    }

    // --------------------------------------------------------
// TIME LISTENER
// --------------------------------------------------------
    @Override
    public void onTimeUpdate(TimeAnimator timeAnimator, long l, long l1) {
        progressClip.setLevel(progress);
        if (progress < 10000) {
            if (bank != null) {
                // otpState is set to 5 on every frame while the fill runs.
                bank.otpState = 5;
            }
            progress = j.d(10000, progress + 25);
        } else {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    @Override
    public void otpFetched(String otp) {
        if (bank != null) {
            bank.fetchedOtp = otp;
        }

        if (!otpTimerFinished) {
            submittingLayout.setVisibility(View.VISIBLE);
            manualOtpSubmitLayout.setVisibility(View.GONE);
            waitingForOtpLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            setOtpText(otp);

            if (bank != null && bank.autoApprove) {

                    if(animator != null && !animator.isRunning()) {
                        titleText.setText(getString(R.string.cb_submitting_otp));
                        hideResendOtp();
                        String text = String.format("%s %s - %s", getString(R.string.cb_payu_otp), otp, getString(R.string.cb_tap_to_pause));
                        SpannableString spannable = new SpannableString(text);


                        // Colors characters from index 4 up to 4 plus the OTP length; for OTP
                        // "123456" that is indices 4 to 9.
                        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.payu_cb_primary_color)), 4, 4 + otp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        tapToPauseButton.setText(spannable);
                        // Stops the countdown so its onFinish cannot switch to manual entry during
                        // the fill, and clears tapToPausePressed so the fill's end submits.
                        cancelOtpTimer();
                        tapToPausePressed = false;

                        animator.start();
                    }
            } else {
                showManualOtp();
                setOtpText(otp);
            }
        } else {
            showManualOtp();
            setOtpText(otp);
        }
    }

    @Override
    public void retryOtp(String message) {
        otpSubmitting = false;
        setCancelable(true);
        lastMessage = message;
        showManualOtp();
        errorText.setText(getString(R.string.cb_invalid_otp_please_try_again));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses and drops the animator only when it is running; an idle animator is kept.
     */
    void pauseAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
            animator = null;
        }
    }
}
