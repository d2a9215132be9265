/*
 * Draws one day's forecast as a horizontally scrolling strip of period items, with a temperature
 * line and precipitation bars painted behind them. setDayForecast inflates one item per non-null
 * period into the single LinearLayout child created in init and tags each item with its period
 * index. onMeasure then calls setupSizes, which sets the item widths and, through
 * setupGraphValues, the slot spacing and the min and max values that onDraw uses. setPeriod moves
 * the highlight between tagged items and, when asked to scroll, either scrolls at once or waits
 * for a one-shot global layout listener until the target item has a position. A touch cancels any
 * pending scroll, and destroy drops the listener and references.
 */
package com.ixdalio.meteo.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.PeriodForecast;

public class TimelineView extends HorizontalScrollView {

	private static final boolean LOG = false;

	/**
	 * Converted to pixels in init by the screen density; density 3 gives a 6 px line.
	 */
	private static final int LINE_STROKE_WIDTH_DP = 2;

	public interface OnItemClickListener {

		void onItemClick(int position);
	}

	private OnItemClickListener listener = null;

	private Paint paint = null;
	private Paint paintPrecipitation = null;
	/**
	 * Width of one period slot in pixels, item padding included; set in setupGraphValues and used
	 * by both graph methods to place period centres and bar edges.
	 */
	private float spacing = 0;
	/**
	 * These bounds stay null until setupGraphValues finds a non-null period, and the precipitation
	 * pair stays null when no period has a precipitation value; the two values of each pair are
	 * always set together.
	 */
	private Integer minTemperature = null;
	private Integer maxTemperature = null;
	private Integer minPrecipitation = null;
	private Integer maxPrecipitation = null;

	private DayForecast dayForecast = null;
	private Astronomy astronomy = null;

	/**
	 * Index of the highlighted period, -1 when none.
	 */
	private int periodIndex = -1;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

	/**
	 * True while a scroll requested through setPeriod(index, true) has not happened yet;
	 * setPeriod(int) reuses it, and a touch clears it.
	 */
	private boolean doScroll = false;

	/**
	 * Zero means no item has been measured since the last rebuild; setupSizes bases the slot width
	 * on it.
	 */
	private int firstItemWidth = 0;

	/**
	 * Constructors
	 */

	public TimelineView(Context context) {
		// The application context, not the caller's, is used for inflation and resources.
		super(context.getApplicationContext());
		init();
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		init();
	}

	private void init() {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// getChildAt(0) elsewhere relies on this container being the only child.
		addView(linearLayout);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(null);
		// Set stroke width, in DP
		int strokeWidth = Math.round(LINE_STROKE_WIDTH_DP
				* getResources().getDisplayMetrics().density);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.RED);

		paintPrecipitation = new Paint();
		paintPrecipitation.setStyle(Paint.Style.FILL);
		paintPrecipitation.setStrokeCap(Paint.Cap.ROUND);
		paintPrecipitation.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintPrecipitation.setShader(null);
		paintPrecipitation.setStrokeWidth(1);
		paintPrecipitation.setColor(Color.BLUE);
	}

	/**
	 * Global layout listener
	 */

	private void setGlobalLayoutListener() {
		// Only one listener is kept: an earlier one that has not fired yet is removed.
		if (globalLayoutListener != null) {
			removeOnGlobalLayoutListener();
		}

		// The listener removes itself before scrolling; if the scroll still cannot happen,
		// scrollToCurrentPeriodIndex registers a new one, so the attempt repeats after each layout
		// pass until the target item is placed.
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				removeOnGlobalLayoutListener();
				scrollToCurrentPeriodIndex();
			}

		};

		ViewTreeObserver observer = getViewTreeObserver();
		// Registration is skipped when the observer is no longer alive.
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(globalLayoutListener);
		}
	}

	@SuppressLint("NewApi")
	public void removeOnGlobalLayoutListener() {
		// Below API 16 only the older removeGlobalOnLayoutListener exists; the newer call sits in
		// its own method marked for API 16.
		if (Build.VERSION.SDK_INT < 16) {
			getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		} else {
			removeOnGlobalLayoutListener16(globalLayoutListener);
		}
		// Clearing the field lets callers use null as the test for a pending listener.
		globalLayoutListener = null;
	}

	@TargetApi(16)
	public void removeOnGlobalLayoutListener16(ViewTreeObserver.OnGlobalLayoutListener listener) {
		getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Accessors
	 */

	public void setTemperaturePaintColor(int color) {
		paint.setColor(color);
	}

	public void setPrecipitationPaintColor(int color) {
		paintPrecipitation.setColor(color);
	}

	public void setStrokeWidth(int width) {
		// Affects only the temperature line; the precipitation paint keeps its width of 1.
		paint.setStrokeWidth(width);
	}

	/**
	 * forecast feeding
	 */

	public void setDayForecast(DayForecast dayForecast, boolean force, Astronomy astronomy) {
		// Compared by reference, so passing the same objects again does nothing unless force is
		// true.
		boolean needsUpdate = dayForecast != this.dayForecast || this.astronomy != astronomy;
		if (needsUpdate || force) {
			this.dayForecast = dayForecast;
			this.astronomy = astronomy;
			// Cleared so that the first item inflated below is measured again.
			firstItemWidth = 0;
			int periodCount = dayForecast.getPeriodCount();
			LinearLayout linearLayout = (LinearLayout) getChildAt(0);
			linearLayout.removeAllViews();
			for (int i = 0; i < periodCount; i++) {
				PeriodForecast f = dayForecast.getPeriodForecast(i);
				if (f != null) {
					final int finalIndex = i;
					ViewGroup itemView = getItemView(f, periodCount, periodIndex == i);
					// Periods without a forecast get no item, so items are found by this tag.
					itemView.setTag(i);
					if (firstItemWidth == 0) {
						// Zero specs are MeasureSpec.UNSPECIFIED, so the item reports its natural
						// width. The result is at least timelineitem_width and becomes the width
						// of every item unless setupSizes stretches them.
						itemView.measure(0, 0);
						int minWidth = getResources().getDimensionPixelOffset(
								R.dimen.timelineitem_width);
						firstItemWidth = Math.max(minWidth, itemView.getMeasuredWidth());
					}
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// setPeriod with scroll false highlights the tapped item and cancels
							// any pending scroll; then the outside listener is told.
							TimelineView.this.setPeriod(finalIndex, false);
							if (TimelineView.this.listener != null) {
								TimelineView.this.listener.onItemClick(finalIndex);
							}
						}
					});
					linearLayout.addView(itemView);
				}
			}
		}
	}

	public void setAstronomy(Astronomy astronomy) {
		// Ignored until a forecast exists; otherwise the items are rebuilt only when the astronomy
		// reference differs.
		if (dayForecast != null) {
			setDayForecast(dayForecast, false, astronomy);
		}
	}

	/**
	 * Timeline items generation
	 */

	private ViewGroup getItemView(PeriodForecast forecast, int periodCount, boolean isSelected) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout parent = (LinearLayout) getChildAt(0);
		ViewGroup view = (ViewGroup) inflater
				.inflate(R.layout.view_timelineitem, parent, false);

		TextView text = view.findViewById(R.id.text_time);

		int period = forecast.getPeriod();
		// Integer division: 4 periods give 6 hours and 24 periods give 1.
		int hoursInPeriod = 24 / periodCount;
		String time;
		// Hourly periods show the hour alone, such as "13h"; others show a range, so period 1 of 4
		// gives "6-12h".
		if (periodCount == 24) {
			time = String.valueOf(period);
		} else {
			time = (period * hoursInPeriod) + "-" + ((period + 1) * hoursInPeriod);
		}
		time += "h";
		text.setText(time);

		int picto;
		boolean isDayLight = MeteoUtil.isDaylight(period, hoursInPeriod, astronomy);
		if (isDayLight) {
			picto = com.ixdalio.meteocommon.util.MeteoUtil.getPictoImg(forecast.getSymbol());
		} else {
			picto = com.ixdalio.meteocommon.util.MeteoUtil.getPictoEveningImg(forecast.getSymbol());
		}
		ImageView image = view.findViewById(R.id.image_picto);
		image.setImageResource(picto);

		// The temperature unit is read from OptionDao for each item built.
		OptionDao optionDao = new OptionDao(getContext());
		int temperatureUnit = optionDao.getTemperatureUnit();

		text = view.findViewById(R.id.text_temperature);
		text.setText(forecast.getTempAvgString(temperatureUnit));

		Integer precipitation = forecast.getPrecipitation();
		// The rain icon is shown or hidden explicitly, so a zero or missing amount shows no icon.
		if (precipitation == null || precipitation == 0) {
			view.findViewById(R.id.image_pluviometry).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.image_pluviometry).setVisibility(View.VISIBLE);
		}

		// Only the selected item gets a background here; the others keep the layout's default
		// until unhighlightPeriod sets one.
		if (isSelected) {
			view.setBackgroundResource(R.drawable.timeline_border);
		}

		return view;
	}

	/**
	 * Returns the starting time (in hours) of the given period
	 */
	public int getPeriodStartHour(int periodIndex) {
		// Same division as the item labels: 8 periods and index 3 give hour 9.
		int periodCount = dayForecast.getPeriodCount();
		int hoursPerPeriod = 24 / periodCount;
		return periodIndex * hoursPerPeriod;
	}

	/**
	 * Item touched listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Graph drawing
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		// Bars are drawn before the line so the line stays on top; the framework draws the child
		// items after onDraw, above both.
		drawPrecipitationBars(canvas);
		drawTemperatureGraph(canvas);
		super.onDraw(canvas);
	}

	private void drawTemperatureGraph(Canvas canvas) {
		if (getWidth() <= 0 || dayForecast == null) {
			return;
		}
		if (maxTemperature == null || minTemperature == null) {
			return;
		}
		// Zero when all temperatures are equal; the line is then drawn at mid height.
		int temperatureRange = maxTemperature - minTemperature;
		int padding = getResources().getDimensionPixelOffset(R.dimen.timeline_graph_margin);
		// The line keeps the padding clear at the top and bottom.
		float graphHeight = getHeight() - 2 * padding;
		int lastX = 0;
		int lastY = 0;
		for (int count = 0; count < dayForecast.getPeriodCount(); count++) {
			// Each point sits at the middle of its slot; spacing 200 puts period 2 at x 500.
			int x = (int) Math.round(spacing * (count + 0.5));
			PeriodForecast f = dayForecast.getPeriodForecast(count);
			if (f != null) {
				int temperature = f.getTempAvg();
				int y;
				temperature = temperature - minTemperature;
				// Warmer is higher. With min 10, max 20, graphHeight 100 and padding 10, 15
				// degrees gives y 60 and 20 degrees gives y 10.
				y = Math.round(graphHeight * (temperatureRange == 0 ? 0.5f : 1 - (float) temperature / temperatureRange)) + padding;
				// A lastX of zero means no point has been placed yet; null periods are skipped, so
				// the line joins the points on either side of them.
				if (lastX != 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	private void drawPrecipitationBars(Canvas canvas) {
		if (getWidth() <= 0 || dayForecast == null) {
			return;
		}
		// The max is set whenever the min is, so checking the min alone covers both.
		if (minPrecipitation == null) {
			return;
		}
		int precipitationRange = maxPrecipitation - minPrecipitation;
		float graphHeight = getHeight();
		for (int count = 0; count < dayForecast.getPeriodCount(); count++) {
			// Each bar spans its slot minus the item padding on both sides.
			int left = Math.round(spacing * count)
					+ getResources().getDimensionPixelSize(R.dimen.timelineitem_padding);
			int right = Math.round(spacing * (count + 1))
					- getResources().getDimensionPixelSize(R.dimen.timelineitem_padding);
			PeriodForecast f = dayForecast.getPeriodForecast(count);
			if (f != null) {
				float y = 0;
				Integer precipitation = f.getPrecipitation();
				if (precipitation == null || precipitation == 0) {
					y = 0;
				} else {
					// A maximum of exactly 1 draws every non-zero amount at half height. Otherwise
					// the fraction is the amount's place between min and max, so min 0, max 4 and
					// amount 2 give 0.5.
					if (maxPrecipitation == 1)
						y = 0.5f;
					else
						y = (float) (precipitation - minPrecipitation) / precipitationRange;
				}
				// A fraction of zero, such as the minimum amount itself, draws no bar; bars rise
				// from the bottom of the view.
				if (y > 0) {
					canvas.drawRect(left, Math.round(graphHeight * (1 - y)), right, graphHeight,
							paintPrecipitation);
				}
			}
		}
	}

	/**
	 * Sizing and placement
	 */

	private void setupGraphValues(int spacing) {
		// Recomputed from scratch on each call, so values from an earlier forecast do not linger.
		this.spacing = spacing;
		this.minTemperature = null;
		this.maxTemperature = null;
		this.minPrecipitation = null;
		this.maxPrecipitation = null;
		for (int count = 0; count < dayForecast.getPeriodCount(); count++) {
			PeriodForecast f = dayForecast.getPeriodForecast(count);
			if (f != null) {
				int temperature = f.getTempAvg();
				if (this.minTemperature == null) {
					this.minTemperature = temperature;
				} else {
					this.minTemperature = Math.min(this.minTemperature, temperature);
				}
				if (this.maxTemperature == null) {
					this.maxTemperature = temperature;
				} else {
					this.maxTemperature = Math.max(this.maxTemperature, temperature);
				}
				Integer precipitation = f.getPrecipitation();
				// Missing precipitation values are left out of the precipitation range, but the
				// period still counts for temperature.
				if (precipitation != null) {
					if (this.minPrecipitation == null) {
						this.minPrecipitation = precipitation;
					} else {
						this.minPrecipitation = Math.min(this.minPrecipitation, precipitation);
					}
					if (this.maxPrecipitation == null) {
						this.maxPrecipitation = precipitation;
					} else {
						this.maxPrecipitation = Math.max(this.maxPrecipitation, precipitation);
					}
				}
			}
		}
	}

	private void setupSizes(int width, int height) {
		if (dayForecast == null) {
			return;
		}
		// By default a slot is the measured item width plus padding on each side; items keep their
		// natural width and the strip scrolls.
		int spacing = firstItemWidth
				+ 2 * getResources().getDimensionPixelSize(R.dimen.timelineitem_padding);
		int viewWidth = firstItemWidth;
		int totalWidth = dayForecast.getPeriodCount() * viewWidth;
		// When the items at natural width are narrower than the view, the slots are stretched to
		// fill it. A width of 1080 with 4 periods gives spacing 270 and an item width of 270 minus
		// twice the padding.
		if (totalWidth < width) {
			spacing = Math.round((float) width / (dayForecast.getPeriodCount()));
			viewWidth = spacing - 2 * getResources().getDimensionPixelSize(R.dimen.timelineitem_padding);
		}
		setItemWidths(viewWidth);
		setupGraphValues(spacing);
	}

	private void setItemWidths(int viewWidth) {
		LinearLayout linearLayout = (LinearLayout) getChildAt(0);
		for (int count = 0; count < linearLayout.getChildCount(); count++) {
			View childView = linearLayout.getChildAt(count);
			childView.getLayoutParams().width = viewWidth;
			// Every item also gets the fixed timelineitem_height.
			childView.getLayoutParams().height = getResources().getDimensionPixelOffset(
					R.dimen.timelineitem_height);
			childView.requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Sizes are applied before super.onMeasure so the children are measured with their new
		// widths.
		if (dayForecast != null) {
			setupSizes(width, height);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getLeft(int index) {
		LinearLayout linearLayout = (LinearLayout) getChildAt(0);
		if (linearLayout == null) {
			return 0;
		}
		// Items are found by the Integer tag set in setDayForecast, not by child position, because
		// null periods leave gaps.
		View view = linearLayout.findViewWithTag(index);
		// Zero is returned both for a missing item and for an item at the left edge;
		// scrollToCurrentPeriodIndex tells them apart by the index.
		if (view == null) {
			return 0;
		}
		return view.getLeft();
	}

	/**
	 * Period current management
	 */

	public void setPeriod(int index, boolean scroll) {
		// The old item loses its highlight before the index changes.
		unhighlightPeriod(periodIndex);
		periodIndex = index;
		highlightPeriod(index);

		if (scroll) {
			doScroll = true;
			scrollToCurrentPeriodIndex();
		} else {
			// Without scrolling, any deferred scroll is dropped so it cannot jump later.
			if (globalLayoutListener != null) {
				removeOnGlobalLayoutListener();
			}
		}
	}

	public void highlightPeriod(int index) {
		if (index >= 0) {
			LinearLayout linearLayout = (LinearLayout) getChildAt(0);
			View periodView = linearLayout.findViewWithTag(index);
			if (periodView != null) {
				periodView.setBackgroundResource(R.drawable.timeline_border);
			}
		}
	}

	public void unhighlightPeriod(int index) {
		if (index >= 0) {
			LinearLayout linearLayout = (LinearLayout) getChildAt(0);
			View periodView = linearLayout.findViewWithTag(index);
			if (periodView != null) {
				// The plain item colour replaces the border drawable.
				periodView.setBackgroundResource(R.color.timelineitem_background);
			}
		}
	}

	public void setPeriod(int index) {
		// Keeps an unfinished scroll request alive, so a period change made before layout still
		// scrolls once the items are placed.
		setPeriod(index, doScroll);
	}

	public void scrollToCurrentPeriodIndex() {

		// Read before the checks; it is 0 when the item is missing or not laid out yet.
		int left = getLeft(periodIndex);

		if (periodIndex < 0 || dayForecast == null) {
			// if you need scroll, but it is impossible, set the global layout listener
			setGlobalLayoutListener();
		} else if (periodIndex > 0 && left == 0) {
			// if you need scroll, but it is impossible, set the global layout listener
			setGlobalLayoutListener();
		} else {
			// Scrolling to the item's left edge puts it at the start of the visible area.
			if (periodIndex == 0 || left > 0) {
				// the scroll is effective, so you can disable it
				doScroll = false;
				scrollTo(left, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch ends a pending automatic scroll, so later setPeriod(int) calls do not move the
		// strip.
		doScroll = false;
		return super.onTouchEvent(ev);
	}

	/**
	 * Release references (to be called when the view is No longer used)
	 */

	public void destroy() {
		// The pending listener is removed first so it cannot run on a cleared view.
		if (globalLayoutListener != null) {
			removeOnGlobalLayoutListener();
		}
		listener = null;
		paint = null;
		minTemperature = null;
		maxTemperature = null;
		dayForecast = null;
		// This also removes the item container, so getLeft returns 0 afterwards.
		removeAllViews();
	}

	@Override
	public String toString() {
		// Same form as the default Object.toString.
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}
}
