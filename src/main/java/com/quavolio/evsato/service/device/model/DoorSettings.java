/*
 * Serializable per-door tuning values with these defaults: auto-open off, delay 200, doorId -1,
 * normal sensitivity, open mode NONE, five retries and rssi -81. Setting an open mode also sets
 * autoOpen, so autoOpen follows the mode unless setAutoOpen is called afterwards. getAdjustedRssi
 * combines rssi with the sensitivity level.
 */
package com.quavolio.evsato.service.device.model;

import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;

import java.io.Serializable;

public class DoorSettings implements Serializable {
   private boolean autoOpen = false;
   private int delay = 200;
   private long doorId = -1L;
   private SensitivityLevel sensitivity = SensitivityLevel.NORMAL;
   private OperationMode openMode = OperationMode.NONE;
   private int retryCount = 5;
   private int rssi = -81;

   public int getRssi() {
      return this.rssi;
   }

   public long getDoorId() {
      return this.doorId;
   }

   public boolean isMagicTouch() {
      boolean magicTouch;
      if(this.openMode == OperationMode.MAGIC_TOUCH) {
         magicTouch = true;
      } else {
         magicTouch = false;
      }

      return magicTouch;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   /**
    * Shifts rssi by two for a non-normal sensitivity. With the default -81, INSENSITIVE gives -83,
    * SENSITIVE gives -79 and NORMAL stays at -81.
    */
   public int getAdjustedRssi() {
      int value = this.rssi;
      switch(this.sensitivity) {
         case INSENSITIVE:
            return value - 2;
         case SENSITIVE:
            return value + 2;
         default:
            return value;
      }
   }

   public OperationMode getOpenMode() {
      return this.openMode;
   }

   public int getDelay() {
      return this.delay;
   }

   public SensitivityLevel getSensitivity() {
      return this.sensitivity;
   }

   public boolean isAutoOpen() {
      return this.autoOpen;
   }

   public void setRssi(int rssi) {
      this.rssi = rssi;
   }

   public void setDoorId(long doorId) {
      this.doorId = doorId;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public void setOpenMode(OperationMode openMode) {
      this.openMode = openMode;
      switch(openMode) {
         // MAGIC_TOUCH falls through to SMART_OPEN, so both modes turn autoOpen on. Every other
         // mode turns it off.
         case MAGIC_TOUCH:;
         case SMART_OPEN:
            this.autoOpen = true;
            return;
         default:
            this.autoOpen = false;
      }
   }

   /**
    * name must be non-null. Any name other than exactly "MAGIC_TOUCH" or "SMART_OPEN", including
    * other casing, maps to NONE and clears autoOpen.
    */
   public void setOpenModeByName(String name) {
      if(name.equals("MAGIC_TOUCH")) {
         this.openMode = OperationMode.MAGIC_TOUCH;
      } else if(name.equals("SMART_OPEN")) {
         this.openMode = OperationMode.SMART_OPEN;
      } else {
         this.openMode = OperationMode.NONE;
      }

      switch(this.openMode) {
         case MAGIC_TOUCH:
         case SMART_OPEN:
            this.autoOpen = true;
            break;
         default:
            this.autoOpen = false;
      }

   }

   public void setDelay(int delay) {
      this.delay = delay;
   }

   public void setSensitivity(SensitivityLevel sensitivity) {
   }

   /**
    * Matching is exact and case-sensitive. Anything other than "SENSITIVE" or "INSENSITIVE"
    * becomes NORMAL.
    */
   public void setSensitivityByName(String name) {
      if(name.equals("SENSITIVE")) {
         this.sensitivity = SensitivityLevel.SENSITIVE;
      } else if(name.equals("INSENSITIVE")) {
         this.sensitivity = SensitivityLevel.INSENSITIVE;
      } else {
         this.sensitivity = SensitivityLevel.NORMAL;
      }

   }

   /**
    * Overrides the value set by the open-mode setters until one of them runs again.
    */
   public void setAutoOpen(boolean autoOpen) {
      this.autoOpen = autoOpen;
   }
}
