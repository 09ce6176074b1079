/*
 * Shows two kinds of popup tooltip pinned to an anchor view. Each method inflates a layout, fills
 * its text from HTML, places the arrow and box from the anchor's screen rectangle (getAnchorRect),
 * and shows a full-width PopupWindow at the anchor's top. The VIP tooltip closes on any touch. The
 * super-price tooltip has links that open WebViewActivity, and taps on its text or container close
 * it.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.myaccount.WebViewActivity;

public class TooltipHelper
{
	/**
	 * Title and message may contain HTML. An empty title keeps the layout's default visibility for
	 * it, and an empty message hides its TextView.
	 */
	public static void showVipClubTooltip(final Activity activity, View root,String title,String msg)
	{
		View tooltip = View.inflate(activity, R.layout.tooltip_vip_club_pdp, null);
		TextView tvTitle = (TextView) tooltip.findViewById(R.id.title);
		TextView tvMsg = (TextView) tooltip.findViewById(R.id.msg);
		View ll_popup=tooltip.findViewById(R.id.ll_popup);
		View arrow=tooltip.findViewById(R.id.arrow);
		if (AppUtils2.isNotEmpty(title))
		{
			tvTitle.setText(Html.fromHtml(title));
			tvTitle.setVisibility(View.VISIBLE);
		}
		if (AppUtils2.isNotEmpty(msg))
		{
			tvMsg.setText(Html.fromHtml(msg));
		}
		else
		{
			tvMsg.setVisibility(View.GONE);
		}

		// The popup spans the full screen width, so the arrow margin and the right alignment below
		// position things inside that width.
		final PopupWindow popupWindow = new PopupWindow(tooltip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setElevation(15f);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Every touch, inside or outside, dismisses the popup and is consumed, so nothing
				// inside it can be clicked.
				return dismissOnTouch(popupWindow,v, event);
			}
		});

		Rect location = getAnchorRect(root);
		RelativeLayout.LayoutParams arrowparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		int arrowX=AppUtils2.dpToPxTyped(activity, (float) 10.0);
		// The arrow's left margin is the anchor rect's left minus half of arrowX. For example,
		// with left 500 and arrowX 30 px it is 485; the negative bottom margin makes the arrow
		// overlap the box by 1.5 dp.
		arrowparam.setMargins(location.left - (arrowX/2), 0, 0, AppUtils2.dpToPx(activity, -1.5f));
		arrow.setLayoutParams(arrowparam);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int xPos = 0;
		// xPos serves only as a flag. With a 1080 px screen at density 3, 140 dp is 420 px, so
		// xPos is (1080 - 420) / 2 = 330, and any positive value right-aligns the box.
		if (location.left > metrics.widthPixels / 2)
		{
			xPos = (metrics.widthPixels - (AppUtils2.dpToPxTyped(activity, 140.f))) / 2;
		}

		if (xPos > 0)
		{
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) ll_popup.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ll_popup.setLayoutParams(params);
		}

		// The popup is offset by arrowX horizontally and placed at the anchor's screen top.
		popupWindow.showAtLocation(root, Gravity.TOP|Gravity.START,arrowX,location.top);
	}

	public static void showSuperPriceTooltip(final Activity activity, View root)
	{
		// The referral amount defaults to 0 when the preference is missing and is put into the
		// message three times.
		int referralCbAmount = PrefsHelper.getInt(activity,"invite_referral_cb_new",0);
		View tooltip = View.inflate(activity, R.layout.tooltip_super_price, null);
		TextView tvMsg = (TextView) tooltip.findViewById(R.id.msg);
		View ll_popup=tooltip.findViewById(R.id.ll_popup);
		View arrow=tooltip.findViewById(R.id.arrow);
		String msg="1) Create account & Earn "+referralCbAmount+" CB+ instantly(New User)<br>2) Refer your friends & Earn "+referralCbAmount+" CB+ instantly<br>3) Get 100% Cashback as CB+ on all orders*<br>4) Complete any COD order to earn CB/CB+<br>5) Win CB/CB+ as part of our Promotions<br>6) Invite your friends to like products and help them earn "+referralCbAmount+" CB+";
		if (AppUtils2.isNotEmpty(msg))
		{
			tvMsg.setText(Html.fromHtml(msg));
		}
		else
		{
			tvMsg.setVisibility(View.GONE);
		}
		(tooltip.findViewById(R.id.tv_know_more)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCluesBucks(activity, v);
			}
		});
		(tooltip.findViewById(R.id.tv_privacy)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openBuyerProtection(activity, v);
			}
		});
		final PopupWindow popupWindow = new PopupWindow(tooltip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setElevation(15f);
		// Here, unlike the VIP tooltip, only taps on the message or the container close the popup,
		// so the two link views stay clickable.
		tvMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismissPopup(popupWindow, view);
			}
		});
		tooltip.findViewById(R.id.rl_tooltip).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismissPopupOnTap(popupWindow, view);
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		Rect location = getAnchorRect(root);
		RelativeLayout.LayoutParams arrowparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		// Uses a 40 dp arrow offset; the rest of the placement is the same as showVipClubTooltip.
		int arrowX=AppUtils2.dpToPxTyped(activity, (float) 40.0);
		arrowparam.setMargins(location.left - (arrowX/2), 0, 0, AppUtils2.dpToPx(activity, -1.5f));
		arrow.setLayoutParams(arrowparam);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int xPos = 0;
		if (location.left > metrics.widthPixels / 2)
		{
			xPos = (metrics.widthPixels - (AppUtils2.dpToPxTyped(activity, 140.f))) / 2;
		}

		if (xPos > 0)
		{
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) ll_popup.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ll_popup.setLayoutParams(params);
		}

		popupWindow.showAtLocation(root, Gravity.TOP|Gravity.START,arrowX,location.top);
	}

	private static boolean dismissOnTouch(PopupWindow popupWindow, View v, MotionEvent event)
	{
		popupWindow.dismiss();
		return true;
	}

	/**
	 * Opens WebViewActivity on a fixed URL with a fade transition; to_open_url tells it to load
	 * the value extra.
	 */
	private static void openCluesBucks(Activity activity, View v)
	{
		Intent intent=new Intent(activity, WebViewActivity.class);
		intent.putExtra("page_name","CluesBucks");
		intent.putExtra("value","https://m.shop.example/bucks.html?appsource=Z&top=reset");
		intent.putExtra("to_open_url",true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	private static void openBuyerProtection(Activity activity, View v)
	{
		Intent intent=new Intent(activity, WebViewActivity.class);
		intent.putExtra("page_name","Buyer Protection");
		intent.putExtra("value","https://m.shop.example/buyer-protection.html?appsource=Z&top=reset");
		intent.putExtra("to_open_url",true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	private static void dismissPopup(PopupWindow popupWindow, View v)
	{
		popupWindow.dismiss();
	}

	private static void dismissPopupOnTap(PopupWindow popupWindow, View v)
	{
		popupWindow.dismiss();
	}

	/**
	 * Returns null if the view is null or its screen position cannot be read.
	 */
	private static Rect getAnchorRect(View v)
	{
		Rect rect=null;
		if(v==null) {
			return null;
		}
		int location[] = new int[2];
		try
		{
			v.getLocationOnScreen(location);
		}
		catch (Exception e)
		{
			return rect;
		}

		rect = new Rect();
		// left is the view's screen x minus its width, so right ends at the view's own screen x
		// and the rect sits one view-width to its left.
		rect.left = location[0]-v.getWidth();
		rect.top = location[1];
		rect.right = rect.left + v.getWidth();
		rect.bottom = rect.top + v.getHeight();

		return rect;
	}
}
