/*
 * Stand-in for the exception of the Windows service library (not available
 * here): it carries the library's error code.
 */
package ru.centerinform.a;

public class d extends Exception {

    private final int code;

    public d(final int code, final String message) {
        super(message);
        this.code = code;
    }

    /** @return the library's error code */
    public int a() {
        return code;
    }
}
