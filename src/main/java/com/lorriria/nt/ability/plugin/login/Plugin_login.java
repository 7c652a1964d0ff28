/*
 * Declares the login plugin: the constructor sets its name, version and three api names, and
 * onPrepareAdapters2Register adds the three sign-in adapters. The nested classes give each api's
 * arguments and answer, with Result as the shared base, so every answer carries a numeric result
 * field.
 */
package com.lorriria.nt.ability.plugin.login;

import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.plugin.adpter.vivo.PluginAdapter_vivo;

import java.util.ArrayList;

/**
 * Plugin named login: sign-in through LINE, Huawei or vivo, LINE logout and the Huawei update check.
 */
public class Plugin_login extends Plugin<Plugin_login.Config> {

    public Plugin_login() {
        name = "login";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
        apiList.add("checkUpdate");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        // Added in this order after the base class's own list; PluginAdapter_vivo is the same
        // adapter type that Plugin_pay registers too.
        adapters.add(new PluginAdapter_login_line());
        adapters.add(new PluginAdapter_login_huawei());
        adapters.add(new PluginAdapter_vivo());
    }

    public static class Config {
    }

    /**
     * Every answer carries result: 1 done, 0 not done.
     */
    public static class Result {
        public int result;

        public Result(int result) {
            this.result = result;
        }
    }

    public static class Opt_login {
        /**
         * LINE channel id; the other adapters read nothing.
         */
        public String lineId;
    }

    public static class Result_login extends Result {
        /**
         * The signed-in user as the adapter describes it (LineUser, HuaWeiResult or UserInfo).
         */
        public Object user;

        public Result_login(Object user) {
            // Always 1, whatever user holds, even null.
            super(1);
            this.user = user;
        }
    }

    public static class Opt_logout {
        /**
         * Same field name as in Opt_login, so a caller can send the same channel id to both calls.
         */
        public String lineId;
    }

    public static class Result_logout extends Result {
        /**
         * Unlike Result_login, the status comes from the adapter and may be 0.
         */
        public Result_logout(int status) {
            super(status);
        }
    }

    public static class Opt_checkUpdate {
        /**
         * Whether the update dialog offers only the update button.
         */
        public boolean mustBtnOne;
    }

    public static class Result_checkUpdate extends Result {
        public Result_checkUpdate(int status) {
            super(status);
        }
    }
}
