/*
 * Orders AppInfo entries by label with String.compareTo, which is case-sensitive, so labels
 * starting uppercase sort before lowercase ones.
 */
package com.melraria.ringingflashlight;

import java.util.Comparator;

public class AppLabelComparator implements Comparator{
    public int compareByLabel(AppInfo app, AppInfo anotherApp){
        return app.getLabel().compareTo(anotherApp.getLabel());
    }
    @Override
    public int compare(Object o1, Object o2) {
        return compareByLabel((AppInfo)o1, (AppInfo)o2);
    }
}
