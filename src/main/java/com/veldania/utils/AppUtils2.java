/*
 * Static helpers for an Android shopping app, covering price and discount display, date and number
 * formatting, network and keyboard state, notifications and alarms, and values kept in PrefsHelper
 * preferences. Most methods catch their own exceptions and fall back to a default such as null, 0,
 * false or the input unchanged. The price path runs from updatePriceViews through formatPrice into
 * setPriceText, which checks getCurrentFragment to choose its format. The static overrideValue is
 * shared state: calculateDiscountWithOverride sets it and the next calculateDiscount call consumes
 * and clears it. getNetworkDetails depends on getNetworkType, and initSessionId and getSessionId
 * share the "session_id" preference.
 */
package com.veldania.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.adobe.mobile.Target;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.OfflineActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.receivers.AlarmReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils2 {

	/**
	 * One-shot value used in place of totalOffer by the next calculateDiscount call, which resets
	 * it to 0. Being static, it is shared by every caller, so a set and its consuming call must
	 * not be interleaved with another discount calculation.
	 */
	private static int overrideValue;

	/**
	 * Returns the digest as lowercase hex, two characters per byte, so 32 characters for MD5's 16
	 * bytes; returns the empty string only if MD5 is unavailable.
	 */
	public static String md5Hex(String message) {
		String digest = "";
		try {
			MessageDigest messageDigest;
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(message.getBytes(), 0, message.length());
			byte[] md5 = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aB : md5) {

				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 prints as "ff"
				// rather than a sign-extended value.
				String h = String.format("%02x", 0xFF & aB);
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	/**
	 * Returns the first captured id, or null when nothing matches or the matcher throws, for
	 * example on a null url.
	 */
	public static String extractYoutubeId(String url) {
		String videoId = null;
		Pattern pattern = null;
		try {
			String regex = "https?://(?:[0-9A-Z-]+\\.)?(?:youtu\\.be/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|</a>))[?=&+%\\w]*";
			// Case-insensitive matching is needed because the subdomain class lists only capital
			// letters.
			pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				videoId = matcher.group(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoId;
	}

	public static int getZettataValue(Context context) {

		// -1 marks a bucket that has not been assigned yet; once stored, the same value is
		// returned on every later call.
		int zettataValue = PrefsHelper.getInt(context, "zettata_value", -1);

		if (zettataValue == -1) {

			// The current time in milliseconds modulo 9 gives 0..8, and values below the threshold
			// assign 1. With a threshold of 3, the values 0, 1 and 2 give 1, about a third of
			// installs. A threshold of 0 puts every install in 0, and 9 or more puts every install
			// in 1.
			zettataValue = (new Date().getTime()) % 9 < PrefsHelper.getInt(context, "zettata_threshold", 0) ? 1 : 0;
			PrefsHelper.putInt(context, "zettata_value", zettataValue);
		}

		return zettataValue;

	}


	/**
	 * Hides the soft keyboard using the focused view's window token. If nothing has focus, nothing
	 * is hidden. Only when the first attempt throws does it retry with the decor root view's
	 * token.
	 */
	public static void hideKeyboard(Activity activity) {

		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			try {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				View view = activity.getWindow().getDecorView().getRootView();
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static boolean isTokenExpired(final Context context) {

		long timeTokenExpiryTime = PrefsHelper.getLong(context, "token_expiry_time", 0);

		// The stored value is an epoch-millisecond expiry, and 0 means none was ever saved, so a
		// missing token counts as expired.
		return timeTokenExpiryTime == 0 || timeTokenExpiryTime < System.currentTimeMillis();
	}

	/**
	 * Returns true at the first product with a nonzero sellerId, and false for a null cart, a null
	 * product list or an empty list.
	 */
	public static boolean hasFlaggedCartItem(CartBean cartBean) {
		if (cartBean == null || cartBean.products == null)
			return false;
		for (CartProductBean cartProductBean : cartBean.products) {
			if (cartProductBean.sellerId != 0)
				return true;
		}
		return false;
	}


	/**
	 * Compares the lower-cased id with the stored set, so entries in the set must themselves be
	 * lower case. A null categoryId throws inside the try and yields false.
	 */
	public static boolean isCodPrepaidEligible(Context context, String categoryId) {
		boolean isEligible = false;
		try {
			Set<String> codPrepaidCategories = PrefsHelper.getPrefs(context).getStringSet("codToPrepaidConfig", null);

			if (codPrepaidCategories != null && codPrepaidCategories.contains(categoryId.toLowerCase())) {
				isEligible = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEligible;
	}


	/**
	 * Null counts as invalid. matches() requires the whole string to fit Patterns.EMAIL_ADDRESS,
	 * so leading or trailing spaces make an address invalid.
	 */
	public static boolean isInvalidEmail(String email) {
		if (email == null) {
			return true;
		}
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = pattern.matcher(email);
		return !matcher.matches();
	}


	/**
	 * To check if context is live.
	 */
	public static boolean isContextAlive(final Context context) {
		if (context == null) {
			return false;
		}
		// Only an Activity can be finishing or destroyed; any other non-null context is reported
		// alive.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isDestroyed() && !activity.isFinishing();
		}
		return true;
	}

	/**
	 * Strings are empty when blank or equal to "null" in any case, and Lists are empty at size 0.
	 * Every other non-null object returns true, including an org.json JSONArray, which is not a
	 * List.
	 */
	public static boolean isNotEmpty(Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof String) {
			return ((value.toString().trim().length() > 0)) && !value.toString().trim().equalsIgnoreCase("null");
		} else {
			if (value instanceof List) {
				return (((List) value).size() > 0);
			} else
				return true;
		}
	}

	/**
	 * The activity must be a BaseActivity or the cast throws. The four values travel to
	 * ProductDetailFragment as Bundle arguments under these keys, and the fragment is added under
	 * the tag "product_detail".
	 */
	public static void openProductDetail(Activity activity, String productId, String productName, String productTargetUrl, String pdpSourcePageName) {
		Fragment fragment = new ProductDetailFragment();
		Bundle args = new Bundle();
		args.putString("product_name", productName);
		args.putString("product_id", productId);
		args.putString("pdp_source_page_name", pdpSourcePageName);
		args.putString("product_target_url", productTargetUrl);
		fragment.setArguments(args);

		((BaseActivity) activity).addFragmentUnique(fragment, "product_detail");
	}

	public static void openInChrome(String url, final Context context) {

		try {
			String urlString = url;

			if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
				urlString = "https://" + urlString;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.chrome");

			// When the named browser package has no matching activity, clearing the package lets
			// any handler take the url. If that also fails, the outer catch logs the error.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// Chrome browser presumably not installed so allow user to choose instead
				intent.setPackage(null);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Always returns a four-slot array, with unused slots left null. For example,
	 * ["Men","Shoes","Sneakers","Sale"] gives ["Men","Men:Shoes","Men:Shoes:Sneakers","Sale"].
	 * Slot 3 holds only the fourth name, and names after it are ignored. A single name fills slots
	 * 0 to 2. An empty or null input leaves all four slots null.
	 */
	public static String[] buildHierarchy(String[] categoryName) {

		String[] s = new String[4];
		try {

			if (categoryName.length == 1) {
				s[0] = categoryName[0];
				s[1] = s[2] = categoryName[0];
			} else if (categoryName.length == 2) {
				s[0] = categoryName[0];
				s[1] = categoryName[0] + ":" + categoryName[1];
				s[2] = categoryName[0] + ":" + categoryName[1];
			} else if (categoryName.length == 3) {
				s[0] = categoryName[0];
				s[1] = categoryName[0] + ":" + categoryName[1];
				s[2] = categoryName[0] + ":" + categoryName[1] + ":" + categoryName[2];
			} else if (categoryName.length > 3) {

				s[0] = categoryName[0];
				s[1] = categoryName[0] + ":" + categoryName[1];
				s[2] = categoryName[0] + ":" + categoryName[1] + ":" + categoryName[2];
				s[3] = categoryName[3];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	public static void handleSessionExpired(Context context) {
		if (context != null) {
			try {
				Toast.makeText(context, "Session expired, please login again.", Toast.LENGTH_SHORT).show();
				// Only HomeActivity has its fragment stack cleared before the login screen opens;
				// the cast to BaseActivity relies on HomeActivity being one.
				if (context instanceof HomeActivity) {
					(((BaseActivity) context)).popAllFragments();
				}
				Intent intent = new Intent(context, LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity in
				// the task instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} catch (Exception e) {

				LogUtils.logException(e);
			}
		}
	}

	/**
	 * Rounds to the nearest multiple, with an exact half going down. For 17 and 5, the remainder 2
	 * is not above 2, so the result is 15. For 18, the remainder 3 is above 2, so the result is
	 * 20. A multiple of 0 is treated as 1 and returns size unchanged.
	 */
	public static int roundToMultiple(int size, int multiple) {
		if (multiple == 0) {
			multiple = 1;
		}
		int remainder = size % multiple;
		return remainder > multiple / 2 ? size + (multiple - remainder) : size - remainder;
	}

	/**
	 * Builds and sends PII only when the user is logged in and the "adobe_pii_updated" flag is
	 * exactly 1; otherwise the returned map is empty.
	 */
	public static Map<String, Object> getAdobePiiParams(Context context) {
		Map<String, Object> piiMap = new HashMap<>();

		try {
			int adobePiiUpdated = PrefsHelper.getInt(context, "adobe_pii_updated", 0);

			if (PrefsHelper.getBoolean(context, "login_status_new", false) && adobePiiUpdated == 1) {

				piiMap.put("acspushafterlogin", "1");
				piiMap.put("userKey", PrefsHelper.getString(context, "user_id", ""));
				piiMap.put("email", PrefsHelper.getString(context, "email", ""));
				String userName = PrefsHelper.getString(context, "user_name", "").trim();
				if (isNotEmpty(userName)) {
					// The name is split on single spaces: the first token becomes firstName and
					// the second becomes lastName, so for "A B C" the token "C" is dropped.
					String[] userNameSplit = userName.split(" ");
					if (userNameSplit.length > 0 && isNotEmpty(userNameSplit[0])) {
						piiMap.put("firstName", userNameSplit[0]);
					}
					if (userNameSplit.length > 1 && isNotEmpty(userNameSplit[1])) {
						piiMap.put("lastName", userNameSplit[1]);
					}
				}
				com.adobe.mobile.Config.collectPII(piiMap);

				// Raising the flag to 2 stops later calls from sending PII again until the flag is
				// set back to 1 somewhere else.
				PrefsHelper.putInt(context, "adobe_pii_updated", ++adobePiiUpdated);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return piiMap;
	}

	public static void trackAdobeData(final String mBox) {
		try {
			// Sends a Target request for the given mbox name with no parameters and no callback;
			// any failure is only printed.
			Target.loadRequest(Target.createRequest(mBox, null, null), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a notification on the "cart_reminder" channel that opens OfflineActivity when tapped.
	 * Posting again with the same id replaces the earlier notification. The offline notification
	 * is tracked even when no NotificationManager is available.
	 */
	public static void showNotification(Context context, String message, String title, int id) {


		try {
			Intent notificationIntent = new Intent(context, OfflineActivity.class);
			// Request code 0 with FLAG_ONE_SHOT means the tap intent can be sent only once;
			// FLAG_IMMUTABLE prevents it from being altered by whoever receives it.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			androidx.core.app.NotificationCompat.Builder notification = new androidx.core.app.NotificationCompat.Builder(context, "cart_reminder")
					.setSmallIcon(R.drawable.notification_logo_icon_new)
					.setContentTitle(title)
					.setContentText(message)
					.setAutoCancel(true)
					.setSound(soundUri)
					.setContentIntent(contentIntent);
			NotificationManager notificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				createNotificationChannel(notificationManager, "cart_reminder", "Reminders");
				notificationManager.notify(id, notification.build());
			}


			AnalyticsTracker.trackOfflineNotification(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Android 8 and later drop a notification whose channel doesn't exist; creating an existing
	 * channel again changes nothing.
	 */
	public static void createNotificationChannel(NotificationManager manager, String id, String name) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new android.app.NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static void setTitleSpan(ActionBar bar, String title) {

		try {
			SpannableString s = new SpannableString(title);
			// Colours the whole title #212121 at 80% size. If building the span throws, the catch
			// falls back to an HTML font tag with the same colour but normal size.
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			s.setSpan(new RelativeSizeSpan(0.8f), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			bar.setTitle(s);
			bar.setSubtitle(null);
		} catch (Exception e) {
			bar.setTitle(Html.fromHtml("<font color='#212121'>" + title));
			bar.setSubtitle(null);
		}
	}

	public static void scheduleOfflineAlarm(Context context) {
		try {
			// The timer is in minutes, and 0 or a missing value disables the alarm.
			int scheduleTime = PrefsHelper.getInt(context, "config_offline_timer", 0);
			if (scheduleTime > 0) {
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				Intent alarmIntent = new Intent(context, AlarmReceiver.class);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
				// replaces the previously scheduled alarm instead of adding a second one.
				PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				if (alarmMgr != null) {
					// Minutes become milliseconds: a timer of 30 fires 30 * 60 * 1000 = 1,800,000
					// ms from now, waking the device if needed.
					alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (scheduleTime * 60 * 1000), alarmPendingIntent);
				}

				Log.d("Offline", "Alarm Set");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void updateAlsoViewedExp(Context context, String cookieKey) {
		if (context == null) {
			return;
		}
		try {
			if (cookieKey != null && cookieKey.length() > 0) {
				// Takes the last character of the key as a digit and maps it to an experiment
				// number from 1 to 3. For example, a key ending in 7 gives 7 % 3 + 1 = 2. A
				// non-digit last character makes parseInt throw, which is logged, and the stored
				// number stays unchanged.
				int expNumber = Integer.parseInt(Character.toString(cookieKey.charAt(cookieKey.length() - 1))) % 3 + 1;
				PrefsHelper.putInt(context, "also_viewed_exp_num", expNumber);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * On the product detail page the price gets a rupee sign and, if requested, an "MRP:" label
	 * with the strike applied after the label; elsewhere the rupee string resource is used.
	 */
	private static void setPriceText(Context context, TextView priceView, int value, boolean showStrike, boolean showMrpLabel) {
		// The context is cast to Activity, so a non-Activity context throws here.
		if (AppUtils2.getCurrentFragment((Activity) context) instanceof ProductDetailFragment) {
			String text;
			if (showMrpLabel) {
				text = "MRP: \u20B9" + AppUtils2.formatPrice("" + value);
			} else {
				text = "\u20B9" + AppUtils2.formatPrice("" + value);
			}
			if (showStrike) {
				if (showMrpLabel) {
					// SPANNABLE lets the span be added to the view's text afterwards. In "MRP:
					// ₹1,299" the strike starts at index 4, the space after "MRP:", so the label
					// itself is not struck.
					priceView.setText(text, TextView.BufferType.SPANNABLE);
					((Spannable) priceView.getText()).setSpan(new StrikethroughSpan(), 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					priceView.setText(text);
					// The paint flag strikes all of the view's text and stays set;
					// updatePriceViews clears it before calling this.
					priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
			} else {
				priceView.setText(text);
			}
		} else {
			priceView.setText(String.format(context.getString(R.string.rupee_with_text), AppUtils2.formatPrice("" + value)));
			if (showStrike) {
				priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}

	public static void setPriceTexts(Context context, int mrp, int cp, int offerPrice,
									 TextView priceView, TextView stackedPriceView, TextView stackedSaleView) {
		// Same as updatePriceViews but without the "MRP:" label on the product detail page.
		AppUtils2.updatePriceViews(context, mrp, cp, offerPrice, priceView, stackedPriceView, stackedSaleView, false);
	}

	public static void updatePriceViews(Context context, int mrp, int cp, int offerPrice,
										TextView priceView, TextView stackedPriceView, TextView stackedSaleView, boolean showMrpLabel) {
		// priceView and stackedSaleView must be non-null; only stackedPriceView is checked for
		// null.
		if (context == null)
			return;

		String stringFormat = context.getString(R.string.rupee_with_text);
		// Equal prices collapse to a single nonzero entry, and sorting then moves every zero to
		// the front. This leaves prices[2] as the largest value, which is the one shown struck
		// through whenever a lower price exists.
		if (mrp == cp) {
			mrp = 0;
		}

		int[] prices = new int[]{mrp, cp, offerPrice};

		if (mrp == offerPrice) {
			prices[0] = 0;
		}
		if (cp == offerPrice) {
			prices[1] = 0;
		}

		// Example: mrp 1000, cp 800 and offer 700 sort to [700,800,1000], so stackedSaleView shows
		// 700 and priceView shows 1000 struck. With mrp 1000, cp 900 and offer 0, the sort gives
		// [0,900,1000], so the sale view shows 900 and priceView shows 1000 struck. With mrp 1000,
		// cp 1000 and offer 0, the sort gives [0,0,1000], so only the sale view shows 1000, with
		// no strike.
		Arrays.sort(prices);

		// setPriceText only ever adds the strike flag, so every view is cleared here first;
		// without this, a strike from an earlier call would remain.
		priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		if (stackedPriceView != null) {
			stackedPriceView.setPaintFlags(stackedPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		stackedSaleView.setPaintFlags(stackedSaleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		if (prices[2] >= 0) {
			String priceTxt = "" + prices[2];
			priceTxt = formatPrice(priceTxt);
			priceTxt = String.format(stringFormat, priceTxt);
			priceView.setText(priceTxt);
			priceView.setVisibility(View.VISIBLE);
		} else {
			priceView.setVisibility(View.GONE);
		}

		if (stackedPriceView != null) {
			// stackedPriceView is only hidden here and never filled in.
			stackedPriceView.setVisibility(View.GONE);
		}

		// When only one distinct price remains, it goes unstruck into the sale view and priceView
		// is hidden.
		if (prices[0] == 0) {
			if (prices[1] == 0) {
				setPriceText(context, stackedSaleView, prices[2], false, showMrpLabel);
				priceView.setVisibility(View.GONE);
			} else {
				String text = "" + prices[1];
				text = formatPrice(text);
				text = String.format(stringFormat, text);

				stackedSaleView.setText(text);
				setPriceText(context, priceView, prices[2], true, showMrpLabel);
			}
		} else {
			String text = "" + prices[0];
			text = formatPrice(text);
			text = String.format(stringFormat, text);
			stackedSaleView.setText(text);
			setPriceText(context, priceView, prices[2], true, showMrpLabel);
		}
	}

	/**
	 * Parses the string in the device time zone and reports the largest unit still under its
	 * limit. For example, 90 minutes gives s = 5400 and mins = 90, both past their limits, then
	 * hours = 1, so the result is "1 hour ago". Days have no upper limit. An unparseable or null
	 * string is returned unchanged.
	 */
	public static String timeAgo(String dateStr) {

		try {

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Date convertedDate = formatter.parse(dateStr);
			Date currentDate = new Date();

			if (convertedDate != null) {

				long s = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - convertedDate.getTime());
				long mins = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - convertedDate.getTime());
				long hours = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - convertedDate.getTime());
				long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - convertedDate.getTime());
				String text;
				if (s < 60) {
					text = s == 1 ? s + " second ago" : s + " seconds ago";
					return text;
				}
				if (mins < 60) {
					text = mins == 1 ? mins + " minute ago" : mins + " minutes ago";
					return text;
				}
				if (hours < 24) {
					text = hours == 1 ? hours + " hour ago" : hours + " hours ago";
					return text;
				}
				return days == 1 ? days + " day ago" : days + " days ago";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	public static void showKeyboard(Activity activity, EditText view) {

		try {

			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Forces the soft keyboard open before focusing the field; the focus request runs
				// even when no InputMethodManager is available.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			view.requestFocus();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, and that exception
	 * becomes false.
	 */
	public static boolean isPackageInstalled(Context c, String packageName) {
		try {
			c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The value passed as percent is stored in overrideValue and used in place of totalOffer for
	 * this single calculation.
	 */
	public static float[] calculateDiscountWithOverride(float mrp, float cp, float totalOffer, int percent) {
		overrideValue = percent;
		return calculateDiscount(mrp, cp, totalOffer);
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return amount & percent
	 */
	public static float[] calculateDiscount(float mrp, float cp, float totalOffer) {
		float amountOff = 0f, percentOff;
		// The cap uses the original offer, because the override below is applied afterwards.
		if (totalOffer > 0f && cp > totalOffer) {
			cp = totalOffer;
		}
		// The override is read once and cleared, so it affects only this call.
		if (overrideValue != 0) {
			totalOffer = overrideValue;
			overrideValue = 0;
		}
		if ((mrp != 0f) && (cp != 0f) && (totalOffer != 0)) {
			amountOff = mrp - totalOffer;
			percentOff = (amountOff / mrp) * 100;

		} else if ((mrp != 0) && (cp != 0)) {

			amountOff = mrp - cp;
			percentOff = (amountOff / mrp) * 100;

		} else if ((mrp != 0) && (totalOffer != 0)) {

			amountOff = mrp - totalOffer;
			percentOff = (amountOff / mrp) * 100;
		} else if ((cp != 0) && (totalOffer != 0)) {
			amountOff = cp - totalOffer;
			percentOff = (amountOff / cp) * 100;
		} else {
			percentOff = 0;
			amountOff = 0;
		}

		return new float[]{amountOff, percentOff};
	}

	/**
	 * Returns the value unchanged when it is empty, cannot be parsed with fromPattern, or when
	 * either pattern is invalid.
	 */
	public static String formatDate(String value, String fromPattern, String toPattern) {
		try {
			if (isNotEmpty(value)) {
				SimpleDateFormat formatterTo = new SimpleDateFormat(toPattern, Locale.ENGLISH);
				SimpleDateFormat formatterFrom = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
				Date date = formatterFrom.parse(value);
				if (date != null)
					return formatterTo.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Spanned fromHtmlCompat(String source) {
		// API 24 and later require a flag argument; legacy mode matches the single-argument
		// behaviour used on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(source);
		}
	}

	public static void initSessionId(Context context) {
		String sessionId = AppUtils2.getSessionId(context);
		// A session id is created only when none is stored, as the Android id, an underscore and
		// the current epoch milliseconds; it stays until the preference is cleared.
		if (!(isNotEmpty(sessionId))) {
			long requestedTime = System.currentTimeMillis();
			PrefsHelper.putString(context, "session_id", getAndroidId(context) + "_" + requestedTime);
		}
	}

	public static String getAndroidId(Context context) {
		try {
			// Returns "0" for a null context or when the lookup throws.
			String android_id = "0";
			if (context != null) {
				android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			return android_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}


	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "1.0.0" when the package lookup fails.
		return "1.0.0";
	}

	public static String formatDateOffset(String format, int add) {
		Calendar current = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		// Calendar.add carries across month and year boundaries, so an offset of 1 on the last day
		// of a year gives the first day of the next; negative offsets go back in time.
		current.add(Calendar.DAY_OF_YEAR, add);
		Date date = new Date(current.getTimeInMillis());
		return dateFormat.format(date);
	}

	/**
	 * Returns a square bitmap with the side of the shorter edge, showing the source inside a
	 * circle and leaving the corners transparent.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {

		Bitmap output;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float roundPx;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			roundPx = bitmap.getHeight();
		} else {
			roundPx = bitmap.getWidth();
		}
		roundPx = roundPx / 2;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the circle was drawn. Because the source is drawn
		// at the origin at its own size, a 200x100 input yields a 100x100 circle cut from its left
		// half rather than its centre.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns null for a null activity, for an activity that is not an AppCompatActivity (the cast
	 * throws), or when nothing occupies the container.
	 */
	public static Fragment getCurrentFragment(Activity activity) {
		if (activity == null) {
			return null;
		}
		try {
			return ((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static String formatUnixDate(long timestamp) {
		// The timestamp is in seconds and is multiplied by 1000 into milliseconds, then formatted
		// in the device time zone.
		Timestamp ts = new Timestamp(timestamp * 1000);
		Date date = new Date(ts.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		return sdf.format(date);
	}

	public static int dpToPx(Activity context, float dp) {
		if (context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds positive values to the nearest pixel: 1dp at
			// density 1.5 gives 2.
			return (int) (dp * scale + 0.5f);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the smallest strictly positive value when at least two are positive. Otherwise it
	 * returns the first nonzero of a, b and c in that order, so (0,5,0) gives 5 and (0,0,0) gives
	 * 0.
	 */
	public static int minPositive(int a, int b, int c) {
		int min = 0;
		if (a > 0 && b > 0 && c > 0) {
			if (a <= b && a <= c) {
				min = a;
			}
			if (b <= a && b <= c) {
				min = b;
			}
			if (c <= b && c <= a) {
				min = c;
			}
		} else if (a > 0 && b > 0) {
			min = Math.min(a, b);
		} else if (a > 0 && c > 0) {
			min = Math.min(a, c);
		} else if (b > 0 && c > 0) {
			min = Math.min(b, c);
		}

		if (min == 0) {
			min = a;
		}
		if (min == 0) {
			min = b;
		}
		if (min == 0) {
			min = c;
		}

		return min;
	}

	/**
	 * Upper-cases the path and splits it on "///". With maxParts 2, "men///shoes///sneakers" gives
	 * "SHOES > SNEAKERS"; with 1 it gives "SNEAKERS"; any other count replaces every separator
	 * with " > ". A null path throws inside the try and null is returned.
	 */
	public static String formatCategoryPath(String path, int maxParts) {
		try {
			path = path.toUpperCase();
			String[] parts = path.split("///");
			if (maxParts == 1 && parts.length >= 1) {
				return parts[parts.length - 1];
			} else if (maxParts == 2 && parts.length >= 2) {
				return parts[parts.length - 2] + " > " + parts[parts.length - 1];
			}
			return path.replaceAll("///", " > ");
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Reads a stored JSON array of objects with "Key" and "Value" fields. Entries with an empty
	 * key or value are skipped, and a later duplicate key overwrites an earlier one. Malformed
	 * JSON is logged and leaves the map empty.
	 */
	public static Map<String, String> getAbResultMap(Activity activity) {
		Map<String, String> abResult = new HashMap<>();
		String ab_result = PrefsHelper.getString(activity, "abResult", "");
		if (isNotEmpty(ab_result)) {
			try {
				JSONArray array = new JSONArray(ab_result);
				if (AppUtils2.isNotEmpty(array)) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject abObj = JsonUtils.optJsonObjectAt(i, array);
						if (isNotEmpty(abObj)) {
							String key = JsonUtils.optString("Key", abObj);
							String value = JsonUtils.optString("Value", abObj);
							if (isNotEmpty(key) && isNotEmpty(value)) {
								abResult.put(key, value);
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return abResult;
	}

	/**
	 * Groups digits in the Indian style: the last three, then pairs.
	 */
	public static String formatThousands(int value) {
		try {
			StringBuilder sb = new StringBuilder();
			char[] array = (value + "").toCharArray();

			int count = 0;
			boolean comma = false;
			// Digits are walked from the right: the first three are copied, then a comma goes
			// before every second digit. For 1234567 the builder holds "765,43,21", which reverses
			// to "12,34,567".
			for (int i = array.length - 1; i >= 0; i--) {
				if (count < 3) {
					sb.append(array[i]);
					count++;
				} else {
					if (comma) {
						sb.append(array[i]);
						comma = false;
					} else {
						sb.append(",");
						sb.append(array[i]);
						comma = true;
					}
				}
			}

			return sb.reverse().toString();
		} catch (Exception e) {
		}
		return value + "";
	}

	/**
	 * Groups the integer part as formatThousands does and keeps the fraction as it is, so
	 * "123456.50" becomes "1,23,456.50". Empty, null or "null" input gives "0". Text that
	 * NumberUtils.containsOnlyDigitsOr rejects is returned unchanged.
	 */
	public static String formatPrice(String price) {
		if (isNotEmpty(price)) {
			try {
				if (NumberUtils.containsOnlyDigitsOr(price, '.')) {
					StringBuilder sb = new StringBuilder();
					int dot = price.indexOf('.');
					String fraction = dot >= 0 ? price.substring(dot) : "";
					char[] array = (dot >= 0 ? price.substring(0, dot) : price).toCharArray();

					int count = 0;
					boolean comma = false;
					for (int i = array.length - 1; i >= 0; i--) {

						if (count < 3) {
							sb.append(array[i]);
							count++;
						} else {
							if (comma) {
								sb.append(array[i]);
								comma = false;
							} else {
								sb.append(",");
								sb.append(array[i]);
								comma = true;
							}
						}

					}

					price = sb.reverse().toString() + fraction;
				}
			} catch (Exception e) {

			}
		} else {
			price = "0";
		}
		return price;

	}

	public static String buildStarRating(float rating) {

		String starRating = "";
		// Rounds to whole stars, so 3.6 gives four filled stars and one empty one, followed by a
		// newline. A rounded value of 0 or less gives the empty string, and a value above 5 gives
		// only filled stars because the empty-star loop does not run.
		int roundedRating = Math.round(rating);
		if (roundedRating <= 0f) {
			return starRating;
		}
		int emptyStar = 5 - roundedRating;

		StringBuilder builder = new StringBuilder();

		for (int j = 0; j < roundedRating; j++) {
			builder.append("\u2605");
		}

		for (int i = 0; i < emptyStar; i++) {
			builder.append("\u2606");
		}

		return builder + "\n";
	}

	public static String buildProductDescription(String objectId, int position, String displayName, String groupId) {
		try {

			// The position is shown one-based, so position 0 appears as 1.
			return "Group Id : " + groupId + " Object Id : " + objectId + " Display Name : " + displayName + " Product Position : " + (position + 1);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return null;
	}

	/**
	 * Returns 0 for an empty string or one that cannot be parsed with the pattern.
	 */
	static long parseDateMillis(String dateString, String sdfPattern) {
		try {
			if (isNotEmpty(dateString)) {
				SimpleDateFormat sdf = new SimpleDateFormat(sdfPattern, Locale.ENGLISH);
				Date date = sdf.parse(dateString);
				if (date != null) {
					return date.getTime();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @return 0 when offline or unknown, 1 for Wi-Fi, 2 for mobile data
	 */
	private static int getNetworkType(Context context) {
		if (context == null)
			return 0;
		// Network types other than Wi-Fi and mobile, such as Ethernet, also yield 0.
		int connection_type = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					connection_type = 1;
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					connection_type = 2;
				}
			}
		}
		return connection_type;
	} // getNetworkType

	/**
	 * Fills a three-slot array. When offline all slots stay null, and on Wi-Fi only slot 2 is set
	 * to "WIFI". On mobile data, slot 0 is "0.0", slot 1 is the SIM operator name and slot 2 is a
	 * generation label.
	 */
	static String[] getNetworkDetails(Context ctx) {
		String[] network = new String[3];
		int networkType = getNetworkType(ctx);
		if (networkType == 0) {
			return network;
		} else if (networkType == 1) {
			network[2] = "WIFI";
			return network;
		}
		TelephonyManager mTelephonyManager;
		try {
			mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyManager != null) {
				// Groups the telephony network types into 2G, 3G and 4G labels; any type not
				// listed, including newer ones, becomes "Unknown".
				switch (mTelephonyManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						network[2] = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						network[2] = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						network[2] = "4G";
						break;
					default:
						network[2] = "Unknown";
						break;
				}
			}
			try {
				network[0] = "0.0";
				if (mTelephonyManager != null) {
					network[1] = mTelephonyManager.getSimOperatorName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return network;
	}

	public static int dpToPxTyped(Activity context, float dp) {
		if (context != null) {
			// Unlike dpToPx, the cast truncates instead of rounding, so 1dp at density 1.5 gives 1
			// here and 2 there.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					context.getResources().getDisplayMetrics());
		} else {
			return 0;
		}
	}

	public static String formatDecimal(float value) {
		// DecimalFormat uses the default locale and half-even rounding with at most one fraction
		// digit, so 1234.56 formats as "1,234.6" in an English locale.
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(1);
		return format.format(value);
	}

	public static String getSessionId(Context context) {
		// Returns null until initSessionId has stored an id.
		return PrefsHelper.getString(context, "session_id", null);
	}

}
