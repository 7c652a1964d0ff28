/*
 * Plain holder filled field by field; any field the producer leaves unset stays 0 or null, so
 * readers should treat those as absent.
 */
package com.lorriria.nt.ability.plugin.media;

/**
 * One picked, shot or cropped file as answered to JS. Size is in KB, duration in seconds.
 */
public class ChooseMediaFile {
    public int width;
    public int height;
    /**
     * "image" or "video".
     */
    public String mediaType;
    public long size;
    /**
     * Set instead of tempFilePath when the caller asked for base64.
     */
    public String base64;
    public String tempFilePath;
    public String thumbTempFilePath;
    public long duration;
}
