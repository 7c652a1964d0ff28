/*
 * Holds one file path, set through setPath; the class has no other state.
 */
package com.lorriria.nt.ability.plugin.config;

/**
 * A local file handed to JS by its path.
 */
public class FileBean {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
