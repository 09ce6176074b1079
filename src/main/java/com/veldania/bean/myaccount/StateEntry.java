/*
 * Builds a map from state_id to state name out of a JSON array of state objects; each StateEntry
 * holds its pair only until it is put into the map.
 */
package com.veldania.bean.myaccount;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class StateEntry {

	private String stateId;
	private String stateName;

	public static HashMap<String, String> parseStateMap(JSONArray jsonDataArray) throws JSONException {
		HashMap<String, String> resultStates = new HashMap<String, String>();
		for (int i = 0; i < jsonDataArray.length(); i++) {
			StateEntry state = new StateEntry();
			state.stateId = jsonDataArray.getJSONObject(i).getString("state_id");
			state.stateName = jsonDataArray.getJSONObject(i).getString("state");

			// A repeated state_id replaces the earlier name, so the last entry in the array wins.
			resultStates.put(state.stateId, state.stateName);
		}
		return resultStates;
	}

}
