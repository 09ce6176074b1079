/*
 * Adapter for a page's feed of sections: one row per section, followed by one row per upsell
 * block. A row's type comes from the section's seller key and decides both how its items load and
 * which row adapter shows them. Items are fetched on first bind and cached in loadedItems under
 * the section's getImageUrl value. Every answer, even a failure, stores a list and rebinds the
 * matching rows through notifySection. release stops those rebinds, refreshViews resumes them and
 * reloads recently viewed rows, and onDataSetUpdated drops the whole cache.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.PersonalizeUpSellingAdapter;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.home.ProductDetail;
import com.veldania.network.TokenRequester;
import com.veldania.parser.HomeParser;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PlpApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Rows of a mobile_page feed (home, category landing, CluesBucks, PDP, wishlist and tracking pages).
 * Each section parsed by HomeParser.parseHomeSections is one row, shown by the row adapter of its
 * display type. A row loads its items once from the section's api_url; recently viewed rows read
 * the local store, and upsell rows come from addUpsell.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative, so it stays apart from the section types handled below, which are all positive.
     */
    private static final int TYPE_UPSELL = -2;

    private final Activity activity;
    private final List<ProductDetail> sections;
    private final List<PersonalizeUpSellResBean> upsells = new ArrayList<>();
    /**
     * One list per section key. A present entry, even an empty one, means the row has finished
     * loading; a missing one means it has not loaded yet.
     */
    private final Map<String, List<?>> loadedItems = new HashMap<>();
    private final String pageName;
    /**
     * Set by release and cleared only by refreshViews.
     */
    private boolean released;
    private String tagId;
    private String tagName;

    public HomeAdapter(Activity activity, List<ProductDetail> sections, Fragment fragment, int groupPosition, boolean refresh,
                       String categoryName, boolean fromHome, int categoryId, String pageName, boolean trackSections,
                       Map<String, String> abResultMap) {
        this.activity = activity;
        // The caller's list is held as is, so changes made to it need onDataSetUpdated to reload
        // the rows.
        this.sections = sections != null ? sections : new ArrayList<>();
        this.pageName = pageName;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public View sectionContainer;
        public TextView titleView;
        public TextView emptyView;
        public RecyclerView recyclerView;
        public TextView reviewTitleView;
        public RecyclerView reviewListView;

        SectionViewHolder(View view) {
            super(view);
            container = (ViewGroup) view;
            sectionContainer = view.findViewById(R.id.ll_section);
            titleView = (TextView) view.findViewById(R.id.tv_section_title);
            emptyView = (TextView) view.findViewById(R.id.tv_section_empty);
            recyclerView = (RecyclerView) view.findViewById(R.id.rv_section);
            reviewTitleView = (TextView) view.findViewById(R.id.tv_review_title);
            reviewListView = (RecyclerView) view.findViewById(R.id.rv_reviews);
        }
    }

    @Override
    public int getItemCount() {
        // Upsell rows always come after every section row.
        return sections.size() + upsells.size();
    }

    /**
     * The display type id of the section, or TYPE_UPSELL for the rows added by addUpsell.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= sections.size()) {
            return TYPE_UPSELL;
        }
        ProductDetail section = sections.get(position);
        // A section without a seller gets type 0, which showItems sends to DealsImageAdapter.
        return section.getSeller() != null ? NumberUtils.parseIntOrZero(section.getSeller().getKey()) : 0;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_home_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder(view);
        // Every row type shares this layout and layout manager; only the adapter set at bind time
        // differs.
        AppUtils.setRecyclerLayoutManager(activity, holder.recyclerView, 1);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SectionViewHolder holder = (SectionViewHolder) viewHolder;
        int type = getItemViewType(position);
        // Holders are reused across row types, so these views are reset on every bind.
        holder.emptyView.setVisibility(View.GONE);
        holder.reviewTitleView.setVisibility(View.GONE);
        holder.reviewListView.setVisibility(View.GONE);
        if (type == TYPE_UPSELL) {
            // Example: with five sections, position 6 shows upsells.get(1).
            PersonalizeUpSellResBean upsell = upsells.get(position - sections.size());
            holder.titleView.setText(upsell.message);
            holder.recyclerView.setAdapter(new PersonalizeUpSellingAdapter(activity, upsell, null));
            return;
        }
        ProductDetail section = sections.get(position);
        // header_text is the row title; a section without one falls back to its own title.
        String title = AppUtils2.isNotEmpty(section.getDiscount()) ? section.getDiscount() : section.getLink();
        holder.titleView.setText(title);
        holder.titleView.setVisibility(AppUtils2.isNotEmpty(title) ? View.VISIBLE : View.GONE);
        // Rows that share the same key share one cached list.
        List<?> items = loadedItems.get(section.getImageUrl());
        // Types 14 and 18 read the recently viewed store instead of the section's api_url.
        if (type == 14 || type == 18) {
            if (items == null) {
                holder.recyclerView.setAdapter(null);
                loadRecentlyViewed(section.getImageUrl());
                // Read again because loadRecentlyViewed stores an empty list at once when the
                // store is empty. Otherwise the row stays blank until the answer arrives and
                // rebinds it.
                items = loadedItems.get(section.getImageUrl());
                if (items == null) {
                    return;
                }
            }
            holder.recyclerView.setAdapter(new RecentlyViewedAdapter(activity, type, position, title, pageName, "Home", (ArrayList) items));
            // An empty store hides the whole section.
            holder.sectionContainer.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        if (items != null) {
            showItems(holder, section, type, position, title, items);
        } else {
            // Clears any adapter a reused holder carries from another row while the fetch runs.
            holder.recyclerView.setAdapter(null);
            loadItems(section, type);
            // loadItems fills the cache at once only when the section has no api_url, and
            // showItems then hides the row.
            items = loadedItems.get(section.getImageUrl());
            if (items != null) {
                showItems(holder, section, type, position, title, items);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showItems(SectionViewHolder holder, ProductDetail section, int type, int position, String title, List<?> items) {
        // A failed, empty or missing load ends up here and hides the row.
        if (items.isEmpty()) {
            holder.sectionContainer.setVisibility(View.GONE);
            return;
        }
        holder.sectionContainer.setVisibility(View.VISIBLE);
        // Example: a key of "42" gives sectionId 42 for the row adapters below.
        int sectionId = NumberUtils.parseIntOrZero(section.getImageUrl());
        RecyclerView.Adapter<?> rowAdapter;
        // The item casts are unchecked, so types 30 and 102 must match the dynamic-product parsing
        // in loadItems; every other type receives deals. Example: type 54 uses ShopByPriceAdapter,
        // and any unlisted type, 0 included, uses DealsImageAdapter.
        switch (type) {
            case 30:
            case 102:
                rowAdapter = new DynamicProductAdapter2(activity, (List) items, type, position, title, pageName, "Home");
                break;
            case 53:
            case 54:
            case 55:
            case 89:
                rowAdapter = new ShopByPriceAdapter(activity, (List) items, type, sectionId, pageName, title, "Home");
                break;
            case 21:
            case 23:
            case 26:
            case 108:
                rowAdapter = new DealsAdapter(activity, (List) items, type, sectionId, pageName, title, title);
                break;
            case 2:
            case 3:
            case 4:
            case 17:
            case 92:
            case 1001:
                rowAdapter = new DealsStripAdapter(activity, (List) items, type, sectionId, pageName, title, section.getLabel());
                break;
            case 31:
            case 56:
                rowAdapter = new HomeDealsAdapter(activity, (List) items, type, position, title, pageName, "Home");
                break;
            default:
                rowAdapter = new DealsImageAdapter(activity, (List) items, type, sectionId, pageName, title, "Home");
                break;
        }
        holder.recyclerView.setAdapter(rowAdapter);
    }

    /**
     * Fetches the section's items from its api_url. Product rows (30, 102) are parsed as dynamic
     * products, the others as deals. A failed or empty answer leaves the row hidden.
     */
    private void loadItems(final ProductDetail section, final int type) {
        final String key = section.getImageUrl();
        // With no api_url there is nothing to fetch; an empty list is cached, so the row hides and
        // is never requested again.
        if (!AppUtils2.isNotEmpty(section.getLabel())) {
            loadedItems.put(key, new ArrayList<>());
            return;
        }
        TokenRequester<List<?>> requester = new TokenRequester<>(activity, new TokenRequester.Listener<List<?>>() {
            @Override
            public List<?> parseResponse(String response) throws org.json.JSONException {
                JSONArray array = new JSONArray(response);
                // Must agree with the switch in showItems, which picks the adapter from the same
                // type.
                return (type == 30 || type == 102) ? HomeParser.parseDynamicProducts(array, false) : HomeParser.parseDeals(array, false);
            }

            @Override
            public void onSuccess(List<?> items) {
                // A null result is stored as empty, so the row counts as loaded and hides.
                loadedItems.put(key, items != null ? items : new ArrayList<>());
                notifySection(key);
            }

            @Override
            public void onError(VolleyError error) {
                // Failures are cached too, so the row is not fetched again until onDataSetUpdated
                // clears the cache.
                loadedItems.put(key, new ArrayList<>());
                notifySection(key);
            }
        });
        requester.setMethod(Request.Method.GET);
        // tag_id is appended with an ampersand, so the api_url must already carry a query;
        // "?limit=10", for example, becomes "?limit=10&tag_id=7". The cache is not keyed by tag,
        // so setTagDetails must come before the rows load.
        requester.fetch(tagId != null ? section.getLabel() + "&tag_id=" + tagId : section.getLabel());
    }

    /**
     * A recently viewed row shows the products of the local store, fetched by id the way
     * RecentlyViewedFragment does (at most 10). The store keeps product_id under title.
     */
    private void loadRecentlyViewed(final String key) {
        StringBuilder ids = new StringBuilder();
        // Takes at most the first 10 stored products, in store order. Example: titles 11, 12 and
        // 13 give "11,12,13".
        for (int i = 0; AppConfig.products != null && i < AppConfig.products.size() && i < 10; i++) {
            ids.append(i == 0 ? "" : ",").append(AppConfig.products.get(i).getTitle());
        }
        if (ids.length() == 0) {
            loadedItems.put(key, new ArrayList<>());
            return;
        }
        PlpApiClient.getInstance().fetchProductById(activity, ids.toString(), (plpApiBean, status) -> {
            // A missing answer also stores an empty list, so the row hides rather than loading
            // again.
            loadedItems.put(key, plpApiBean != null && plpApiBean.products != null ? plpApiBean.products : new ArrayList<>());
            notifySection(key);
        });
    }

    private void notifySection(String key) {
        // The answer is cached before this check, so refreshViews later shows it without a new
        // fetch.
        if (released) {
            return;
        }
        for (int i = 0; i < sections.size(); i++) {
            // Every section with this key is redrawn, since rows that share a key share one list.
            if (key != null && key.equals(sections.get(i).getImageUrl())) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Redraws every row; recently viewed rows pick up the current local store.
     */
    public void refreshViews() {
        released = false;
        for (ProductDetail section : sections) {
            int type = section.getSeller() != null ? NumberUtils.parseIntOrZero(section.getSeller().getKey()) : 0;
            if (type == 14 || type == 18) {
                // Only recently viewed entries are dropped, so those rows reload from the current
                // store while other rows keep their cached items.
                loadedItems.remove(section.getImageUrl());
            }
        }
        notifyDataSetChanged();
    }

    public void onDataSetUpdated() {
        // Forces every row, failed ones included, to fetch again on its next bind.
        loadedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds one "because you viewed" row per upsell block that has products.
     */
    public void addUpsell(PersonalizeUpSellParentBean upSellParentBean) {
        // Replaces earlier upsell rows rather than adding to them; a null item list leaves no
        // upsell rows.
        upsells.clear();
        if (upSellParentBean.items != null) {
            upsells.addAll(upSellParentBean.items);
        }
        notifyDataSetChanged();
    }

    /**
     * The hashtag of a hashtag page: its rows load the items of that tag.
     */
    public void setTagDetails(String tagId, String tagName) {
        this.tagId = tagId;
        // Only tagId is used in request URLs, by loadItems.
        this.tagName = tagName;
    }

    /**
     * Answers that arrive after release no longer redraw rows, until refreshViews.
     */
    public void release() {
        released = true;
    }
}
