/*
 * Exposes the app-scoped permission string as a compile-time constant, reached as
 * Manifest.permission.MAPS_RECEIVE.
 */
package com.obrirex.bluetoseccontroller;

/**
 * Manifest class holding the MAPS_RECEIVE permission name.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.obrirex.bluetoseccontroller.permission.MAPS_RECEIVE";
    }
}
