/*
 * Finds resource IDs by name at runtime instead of through compile-time R fields, using either
 * reflection on the app's R class or Resources.getIdentifier; both return 0 when the lookup fails.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MResource {
    /**
     * 根据包名获取R文件中的资源信息
     */
    public static int getIdByName(Context actContext, String className,
                                  String resourceName) {
        String packageName = actContext.getPackageName();
        Class<?> r = null;
        int id = 0;
        try {
            // Loads the R class of the app's package name, not of this library's package.
            r = Class.forName(packageName + ".R");

            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                // Nested class names look like R$layout, so the part after $ is compared with
                // className.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            // The field is static, so the object passed to getInt is ignored; a missing field
            // throws and leaves 0.
            if (desireClass != null)
                id = desireClass.getField(resourceName).getInt(desireClass);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }


    /**
     * Looks a resource up by name at runtime. defType is the type, such as "layout", and name
     * is the resource name. Returns 0 if it is not found.
     */
    public static int getResourceId(Context context,String defType,String name){
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = manager.getPackageInfo(context.getPackageName(), 0).packageName;
            return context.getResources().getIdentifier(name, defType, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
