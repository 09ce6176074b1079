// Stand-in for the Facebook SDK's CallbackManager (4.x), not the real SDK. No Facebook screen is
// ever started here, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false, whereas the SDK's manager returns true for a
                    // result that belongs to one of its login screens.
                    return false;
                }
            };
        }
    }
}
