/*
 * Static launch timestamps shared app-wide: bootMs is fixed once when the class loads, while
 * startMs and endMs stay 0 until other code sets them.
 */
package com.lorriria.nt.ability.plugin.game;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * Launch timings in wall-clock ms: process start, and start/end of the package config query.
 */
public class RecordTimes {
    /**
     * From API 24 this moves the current time back by how long the process has run. For example,
     * now 10000, elapsed 5000 and a process start at elapsed 4200 give 10000 - 800 = 9200. Earlier
     * versions only get the class load time.
     */
    public static long bootMs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime())
            : System.currentTimeMillis();
    public static long startMs;
    public static long endMs;
}
