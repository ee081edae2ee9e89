/*
 * Holds one maps permission name as a static string constant.
 */
package com.selrevia.trackpro.dx;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.googlemaps.permission.MAPS_RECEIVE";
    }
}
