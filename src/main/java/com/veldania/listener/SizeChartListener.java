package com.veldania.listener;

import com.veldania.bean.pdp.SizeChartBean;

/**
 * Callback that hands the obtained SizeChartBean to the implementer.
 */
public interface SizeChartListener {

    public void onGetSizeChart(SizeChartBean sizeChartBean);
}
