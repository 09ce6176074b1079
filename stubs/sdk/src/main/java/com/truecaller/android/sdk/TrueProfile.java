// Stand-in for the Truecaller SDK's TrueProfile, not the real SDK.
package com.truecaller.android.sdk;

public class TrueProfile {

    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
}
