package com.veldania.community;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.community.hashtag.HashTagFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A hashtag page (opened from a post's tag) lists the products that the tag's posts show. */
public class HashtagPageTest extends ServerTestBase {

    @Test
    public void hashtagPageShowsItsTagsProducts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HashTagFragment page = HashTagFragment.Companion.newInstance("2", "#summerstyle");
        home.addFragmentUnique(page, "product_list");
        waitFor(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter() instanceof HomeAdapter);
        RecyclerView rows = page.getView().findViewById(R.id.recyclerView);
        RecyclerView[] items = new RecyclerView[1];
        waitFor(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 2000);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
            if (row != null && ((HomeAdapter.SectionViewHolder) row).recyclerView.getAdapter() != null) {
                items[0] = ((HomeAdapter.SectionViewHolder) row).recyclerView;
            }
            return items[0] != null;
        });
        assertEquals(1, items[0].getAdapter().getItemCount()); // post 2's tee
    }
}
