package com.veldania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.utils.ui.CartHelper;

public class UpiPaymentHandler
{
	public void startUpiPayment(Activity context,UpiRequestBean upiRequestBean,String orderNo,String paymentMethod,String addCouponResponse, CartBean cartBean,String txCode,String paymentOpted,boolean isEmi)
	{
		if (upiRequestBean != null) {
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The "tn" parameter is filled from the bean's tn field.
				String upi_url = upiRequestBean.tn;
				String gPayUrl = PrefsHelper.getString(context, "gpay_default_url", null);

				// The callback url comes from the "gpay_default_url" preference first, then the
				// bean's url, then a fixed site address.
				if (!AppUtils2.isNotEmpty(gPayUrl)) {
					if (AppUtils2.isNotEmpty(upiRequestBean.url)) {
						gPayUrl = upiRequestBean.url;
					} else {
						gPayUrl = "https://m.shop.example";
					}
				}

				// Uri.Builder encodes each query value, so the bean fields can hold spaces or
				// symbols.
				Uri uri = new Uri.Builder().scheme("upi").authority("pay")
						.appendQueryParameter("pa", upiRequestBean.pa)
						.appendQueryParameter("pn", upiRequestBean.pn)
						.appendQueryParameter("mc", upiRequestBean.mc)
						.appendQueryParameter("tr", upiRequestBean.tr)
						.appendQueryParameter("tn", upi_url)
						.appendQueryParameter("am", upiRequestBean.amount)
						.appendQueryParameter("cu", "INR")
						.appendQueryParameter("url", gPayUrl)
						.build();

				intent.setData(uri);
				// setPackage limits the intent to that one app, so if it is not installed
				// startActivityForResult throws ActivityNotFoundException.
				intent.setPackage("com.google.android.apps.nbu.paisa.user");

				// The activity must handle request code 107 in onActivityResult to learn the
				// payment outcome.
				context.startActivityForResult(intent, 107);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "Tez app not found.", Toast.LENGTH_SHORT).show();
				// Missing app is treated as a failed payment: the result screen opens with
				// "failed", and this activity closes.
				CartHelper.getInstance().openPaymentResultWithoutMuid(context,orderNo,paymentMethod,"failed",addCouponResponse,cartBean,txCode,paymentOpted,isEmi);
				context.finish();
			}
		}
		else
		{
			CartHelper.getInstance().openPaymentResultWithoutMuid(context,orderNo,paymentMethod,"failed",addCouponResponse,cartBean,txCode,paymentOpted,isEmi);
			context.finish();
		}
	}
}
