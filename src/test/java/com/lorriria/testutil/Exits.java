/*
 * Runs code under a temporary SecurityManager that records each exit status and throws instead of
 * exiting, so the test JVM keeps running; the manager is removed in finally whatever run does.
 */
package com.lorriria.testutil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs code that ends the process (System.exit, Runtime.exit) and stops the exit it reaches.
 */
public class Exits {

    /**
     * The exit statuses run reached; the test goes on after the first.
     */
    public static List<Integer> trap(Runnable run) {
        List<Integer> exits = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows every other action, including the setSecurityManager(null) in
            // finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            run.run();
        } catch (RuntimeException e) {
            // Once an exit was recorded, any RuntimeException is swallowed, not only the
            // SecurityException; with no exit it is rethrown.
            if (exits.isEmpty()) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        return exits;
    }
}
