/*
 * Receives exceptions that GeneratorImageShare catches and does not rethrow.
 */
package com.ixdalio.meteo.sharing;

public interface InterfaceErrorReport {
    void reportException(Exception e);
}
