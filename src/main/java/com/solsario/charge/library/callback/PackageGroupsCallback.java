/*
 * Reports a package-group lookup as either a loaded list of groups or an empty result.
 */
package com.solsario.charge.library.callback;

import com.solsario.charge.library.models.InternetPackageGroup;

import java.util.List;

public interface PackageGroupsCallback {
    void onLoaded(List<InternetPackageGroup> groups);

    void onEmpty();
}
