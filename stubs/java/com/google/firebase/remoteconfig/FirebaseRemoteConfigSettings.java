// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: developer mode is off.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        // Fixed false; Firebase returns the configured flag.
        return false;
    }
}
