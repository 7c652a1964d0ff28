/*
 * Reads, merges and caches named JSON configs. getCfg reads a type's shipped asset and saved file
 * once, copies the saved keys over the shipped ones, caches the merged object and hands out deep
 * copies. saveCfg rewrites the saved file and drops that cache entry, so the next read picks up
 * the change. init must run first, because every other method uses the context it sets. All
 * methods that touch the cache hold the instance lock.
 */
package com.lorriria.nt.ability.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Named JSON configs ("cfg types"): assets/config/TYPE.json holds the shipped values, and values
 * saved at runtime go to files/config/TYPE.json and override them key by key. The type "init"
 * is the package's InitConfig, answered by packInit.
 */
public class ConfigMgr {
    private static final String DIR = "config";
    private static final String INIT_TYPE = "init";
    /**
     * Created on the first getInstance call.
     */
    private static ConfigMgr mInstance;

    public static ConfigMgr getInstance() {
        if (mInstance == null) {
            synchronized (ConfigMgr.class) {
                if (mInstance == null) {
                    mInstance = new ConfigMgr();
                }
            }
        }
        return mInstance;
    }

    public interface OnPackInitCallBack {
        void onResult(String initConfig);

        void failed(String error);
    }

    private Context context;
    /**
     * Holds the merged object for each type read, including null for a type with no files. A
     * missing type is not looked up again until saveCfg, refreshCfg or init clears its entry.
     */
    private final HashMap<String, JsonObject> cache = new HashMap<>();

    /**
     * @param configType kept for callers (-1); the app has one config set
     */
    public void init(Context context, int configType) {
        // The application context is kept so that no activity stays referenced after it ends.
        this.context = context.getApplicationContext();
        // A second init discards everything read before, so later reads go back to the files.
        cache.clear();
    }

    public void packInit(Context context, OnPackInitCallBack callBack) {
        // getCfg only ever returns a JsonObject or null, so the cast holds.
        JsonObject cfg = (JsonObject) getCfg(INIT_TYPE);
        if (cfg == null) {
            callBack.failed("no " + INIT_TYPE + " config");
            return;
        }
        callBack.onResult(JsonUtil.stringify(JsonUtil.fromJson(cfg, InitConfig.class)));
    }

    /**
     * The names of the shipped and the saved configs.
     */
    public synchronized Object getAllCfgTypes() {
        ArrayList<String> types = new ArrayList<>();
        try {
            String[] assets = context.getAssets().list(DIR);
            // A failed or empty asset listing leaves only the saved types.
            if (assets != null) addTypes(types, assets);
        } catch (IOException ignored) {
        }
        String[] saved = savedDir().list();
        if (saved != null) addTypes(types, saved);
        return types;
    }

    private static void addTypes(ArrayList<String> types, String[] files) {
        for (String f : files) {
            // For example, "shop.json" gives "shop" and "readme.txt" is skipped. A type that is
            // both shipped and saved is listed once, with shipped names first.
            String type = f.endsWith(".json") ? f.substring(0, f.length() - 5) : null;
            if (type != null && !types.contains(type)) types.add(type);
        }
    }

    /**
     * The config as a JSON object, null when there is no such type.
     */
    public synchronized Object getCfg(String type) {
        if (!cache.containsKey(type)) {
            JsonObject cfg = null;
            // A missing asset throws and leaves cfg null, so a type that exists only as a saved
            // file still loads.
            try (InputStream in = context.getAssets().open(DIR + "/" + type + ".json")) {
                cfg = read(in);
            } catch (IOException ignored) {
            }
            File file = savedFile(type);
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    JsonObject saved = read(in);
                    if (cfg == null) cfg = new JsonObject();
                    // Merging is one level deep: a saved key replaces the shipped value whole.
                    // Shipped {"a":{"x":1,"y":2}} with saved {"a":{"x":3}} gives {"a":{"x":3}}.
                    for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                        cfg.add(e.getKey(), e.getValue());
                    }
                } catch (IOException ignored) {
                }
            }
            // Cached even when null, so a type with no files is not read again on every call.
            cache.put(type, cfg);
        }
        JsonObject cfg = cache.get(type);
        // The copy keeps callers from changing the cached object that later reads rely on.
        return cfg == null ? null : cfg.deepCopy();
    }

    /**
     * Saves key = data in the type's saved values; answers "" or what went wrong.
     */
    public synchronized String saveCfg(String type, String key, Object data) {
        // Null or "" for either argument is refused before any file is touched.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
            return "type and key are required";
        }
        File file = savedFile(type);
        try {
            JsonObject saved = new JsonObject();
            // Only the saved values are read, never the shipped ones, so the saved file holds
            // overrides and nothing else.
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    saved = read(in);
                }
            }
            saved.add(key, (JsonElement) JsonUtil.toJson(data));
            // Creates files/config on the first save.
            file.getParentFile().mkdirs();
            // The whole file is rewritten with every saved key, as UTF-8.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return e.getMessage();
        }
        // The cache is dropped only after a successful write; if the write fails, reads keep the
        // values cached before it.
        cache.remove(type);
        return "";
    }

    /**
     * Drops what was read of the type, so the next getCfg reads its files again.
     */
    public synchronized void refreshCfg(String type) {
        cache.remove(type);
    }

    private File savedDir() {
        return new File(context.getFilesDir(), DIR);
    }

    private File savedFile(String type) {
        return new File(savedDir(), type + ".json");
    }

    private static JsonObject read(InputStream in) {
        // The file's top level must be a JSON object; any other top level makes getAsJsonObject
        // throw.
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
