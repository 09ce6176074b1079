package com.veldania.activities

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.veldania.R
import com.veldania.bean.pdp.SizeChartBean
import com.veldania.bean.pdp.SizeChartBeanNew
import com.veldania.network.RequestManager
import com.veldania.utils.AppUtils
import com.veldania.utils.AppUtils2
import com.veldania.utils.LogUtils
import com.veldania.utils.network.ApiClient

class SizeChartActivity : AppCompatActivity(), View.OnClickListener {
    private var tableLayout: TableLayout? = null
    private var sizeChartImage: ImageView? = null
    private var sizeChart: SizeChartBean? = null
    private var sizeChartList: java.util.ArrayList<SizeChartBeanNew>? = null
    private var productId: String? = null
    lateinit var parentLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setTransparentStatusBar(this@SizeChartActivity)
        setContentView(R.layout.activity_size_chart)
        // The screen enters with slide_out_up. The close button plays the reverse pair when it
        // finishes.
        overridePendingTransition(R.anim.slide_out_up, R.anim.stay)
        tableLayout = findViewById(R.id.tl_size_chart)
        sizeChartImage = findViewById(R.id.img_size_chart)
        parentLayout = findViewById(R.id.linearLayout)
        // If the toolbar elevation cannot be set, the error is only logged and the screen still
        // opens.
        try {
            AppUtils.setElevationAndHideOther(
                findViewById(R.id.toolbar),
                findViewById(R.id.view_layout_seperator_downward),
                10f
            )
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        findViewById<ImageView>(R.id.img_cross).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_in_down)
        }
        val sizechart_bundle = intent.getBundleExtra("sizechart_info")
        if (sizechart_bundle != null) {
            productId = sizechart_bundle.getString("product_id")
            sizeChartList = sizechart_bundle.getParcelableArrayList("sizechart_data")
        }

        // The first chart is shown at start. The unit toggles appear only when there is more than
        // one chart, and selectSize(0) then renders it.
        if (AppUtils2.isNotEmpty(sizeChartList)) {
            sizeChart = sizeChartList!![0].sizeChartBean
            if (sizeChartList!!.size > 1) {
                parentLayout.setVisibility(View.VISIBLE)
                selectSize(0)
            } else
                parentLayout.setVisibility(View.GONE)
        }
        // A list from the bundle, even an empty one, skips the fetch. Only a missing bundle or
        // entry loads the chart from the server.
        if (sizeChartList == null) {
            ApiClient.getInstance()
                .fetchSizeChart(this@SizeChartActivity, productId) { bean, _ ->
                    if (AppUtils2.isNotEmpty(bean)) {
                        sizeChartList = bean
                        sizeChart = bean[0]?.sizeChartBean
                        RequestManager.loadImage(
                            this@SizeChartActivity,
                            sizeChart?.imageUrl,
                            sizeChartImage
                        )
                        renderSizeChart()
                    } else {
                        Toast.makeText(
                            this@SizeChartActivity,
                            getString(R.string.error_server),
                            Toast.LENGTH_LONG
                        ).show()
                        // An empty server answer shows the error and closes the screen, as nothing
                        // could be drawn.
                        finish()
                    }
                }
        } else {
            RequestManager.loadImage(
                this@SizeChartActivity,
                sizeChart!!.imageUrl,
                sizeChartImage
            )
            renderSizeChart()
        }
    }

    // region rendering view
    private fun renderSizeChart() {
        try {
            if (sizeChart != null) {
                // Clearing is needed because this runs again on every unit switch and would
                // otherwise add rows to the old table.
                tableLayout?.removeAllViews()
                if (sizeChart?.tableRows != null) {
                    for (rowIndex in sizeChart?.tableRows!!.indices) {
                        if (AppUtils2.isNotEmpty(sizeChart?.tableRows)) {
                            val rowContent = sizeChart?.tableRows!![rowIndex]!!
                            val tableRow = TableRow(this)
                            tableRow.layoutParams =
                                TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.MATCH_PARENT
                                )
                            tableRow.gravity = Gravity.CENTER
                            tableRow.dividerDrawable = resources.getDrawable(
                                R.drawable.line_divider
                            )

                            // The count comes from sizeChart.columns, not from each row. A row
                            // with fewer cells throws, and the outer catch stops the rest of the
                            // table.
                            for (columnIndex in 0 until sizeChart!!.columns) {
                                if (AppUtils2.isNotEmpty(rowContent.tableColumns)) {
                                    val content = rowContent.tableColumns!![columnIndex].value
                                    val textView = TextView(this)
                                    textView.layoutParams =
                                        TableRow.LayoutParams(
                                            TableRow.LayoutParams.WRAP_CONTENT,
                                            TableRow.LayoutParams.MATCH_PARENT
                                        )
                                    textView.setPadding(20, 20, 20, 20)
                                    if (rowIndex == 0) {
                                        textView.setTextColor(
                                            resources.getColor(R.color.pdp_primary_header)
                                        )
                                        textView.typeface = Typeface.create(
                                            "sans-serif-medium", Typeface.NORMAL
                                        )
                                        // For "Chest (in)" this shows "Chest " and "(in)" on two
                                        // lines. Without "(" indexOf gives -1, substring throws,
                                        // and the raw text is shown.
                                        try {
                                            // Header cells: the part from "(" on goes to a second line
                                            val firstIndex =
                                                content!!.trim { it <= ' ' }
                                                    .indexOf("(")
                                            textView.text = content.trim { it <= ' ' }
                                                .substring(0, firstIndex)
                                                .toString() + "\n" + content.trim { it <= ' ' }
                                                .substring(firstIndex, content.length)
                                                .toString()
                                        } catch (ex: Exception) {
                                            textView.text = content
                                        }
                                    } else {
                                        textView.text = content
                                    }

                                    // The header row gets a gray fill. Body rows get less vertical
                                    // padding, and body cells outside the first column get the box
                                    // outline.
                                    if (rowIndex == 0) textView.setBackgroundColor(
                                        resources.getColor(R.color.gray_3)
                                    )
                                    if (rowIndex != 0) textView.setPadding(20, 15, 20, 15)
                                    textView.gravity = Gravity.CENTER
                                    if (rowIndex != 0 && columnIndex != 0) textView.setBackgroundResource(
                                        R.drawable.rectangle_box_for_table_cell
                                    )
                                    tableRow.addView(textView)
                                }
                            }
                            tableLayout?.addView(tableRow)
                        }
                    }
                }
                tableLayout?.visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            LogUtils.logException(ex)
        }
    }

    // endregion
    fun selectSize(position: Int) {
        parentLayout.removeAllViews()
        if (sizeChartList != null) {
            for (i in sizeChartList!!.indices) {
                val textView = TextView(this)
                textView.text = sizeChartList!![i].unit
                textView.setOnClickListener(this)
                textView.setPadding(20, 20, 20, 20)
                parentLayout.indexOfChild(textView)
                textView.setOnClickListener(this)
                // The id is the list index, so onClick can pass v.id straight to selectSize.
                textView.id = i
                if (i == position) {
                    textView.background =
                        getDrawable(R.drawable.bg_sizechart_selected)
                    textView.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    textView.background =
                        getDrawable(R.drawable.bg_sizechart_toggle)
                    textView.setTextColor(Color.parseColor("#757575"))
                }
                parentLayout.addView(textView)
            }

            // position must be a valid index, and the chosen chart replaces the one drawn by
            // renderSizeChart.
            sizeChart = sizeChartList!![position].sizeChartBean
            renderSizeChart()
        }
    }

    override fun onClick(v: View) {
        selectSize(v.id)
    }
}
