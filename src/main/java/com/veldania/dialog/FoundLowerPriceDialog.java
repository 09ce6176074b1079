/*
 * Shows a non-cancelable bottom sheet that collects a lower price and where it was seen, as part
 * of cancelling an order. The caller's listener is kept in a static field by newInstance, and the
 * reason id is read from the arguments when the view is built. That id is passed back in every
 * callback. Skip reports null price and source, submit reports both trimmed values once they pass
 * validation, and the close icon dismisses without any callback.
 */
package com.veldania.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.listener.StringTripleListener;

public class FoundLowerPriceDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public static final String TAG = "com.veldania.dialog.FoundLowerPriceDialog";
    /**
     * Because this field is static, each newInstance call replaces the listener for every
     * instance, and it is still set after the sheet is dismissed.
     */
    private static StringTripleListener listener;
    private EditText priceEdit;
    private EditText sourceEdit;
    private String reasonId;

    public static FoundLowerPriceDialog newInstance(final StringTripleListener listener) {
        FoundLowerPriceDialog dialogFragment = new FoundLowerPriceDialog();
        dialogFragment.setCancelable(false);
        FoundLowerPriceDialog.listener = listener;
        return dialogFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Closing gives no callback at all, so the listener cannot tell a closed sheet
                // from one that was never shown.
                dismiss();
                break;
            case R.id.skip_and_cancel_order:
                if (FoundLowerPriceDialog.listener != null) {
                    // Null price and source are how the listener tells a skip apart from a submit.
                    FoundLowerPriceDialog.listener.onLowerPriceSubmitted(null, null, reasonId);
                }
                dismiss();
                break;
            case R.id.submit_and_cancel_btn:
                // Price is checked before source, so one tap shows at most one toast. A value made
                // only of spaces counts as empty because it is trimmed first.
                if (priceEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(getContext(), "Please enter price", Toast.LENGTH_SHORT).show();
                } else if (sourceEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(getContext(), "Please enter source/website name", Toast.LENGTH_SHORT).show();
                } else {
                    if (FoundLowerPriceDialog.listener != null) {
                        FoundLowerPriceDialog.listener.onLowerPriceSubmitted(priceEdit.getText().toString().trim(), sourceEdit.getText().toString().trim(), reasonId);
                    }
                    // The sheet closes only after a valid submit; a failed check leaves it open
                    // with what the user typed.
                    dismiss();
                }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.found_lower_price_layout, container, false);
        // Arguments must be set before the sheet is shown, or this throws. A missing "reason_id"
        // key gives null, which is then passed to the listener.
        reasonId = getArguments().getString("reason_id");

        ImageView imageView = v.findViewById(R.id.iv_close);
        TextView submitCancelBtn = v.findViewById(R.id.submit_and_cancel_btn);
        TextView skipCancelOrder = v.findViewById(R.id.skip_and_cancel_order);


        priceEdit = v.findViewById(R.id.et_price);
        sourceEdit = v.findViewById(R.id.et_source);

        skipCancelOrder.setOnClickListener(this);
        imageView.setOnClickListener(this);
        submitCancelBtn.setOnClickListener(this);


        return v;
    }
}
