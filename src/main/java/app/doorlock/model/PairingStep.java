/*
 * Pairing progress: none, three waiting stages, then success or failure.
 */
package app.doorlock.model;

public enum PairingStep {
    NONE,
    START_WAIT,
    CHECK1_WAIT,
    CHECK2_WAIT,
    SUCCESS,
    FAIL,
}
