/*
 * States that DoorInfo saves by enum name and reads back through parseState.
 */
package com.quavolio.evsato.service.device.model;

public enum DoorState {
   START,
   STOP,
   INGRESS,
   EGRESS,
   AUTO_OPEN,
   AUTO_OPEN_REMOVE,
   NORMAL;
}
