/*
 * Chooses where to break a word list into a given number of lines by trying every split and
 * keeping the one whose longest line is shortest. A chain of CombinationIterator objects, one per
 * break, each holds the index of the last word of its line and links to the break before it.
 * Together they step through every strictly increasing set of break indexes like an odometer. For
 * each set, computeMaxLengthLineGivenSplitIndexes measures the longest line with the supplied
 * ComputerLineLength, and the first set reaching the lowest maximum wins.
 */
package com.ixdalio.meteo.sharing.image_generator;

import java.util.ArrayList;
import java.util.List;

public class ComputerWordsIntoLinesByCombination implements ComputerWordsIntoLinesWithMinimizingLength {

    /**
     * desiredLinesNumber must be at least 2, because the loop condition reads iterator
     * desiredLinesNumber - 2. Each returned index marks the last word of a line, for every line
     * but the final one.
     */
    @Override
    public List<Integer> computeIndexes(final ArrayList<String> words, final int desiredLinesNumber, final ComputerLineLength computerLineLength) {
        int wordsNumber = words.size();
        ArrayList<CombinationIterator> combinationdeIterateurs = new ArrayList<>(0);
        ArrayList<Integer> indexToBreakLine = new ArrayList<>(0);
        CombinationIterator previousIterator;

        // Iterator i starts at index i, the smallest increasing set, so each of the first lines
        // holds one word at first.
        for (int index = 0; index < desiredLinesNumber - 1; index++) {
            previousIterator = index > 0 ? combinationdeIterateurs.get(index - 1) : null;

            combinationdeIterateurs.add(new CombinationIterator(index, previousIterator));
            indexToBreakLine.add(index);
        }

        int lengthTest;
        // Sentinel above any expected length, so the first split evaluated is kept.
        int lengthMax = 100000000;
        // Advancing the last iterator up to the last word index cascades like an odometer. With 4
        // words and 2 iterators the sets go (0,1), (0,2), (0,3), (1,2), (1,3), (2,3); then the
        // first iterator passes its limit, the last reaches 4 and the loop ends. A last index of
        // wordsNumber - 1 leaves the final line empty.
        do {
            lengthTest = computeMaxLengthLineGivenSplitIndexes(words, combinationdeIterateurs, computerLineLength);

            // The strict comparison keeps the earliest split among ties.
            if (lengthMax > lengthTest) {
                for (int numberLine = 0; numberLine < combinationdeIterateurs.size(); numberLine++) {
                    indexToBreakLine.set(numberLine, combinationdeIterateurs.get(numberLine).index);
                }

                lengthMax = lengthTest;
            }
        }
        while (combinationdeIterateurs.get(desiredLinesNumber - 2).iterate(wordsNumber - 1) < wordsNumber);

        return indexToBreakLine;
    }

    /**
     * Returns the longest line length for the current split; the last line runs from after the
     * final iterator's index to the end.
     */
    private int computeMaxLengthLineGivenSplitIndexes(final ArrayList<String> words, final ArrayList<CombinationIterator> combinationdeIterateurs, final ComputerLineLength computerLineLength) {
        List<String> currentLinePart;
        int currentLength;
        int computedMaxWordsLength = 0;

        for (int numberIterator = 0; numberIterator < combinationdeIterateurs.size(); numberIterator++) {
            if (numberIterator == 0) {
                currentLinePart = words.subList(0, combinationdeIterateurs.get(0).index + 1);
            } else {
                int previousIndexIterator = combinationdeIterateurs.get(numberIterator - 1).index + 1;
                int currentIndexIterator = combinationdeIterateurs.get(numberIterator).index + 1;
                // Lines after the first start just after the previous break word, which ends the line
                // before; crossed indexes give an empty line.
                currentLinePart = previousIndexIterator < currentIndexIterator ? words.subList(previousIndexIterator, currentIndexIterator) : new ArrayList<>(0);
            }

            currentLength = computerLineLength.computeLength(currentLinePart);
            computedMaxWordsLength = Math.max(computedMaxWordsLength, currentLength);
        }

        int indexCurrentIterator = combinationdeIterateurs.get(combinationdeIterateurs.size() - 1).index + 1;
        int wordsListSize = words.size();
        currentLinePart = indexCurrentIterator < wordsListSize ? words.subList(indexCurrentIterator, wordsListSize) : new ArrayList<>(0);

        return Math.max(computedMaxWordsLength, computerLineLength.computeLength(currentLinePart));
    }

    /**
     * One odometer digit: index is the last word of one line, and previousIterator is the break
     * before it, or null for the first break.
     */
    class CombinationIterator {

        public int index;
        public CombinationIterator previousIterator;

        public CombinationIterator(final int index, final CombinationIterator previousIterator) {
            this.index = index;
            this.previousIterator = previousIterator;
        }

        /**
         * Moves to the next value up to valeurAtteindre. At that limit it asks the previous
         * iterator to advance with a limit one lower and restarts just after it, which keeps
         * indexes strictly increasing. The first iterator cannot carry, so it steps past its
         * limit; the chain's last index then reaches the word count and the search ends.
         */
        public int iterate(final int valeurAtteindre) {
            if (valeurAtteindre == index) {
                if (previousIterator != null) {
                    index = previousIterator.iterate(valeurAtteindre - 1) + 1;
                } else {
                    index++;
                }
            } else {
                index++;
            }

            return index;
        }
    }
}
