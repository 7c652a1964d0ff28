/*
 * Has setters but no getters, so Java code only fills it; its values reach the caller through
 * Result_getData's list, under these field names. Sizes, ids, duration and the date are longs,
 * while width and height are ints, and no setter checks or converts what it is given.
 */
package com.lorriria.nt.ability.plugin.media;

/**
 * One MediaStore row as answered by getData. Size is in KB, duration in seconds.
 */
public class LocalMediaFile {
    private long id;
    private long bucketId;
    /**
     * path and realPath are stored separately, each exactly as passed to its setter.
     */
    private String path;
    private String realPath;
    private String fileName;
    private String parentFolderName;
    private long duration;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    /**
     * Stored exactly as passed to setDateAddedTime, with no unit conversion.
     */
    private long dateAddedTime;
    private String thumbTempFilePath;

    public void setId(long id) {
        this.id = id;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParentFolderName(String name) {
        this.parentFolderName = name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAddedTime(long time) {
        this.dateAddedTime = time;
    }

    public void setThumbTempFilePath(String path) {
        this.thumbTempFilePath = path;
    }
}
