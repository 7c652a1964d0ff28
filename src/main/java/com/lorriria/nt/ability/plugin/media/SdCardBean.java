/*
 * Holds one permissions array, the same shape as Plugin_permission.Opt_request.
 */
package com.lorriria.nt.ability.plugin.media;

/**
 * Arguments of the permission plugin's request call.
 */
public class SdCardBean {
    public String[] permissions;
}
