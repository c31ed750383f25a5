// Stand-in for GPVersionChecker (an app-store version checker, not served by any registry). It
// reaches no store: it reports the installed version (from PackageManager) as the store's, with
// no changes.
package com.robohorse.gpversionchecker;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.robohorse.gpversionchecker.domain.CheckingStrategy;
import com.robohorse.gpversionchecker.domain.Version;
import com.robohorse.gpversionchecker.domain.VersionInfoListener;

public class GPVersionChecker {

    public static class Builder {
        private final Activity activity;
        private VersionInfoListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCheckingStrategy(CheckingStrategy strategy) {
            // Strategy is ignored here.
            return this;
        }

        public Builder setVersionInfoListener(VersionInfoListener listener) {
            this.listener = listener;
            return this;
        }

        public GPVersionChecker create() {
            try {
                String installed = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                // Calls the listener synchronously with the installed version; the library reads
                // the version from Google Play instead.
                listener.onResulted(new Version(installed, ""));
            } catch (PackageManager.NameNotFoundException e) {
                listener.onErrorHandled(e);
            }
            return new GPVersionChecker();
        }
    }
}
