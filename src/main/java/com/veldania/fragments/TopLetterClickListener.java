/*
 * Adds nothing to LetterClickListener; it only passes the fragment and the letter view to the
 * parent constructor.
 */
package com.veldania.fragments;

import com.veldania.view.CustomTextView;

/**
 * A letter of the factory outlet's top copy of the brand bar; it acts as the in-page bar's letters.
 */
class TopLetterClickListener extends LetterClickListener {

    TopLetterClickListener(FactoryOutlet fragment, CustomTextView letterView) {
        super(fragment, letterView);
    }
}
