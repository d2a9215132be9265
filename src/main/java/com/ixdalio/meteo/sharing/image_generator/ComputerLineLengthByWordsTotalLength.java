/*
 * Measures a line as the sum of its words' character counts, leaving out the spaces between them,
 * so an empty list measures 0.
 */
package com.ixdalio.meteo.sharing.image_generator;

import java.util.List;

public class ComputerLineLengthByWordsTotalLength implements ComputerLineLength {

    @Override
    public int computeLength(final List<String> subList) {
        int lengthOfLine = 0;

        for (String word : subList) {
            lengthOfLine += word.length();
        }

        return lengthOfLine;
    }
}
