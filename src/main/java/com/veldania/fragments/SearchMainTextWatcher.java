/*
 * Inherits SearchTextWatcher unchanged, so each edit refilters the brand list by this box's text.
 */
package com.veldania.fragments;

/**
 * The factory outlet's in-page brand search box: the brand list follows its text, as for the top
 * box.
 */
class SearchMainTextWatcher extends SearchTextWatcher {

    SearchMainTextWatcher(FactoryOutlet fragment) {
        super(fragment);
    }
}
