/*
 * Converts a JSON array of state objects into a map from state_id to state name.
 */
package com.veldania.bean;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class StatesBean {

	public String state_id;
	public String state;
	
	/**
	 * Each element must carry both keys or the JSONException propagates. A repeated state_id keeps
	 * the last name, and an empty array gives an empty map.
	 */
	public static HashMap<String, String> parseData(JSONArray array) throws JSONException{
		
		HashMap<String, String> hash=new HashMap<String, String>();
		
		for (int i = 0; i < array.length(); i++) {
			StatesBean states=new StatesBean();
			states.state_id=array.getJSONObject(i).getString("state_id");
			states.state=array.getJSONObject(i).getString("state");
			hash.put(states.state_id, states.state);
		}
		
		return hash;
		
	}
}
