/*
 * Download error that also records the path involved; CODE_downloadFailed is its code for a failed
 * download.
 */
package com.lorriria.msg;

import com.lorriria.core.Msg;

public class Msg_http extends Msg {
    public static final String CODE_downloadFailed = "http_download_failed";

    public String path;

    public Msg_http(String code, String path, String message) {
        super(code, message);
        this.path = path;
    }
}
