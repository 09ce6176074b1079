/*
 * Counts down to a deadline and shows the remaining time as hh:mm:ss in a TextView, hiding the
 * view when one second or less is left. Callers get the duration from calulateTimeLeft, which
 * parses the end date. They then call startTimer, which starts ticking only when the status flag
 * is "Y".
 */
package com.veldania.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CountDownTimerUtils extends CountDownTimer {

	private TextView tvTimerTextView;
	private long lTimeLeft;

	public CountDownTimerUtils(long millisInFuture, long countDownInterval, TextView timerTextView) {
		super(millisInFuture, countDownInterval);
		this.tvTimerTextView =timerTextView;
		this.lTimeLeft=millisInFuture;
		if (tvTimerTextView!=null && lTimeLeft <= 1000) {
			tvTimerTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTick(long l) {
		String sRemainingString = millisToTimer(l);
		if (tvTimerTextView!=null) {
			tvTimerTextView.setText(sRemainingString);
		}
	}

	@Override
	public void onFinish() {
		try {
			tvTimerTextView.setVisibility(View.GONE);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	public static long dateToMillis(String sDate) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date endDate = dateFormat.parse(sDate);
			return endDate.getTime();
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0L;
		}
	}

	private String millisToTimer(long lMillis) {
		// Hours are not capped at 24; 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5
		// s, so "01:02:05".
		return String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(lMillis),
				TimeUnit.MILLISECONDS.toMinutes(lMillis)-TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(lMillis)),
				TimeUnit.MILLISECONDS.toSeconds(lMillis)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(lMillis))
		);
	}

	public void startTimer(String sCountDownStatus, int nCountDownTime) {
		if (sCountDownStatus != null && sCountDownStatus.equalsIgnoreCase("Y") && lTimeLeft > 1000) {
			tvTimerTextView.setVisibility(View.VISIBLE);
			start();
		} else {
			tvTimerTextView.setVisibility(View.GONE);
		}
	}

	public static long calulateTimeLeft(String sEndDate) {
		if (sEndDate != null && sEndDate.length() > 0) {
			// The result is negative for past dates; an unparsable date makes dateToMillis return
			// 0, giving a large negative value, and startTimer then hides the view.
			return dateToMillis(sEndDate)-System.currentTimeMillis();
		} else {
			return 0L;
		}
	}
}
