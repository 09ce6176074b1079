/*
 * Swaps screens inside a single child container, R.id.container_framelayout, for subclasses that
 * each host one navigation stack. The show methods all build a replace transaction, may record it
 * on the child back stack, commit it, and then run pending transactions at once, so the new child
 * is in place when they return. getCurrentFragment reads that result, and popBackStackIfAny undoes
 * one recorded step. Every method catches its own exceptions and prints them rather than passing
 * them to callers.
 */
package com.veldania.fragmentbasecontroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.fragments.HomeFragment;

import java.util.Collections;
import java.util.List;

public class BaseControllerFragment extends Fragment {

    /**
     * Returns the last non-null entry of the child fragment list, or null when there is none. For
     * [A, null, B] the nulls are removed and B is returned; an empty list makes get(-1) throw, and
     * the catch leaves the result null.
     */
    public Fragment getCurrentFragment() {

        Fragment currentFragment = null;

        try {

            List<Fragment> fragments = getChildFragmentManager().getFragments();

            fragments.removeAll(Collections.singleton(null));
            currentFragment = fragments.get(fragments.size() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentFragment;

    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {

        try {

            // Any fragment other than a HomeFragment makes HomeActivity hide its home screen
            // before the swap.
            if(!(fragment instanceof HomeFragment)) HomeActivity.setHomeScreenVisible(false);
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();

            // With addToBackStack false the replaced child is dropped, so back cannot return to
            // it.
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.replace(R.id.container_framelayout,
                    fragment);

            // commit throws once the host's state has been saved; the fallback still applies the
            // change, but the change may be missing after the state is restored.
            try {
            	transaction.commit();
            } catch (Exception e) {
            	transaction.commitAllowingStateLoss();
            }
            // Runs the commit now, so callers such as getCurrentFragment see the new child as soon
            // as this method returns.
            this.getChildFragmentManager().executePendingTransactions();

        } catch (Exception e) {

            e.printStackTrace();

            // If any step above failed, the whole transaction is rebuilt from scratch and tried
            // once more, this time allowing state loss.
            try {
                if(!(fragment instanceof HomeFragment)) HomeActivity.setHomeScreenVisible(false);
                FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();

                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }

                transaction.replace(R.id.container_framelayout,
                        fragment);

                transaction.commitAllowingStateLoss();
                this.getChildFragmentManager().executePendingTransactions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showFragmentWithTag(Fragment fragment, boolean addToBackStack, String tag) {

        try {

            if(!(fragment instanceof HomeFragment)) HomeActivity.setHomeScreenVisible(false);
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.replace(R.id.container_framelayout,
                    fragment, tag);

            try {
            	transaction.commit();
            } catch (Exception e) {
            	transaction.commitAllowingStateLoss();
            }
            this.getChildFragmentManager().executePendingTransactions();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Same as showFragment, but it always commits allowing state loss, with no plain commit
     * attempt and no retry.
     */
    public void showFragmentWithoutState(Fragment fragment, boolean addToBackStack) {

        try {

            if(!(fragment instanceof HomeFragment)) HomeActivity.setHomeScreenVisible(false);
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.replace(R.id.container_framelayout,
                    fragment);

            transaction.commitAllowingStateLoss();
            this.getChildFragmentManager().executePendingTransactions();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Returns whether the child back stack had entries before the call; popBackStack only queues
     * the pop, so the count drops only once the manager runs it.
     */
    public boolean popBackStackIfAny() {

        boolean hasBackStack = false;

        if (this.getChildFragmentManager() != null && this.getChildFragmentManager().getBackStackEntryCount() > 0) {

            hasBackStack = true;
            try {
                this.getChildFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasBackStack;
    }

}
