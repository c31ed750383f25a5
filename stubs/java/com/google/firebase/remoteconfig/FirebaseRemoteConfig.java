// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: a plain local object, nothing comes
// from anywhere remote. A fetch succeeds at once with nothing new, and every key reads as "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    public Task<Void> fetch(long cacheExpirationSeconds) {
        // Succeeds at once, fetching nothing; Firebase fetches from its servers.
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return "";
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }
}
