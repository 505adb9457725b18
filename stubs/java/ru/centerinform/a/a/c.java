/*
 * Stand-in for the Windows service library's command to remove the service. The library
 * and the Windows service manager are not available here: every call fails
 * with the code that says so.
 */
package ru.centerinform.a.a;

public final class c {

    private c() {
    }

    public static void a(final String[] args) throws ru.centerinform.a.d {
        throw new ru.centerinform.a.d(1, "Windows service library not available: cannot remove the service");
    }
}
