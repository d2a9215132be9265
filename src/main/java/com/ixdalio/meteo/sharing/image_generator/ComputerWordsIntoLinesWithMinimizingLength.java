/*
 * Contract for choosing line breaks: returns the index of the final word of each line except the
 * last.
 */
package com.ixdalio.meteo.sharing.image_generator;

import java.util.ArrayList;
import java.util.List;

public interface ComputerWordsIntoLinesWithMinimizingLength {

    List<Integer> computeIndexes(final ArrayList<String> words, final int desiredLinesNumber, final ComputerLineLength computerLineLength);
}
