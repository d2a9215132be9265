/*
 * Lets a component switch its rotation on or off.
 */
package com.ixdalio.meteo.util;

public interface Rotatable {
    void enableRotation(boolean enable);
}
