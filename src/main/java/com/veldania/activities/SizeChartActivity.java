/*
 * Shows a product size chart as an image above a table built in code. The chart comes from the
 * launching intent's "sizechart_info" bundle as a list of per-unit charts or as a single bean; if
 * neither is present, it is fetched by product id through the API client. A single or fetched bean
 * is stored in sizeChartBean and drawn by PrepareSizeTableData. The list path stores the chosen
 * chart in sizeChart and draws it with renderSizeChart, and selectSize builds unit toggles whose
 * clicks call selectSize again. Both renderers clear tlSizeChart first, so they can be called more
 * than once without duplicating rows.
 */
package com.veldania.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.pdp.SizeChartBean;
import com.veldania.bean.pdp.SizeChartTableColumn;
import com.veldania.bean.pdp.SizeChartTableRow;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class SizeChartActivity extends VeldaniaBaseActivity {

    private ImageView imgSizeChart;
    private TableLayout tlSizeChart;
    private ImageLoader imageLoader;
    /**
     * Holds the chart for the single-bean and fetched paths and is read only by
     * PrepareSizeTableData; the fetch callback assigns it before drawing.
     */
    private SizeChartBean sizeChartBean;
    private String productId;
    // Callers that pass a list of charts, one per unit, under "sizechart_data"
    private ArrayList<SizeChartBeanNew> sizeChartList;
    /**
     * Holds the chart currently picked from sizeChartList and is read only by renderSizeChart;
     * selectSize replaces it on each unit switch.
     */
    private com.veldania.bean.pdp.SizeChartBean sizeChart;
    /**
     * Container for the unit toggles; it is hidden when the list holds a single chart.
     */
    private LinearLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_size_chart);
        // Opens with slide_out_up while the old screen stays; the close handler reverses this with
        // slide_in_down.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay);

        // A failure to set the elevation is only logged, so the screen still opens without it.
        try {// Elevation below the toolbar
            CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator_downward), 10f);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Images go through the shared Volley loader, which is reused for every chart image on
        // this screen.
        this.imageLoader = VolleySingleton.getInstance(SizeChartActivity.this).getImageLoader();
        tlSizeChart = (TableLayout) findViewById(R.id.tl_size_chart);
        imgSizeChart = (ImageView) findViewById(R.id.img_size_chart);
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        (findViewById(R.id.img_cross)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SizeChartActivity.this.finish();
                // Called after finish so the closing animation replaces the default transition.
                overridePendingTransition(R.anim.stay, R.anim.slide_in_down);
            }
        });


        // The bundle may carry the bean itself or a list of charts. Without either, the chart is
        // fetched by productId, which stays null if the bundle is missing.
        final Bundle intentBundle = getIntent().getBundleExtra("sizechart_info");
        if (intentBundle != null) {
            productId = intentBundle.getString("product_id");
            sizeChartBean = intentBundle.getParcelable("sizechart_data");
            sizeChartList = intentBundle.getParcelableArrayList("sizechart_data");
        }

        // A list of charts is drawn from its first entry. The unit toggles appear only when there
        // is more than one chart, and selectSize(0) then renders it.
        if (sizeChartList != null && !sizeChartList.isEmpty()) {
            // The image always comes from the first chart, whatever unit is later selected.
            sizeChart = sizeChartList.get(0).sizeChartBean;
            if (sizeChart != null) {
                // loading_icon is used both while the image loads and if it fails.
                imageLoader.get(sizeChart.imageUrl, ImageLoader.getImageListener(imgSizeChart,
                        R.drawable.loading_icon, R.drawable.loading_icon));
            }
            // With two or more charts, selectSize(0) shows the toggles and renders the first
            // chart. With exactly one chart, the toggles are hidden and renderSizeChart draws
            // sizeChart directly.
            if (sizeChartList.size() > 1) {
                parentLayout.setVisibility(View.VISIBLE);
                selectSize(0);
            } else {
                parentLayout.setVisibility(View.GONE);
                renderSizeChart();
            }
        } else if (sizeChartBean == null) {

            // The table is drawn only inside this callback, once the response arrives.
            VeldaniaApiClient.getInstance().fetchSizeChart(SizeChartActivity.this, productId, new GenericItemListener<ArrayList<SizeChartBeanNew>>() {
                @Override
                public void onResult(ArrayList<SizeChartBeanNew> charts, int STATUSCODE) {
                    // Only the first chart in the response is used; an empty or null list leads to
                    // the error branch.
                    SizeChartBean sizeChartDetailedBean = AppUtils2.isNotEmpty(charts) ? charts.get(0).sizeChartBean : null;

                    if (AppUtils2.isNotEmpty(sizeChartDetailedBean)) {
                        sizeChartBean = sizeChartDetailedBean;
                        // set image of size chart
                        imageLoader.get("http://cdn1.store.example/" + sizeChartBean.imageUrl, ImageLoader.getImageListener(imgSizeChart,
                                R.drawable.loading_icon, R.drawable.loading_icon));
                        PrepareSizeTableData();
                    } else {
                        // A missing chart shows the server error message and closes the screen
                        // instead of showing an empty table.
                        Toast.makeText(SizeChartActivity.this, getString(R.string.error_server), Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
            });
        } else {

            // set image of size chart
            imageLoader.get(sizeChartBean.imageUrl, ImageLoader.getImageListener(imgSizeChart,
                    R.drawable.loading_icon, R.drawable.loading_icon));
            //set data to table
            PrepareSizeTableData();
        }
    }


    /**
     * Fills the size chart table from sizeChartBean
     */
    private void PrepareSizeTableData() {

        try {

            if (AppUtils2.isNotEmpty(sizeChartBean)) {
                // Padding values are in pixels, because TextView.setPadding takes pixels.
                int cell_padding = 20;
                // Removes any earlier rows so a repeated call does not append a second copy of the
                // table.
                tlSizeChart.removeAllViews();
                for (int row_no = 0; row_no < sizeChartBean.tableRows.size(); row_no++) {


                    if (AppUtils2.isNotEmpty(sizeChartBean.tableRows)) {
                        SizeChartTableRow sizeChartTableRow = sizeChartBean.tableRows.get(row_no);
                        TableRow row = new TableRow(this);
                        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        row.setLayoutParams(rowParams);
                        row.setGravity(Gravity.CENTER);
                        row.setDividerDrawable(getResources().getDrawable(R.drawable.line_divider));


                        // The column count comes from the bean, not from each row, so each row is
                        // expected to hold at least sizeChartBean.columns entries. If a row has
                        // fewer, get throws, and the outer catch logs it and leaves only the rows
                        // added before it.
                        for (int column_no = 0; column_no < sizeChartBean.columns; column_no++) {

                            // A row with no column entries still adds an empty TableRow to the
                            // table.
                            if (AppUtils2.isNotEmpty(sizeChartTableRow.tableColumns)) {
                                TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                SizeChartTableColumn sizeChartTableColumn = sizeChartTableRow.tableColumns.get(column_no);

                                //Create cell instance
                                TextView cell = new TextView(this);
                                cell.setLayoutParams(cellParams);
                                cell.setPadding(cell_padding, cell_padding, cell_padding, cell_padding);
                                //set text to cell
                                if (row_no == 0 || column_no == 0) {
                                    cell.setTextColor(getResources().getColor(R.color.pdp_primary_header));
                                    cell.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                    try {
                                        // Header text breaks onto a new line before "("
                                        int index = sizeChartTableColumn.value.trim().indexOf("(");
                                        // For "Chest (in)", indexOf gives 6, so the cell reads
                                        // "Chest " on one line and "(in)" on the next. If there is
                                        // no "(", indexOf returns -1 and substring throws, so the
                                        // catch below shows the raw value.
                                        cell.setText(sizeChartTableColumn.value.trim().substring(0, index) + "\n" + sizeChartTableColumn.value.trim().substring(index, sizeChartTableColumn.value.length()));
                                    } catch (Exception e) {
                                        cell.setText(sizeChartTableColumn.value);
                                    }
                                } else {
                                    cell.setText(sizeChartTableColumn.value);
                                }
                                //set Background to selection column
                                if (row_no == 0 && column_no != 0)
                                    cell.setBackgroundColor(getResources().getColor(R.color.gray_3));
                                // Body rows get extra vertical padding
                                if (row_no != 0)
                                    cell.setPadding(cell_padding, (cell_padding * 2), cell_padding, (cell_padding * 2));
                                cell.setGravity(Gravity.CENTER);
                                int sdk = Build.VERSION.SDK_INT;

                                // Only body cells outside the first row and first column get the
                                // boxed background. SDK levels below 16 go through
                                // setBackgroundDrawable and later ones through
                                // setBackgroundResource.
                                if (row_no != 0 && column_no != 0) {
                                    if (sdk < 16) {
                                        cell.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_box_for_table_cell));
                                    } else {
                                        cell.setBackgroundResource(R.drawable.rectangle_box_for_table_cell);
                                    }
                                }

                                // Add the cell in row
                                row.addView(cell);
                            }

                        }
                        // Add the the row in table layout
                        tlSizeChart.addView(row);
                    }
                }
                // The table is shown only after the rows are built. If sizeChartBean is empty, its
                // visibility is left as the layout set it.
                tlSizeChart.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fills the size chart table from sizeChart, the chart picked from sizeChartList. It runs again
     * on every unit switch, so the table is cleared first.
     */
    private void renderSizeChart() {
        try {
            // A null chart or null row list leaves the table unchanged, which includes any rows
            // from a previous unit.
            if (sizeChart != null && sizeChart.tableRows != null) {
                tlSizeChart.removeAllViews();
                for (int rowIndex = 0; rowIndex < sizeChart.tableRows.size(); rowIndex++) {
                    com.veldania.bean.pdp.SizeChartTableRow rowContent = sizeChart.tableRows.get(rowIndex);
                    TableRow tableRow = new TableRow(this);
                    tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tableRow.setGravity(Gravity.CENTER);
                    tableRow.setDividerDrawable(getResources().getDrawable(R.drawable.line_divider));

                    for (int columnIndex = 0; columnIndex < sizeChart.columns; columnIndex++) {
                        // Rows with an empty column list produce an empty TableRow. As in
                        // PrepareSizeTableData, a row shorter than sizeChart.columns throws, and
                        // the catch below logs it.
                        if (!rowContent.tableColumns.isEmpty()) {
                            String content = rowContent.tableColumns.get(columnIndex).value;
                            TextView textView = new TextView(this);
                            textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                            textView.setPadding(20, 20, 20, 20);
                            if (rowIndex == 0) {
                                textView.setTextColor(getResources().getColor(R.color.pdp_primary_header));
                                textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                                try {
                                    // Header cells: the part from "(" on goes to a second line
                                    int firstIndex = content.trim().indexOf("(");
                                    // Same split as the header cells above: the text from the
                                    // first "(" on moves to a second line, and the raw value is
                                    // shown when there is no "(".
                                    textView.setText(content.trim().substring(0, firstIndex) + "\n" + content.trim().substring(firstIndex, content.length()));
                                } catch (Exception ex) {
                                    textView.setText(content);
                                }
                            } else {
                                textView.setText(content);
                            }

                            // Unlike PrepareSizeTableData, the whole first row is filled gray,
                            // including the first column.
                            if (rowIndex == 0) textView.setBackgroundColor(getResources().getColor(R.color.gray_3));
                            // Body rows use a vertical padding of 15 here, not the 40 used in
                            // PrepareSizeTableData.
                            if (rowIndex != 0) textView.setPadding(20, 15, 20, 15);
                            textView.setGravity(Gravity.CENTER);
                            if (rowIndex != 0 && columnIndex != 0) textView.setBackgroundResource(R.drawable.rectangle_box_for_table_cell);
                            tableRow.addView(textView);
                        }
                    }
                    tlSizeChart.addView(tableRow);
                }
                tlSizeChart.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Shows one toggle per unit in sizeChartList, highlights the one at position and renders its
     * chart. position must be a valid index.
     */
    private void selectSize(int position) {
        // The toggles are rebuilt on every selection, so the old ones are removed to avoid
        // duplicates.
        parentLayout.removeAllViews();
        for (int i = 0; i < sizeChartList.size(); i++) {
            TextView textView = new TextView(this);
            textView.setText(sizeChartList.get(i).unit);
            textView.setPadding(20, 20, 20, 20);
            // The id is the list index, so the click can pass v.getId() straight to selectSize.
            textView.setId(i);
            // Each click re-enters selectSize, which redraws every toggle and the table for the
            // tapped unit.
            textView.setOnClickListener(v -> selectSize(v.getId()));
            // Only the toggle at position gets the selected background and white text; all others
            // use the gray toggle style.
            if (i == position) {
                textView.setBackground(getDrawable(R.drawable.bg_sizechart_selected));
                textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                textView.setBackground(getDrawable(R.drawable.bg_sizechart_toggle));
                textView.setTextColor(Color.parseColor("#757575"));
            }
            parentLayout.addView(textView);
        }
        // The chart is switched only after the toggles are built, then redrawn. With three units,
        // tapping the third toggle calls selectSize(2), which renders sizeChartList.get(2).
        sizeChart = sizeChartList.get(position).sizeChartBean;
        renderSizeChart();
    }
}
