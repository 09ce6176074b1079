// Stand-in for Google Play services' Api descriptor (play-services-base), not the real SDK.
// An Api only names a service; signIn marks the ones that would sign a user in, which a
// GoogleApiClient of this stand-in then cannot connect.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;
    private final boolean signIn;

    public Api(String name, boolean signIn) {
        this.name = name;
        this.signIn = signIn;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isSignIn() {
        return signIn;
    }
}
