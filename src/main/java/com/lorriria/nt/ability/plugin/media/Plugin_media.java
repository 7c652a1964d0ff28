/*
 * Declares the media plugin: the constructor sets name, version and five api names, and
 * onPrepareAdapters2Register adds its one adapter. Each Opt_ and Result_ pair gives one api's
 * arguments and answer. There is no shared Result base, so every result class declares its own
 * result field.
 */
package com.lorriria.nt.ability.plugin.media;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin named media: pages through the device's images and videos and opens the picker, camera
 * and cropper. PluginAdapter_media does the work.
 */
public class Plugin_media extends Plugin<Plugin_media.Config> {

    public Plugin_media() {
        name = "media";
        version = "1.0.0";
        apiList.add("open");
        apiList.add("getData");
        apiList.add("choose");
        apiList.add("close");
        apiList.add("openCamera");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        adapters.add(new PluginAdapter_media());
    }

    public static class Config {

    }

    /**
     * Empty, like Opt_close, because open and close take no arguments.
     */
    public static class Opt_open {

    }

    public static class Result_open {
        public int result;

        /**
         * The adapter chooses the status; nothing here limits it to 0 or 1.
         */
        public Result_open(int status) {
            this.result = status;
        }
    }

    public static class Opt_getData {
        /**
         * Rows read from the current cursor position.
         */
        public int number;
    }

    public static class Result_getData {
        public int result;
        public List<LocalMediaFile> list;

        public Result_getData(List<LocalMediaFile> list) {
            // Fixed at 1 whatever the list holds, even when it is empty or null.
            this.result = 1;
            this.list = list;
        }
    }

    public static class Opt_choose {
        /**
         * "base64" answers image data instead of file paths.
         */
        public String resType;
        public int count;
        /**
         * "album" and/or "camera".
         */
        public String[] sourceType;
        public String[] excludeFormat;
        /**
         * "image" and/or "video".
         */
        public String[] mediaType;
        public String videoQuality;
        public String confirmBtnStr;
        public int maxDuration;
        /**
         * "front" or "back".
         */
        public String camera;
        /**
         * Primitive fields default to false or 0 when unset, so single is off and both size
         * filters are 0 unless given.
         */
        public boolean single;
        public long filterMinSize;
        public long filterMaxSize;
        public String themeColor;
        /**
         * "fixedRatio" or "free" crops a single chosen image.
         */
        public String cropType;
        public int width;
        public int height;
        /**
         * 0..1; null keeps full quality.
         */
        public Double compressRatio;
    }

    public static class Result_choose {
        public int result;
        public List<ChooseMediaFile> files;

        public Result_choose(int status, List<ChooseMediaFile> files) {
            this.result = status;
            this.files = files;
        }
    }

    public static class Opt_openCamera {
        /**
         * Reuses Opt_choose's field names for the same settings, so one JS options object can feed
         * both calls.
         */
        public String resType;
        public String videoQuality;
        public String camera;
        /**
         * "image" takes a photo; anything else records a video.
         */
        public String mediaType;
        public int maxDuration;
    }

    public static class Result_openCamera {
        public int result;
        public List<ChooseMediaFile> files;

        public Result_openCamera(int status, List<ChooseMediaFile> files) {
            // Same shape as Result_choose, with files holding what the camera produced.
            this.result = status;
            this.files = files;
        }
    }

    public static class Opt_close {

    }

    public static class Result_close {
        public int result;

        public Result_close(int status) {
            this.result = status;
        }
    }
}
