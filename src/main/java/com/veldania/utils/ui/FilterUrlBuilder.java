/*
 * Turns the user's filter choices on a product listing into the filter string sent with the next
 * product request, and maps badge codes to drawables and labels. buildFilterQuery starts from the
 * helper's existing filterString and pulls its fsrc value out. It then walks the selected-filter
 * groups and the category groups, appending each selected item as a key=value pair, while
 * removeFilterParam drops matching pairs from the carried-over string. Groups that contribute
 * pairs may add a source name to the fsrc list, and the leftover carried-over pairs and the fsrc
 * list are appended last. In SEO mode a comma-separated list is built instead and the carried-over
 * string is never appended.
 */
package com.veldania.utils.ui;

import android.net.Uri;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.utils.AppUtils2;

import java.net.URLDecoder;
import java.util.ArrayList;

public class FilterUrlBuilder {

    /**
     * Created on the first getInstance call and reused after that; the class has no other fields,
     * so sharing it carries no state between calls.
     */
    private static FilterUrlBuilder instance;

    private FilterUrlBuilder() {
    }

    public static FilterUrlBuilder getInstance() {
        if (instance == null) {
            instance = new FilterUrlBuilder();
        }
        return instance;
    }

    /**
     * Removes a single `key=value` parameter from the current filter string.
     */
    private String removeFilterParam(String currFilters, String filterToRemove) {
        try {
            String filterString = "";
            // The substring test only decides whether to rebuild; a part is dropped only when it
            // equals the target ignoring case. Rebuilding puts "&" before every kept part, so
            // removing "a=1" from "a=1&b=2" gives "&b=2". A target that is only a prefix, such as
            // "brand=1" in "brand=12", keeps every pair but still adds the leading "&".
            if (currFilters.contains(filterToRemove)) {
                String[] fourParts = currFilters.split("&");

                StringBuffer stringBuffer = new StringBuffer();
                for (String str : fourParts) {
                    // Empty pieces left by doubled or leading "&" fail the isNotEmpty test and are
                    // not copied back.
                    if (AppUtils2.isNotEmpty(str) && !filterToRemove.equalsIgnoreCase(str)) {
                        stringBuffer.append("&");
                        stringBuffer.append(str);
                    }
                }
                filterString = new String(stringBuffer);
            } else {
                filterString = currFilters;
            }
            return filterString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, for example a null currFilters; the input is then
        // returned unchanged.
        return currFilters;
    }

    /**
     * Builds the filter query string from the selected filters and categories.
     * In SEO mode a comma-separated list of "Filter|" entries is built instead.
     */
    public String buildFilterQuery(ArrayList<FilterKeyBean> selected_filterList, ArrayList<FilterKeyBean> Categories_List, boolean fetchProductSeoBool, GetProductHelperBean getProductHelper) {
        // fsrcCheck marks that the group being processed added at least one pair, and fsrc
        // collects the comma-separated source names sent as the fsrc parameter; fsrcCheck is
        // cleared after each group that set it.
        boolean fsrcCheck = false;
        StringBuilder fsrc = null;
        String filters = "";
        String fsrcset = "";
        try {
            // A null helper or a null filterString throws here and leaves fsrcset null, so every
            // later step treats the carried-over string as absent.
            fsrcset = java.net.URLDecoder.decode(getProductHelper.filterString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            fsrcset = null;
        }

        try {
            // The leading "?" lets Uri parse the decoded string as a query so getQueryParameter
            // can read fsrc.
            String finalFsrcSet = "?" + fsrcset;
            Uri uriFsr = Uri.parse(finalFsrcSet);
            if (AppUtils2.isNotEmpty(fsrcset)) {
                if (AppUtils2.isNotEmpty(uriFsr.getQueryParameter("fsrc"))) {
                    String fsrcNew = uriFsr.getQueryParameter("fsrc");
                    if (fsrcNew != null) {
                        fsrc = new StringBuilder(fsrcNew);
                    }
                    // Takes the fsrc pair out of the carried-over string so it is not sent twice;
                    // the match includes the "&" prefix, so "brand=12&fsrc=brand" becomes
                    // "brand=12" with fsrc holding "brand", while an fsrc pair at the very start
                    // is not matched.
                    fsrcset = fsrcset.replace("&fsrc=" + fsrc, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils2.isNotEmpty(selected_filterList)) {
            for (FilterKeyBean fkb : selected_filterList) {
                ArrayList<MetacategoriesBean> tempArray = fkb.filterItemList;
                int countofFilter = 0;
                if (AppUtils2.isNotEmpty(tempArray)) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        MetacategoriesBean catBean = tempArray.get(i);
                        // The decoded id is used only to match pairs in the already-decoded
                        // carried-over string; the raw id is what gets appended to filters. A
                        // failed decode falls back to the raw id.
                        String caticnameA = catBean.id;
                        try {
                            caticnameA = java.net.URLDecoder.decode(catBean.id, "UTF-8");
                        } catch (Exception e) {
                            caticnameA = catBean.id;
                        }
                        if (catBean.isSelected) {
                            // SEO entries have the form
                            // Filter|filterName;categoryName@@#@@trackingId-trackingType-id joined
                            // by commas. This branch neither counts the item nor sets fsrcCheck,
                            // so in SEO mode filterCount stays 0 and no fsrc name is added.
                            if (fetchProductSeoBool) {
                                if (AppUtils2.isNotEmpty(filters)) {
                                    filters += ",Filter|" + fkb.filterName + ";"
                                            + catBean.categoryName + "@@#@@" + catBean.digital_tracking_id
                                            + "-" + catBean.digital_tracking_type + "-" + catBean.id;
                                } else {
                                    filters = "Filter|" + fkb.filterName + ";" + catBean.categoryName
                                            + "@@#@@" + catBean.digital_tracking_id + "-" + catBean.digital_tracking_type + "-"
                                            + catBean.id;
                                }

                            } else {

                                if (AppUtils2.isNotEmpty(fsrcset)) {
                                    try {
                                        // Drops the carried-over copy of this pair, then strips
                                        // the "&" that removeFilterParam puts in front, because
                                        // the final join adds its own "&".
                                        String filterToRemove = fkb.filterKey + "=" + caticnameA;
                                        fsrcset = removeFilterParam(fsrcset, filterToRemove);
                                        if (AppUtils2.isNotEmpty(fsrcset) && fsrcset.startsWith("&")) {
                                            fsrcset = fsrcset.substring(1);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Non-SEO output is a run of &key=id pairs, so a non-empty
                                    // result starts with "&". Example: brand group, id 12
                                    // selected, carried-over "brand=12&price=0-500": fsrcset
                                    // becomes "price=0-500" and filters becomes "&brand=12".
                                    filters = filters + "&" + fkb.filterKey + "=" + catBean.id;
                                } else {
                                    filters = filters + "&" + fkb.filterKey + "="
                                            + catBean.id;
                                }
                                countofFilter++;
                                fsrcCheck = true;
                            }

                        } else {
                            try {
                                if (AppUtils2.isNotEmpty(fsrcset)) {
                                    // Unselected items are also taken out of the carried-over
                                    // string, so a choice cleared in this pass does not come back
                                    // through it; this path does not strip a leading "&".
                                    fsrcset = removeFilterParam(fsrcset, fkb.filterKey + "=" + caticnameA);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } else {
                    countofFilter = 0;
                }
                // Written back on the group so the caller can read how many of its items were
                // selected in this pass.
                fkb.filterCount = countofFilter;

                if (fsrcCheck) {
                    if (fsrc != null) {
                        // A group adds its fsrcKey only when the joined list does not already
                        // contain that text, and a null fsrcKey adds nothing. Example: fsrc
                        // "brand" plus key "price" gives "brand,price".
                        if (fkb.fsrcKey != null && !fsrc.toString().contains(fkb.fsrcKey)) {
                            fsrc.append(",");
                            fsrc.append(fkb.fsrcKey);
                        }
                    } else {
                        if (fkb.fsrcKey != null) {
                            fsrc = new StringBuilder(fkb.fsrcKey);
                        }
                    }
                    fsrcCheck = false;
                }
            }
        }
        // Entered when there are categories or in SEO mode; the else branch runs only for non-SEO
        // requests with no categories and appends the same tail.
        if ((AppUtils2.isNotEmpty(Categories_List) || fetchProductSeoBool)) {
            if (AppUtils2.isNotEmpty(Categories_List)) {
                for (FilterKeyBean fkb : Categories_List) {
                    ArrayList<MetacategoriesBean> tempArray = fkb.filterItemList;
                    int countofFilter = 0;
                    if (AppUtils2.isNotEmpty(tempArray)) {
                        for (int i = 0; i < tempArray.size(); i++) {
                            MetacategoriesBean catBean = tempArray.get(i);
                            String caticnameA = catBean.id;
                            try {
                                caticnameA = java.net.URLDecoder.decode(catBean.id, "UTF-8");
                            } catch (Exception e) {
                                caticnameA = catBean.id;
                            }
                            if (catBean.isSelected) {
                                if (fetchProductSeoBool) {
                                    if (AppUtils2.isNotEmpty(filters)) {
                                        filters += ",Filter|" + fkb.filterName + ";"
                                                + catBean.categoryName + "@@#@@" + catBean.digital_tracking_id
                                                + "-" + catBean.digital_tracking_type + "-" + catBean.id;
                                    } else {
                                        filters = "Filter|" + fkb.filterName + ";"
                                                + catBean.categoryName + "@@#@@" + catBean.digital_tracking_id
                                                + "-" + catBean.digital_tracking_type + "-" + catBean.id;
                                    }

                                } else {
                                    // Selected categories are appended without taking their
                                    // carried-over copy out; only unselected ones are removed
                                    // below.
                                    filters = filters + "&" + fkb.filterKey + "=" + catBean.id;
                                    countofFilter++;
                                    if (!fsrcCheck) {
                                        fsrcCheck = true;
                                    }
                                }

                            } else {
                                try {
                                    if (AppUtils2.isNotEmpty(fsrcset)) {
                                        String filterToRemove = fkb.filterKey + "=" + caticnameA;
                                        fsrcset = removeFilterParam(fsrcset, filterToRemove);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        countofFilter = 0;
                    }
                    fkb.filterCount = countofFilter;
                    if (fsrcCheck) {
                        // Every category group with a selection appends "category" without looking
                        // at what fsrc already holds, so two such groups give
                        // "...,category,category".
                        if (fsrc != null) {
                            fsrc.append(",");
                            fsrc.append("category");
                        } else {
                            fsrc = new StringBuilder("category");
                        }
                        fsrcCheck = false;
                    }
                }
            }
            // Surviving carried-over pairs follow the new pairs and the fsrc list goes last, e.g.
            // "&brand=12&price=0-500&fsrc=brand".
            if (!fetchProductSeoBool) {
                if (AppUtils2.isNotEmpty(fsrcset)) {
                    filters = filters + "&" + fsrcset;
                }
                if (fsrc != null) {
                    if (AppUtils2.isNotEmpty(fsrc.toString())) {
                        filters = filters + "&fsrc=" + fsrc;
                    }
                }
            }
        } else {
            if (!fetchProductSeoBool) {
                if (AppUtils2.isNotEmpty(fsrcset)) {
                    filters = filters + "&" + fsrcset;
                }
                if (AppUtils2.isNotEmpty(fsrc)) {
                    filters = filters + "&fsrc=" + fsrc;
                }
            }
        }
        // Empty when nothing was selected and, outside SEO mode, nothing was carried over.
        return filters;
    }

    /**
     * Matching ignores case across ten codes; a null or unknown code returns 0 instead of a
     * drawable id.
     */
    public static int getBadgeResource(String badgeCode) {
        if ("UBX".equalsIgnoreCase(badgeCode))
            return R.drawable.plp_unboxed_tag;
        else if ("RFB".equalsIgnoreCase(badgeCode))
            return R.drawable.plp_refurbished_tag;
        else if ("S_RN".equalsIgnoreCase(badgeCode))
            return R.drawable.surety_renew;
        else if ("STY".equalsIgnoreCase(badgeCode))
            return R.drawable.plp_badge_surety;
        else if ("E_Y".equalsIgnoreCase(badgeCode))
            return R.drawable.plp_badge_exclusive;
        else if ("IMP".equalsIgnoreCase(badgeCode))
            return R.drawable.ic_pdp_imported;
        else if ("INTLS".equalsIgnoreCase(badgeCode))
            return R.drawable.intern_plp;
        else if ("ASSURED".equalsIgnoreCase(badgeCode))
            return R.drawable.ic_veldania_assured;
        else if ("MIND".equalsIgnoreCase(badgeCode))
            return R.drawable.ic_made_in_india;
        else if ("SURETY".equalsIgnoreCase(badgeCode))
            return R.drawable.ic_veldania_surety;
        return 0;
    }

    /**
     * Only five of the codes known to getBadgeResource have a text label; the others, null and
     * unknown codes yield an empty string.
     */
    public static String getBadgeLabel(String badgeCode) {
        String str = "";
        if ("UBX".equalsIgnoreCase(badgeCode)) {
            str = "Unboxed";
        } else if ("RFB".equalsIgnoreCase(badgeCode)) {
            str = "Refurbished";
        } else if ("E_Y".equalsIgnoreCase(badgeCode)) {
            str = "Exclusive";
        } else if ("IMP".equalsIgnoreCase(badgeCode)) {
            str = "Imported";
        } else if ("INTLS".equalsIgnoreCase(badgeCode)) {
            str = "International Store";
        }
        return str;
    }
}
