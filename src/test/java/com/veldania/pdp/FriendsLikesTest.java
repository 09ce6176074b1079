package com.veldania.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.activities.login.LoginActivity;
import com.veldania.dialog.LikerListDialogFragment;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** "Get likes, get a discount": a friend likes through the shared link, and the sharer sees who liked. */
public class FriendsLikesTest extends ServerTestBase {


    @Test
    public void aFriendsLikeThroughTheLinkShowsInTheSharersLikerList() {
        // Ravi opens the link Asha (9001) shared for the phone 1001
        logInAs("ravi@example.com", "pass1234");
        String code = Base64.encodeToString("like_9001_1001".getBytes(), Base64.NO_WRAP);
        String referrer = Base64.encodeToString(("unique_code=" + code).getBytes(), Base64.NO_WRAP);
        Uri link = Uri.parse(System.getProperty("veldania.server") + "nokta-n5-smartphone-64-gb?referrer=" + Uri.encode(referrer));
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        waitFor(() -> PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "is_auto_like_success", false));

        logInAs("asha@example.com", "secret123");
        HomeActivity home = ProductPageTest.home();
        View page = ProductPageTest.openProduct(home, "nokta-n5-smartphone-64-gb");
        page.findViewById(R.id.tv_liked_count_message).performClick();
        Fragment pdp = AppUtils2.getCurrentFragment(home);
        waitFor(() -> pdp.getChildFragmentManager().findFragmentByTag("add_liker_dialog_fragment") != null);
        LikerListDialogFragment sheet = (LikerListDialogFragment) pdp.getChildFragmentManager().findFragmentByTag("add_liker_dialog_fragment");
        waitFor(() -> sheet.getView() != null);
        assertEquals("1 People Liked", ((TextView) sheet.getView().findViewById(R.id.tv_liker_count)).getText().toString());
        RecyclerView who = sheet.getView().findViewById(R.id.recyclerview);
        who.measure(0, 0);
        who.layout(0, 0, 480, 800);
        assertEquals("ravi@example.com", ((TextView) who.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_email)).getText().toString());
    }
}
