/*
 * Shows a dialog without a title bar that lists product names read from a JSON object of products.
 * Each product's item id is appended to a separate list, so the click listener built with this
 * dialog can map a tapped row back to an id. productsJson and itemIds have to be assigned before
 * the view is created. Rows follow the JSON object's key iteration order, and a JSONException ends
 * parsing, so the list shows whatever names were read before it.
 */
package com.veldania.fragments;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldania.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PickerDialog extends DialogFragment{
	ListView productListView;
	JSONObject productsJson;
	ArrayList<String> itemIds;
	Fragment fragment;
	String label;
    	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_dialog, container);
        // Removes the dialog's title bar; the window feature has to be requested before the dialog
        // content is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	productListView = (ListView)v.findViewById(R.id.product_names);    	
    	ArrayList<String> productNames = new ArrayList<String>();
    	String productName = "";

    	try{
	    	for (Iterator<String> keys = productsJson.keys(); keys.hasNext();) {
	    		String key = keys.next();
		    	JSONObject product = productsJson.getJSONObject(key);
		    	productName = product.getString("product_name");
		    	productNames.add(productName);
		    	itemIds.add(product.getString("item_id"));
	    	}    	
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, productNames);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	productListView.setAdapter(spinner_adapter);
    	productListView.setOnItemClickListener(new PickerItemClickListener(this));    	
        return v;
    }
}
