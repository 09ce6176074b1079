/*
 * Runs a search-entry screen that hands the chosen query back to the calling activity as an
 * activity result and then closes. On creation it prefills the box from the "title" extra, loads
 * recent searches from shared preferences and requests trending searches from the network, turning
 * both into clickable rows. Each text change either clears the suggestions and restores the recent
 * and trending panels, or, when online with auto-suggest enabled, fetches suggestions that replace
 * those panels in the list view. Suggestion clicks, recent and trending row clicks and Enter on
 * non-empty text all end in setResult, which first records the query in the stored recent-search
 * JSON, then packs the extras and finishes.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.MyPerformanceArrayAdapter;
import com.veldania.bean.RecentSearch;
import com.veldania.bean.SearchSuggestionItemDetail;
import com.veldania.bean.TrendingSearch;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Although named as a fragment, it extends the base activity and returns its outcome through
 * setResult and finish rather than through a fragment transaction.
 */
public class SearchFragment extends VeldaniaBaseActivity implements View.OnClickListener {

    /**
     * Suggestions currently backing the list view's adapter; set to null whenever the text is
     * cleared, so item clicks only index into the latest response.
     */
    private List<SearchSuggestionItemDetail> itemsList;
    private LinearLayout llRecent;
    private LinearLayout llTrending;
    private ListView listView;
    private View rlRecent;
    private View rlTrending;
    private EditText etSearch;
    private View ivClearSearch;
    /**
     * Stays null until the trending request succeeds, which showTrendingSearch treats the same as
     * an empty list.
     */
    private List<TrendingSearch> trendingSearchList;
    /**
     * Created eagerly so showRecentSearch and saveRecentSearch can use it without null checks,
     * even when nothing was ever stored.
     */
    private List<RecentSearch> recentSearchList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The call sits before super.onCreate; a maintainer moving it should confirm the status
        // bar still changes.
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        // A failure to apply the toolbar elevation is only logged, so the screen still opens.
        try {
            CommonUtils.setElevationOnView(findViewById(R.id.rl_toolbar),
                    findViewById(R.id.view_layout_seperator_downward), 14.0F);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        llRecent = (LinearLayout) findViewById(R.id.ll_recent);
        llTrending = (LinearLayout) findViewById(R.id.ll_trending);
        listView = (ListView) findViewById(R.id.listView);
        etSearch = (EditText) findViewById(R.id.et_search);
        // The hint comes from a stored preference and falls back to the bundled string resource
        // when none is saved.
        etSearch.setHint(PrefsHelper.getString(this, "search_input_hint_text", getString(R.string.what_are_you_looking)));
        ivClearSearch = findViewById(R.id.iv_clear_search);
        rlRecent = findViewById(R.id.rl_recent);
        rlTrending = findViewById(R.id.rl_trending);
        // This prefill runs before the TextWatcher below is attached, so setting the title here
        // does not start a suggestion request.
        if (getIntent() != null) {
            String strEditText = getIntent().getStringExtra("title");
            // A title equal to the no-product-found text, compared case-insensitively, is skipped
            // here; doAfterGetRecentSearch later puts the newest recent keyword in its place.
            if (AppUtils2.isNotEmpty(strEditText) && !strEditText.equalsIgnoreCase(getString(R.string.no_product_found))) {
                etSearch.setText(strEditText.toLowerCase());
                int pos = etSearch.getText().length();
                // Moves the cursor to the end of the prefilled text so typing continues after it.
                etSearch.setSelection(pos);
                ivClearSearch.setVisibility(View.VISIBLE);
            }
        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doAfterTextChanged();
            }
        });

        // Enter and the D-pad centre key submit the typed text on key-down and consume that event;
        // key-up events and every other key return false so the EditText handles them normally.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int keyAction = event.getAction();
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            getSearchResult();
                            return true;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            getSearchResult();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        findViewById(R.id.iv_clear_search).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Guards against a click on a row past the end of the suggestion list.
                    if (position < itemsList.size()) {

                        if (!AppUtils2.isNetworkAvailable(SearchFragment.this)) {
                            Toast.makeText(SearchFragment.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The suggestion's value, not its displayed label, becomes the query; it
                        // is URL-encoded, so spaces turn into plus signs that saveRecentSearch
                        // later turns back into spaces.
                        final String search_string = itemsList.get(position).value;
                        if (search_string.length() > 0) {

                            String strSearchString = URLEncoder.encode(search_string, "UTF-8");
                            String str2 = "";
                            try {
                                str2 = etSearch.getText().toString().trim();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A referral is forwarded only for suggestions whose type is
                            // "referral", compared case-insensitively; every other type sends an
                            // empty string.
                            String referral = "";
                            if (itemsList.get(position).suggestion_type.equalsIgnoreCase("referral")) {
                                referral = itemsList.get(position).referral;
                            }
                            // The text typed so far is passed as the auto-suggest input so the
                            // caller learns both what was typed and what was picked.
                            setResult(strSearchString, false, position, itemsList.get(position).id, false, str2, itemsList.get(position).filter, referral, "");
                        }
                        AppUtils2.hideKeyboard(SearchFragment.this);
                        // Stores the clicked position under the preference key "-1".
                        PrefsHelper.putInt(SearchFragment.this, "-1", position);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // Recent searches load synchronously from preferences before the trending request starts,
        // and because the TextWatcher is already attached, any prefill done while loading them can
        // start a suggestion request.
        getRecentSearch();
        getTrendingSearch();
    }

    /**
     * Builds one row per recent search into llRecent and shows the panel only when at least one
     * entry exists.
     */
    private void doAfterGetRecentSearch() {
        if (recentSearchList.size() > 0) {
            String strEditText = getIntent().getStringExtra("title");
            if (AppUtils2.isNotEmpty(strEditText) && strEditText.equalsIgnoreCase(getString(R.string.no_product_found))) {
                // Uses index 0, which is whichever entry Collections.sort in getRecentSearch put
                // first; this setText fires the TextWatcher and may request suggestions.
                etSearch.setText(recentSearchList.get(0).searchKeyword);
                int pos = etSearch.getText().length();
                etSearch.setSelection(pos);
                ivClearSearch.setVisibility(View.VISIBLE);
            }
            LayoutInflater mInflater = LayoutInflater.from(SearchFragment.this);
            for (final RecentSearch recentSearch : recentSearchList) {
                View view = mInflater.inflate(R.layout.search_suggestion_row1, llRecent, false);
                TextView textView = view.findViewById(R.id.text1);
                textView.setText(recentSearch.searchKeyword);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recent rows return their stored keyword with position -1, category "-1"
                        // and the recent flag set, and leave the auto-suggest input, filter, URL
                        // and object type empty.
                        setResult(recentSearch.searchKeyword, false, -1, "-1", true, "", "", "", "");
                    }
                });
                llRecent.addView(view);
            }
            rlRecent.setVisibility(View.VISIBLE);
        } else {
            rlRecent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every edit; trimming means text made only of spaces counts as empty, which hides the
     * clear icon and brings back the recent and trending panels.
     */
    private void doAfterTextChanged() {
        try {
            String searchedString = etSearch.getText().toString().trim();
            if (AppUtils2.isNotEmpty(searchedString)) {
                ivClearSearch.setVisibility(View.VISIBLE);
            } else {
                ivClearSearch.setVisibility(View.INVISIBLE);
                // Dropping the suggestions here keeps item clicks from reaching stale entries
                // while the list is hidden.
                itemsList = null;
                listView.setAdapter(null);
                listView.setVisibility(View.GONE);
                showRecentSearch();
                showTrendingSearch();
            }
            if (AppUtils2.isNetworkAvailable(this)) {
                // No request is made for empty text, while offline, or when the auto-suggest
                // setting is off; the previous suggestions then stay as they are.
                if (!(searchedString.equalsIgnoreCase("")) && AppConfig.isAutoSuggestEnabled) {
                    String autoSuggestUrl = ServiceUrls.autosuggestUrl
                            + "&term=" +
                            URLEncoder.encode(searchedString, "UTF-8").replaceAll(" ", "%20");

                    // The result of AppUtils2.getZettataValue is appended as the "z" query
                    // parameter.
                    getSearchSuggestion(autoSuggestUrl + "&z=" + AppUtils2.getZettataValue(this));
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fires an asynchronous request whose body is parsed by parseSearchSuggestion before
     * doAfterSearchSuggestion gets the list; errors are ignored, so the current list stays on
     * screen.
     */
    private void getSearchSuggestion(String searchUrl) {
        new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<List<SearchSuggestionItemDetail>>() {
            @Override
            public List<SearchSuggestionItemDetail> parseData(String response) {
                return parseSearchSuggestion(response);
            }

            @Override
            public void onResponse(List<SearchSuggestionItemDetail> response) {
                doAfterSearchSuggestion(response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }).execute(searchUrl);
    }

    /**
     * Requests trending searches once per screen; errors are ignored, so trendingSearchList stays
     * null and the trending panel is never shown as filled.
     */
    private void getTrendingSearch() {
        new NetworkRequest<>(this, String.class, new NetworkRequest.ResponseListener<List<TrendingSearch>>() {
            @Override
            public List<TrendingSearch> parseData(String response) {
                return parseTrendingSearch(response);
            }

            @Override
            public void onResponse(List<TrendingSearch> response) {
                doAfterTrendingSearch(response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }).execute(ServiceUrls.searchTrendingsMobileUrl);
    }

    /**
     * Expects a top-level JSON array of suggestion objects. Items are added as they are parsed, so
     * an exception partway through is logged and the entries parsed before it are still returned.
     */
    private List<SearchSuggestionItemDetail> parseSearchSuggestion(String response) {
        List<SearchSuggestionItemDetail> itemsList = new ArrayList<>();
        try {

            JSONArray suggestionArray = new JSONArray(response);
            for (int i = 0; i < suggestionArray.length(); i++) {
                JSONObject item = JsonUtils.optJsonObjectAt(i, suggestionArray);
                SearchSuggestionItemDetail search_model = new SearchSuggestionItemDetail();
                search_model.id = JsonUtils.optString("id", item);
                search_model.value = JsonUtils.optString("value", item);
                if (search_model.value != null) {
                    // Removes only the first pair of U+200B characters from the value; a single
                    // U+200B, or any later pair, is left in place.
                    search_model.value = search_model.value.replaceFirst("\u200b\u200b", "");
                }

                // Labels of suggestions that carry an id lose their first U+200B pair the same
                // way, while labels without an id are trimmed of surrounding whitespace instead.
                if (AppUtils2.isNotEmpty(search_model.id)) {
                    search_model.name = JsonUtils.optString("label", item);
                    if (search_model.name != null) {
                        search_model.name = search_model.name.replaceFirst("\u200b\u200b", "");
                    }
                } else {
                    search_model.name = JsonUtils.optString("label", item);
                    if (search_model.name != null) {
                        search_model.name = search_model.name.trim();
                    }
                }

                search_model.filter = JsonUtils.optString("filter", item);
                search_model.referral = JsonUtils.optString("referral", item);
                search_model.suggestion_type = JsonUtils.optString("suggestion_type", item);
                itemsList.add(search_model);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return itemsList;
    }

    /**
     * Expects an object shaped like {"response": {"objects": [...]}}; a missing array yields an
     * empty list, and a parse error returns whatever was collected before it.
     */
    private List<TrendingSearch> parseTrendingSearch(String response) {
        List<TrendingSearch> trendingSearchList = new ArrayList<>();
        try {
            JSONObject responseObject = JsonUtils.getJsonObject("response", new JSONObject(response));
            JSONArray dataJSONArray = JsonUtils.getJsonArray("objects", responseObject);
            if (dataJSONArray != null) {
                for (int i = 0; i < dataJSONArray.length(); i++) {
                    JSONObject aData = JsonUtils.optJsonObjectAt(i, dataJSONArray);
                    TrendingSearch trendingSearch = new TrendingSearch();
                    trendingSearch.name = JsonUtils.optString("name", aData);
                    trendingSearch.seoName = JsonUtils.optString("seo_name", aData);
                    trendingSearch.imageUrl = JsonUtils.optString("image_url", aData);
                    trendingSearch.object_id = JsonUtils.optString("object_id", aData);
                    trendingSearch.object_type = JsonUtils.optString("object_type", aData);
                    trendingSearch.url = JsonUtils.optString("url", aData);
                    trendingSearchList.add(trendingSearch);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return trendingSearchList;
    }

    private void doAfterSearchSuggestion(List<SearchSuggestionItemDetail> itemsList) {

        // The field is replaced even when the response is empty, so item clicks always match what
        // the adapter shows.
        SearchFragment.this.itemsList = itemsList;
        // Rechecks the box, because a response arriving after the user cleared the text must not
        // reopen the suggestion list over the recent and trending panels.
        if (itemsList != null && itemsList.size() > 0
                && AppUtils2.isNotEmpty(etSearch.getText().toString())) {
            MyPerformanceArrayAdapter mAdapter = new MyPerformanceArrayAdapter(
                    SearchFragment.this, itemsList, etSearch);
            listView.setAdapter(mAdapter);
            listView.setVisibility(View.VISIBLE);
            rlRecent.setVisibility(View.GONE);
            rlTrending.setVisibility(View.GONE);
        } else {
            listView.setAdapter(null);
            listView.setVisibility(View.GONE);
            showRecentSearch();
            showTrendingSearch();
        }


    }

    /**
     * Adds one row per trending item; since the request runs once per screen, rows are not
     * duplicated.
     */
    private void doAfterTrendingSearch(List<TrendingSearch> response) {
        trendingSearchList = response;
        if (trendingSearchList != null && trendingSearchList.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            for (final TrendingSearch trendingSearch : response) {
                View view = mInflater.inflate(R.layout.search_suggestion_row1, llTrending, false);
                TextView textView = view.findViewById(R.id.text1);
                textView.setText(trendingSearch.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trending rows return their seoName as the query and object_id as the
                        // category id, and send their url under the "seo_name" extra.
                        setResult(trendingSearch.seoName, true, -1, trendingSearch.object_id, false, "", "", trendingSearch.url, trendingSearch.object_type);
                    }
                });
                llTrending.addView(view);
            }
        }
        showTrendingSearch();
    }

    /**
     * Saves the query to recent searches before building the result, so any selection made on this
     * screen appears first in the recent list next time.
     */
    private void setResult(String searchString, boolean isTrendingResult, int pos, String term, boolean isRecentResult,
                           String autosuggestInput, String filter, String url, String objectType) {
        saveRecentSearch(searchString);
        Intent intent = new Intent();
        intent.putExtra("search_string", searchString);
        intent.putExtra("is_trending_result", isTrendingResult);
        intent.putExtra("is_recent_result", isRecentResult);
        intent.putExtra("auto_suggest_pos", pos);
        intent.putExtra("category_id", term);
        intent.putExtra("AUTO_SUGGEST_INPUT", autosuggestInput);
        intent.putExtra("filter", filter);
        intent.putExtra("seo_name", url);
        intent.putExtra("object_type", objectType);
        // Calls the Activity's setResult(int, Intent) overload, not this nine-argument method,
        // then hides the keyboard and closes the screen.
        setResult(Activity.RESULT_OK, intent);
        AppUtils2.hideKeyboard(SearchFragment.this);
        finish();
    }

    private void showTrendingSearch() {
        if (trendingSearchList != null && trendingSearchList.size() > 0) {
            rlTrending.setVisibility(View.VISIBLE);
        } else {
            rlTrending.setVisibility(View.GONE);
        }
    }

    private void showRecentSearch() {
        if (recentSearchList.size() > 0) {
            rlRecent.setVisibility(View.VISIBLE);
        } else {
            rlRecent.setVisibility(View.GONE);
        }
    }

    /*
     * Returns the typed search text as the result and closes the screen.
     */
    private void getSearchResult() {
        try {
            if (!AppUtils2.isNetworkAvailable(SearchFragment.this)) {
                Toast.makeText(SearchFragment.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                return;
            }
            // Empty or whitespace-only text still closes the screen, but sets no result and saves
            // no recent search.
            final String search_string = etSearch.getText().toString().trim();
            if (search_string.length() > 0) {
                setResult(search_string, false, -1, "-1", false, "", "", "", "");
            }
            AppUtils2.hideKeyboard(SearchFragment.this);
            finish();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AppUtils2.hideKeyboard(this);
                finish();
                break;
            case R.id.iv_clear_search:
                // Clearing the text fires the TextWatcher, which also resets the list; the same
                // steps are repeated directly here.
                etSearch.getText().clear();
                itemsList = null;
                listView.setAdapter(null);
                listView.setVisibility(View.GONE);
                showRecentSearch();
                showTrendingSearch();
                break;
            case R.id.tv_clear:
                etSearch.getText().clear();
                // Deletes the stored JSON and empties the in-memory list; the inflated rows stay
                // inside llRecent, but showRecentSearch hides their panel.
                PrefsHelper.remove(this, RECENT_SEARCH_JSON);
                recentSearchList.clear();
                showRecentSearch();
                break;
        }
    }

    /**
     * Reads the JSON array written by saveRecentSearch, taking "searchKeyword" and "searchTime"
     * from each item, with a missing time read as 0. A parse failure is logged and whatever was
     * read so far is still shown.
     */
    private void getRecentSearch() {
        try {
            String recentSearchJson = PrefsHelper.getString(this, RECENT_SEARCH_JSON, null);
            if (AppUtils2.isNotEmpty(recentSearchJson)) {
                JSONArray recentSearchJSONArray = new JSONArray(recentSearchJson);
                for (int i = 0; i < recentSearchJSONArray.length(); i++) {
                    JSONObject searchItem = JsonUtils.optJsonObjectAt(i, recentSearchJSONArray);
                    RecentSearch recentSearch = new RecentSearch();
                    recentSearch.searchKeyword = JsonUtils.optString("searchKeyword", searchItem);
                    recentSearch.searchTime = JsonUtils.getLong("searchTime", searchItem, 0L);
                    recentSearchList.add(recentSearch);
                }
                Collections.sort(recentSearchList);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        doAfterGetRecentSearch();
    }

    /**
     * Stamps the entry with the current time and drops an existing keyword that matches
     * case-insensitively, so re-searching "Shoes" after "shoes" leaves a single entry.
     */
    private void saveRecentSearch(String searchKey) {
        long searchTime = System.currentTimeMillis();
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.searchKeyword = searchKey.replaceAll("\\+", " ");
        recentSearch.searchTime = searchTime;
        // The loop breaks straight after the removal, which avoids a
        // ConcurrentModificationException from the for-each iterator.
        for (RecentSearch recentKey : recentSearchList) {
            if (recentKey.searchKeyword.equalsIgnoreCase(recentSearch.searchKeyword)) {
                recentSearchList.remove(recentKey);
                break;
            }
        }
        // With exactly five entries and a new keyword, the entry at index 4 is removed before
        // appending, so the count stays at five; after a duplicate removal the list holds four and
        // nothing is removed.
        if (recentSearchList.size() == 5) {
            recentSearchList.remove(4);
        }
        recentSearchList.add(recentSearch);
        String jsonString = new Gson().toJson(recentSearchList);
        PrefsHelper.putString(this, RECENT_SEARCH_JSON, jsonString);
    }

    /**
     * Preference key shared by the read, the write and the clear action.
     */
    private static final String RECENT_SEARCH_JSON = "recent_search_json";

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after super.onBackPressed, which may already have started
        // finishing the activity.
        super.onBackPressed();
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before destruction so it does not stay open over the previous screen.
        AppUtils2.hideKeyboard(this);
        super.onDestroy();
    }
}
