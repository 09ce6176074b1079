/*
 * Keeps the saved-bank pager dots in step with the ViewPager. Each onPageScrolled call asks the
 * adapter to recolour one dot per account for the callback's holder and logs any exception; the
 * other page callbacks do nothing.
 */
package com.veldania.adapter.myaccount;

import androidx.viewpager.widget.ViewPager;

import com.veldania.utils.LogUtils;

import java.util.List;

class BankPageListener implements ViewPager.OnPageChangeListener {
    final BankCallback callback;
    final List banks;

    BankPageListener(BankCallback callback, List banks) { 
        this.callback = callback;
        this.banks = banks;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            callback.adapter.updateBankIndicators(callback.holder, banks);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onPageSelected(int position) {}
}
