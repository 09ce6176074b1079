/*
 * Runs a search screen: typing fetches suggestions for the current text, while recent searches
 * (saved in preferences) and trending searches (fetched once) are shown whenever no suggestion
 * list is visible. onCreate wires the input and click listeners, then loads recent searches and
 * requests trending ones. Each way of choosing a search (typed text with Enter, a suggestion, a
 * recent or a trending row) ends in returnResult. returnResult saves the keyword to the recent
 * list, hands the choice back to the caller as result extras and finishes the activity. The
 * suggestion list and the two sections share the screen, so every path that hides one re-evaluates
 * the others.
 */
package com.veldania.activities;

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
import com.veldania.R;
import com.veldania.adapter.SearchSuggestionAdapter;
import com.veldania.bean.TrendingSearch;
import com.veldania.bean.TimestampedItem;
import com.veldania.bean.SelectableOption;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.JsonUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout trendingContainer, recentContainer;
    private View clearButton;
    private View recentSection, trendingSection;
    private EditText searchInput;
    /**
     * Backs the suggestion ListView so onSuggestionClick can map a tapped position back to its
     * option; it is null after the field is cleared.
     */
    private List<SelectableOption> suggestions;
    private ListView suggestionList;
    /**
     * Stays null until the trending request succeeds, which updateTrendingVisibility treats the
     * same as an empty list.
     */
    private List<TrendingSearch> trendingSearches;
    /**
     * Holds at most five entries after saveRecentSearch runs; it mirrors the JSON stored under
     * "recent_search_json".
     */
    private List<TimestampedItem> recentSearches = new ArrayList<>();

    /**
     * Builds one clickable row per recent search and shows the section only when there is at least
     * one entry.
     */
    private void populateRecentSearches() {
        if (recentSearches.size() > 0) {
            String title = getIntent().getStringExtra("title");
            TimestampedItem first;
            // When the caller's title is the no-product-found message, the field is filled with
            // the first recent entry. The text watcher is already attached by then, so this also
            // starts a suggestion fetch for that text.
            if (AppUtils2.isNotEmpty(title) && title.equalsIgnoreCase(getString(R.string.no_product_found))) {
                EditText editText = (EditText) findViewById(R.id.et_search);
                first = recentSearches.get(0);
                editText.setText(first.text);
                editText.setSelection(editText.getText().length());
                findViewById(R.id.iv_clear_search).setVisibility(View.VISIBLE);
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            for (final TimestampedItem recent : recentSearches) {
                View row = inflater.inflate(R.layout.search_suggestion_row1, recentContainer, false);
                TextView textView = (TextView) row.findViewById(R.id.text1);
                textView.setText(recent.text);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SearchActivity.this.onRecentItemClick(recent, view);
                    }
                });
                recentContainer.addView(row);
            }
            recentSection.setVisibility(View.VISIBLE);
        } else {
            recentSection.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new list first, even when it will not be shown, so later clicks index the same
     * list the adapter was built from.
     */
    private void showSuggestions(List<SelectableOption> suggestions) {
        this.suggestions = suggestions;
        // The check on the current input means a response that arrives after the field was emptied
        // does not bring the list back over the recent and trending sections.
        if (suggestions == null || suggestions.size() <= 0 || !AppUtils2.isNotEmpty(searchInput.getText().toString())) {
            suggestionList.setAdapter(null);
            suggestionList.setVisibility(View.GONE);
            updateRecentVisibility();
            updateTrendingVisibility();
            return;
        }
        SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(SearchActivity.this, suggestions, searchInput);
        suggestionList.setAdapter(adapter);
        suggestionList.setVisibility(View.VISIBLE);
        recentSection.setVisibility(View.GONE);
        trendingSection.setVisibility(View.GONE);
    }

    /**
     * Runs after every edit. An empty field resets the suggestion state, and a non-empty field
     * with network and auto-suggest both on triggers a new fetch. Any failure is logged, and the
     * screen keeps its previous state.
     */
    private void onSearchTextChanged() {
        try {
            String query = searchInput.getText().toString().trim();
            if (AppUtils2.isNotEmpty(query)) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                suggestions = null;
                suggestionList.setAdapter(null);
                suggestionList.setVisibility(View.GONE);
                updateRecentVisibility();
                updateTrendingVisibility();
            }
            if (AppUtils2.isNetworkAvailable(this)) {
                // Whitespace-only input is trimmed to "" and so never reaches the network.
                if (!query.equalsIgnoreCase("") && AppConfig.isAutoSuggestEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ServiceUrls.autosuggestUrl);
                    sb.append("&term=");
                    // URLEncoder turns spaces into "+", so "red shoes" is sent as term=red+shoes.
                    sb.append(URLEncoder.encode(query, "UTF-8").replaceAll(" ", "%20"));
                    String url = sb.toString();
                    url = url + "&z=" + AppUtils2.getZettataValue(this);
                    fetchSuggestions(url);
                }
            }
            return;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Rows are added to the container without removing earlier ones, and the section's visibility
     * follows the stored list.
     */
    private void showTrending(List<TrendingSearch> searches) {
        trendingSearches = searches;
        if (searches != null && searches.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (final TrendingSearch search : searches) {
                View row = inflater.inflate(R.layout.search_suggestion_row1, trendingContainer, false);
                ((TextView) row.findViewById(R.id.text1)).setText(search.name);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SearchActivity.this.onTrendingItemClick(search, view);
                    }
                });
                trendingContainer.addView(row);
            }
        }
        updateTrendingVisibility();
    }


    /**
     * Reads the saved JSON array and keeps only entries with non-empty keyword text. The list is
     * then sorted with TimestampedItem's own ordering before it is rendered. A parse failure is
     * logged, and the entries read so far are still shown.
     */
    private void loadRecentSearches() {
        try {
            String json = PrefsHelper.getString(this, "recent_search_json", null);
            if (AppUtils2.isNotEmpty(json)) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = com.veldania.utils.JsonUtils.optJsonObjectAt(i, array);
                    TimestampedItem item = new TimestampedItem();
                    item.text = com.veldania.utils.JsonUtils.optString("searchKeyword", object);
                    item.timestamp = com.veldania.utils.JsonUtils.getLong("searchTime", object, 0L);
                    if (AppUtils2.isNotEmpty(item.text)) {
                        recentSearches.add(item);
                    }
                }
                Collections.sort(recentSearches);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Runs even after an exception, so the recent section's visibility is always set.
        populateRecentSearches();
    }

    /**
     * Without network it only shows a toast and stays open. With network it returns the trimmed
     * text as a plain search.
     */
    private void submitSearch() {
        try {
            if (!AppUtils2.isNetworkAvailable(this)) {
                Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                return;
            }
            String query = searchInput.getText().toString().trim();
            if (query.length() > 0) {
                returnResult(query, false, -1, "-1", false, "", "", "", "");
            }
            // An empty query finishes with no result set, so the caller receives the default
            // cancelled result.
            AppUtils2.hideKeyboard(this);
            finish();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * The listener supplies the parser for the raw response and hands the parsed list to
     * showSuggestions.
     */
    private void fetchSuggestions(final String url) {
        TokenRequester.Listener<List<SelectableOption>> listener =
                new TokenRequester.Listener<List<SelectableOption>>() {
                    @Override
                    public void onSuccess(List<SelectableOption> result) {
                        showSuggestions(result);
                    }

                    @Override
                    public List<SelectableOption> parseResponse(String raw) {
                        return parseSuggestions(raw);
                    }

                    // A failed fetch changes nothing, so whatever list is already on screen stays
                    // there.
                    @Override
                    public void onError(VolleyError error) {
                    }
                };
        new TokenRequester<>(this, listener).fetch(url);
    }

    private void fetchTrending() {
        TokenRequester.Listener<List<TrendingSearch>> listener =
                new TokenRequester.Listener<List<TrendingSearch>>() {
                    @Override
                    public void onSuccess(List<TrendingSearch> result) {
                        showTrending(result);
                    }

                    @Override
                    public List<TrendingSearch> parseResponse(String raw) {
                        return parseTrending(raw);
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }                };
        new TokenRequester<>(this, listener).fetch(ServiceUrls.searchTrendingsMobileUrl);
    }

    /**
     * Turns the raw JSON array into options. An unparseable response is logged and yields the
     * entries parsed before the failure, possibly none, rather than null.
     */
    private List<SelectableOption> parseSuggestions(String raw) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = com.veldania.utils.JsonUtils.optJsonObjectAt(i, array);
                SelectableOption option = new SelectableOption();
                option.id = com.veldania.utils.JsonUtils.optString("id", object);
                option.value = com.veldania.utils.JsonUtils.optString("value", object);
                // strip the leading pair of zero-width spaces
                if (option.value != null) {
                    option.value = option.value.replaceFirst("\u200b\u200b", "");
                }
                // Options with an id get their label stripped of the zero-width pair like the
                // value. Options without an id only have their label trimmed.
                if (AppUtils2.isNotEmpty(option.id)) {
                    option.label = com.veldania.utils.JsonUtils.optString("label", object);
                    if (option.label != null) {
                        option.label = option.label.replaceFirst("\u200b\u200b", "");
                    }

                } else {
                    option.label = com.veldania.utils.JsonUtils.optString("label", object);
                    if (option.label != null) {
                        option.label = option.label.trim();
                    }

                }
                option.filter = com.veldania.utils.JsonUtils.optString("filter", object);
                option.referral = com.veldania.utils.JsonUtils.optString("referral", object);
                option.suggestionType = com.veldania.utils.JsonUtils.optString("suggestion_type", object);
                arrayList.add(option);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return arrayList;
    }

    /**
     * Reads response.objects. A missing object or array, or a parse error, leads to an empty list.
     */
    private List<TrendingSearch> parseTrending(String raw) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray array = com.veldania.utils.JsonUtils.getJsonArray("objects", com.veldania.utils.JsonUtils.getJsonObject("response", new JSONObject(raw)));
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = com.veldania.utils.JsonUtils.optJsonObjectAt(i, array);
                    TrendingSearch search = new TrendingSearch();
                    search.name = com.veldania.utils.JsonUtils.optString("name", object);
                    search.seoName = com.veldania.utils.JsonUtils.optString("seo_name", object);
                    search.imageUrl = com.veldania.utils.JsonUtils.optString("image_url", object);
                    search.objectId = com.veldania.utils.JsonUtils.optString("object_id", object);
                    search.objectType = com.veldania.utils.JsonUtils.optString("object_type", object);
                    search.url = com.veldania.utils.JsonUtils.optString("url", object);
                    arrayList.add(search);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return arrayList;
    }

    private void onRecentItemClick(TimestampedItem item, View view) {
        // Recent picks are marked is_recent_result and carry no category id (-1).
        returnResult(item.text, false, -1, "-1", true, "", "", "", "");
    }

    private void onTrendingItemClick(TrendingSearch search, View view) {
        // Trending picks return the seo name as the search string, with the object's id, url and
        // type. The url is placed in the seo_name extra.
        returnResult(search.seoName, true, -1, search.objectId, false, "", "", search.url, search.objectType);
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acting only on the down event submits once per key press, and returning true consumes
        // it.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER)) {
            return false;
        }
        submitSearch();
        return true;
    }

    /**
     * Returns the tapped suggestion: its value is URL-encoded, and the typed text, filter and id
     * are passed along. For a suggestion_type of "referral", its referral value is sent as
     * seo_name.
     */
    private void onSuggestionClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            String seoName = "";
            String autoSuggestInput = "";
            // The bounds check keeps a tap on a stale row from indexing past the current list.
            if (position < suggestions.size()) {
                if (!AppUtils2.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                    return;
                }
                String value = suggestions.get(position).value;
                // An empty value returns nothing and leaves the screen open.
                if (value.length() > 0) {
                    String searchString = URLEncoder.encode(value, "UTF-8");
                    try {
                        autoSuggestInput = searchInput.getText().toString().trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (suggestions.get(position).suggestionType.equalsIgnoreCase("referral")) {
                        seoName = suggestions.get(position).referral;
                    }
                    returnResult(searchString, false, position, suggestions.get(position).id, false, autoSuggestInput, suggestions.get(position).filter, seoName, "");
                }
                AppUtils2.hideKeyboard(this);
                // The tapped position is stored under the preference key "-1".
                PrefsHelper.putInt(this, "-1", position);
            }
        } catch (Exception e2) {
            LogUtils.logException(e2);
        }
    }

    /**
     * Adds the keyword to the in-memory recent list and rewrites the whole saved JSON array. Null
     * or empty keywords are ignored.
     */
    private void saveRecentSearch(String keyword) {
        if (keyword != null && !keyword.isEmpty()) {
            long currentTimeMillis = System.currentTimeMillis();
            TimestampedItem item = new TimestampedItem();
            // Suggestion values arrive URL-encoded, so "red+shoes" is saved as "red shoes". If
            // that leaves nothing meaningful, the raw keyword is kept.
            item.text = keyword.replaceAll("\\+", " ");
            if (!AppUtils2.isNotEmpty(item.text)) {
                item.text = keyword;
            }
            item.timestamp = currentTimeMillis;
            // A case-insensitive duplicate is removed so the keyword appears once. Breaking right
            // after the removal avoids iterating a list that was just modified.
            for (TimestampedItem saved : recentSearches) {
                if (saved.text != null && saved.text.equalsIgnoreCase(item.text)) {
                    recentSearches.remove(saved);
                    break;
                }
            }
            // With five entries already stored, the one at index 4 is dropped before appending,
            // which keeps the list at five.
            if (recentSearches.size() == 5) {
                recentSearches.remove(4);
            }
            recentSearches.add(item);
            try {
                JSONArray array = new JSONArray();
                for (TimestampedItem saved : recentSearches) {
                    if (AppUtils2.isNotEmpty(saved.text)) {
                        JSONObject entry = new JSONObject();
                        entry.put("searchKeyword", saved.text);
                        entry.put("searchTime", saved.timestamp);
                        array.put(entry);
                    }
                }
                // The rewrite runs after each change, so the stored JSON always matches
                // recentSearches.
                PrefsHelper.putString(this, "recent_search_json", array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single exit for every selection: it saves the search, sets RESULT_OK with all selection
     * details as extras, hides the keyboard and finishes.
     */
    private void returnResult(String searchString, boolean isTrending, int position, String categoryId, boolean isRecent, String autoSuggestInput, String filter, String seoName, String objectType) {
        // This runs before the result is built, so the saved list already includes the keyword
        // when the caller resumes.
        saveRecentSearch(searchString);

        Intent intent = new Intent();
        intent.putExtra("search_string", searchString);
        intent.putExtra("is_trending_result", isTrending);
        intent.putExtra("is_recent_result", isRecent);
        intent.putExtra("auto_suggest_pos", position);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("AUTO_SUGGEST_INPUT", autoSuggestInput);
        intent.putExtra("filter", filter);
        intent.putExtra("seo_name", seoName);
        intent.putExtra("object_type", objectType);
        setResult(RESULT_OK, intent);
        AppUtils2.hideKeyboard(this);
        finish();
    }

    private void updateRecentVisibility() {
        if (recentSearches.size() > 0) {
            recentSection.setVisibility(View.VISIBLE);
        } else {
            recentSection.setVisibility(View.GONE);
        }
    }

    private void updateTrendingVisibility() {
        if (trendingSearches != null && trendingSearches.size() > 0) {
            trendingSection.setVisibility(View.VISIBLE);
        } else {
            trendingSection.setVisibility(View.GONE);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Back closes the screen with no result. The clear icon empties the field and the suggestions.
     * The clear text control also deletes every saved recent search. Other ids do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.iv_back) {
            if (id != R.id.iv_clear_search) {
                if (id == R.id.tv_clear) {
                    ((EditText) findViewById(R.id.et_search)).getText().clear();
                    PrefsHelper.remove(this, "recent_search_json");
                    // Rows already added to the container stay, but the section is hidden because
                    // the list is now empty.
                    recentSearches.clear();
                    updateRecentVisibility();
                }
                return;
            }
            EditText editText = (EditText) findViewById(R.id.et_search);
            editText.getText().clear();
            suggestions = null;
            suggestionList.setAdapter(null);
            suggestionList.setVisibility(View.GONE);
            updateRecentVisibility();
            updateTrendingVisibility();
            return;
        }
        AppUtils2.hideKeyboard(this);
        finish();
    }

    /**
     * Finds the views and fills the field from a caller-supplied title. It then attaches the
     * listeners and starts both data loads.
     */
    public void onCreate(Bundle bundle) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(bundle);
        setContentView(R.layout.fragment_search);
        try {
            AppUtils.setElevationAndHideOther(findViewById(R.id.rl_toolbar), findViewById(R.id.view_layout_seperator_downward), 14.0f);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        recentContainer =  findViewById(R.id.ll_recent);
        trendingContainer = findViewById(R.id.ll_trending);
        suggestionList =  findViewById(R.id.listView);
        searchInput =  findViewById(R.id.et_search);
        searchInput.setHint(PrefsHelper.getString(this, "search_input_hint_text", getString(R.string.what_are_you_looking)));
        clearButton =  findViewById(R.id.iv_clear_search);
        recentSection =  findViewById(R.id.rl_recent);
        trendingSection =  findViewById(R.id.rl_trending);

        // The title is set before the text watcher is attached, so this prefill does not trigger a
        // suggestion fetch.
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("title");
            if (AppUtils2.isNotEmpty(title) && !title.equalsIgnoreCase(getString(R.string.no_product_found))) {
                searchInput.setText(title.toLowerCase());
                searchInput.setSelection(searchInput.getText().length());
                clearButton.setVisibility(View.VISIBLE);
            }
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                onSearchTextChanged();
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        searchInput.setOnKeyListener((view, keyCode, keyEvent) -> onSearchKey(view, keyCode, keyEvent));
        findViewById(R.id.iv_clear_search).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        suggestionList.setOnItemClickListener((adapterView, view, position, id) -> onSuggestionClick(adapterView, view, position, id));
        // Loading recent searches runs after the watcher exists, so a no-product-found prefill
        // does start a fetch.
        loadRecentSearches();
        fetchTrending();
    }

    protected void onDestroy() {
        AppUtils2.hideKeyboard(this);
        super.onDestroy();
    }

}
