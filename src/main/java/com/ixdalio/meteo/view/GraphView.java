/*
 * Draws one or more value series on a fixed 24-hour X axis, built from four parts: a header with
 * the title, an optional icon and one legend row per series, a Y scale, an X scale with slanted
 * hour labels, and the plot itself with bars or lines. Public setters store settings in the view
 * or in these part objects. onMeasure works out a preferred height from the width through
 * computeDesiredHeight. setupSizes, run from onSizeChanged or setDataSets, gives each part its
 * size and recomputes the Y scale, and onDraw then asks each part to draw at its offset. The parts
 * read the view's shared fields (data sets, paints, colours) directly, and when animation is on
 * each draw shows one more point and schedules the next redraw on the main thread.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class GraphView extends View {

    private static final String TAG = "IDMOBILE";

    private static final boolean LOG = false;

    /**
     * Minimal height of a step of the Y scale, in dp
     */
    private static final int MIN_STEP_HEIGHT_DP = 20;

    /**
     * These sample labels are measured but never drawn: the X pattern's width becomes the X
     * scale's height, the Y pattern's width becomes the Y scale's width, and the third sets the
     * length of the slanted guide lines.
     */
    private static final String PATTERN_SCALE_X = "_00:00_";
    private static final String PATTERN_SCALE_Y = "_000_";
    private static final String LENGTH_PATTERN_SCALE_X = "00:00";

    private HeaderGraph headerGraph;
    private ScaleYUI scaleY;
    private ScaleXUI scaleX;
    private PlotGraph plotGraph;

    private ArrayList<DataSet> dataSets;

    /**
     * Used by onMeasure only when the parent gives no width constraint, and converted to pixels
     * through relativeDensity.
     */
    private final float defaultWidthIfNotSpecifiedInDP = 300f;
    /**
     * Pixels per dp, set in init before the part objects are built, because their constructors
     * scale stroke widths by it. The field is static, so every GraphView shares the value written
     * by the most recently created one.
     */
    private static float relativeDensity;
    private Handler handler;
    private boolean isAnimated = true;
    /**
     * Number of points the animation shows so far. setDataSets resets it to 1 and each animated
     * draw raises it by one.
     */
    private int lastPointDrawn = 1;

    /**
     * Works together with mustRedrawView: most setters ask for a layout or redraw only when the
     * flag is already set. onMeasure clears this flag and onDraw clears the other, so after each
     * pass the first setter call only sets the flag.
     */
    private boolean mustRedrawLayout = false;
    private boolean mustRedrawView = false;

    private int resourceIdImageTitle;
    private String titleGraph;

    /**
     * Plot height as a share of plot width in computeDesiredHeight; for example, 0.5 gives 480 px
     * of plot for 960 px of width.
     */
    private float ratioWidthHeightPlot = 0.5f;
    /**
     * Multipliers of measured text height that give the title band and each legend row. The
     * setters reject values below 1.
     */
    private float marginTitleFactor = 2f;
    private float marginLabelsFactor = 1.5f;
    /**
     * These go straight to Paint.setTextSize, so they are in pixels, not dp.
     */
    private int sizeTextTitle = 30;
    private int sizeTextLabels = 20;
    private int sizeTextScale = 15;
    /**
     * Range of all data points. setDataSets seeds it at zero, so it always contains zero, and the
     * Y scale uses it while dynamicalScale is on.
     */
    private float maximalDynamicalValue = 100f;
    private float minimumDynamicalValue = 0f;


    /**
     * Draws the minor grid lines. Its stroke width also sets where the X-scale ticks start.
     */
    private Paint paintThinestGrey;
    /**
     * Fill paint that is recoloured for each use: the legend squares in HeaderGraph and a text
     * measurement in ScaleYUI.
     */
    private Paint paintColor;

    private int gridColor = Color.BLACK;
    private int labelColor = Color.BLACK;
    private int labelLineColor = Color.GRAY;

    public GraphView(Context context) {
        super(context);
        titleGraph = "Title";
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleGraph = "Title";
        init();
    }

    private void init() {
        // Must run before the part objects below are created, because their constructors read
        // relativeDensity.
        relativeDensity = this.getResources().getDisplayMetrics().density;
        // Posts the animation's delayed redraws on the main thread.
        handler = new Handler(Looper.getMainLooper());

        headerGraph = new HeaderGraph();

        scaleY = new ScaleYUI();
        scaleX = new ScaleXUI();
        plotGraph = new PlotGraph();


        paintColor = new Paint();
        paintColor.setStyle(Paint.Style.FILL);

        paintThinestGrey = new Paint();
        paintThinestGrey.setColor(gridColor);
        paintThinestGrey.setStrokeWidth(1);
    }

    /**
     * Resets content and mode without asking for a layout or redraw, so the new state shows on the
     * next pass. Bar mode is turned off here, although a newly built view starts in bar mode.
     */
    public void clear() {
        dataSets = null;
        titleGraph = " ";
        resourceIdImageTitle = 0;
        scaleY.dynamicalScale = true;
        plotGraph.plotBar = false;
    }

    public void setHeader(String title, int sizeTextTitle, int imageResource) {
        setTitle(title);
        this.setSizeTextTitle(sizeTextTitle);
        setImageResource(imageResource);
    }

    public void setHeader(String title, int imageResource) {
        setTitle(title);
        setImageResource(imageResource);
    }

    /**
     * The title is a string resource id, resolved through the context.
     */
    public void setHeader(int title, int imageResource) {
        setTitle(getContext().getString(title));
        setImageResource(imageResource);
    }

    /**
     * Sets the mode first, so the single redraw posted by setDataSets shows both changes.
     */
    public void setDataSets(Iterator<GraphView.DataSet> dataSets, boolean barPlot) {
        setBarPlot(barPlot);
        setDataSets(dataSets);
    }


    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, String title, int sizeTextTitle, int imageResource) throws GraphView.NegativeValueException {
        setHeader(title, sizeTextTitle, imageResource);
        setDataSets(dataSets);
    }

    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, String title, int imageResource) {
        setHeader(title, imageResource);
        setDataSets(dataSets);
    }

    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, int title, int imageResource) {
        // Resolves the title resource and hands over to the String variant.
        setData(dataSets, getResources().getString(title), imageResource);
    }

    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, int title, int sizeTextTitle, int imageResource) throws GraphView.NegativeValueException {
        setData(dataSets, getResources().getString(title), sizeTextTitle, imageResource);
    }

    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, int title, int imageResource, boolean barPlot) {
        setBarPlot(barPlot);
        setData(dataSets, getResources().getString(title), imageResource);
    }

    @Deprecated
    public void setData(Iterator<GraphView.DataSet> dataSets, int title, int sizeTextTitle, int imageResource, boolean barPlot) throws GraphView.NegativeValueException {
        setBarPlot(barPlot);
        setData(dataSets, getResources().getString(title), sizeTextTitle, imageResource);
    }

    /**
     * When false, PlotGraph draws every point on the next draw instead of adding one point per
     * frame.
     */
    public void setAnimated(boolean animated) {
        this.isAnimated = animated;
    }

    /**
     * The angle is in radians, because it is passed to Math.cos and Math.sin. The default of PI/4
     * makes the labels slant down to the right.
     */
    public void setAngleLabelsScaleX(float angle) {
        scaleX.angleLabels = angle;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }


    /**
     * The factor multiplies the title's text height to give its band, so a value below 1 would
     * make the band shorter than the text. Such values are rejected before anything changes.
     */
    public void setMarginFactorTitle(float factor) throws GraphView.BelowOneValueException {
        if (factor < 1.f)
            throw new GraphView.BelowOneValueException();
        this.marginTitleFactor = factor;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    public void setMarginFactorLabels(float factor) throws GraphView.BelowOneValueException {
        if (factor < 1.f)
            throw new GraphView.BelowOneValueException();
        this.marginLabelsFactor = factor;

        requestLayout();

        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    public void setSizeTextTitle(int size) {
        this.sizeTextTitle = size;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    public void setSizeTextLabels(int size) {
        this.sizeTextLabels = size;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    public void setSizeTextScale(int size) {
        this.sizeTextScale = size;
        if (mustRedrawLayout) {
            requestLayout();
        }
        mustRedrawLayout = true;
    }

    /**
     * Copies the iterator into a new list, rebuilds the dynamic range and restarts the animation
     * at the first point. A null iterator leaves an empty list and keeps the previous dynamic
     * range. Layout is recomputed here only when the view already has a size; otherwise
     * onSizeChanged does it later.
     */
    public void setDataSets(Iterator<GraphView.DataSet> dataSets) {
        this.dataSets = new ArrayList<GraphView.DataSet>(0);
        lastPointDrawn = 1;

        if (dataSets != null) {
            this.dataSets = new ArrayList<GraphView.DataSet>(0);
            while (dataSets.hasNext()) {
                DataSet dataSet = dataSets.next();
                this.dataSets.add(dataSet);
            }
            // Seeding both ends at zero keeps zero inside the range: values 5 to 12 give 0 to 12,
            // and values -3 to 4 give -3 to 4. Bars in bar mode grow from this zero line.
            minimumDynamicalValue = 0f;
            maximalDynamicalValue = 0f;
            for (DataSet dataSet : this.dataSets) {
                for (int i = 0; i < dataSet.points.size(); i++) {
                    final float value = dataSet.points.get(i);
                    // Values are unboxed here, so a data set must not contain null values.
                    minimumDynamicalValue = minimumDynamicalValue > value ? value : minimumDynamicalValue;
                    maximalDynamicalValue = maximalDynamicalValue < value ? value : maximalDynamicalValue;
                }
            }
        }

        if (getWidth() > 0 && getHeight() > 0) {
            setupSizes(getWidth(), getHeight());
        }

        postInvalidate();
        mustRedrawView = true;
    }

    /**
     * Null is replaced by a blank, so computeDesiredHeight can measure the title without a null
     * check.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.titleGraph = title;
        } else {
            this.titleGraph = " ";
        }
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * The bitmap is loaded in HeaderGraph.setWidthAndHeight, so a new image shows once setupSizes
     * runs again.
     */
    public void setImageResource(int resID) {
        resourceIdImageTitle = resID;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    public void setDynamicalScale() {
        this.scaleY.dynamicalScale = true;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * This method and setDynamicalScale only store the mode. ScaleYUI.updateScale applies it, and
     * that runs from setupSizes, meaning on a size change or a setDataSets call; a redraw alone
     * keeps the current scale.
     */
    public void setAbsoluteScale(float minimum, float maximum) {
        this.scaleY.dynamicalScale = false;
        this.scaleY.minimalStaticValue = minimum;
        this.scaleY.maximalStaticValue = maximum;

        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    public void setBarPlot(boolean barPlot) {
        plotGraph.plotBar = barPlot;
        if (mustRedrawView) {
            postInvalidate();
        }
        mustRedrawView = true;
    }

    /**
     * Width: EXACTLY and AT_MOST both take the full offered size, and UNSPECIFIED gives 300 dp
     * plus padding. Height is then derived from that width minus padding, and capped under
     * AT_MOST.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Clearing the flag means the next setter that affects layout only sets it again instead
        // of asking for another layout.
        mustRedrawLayout = false;

        // Measure Width
        final int desiredWidth;
        final int xPadding = getPaddingLeft() + getPaddingRight();
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY) {
            desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == View.MeasureSpec.UNSPECIFIED) {

            desiredWidth = xPadding + (int) (relativeDensity * defaultWidthIfNotSpecifiedInDP);
        } else {
            desiredWidth = 0;
        }

        // Measure Height
        final int desiredHeight;
        final int yPadding = getPaddingTop() + getPaddingBottom();
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.EXACTLY) {
            desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            final int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // Example: 1000 px wide with no padding, a Y scale 40 px wide and a 0.5 ratio give 480
            // px of plot, plus the header and X-scale bands.
            final int desiredGraphHeight = computeDesiredHeight(desiredWidth - xPadding);
            // Constrain to the max height specified in the layout for this view
            desiredHeight = Math.min(maxHeight, yPadding + desiredGraphHeight);
        } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            final int desiredGraphHeight = computeDesiredHeight(desiredWidth - xPadding);
            desiredHeight = yPadding + desiredGraphHeight;
        } else {
            desiredHeight = 0;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parts are sized on the content area; onDraw adds the padding back as offsets.
        final int width = w - (getPaddingLeft() + getPaddingRight());
        final int height = h - (getPaddingBottom() + getPaddingTop());

        setupSizes(width, height);
    }

    private void setupSizes(int w, int h) {
        // Called for its side effects: it measures the text bands and scale sizes that the lines
        // below read. Its result is not needed here.
        computeDesiredHeight(w);

        // The plot gets what is left after removing the Y scale on the left, the title and legend
        // rows above, and the X scale below.
        plotGraph.width = w - scaleY.width;
        plotGraph.height = h - scaleX.height - headerGraph.heightLabel * (dataSets != null ? dataSets.size() : 0) - headerGraph.heightTitle;
        int nbPoints = 1;
        if (dataSets != null && dataSets.size() > 0 && dataSets.get(0).points.size() > 0) {
            // This is the number of hours between points, as the X axis always spans 24 hours. For
            // example, 24 points give 1 and 8 points give 3; more than 24 points also give 1.
            nbPoints = Math.max(1, 24 / dataSets.get(0).points.size());
        }
        plotGraph.setWidthAndHeight(plotGraph.width, plotGraph.height, nbPoints);
        scaleX.setWidthAndHeight(plotGraph.width, scaleX.height, nbPoints);
        headerGraph.setWidthAndHeight(w, headerGraph.heightTitle + headerGraph.heightLabel * (dataSets != null ? dataSets.size() : 0));
        // Sized last, because its updateScale needs the plot height computed above.
        scaleY.setWidthAndHeight(scaleY.width, plotGraph.height);
    }

    private int computeDesiredHeight(final int width) {

        // Title band height is the measured text height of the current title times
        // marginTitleFactor.
        headerGraph.paintTitle.setTextSize(sizeTextTitle);
        headerGraph.paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), headerGraph.textBoundsTitle);
        headerGraph.heightTitle = (int) (headerGraph.textBoundsTitle.height() * marginTitleFactor);

        headerGraph.paintLabels.setTextSize(sizeTextLabels);
        // Legend rows are measured on a fixed sample that has accents, descenders and brackets, so
        // the row height does not depend on the actual label text.
        headerGraph.paintLabels.getTextBounds("ygjqf\u00e9\u00e8U[]", 0, 10,
                headerGraph.textBoundsLabels);
        headerGraph.heightLabel = (int) (headerGraph.textBoundsLabels.height() * marginLabelsFactor);

        scaleX.paintLabels.setTextSize(sizeTextScale);
        scaleX.paintLabels.getTextBounds(PATTERN_SCALE_X, 0, 7, scaleX.boundLabels);
        // The X labels are drawn slanted, so the band reserves the sample label's width as its
        // height.
        scaleX.height = scaleX.boundLabels.width();

        scaleY.paintLabelsY.setTextSize(sizeTextScale);
        scaleY.paintLabelsY.getTextBounds(PATTERN_SCALE_Y, 0, 5, scaleY.boundsLabelsY);
        // Sized for a three-character label with a margin on each side.
        scaleY.width = scaleY.boundsLabelsY.width();

        // Total: title band, one legend row per data set, the X band, and a plot height derived
        // from the width.
        final int height = headerGraph.heightTitle + headerGraph.heightLabel * (dataSets != null ? dataSets.size() : 0)
                + scaleX.height + (int) ((width - scaleY.width) * ratioWidthHeightPlot);

        return height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Reset, so the first setter call after this draw only sets the flag.
        mustRedrawView = false;

        // Each part draws at an offset inside the padding: the plot and Y scale start below the
        // header, the X scale below the plot, and the plot to the right of the Y scale.
        plotGraph.drawAtLocation(getPaddingLeft() + scaleY.width, getPaddingTop() + headerGraph.height, canvas);
        headerGraph.drawAtLocation(getPaddingLeft(), getPaddingTop(), canvas);
        scaleX.drawAtLocation(getPaddingLeft() + scaleY.width, getPaddingTop() + headerGraph.height + plotGraph.height, canvas);
        scaleY.drawAtLocation(getPaddingLeft(), getPaddingTop() + headerGraph.height, canvas);
    }

    /**
     * Always posts a redraw, and asks for a layout only if a setter had already set the flag. Both
     * flags end up set, so the next setter call asks again.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (mustRedrawLayout) {
            requestLayout();
        }
        postInvalidate();
        mustRedrawView = true;
        mustRedrawLayout = true;
    }

    /**
     * One series: legend label, units, colour and values. Point i goes in the i-th slot of the
     * 24-hour axis, and the first set's size decides the slot count for every set.
     */
    public static class DataSet {
        private String label;
        private String units;
        private int color;
        private ArrayList<Float> points;

        /**
         * Reads all values at once; the iterator is used up and not kept.
         */
        public DataSet(Iterator<Float> dataset, String label, String units, int colorInt) {
            this.label = label;
            this.units = units;
            this.color = colorInt;
            this.points = new ArrayList<Float>(0);

            while (dataset.hasNext()) {
                Float value = dataset.next();
                points.add(value);
            }
        }
    }

    /**
     * Draws the grid and the data within width by height. Values are mapped with ScaleYUI's range,
     * and hours with ScaleXUI's offsets.
     */
    public class PlotGraph {
        private int width = 0;
        private int height = 0;
        /**
         * Number of slots across the 24 hours, for example 24 for hourly points and 8 for points
         * every three hours.
         */
        private int dataCount;

        /**
         * Slot width minus a 2 dp gap, used as the room for one group of bars.
         */
        private float widthBetweenPoints;
        private boolean plotBar = true;

        private Paint paintGraph = new Paint();
        private Paint paintGrid = new Paint();

        public PlotGraph() {
            paintGrid.setStyle(Paint.Style.FILL);
            paintGrid.setStrokeWidth(1 * relativeDensity);
            paintGrid.setColor(gridColor);
        }

        public void setWidthAndHeight(int width, int height, int nbPoints) {
            this.width = width;
            this.height = height;
            // Integer divisions: nbPoints 1 gives 24 slots and 3 gives 8. A width of 960 then
            // gives 40 px per slot, minus 2 dp.
            dataCount = 24 / nbPoints;
            widthBetweenPoints = width / dataCount - 2 * relativeDensity;
        }

        public void drawAtLocation(int x, int y, Canvas c) {

            // Draw Grid
            for (float i = scaleY.minimalScaleValue; i <= scaleY.maximalScaleValue; i += scaleY.stepScale) {

                // Major lines run from the scale minimum to the maximum, one step apart. The range
                // maps from the bottom edge (y + height) up to scaleOffsetEnd below the top, which
                // leaves room for half a label above the top line.
                final float yVal = y + height - (height - scaleY.scaleOffsetEnd) * (i - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue);
                // One fifth of a step in pixels, which spaces the four minor lines.
                final float addedYVal = (height - scaleY.scaleOffsetEnd) * scaleY.stepScale / (scaleY.maximalScaleValue - scaleY.minimalScaleValue) / 5;
                c.drawLine(x, yVal, x + width, yVal, paintGrid);

                // Minor lines are drawn under each major line, toward the next lower one, so the
                // bottom line gets none.
                if (i != scaleY.minimalScaleValue) {
                    c.drawLine(x, yVal + addedYVal, x + width, yVal + addedYVal, paintThinestGrey);
                    c.drawLine(x, yVal + 2 * addedYVal, x + width, yVal + 2 * addedYVal, paintThinestGrey);
                    c.drawLine(x, yVal + 3 * addedYVal, x + width, yVal + 3 * addedYVal, paintThinestGrey);
                    c.drawLine(x, yVal + 4 * addedYVal, x + width, yVal + 4 * addedYVal, paintThinestGrey);
                }
            }
            // Right border.
            c.drawLine(x + width, y + height, x + width, y + scaleY.scaleOffsetEnd, paintGrid);

            // Draw data
            if (dataSets != null && dataSets.size() > 0 && dataSets.get(0).points.size() > 0 && (scaleY.maximalScaleValue - scaleY.minimalScaleValue) != 0) {

                // Data is drawn only when the scale range is not zero, because the value mapping
                // divides by it. nbPoints repeats the hours-per-point rule from setupSizes.
                int nbPoints = Math.max(1, 24 / dataSets.get(0).points.size());

                if (!isAnimated) {
                    // With animation off, every point is drawn at once.
                    lastPointDrawn = dataSets.get(0).points.size();
                }

                // Compute graph sizes
                final int graphWidth = width - scaleX.scaleOffsetEnd - scaleX.scaleOffsetStart;

                // yRange holds the X scale's hour span, 24 - 0 = 24. xRange scales the width by
                // hours per point, so each slot is xRange / 24 wide, and initPosX1 is the centre
                // of the first slot. Example: 960 px after offsets with hourly points gives xRange
                // 960, 40 px slots, and initPosX1 = x + offset + 20.
                final int yRange = scaleX.maximalScaleValue - scaleX.mininmalScaleValue;
                final int xRange = nbPoints * graphWidth;
                final int initPosX1 = x + scaleX.scaleOffsetStart + xRange / 2 / 24;

                if (plotBar) {

                    // Pixel height of value zero above the bottom edge, so bars start at the zero
                    // line and negative values hang below it.
                    float yMin = (height - scaleY.scaleOffsetEnd) * (0 - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue);

                    // Each set's bar fills 90% of its share of the slot, which leaves a gap
                    // between neighbouring bars.
                    float widthBar = widthBetweenPoints * 0.9f / dataSets.size();
                    paintGraph.setStrokeWidth(widthBar);
                    paintGraph.setStrokeCap(Paint.Cap.BUTT);
                    for (int j = 0; j < dataSets.size(); j++) {
                        // Each set gets a vertical gradient over the plot height, from a light
                        // tint at the top to its own colour at the bottom.
                        final Shader shad = getDynamicGradient(dataSets.get(j).color, height, y);
                        paintGraph.setShader(shad);
                        // This centres each bar in its set's share of the slot, assuming a Butt cap
                        // and a stroke as wide as the bar.
                        float xOffset = widthBetweenPoints / dataSets.size() * (j + 0.5f);
                        for (int i = 0; i < lastPointDrawn && i < dataSets.get(j).points.size(); i++) {
                            final int xLeft = scaleX.scaleOffsetStart;
                            final int initPosX2 = (i - scaleX.mininmalScaleValue) * xRange / yRange;
                            // This works out to the left edge of slot i, since (2i - 1) half-slots
                            // plus the half-slot in initPosX1 make i slots. With 40 px slots, i =
                            // 2 gives 60 + 20 = 80.
                            final int initPosX0 = (i - 1 - scaleX.mininmalScaleValue + (i - scaleX.mininmalScaleValue)) * xRange / 2 / yRange + initPosX1;
                            // Top of the bar: the value's pixel height above the bottom, using the
                            // same mapping as the grid.
                            final float yVal = (height - scaleY.scaleOffsetEnd) * (dataSets.get(j).points.get(i) - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue);
                            c.drawLine(initPosX0 + xOffset, y + height - yMin, initPosX0 + xOffset, y + height - yVal, paintGraph);
                        }
                    }
                } else {
                    // Stroke width is in pixels. setFlags replaces all of this paint's flags with
                    // anti-aliasing.
                    paintGraph.setStrokeWidth(5);
                    paintGraph.setStrokeCap(Paint.Cap.ROUND);
                    paintGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
                    for (DataSet d : dataSets) {
                        // Clears any gradient left from bar mode so the plain colour shows.
                        paintGraph.setShader(null);
                        paintGraph.setColor(d.color);
                        // Segment i joins points i - 1 and i at their slot centres, so nothing is
                        // drawn until lastPointDrawn reaches 2.
                        for (int i = 1; i < lastPointDrawn && i < d.points.size(); i++) {
                            final int xVal0 = (i - 1 - scaleX.mininmalScaleValue) * xRange / yRange + initPosX1;
                            final int yVal0 = (int) ((height - scaleY.scaleOffsetEnd) * (d.points.get(i - 1) - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                            final int xVal1 = (i - scaleX.mininmalScaleValue) * xRange / yRange + initPosX1;
                            final int yVal1 = (int) ((height - scaleY.scaleOffsetEnd) * (d.points.get(i) - scaleY.minimalScaleValue) / (scaleY.maximalScaleValue - scaleY.minimalScaleValue));
                            c.drawLine(xVal0, y + height - yVal0, xVal1, y + height - yVal1, paintGraph);
                        }
                    }
                }
                // Update to draw next point
                if (isAnimated && lastPointDrawn < dataSets.get(0).points.size()) {
                    // Each animated draw shows one more point and schedules the next redraw after
                    // 500 / dataCount ms: 20 ms for 24 slots and 62 ms for 8. The counter advances
                    // while drawing, so any other redraw also moves the animation on.
                    lastPointDrawn++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The data may have been cleared before the delay ends; a null or
                            // empty list posts no redraw.
                            if (dataSets != null && dataSets.size() > 0
                                    && lastPointDrawn <= dataSets.get(0).points.size()) {
                                postInvalidate();
                            }
                        }
                    }, 500 / dataCount);
                }
            }

            // The axes are drawn after the data, so bars do not cover them.
            c.drawLine(x, y + height, x + width, y + height, paintGrid);
            c.drawLine(x, y + height, x, y + scaleY.scaleOffsetEnd, paintGrid);
        }

        private Shader getDynamicGradient(int col, int height, int top) {
            // Each channel moves four fifths of the way toward 255 for the top colour, and alpha
            // is kept: red 0 becomes 204, and 255 stays 255.
            final int pt2Col = Color.argb(Color.alpha(col), (Color.red(col) + 255 * 4) / 5, (Color.green(col) + 255 * 4) / 5,
                    (Color.blue(col) + 255 * 4) / 5);

            // MIRROR tiling matters only outside the span from top to top + height.
            return new LinearGradient(0, top, 0, top + height, pt2Col, col, Shader.TileMode.MIRROR);
        }

    }

    /**
     * Chooses the Y range and step from the data or from a fixed range, and draws the value labels
     * right-aligned against the plot.
     */
    public class ScaleYUI {
        public int width = 0;
        private int height = 0;
        private boolean dynamicalScale = true;
        private float minimalScaleValue = 0f;
        private float maximalScaleValue = 1f;
        /**
         * Once computed it is at least 5, because updateScale starts at 2.5 and doubles before
         * using it. Since min and max are snapped to multiples of the step, the labels stay whole
         * numbers.
         */
        private float stepScale = 1f;
        /**
         * Half a label's height: the top of the range is drawn this far below the plot's top so
         * the top label fits.
         */
        private int scaleOffsetEnd;
        /**
         * Range used when dynamicalScale is off, set by setAbsoluteScale.
         */
        private float minimalStaticValue;
        private float maximalStaticValue;

        private Rect boundsLabelsY = new Rect();
        private Paint paintLabelsY = new Paint();

        public ScaleYUI() {
            paintLabelsY.setTextAlign(Paint.Align.RIGHT);
            paintLabelsY.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintLabelsY.setColor(labelColor);
        }

        public void updateScale() {

            float minimumValue = 0;
            float maximalValue = 0;
            // Dynamic mode without data, like a fixed range with equal ends, gives a zero range
            // below.
            if (dynamicalScale && dataSets != null) {
                minimumValue = minimumDynamicalValue;
                maximalValue = maximalDynamicalValue;
            } else if (!dynamicalScale) {
                minimumValue = minimalStaticValue;
                maximalValue = maximalStaticValue;
            }

            // A zero range, or a plot with no height, leaves the previous scale values in place. The
            // plot then skips drawing data when max equals min.
            float a = maximalValue - minimumValue;
            if (a != 0 && height > 0) {
                // The step starts at 2.5 and doubles until it is at least a fifth of the range;
                // the ends are then snapped outward to multiples of it. If one step is still under
                // 20 dp, the loop doubles again. Example: range 0 to 12, height 300, density 2
                // give step 5, scale 0 to 15 and 125 px per step; at height 60 that is 25 px, so
                // the step becomes 10 and the scale 0 to 20.
                stepScale = 2.5f;
                a = 0;
                int c = Math.round(relativeDensity * MIN_STEP_HEIGHT_DP);
                // Grow the step until one step is at least MIN_STEP_HEIGHT_DP high
                while (a < c) {
                    float g = maximalValue - minimumValue;
                    g = g / 5.f;
                    stepScale = 2.f * stepScale;
                    while (g > stepScale) {
                        stepScale = 2.f * stepScale;
                    }
                    minimalScaleValue = (float) Math.floor(minimumValue / stepScale) * stepScale;
                    maximalScaleValue = (float) Math.ceil(maximalValue / stepScale) * stepScale;
                    // Pixels per step, measured on the data range rather than the snapped range.
                    a = (float) height / ((maximalValue - minimumValue) / stepScale);
                }
            }
        }


        /**
         * Needs boundsLabelsY already measured by computeDesiredHeight, which setupSizes calls
         * first.
         */
        public void setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            updateScale();
            scaleOffsetEnd = boundsLabelsY.height() / 2;
        }


        public void drawAtLocation(int x, int y, Canvas c) {


            paintColor.setColor(Color.GREEN);
            Rect testpaint = new Rect();
            // Width of an underscore at this paint's default text size, used to move the
            // right-aligned labels away from the plot edge.
            paintColor.getTextBounds("_", 0, 1, testpaint);

            // draw y
            for (float i = minimalScaleValue; i <= maximalScaleValue; i += stepScale) {
                int val = (int) i;
                final String yLab = Integer.toString(val);
                // Uses the same value-to-pixel mapping as PlotGraph's grid, moved down half a
                // label height so each label's centre sits on its line. The (int) cast drops
                // fractions.
                c.drawText(yLab, x + width - testpaint.width(), y + height + boundsLabelsY.height() / 2 - (height - scaleOffsetEnd) * (i - minimalScaleValue) / (maximalScaleValue - minimalScaleValue), paintLabelsY);
            }
        }
    }

    /**
     * Draws hour ticks under the plot, with labels written along slanted paths. Its start and end
     * offsets also bound PlotGraph's data area.
     */
    public class ScaleXUI {

        private int width = 0;
        public int height = 0;
        private int scaleOffsetEnd;
        private int scaleOffsetStart;

        /**
         * Hour span of the axis; PlotGraph divides by this difference.
         */
        private int maximalScaleValue = 24;
        private int mininmalScaleValue = 0;
        private float increment;
        /**
         * Labels every two hours for hourly data, and every three hours for data every three
         * hours.
         */
        private final String[] labelsX1 = {"00:00", "02:00", "04:00", "06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00"};
        private final String[] labelsX3 = {"00:00", "03:00", "06:00", "09:00", "12:00", "15:00", "18:00", "21:00"};
        private String[] labels = labelsX1;
        private float lengthLabel;
        private float widthLabel;
        private float angleLabels = (float) Math.PI / 4f;

        private Rect boundLabels = new Rect();
        private Paint paintLine = new Paint();
        private Paint paintLabels;

        public ScaleXUI() {

            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setColor(labelLineColor);
            paintLine.setStrokeWidth(2 * relativeDensity);
            paintLine.setTextAlign(Paint.Align.LEFT);
            paintLine.setStrokeCap(Paint.Cap.BUTT);

            paintLabels = new Paint();
            paintLabels.setStyle(Paint.Style.FILL);
            paintLabels.setStrokeWidth(1 * relativeDensity);
            paintLabels.setColor(labelColor);
            paintLabels.setTextAlign(Paint.Align.LEFT);
            paintLabels.setStrokeJoin(Paint.Join.ROUND);
            paintLabels.setStrokeCap(Paint.Cap.ROUND);
            paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        public void setWidthAndHeight(int width, int height, int nbPoints) {

            // Any other spacing keeps the labels chosen last time.
            if (nbPoints == 1) {
                labels = labelsX1;
            } else if (nbPoints == 3) {
                labels = labelsX3;
            }
            // Integer division: 24 / 12 gives 2 hours and 24 / 8 gives 3 hours per label.
            increment = 24 / labels.length;
            this.width = width;
            this.height = height;
            Rect lengthLabels = new Rect();
            paintLabels.getTextBounds(LENGTH_PATTERN_SCALE_X, 0, LENGTH_PATTERN_SCALE_X.length(), lengthLabels);
            lengthLabel = lengthLabels.width();


            // Splits the width into one more part than there are labels, and keeps half a part
            // free at each end: 1040 px with 12 labels gives 80 px parts and 40 px offsets.
            widthLabel = (float) width / (labels.length + 1);
            scaleOffsetStart = (int) widthLabel / 2;
            scaleOffsetEnd = (int) widthLabel / 2;
        }

        public void drawAtLocation(int x, int y, Canvas c) {

            for (int i = 0; i < labels.length; i++) {
                Path p = new Path();
                // Hour i * increment, mapped over the width between the two offsets.
                float xVal = x + scaleOffsetStart + (width - scaleOffsetEnd - scaleOffsetStart) * (i * increment - mininmalScaleValue) / (maximalScaleValue - mininmalScaleValue);
                p.moveTo(xVal, y + height / 4);
                // Guide path 1.1 label lengths long at angleLabels, starting from the foot of the
                // tick; the text follows it from its start.
                p.lineTo(xVal + (float) (1.1f * lengthLabel * Math.cos(angleLabels)), y + height / 4 + (float) (1.1f * lengthLabel * Math.sin(angleLabels)));
                // The tick runs from half a minor-grid stroke below the plot down to a quarter of
                // the band height.
                c.drawLine(xVal, y + paintThinestGrey.getStrokeWidth() / 2f, xVal, y + height / 4, paintLine);
                c.drawPath(p, paintLine);
                c.drawTextOnPath(labels[i], p, 0, 0, paintLabels);
            }
        }
    }

    /**
     * Draws the title band with its optional icon, then one legend row per data set below it,
     * using the heights measured by computeDesiredHeight.
     */
    public class HeaderGraph {
        private int heightTitle;
        private int heightLabel;

        private int width = 0;
        private int height = 0;
        private Rect textBoundsTitle = new Rect();
        private Rect textBoundsLabels = new Rect();
        private Paint paintTitle = new Paint();
        private Paint paintLabels;
        private Bitmap bitmap;

        public HeaderGraph() {
            paintTitle.setStyle(Paint.Style.STROKE);
            // computeDesiredHeight overwrites this with sizeTextTitle before measuring.
            paintTitle.setTextSize(20 * relativeDensity);
            paintTitle.setStrokeWidth(1);
            paintTitle.setStyle(Paint.Style.FILL);
            paintTitle.setTextAlign(Paint.Align.CENTER);
            paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintTitle.setColor(labelColor);


            // Copies the title paint's settings; only the alignment changes, from centred to left.
            paintLabels = new Paint(paintTitle);
            paintLabels.setTextAlign(Paint.Align.LEFT);
            paintLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintLabels.setColor(labelColor);

        }

        public void setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;

            // Zero means no icon. From Lollipop on, the theme-aware getDrawable is used. The
            // resource must be a bitmap drawable, because the helpers cast to BitmapDrawable.
            if (resourceIdImageTitle > 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bitmap = getBitmap(resourceIdImageTitle);
                } else {
                    bitmap = getBitmap(resourceIdImageTitle, getContext().getTheme());
                }
            }
        }

        private Bitmap getBitmap(int drawableRes) {
            final Resources resources = getContext().getResources();
            final BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(drawableRes);
            return drawable.getBitmap();
        }

        private Bitmap getBitmap(int drawableId, Resources.Theme theme) {
            final Resources resources = getContext().getResources();
            final BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(drawableId, theme);
            return drawable.getBitmap();
        }


        public void drawAtLocation(int x, int y, Canvas c) {


            // The baseline centres the text bounds in the title band: band bottom, minus the
            // text's descent below the baseline, minus half the free space.
            c.drawText(titleGraph, x + width / 2, y + heightTitle - textBoundsTitle.bottom - (heightTitle - textBoundsTitle.height()) / 2, paintTitle);

            if (bitmap != null) {
                final int heigthTitle = textBoundsTitle.height();

                // The icon is scaled to the title's text height, keeping its aspect ratio.
                final int widthTitle = bitmap.getWidth() * heigthTitle / bitmap.getHeight();

                // The icon's right edge sits a quarter of the text height to the left of the
                // centred title.
                final int rightDest = x + width / 2 - textBoundsTitle.width() / 2 - textBoundsTitle.height() / 4;
                final int bottomDest = y + heightTitle - (heightTitle - textBoundsTitle.height()) / 2;
                Rect dest = new Rect(rightDest - widthTitle, bottomDest - heigthTitle, rightDest, bottomDest);
                c.drawBitmap(bitmap, null, dest, null);
            }

            if (dataSets != null) {
                for (int i = 0; i < dataSets.size(); i++) {
                    // Row i's centre is heightLabel * (i + 0.5) above the header's bottom, so the
                    // first set gets the row nearest the plot. The colour square is one text
                    // height wide, from 0.5 to 1.5 text heights right of the Y-scale width, and
                    // the text starts at 2.
                    String string = dataSets.get(i).label + " [" + dataSets.get(i).units + "]";
                    c.drawText(string, x + scaleY.width + textBoundsLabels.height() * 2, y + height - heightLabel * (i + 0.5f) - textBoundsLabels.bottom + textBoundsLabels.height() / 2f, paintLabels);
                    paintColor.setColor(dataSets.get(i).color);
                    final int right = x + scaleY.width + (int) (3f * textBoundsLabels.height() / 2f);
                    final int left = right - textBoundsLabels.height();
                    final int bottom = (int) (y + height - heightLabel * (i + 0.5f) + textBoundsLabels.height() / 2f);
                    final int top = bottom - textBoundsLabels.height();
                    Rect dest = new Rect(left, top, right, bottom);
                    c.drawRect(dest, paintColor);
                }
            }
        }
    }

    /**
     * Declared by two of the deprecated setData overloads.
     */
    public static class NegativeValueException extends Exception {
        public NegativeValueException() {
            super("Invalid value, can't be negative");
        }
    }

    /**
     * Thrown by the margin-factor setters for factors below 1.
     */
    public static class BelowOneValueException extends Exception {
        public BelowOneValueException() {
            super("Invalid value, can't be lower than 1f");
        }
    }

    /**
     * The colour setters change the paints in place and ask for no redraw, so the change shows on
     * the next draw.
     */
    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        paintThinestGrey.setColor(gridColor);
        plotGraph.paintGrid.setColor(this.gridColor);
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        scaleX.paintLabels.setColor(this.labelColor);
        headerGraph.paintTitle.setColor(this.labelColor);
        headerGraph.paintLabels.setColor(this.labelColor);
        scaleY.paintLabelsY.setColor(this.labelColor);
    }

    public void setLabelLineColor(int labelLineColor) {
        this.labelLineColor = labelLineColor;
        scaleX.paintLine.setColor(this.labelLineColor);
    }
}
