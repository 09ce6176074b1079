/*
 * Adds nothing to SearchIconListener, so a tap opens SearchActivity the same way.
 */
package com.veldania.fragments;

/**
 * The factory outlet's search icon in the page: opens the app's search, as the top one does.
 */
class SearchIconMainListener extends SearchIconListener {

    SearchIconMainListener(FactoryOutlet fragment) {
        super(fragment);
    }
}
