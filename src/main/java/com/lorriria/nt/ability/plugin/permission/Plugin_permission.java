/*
 * Declares the permission plugin with one api, request, and its single adapter. Result_request
 * copies the permission event, so callers get the requested names, the grant codes and the raw
 * event.
 */
package com.lorriria.nt.ability.plugin.permission;

import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * Plugin named permission: asks the user for runtime permissions. PluginAdapter_permission does
 * the work.
 */
public class Plugin_permission extends Plugin<Plugin_permission.Config> {

    public Plugin_permission() {
        name = "permission";
        version = "1.0.0";
        apiList.add("request");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        adapters.add(new PluginAdapter_permission());
    }

    public static class Config {

    }

    public static class Opt_request {
        public String[] permissions;
    }

    public static class Result_request {
        public int result;
        public String[] permissions;
        /**
         * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED per permission.
         */
        public int[] grantResults;
        /**
         * The ActivityEvent.Data_onRequestPermissionsResult for native callers; it holds the
         * activity, so it is not sent to JS.
         */
        public transient Object data;

        public Result_request(ActivityEvent.Data_onRequestPermissionsResult data) {
            // Always 1, even when every permission was denied; grantResults carries the outcome.
            this.result = 1;
            this.permissions = data.permissions;
            this.grantResults = data.grantResults;
            // The transient modifier makes Gson skip this field when writing the result.
            this.data = data;
        }
    }
}
