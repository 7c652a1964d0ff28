/*
 * Holds a list of SDK servers grouped by time zone, loaded once from an asset through a lazily
 * created singleton. init replaces the empty default list with the parsed one.
 * getSdkListByCurrentTimeZone then picks the list for the device's zone id.
 */
package com.lorriria.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Replacement SDK servers tried before the default one while ENABLE is set, read from the asset
 * "domain_list.json" ({"sdkByTimeZone": {"Asia/Tokyo": [urls]}, "sdkDefault": [urls]}).
 */
public class DomainOverrideUtil {
    public static boolean ENABLE;
    public static final String ASSET = "domain_list.json";

    /**
     * Created on first use; getInstance is synchronized so every caller shares one instance.
     */
    private static DomainOverrideUtil mInstance;
    /**
     * Starts empty, so reading the list before init gives empty lists.
     */
    private DomainList domainList = new DomainList();

    public static synchronized DomainOverrideUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DomainOverrideUtil();
        }
        return mInstance;
    }

    /**
     * Loads the list; without the asset the list stays empty and nothing is overridden.
     */
    public void init(Context context) {
        try (Reader in = new InputStreamReader(context.getAssets().open(ASSET))) {
            // DomainList keeps its field initialisers, so a key missing from the JSON stays an
            // empty collection, while an explicit null overwrites it. A null result, as from empty
            // input, leaves the current list in place.
            DomainList list = new Gson().fromJson(in, DomainList.class);
            if (list != null) {
                domainList = list;
            }
        } catch (IOException e) {
            domainList = new DomainList();
        }
    }

    public DomainList getDomainList() {
        return domainList;
    }

    public static class DomainList {
        public Map<String, ArrayList<String>> sdkByTimeZone = new HashMap<>();
        public ArrayList<String> sdkDefault = new ArrayList<>();

        /**
         * The servers for the device's time zone id, else the default ones.
         */
        public ArrayList<String> getSdkListByCurrentTimeZone() {
            ArrayList<String> list = sdkByTimeZone == null ? null : sdkByTimeZone.get(TimeZone.getDefault().getID());
            // Example: "Asia/Tokyo" with an entry gives that entry, even an empty one. A zone
            // without an entry, or a null map, gives sdkDefault.
            return list != null ? list : sdkDefault;
        }
    }
}
