/*
 * Splits words into lines in one pass by cutting the running total length near multiples of the
 * mean line length. Each time the prefix length passes the next threshold, the break goes on
 * whichever of the current or previous word leaves the prefix closer to that threshold. The scan
 * stops after desiredNumberLines - 1 breaks, so at most that many indexes are returned.
 */
package com.ixdalio.meteo.sharing.image_generator;

import java.util.ArrayList;
import java.util.List;

public class ComputerWordsIntoLinesByMeanProximity implements ComputerWordsIntoLinesWithMinimizingLength {

    @Override
    public List<Integer> computeIndexes(final ArrayList<String> words, final int desiredNumberLines, final ComputerLineLength computerLineLength) {
        // Integer division gives cumulative thresholds: a total of 10 over 3 lines gives a mean of
        // 3, and breaks are sought near prefix lengths 3 and then 6.
        int meanRegexSize = computerLineLength.computeLength(words) / desiredNumberLines;
        ArrayList<Integer> listIndexBreakLine = new ArrayList<>(0);
        int currentSizeSplittedString;
        int maxLineSize = meanRegexSize * 1;
        int previousTestedSize = 0;
        List<String> currentSplitString;
        int counterOfLine = 0;
        int position = 0;

        while (position < words.size()) {
            int nextPosition = position + 1;
            currentSplitString = words.subList(0, nextPosition);
            currentSizeSplittedString = computerLineLength.computeLength(currentSplitString);

            if (currentSizeSplittedString > maxLineSize) {
                // Steps back when overshooting is worse than undershooting. With lengths 2, 3, 1,
                // 4 over 2 lines, the mean is 5. Prefixes 2 and 5 fit, but 6 overshoots by 1 while
                // 5 undershot by 0, so the break is word 1. If the first word alone overshoots by
                // more than the threshold, the index becomes -1.
                position -= currentSizeSplittedString - maxLineSize > maxLineSize - previousTestedSize ? 1 : 0;
                listIndexBreakLine.add(position);

                counterOfLine++;
                if (counterOfLine >= desiredNumberLines - 1) {
                    break;
                }

                maxLineSize = (int) ((float) meanRegexSize * (counterOfLine + 1));
            }
            position = nextPosition;

            previousTestedSize = currentSizeSplittedString;
        }

        return listIndexBreakLine;
    }
}
