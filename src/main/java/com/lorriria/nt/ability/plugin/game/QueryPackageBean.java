/*
 * Mirrors the JSON answer of the package config query as nested types that Gson fills by
 * reflection, straight into the private fields. The getters only read those fields back and there
 * are no setters, so an instance does not change once parsed. Data groups the sections: bundle
 * download, servers for the next start, app load page, switches, native, agreement and game
 * settings. A key missing from the JSON leaves its field null, 0 or false, so callers must check
 * each nested section before reading into it.
 */
package com.lorriria.nt.ability.plugin.game;

/**
 * Answer of /pack/queryPackageConfig, read with Gson: status "success" and the package's data.
 */
public class QueryPackageBean {
    /**
     * Holds the raw status text; nothing here compares it, so callers decide what counts as
     * success.
     */
    private String status;
    private String url;
    private Data data;

    public String getStatus() {
        return status;
    }

    /**
     * The game's address.
     */
    public String getUrl() {
        return url;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private BundleConfig bundleConfig;
        private InitConfig initConfig;
        private AppConfig appConfig;
        private Switches switches;
        private NativeConfig nativeConfig;
        private AgreementConfig agreementConfig;
        /**
         * Typed Object, so Gson fills it with its generic map, list, string or number values
         * instead of a fixed class; userParams below works the same way.
         */
        private Object entryConfig;
        private GameConfig gameConfig;
        private Object userParams;

        public BundleConfig getBundleConfig() {
            return bundleConfig;
        }

        public InitConfig getInitConfig() {
            return initConfig;
        }

        public AppConfig getAppConfig() {
            return appConfig;
        }

        public Switches getSwitches() {
            return switches;
        }

        public NativeConfig getNativeConfig() {
            return nativeConfig;
        }

        public AgreementConfig getAgreementConfig() {
            return agreementConfig;
        }

        public Object getEntryConfig() {
            return entryConfig;
        }

        public GameConfig getGameConfig() {
            return gameConfig;
        }

        public Object getUserParams() {
            return userParams;
        }
    }

    /**
     * Where the React hall bundle zip is downloaded from.
     */
    public static class BundleConfig {
        private String[] cdnList;
        private String path;
        private int updateTimeOut;
        /**
         * Plain ints, so absent keys read as 0, which callers must tell apart from a real zero.
         */
        private int tryCount;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }

        public int getUpdateTimeOut() {
            return updateTimeOut;
        }

        public int getTryCount() {
            return tryCount;
        }
    }

    /**
     * Servers to ask for the package config on the next start (saved by FlowGame).
     */
    public static class InitConfig {
        private String[] cdnList;
        private String path;

        public String[] getCdnList() {
            return cdnList;
        }

        public String getPath() {
            return path;
        }
    }

    public static class AppConfig {
        private String appLoadPageUrl;
        private int loadModeIs;

        public String getAppLoadPageUrl() {
            return appLoadPageUrl;
        }

        public int getLoadModeIs() {
            return loadModeIs;
        }
    }

    public static class Switches {
        /**
         * Both switches are ints rather than booleans, so their meaning rests on the values the
         * server sends.
         */
        private int showVerEighteenAgeTips;
        private int showEighteenAgeTips;

        public int getShowVerEighteenAgeTips() {
            return showVerEighteenAgeTips;
        }

        public int getShowEighteenAgeTips() {
            return showEighteenAgeTips;
        }
    }

    public static class NativeConfig {
        /**
         * Boxed Boolean, so an absent key stays null; unboxing it without a null check throws
         * NullPointerException.
         */
        public Boolean isShowGameLog;
    }

    public static class AgreementConfig {
        /**
         * The agreement URL sits one level deeper than the URL beside it; this is null when the
         * JSON has no jsonConfig object.
         */
        public JsonConfig jsonConfig;
        public String disposeAccountAgreementUrl;
    }

    public static class JsonConfig {
        public String agreementUrl;
    }

    public static class GameConfig {
        public String env;
    }
}
