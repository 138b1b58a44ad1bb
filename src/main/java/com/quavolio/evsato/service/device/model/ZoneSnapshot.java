/*
 * Immutable zone value with the same four fields as ZoneRecord, fixed at construction and exposed
 * only through getters.
 */
package com.quavolio.evsato.service.device.model;

public class ZoneSnapshot {
   private long id;
   private String name;
   private float radius;
   private long time;

   public ZoneSnapshot(long id, String name, float radius, long time) {
      this.id = id;
      this.name = name;
      this.radius = radius;
      this.time = time;
   }

   public float getRadius() {
      return this.radius;
   }

   public long getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public long getTime() {
      return this.time;
   }
}
