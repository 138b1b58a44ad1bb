/*
 * Severity that a dialog passes with its message text to showMessageDialog.
 */
package com.quavolio.evsato.dialog;

import java.io.Serializable;

public enum MessageType implements Serializable {
    INFORMATION,
    WARRING,
    ERROR
}
