/*
 * Mutable holder for a named point. DoorInfo.initFromRecord copies its name and coordinates into a
 * door and that door's Location.
 */
package com.quavolio.evsato.service.device.model;

public class LocationRecord {
   private long id;
   private String name;
   private double lat;
   private double lng;

   public long getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Treated as degrees when DoorInfo passes it to Location.setLatitude.
    */
   public double getLat() {
      return this.lat;
   }

   public double getLng() {
      return this.lng;
   }

   public void setId(long id) {
      this.id = id;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setLat(double lat) {
      this.lat = lat;
   }

   public void setLng(double lng) {
      this.lng = lng;
   }
}
