/*
 * Plain holder that pairs an app's display label with its package name; both fields stay null
 * until their setters run.
 */
package com.galnotor.flashalerts;

public class AppInfo {
    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
