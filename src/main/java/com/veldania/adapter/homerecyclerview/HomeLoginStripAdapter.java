/*
 * Shows a single login prompt card in a RecyclerView, with its look and tap target chosen by the
 * utmSource given at construction. For "facebook" the card shows the social button and a tap calls
 * handlePageRequest(1) on the host, which must then be a HomeActivity. Any other value shows the
 * normal login row, and a tap starts LoginActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.login.LoginActivity;

public class HomeLoginStripAdapter extends RecyclerView.Adapter<HomeLoginStripAdapter.CustomViewHolder> {
    private Activity activity;
    private String utmSource;

    /**
     * utmSource must be non-null, because binding calls equalsIgnoreCase on it and the click
     * switches on it.
     */
    public HomeLoginStripAdapter(Activity activity, String utmSource) {
        this.activity = activity;
        this.utmSource = utmSource;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_login_strip,
                parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Only one of the two login rows is made visible here. The other is never set in code, so
        // its visibility comes from the layout.
        if (utmSource.equalsIgnoreCase("facebook")) {
            customViewHolder.viewRlSocialLogin.setVisibility(View.VISIBLE);
            customViewHolder.viewRlSocialLogin.setBackgroundResource(R.drawable.bg_btn_facebook);
            customViewHolder.tvSocialBtn.setTextColor(ContextCompat.getColor(activity, R.color.blue_5a7bc0));
            customViewHolder.tvSocialBtn.setText(activity.getResources().getString(R.string.login_with_facebook));
            customViewHolder.tvSocialBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb,
                    0, 0, 0);
        } else {
            customViewHolder.viewRlNormalLogin.setVisibility(View.VISIBLE);
        }
        customViewHolder.viewMain.setOnClickListener(onclick(utmSource));
    }

    private View.OnClickListener onclick(final String utmSource) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch matches the exact string, so only "facebook" reaches
                // handlePageRequest(1) and every other value opens LoginActivity.
                switch (utmSource) {
                    case "facebook":
                        ((HomeActivity) activity).handlePageRequest(1);
                        break;
                    default:
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // There is always exactly one item, so utmSource alone decides what is shown.
        return 1;
    }

    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private View viewMain, viewRlNormalLogin, viewRlSocialLogin;
        private TextView tvSocialBtn;

        public CustomViewHolder(View itemView) {
            super(itemView);

            viewMain = itemView.findViewById(R.id.rl_main);
            viewRlNormalLogin = itemView.findViewById(R.id.rl_normal_login);
            viewRlSocialLogin = itemView.findViewById(R.id.rl_social_login);
            tvSocialBtn = itemView.findViewById(R.id.tv_social_btn);
        }
    }
}
