/*
 * Shows one HTML text about a product in a WebView. The text is picked from the fragment arguments
 * in a fixed order: key features, then specification, then legal info, then highlights. onCreate
 * reads all four with "" as the default, and onCreateView loads the first non-empty one, so the
 * others are never shown.
 */
package com.veldania.fragments.pdp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

public class ProductFeatureFragment extends Fragment {
    private String keyFeatures;
    private String highlights;
    private String legalInfo;
    private String specification;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (AppUtils2.isNotEmpty(arguments)) {
            // The "" defaults let a missing key count as empty in the checks below.
            keyFeatures = arguments.getString("product_keyfeature", "");
            specification = arguments.getString("product_spec", "");
            legalInfo = arguments.getString("legal_info", "");
            highlights = arguments.getString("product_highlights","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_feature, container, false);
        WebView webView = view.findViewById(R.id.web_view_key_features);
        // Only one branch runs. For example, with both key features and highlights present, only
        // the key features are shown. If all four are empty, the WebView stays blank.
        if(AppUtils2.isNotEmpty(keyFeatures)) {
            webView.loadDataWithBaseURL(null, keyFeatures, "text/html; charset=utf-8", "UTF-8", null);
        } else if(AppUtils2.isNotEmpty(specification)) {
            // Only the specification gets a head with a fixed-width viewport, zoom disabled and
            // images capped at 100% width, so wide spec images fit the screen.
            webView.loadDataWithBaseURL(null, "<head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no'><style>img{ max-width: 100%;}</style></head>" + specification, "text/html; charset=utf-8", "UTF-8", null);
        }else if(AppUtils2.isNotEmpty(legalInfo)){
            webView.loadDataWithBaseURL(null, legalInfo, "text/html; charset=utf-8", "UTF-8", null);
        }else if(AppUtils2.isNotEmpty(highlights)){
            webView.loadDataWithBaseURL(null, highlights, "text/html; charset=utf-8", "UTF-8", null);
        }
        return view;
    }
}
