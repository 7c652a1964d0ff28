/*
 * Finds classes by reflection. One method scans the class names in the app's own dex and keeps the
 * concrete subtypes of a given type. The others test whether a class name can be loaded.
 */
package com.lorriria.util;

import android.content.Context;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

public class ClassUtil {
    /**
     * Every concrete class of the app's dex, in clazz's package or below, that extends or
     * implements clazz; empty when the dex can't be read.
     */
    public static List getAllClassByInterface(Context context, Class clazz) {
        List<Class<?>> list = new ArrayList<>();
        // The trailing dot keeps "com.a.b" from matching classes in "com.a.bc".
        String prefix = clazz.getPackage().getName() + ".";
        try {
            // The DexFile reads the class names listed in the app's installed package.
            DexFile dex = new DexFile(context.getPackageCodePath());
            Enumeration<String> names = dex.entries();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (!name.startsWith(prefix)) {
                    continue;
                }
                try {
                    // Passing false as the initialize argument keeps static initialisers of the
                    // scanned classes from running.
                    Class<?> c = Class.forName(name, false, context.getClassLoader());
                    // Interfaces also carry the abstract modifier, so both they and clazz itself
                    // are left out.
                    if (clazz.isAssignableFrom(c) && c != clazz && !Modifier.isAbstract(c.getModifiers())) {
                        list.add(c);
                    }
                } catch (Throwable ignored) {
                }
            }
            dex.close();
        } catch (Exception ignored) {
        }
        return list;
    }

    public static boolean isClassExists(String className) {
        return isClassExists(className, false);
    }

    /**
     * @param initialize whether a found class is initialised
     */
    public static boolean isClassExists(String className, boolean initialize) {
        try {
            // Only classes visible to ClassUtil's own class loader are found.
            Class.forName(className, initialize, ClassUtil.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
