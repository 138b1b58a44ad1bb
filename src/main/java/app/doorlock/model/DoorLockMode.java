/*
 * Door lock modes: registration, control, or unknown.
 */
package app.doorlock.model;

public enum DoorLockMode {
    REGISTRATION_MODE,
    CONTROL_MODE,
    UNKNOWN,
}
