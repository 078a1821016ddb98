/*
 * Answers package and device queries for the application through one shared instance, computing
 * each value on first request and returning the stored value afterwards. The instance comes from
 * getInstance, which PGConnector calls with its application, and every getter reads through that
 * application. Version code and name come from the package manager; the two device IDs are built
 * from one shared Identifiers object. isBuildConfigDebug is static and needs no instance.
 */
package com.vallalix.android.publishing;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vallalix.android.common.Identifiers;
import com.vallalix.android.common.UDID;

import java.lang.reflect.Field;

/**
 * A simple class to query the underlying package information
 * and device identifiers, caching each value on first use.
 */
public class PGInfo {
    public static final int SDK_VERSION = 8;

    /**
     * Created by the first getInstance call; later calls return it and ignore their app argument.
     */
    private static PGInfo instance;
    private Integer cachedVersionCode;
    private String cachedVersionName;
    private Identifiers cachedIdentifiers;
    private String cachedHwUdid;
    private String cachedUdid;
    private Application app;

    private PGInfo(Application app) {
        this.app = app;
    }

    static PGInfo getInstance(Application app) {
        if (instance == null) instance = new PGInfo(app);
        return instance;
    }

    public String getPackageName() {
        return app.getPackageName();
    }

    public int getVersionCode() {
        // Boxed Integer so that null means not read yet; a version code of 0 is still stored and
        // not looked up again.
        if (cachedVersionCode == null)
            cachedVersionCode = getPackageInfo(0).versionCode;
        return cachedVersionCode;
    }

    public String getVersionName() {
        if (cachedVersionName == null)
            cachedVersionName = getPackageInfo(0).versionName;
        return cachedVersionName;
    }

     private PackageInfo getPackageInfo(int flags) {
         try {
             PackageManager pm = app.getPackageManager();
             return pm.getPackageInfo(app.getPackageName(), flags);
         } catch (PackageManager.NameNotFoundException e) {
             // Turns the checked lookup failure into an unchecked exception, so getVersionCode and
             // getVersionName declare no exceptions.
             throw new RuntimeException(e); // should never happen
        }
     }

     public Identifiers getIdentifiers() {
         if (cachedIdentifiers == null)
             cachedIdentifiers = new Identifiers(app);
        return cachedIdentifiers;
    }

     public String getHardwareUDID() {
         if (cachedHwUdid == null)
             cachedHwUdid = new UDID(getIdentifiers()).getHardwareID();
        return cachedHwUdid;
    }

     public String getUDID() {
         if (cachedUdid == null)
             cachedUdid = new UDID(getIdentifiers()).getID();
        return cachedUdid;
    }

     /**
      * Reads BuildConfig.DEBUG of the SDK package by reflection.
      * @return true, if it is debugging, false otherwise --even if things are wrong
      */
     public static boolean isBuildConfigDebug() {
         // Stays false if any step throws, such as a missing class or field or a non-Boolean
         // value, because every Throwable is caught below.
         boolean isDebug = false;
         try {
             Class<?> buildConfigClass = Class.forName("com.vallalix.android.publishing.BuildConfig");
             Field debugField = buildConfigClass.getField("DEBUG");
             // The field is static, so no instance is passed.
             Object debugValue = debugField.get(null);
             isDebug = (Boolean)debugValue;
             Log.e("PGInfo", "isBuildConfigDebug() = " + isDebug);
         } catch (Throwable t) {
             Log.e("PGInfo", "isBuildConfigDebug() throws " + t);
         }

        return isDebug;
    }

}
