package com.veldania.services;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.veldania.db.SQLiteDbHelper;
import com.veldania.utils.Constants;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.FileUtils;
import com.veldania.utils.AppUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getInstance builds its own object with new. All state is static, so every instance shares the
 * same client, request and flags.
 */
public class FusedLocationService extends Application implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String SOURCE_NETWORK = "Network";
	private static final String SOURCE_FILE = "FILE";
	private static final String SOURCE_GPS = "GPS";
	private static final String SOURCE_LAST_KNOWN_LOCATION_GPS = "LASTKNOWN_GPS";
	private static final String SOURCE_LAST_KNOWN_LOCATION_NETWORK = "LASTKNOWN_NETWORK";

	/**
	 * Replaced on every getInstance call. All static methods use the context of the most recent
	 * caller.
	 */
	private static Context context;
	private static FusedLocationService fusedLocationService;

	private static final String TAG = FusedLocationService.class.getName();

	// Location
	private static LocationManager locationManager;

	private static LocationRequest locationRequest;

	private static GoogleApiClient googleApiClient;

	/**
	 * Chooses what saveUserLocationInDB does: true resolves an address, false inserts a DB row.
	 * The last start call wins.
	 */
	private static boolean isStartGettingAddressFromLocation = false;

	/**
	 * The context is overwritten even when an instance already exists.
	 */
	public static FusedLocationService getInstance(Context ctx) {
		context = ctx;
		if (!AppUtils2.isNotEmpty(fusedLocationService)) {
			fusedLocationService = new FusedLocationService();
		}
		return fusedLocationService;
	}

	/**
	 * method to start location process
	 * **/
	public synchronized void startLocationProcess() {

		try {
			if (checkForLocationPermission()) {

				// Set before starting, because location callbacks read it later, asynchronously.
				isStartGettingAddressFromLocation = false;
				startProcess();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * method to start location process with address getting
	 * **/
	public synchronized void startLocationProcessWithFindingAddress() {

		try {
			if (checkForLocationPermission()) {
				isStartGettingAddressFromLocation = true;
				startProcess();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Order matters: connectGoogleApiClient uses the client, which createGoogleApiClient must
	 * build first.
	 */
	private void startProcess() {
		if (isGooglePlayServicesAvailable()) {
			createLocationRequest();
			createGoogleApiClient();
			connectGoogleApiClient();
		}
	}

	// check GooglePlay services are supported in android
	protected boolean isGooglePlayServicesAvailable() {

		boolean isGooglePlayServicesAvailable = true;
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (isAvailable != ConnectionResult.SUCCESS) {
			try {
				Toast.makeText(context, "GooglePlaySerives Error " + isAvailable, Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				e.printStackTrace();
			}

			isGooglePlayServicesAvailable = false;
		}
		return isGooglePlayServicesAvailable;

	}

	protected void createLocationRequest() {
		try {
			if (checkForLocationPermission()) {

				if (!AppUtils2.isNotEmpty(locationRequest)) {
					locationRequest = new LocationRequest();
					// PRIORITY_HIGH_ACCURACY requests a fix of its own. The request is built once
					// and reused.
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				}
			}
		} catch (Exception e) {
		}
	}

	private void createGoogleApiClient() {
		try {
			if (checkForLocationPermission()) {
				if (!AppUtils2.isNotEmpty(googleApiClient)) {
					// Built only once, with this instance registered for connection callbacks and
					// failures.
					googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
							.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
				}
			}

		} catch (Exception e) {
		}
	}

	private void connectGoogleApiClient() {
		try {
			if (checkForLocationPermission()) {

				// An already connected client starts updates at once. Otherwise onConnected starts
				// them after connecting.
				if (!googleApiClient.isConnected()) {

					googleApiClient.connect();
					googleApiClient.isConnectionCallbacksRegistered(MyGoogleApiConnectionCallbacks
							.getMyGoogleApiConnectionCallbacksInstance());
				} else {
					startLocationUpdates();
				}
			}
		} catch (Exception e) {
		}
	}

	/** method to start location updates **/
	protected void startLocationUpdates() {

		try {
			if (checkForLocationPermission()) {
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
			} else {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (!AppUtils2.isNotEmpty(locationManager)) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// When GPS is on, only the fused request stays pending, and onLocationChanged removes it
		// after the first fix.
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// With GPS off, fallbacks apply in this order: network updates, cached file, last-known
		// GPS, last-known network.
		if (!isGpsEnabled) {
			if (isNetworkEnabled) {
				if (checkForLocationPermission()) {
					// A minTime and minDistance of 0 deliver the next network update. The listener
					// removes itself after its first callback.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
							NetworkLocationListner.getInstance());
				} else {
					return;
				}

			} else {

				// The file holds "lat,lon" as written by saveUserLocationInDB. The string "nofile"
				// is treated as no cache.
				Constants.USER_LOCATION_CORDINATES
						= FileUtils.readFileText(context.getCacheDir().toString(), "userLocationCache.cache");

				if (AppUtils2.isNotEmpty(Constants.USER_LOCATION_CORDINATES)
						&& !Constants.USER_LOCATION_CORDINATES.equalsIgnoreCase("nofile")) {

					// Example: "28.61,77.20" splits into "28.61" and "77.20".
					String currentLocation[] = Constants.USER_LOCATION_CORDINATES.split(",");

					if (AppUtils2.isNotEmpty(currentLocation) && AppUtils2.isNotEmpty(currentLocation[0])
							&& AppUtils2.isNotEmpty(currentLocation[1])) {

						saveUserLocationInDB(currentLocation[0], currentLocation[1], SOURCE_FILE);
					}
				} else {
					Location lastKnownLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Location lastKnownLocationNetwork = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (AppUtils2.isNotEmpty(lastKnownLocationGps)) {
						saveUserLocationInDB(String.valueOf(lastKnownLocationGps.getLatitude()),
								String.valueOf(lastKnownLocationGps.getLongitude()),
								SOURCE_LAST_KNOWN_LOCATION_GPS);
					} else if (AppUtils2.isNotEmpty(lastKnownLocationNetwork)) {
						saveUserLocationInDB(String.valueOf(lastKnownLocationNetwork.getLatitude()),
								String.valueOf(lastKnownLocationNetwork.getLongitude()),
								SOURCE_LAST_KNOWN_LOCATION_NETWORK);
					}
				}
			}
			// With GPS off, fused updates are removed right away, and results come only from the
			// fallbacks above.
			stopLocationUpdates();
		}
	}

	/** removing location updates **/
	protected void stopLocationUpdates() {

		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
	}

	/**
	 * @param latitude
	 * @param longitude
	 *            save latitude and longitude of user location in local db
	 * **/
	public static void saveUserLocationInDB(String latitude, String longitude, String source) {

		// Example: 28.61 and 77.20 give "28.61,77.20", the same format the cache file is parsed
		// with.
		Constants.USER_LOCATION_CORDINATES = latitude + "," + longitude;

		// A value read from the file is not written back to it.
		if (!source.equals(SOURCE_FILE)) {

			FileUtils.appendLine(Constants.USER_LOCATION_CORDINATES, context.getCacheDir().toString(), "userLocationCache.cache");

		}

		// Address mode stores no DB row. History is inserted only in plain mode.
		if (isStartGettingAddressFromLocation) {
			Constants.currentAddress = getCurrentAddressFromLatLon(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			LogUtils.logInfoTag(TAG, "Current address " + Constants.currentAddress);
			LogUtils.logInfoTag(TAG, "Current city " + Constants.currentLocationAddress);
		} else {

			// here we can check the user(userid) ,if not available then do not save in db.
			String userId = PrefsHelper.getString(context, "user_id", "");
			// Rows are stored only when a non-empty user_id is saved in preferences.
			if (AppUtils2.isNotEmpty(userId) && userId.length() > 0) {
				try {
					// Timestamps carry milliseconds and a numeric zone offset, for example +0530.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String dateAndTime = simpleDateFormat.format(new Date());
					SQLiteDbHelper.getInstance(context).insertUserLatLon(latitude, longitude, dateAndTime);
				} catch (SQLException exc) {
					exc.printStackTrace();
				}
			}
		}
		LogUtils.logInfoTag(TAG, "LATITUDE " + source + " isStartGettingAddressFromLocation "
				+ isStartGettingAddressFromLocation + " " + latitude);
		LogUtils.logInfoTag(TAG, "LONGITUDE " + source + " isStartGettingAddressFromLocation "
				+ isStartGettingAddressFromLocation + " " + longitude);
	}

	/**
	 * 
	 * @param latitude
	 * @param longitude
	 *            Getting current address by Geocoder class.
	 * **/
	private static String getCurrentAddressFromLatLon(double latitude, double longitude) {

		String currentLocation = "";
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> list_address = null;
		try {
			// At most one result is asked for. A geocoder failure is logged, and the method then
			// returns null.
			list_address = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		if (AppUtils2.isNotEmpty(list_address) && !list_address.isEmpty()
				&& AppUtils2.isNotEmpty(list_address.get(0))) {

			// Example: lines "A" and "B, C" give "A B", the first line plus the first comma part
			// of the second.
			if (list_address.get(0).getMaxAddressLineIndex() == 2) {

				currentLocation += list_address.get(0).getAddressLine(0) + " ";
				String[] splitAddress = list_address.get(0).getAddressLine(1).split(",");
				currentLocation += splitAddress[0];

			} else if (list_address.get(0).getMaxAddressLineIndex() >= 3) {

				// Example: second line "X, Y" with locality "Z" gives " Y Z"; the split keeps the
				// leading space.
				if (list_address.get(0).getAddressLine(1).contains(",")) {
					String[] splitAddress = list_address.get(0).getAddressLine(1).split(",");
					if (AppUtils2.isNotEmpty(splitAddress) && splitAddress.length > 1) {
						currentLocation += splitAddress[splitAddress.length - 1] + " "
								+ list_address.get(0).getLocality();
					} else {
						currentLocation += list_address.get(0).getAddressLine(1) + " "
								+ list_address.get(0).getLocality();
					}
				} else {
					currentLocation += list_address.get(0).getAddressLine(1) + " " + list_address.get(0).getLocality();
				}
			}

			// Takes the last address line for max indexes 1 to 4. Any other index leaves the
			// previous value in place.
			if (list_address.get(0).getMaxAddressLineIndex() == 1) {
				Constants.currentLocationAddress = list_address.get(0).getAddressLine(0);
			} else if (list_address.get(0).getMaxAddressLineIndex() == 2) {
				Constants.currentLocationAddress = list_address.get(0).getAddressLine(1);
			} else if (list_address.get(0).getMaxAddressLineIndex() == 3) {
				Constants.currentLocationAddress = list_address.get(0).getAddressLine(2);
			} else if (list_address.get(0).getMaxAddressLineIndex() == 4) {
				Constants.currentLocationAddress = list_address.get(0).getAddressLine(3);
			}

		} else {
			// null only when nothing was found. Max index 0 or 1 returns an empty string.
			currentLocation = null;
		}

		return currentLocation;
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		try {
			// if googleApiClient or locationRequest is null, start the location process again
			if (!AppUtils2.isNotEmpty(googleApiClient) || !AppUtils2.isNotEmpty(locationRequest)) {
				startLocationProcess();
			}
			startLocationUpdates();
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// One-shot: updates are removed after the first callback, even for a null location.
		if (AppUtils2.isNotEmpty(location)) {
			saveUserLocationInDB(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
					SOURCE_GPS);
		}
		stopLocationUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * @return return true if permission for location has already granted
	 * **/
	private boolean checkForLocationPermission() {

		try {
			PackageManager pm = context.getPackageManager();
			int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());

			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Exception exc) {
			LogUtils.logCrashlytics("fusedlocation securitycheck " + exc.getMessage());
		}

		return false;
	}

	/**
	 * On connection, starts updates on the shared service instance if one exists.
	 */
	private static class MyGoogleApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

		private static MyGoogleApiConnectionCallbacks myGoogleApiConnectionCallbacks;

		static MyGoogleApiConnectionCallbacks getMyGoogleApiConnectionCallbacksInstance() {

			if (!AppUtils2.isNotEmpty(myGoogleApiConnectionCallbacks)) {
				myGoogleApiConnectionCallbacks = new MyGoogleApiConnectionCallbacks();
			}

			return myGoogleApiConnectionCallbacks;
		}

		@Override
		public void onConnected(Bundle bundle) {
			try {
				if (AppUtils2.isNotEmpty(fusedLocationService)) {
					fusedLocationService.startLocationUpdates();
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}

		}

		@Override
		public void onConnectionSuspended(int cause) {

		}
	}

	/**
	 * Kept as a single instance, so each registration with LocationManager reuses the same
	 * listener.
	 */
	static class NetworkLocationListner implements android.location.LocationListener {

		private static NetworkLocationListner networkLocationListner;

		static NetworkLocationListner getInstance() {
			if (!AppUtils2.isNotEmpty(networkLocationListner)) {
				networkLocationListner = new NetworkLocationListner();
			}
			return networkLocationListner;
		}

		@Override
		public void onLocationChanged(Location location) {
			try {
				if (AppUtils2.isNotEmpty(location)) {
					saveUserLocationInDB(String.valueOf(location.getLatitude()),
							String.valueOf(location.getLongitude()), SOURCE_NETWORK);
				}
				locationManager.removeUpdates(this);
			} catch (Exception e) {
				LogUtils.logException(e);
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	}
}
