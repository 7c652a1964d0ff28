/*
 * Reads the first line of a bundled asset and returns it trimmed, giving null when the asset
 * cannot be opened or the line is absent or blank.
 */
package com.lorriria.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the version of the React bundle built into the app from the asset
 * "react_native_version" (one line, e.g. "2.1.0").
 */
public class ReactNativeVersionReader {
    public static final String ASSET = "react_native_version";

    /**
     * The version, or null when the asset is missing or empty.
     */
    public static String getReactNativeVersion(Context context) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET)))) {
            String line = in.readLine();
            // readLine gives null for an empty asset, which isEmpty covers; a line of only spaces,
            // such as "  ", also yields null.
            return TextUtils.isEmpty(line) || line.trim().isEmpty() ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
