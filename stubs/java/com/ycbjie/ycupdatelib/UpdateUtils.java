// Stand-in for YCUpdateLib's UpdateUtils: remembers the apk the update dialog downloaded and
// deletes it on clearDownload.
package com.ycbjie.ycupdatelib;

import java.io.File;

public class UpdateUtils {
    static File apkFile;

    public static void clearDownload() {
        if (apkFile != null) {
            apkFile.delete();
            apkFile = null;
        }
    }
}
