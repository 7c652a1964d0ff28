// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

import java.util.List;

public class OtherMessageBean {
    public OtherMessageBean(boolean hasStoragePermission, String preloadPath, int loadModeIs, String zipLoaded, String zipUnZipped, String runMode, int loadFinished, List<String> preloadFiles) { /* SKELETON */ }
}
