/*
 * Shows a single login prompt item. At bind time it shows a Facebook-styled button when the
 * provider equals "facebook" ignoring case, and otherwise the normal login view. A tap on the row
 * with the exact value "facebook" asks HomeActivity to handle page request 1; any other value
 * starts LoginActivity. loginProvider must be non-null, because the bind calls equalsIgnoreCase on
 * it.
 */
package com.veldania.adapter.home;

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

public class LoginStripAdapter extends RecyclerView.Adapter<LoginStripAdapter.LoginViewHolder> {

    private Activity activity;
    private String loginProvider;

    public LoginStripAdapter(Activity activity, String loginProvider) {
        this.activity = activity;
        this.loginProvider = loginProvider;
    }

    /**
     * The view argument is not read; the decision rests only on the provider string, and the
     * activity is cast to HomeActivity only on the Facebook path.
     */
    private void onStripClicked(String loginProvider, View view) {
        if ("facebook".equals(loginProvider)) {
            ((HomeActivity) activity).handlePageRequest(1);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The lambda captures the provider, so each bind produces a new listener.
     */
    private View.OnClickListener clickListenerFor(final String loginProvider) {
        return view -> onStripClicked(loginProvider, view);
    }

    @Override
    public void onBindViewHolder(LoginViewHolder holder, int position) {

        // The Facebook branch sets the background, text colour, label and left icon of the social
        // button.
        if (loginProvider.equalsIgnoreCase("facebook")) {
            holder.socialLogin.setVisibility(View.VISIBLE);
            holder.socialLogin.setBackgroundResource(R.drawable.bg_btn_facebook);
            holder.socialButtonText.setTextColor(ContextCompat.getColor(activity, R.color.blue_5a7bc0));
            holder.socialButtonText.setText(activity.getResources().getString(R.string.login_with_facebook));
            holder.socialButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb, 0, 0, 0);
        } else {
            holder.normalLogin.setVisibility(View.VISIBLE);
        }

        // The listener goes on the rl_main view found inside the inflated layout, stored as root
        // in the holder.
        holder.root.setOnClickListener(clickListenerFor(loginProvider));
    }

    @Override
    public LoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View loginLayout = LayoutInflater.from(activity).inflate(R.layout.item_gallery_login_strip, parent, false);
        return new LoginViewHolder(loginLayout);
    }

    @Override
    public int getItemCount() {
        // Always exactly one item, whatever the provider.
        return 1;
    }

    protected static class LoginViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private View normalLogin;
        private View socialLogin;
        private TextView socialButtonText;

        LoginViewHolder(View root) {
            super(root);
            this.root = root.findViewById(R.id.rl_main);
            this.normalLogin = root.findViewById(R.id.rl_normal_login);
            this.socialLogin = root.findViewById(R.id.rl_social_login);
            this.socialButtonText = root.findViewById(R.id.tv_social_btn);
        }
    }
}
