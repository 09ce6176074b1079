// Stand-in for the Truecaller SDK's TrueButton (0.x), not the real SDK: a plain button that is
// never usable, since there is no Truecaller app to sign in with.
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TrueButton extends Button {

    private TrueClient trueClient;

    public TrueButton(Context context) {
        super(context);
    }

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUsable() {
        return false;
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }
}
