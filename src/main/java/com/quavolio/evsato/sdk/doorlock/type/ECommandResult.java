/*
 * Enumerates the five result codes a command can report, from success to jammed.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum ECommandResult {
    SUCCESS,
    FAIL,
    NOT_SUPPORT,
    OVERLAP,
    JAMMED
}
