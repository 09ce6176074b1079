/*
 * Records how a return is shipped back: the user picks a courier, enters a tracking number and
 * attaches an image, and these are posted with the return id. onCreate reads the order and return
 * ids from the intent, shows a one-row placeholder list in the courier spinner, and calls
 * loadCarriers, which replaces that list with the server list headed by the same placeholder. On
 * submit, validateForm gates the flow, the ImageUploader is started, and its callback passes the
 * first image string to submitCourier, which posts to "Returndispatch". A status of 1 opens the
 * return detail screen and closes this one; any other reply shows an error dialog. carrierCode and
 * the picker's selected images are the state shared between the listeners.
 */
package com.veldania.activities.myaccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.network.ImageUploader;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCourierActivity extends BaseActivity {
    private String orderId;
    private String returnId;
    private Spinner carrierSpinner;
    /**
     * Id of the chosen courier. It is empty while the placeholder at spinner index 0 is selected,
     * and validateForm rejects that.
     */
    private String carrierCode = "";
    private ArrayAdapter<Carrier> carrierAdapter;
    private TextInputLayout trackingLayout;
    private EditText trackingInput;
    private TextView chooseFileView;
    private TextView removeView;
    private ImageView selectedImageView;
    private ImageUploader imagePicker;
    /**
     * Passed unchanged from the launching intent through to ReturnDetailActivity, as is items.
     */
    private String imagePath;
    private String items;

    /**
     * One dialog is shared by carrier loading and submission, and both the success and the error
     * path of each dismisses it.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
            showSelectedImage();
        }
    }

    /**
     * Fetches the courier list from "carrier?display=all" with token auth. The reply's "data"
     * array becomes Carrier items, and a missing array gives an empty list.
     */
    private void loadCarriers() {
        progressDialog.show();

        TokenRequester<List<Carrier>> request = new TokenRequester<>(this, new TokenRequester.Listener<List<Carrier>>() {

            @Override
            public void onSuccess(List<Carrier> response) {
                Carrier carrier = new Carrier();
                carrier.carrierId = "";
                carrier.carrierName = "Select Courier";
                // Re-adds the "Select Courier" placeholder at index 0 so that position 0 still
                // means no choice, as the spinner listener expects. For example, three server
                // carriers give four rows.
                response.add(0, carrier);
                carrierAdapter = new ArrayAdapter<>(UploadCourierActivity.this, R.layout.spinner, response);
                carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                carrierSpinner.setAdapter(carrierAdapter);

                progressDialog.dismiss();

            }

            @Override
            public List<Carrier> parseResponse(String response) throws JSONException {
                JSONObject object = new JSONObject(response);
                JSONArray carriers = JsonUtils.getJsonArray("data", object, new JSONArray());
                List<Carrier> list = new ArrayList<>();
                for (int i = 0; i < carriers.length(); i++) {
                    list.add(new Carrier(JsonUtils.optJsonObjectAt(i, carriers)));
                }
                return list;
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the spinner keeps its placeholder-only adapter, so no carrier can be
                // chosen and validateForm blocks submission.
                LogUtils.logException(error);

                progressDialog.dismiss();

            }
        });
        request.setTokenAuth(true);
        String url = new ApiUrls().baseUrl() + "carrier?display=all";
        request.fetch(url);
    }

    private void onOrderClicked(View view) {
        // Opens order details only when the device is online and the intent supplied an order id.
        if (AppUtils2.isNetworkAvailable(this) && orderId != null) {
            Intent intent = new Intent(UploadCourierActivity.this, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        }
    }

    private void onReturnClicked(View view) {
        openReturnDetail(false);
    }

    private void onChooseFileClicked(View view) {
        imagePicker.openPicker(false);
    }

    /**
     * Picker callback. Only the first entry is used; an empty list closes the progress dialog and
     * asks for an image.
     */
    private void onImagesSelected(List<String> images) {
        if (AppUtils2.isNotEmpty(images)) {
            submitCourier(images.get(0));
        } else {
            progressDialog.dismiss();
            Toast.makeText(UploadCourierActivity.this, "Please select a image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validation runs before anything starts. The picker is then told to enqueue its selected
     * images and process the next one, the dialog is shown, earlier image names are cleared, and
     * the callback that continues with submitCourier is set.
     */
    private void onSubmitClicked(View view) {
        if (!validateForm()) {
            return;
        }
        imagePicker.enqueueSelected();
        imagePicker.uploadNext();

        progressDialog.show();

        imagePicker.getImageNames().clear();
        imagePicker.setCallback(images -> onImagesSelected(images));
    }

    /**
     * Clearing both picker lists means validateForm will demand a new image. The views return to
     * the choose-file state.
     */
    private void onRemoveImageClicked(View view) {
        if (!imagePicker.getSelectedImages().isEmpty()) {
            imagePicker.getSelectedImages().clear();
            imagePicker.getImageNames().clear();
            chooseFileView.setVisibility(View.VISIBLE);
            removeView.setVisibility(View.GONE);
            selectedImageView.setVisibility(View.GONE);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Forwards the return id, image path and items to the return detail screen. With replace true
     * this screen is finished, so Back does not lead to the submitted form.
     */
    private void openReturnDetail(boolean replace) {
        Intent intent = new Intent(UploadCourierActivity.this, ReturnDetailActivity.class);
        intent.putExtra("return_id", returnId);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("items", items);
        startActivity(intent);
        if (replace) {
            finish();
        }
    }

    /**
     * Builds the dispatch body from the return id, the chosen carrier id, the typed tracking
     * number, the image string as cdn_path and the stored user id, then POSTs it with token auth.
     */
    private void submitCourier(String image) {
        String userId = PrefsHelper.getString(this, "user_id", "");
        JSONObject body = new JSONObject();
        try {
            body.put("return_id", returnId);
            body.put("carrier_id", carrierCode);
            // other_carrier is always sent with this fixed text.
            body.put("other_carrier", "not in the list");
            body.put("tracking_no", trackingInput.getText().toString());
            body.put("cdn_path", image);
            body.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TokenRequester<JSONObject> request = new TokenRequester<>(this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a status of exactly 1 counts as success; a missing status defaults to 0 and
                // is treated as failure.
                if (JsonUtils.optInt("status", response, 0) == 1) {
                    Toast.makeText(UploadCourierActivity.this, "Courier Details Added",
                            Toast.LENGTH_SHORT).show();
                    openReturnDetail(true);
                } else {
                    // On failure, the reply's data.message is shown when present and a generic
                    // text otherwise. A missing data object counts as empty.
                    JSONObject data = JsonUtils.getJsonObject("data", response, new JSONObject());
                    String message = JsonUtils.optString("message", data, "");
                    if (!message.equalsIgnoreCase("")) {
                        showErrorDialog(message);
                    } else {
                        showErrorDialog("Something went wrong. Please try again.");
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public JSONObject parseResponse(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                progressDialog.dismiss();
                showErrorDialog("Something went wrong. Please try again.");
            }
        });
        request.setTokenAuth(true);
        request.setRequestBody(body.toString());
        request.setMethod(Request.Method.POST);
        String url = new ApiUrls().baseUrl() + "Returndispatch";
        request.fetch(url);
    }

    /**
     * Previews the bitmap of the first selected image and swaps the choose-file link for the
     * remove link. Does nothing when no image is selected.
     */
    private void showSelectedImage() {
        if (imagePicker.getSelectedImages().isEmpty()) {
            return;
        }

        Bitmap bitmap = imagePicker.getSelectedImages().get(0).bitmap;
        selectedImageView.setImageBitmap(bitmap);
        selectedImageView.setVisibility(View.VISIBLE);
        chooseFileView.setVisibility(View.GONE);
        removeView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a custom dialog whose message is normalised: the first letter is upper-cased and a
     * period is added when the text has none, so "invalid tracking no" becomes "Invalid tracking
     * no.". An empty message keeps the layout's own info text.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_edit_order, null);
        ((TextView) dialogView.findViewById(R.id.tv_unableTo)).setText("Error in adding Courier details");
        builder.setView(dialogView);
        if (!"".equalsIgnoreCase(message)) {
            message = message.substring(0, 1).toUpperCase() + message.substring(1);
            if (!message.contains(".")) {
                message = message + ".";
            }
            TextView info = (TextView) dialogView.findViewById(R.id.tv_unableToInfo);
            info.setText(message);
        }

        final AlertDialog dialog = builder.show();
        // The OK view is looked up on the shown dialog, and the dismiss listener is attached only
        // if the layout contains it.
        TextView dialogDismiss = (TextView) dialog.findViewById(R.id.tv_ok);
        if (dialogDismiss != null) {
            dialogDismiss.setOnClickListener(v -> dismissDialog(dialog, v));
        }
    }


    /**
     * Checks the carrier, then the tracking number, then the image, and stops at the first
     * failure, so only one message shows at a time. The tracking check uses the untrimmed text.
     */
    private boolean validateForm() {

        if ("".equalsIgnoreCase(carrierCode)) {
            Toast.makeText(UploadCourierActivity.this, "Please select a carrier", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (trackingInput.getText() != null && "".equalsIgnoreCase(trackingInput.getText().toString())) {
            trackingLayout.setErrorEnabled(true);
            trackingLayout.setError("Please enter your tracking number");
            return false;
        }

        if (imagePicker.getSelectedImages().isEmpty()) {
            Toast.makeText(UploadCourierActivity.this, "Please select a image", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_courier);
        setupDrawerToolbar("Upload Courier Details");
        orderId = getIntent().getStringExtra("order_id");
        returnId = getIntent().getStringExtra("return_id");
        imagePath = getIntent().getStringExtra("imagePath");
        items = getIntent().getStringExtra("items");

        TextView orderIdView = (TextView) findViewById(R.id.tv_orderId);
        TextView returnIdView = (TextView) findViewById(R.id.tv_returnId);
        trackingInput = (EditText) findViewById(R.id.et_trackingId);
        trackingLayout = (TextInputLayout) findViewById(R.id.til_trackingId);
        chooseFileView = (TextView) findViewById(R.id.tv_chooseFile);
        removeView = (TextView) findViewById(R.id.tv_remove);
        selectedImageView = (ImageView) findViewById(R.id.iv_selectedImage);

        progressDialog = new LoadingDialog(this);

        trackingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing disables and clears the tracking error that validateForm set.
                trackingLayout.setErrorEnabled(false);
                trackingLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        orderIdView.setText(orderId);
        returnIdView.setText(returnId);

        // The picker must exist before the click listeners or onActivityResult use it.
        imagePicker = new ImageUploader(this);

        orderIdView.setOnClickListener(view -> onOrderClicked(view));
        returnIdView.setOnClickListener(view -> onReturnClicked(view));

        // The spinner starts with only the placeholder, so it is usable and index 0 already means
        // no choice before loadCarriers replaces the adapter.
        carrierSpinner = (Spinner) findViewById(R.id.select_carrier);
        Carrier carrier = new Carrier();
        carrier.carrierId = "";
        carrier.carrierName = "Select Courier";
        List<Carrier> carriersList = new ArrayList<>();
        carriersList.add(carrier);
        carrierAdapter = new ArrayAdapter<>(this, R.layout.spinner, carriersList);
        carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carrierSpinner.setAdapter(carrierAdapter);
        carrierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and always clears the choice. Other positions read
                // carrierId from the current adapter, which loadCarriers may have swapped in.
                if (i == 0) {
                    carrierCode = "";
                } else {
                    Carrier item = carrierAdapter.getItem(i);
                    if (item != null) {
                        carrierCode = item.carrierId;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        chooseFileView.setOnClickListener(view -> onChooseFileClicked(view));
        findViewById(R.id.tv_submit).setOnClickListener(view -> onSubmitClicked(view));
        removeView.setOnClickListener(view -> onRemoveImageClicked(view));

        loadCarriers();
    }

    /**
     * Spinner row model. ArrayAdapter displays toString, so carrierName is the text the user sees.
     */
    private static class Carrier {
        String carrierId;
        String carrierName;

        public String toString() {
            return carrierName;
        }

        public Carrier() {}

        /**
         * Missing carrier_id or carrier_name fields become empty strings. Choosing a row with an
         * empty id leaves carrierCode empty, so validation fails.
         */
        Carrier(JSONObject object) {
            carrierId = JsonUtils.optString("carrier_id", object, "");
            carrierName = JsonUtils.optString("carrier_name", object, "");
        }
    }
}
