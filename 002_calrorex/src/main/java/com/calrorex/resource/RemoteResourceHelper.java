/*
 * Static helpers that open another package's resources through Context.createPackageContext with
 * no flags and read one string or one drawable. A missing package or resource is logged and turned
 * into a fallback value instead of being thrown, so callers must check for an empty string or
 * null.
 */
package com.calrorex.resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

/**
 * Reads the resources of another package, the owner of a resource, through its package context.
 */
public final class RemoteResourceHelper {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("RemoteResourceHelper");

    /**
     * Private, so the class is used only through its static methods.
     */
    private RemoteResourceHelper() {
    }

    /**
     * @return the owner package's string, or "" when the package or the string is missing
     */
    public static String getString(Context context, String ownerPackage, int resId) {
        try {
            return context.createPackageContext(ownerPackage, 0).getResources().getString(resId);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            LOGGER.e(e, "String " + resId + " of package " + ownerPackage + " NOT found.");
            return "";
        }
    }

    /**
     * @return the owner package's drawable of that name, or null when the package or the drawable
     * is missing
     */
    public static Drawable getDrawable(Context context, String ownerPackage, String drawableName) {
        try {
            Resources resources = context.createPackageContext(ownerPackage, 0).getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws
            // Resources.NotFoundException. A missing name therefore also ends in the catch and
            // yields null.
            return resources.getDrawable(
                    resources.getIdentifier(drawableName, "drawable", ownerPackage), null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            LOGGER.e(e, "Drawable " + drawableName + " of package " + ownerPackage + " NOT found.");
            return null;
        }
    }

}
