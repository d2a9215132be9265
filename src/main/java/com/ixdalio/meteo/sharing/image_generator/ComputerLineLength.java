/*
 * Contract for measuring a line given as the list of its words.
 */
package com.ixdalio.meteo.sharing.image_generator;

import java.util.List;

public interface ComputerLineLength {

    int computeLength(final List<String> subList);
}
