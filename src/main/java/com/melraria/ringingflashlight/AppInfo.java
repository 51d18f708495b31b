/*
 * Holds one installed app's display label, package name and icon, filled by
 * FlashUtils.getInstalledApps and read by AppListAdapter and AppLabelComparator.
 */
package com.melraria.ringingflashlight;

import android.graphics.drawable.Drawable;

class AppInfo  {
    private String label;
    private String packageName;
    private Drawable icon;

    /**
     * Label and package name start as empty strings, so an entry whose setters never ran still
     * compares by label without a null.
     */
    public AppInfo() {
        this.label = "";
        this.packageName = "";
        this.icon = null;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
