/*
 * Sends analytics events (identify, product view, add to cart, checkout) as JSON POST requests to
 * one remote event endpoint. Each send runs in its own AsyncTask, so the caller never waits on the
 * network. A process-wide singleton holds the parsed first and last name and the checkout totals,
 * products and discount. The setters fill these fields in, and the identify and checkout tasks
 * read them, so the setters must run before the matching send. Every send first checks a login
 * flag in preferences and does nothing when it is false. All exceptions are caught and printed, so
 * no public method here throws to its caller.
 */
package com.veldania.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.veldania.utils.Constants;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.AppUtils2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlueshiftIntegration {

	public static final String url = "https://api.getblueshift.com/api/v1/event";
	// Basic auth credentials in the form "apiKey:"
	public static final String auth = "YOUR_BLUESHIFT_API_KEY:";
	/**
	 * Created lazily by getInstance and kept for the life of the process, so field values set by
	 * one screen are still seen by later calls from other screens.
	 */
	private static BlueshiftIntegration mBlueshiftIntegration;
	/**
	 * Starts as two empty strings and is replaced by the whitespace split of the stored user name
	 * in loginDetails.
	 */
	public String[] name = new String[]{"",""};
	public String firstname = "";
	public String lastname = "";
	public String emiCharge = "";
	public String codCharge = "";
	public String shippingCost = "";
	public String giftCharge = "";
	public String revenue = "";
	public String orderValue = "";
	/**
	 * Stays null until setProductArray gets a non-null array; while null, the checkout payload has
	 * no "products" key.
	 */
	public JSONArray jsonArrayProduct = null;
	public String totalDiscount = "";
	public String finalOrderValue = "";
	/**
	 * Evaluated once, when the singleton is constructed, so every event sends the same address for
	 * the rest of the process.
	 */
	public String ipAddress = Utils.getIPAddress(true);

	private BlueshiftIntegration() {
	}

	public static BlueshiftIntegration getInstance() {
		if (mBlueshiftIntegration == null) {
			mBlueshiftIntegration = new BlueshiftIntegration();
		}
		return mBlueshiftIntegration;
	}

	/**
	 * Skips everything unless the "login_status_new" preference is true; otherwise it updates the
	 * name fields on the calling thread, then posts an "identify" event in the background.
	 */
	public void loginDetails(final Context context) {
		try {
			boolean login_status = false;
			if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
				login_status = true;
			}

			if (login_status) {
				try {
					String serverName = PrefsHelper.getString(context, "user_name", "no-user_name");
					// The stored name is skipped when it is empty or equals the default sentinel;
					// firstname and lastname then keep whatever values an earlier call left.
					if (AppUtils2.isNotEmpty(serverName)&&!serverName.equalsIgnoreCase("no-user_name")) {
						// Only the first two words are kept: "Asha Rao Kumar" gives firstname
						// "Asha" and lastname "Rao", and "Asha" alone gives lastname "". A leading
						// space yields an empty first element, so " Asha" gives firstname "".
						name = serverName.split("\\s+");
						firstname = name[0];
						lastname = "";
						if(name!=null&&name.length>1){
							lastname = name[1];
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				// A local task class, so it can capture the final context parameter; it reads
				// firstname and lastname from the singleton when it runs, not when it is created.
				class LoginDetails extends AsyncTask<Void, Void, Void> {
					HttpsURLConnection conn;
					URL endpoint;
					JSONObject jsonObj;
					OutputStream os;
					String request;

					@Override
					protected Void doInBackground(Void... voids) {
						try {
							endpoint = new URL(url);

							// Opening does not contact the server yet; the cast holds because the
							// endpoint uses the https scheme.
							conn = (HttpsURLConnection)endpoint.openConnection();
							if (conn != null ) {

								// Needed so the connection accepts a request body; without it
								// getOutputStream fails.
								conn.setDoOutput(true);

								conn.setRequestProperty("Content-Type", "application/json");
								conn.setRequestMethod("POST");
								// NO_WRAP keeps the encoder from appending a line break, which
								// would otherwise end up inside the header value.
								String mAuth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

								if (mAuth != null) {
									conn.setRequestProperty("Authorization", mAuth);
								}
								conn.setRequestProperty("Accept", "application/json");

								jsonObj = new JSONObject();

								// Falls back to the literal "no-user_id" when no user id is
								// stored, so the key is always present.
								jsonObj.put("customer_id", PrefsHelper.getString(context, "user_id", "no-user_id"));
								jsonObj.put("event", "identify");
								jsonObj.put("firstname", firstname.toString());
								jsonObj.put("lastname", lastname.toString());
								jsonObj.put("email", PrefsHelper.getString(context,
										"email",
										"no-user_name"));
								// With no known location the string "0,0" is sent, and latitude
								// and longitude travel together as one string under a single
								// combined key.
								String coordinate = "0,0";
								if(Constants.USER_LOCATION_CORDINATES != null) {
									coordinate = Constants.USER_LOCATION_CORDINATES;
								}
								jsonObj.put("latitude,longitude",coordinate);
								jsonObj.put("ip_address", ipAddress);
								jsonObj.put("device_id", Constants.deviceId);
								jsonObj.put("device_token", Constants.deviceToken);
								jsonObj.put("network_carrier",Constants.networkOperator);
								jsonObj.put("android_id",Constants.androidId);

								// The body is serialized fully before the stream is opened, so a
								// JSON error stops the send before anything is written.
								request = jsonObj.toString();
								// Getting the output stream is the point where the connection is
								// actually made.
								os = conn.getOutputStream();

								if (os != null) {
									if (request != null) {
										os.write(request.getBytes());
									}

									os.flush();
									os.close();
								}

								// Blocks until the server answers; the status code is only logged,
								// and no retry is made on an error status.
								int res = conn.getResponseCode();

								LogUtils.logInfoTag("res is", res+"");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}
				// Queued on AsyncTask's default executor; the method returns right away.
				new LoginDetails().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts a "view" event for one product when the "login_status_new" preference is true; the
	 * price sent is the first non-null of deal, selling and list price.
	 */
	public void ProductDetails(final Context context, final String productId, final String productName,
							   final String listPrice, final String sellingPrice,final String dealPrice) {

		try {
			boolean login_status = false;
			if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
				login_status = true;
			}

			if (login_status) {
				class ProductDetailsInformation extends AsyncTask<Void, Void, Void> {
					HttpsURLConnection conn;
					URL endpoint;
					JSONObject jsonObj;
					OutputStream os;
					String request;

					@Override
					protected Void doInBackground(Void... voids) {
						try {

							endpoint = new URL(url);
							conn = (HttpsURLConnection)endpoint.openConnection();
							if (conn != null) {
								conn.setDoOutput(true);
								conn.setRequestProperty("Content-Type", "application/json");
								conn.setRequestMethod("POST");

								String mAuth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

								if (mAuth != null) {
									conn.setRequestProperty("Authorization", mAuth);
								}
								conn.setRequestProperty("Accept", "application/json");

								jsonObj = new JSONObject();
								jsonObj.put("customer_id", PrefsHelper.getString(context, "user_id", "no-user_id"));
								jsonObj.put("event", "view");
								jsonObj.put("product_id", productId);
								jsonObj.put("product_name", productName);
								// An empty string still counts as present: dealPrice "" is sent
								// even if sellingPrice is "499". If all three are null, put with a
								// null value leaves "price" out of the body.
								if(dealPrice!=null){
									jsonObj.put("price", dealPrice);
								}else if(sellingPrice!=null){
									jsonObj.put("price", sellingPrice);
								}else{
									jsonObj.put("price", listPrice);
								}
								jsonObj.put("email", PrefsHelper.getString(context,
										"email",
										"no-user_name"));
								String coordinate = "0,0";
								if(Constants.USER_LOCATION_CORDINATES != null) {
									coordinate = Constants.USER_LOCATION_CORDINATES;
								}
								jsonObj.put("latitude,longitude",coordinate);
								jsonObj.put("ip_address",ipAddress);
								jsonObj.put("device_id", Constants.deviceId);
								jsonObj.put("network_carrier",Constants.networkOperator);
								jsonObj.put("device_token", Constants.deviceToken);
								jsonObj.put("android_id",Constants.androidId);
								request = jsonObj.toString();

								if(conn!=null) {
									os = conn.getOutputStream();
								}

								if (os != null) {
									if (request != null) {
										os.write(request.getBytes());
									}
								}
								if (os != null) {
									os.flush();
									os.close();
								}
								int res = conn.getResponseCode();
								LogUtils.logInfoTag("res is", res+"");

							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}
				new ProductDetailsInformation().execute();
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Posts an "add_to_cart" event carrying only the product id plus the same user and device
	 * fields as the other events.
	 */
	public void cartAddition(final Context context,final String productId){
		try {
			boolean login_status = false;
			if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
				login_status = true;
			}

			if (login_status) {
				class cartAddtion extends AsyncTask<Void, Void, Void> {
					HttpsURLConnection conn;
					URL endpoint;
					JSONObject jsonObj;
					OutputStream os;
					String request;

					@Override
					protected Void doInBackground(Void... voids) {
						try {
							endpoint = new URL(url);

							conn = (HttpsURLConnection)endpoint.openConnection();
							if (conn != null) {

								conn.setDoOutput(true);

								conn.setRequestProperty("Content-Type", "application/json");
								conn.setRequestMethod("POST");
								String mAuth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

								if (mAuth != null)
									conn.setRequestProperty("Authorization", mAuth);
								conn.setRequestProperty("Accept", "application/json");

								jsonObj = new JSONObject();

								jsonObj.put("customer_id",PrefsHelper.getString(context, "user_id", "no-user_id"));
								jsonObj.put("event", "add_to_cart");
								jsonObj.put("product_id", productId);
								jsonObj.put("email", PrefsHelper.getString(context,
										"email",
										"no-user_name"));
								String coordinate = "0,0";
								if(Constants.USER_LOCATION_CORDINATES != null) {
									coordinate = Constants.USER_LOCATION_CORDINATES;
								}
								jsonObj.put("latitude,longitude",coordinate);
								jsonObj.put("ip_address",ipAddress);
								jsonObj.put("device_id", Constants.deviceId);
								jsonObj.put("network_carrier",Constants.networkOperator);
								jsonObj.put("device_token", Constants.deviceToken);
								jsonObj.put("android_id",Constants.androidId);
								request = jsonObj.toString();

								os = conn.getOutputStream();

								if (os != null) {
									if (request != null) {
										os.write(request.getBytes());
									}
									os.flush();
									os.close();
								}
								int res = conn.getResponseCode();
								LogUtils.logInfoTag("res is", res+"");
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}
				new cartAddtion().execute();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Stores shipping cost and revenue as given, null included, for the next lastStageCheckout;
	 * null values drop their keys from that payload.
	 */
	public void setGMVValues(String sipingCost,String mRevenue){
		try{
			shippingCost= sipingCost;
			revenue = mRevenue;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null array is ignored, so the array from the previous call is kept and sent again with the
	 * next checkout.
	 */
	public void setProductArray(JSONArray jsonArray){
		if(jsonArray!=null){
			jsonArrayProduct = jsonArray;
		}
	}

	/**
	 * Read by lastStageCheckout as the "discount" value; it stays at its last value until set
	 * again.
	 */
	public void setTotalDiscount(String dis){
		totalDiscount = dis;
	}

	public void setFinalOrderValue(String value){
		finalOrderValue = value;
	}

	/**
	 * Posts a "checkout" event whose totals, discount, shipping cost and products come from the
	 * singleton fields set earlier through the setters.
	 */
	public void lastStageCheckout(final String coupon_codes,final Activity context){
		try{
			boolean login_status = false;
			if (PrefsHelper.getBoolean(context, "login_status", false)) {
				login_status = true;
			}

			if (login_status) {
				class lastStageCheckout extends AsyncTask<Void, Void, Void> {
					HttpsURLConnection conn;
					URL endpoint;
					JSONObject jsonObj;
					OutputStream os;
					String request;

					@Override
					protected Void doInBackground(Void... voids) {
						try {
							endpoint = new URL(url);

							conn = (HttpsURLConnection)endpoint.openConnection();
							if (conn != null) {

								conn.setDoOutput(true);

								conn.setRequestProperty("Content-Type", "application/json");
								conn.setRequestMethod("POST");
								String mAuth = "Basic " + android.util.Base64.encodeToString(auth.getBytes(), android.util.Base64.NO_WRAP);

								if (mAuth != null)
									conn.setRequestProperty("Authorization", mAuth);
								conn.setRequestProperty("Accept", "application/json");

								jsonObj = new JSONObject();

								jsonObj.put("customer_id", PrefsHelper.getString(context, "email", "no-user_id"));
								jsonObj.put("event", "checkout");
								jsonObj.put("coupon_code",coupon_codes);
								// These values are read when the task runs, so a setter called
								// after lastStageCheckout but before the task starts still changes
								// what is sent; fields never set go out as empty strings.
								jsonObj.put("final_order_value",finalOrderValue);
								jsonObj.put("discount",totalDiscount);
								jsonObj.put("revenue", revenue);
								jsonObj.put("shippingCharge", shippingCost);
								if(jsonArrayProduct!=null){
									jsonObj.put("products",jsonArrayProduct);
								}

								jsonObj.put("email", PrefsHelper.getString(context,
										"email",
										"no-user_name"));

								String coordinate = "0,0";
								if(Constants.USER_LOCATION_CORDINATES != null) {
									coordinate = Constants.USER_LOCATION_CORDINATES;
								}
								jsonObj.put("latitude,longitude",coordinate);
								jsonObj.put("ip_address",ipAddress);
								jsonObj.put("device_id", Constants.deviceId);
								jsonObj.put("network_carrier",Constants.networkOperator);
								jsonObj.put("device_token", Constants.deviceToken);
								jsonObj.put("android_id",Constants.androidId);
								request = jsonObj.toString();

									os = conn.getOutputStream();
								if (os != null) {
									if (request != null) {
										os.write(request.getBytes());
									}
									os.flush();
									os.close();
								}
								int res = conn.getResponseCode();
								LogUtils.logInfoTag("res is",""+res);
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}
				new lastStageCheckout().execute();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}







}
