package com.qualcomm.ltebc;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

/**
 * shutdownApp ends with System.exit(0). In a test's own JVM this turns the exit into a
 * SecurityException in the thread that calls it, and keeps its status; uninstall before the
 * test ends so the JVM can exit.
 */
final class ExitGuard {

    static final List<Integer> exits = new CopyOnWriteArrayList<>();

    private ExitGuard() {
    }

    @SuppressWarnings("removal")
    static void install() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    /**
     * Gives the main looper its turns until the app exits with status 0; the exit may come in
     * the host's own call, as onDestroy runs there.
     */
    static boolean awaitExit(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!exits.contains(0) && System.currentTimeMillis() < end) {
            try {
                Host.settle();
            } catch (SecurityException e) {
                // the exit, kept in exits
            }
            Thread.sleep(20);
        }
        return exits.contains(0);
    }

    @SuppressWarnings("removal")
    static void uninstall() {
        System.setSecurityManager(null);
    }
}
