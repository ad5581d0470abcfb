/*
 * Builds a sorted list of installed applications for selection in the UI. loadApps reads a saved
 * token list from preferences and sorts it. It then walks every installed package and marks a
 * package as system when it requests one specific permission or carries FLAG_SYSTEM. Only packages
 * marked system are kept. Each kept entry is filled from the package manager and marked selected
 * when its UID name is among the saved tokens. The result is sorted by display name, because
 * compareTo and toString both go through getName.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AppInfo implements Comparable {

    public int uid;
    public String uidName;
    public String packageName;
    public boolean enabled;

    public String name;
    public String processName;

    public boolean selected = false;

    public boolean system = false;

    /**
     * The preferences are read only once per call, so later changes to the saved string are not
     * seen until the next call. Example: saved tokens "b" and "a" sort to ["a", "b"], and an app
     * whose UID name is "b" is then found at index 1 and selected.
     */
    public static ArrayList loadApps(Context context, SharedPreferences preferences) {

        String prefStr = preferences.getString(StringDecoder.decode("", ""), "");
        StringTokenizer stringTokenizer = new StringTokenizer(prefStr, StringDecoder.decode("", ""));
        // The array is sized from countTokens before the loop, so the loop fills it exactly and no
        // slot is left null for the sort.
        String[] preferenceApps = new String[stringTokenizer.countTokens()];
        int apps = 0;
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            preferenceApps[apps] = token;
            apps++;
        }

        Arrays.sort(preferenceApps); //Must be sorted for binary search to work

        final PackageManager pm = context.getPackageManager();
        Iterator<ApplicationInfo> packages = pm.getInstalledApplications(0).iterator();
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        while (packages.hasNext()) {
            ApplicationInfo applicationInfo = packages.next();
            AppInfo appInfo = new AppInfo();


            // getPackageInfo throws for a package that is no longer installed. The exception is
            // printed and the entry still falls through to the FLAG_SYSTEM check below.
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

                if (packageInfo != null) {
                    String[] permissions = packageInfo.requestedPermissions;

                    if (permissions != null) {

                        for (String permission : permissions) {

                            if (permission.equals(StringDecoder.decode("", ""))) {

                                appInfo.setSystem(true);

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Either test alone is enough to mark the entry system. Neither test ever clears the
            // mark.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                appInfo.setSystem(true);
            }

            // Entries not marked system are skipped before any field is filled, so they never
            // reach the list.
            if (!appInfo.isSystem())
                continue;

            // The entry is added before its fields are set. The list holds the same object, so the
            // setters below still show up in the returned list.
            appInfoList.add(appInfo);

            appInfo.setEnabled(applicationInfo.enabled);
            appInfo.setUid(applicationInfo.uid);
            // Selection is matched against the UID name from getNameForUid, not against the
            // package name.
            appInfo.setUidName(pm.getNameForUid(appInfo.getUid()));
            appInfo.setProcessName(applicationInfo.processName);
            appInfo.setPackageName(applicationInfo.packageName);
            try {
                // If label loading throws, the package name is used, so the name that sorting
                // relies on is still set.
                appInfo.setName(pm.getApplicationLabel(applicationInfo).toString());
            } catch (Exception e) {
                appInfo.setName(applicationInfo.packageName);
            }


            if (Arrays.binarySearch(preferenceApps, appInfo.getUidName()) >= 0) {
                appInfo.setSelected(true);
            } else {
                appInfo.setSelected(false);
            }
        }

        Collections.sort(appInfoList);
        return appInfoList;
    }

    public int getUid() {
        return uid;
    }

    public String getUidName() {
        return uidName;
    }

    @Override
    public int compareTo(Object another) {
        // Compares display names via toString, so two apps with the same label compare as equal.
        return this.toString().compareTo(another.toString());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;

    }

    public String getName() {
        return name;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUidName(String uidName) {
        this.uidName = uidName;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isSystem() {
        return system;
    }

    @Override
    public String toString() {
        return getName();
    }
}
