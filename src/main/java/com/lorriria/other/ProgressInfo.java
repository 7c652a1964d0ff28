/*
 * Public mutable fields; complete is a flag kept separate from the cur and max counts.
 */
package com.lorriria.other;

/**
 * Progress of a download ("download") or an unzip ("unzip"): cur of max bytes or entries.
 */
public class ProgressInfo {
    public String type;
    public boolean complete;
    public long cur;
    public long max;

}
