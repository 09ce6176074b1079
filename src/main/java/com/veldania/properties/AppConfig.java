/*
 * Holds the app's process-wide settings and session state as public static fields that any class
 * reads and writes directly, with no locking or accessor methods. Some fields start with defaults
 * here, while others stay null or false until other code assigns them. The fields include flags
 * for pending login and payment, the cart count, wishlist ids, search and filter state, and the
 * lists behind the country and state pickers. Two nested enums give fixed sets of login types and
 * view modes.
 */
package com.veldania.properties;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import com.veldania.bean.ProductBean;
import com.veldania.db.RecentlyViewedStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppConfig {
	public static boolean isDebugMode;
	public static String authKey = "YOUR_AUTH_KEY";
	public static String selectedItem;
	public static RecentlyViewedStore database;
	public static ArrayList<ProductBean> products;
	
	/**
	 * Its constant names are also stored as strings: AddressTracker reads the saved
	 * "last_login_type" preference with VELDANIA.toString() as the default.
	 */
	public static enum LoginType{
		FACEBOOK, GOOGLE, VELDANIA, TRUE_CALLER
	}
	
	/**
	 * Each constant carries a fixed span count that getSpanCount returns: GRID_VIEW gives 1 and
	 * LIST_VIEW gives 2.
	 */
	public static enum ViewMode{
		
		GRID_VIEW(1), LIST_VIEW(2);
		
		private int spanCount;

		private ViewMode(int spanCount) {
			this.spanCount = spanCount;
		}

		public int getSpanCount() {
			return spanCount;
		}
		
	}
	
	/**
	 * The code and name lists are matched by index, so countryCodes.get(i) is the code for
	 * countryNames.get(i). Index 0 pairs an empty code with the prompt text shown before the user
	 * chooses, so a choice left at the prompt yields "".
	 */
	public final static ArrayList<String> countryCodes = new ArrayList<String>(Arrays.asList("", "IN", "SG"));
	public final static ArrayList<String> countryNames = new ArrayList<String>(Arrays.asList("Select Country", "India", "Singapore"));
	/**
	 * The 37 state codes line up with the 37 state names below. For example, index 10 pairs "NCR"
	 * with "Delhi", so a code can't be derived from a name's initials and must be looked up by
	 * position.
	 */
	public final static ArrayList<String> stateCodes = new ArrayList<String>(Arrays.asList("", "AN", "AP", "AC", "AS", "BH", "CH", "CG", "DN", "DD", "NCR", "GA", "GJ", "HR", "HP" ,"J&K", "JR", "KR", "KL", "LD", "MP", "MH", "MN", "MG", "MR", "NG", "OR", "PD", "PB", "RJ", "SK", "TN", "TL", "TR", "UP", "UK", "WB"));
	public final static ArrayList<String> stateNames = new ArrayList<String>(Arrays.asList("State", "Andaman & Nicobar", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chattisgarh", "Dadar & Nagar Haveli", "Daman & Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh" ,"Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondichery", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal"));
	
	public static final String [] keyHashes = {
		
		"f3fbec3473945aa5",
		"cc73a77681fb846f",
		"9b9222e4b7b80f9f",
		"5C59016BE0938FAE",
		"5fe484bf8d896db8",
		"a5bebb8ebd20fca8",
		"F0D459B7F95F93B",
		"2dcf18ecde19ea54",
		"594787c50687609c"
	};
	
	/**
	 * The session flags below are plain mutable statics that last only as long as the process, so
	 * they return to these initial values whenever the process is restarted.
	 */
	public static boolean isLoginPending;
	
	public static String pendingReferrer = "";
	
	public static boolean isPaymentPending = false;
	
	public static String savedEmail = "";
	
	public static boolean isSmartLockEnabled = false;
	
	public static boolean isAutoFillEnabled = true;
	
	public static boolean isCredentialSaving = false;
	
	/**
	 * Message text about the Smart Lock "Never save" list, kept here with the credential-saving
	 * flags above.
	 */
	public static String savePromptDisabledMessage = "The save prompt is disabled for the current app. " +
			"To restore, remove this app from the \"Never save\" list in the Smart Lock for Passwords " +
			"settings for all accounts on this device.";
	
	public static int cartCount = 0;
	
	
	/**
	 * A set, so adding the same account twice leaves a single entry.
	 */
	public static Set<String> neverSaveAccounts = new HashSet<String>();
	
	public static ArrayList<String> WishlistIds = new ArrayList<String>();
	
	public static boolean isFirstRun = true;
	
	/**
	 * Stays null until some caller stores a Bundle, so readers must handle null.
	 */
	public static Bundle savedState = null;
	
	public static boolean isOfflineMode = false;
	
	public static Set<String> selectedFilters = new HashSet<String>();

	public static boolean headerNavClicked;

	public static boolean isCampaignPLP;

	public static boolean isAutoSuggestEnabled = true;

	public static boolean testDeviceCheckEnabled;

	public static String SearchKeyword = "";

	public static String mGooglePlayReferrer;

	/**
	 * The older screens' settings: the app's "veldania" preferences (set when the app starts) with
	 * their last editor, the text of the last search, and the delivery neighbourhood that the map
	 * screen picks (its name, "lat,lng" coordinates, whether it is served, whether a merchant was
	 * picked on the map, and the preference key counting its place searches).
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	public static String searchQuery = "";
	public static String locationName = "";
	public static String locationCoordinates = "";
	public static boolean neighbourhoodServiceable;
	public static boolean mapMerchantSelected;
	/**
	 * A fixed preference key for the count of map place searches, so every reader and writer uses
	 * the same entry in the preferences.
	 */
	public static final String mapSearchCountKey = "mapSearchCount";
	public static GoogleApiClient googleApiClient;
	
}
