/*
 * Builds the filter part of a product-listing request from the user's filter selections, and maps
 * product badge codes to drawable names and headings. getFilterString walks two lists of filter
 * groups, one for attributes and one for categories. It merges each selected item into the output
 * and removes both selected and deselected items from the previously applied filter string, so
 * only pairs that no listed item covers are carried over. In tracking mode it produces a
 * comma-separated analytics string instead. getSplitString is the helper that removes one
 * key=value pair from an ampersand-joined string.
 */
package com.veldania.utils;

import android.content.Context;
import android.net.Uri;

import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetProductHelperBean;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * <p>
 * This class is resposible to do utility work for PLP module.
 * </p>
 */
public class PLPUtils {
    @SuppressWarnings("unused")
    private final static String TAG = PLPUtils.class.getName();

    /**
     * Set once by the constructor, from the Context of the first getInstance call.
     */
    private Context mContext;

    private static PLPUtils plpUtils;

    private PLPUtils(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance; later calls return that instance and ignore their
     * context argument.
     */
    public static PLPUtils getInstance(Context context) {
        if (plpUtils == null) {
            plpUtils = new PLPUtils(context);
        }
        return plpUtils;
    }

    /**
     * With trackingfilter false, the result is "&key=id" pairs for the selected items, then the
     * leftover pairs of the previous filter string, then "&fsrc=" with the accumulated source
     * keys, so it begins with "&" whenever anything was added. With trackingfilter true, only the
     * tracking entries are returned, and leftovers and fsrc are left out. Each group's filterCount
     * is overwritten with its number of selected items.
     */
    public String getFilterString(ArrayList<FilterKeyBean> mKeyItems, ArrayList<FilterKeyBean> mCategoryItems,
                                  boolean trackingfilter,
                                  GetProductHelperBean getProductHelperbean) {
        String filter_Request_String = "";
        String fsrcTemp = null;
        String filterString = null;
        try {
            // If decoding fails, filterString stays null, and every later step that edits it is
            // skipped.
            filterString = URLDecoder.decode(getProductHelperbean.filterString, "UTF-8");
        } catch (Exception ignore) {
        }
        try {
            if (AppUtils2.isNotEmpty(filterString)) {
                // The "?" prefix lets Uri.parse read the string as a query, so the fsrc parameter
                // can be looked up by name.
                String filterFsrcUri = "?" + filterString;
                Uri filterFsrcValues = Uri.parse(filterFsrcUri);
                if (AppUtils2.isNotEmpty(filterFsrcValues.getQueryParameter("fsrc"))) {
                    fsrcTemp = Uri.parse(filterFsrcUri).getQueryParameter("fsrc");
                    // The fsrc pair is removed here and its value kept in fsrcTemp, so it is
                    // appended once at the end, extended with the source keys of groups that have
                    // selections.
                    filterString = filterString.replace("&fsrc=" + fsrcTemp, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks that the current group contributed a selected item, so that group's fsrcKey is
        // added after its loop; it is reset after each group that set it.
        boolean fsrcIsFilled = false;
        if (AppUtils2.isNotEmpty(mKeyItems)) {
            for (FilterKeyBean mkey : mKeyItems) {
                ArrayList<MetacategoriesBean> mItems = mkey.filterItemList;
                int mCount = 0;
                if (AppUtils2.isNotEmpty(mItems)) {
                    for (int i = 0; i < mItems.size(); i++) {
                        MetacategoriesBean mItem = mItems.get(i);
                        String mItemID;
                        try {
                            // The decoded id is used only to match pairs in the decoded
                            // filterString, while the raw id is what goes into the output; if
                            // decoding throws, the raw id is used for both.
                            mItemID = URLDecoder.decode(mItem.id, "UTF-8");
                        } catch (Exception e) {
                            mItemID = mItem.id;
                        }
                        if (mItem.isSelected) {
                            if (trackingfilter) {
                                // Tracking entries are comma-joined, each shaped as
                                // Filter|group;category@@#@@trackingId-trackingType-id.
                                if (AppUtils2.isNotEmpty(filter_Request_String)) {
                                    filter_Request_String += ",Filter|" + mkey.filterName + ";" + mItem.categoryName + "@@#@@" + mItem.digital_tracking_id + "-" + mItem.digital_tracking_type + "-" + mItem.id;
                                } else {
                                    filter_Request_String = "Filter|" + mkey.filterName + ";" + mItem.categoryName + "@@#@@" + mItem.digital_tracking_id + "-" + mItem.digital_tracking_type + "-" + mItem.id;
                                }
                            } else {
                                if (AppUtils2.isNotEmpty(filterString)) {
                                    try {
                                        // Removing the selected pair from the previous string
                                        // keeps it from appearing twice once the leftovers are
                                        // appended at the end.
                                        filterString = getSplitString(filterString, mkey.filterKey + "=" + mItemID);
                                        try {
                                            // getSplitString puts a leading "&" before every kept
                                            // segment, so the first one is stripped here.
                                            if (AppUtils2.isNotEmpty(filterString) && filterString.startsWith("&")) {
                                                filterString = filterString.substring(1);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } catch (Exception e) {
                                    }
                                    filter_Request_String += "&" + mkey.filterKey + "=" + mItem.id;
                                    mCount++;
                                } else {
                                    filter_Request_String += "&" + mkey.filterKey + "=" + mItem.id;
                                    mCount++;
                                }
                                fsrcIsFilled = true;
                            }
                        } else {
                            // Deselected items are removed from the previous string as well, so a
                            // pair the user turned off is not carried over among the leftovers.
                            try {
                                if (AppUtils2.isNotEmpty(filterString)) {
                                    String filterItem = mkey.filterKey + "=" + mItemID;
                                    filterString = getSplitString(filterString, filterItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // In tracking mode mCount never increments, so every group's count becomes 0.
                mkey.filterCount = mCount;
                if (fsrcIsFilled) {
                    if (fsrcTemp != null) {
                        // contains is a substring test, so a key that is already part of the fsrc
                        // value is not added again.
                        if (!fsrcTemp.contains(mkey.fsrcKey)) {
                            fsrcTemp += "," + mkey.fsrcKey;
                        }
                    } else {
                        fsrcTemp = mkey.fsrcKey;
                    }
                    fsrcIsFilled = false;
                }
            }
        }
        if (AppUtils2.isNotEmpty(mCategoryItems) || trackingfilter) {
            if (AppUtils2.isNotEmpty(mCategoryItems)) {
                // Becomes true at the first selected category item and is never reset inside this
                // loop.
                boolean fsrcIsCategory = false;
                for (FilterKeyBean mkey : mCategoryItems) {
                    ArrayList<MetacategoriesBean> mItems = mkey.filterItemList;
                    int mCount = 0;
                    if (AppUtils2.isNotEmpty(mItems)) {
                        for (int i = 0; i < mItems.size(); i++) {
                            MetacategoriesBean mItem = mItems.get(i);
                            String mItemID;
                            try {
                                mItemID = URLDecoder.decode(mItem.id, "UTF-8");
                            } catch (Exception e) {
                                mItemID = mItem.id;
                            }
                            if (mItem.isSelected) {
                                if (trackingfilter) {
                                    if (AppUtils2.isNotEmpty(filter_Request_String)) {
                                        filter_Request_String += ",Filter|" + mkey.filterName + ";" + mItem.categoryName + "@@#@@" + mItem.digital_tracking_id + "-" + mItem.digital_tracking_type + "-" + mItem.id;
                                    } else {
                                        filter_Request_String = "Filter|" + mkey.filterName + ";" + mItem.categoryName + "@@#@@" + mItem.digital_tracking_id + "-" + mItem.digital_tracking_type + "-" + mItem.id;
                                    }
                                } else {
                                    filter_Request_String += "&" + mkey.filterKey + "=" + mItem.id;
                                    mCount++;
                                    if (!fsrcIsCategory) {
                                        fsrcIsCategory = true;
                                    }
                                    fsrcIsFilled = true;
                                }
                            } else {
                                try {
                                    if (AppUtils2.isNotEmpty(filterString)) {
                                        String filterItem = mkey.filterKey + "=" + mItemID;
                                        filterString = getSplitString(filterString, filterItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    mkey.filterCount = mCount;
                    // Category groups add the literal "category" to fsrc rather than their own
                    // fsrcKey, and there is no contains check here.
                    if (fsrcIsCategory && fsrcIsFilled) {
                        if (fsrcTemp != null) {
                            fsrcTemp += ",category";
                        } else {
                            fsrcTemp = "category";
                        }
                        fsrcIsFilled = false;
                    }
                }
            }
        }
        if (!trackingfilter) {
            if (AppUtils2.isNotEmpty(filterString)) {
                // Example: previous "brand=nike&size=m&fsrc=brand", with only a brand group whose
                // item nike is selected. fsrc "brand" is lifted out and "brand=nike" is removed,
                // which leaves "size=m". The result is "&brand=nike&size=m&fsrc=brand" when that
                // group's fsrcKey is "brand".
                filter_Request_String += "&" + filterString;
            }
            if (AppUtils2.isNotEmpty(fsrcTemp)) {
                filter_Request_String += "&fsrc=" + fsrcTemp;
            }
        }
        return filter_Request_String;
    }

    /**
     * Maps a badge code, compared case-insensitively, to a drawable resource name; any other
     * value, null included, is returned unchanged.
     */
    public static String getDrawableName(String title) {
        String image;
        if ("UBX".equalsIgnoreCase(title)) {
            image = "plp_unboxed_tag";
        } else if ("RFB".equalsIgnoreCase(title)) {
            image = "plp_refurbished_tag";
        } else if ("S_RN".equalsIgnoreCase(title)) {
            image = "surety_renew";
        } else if ("STY".equalsIgnoreCase(title)) {
            image = "plp_badge_surety";
        } else if ("E_Y".equalsIgnoreCase(title)) {
            image = "plp_badge_exclusive";
        } else if ("IMP".equalsIgnoreCase(title)) {
            image = "ic_pdp_imported";
        } else if ("INTLS".equalsIgnoreCase(title)) {
            image = "intern_plp";
        } else if ("MIND".equalsIgnoreCase(title)) {
            image = "ic_made_in_india";
        } else {
            image = title;
        }
        return image;
    }

    /**
     * Maps a badge code, case-insensitively, to a display heading; codes without a heading here,
     * such as S_RN, STY and MIND, and null, all give an empty string.
     */
    public static String getHeadingName(String title) {
        if ("UBX".equalsIgnoreCase(title)) {
            title = "Unboxed";
        } else if ("RFB".equalsIgnoreCase(title)) {
            title = "Refurbished";
        } else if ("E_Y".equalsIgnoreCase(title)) {
            title = "Exclusive";
        } else if ("IMP".equalsIgnoreCase(title)) {
            title = "Imported";
        } else if ("INTLS".equalsIgnoreCase(title)) {
            title = "International Store";
        } else {
            title = "";
        }
        return title;
    }

    /**
     * Drops every "&"-separated segment that equals stringToFilter ignoring case, and drops empty
     * segments too. The contains pre-check is case-sensitive. After a rebuild, each kept segment
     * carries a leading "&": removing "b=2" from "a=1&b=2" gives "&a=1". If the target appears
     * only inside a longer segment, nothing is removed, but the result still gains the leading
     * "&". Any exception returns the input unchanged.
     */
    private String getSplitString(String str, String stringToFilter) {
        try {
            if (!str.contains(stringToFilter)) {
                return str;
            }
            StringBuffer buffer = new StringBuffer();
            String[] items = str.split("&");
            for (int i = 0; i < items.length; i++) {
                if (AppUtils2.isNotEmpty(items[i]) && !stringToFilter.equalsIgnoreCase(items[i])) {
                    buffer.append("&" + items[i]);
                }
            }
            return new String(buffer);
        } catch (Exception ignore) {
        }
        return str;
    }
}
