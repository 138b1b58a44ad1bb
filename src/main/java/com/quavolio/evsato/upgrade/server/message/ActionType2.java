/*
 * Four action constants; declaration order fixes each ordinal().
 */
package com.quavolio.evsato.upgrade.server.message;

public enum ActionType2 {
    TELL_ME_MORE_AOS,
    GO_TO_PLAY_STORE,

    TELL_ME_MORE_IOS,
    GO_TO_APP_STORE,
}
