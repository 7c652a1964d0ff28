/*
 * Plain public fields with no logic; either field stays null until something assigns it.
 */
package com.lorriria.nt.ability.plugin.config;

/**
 * Where a package's resources come from: the CDN hosts and the path on them.
 */
public class InitConfig {
    public String[] cdnList;
    public String path;
}
