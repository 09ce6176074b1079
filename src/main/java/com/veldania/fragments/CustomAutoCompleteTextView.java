package com.veldania.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * @purpose It override some of the behavior from AutoCompleteTextView to allow
 *          to choose hitn that are objects other than thare String
 * 
 * 
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView
{

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * override the method use to get the text representation of the object
	 * part only of the data pointed at by list position
	 * 
	 * @param object
	 *            HashMap holding the objects description
	 * @return CharSequence objects String
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected CharSequence convertSelectionToString(Object object)
	{
		// A selection that is not a HashMap falls back to an empty map, so null is returned.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (object instanceof HashMap)
		{
			hashMap = (HashMap<String, Object>) object;
		}
		// The "description" value must be a CharSequence, or this cast throws ClassCastException.
		return (CharSequence) hashMap.get("description");
	}
}
