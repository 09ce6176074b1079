/*
 * Builds a camera barcode detector once permission is granted, starts the preview in onResume,
 * stops it in onPause and releases it in onDestroy. A code reaches submitQrCode in three ways: a
 * detector callback, a single tap on the first overlay graphic, or a typed six-character code
 * confirmed with the button. submitQrCode posts the order id, user id and code. A 200 status with
 * response "success" sets a result intent holding the code and order item, then the activity
 * finishes. The detector and tap paths set scanInProgress, and it is cleared when the server
 * rejects the code, the reply cannot be parsed or the request fails.
 */
package com.veldania.activities.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.qrcode.BarcodeGraphic;
import com.veldania.view.qrcode.BarcodeTrackerFactory;
import com.veldania.view.qrcode.CameraSource;
import com.veldania.view.qrcode.CameraSourcePreview;
import com.veldania.view.qrcode.GraphicOverlay;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Lets the user scan the return QR code of an order with the camera, or type it in,
 * and submits it for that order.
 */
public final class QRCodeScanActivity extends BaseActivity {
    private static final String TAG = "QRCodeScanActivity";

    /**
     * Null until the permission callback builds it, and reset to null if the preview fails to
     * start; startCameraSource and the pinch zoom skip it while null.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview preview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    // helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Its orderId goes into every submission, and each call that uses it sits inside a try block
     * that prints any exception.
     */
    public OrderItemBean orderItem;

    public TextInputLayout qrCodeInputLayout;
    public EditText qrCodeInput;
    /**
     * Created on the first successful submission and reused by any later success in this activity.
     */
    Intent resultIntent;
    /**
     * Checked and set before a detector or tap submission, so repeated detections of a code while
     * its request is pending are dropped.
     */
    private boolean scanInProgress = false;

    /**
     * Initializes the UI and asks for the camera permission.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.barcode_capture);
        setupDrawerToolbar("Scan QR Code or Enter Code");

        preview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
        qrCodeInput = (EditText) findViewById(R.id.et_qrcode);
        qrCodeInputLayout = (TextInputLayout) findViewById(R.id.til_et_qrcode);
        TextView tvLearnMore = (TextView) findViewById(R.id.tv_learn_more);
        tvLearnMore.setOnClickListener(v -> openHelperScreen(v));
        TextView tvConfirmCode = (TextView) findViewById(R.id.tv_confirm_qrcode);
        qrCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                qrCodeInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // onTextChanged has just cleared the error, and this line adds it back unless
                    // the text is exactly 6 characters. Typing a 5th character shows the error,
                    // the 6th clears it and a 7th shows it again.
                    if (qrCodeInput.getText().toString().length() != 6) {
                        qrCodeInputLayout.setError("Enter valid QRCode.");
                    } else {
                        qrCodeInputLayout.setError(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.logDebug("In Exception QRCode TextChange");
                }
            }
        });
        tvConfirmCode.setOnClickListener(v -> onConfirmCodeClicked(v));
        // Both default to false when the extras are absent; the helper screen sends autofocus on
        // and flash off.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
        orderItem = getIntent().getParcelableExtra("ORDER_ITEM");

        // The camera is built only from this callback; a denial finishes the activity instead.
        checkPermissions(r -> onPermissionResult(autoFocus, useFlash, r), false, 107);
        // Set up the gesture detectors to track taps and pinches.
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
    }

    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    private void startCamera(boolean autoFocus, boolean useFlash) {
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, b -> onBarcodeDetected(b));
        // MultiProcessor creates a tracker from the factory for each barcode the detector follows.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // The detector's native libraries are not available yet.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Warn the user if the device is low on storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only returns the sticky storage-low broadcast, which is
            // non-null while the device is low on storage.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        } else {
            LogUtils.logDebugTag("Test1234", "Error in Detection QR COde");
        }

        CameraSource.CameraSourceBuilder builder = new CameraSource
                .CameraSourceBuilder(getApplicationContext(), barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(autoFocus
                        ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(
                        useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

        // Building does not start the camera; startCameraSource does, from onResume, once this
        // field is set.
        cameraSource = builder.build();
    }

    private void onPermissionResult(boolean autoFocus, boolean useFlash, boolean isPermissionGiven) {
        if (isPermissionGiven) {
            startCamera(autoFocus, useFlash);
        } else finish();
    }

    private void onBarcodeDetected(Barcode barcode) {
        if (barcode != null) {
            // A detection that arrives while a request is pending is ignored.
            if (scanInProgress) return;
            try {
                scanInProgress = true;
                // Unlike typed input, the scanned value is sent without a length check.
                submitQrCode(barcode.displayValue, orderItem.orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openHelperScreen(View v) {
        Intent appIntent = new Intent(QRCodeScanActivity.this, QRCodeHelperActivity.class);
        appIntent.putExtra("ORDER_ITEM", orderItem);
        startActivity(appIntent);
    }

    public void submitQrCode(String qrCode, String orderId) {
        // parseResponse returns the body unchanged, so onSuccess receives the raw text and parses
        // it as JSON itself.
        TokenRequester.Listener listener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String parseData) {
                LogUtils.logDebugTag("Test12345", "parseData = " + parseData);
                JSONObject json;
                int status;
                String response;
                try {
                    json = new JSONObject(parseData);
                    status = JsonUtils.optInt("status", json);
                    response = JsonUtils.optString("response", json);
                    // Both conditions must hold. For example, status 200 with any other response
                    // text counts as a rejection, and that text is shown as a toast.
                    if (status == 200 && "success".equalsIgnoreCase(response)) {
                        if (!AppUtils2.isNotEmpty(resultIntent)) {
                            resultIntent = new Intent();
                            resultIntent.putExtra("Barcode", qrCode);
                            resultIntent.putExtra("ORDER_ITEM", orderItem);
                        }
                        // When this activity is embedded in a parent, the result is set on the
                        // parent, otherwise on itself, and finish() then delivers it.
                        if (getParent() == null) {
                            setResult(Activity.RESULT_CANCELED, resultIntent);
                        } else {
                            getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
                        }
                        finish();
                    } else {
                        scanInProgress = false;
                        // Clearing the flag lets the next detection or tap try again.
                        Toast.makeText(QRCodeScanActivity.this, response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A body that is not valid JSON clears the flag without telling the user.
                    scanInProgress = false;
                }

            }

            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Test12345", " Error ");
                // A network error also clears the flag silently, so scanning simply continues.
                scanInProgress = false;
            }
        };
        JSONObject body = new JSONObject();
        try {
            body.put("order_id", NumberUtils.parseIntOrZero(orderId));
            body.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            body.put("qrcode", qrCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TokenRequester requester = new TokenRequester(this, listener);
        requester.setUseTokenParams(true);
        requester.setMethod(Request.Method.POST);
        Log.d("Test1234567", "Request Body " + body.toString());
        requester.setRequestBody(body.toString());
        String url = ServiceUrls.scanDeliveryQrUrl;
        Log.d("Test1234567", "Url " + url);
        requester.fetch(url);
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so a preview stopped in onPause starts again.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            // Only stop is called here and release waits for onDestroy, so onResume can reuse the
            // same camera source.
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (preview != null) {
                preview.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // The Play services error dialog is shown with request code 9001, and the preview start
        // below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void onConfirmCodeClicked(View v) {
        String code = qrCodeInput.getText().toString();
        try {
            // Empty text and any length other than 6 show the same error, so "AB12CD" is submitted
            // and "AB12C" is not. This path does not use scanInProgress.
            if (AppUtils2.isNotEmpty(code)) {
                if (code.length() == 6) {
                    try {
                        submitQrCode(code, orderItem.orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    qrCodeInputLayout.setError("Enter valid QRCode.");
                }
            } else {
                qrCodeInputLayout.setError("Enter valid QRCode.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Submits the barcode of the first graphic currently shown on the overlay.
     *
     * @param rawX - the raw position of the tap
     * @param rawY - the raw position of the tap.
     * @return true if a barcode was found and submitted.
     */
    private boolean onTapConfirmed(float rawX, float rawY) {
        Barcode best = null;
        BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
        if (graphic != null) {
            best = graphic.getBarcode();
            if (best != null) {
                // Returning false here lets a tap during a pending request fall through to the
                // default single-tap handling.
                if (scanInProgress) return false;
                try {
                    scanInProgress = true;
                    submitQrCode(best.displayValue, orderItem.orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.logDebugTag(TAG, "barcode data is null");
            }
        } else {
            LogUtils.logDebugTag(TAG, "no barcode detected");
        }
        // True whenever a barcode was shown and not blocked by a pending request, even if
        // submitQrCode threw.
        return best != null;
    }

    /**
     * Zooms the camera when a pinch gesture ends.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false makes the detector keep accumulating from the gesture start, so the
            // factor read in onScaleEnd covers the whole pinch.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // True is needed for the detector to continue the gesture and later call onScaleEnd.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                // For example, spreading the fingers to twice their starting distance passes a
                // factor near 2.0.
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    /**
     * Single tap listener that submits the barcode shown on the overlay.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Falls back to the default handling when no barcode was submitted.
            return onTapConfirmed(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Passes touch events to the pinch and tap detectors.
     *
     * @param e The motion event.
     * @return Returns true if the event is consumed, else false
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Each detector is called into its own variable rather than in one short-circuit
        // expression. This way the tap detector still sees every event even when the scale
        // detector reports it handled.
        boolean b = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return b || c || super.onTouchEvent(e);
    }

}
