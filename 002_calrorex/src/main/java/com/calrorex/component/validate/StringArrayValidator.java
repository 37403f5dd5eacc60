/*
 * Gathers the entries of one string-array resource from another installed package across several
 * locales, merging them into a list without duplicates. A package context is created, each
 * locale's array is read through a configuration set to that locale, and the original locale is
 * put back afterward. The read path depends on API level: from 17 a separate configuration context
 * is used, while below 17 the package's shared Resources are updated in place, which is why
 * restoring is needed. Locale lists are built from tags of the form language-rREGION.
 */
package com.calrorex.component.validate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StringArrayValidator {

    /**
     * 获取指定语言列表下的字符串数组（不包含重复内容）
     */
    static List<String> getStringArrayByLocale(Context context, String packageName, int srcResourceId, List<Locale> localeList) {

        Set<String> stringSet = new HashSet<>();

        Context appContext = getApplicationContext(context, packageName);

        // Captured before the loop because the pre-17 path overwrites this locale on the shared
        // Resources.
        Locale currentLocale = appContext.getResources().getConfiguration().locale;

        for (Locale locale : localeList) {

            String[] stringArray = getStringArray(appContext, srcResourceId, locale);

            if (null != stringArray) {
                stringSet.addAll(Arrays.asList(stringArray));
            }
        }
        // Must run after all reads; below API 17 the package resources would otherwise stay on the
        // last locale in the list.
        restoreLocale(appContext, currentLocale);
        // The set drops entries repeated across locales, so the order of the returned list is not
        // defined.
        return new ArrayList<>(stringSet);
    }

    private static Context getApplicationContext(Context context, String packageName) {
        Context applicationContext = null;

        try {
            applicationContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package is not installed.
        return applicationContext;

    }

    private static String[] getStringArray(Context appContext, int srcResourceId, Locale locale) {
        String[] stringArray = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stringArray = getStringArrayPlus17(appContext, srcResourceId, locale);

        } else {
            stringArray = getStringArrayBefore17(appContext, srcResourceId, locale);

        }
        return stringArray;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String[] getStringArrayPlus17(Context appContext, int srcResourceId, Locale locale) {
        try {

            // Copying keeps the package's own configuration untouched; the localized context
            // serves only this one read.
            Configuration configuration = new Configuration(appContext.getResources().getConfiguration());

            configuration.setLocale(locale);

            Context localizedContext = appContext.createConfigurationContext(configuration);

            return localizedContext.getResources().getStringArray(srcResourceId);

        } catch (Resources.NotFoundException e) {
            // A locale without this array yields null, which the caller skips.
            return null;

        }
    }

    private static String[] getStringArrayBefore17(Context appContext, int srcResourceId, Locale locale) {
        try {
            Resources currentResources = appContext.getResources();

            Configuration configuration = new Configuration(currentResources.getConfiguration());

            configuration.locale = locale;


            currentResources.updateConfiguration(configuration, null);

            return currentResources.getStringArray(srcResourceId);

        } catch (Resources.NotFoundException e) {
            return null;

        }
    }

    private static void restoreLocale(Context appContext, Locale currentLocale) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources currentResources = appContext.getResources();

            Configuration configuration = new Configuration(currentResources.getConfiguration());

            configuration.locale = currentLocale;

            currentResources.updateConfiguration(configuration, null);
        }
    }

    /**
     * 根据语言列表（如zh-rCN）获取支持的Locale列表，默认包含ROOT与简体中文
     */
    static List<Locale> getSupportLocaleList(List<String> assetsLanguage) {
        // ROOT and zh_CN are always included, so a null or empty list still yields two locales.
        Set<Locale> localeSet = new HashSet<>(Arrays.asList(Locale.ROOT, Locale.SIMPLIFIED_CHINESE));
        if (null != assetsLanguage && !assetsLanguage.isEmpty()) {
            String[] localeStr;
            for (String lang : assetsLanguage) {
                // For example "zh-rTW" splits into "zh" and "TW"; "en" gives one part and
                // "a-rB-rC" gives three, so both are dropped.
                localeStr = lang.trim().split("-r");
                if (localeStr.length == 2) {
                    localeSet.add(new Locale(localeStr[0], localeStr[1]));
                }
            }
        }
        return new LinkedList<>(localeSet);
    }

}
