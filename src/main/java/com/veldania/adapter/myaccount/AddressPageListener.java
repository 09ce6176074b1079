/*
 * Keeps the saved-address pager dots in step with the ViewPager. Each onPageScrolled call asks the
 * adapter to recolour the dots for the callback's holder, based on the pager's current item, and
 * logs any exception; the other two page callbacks do nothing.
 */
package com.veldania.adapter.myaccount;

import androidx.viewpager.widget.ViewPager;

import com.veldania.utils.LogUtils;

import java.util.List;

class AddressPageListener implements ViewPager.OnPageChangeListener {
    final AddressCallback callback;
    final List addresses;

    AddressPageListener(AddressCallback callback, List addresses) {
        this.callback = callback;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            callback.adapter.updateAddressIndicators(callback.holder, addresses);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onPageSelected(int position) {}
}
