/*
 * A plain Toast subclass that adds nothing. Its look is whatever view the caller sets on it.
 */
package com.veldania.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast whose look comes from the view the caller sets on it.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }
}
