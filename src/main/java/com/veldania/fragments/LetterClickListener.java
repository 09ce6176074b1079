/*
 * Makes the tapped letter the fragment's selected letter, restyles both letter bars from it, and
 * refilters the brand list to names starting with it, with no search text.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.view.CustomTextView;

/**
 * A letter of the factory outlet's brand bar: it becomes the selected letter, is highlighted in
 * both bars (with "All", always highlighted) and the brand list keeps the brands starting with it.
 */
class LetterClickListener implements View.OnClickListener {
    private final FactoryOutlet fragment;
    private final CustomTextView letterView;

    LetterClickListener(FactoryOutlet fragment, CustomTextView letterView) {
        this.fragment = fragment;
        this.letterView = letterView;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedLetter = letterView.getText().toString();
        // Both bars are restyled so the top copy and the in-page copy stay in step; every child of
        // each must be a TextView or the cast fails.
        highlight((LinearLayout) fragment.getView().findViewById(R.id.char_header));
        highlight((LinearLayout) fragment.getView().findViewById(R.id.char_header_main));
        // Any search text is dropped from the filter, so the letter alone applies.
        FactoryOutletLoadTask.showBrands(fragment, fragment.selectedLetter, "");
    }

    private void highlight(LinearLayout bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView letter = (TextView) bar.getChildAt(i);
            // Child 0 is always highlighted, besides any child whose text equals the selected
            // letter exactly, case included.
            boolean selected = i == 0 || fragment.selectedLetter.equals(letter.getText().toString());
            // A background resource of 0 removes the circle from letters that are not selected.
            letter.setBackgroundResource(selected ? R.drawable.selected_circle_blue : 0);
            letter.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
        }
    }
}
