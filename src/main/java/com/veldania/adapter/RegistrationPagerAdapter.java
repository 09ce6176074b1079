/*
 * Shows a set of onboarding slides in a ViewPager, with one inflated page per NameValue. name is
 * the title, value the message, and count a drawable resource id. Pages are added to the container
 * in instantiateItem and removed in destroyItem, and no pager state is saved or restored.
 */
package com.veldania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veldania.R;
import com.veldania.bean.NameValue;

import java.util.List;

public class RegistrationPagerAdapter extends PagerAdapter {
    private Context context;
    private List<NameValue> slides;

    public RegistrationPagerAdapter(List<NameValue> mslides, Context ctx) {
        slides = mslides;
        context = ctx;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null saves no pager state, which matches the empty restoreState above.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .layout_registeration_viewpager, container, false);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

        // count must hold a valid drawable resource id, because it is handed straight to
        // setImageResource.
        icon.setImageResource(slides.get(position).count);
        message.setText(slides.get(position).value);
        title.setText(slides.get(position).name);
        container.addView(view);
        return view;
    }

}
