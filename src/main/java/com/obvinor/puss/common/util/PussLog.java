/*
 * Logging helper whose pLog ignores both arguments, so no log is written.
 */
package com.obvinor.puss.common.util;

public class PussLog {
    private static final boolean RELEASE = true;

    public static void pLog(String method, String detail) {
    }
}
