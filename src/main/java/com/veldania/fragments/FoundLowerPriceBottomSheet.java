/*
 * Bottom sheet that asks the user for a lower price and where it was seen, then reports the answer
 * through a CustomInterface callback together with the reason_id argument. newInstance makes the
 * sheet non-cancelable and stores the callback; onAttach fills the callback from the parent
 * fragment or the host when it is absent, as after recreation. onClick either sends price and
 * source, sends nulls when the user skips, or just dismisses.
 */
package com.veldania.fragments;

import android.app.Dialog;
import android.content.Context;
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
import com.veldania.listener.CustomInterface;

public class FoundLowerPriceBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = FoundLowerPriceBottomSheet.class.getName();

    private EditText editTextPrice, editTextSource;
    /**
     * Held per instance; restored from the parent fragment or activity after recreation.
     */
    private CustomInterface customInterface;
    /**
     * Copied from the "reason_id" argument in onCreateView and passed back unchanged with each
     * callback.
     */
    String reasonId;

    public static FoundLowerPriceBottomSheet newInstance(CustomInterface callBack) {
        FoundLowerPriceBottomSheet sheet = new FoundLowerPriceBottomSheet();
        // Non-cancelable, so a back press or an outside tap does not close the sheet; only the
        // close icon and the two buttons do.
        sheet.setCancelable(false);
        sheet.customInterface = callBack;
        return sheet;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback given to newInstance takes priority; the parent fragment is checked before
        // the host context.
        if (customInterface == null) {
            if (getParentFragment() instanceof CustomInterface) {
                customInterface = (CustomInterface) getParentFragment();
            } else if (context instanceof CustomInterface) {
                customInterface = (CustomInterface) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.found_lower_price_layout, container, false);

        reasonId = getArguments().getString("reason_id");
        ImageView closeIcon = view.findViewById(R.id.iv_close);
        TextView submitAndCancelBtn = view.findViewById(R.id.submit_and_cancel_btn);
        TextView skipAndCancelOrder = view.findViewById(R.id.skip_and_cancel_order);
        editTextPrice = view.findViewById(R.id.et_price);
        editTextSource = view.findViewById(R.id.et_source);

        skipAndCancelOrder.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        submitAndCancelBtn.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon dismisses without any callback, so the caller receives no result.
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.skip_and_cancel_order) {
            if (customInterface != null) {
                // Skipping still reports: price and source both arrive as null, which lets the
                // receiver tell this apart from a submitted pair.
                customInterface.callbackMethod(null, null, reasonId);
            }
            dismiss();
        } else if (id == R.id.submit_and_cancel_btn) {
            // Both fields are trimmed and must be non-empty; the first empty one shows a toast and
            // the sheet stays open. For example, a price of only spaces gives "Please enter
            // price".
            if (editTextPrice.getText().toString().trim().length() == 0) {
                Toast.makeText(getContext(), "Please enter price", Toast.LENGTH_SHORT).show();
            } else if (editTextSource.getText().toString().trim().length() == 0) {
                Toast.makeText(getContext(), "Please enter source/website name", Toast.LENGTH_SHORT).show();
            } else {
                if (customInterface != null) {
                    // Values are sent trimmed, so " 499 " arrives as "499".
                    customInterface.callbackMethod(editTextPrice.getText().toString().trim(), editTextSource.getText().toString().trim(), reasonId);
                }
                dismiss();
            }
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
