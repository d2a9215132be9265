/*
 * Draws a string onto an Android Canvas inside a rectangular box, wrapping it into lines and
 * picking the largest text size that fits. A Builder collects the canvas, paint, text and box.
 * printTextWithBestFittingSize then validates the settings, searches line counts and sizes through
 * findLinesAndTextSize, measures each chosen line with computePrintingVariables and draws the
 * lines top to bottom. Line breaks come from WordsIntoMultipleLinesArranger, and sizes come from a
 * binary search over DeterminatorTextFitWithinBounds. All measuring changes the text size of the
 * one shared Paint, so the chosen size is set again before drawing.
 */
package com.ixdalio.meteo.sharing.image_generator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleImageGeneration {

    /**
     * Each value multiplies half the free space in the box: 0 keeps text at the start, 1 centres
     * it and 2 pushes it to the end. Horizontal and vertical constants share values, so any
     * constant works on either axis. For example, box width 200, text width 80 and ALIGN_RIGHT
     * give 2 * 120 / 2 = 120.
     */
    public enum ALIGNEMENT {
        ALIGN_LEFT(0),
        ALIGN_TOP(0),
        ALIGN_CENTER_VERTICAL(1),
        ALIGN_CENTER_HORIZONTAL(1),
        ALIGN_BOTTOM(2),
        ALIGN_RIGHT(2);

        private int alignement;

        private ALIGNEMENT(final int alignement) {
            this.alignement = alignement;
        }

        int getAlignement() {
            return alignement;
        }
    }

    private Canvas canvas;
    private String textToDraw;
    private ALIGNEMENT alignHorizontal;
    private ALIGNEMENT alignVertical;
    private int maxTextSize;
    /**
     * Inclusive range of line counts that findLinesAndTextSize tries.
     */
    private int minLinesNumber, maxLinesNumber;

    /**
     * Box position and size in canvas coordinates; text is placed relative to the box's top-left
     * corner.
     */
    private int boxOffsetX, boxOffsetY;
    private int boxWidth, boxHeight;
    private Paint paint;

    /**
     * Per-line placement computed by computePrintingVariables, where entry i of each list belongs
     * to line i.
     */
    private static class PrintParameters {

        /**
         * Left and top of each line's tight text bounds, relative to its start and baseline; they
         * are subtracted so that the bounds, not the baseline, land on the target point.
         */
        ArrayList<Integer> textOffsetX;
        ArrayList<Integer> textOffsetY;
        int textOffsetAlignVertical;
        ArrayList<Integer> offsetXCenteredHorizontal;
        /**
         * Running sum of line heights, so entry i is where line i + 1 starts below the first line.
         */
        ArrayList<Integer> heightBoxesIntegrated;

        public PrintParameters(final ArrayList<Integer> textOffsetX,
                final ArrayList<Integer> textOffsetY,
                final int textOffsetAlignVertical,
                final ArrayList<Integer> offsetXCenteredHorizontal,
                final ArrayList<Integer> heightBoxesIntegrated) {

            this.textOffsetX = textOffsetX;
            this.textOffsetY = textOffsetY;
            this.textOffsetAlignVertical = textOffsetAlignVertical;
            this.offsetXCenteredHorizontal = offsetXCenteredHorizontal;
            this.heightBoxesIntegrated = heightBoxesIntegrated;
        }
    }

    /**
     * Result of findLinesAndTextSize: the chosen lines and the size at which they fit.
     */
    private static class FinalLinesParam {

        ArrayList<String> finalLines;
        int finalTextSize;

        public FinalLinesParam(final ArrayList<String> splitWordsIntoLinesMML, final int finalTextSize) {
            this.finalLines = splitWordsIntoLinesMML;
            this.finalTextSize = finalTextSize;
        }
    }

    /**
     * Only canvas, paint and text are required. The box defaults to 0 by 0 at the origin, text is
     * centred both ways, size is capped at 42 and 1 to 10 lines are tried.
     */
    public static class Builder {

        private Canvas canvas;
        private String textToDraw;
        private int boxOffsetX, boxOffsetY;
        private int boxWidth, boxHeight;
        private Paint paint;
        private ALIGNEMENT alignVertical = ALIGNEMENT.ALIGN_CENTER_VERTICAL;
        private ALIGNEMENT alignHorizontal = ALIGNEMENT.ALIGN_CENTER_HORIZONTAL;
        private int maxTextSize = 42;
        private int minLinesNumber = 1;
        private int maxLinesNumber = 10;

        /**
         * Throws when canvas, paint or text is missing; the line and size ranges are checked later
         * by verifyAttributes.
         */
        public ModuleImageGeneration build() throws Exception {
            if (canvas == null || paint == null || textToDraw == null) {
                throw new Exception("Invalid parameters");
            }

            ModuleImageGeneration moduleImageGeneration = new ModuleImageGeneration(canvas, paint, textToDraw, boxOffsetX, boxOffsetY, boxWidth, boxHeight);

            moduleImageGeneration.alignVertical = alignVertical;
            moduleImageGeneration.alignHorizontal = alignHorizontal;
            moduleImageGeneration.maxTextSize = maxTextSize;
            moduleImageGeneration.maxLinesNumber = maxLinesNumber;
            moduleImageGeneration.minLinesNumber = minLinesNumber;

            return moduleImageGeneration;
        }

        public Builder setCanvas(final Canvas canvas) {
            this.canvas = canvas;

            return this;
        }

        public Builder setTextToDraw(final String textToDraw) {
            this.textToDraw = textToDraw;

            return this;
        }

        public Builder setBoxOffsetX(final int boxOffsetX) {
            this.boxOffsetX = boxOffsetX;

            return this;
        }

        public Builder setBoxOffsetY(final int boxOffsetY) {
            this.boxOffsetY = boxOffsetY;

            return this;
        }

        public Builder setBoxWidth(final int boxWidth) {
            this.boxWidth = boxWidth;

            return this;
        }

        public Builder setBoxHeight(final int boxHeight) {
            this.boxHeight = boxHeight;

            return this;
        }

        public Builder setPaint(final Paint paint) {
            this.paint = paint;

            return this;
        }

        public Builder setAlignVertical(final ALIGNEMENT alignVertical) {
            this.alignVertical = alignVertical;

            return this;
        }

        public Builder setAlignHorizontal(final ALIGNEMENT alignHorizontal) {
            this.alignHorizontal = alignHorizontal;

            return this;
        }

        public Builder setMaxTextSize(final int maxTextSize) {
            this.maxTextSize = maxTextSize;

            return this;
        }

        public Builder setMinLinesNumber(final int minLinesNumber) {
            this.minLinesNumber = minLinesNumber;

            return this;
        }

        public Builder setMaxLinesNumber(final int maxLinesNumber) {
            this.maxLinesNumber = maxLinesNumber;

            return this;
        }
    }

    private ModuleImageGeneration(final Canvas canvas, final Paint paint, final String textToDraw, final int boxOffsetX, final int boxOffsetY, final int boxWidth, final int boxHeight) {
        this.canvas = canvas;
        this.textToDraw = textToDraw;
        this.boxOffsetX = boxOffsetX;
        this.boxOffsetY = boxOffsetY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.paint = paint;
    }

    public void printTextWithBestFittingSize() throws Exception {
        verifyAttributes();

        FinalLinesParam finalLinesParam = findLinesAndTextSize();

        ArrayList<String> finalLines = finalLinesParam.finalLines;
        int finalTextSize = finalLinesParam.finalTextSize;

        PrintParameters printParameters = computePrintingVariables(finalLines, finalTextSize);

        // Sets the chosen size on the shared Paint, whose size the fitting search and measuring
        // change.
        paint.setTextSize(finalTextSize);
        int heightPlusOffset;
        String currentLineToDraw;
        for (int lineIndex = 0; lineIndex < finalLines.size(); lineIndex++) {
            heightPlusOffset = lineIndex != 0 ? printParameters.heightBoxesIntegrated.get(lineIndex - 1) : 0;
            currentLineToDraw = finalLines.get(lineIndex);

            // drawText puts the baseline at y. Subtracting the bounds' top, which is negative for
            // glyphs above the baseline, lowers the baseline so that glyph tops meet the target.
            // For example, a top of -30 puts the first baseline 30 below boxOffsetY plus the
            // vertical offset.
            canvas.drawText(
                currentLineToDraw, 0, currentLineToDraw.length(),
                boxOffsetX - printParameters.textOffsetX.get(lineIndex) + printParameters.offsetXCenteredHorizontal.get(lineIndex),
                boxOffsetY - printParameters.textOffsetY.get(lineIndex) + heightPlusOffset + printParameters.textOffsetAlignVertical,
                paint);
        }
    }

    /**
     * Requires 1 <= minLinesNumber <= maxLinesNumber and maxTextSize >= 1, and throws
     * ClassCastException otherwise.
     */
    public void verifyAttributes() throws Exception {
        if (minLinesNumber < 1 || maxLinesNumber < minLinesNumber) {
            throw new ClassCastException("Invalid arguments. Min lines number must be positive and max must not be smaller than min.");
        }

        if (maxTextSize < 1) {
            throw new ClassCastException("Max textToDraw size can't be smaller than 1 !");
        }
    }

    /**
     * Tries each line count from minLinesNumber upward and keeps the one giving the largest
     * fitting size. The first count is always kept, since the search never returns below 1. Later
     * counts replace it when their size is equal or larger, so ties favour more lines, and the
     * loop stops at the first smaller size.
     */
    public FinalLinesParam findLinesAndTextSize() {
        ArrayList<String> finalLines = new ArrayList<>(0);
        int currentNbreLines = minLinesNumber;
        int finalTextSize = 1;
        int textSizeTestedDetermination;
        while (currentNbreLines <= maxLinesNumber) {
            // Splitting on single spaces means consecutive spaces yield empty words, and each
            // empty word counts as a word.
            String[] words = textToDraw.split(" ");

            ArrayList<String> listWords = new ArrayList<>(0);
            listWords.addAll(Arrays.asList(words));

            WordsIntoMultipleLinesArranger wordsSplitter = new WordsIntoMultipleLinesArranger(listWords);
            ArrayList<String> currentLines = wordsSplitter.splitWordsIntoLinesMML(currentNbreLines);

            DeterminatorTextFitWithinBounds textSizeDeterminator = new DeterminatorTextFitWithinBounds(currentLines, paint, boxWidth, boxHeight);
            textSizeTestedDetermination = dichotomicSearch(textSizeDeterminator, 1, maxTextSize);

            if (finalTextSize > textSizeTestedDetermination) {
                break;
            }

            finalLines = currentLines;
            finalTextSize = textSizeTestedDetermination;

            if (words.length == currentNbreLines) {
                // Each word already has its own line, more lines can't help
                break;
            }

            // Try again with one more line
            currentNbreLines++;
        }

        return new FinalLinesParam(finalLines, finalTextSize);
    }

    /**
     * Measures each line at the chosen size to get its bounds offset, its horizontal alignment
     * offset and the running height. It then derives the whole block's vertical offset from the
     * total height. Heights are tight glyph bounds with no line spacing, the same measure
     * DeterminatorTextFitWithinBounds uses to test the fit.
     */
    public PrintParameters computePrintingVariables(final ArrayList<String> finalLines, final int finalTextSize) {
        ArrayList<Integer> offsetsXCenteredHorizontal = new ArrayList<>();
        ArrayList<Integer> heightBoxesIntegrated = new ArrayList<>();
        ArrayList<Integer> textOffsetX = new ArrayList<>();
        ArrayList<Integer> textOffsetY = new ArrayList<>();

        int textWidth, textHeight;
        Rect pseudoRect;
        int heightIntegrated = 0;
        for (String wordToWrite : finalLines) {
            pseudoRect = new Rect();

            paint.setTextSize(finalTextSize);
            paint.getTextBounds(wordToWrite, 0, wordToWrite.length(), pseudoRect);

            textOffsetX.add(pseudoRect.left);
            textOffsetY.add(pseudoRect.top);
            textWidth = pseudoRect.right - pseudoRect.left;
            textHeight = pseudoRect.bottom - pseudoRect.top;

            offsetsXCenteredHorizontal.add(alignHorizontal.getAlignement() * (boxWidth - textWidth) / 2);

            heightIntegrated += textHeight;
            heightBoxesIntegrated.add(heightIntegrated);
        }

        // Uses the total height of all lines: a box height of 100, lines totalling 60 and centring
        // give 1 * 40 / 2 = 20.
        int textOffsetAlignVertical = alignVertical.getAlignement() * (boxHeight - heightIntegrated) / 2;

        return new PrintParameters(textOffsetX, textOffsetY, textOffsetAlignVertical, offsetsXCenteredHorizontal, heightBoxesIntegrated);
    }

    /**
     * Binary search for the largest size the tester accepts, assuming larger sizes are never
     * easier to fit. lowerBound only ever holds min or a size that fit, and upperBound holds a
     * size that did not. The search stops when the midpoint stops moving or after 20 rounds. For
     * example, with min 1, max 42 and a fit up to 30, it tests 21, 31, 26, 28, 29 and 30, then the
     * midpoint repeats and 30 is returned.
     */
    private int dichotomicSearch(final ValidatingFunction tester, final int min, final int max) {
        int currentTestedSize = (min + max) / 2;
        int lowerBound = min;
        int upperBound = max;
        int nbreIterationTmp = 0;

        while (nbreIterationTmp++ < 20) {
            // Too large text means upper bounds is too large, cut it !
            if (tester.isTextTooLargeToFitIntoBox(currentTestedSize)) {
                upperBound = currentTestedSize;
            } else {
                // Too short text means the lower bounds is too short we need larger text !
                lowerBound = currentTestedSize;
            }

            int previousTested = currentTestedSize;

            currentTestedSize = (lowerBound + upperBound) / 2;

            if (previousTested == currentTestedSize) {
                break;
            }
        }

        return lowerBound;
    }

    /**
     * Tests one fixed set of lines at a candidate size against the box, changing the shared
     * Paint's text size as it measures.
     */
    class DeterminatorTextFitWithinBounds implements ValidatingFunction {

        public ArrayList<String> linesOfText;
        public Paint paint;
        public int desiredWidth, desiredHeight;

        public DeterminatorTextFitWithinBounds(final ArrayList<String> linesOfText,
                final Paint paint,
                final int desiredWidth,
                final int desiredHeight) {

            this.linesOfText = linesOfText;
            this.paint = paint;
            this.desiredWidth = desiredWidth;
            this.desiredHeight = desiredHeight;
        }

        @Override
        public boolean isTextTooLargeToFitIntoBox(final int sizeSupposedMax) {
            Rect pseudoRect;
            int currentHeight = 0, currentWidth = 0;
            int width, height;
            for (String currentLine : linesOfText) {
                pseudoRect = new Rect();

                paint.setTextSize(sizeSupposedMax);
                paint.getTextBounds(currentLine, 0, currentLine.length(), pseudoRect);

                width = pseudoRect.right - pseudoRect.left;
                height = pseudoRect.bottom - pseudoRect.top;

                // Add each height of line because we might need to write in multiple lines !
                currentHeight += height;
                currentWidth = Math.max(currentWidth, width);

                if (desiredHeight < currentHeight || desiredWidth < currentWidth) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Size predicate for dichotomicSearch, where true means the size is too big.
     */
    public interface ValidatingFunction {

        boolean isTextTooLargeToFitIntoBox(final int sizeSupposedMax);
    }

    class WordsIntoMultipleLinesArranger {

        public ArrayList<String> words;

        public WordsIntoMultipleLinesArranger(final ArrayList<String> words) {
            this.words = words;
        }

        /**
         * Caps the line count at the number of words, and throws when the capped count is below 1,
         * which happens with an empty list or a requested count below 1. One line joins all the
         * words; otherwise break indexes from the mean proximity computer are turned into strings.
         */
        public ArrayList<String> splitWordsIntoLinesMML(final int desiredNumberLines) {
            int totalNumberOfWords = words.size();
            int localDesiredLinesNumber = desiredNumberLines > totalNumberOfWords ? totalNumberOfWords : desiredNumberLines;

            if (localDesiredLinesNumber < 1) {
                throw new ClassCastException("Invalid line number or words number, can't be < 2");
            }

            if (localDesiredLinesNumber == 1) {
                ArrayList<String> singleStringList = new ArrayList<>(0);
                singleStringList.add(computeWordsIntoLine(words));

                return singleStringList;
            }

            // Only the mean proximity computer is used to split the words
            final ComputerLineLength computerLineLength = new ComputerLineLengthByWordsTotalLength();
            final ComputerWordsIntoLinesWithMinimizingLength combinationComputer = new ComputerWordsIntoLinesByCombination();
            final ComputerWordsIntoLinesWithMinimizingLength meanQuickComputer = new ComputerWordsIntoLinesByMeanProximity();
            return generateLinesFromSplitter(meanQuickComputer.computeIndexes(words, localDesiredLinesNumber, computerLineLength));
        }

        /**
         * Each index is the last word of its line, so the next line starts one word after it, and
         * the words after the final index form the last line. For example, words a b c d with
         * indexes [1] give "a b" and "c d".
         */
        private ArrayList<String> generateLinesFromSplitter(final List<Integer> separatorsIndices) {
            List<String> linePart;
            ArrayList<String> splitWordsIntoLinesMML = new ArrayList<>(0);
            for (int separatorIndex = 0; separatorIndex < separatorsIndices.size(); separatorIndex++) {
                linePart = separatorIndex == 0
                        ? words.subList(0, separatorsIndices.get(0) + 1)
                        : words.subList(separatorsIndices.get(separatorIndex - 1) + 1, separatorsIndices.get(separatorIndex) + 1);

                splitWordsIntoLinesMML.add(computeWordsIntoLine(linePart));
            }
            splitWordsIntoLinesMML.add(computeWordsIntoLine(words.subList(separatorsIndices.get(separatorsIndices.size() - 1) + 1, words.size())));

            return splitWordsIntoLinesMML;
        }

        /**
         * Joins words with single spaces and no trailing space; an empty list gives an empty
         * string.
         */
        private String computeWordsIntoLine(final List<String> linePart) {
            StringBuilder stringBuilder = new StringBuilder();

            for (int segment = 0; segment < linePart.size(); segment++) {
                stringBuilder.append(linePart.get(segment));

                stringBuilder.append(segment == (linePart.size() - 1) ? "" : " ");
            }

            return stringBuilder.toString();
        }
    }
}
