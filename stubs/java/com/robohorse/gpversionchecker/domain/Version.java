// Stand-in for GPVersionChecker's Version: the version the app store reports and its changes.
package com.robohorse.gpversionchecker.domain;

public class Version {
    private final String newVersionCode;
    private final String changes;

    public Version(String newVersionCode, String changes) {
        this.newVersionCode = newVersionCode;
        this.changes = changes;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public String getChanges() {
        return changes;
    }
}
