/*
 * Shows one block of product HTML from the fragment arguments in a WebView. The first non-empty
 * value among key features, specification and legal info is the one shown. Only the specification
 * is prefixed with a viewport header, which fixes the scale and keeps images within the screen
 * width.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

public class ProductFeatureFragment extends Fragment {

    private String productFeatureString, productSpec, legalInfo;
    public ProductFeatureFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys default to empty strings, so onCreateView simply skips them.
        if (AppUtils2.isNotEmpty(bundle)) {
            productFeatureString = bundle.getString("product_keyfeature","");
            productSpec = bundle.getString("product_spec", "");
            legalInfo = bundle.getString("legal_info", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_feature, container, false);
        WebView webView = view.findViewById(R.id.webv_key_features);

        // When all three values are empty, the WebView stays blank.
        if (AppUtils2.isNotEmpty(productFeatureString)) {
            // The HTML is loaded inline with no base URL and an explicit UTF-8 encoding.
            webView.loadDataWithBaseURL(null, productFeatureString, "text/html; charset=utf-8", "UTF-8", null);
        } else if (AppUtils2.isNotEmpty(productSpec)) {
            String text = "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" + productSpec;
            webView.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "UTF-8", null);
        } else if (AppUtils2.isNotEmpty(legalInfo)) {
            webView.loadDataWithBaseURL(null, legalInfo, "text/html; charset=utf-8", "UTF-8", null);
        }

        return view;
    }

}
