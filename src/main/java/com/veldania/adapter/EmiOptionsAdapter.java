/*
 * Drives an expandable list of EMI offers with one group per bank, followed by a final footer
 * group holding the terms text. Each bank group has a single child, which lays out a table of that
 * bank's tenure options; the footer has no children. getGroup and getChild return null for the
 * footer position. The footer's minimum-amount line is read from the int preference
 * emi_min_amount.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.PDP.EmiBankOptionBean;
import com.veldania.bean.PDP.EmiOptionBean;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

public class EmiOptionsAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<EmiOptionBean> listEmiOption;

    public EmiOptionsAdapter(Context context, List<EmiOptionBean> listEmiOption) {

        this.context = context;
        this.listEmiOption = listEmiOption;
    }

    @Override
    public int getGroupCount() {
        // The extra group at index size() is the terms footer.
        return listEmiOption.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each bank has exactly one child, the whole tenure table, rather than one child per
        // tenure. The footer has none.
        if (groupPosition == listEmiOption.size())
            return 0;
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == listEmiOption.size())
            return null;
        return listEmiOption.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == listEmiOption.size())
            return null;
        // The child object is the bank's whole option list, matching the single-child layout.
        return listEmiOption.get(groupPosition).listEmiBankOptions;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Bank rows reuse convertView, which may be a footer view from another position. If
            // the header TextView is missing, the group layout is inflated fresh.
            if (groupPosition != listEmiOption.size()) {
                if (groupPosition < listEmiOption.size()) {
                    String emiBankName = listEmiOption.get(groupPosition).bankName;
                    if (row == null)
                        row = layoutInflater.inflate(R.layout.layout_emi_group, parent, false);
                    TextView tvEmiGroupHeader = (TextView) row.findViewById(R.id.tv_emi_group_header);
                    if (tvEmiGroupHeader == null) {
                        row = layoutInflater.inflate(R.layout.layout_emi_group, parent, false);
                        tvEmiGroupHeader = (TextView) row.findViewById(R.id.tv_emi_group_header);
                    }
                    tvEmiGroupHeader.setText(emiBankName);
                    ImageView ivArrowView = (ImageView) row.findViewById(R.id.iv_group_down_arrow);
                    if (ivArrowView == null) {
                        row = layoutInflater.inflate(R.layout.layout_emi_group, parent, false);
                    }
                    // The arrow points up while the bank's table is expanded and down otherwise.
                    if (isExpanded) {
                        ivArrowView.setImageResource(R.drawable.ic_up_arrow);
                    } else {
                        ivArrowView.setImageResource(R.drawable.ic_down_arrow);
                    }
                }
            } else {
                // The footer is always inflated fresh instead of reusing convertView, which may be
                // a bank group view.
                row = layoutInflater.inflate(R.layout.layout_emi_tnc, parent, false);
                try{
                row.setClickable(false);
                TextView tvEmiTnc3 = (TextView) row.findViewById(R.id.tv_emi_tnc3);
                // Builds the minimum-amount line as the label, a space, the rupee symbol and the
                // stored amount. For example, a stored 3000 appends 3000 after the symbol, and
                // with nothing stored the line shows 0.
                String tnc3 = context.getString(R.string.emi_tnc_minamt) + " " + context.getString(R.string.rupee_symbol); // Min Amount Rs.
                tnc3 += PrefsHelper.getInt(context, "emi_min_amount",0);
                if (tvEmiTnc3 == null)
                    row = layoutInflater.inflate(R.layout.layout_emi_tnc, parent, false);
                tvEmiTnc3.setText(tnc3);
                }catch (Exception e){
                    LogUtils.logException(e);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged, and the row as built so far is returned.
            LogUtils.logException(ex);
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because getChildrenCount returns 0 for the footer, normal expansion never requests a
        // child here.
        if (groupPosition == listEmiOption.size())
            return null;
        if (groupPosition < listEmiOption.size()) {
            try {
                if (row == null) {
                    row = layoutInflater.inflate(R.layout.layout_emi_child, null);
                }
                TableLayout tl_emi_child = (TableLayout) row.findViewById(R.id.tl_emi_child);
                // The child view may be recycled from another bank, so the table is emptied and
                // rebuilt on every call.
                tl_emi_child.removeAllViews();
                // The first table row is the row layout inflated without data, placed above the
                // data rows.
                View rowEMITable = layoutInflater.inflate(R.layout.layout_row_emi_table, null);
                tl_emi_child.addView(rowEMITable);
                List<EmiBankOptionBean> emiBankOptions = listEmiOption.get(groupPosition).listEmiBankOptions;
                for (int index = 0; index < emiBankOptions.size(); index++) {
                    EmiBankOptionBean emiBankOption = emiBankOptions.get(index);
                    TableRow dataRow = (TableRow) layoutInflater.inflate(R.layout.layout_row_emi_table, null);
                    // Data rows get a white background and 12sp text. addView comes last in the
                    // try, so a row whose fill throws is logged and left out.
                    dataRow.setBackgroundColor(context.getResources().getColor(R.color.white));
                    try {
                        ((TextView) dataRow.findViewById(R.id.tv_emi_tenure)).setText(emiBankOption.emiTenure);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_tenure)).setTextSize(12);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_installments)).setText(context.getString(R.string.rupee_symbol) + " " + emiBankOption.monthlyInstallments);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_installments)).setTextSize(12);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_intrestrate)).setText(emiBankOption.bankInterestRate + "%");
                        ((TextView) dataRow.findViewById(R.id.tv_emi_intrestrate)).setTextSize(12);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_total_money)).setText(context.getString(R.string.rupee_symbol) + " " + emiBankOption.totalProductCost);
                        ((TextView) dataRow.findViewById(R.id.tv_emi_total_money)).setTextSize(12);
                        tl_emi_child.addView(dataRow);

                    } catch (Exception exc) {
                        exc.printStackTrace();

                    }

                }
            } catch (final Exception ex) {
                // A failure outside the per-row try, such as a null option list, stops the table
                // at that point, and the row is still returned.
                ex.printStackTrace();
            }
        }

        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps on the table do nothing at the list level.
        return false;
    }
}
