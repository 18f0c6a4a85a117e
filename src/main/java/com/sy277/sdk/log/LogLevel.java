/*
 * FULL lets Debugger write; NONE silences it.
 */
package com.sy277.sdk.log;

public enum LogLevel {
    FULL,
    NONE
}
