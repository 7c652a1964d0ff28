/*
 * Gathers the game's load state into one object through a single constructor that assigns every
 * field as given. preloadFiles is stored by reference, so it is the same list the caller passed,
 * and later changes by the caller show here. All fields stay public and mutable after
 * construction.
 */
package com.lorriria.nt.module.base.bean;

import java.util.List;

/**
 * Load state sent with a game error log as its "otherMsg".
 */
public class OtherMessageBean {
    public boolean hasStoragePermission;
    public String preloadPath;
    public int loadModeIs;
    public String zipLoaded;
    public String zipUnZipped;
    public String runMode;
    public int loadFinished;
    public List<String> preloadFiles;

    public OtherMessageBean(boolean hasStoragePermission, String preloadPath, int loadModeIs, String zipLoaded, String zipUnZipped, String runMode, int loadFinished, List<String> preloadFiles) {
        this.hasStoragePermission = hasStoragePermission;
        this.preloadPath = preloadPath;
        this.loadModeIs = loadModeIs;
        this.zipLoaded = zipLoaded;
        this.zipUnZipped = zipUnZipped;
        this.runMode = runMode;
        this.loadFinished = loadFinished;
        this.preloadFiles = preloadFiles;
    }
}
