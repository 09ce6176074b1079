/*
 * Opens HomeActivity with an empty Intent before each test and waits until its current fragment is
 * HomeFragment. It keeps the controller, for later intents and lifecycle calls, and the activity
 * as home. current reads the fragment on screen through AppUtils2; waitForScreen waits for a
 * fragment type and, when the wait fails, reports the fragment on screen and the latest toast; row
 * binds one adapter row by hand.
 */
package com.veldania.home;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.ServerTestBase;
import com.veldania.fragments.HomeFragment;
import com.veldania.utils.AppUtils2;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each test starts on the home screen, as the launcher leaves the app. */
abstract class HomeTestBase extends ServerTestBase {

    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void openHome() {
        // setup drives the activity through create, start and resume, so it is visible before the
        // wait for the home fragment.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        home = controller.get();
        waitFor(() -> current() instanceof HomeFragment);
    }

    Fragment current() {
        return AppUtils2.getCurrentFragment(home);
    }

    void waitForScreen(Class<?> type) {
        try {
            waitFor(() -> type.isInstance(current()));
        } catch (AssertionError e) {
            // The new error keeps the failed wait as its cause and names the fragment on screen
            // and the last toast, which usually shows why the expected screen never came.
            throw new AssertionError("on " + current() + ", toast " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Row of a list as its adapter binds it (the generated home layout leaves a fragment little room to lay rows out). */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A new holder of the position's view type is created and bound directly, whether or not
        // the RecyclerView laid that row out; the view is not attached to the list, and each call
        // builds a new one.
        RecyclerView.ViewHolder holder = rows.createViewHolder(list, rows.getItemViewType(position));
        rows.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
