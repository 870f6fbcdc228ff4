/*
 * Declares the location source and a Serializable holder for its coordinates, which are stored as
 * text and passed through without parsing or range checks.
 */
package com.jalnelix.android.lib.adaptee;

import java.io.Serializable;

/**
 * Supplies the device's last known location for the request context; null when unknown.
 */
public interface LocationProvider {
    LocationInfo getLocation();

    class LocationInfo implements Serializable {
        /**
         * Coordinates keep whatever text form the provider sets, and any field left unset reads as
         * null.
         */
        private String longitude;
        private String latitude;
        private String altitude;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getAltitude() {
            return altitude;
        }

        public void setAltitude(String altitude) {
            this.altitude = altitude;
        }
    }
}
