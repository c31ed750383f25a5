// Stand-in for GPVersionChecker's VersionInfoListener: receives the result of a version check.
package com.robohorse.gpversionchecker.domain;

public interface VersionInfoListener {
    void onResulted(Version version);

    void onErrorHandled(Throwable throwable);
}
