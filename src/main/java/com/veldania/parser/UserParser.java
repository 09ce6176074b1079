/*
 * Copies a login or profile response into preferences, one key per response field. Most keys are
 * written only when the value is non-empty, so earlier stored values survive partial responses.
 * Where two steps share a key, as user_name does, the later write wins.
 */
package com.veldania.parser;

import android.content.Context;

import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;

import org.json.JSONObject;

public class UserParser {
	public static void saveUserDetails(JSONObject response, Context context) {
		String userId = JsonUtils.optString("user_id", response);
		String email = JsonUtils.optString("email", response);
		String phone = JsonUtils.optString("phone", response);
		String fName =JsonUtils.optString("firstname", response);
		String lName = JsonUtils.optString("lastname", response);
		String pVerify = JsonUtils.optString("p_verify", response);
		String userType = JsonUtils.optString("user_type", response);
		String companyId = JsonUtils.optString("company_id", response);
		String profileId = JsonUtils.optString("profile_id", response);
		String alreadyRegistered = JsonUtils.optString("already_registered", response);
		String token = JsonUtils.optString("token", response);
		String tokenTTL = JsonUtils.optString("ttl", response);
		String userLogin = JsonUtils.optString("user_login", response);
		int userExist = JsonUtils.optInt("user_exists", response);
		int userVerified = JsonUtils.optInt("user_verified", response);
		String loginUsing = JsonUtils.optString("loggedin_using", response);
		// is_secret_key is stored before any other write and unconditionally. It then decides
		// below whether the token is stored under secret or under token.
		boolean isSecretKey = JsonUtils.optBoolean("secret", response);
		String tokenExpiryTime = JsonUtils.optString("token_expiry_time", response);
		PrefsHelper.putBoolean(context, "is_secret_key", isSecretKey);

		String fBFirstName = JsonUtils.optString("firstname", response);
		String fBLastName = JsonUtils.optString("lastname", response);
		String sGender = JsonUtils.optString("gender", response);
		String fbId = JsonUtils.optString("id", response);

		// The push helper call sits in its own try, so a failure there does not stop the remaining
		// writes.
		if (AppUtils2.isNotEmpty(userId)) {
			PrefsHelper.putString(context, "user_id", userId);
			try {
				com.moe.pushlibrary.MoEHelper.getInstance(context).setUniqueId(AppUtils.encodeBase64(userId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (AppUtils2.isNotEmpty(email)) {
			PrefsHelper.putString(context, "email", email);
		}
		if (AppUtils2.isNotEmpty(phone)) {
			PrefsHelper.putString(context, "phone", phone);
		}
		if (AppUtils2.isNotEmpty(pVerify)) {
			PrefsHelper.putString(context, "phone_verify", pVerify);
		}
		if (AppUtils2.isNotEmpty(fName)) {
			// This value is overwritten by the later firstname block, because fBFirstName reads
			// the same key. Example: with firstname A and an empty lastname, this stores A
			// followed by a space, and the later block replaces it with A.
			PrefsHelper.putString(context, "user_name", fName + " " + lName);
		}
		if (AppUtils2.isNotEmpty(userType)) {
			PrefsHelper.putString(context, "user_type", userType);
		}
		if (AppUtils2.isNotEmpty(companyId)) {
			PrefsHelper.putString(context, "company_id", companyId);
		}
		if (AppUtils2.isNotEmpty(profileId)) {
			PrefsHelper.putString(context, "profile_id", profileId);
		}
		if (AppUtils2.isNotEmpty(alreadyRegistered)) {
			PrefsHelper.putString(context, "already_registered", alreadyRegistered);
		}
		if (AppUtils2.isNotEmpty(tokenTTL)) {
			PrefsHelper.putString(context, "ttl", tokenTTL);
		}
		if (AppUtils2.isNotEmpty(userLogin)) {
			PrefsHelper.putString(context, "user_login", userLogin);
		}
		// Only the value 1 is written, so a response with 0 never clears a stored 1.
		if (userExist == 1) {
			PrefsHelper.putInt(context, "user_exists", userExist);
		}
		if (userVerified == 1) {
			PrefsHelper.putInt(context, "user_verified", userVerified);
		}
		if (AppUtils2.isNotEmpty(loginUsing)) {
			PrefsHelper.putString(context, "loggedin_using", loginUsing);
		}

		if (AppUtils2.isNotEmpty(token)) {
			if (isSecretKey) {
				PrefsHelper.putString(context, "secret", token);
			} else {
				PrefsHelper.putString(context, "token", token);
			}
		}

		if (AppUtils2.isNotEmpty(tokenExpiryTime)) {
			// The response gives seconds, which are stored as milliseconds, so 3600 becomes
			// 3600000. A non-numeric value throws NumberFormatException, which is not caught, so
			// every write after this point is skipped.
			long tokenTimeInMilis = Long.parseLong(tokenExpiryTime) * 1000L;
			PrefsHelper.putLong(context, "token_expiry_time", tokenTimeInMilis);
		}

		if (AppUtils2.isNotEmpty(fBFirstName)) {
			if (AppUtils2.isNotEmpty(fBLastName)) {
				PrefsHelper.putString(context, "user_name", fBFirstName.concat(" ").concat(fBLastName));
			} else {
				PrefsHelper.putString(context, "user_name", fBFirstName);
			}
		}

		if (AppUtils2.isNotEmpty(fBFirstName)) {
			PrefsHelper.putString(context, "firstname", fBFirstName);
		}
		if (AppUtils2.isNotEmpty(fBLastName)) {
			PrefsHelper.putString(context, "lastname", fBLastName);
		}
		if (AppUtils2.isNotEmpty(fbId)) {
			PrefsHelper.putString(context, "fb_id", fbId);
		}
		if (AppUtils2.isNotEmpty(sGender)) {
			// Matching is case-insensitive: male stores 1, female stores 2, and any other value
			// leaves Gender untouched.
			if (sGender.equalsIgnoreCase("male")) {
				PrefsHelper.putInt(context, "Gender", 1);
			} else if (sGender.equalsIgnoreCase("female")) {
				PrefsHelper.putInt(context, "Gender", 2);
			}
		}

	}
}
