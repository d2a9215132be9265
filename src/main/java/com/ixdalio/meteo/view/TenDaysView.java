/*
 * Shows a multi-day forecast as a list, one row per day with a date line and two half-day panels.
 * setData stores the Forecasts and installs a fresh TenDaysAdapter. Its getView recycles rows and
 * calls bindView, which fills the date and then calls bindItem for periods 1 and 2 of the day.
 * Temperature and speed units are read from OptionDao when the view is built and can be replaced
 * by the setters; a row shows whichever values are current when it is bound. Clicks pass the row
 * position straight to getDayForecast, so a row index is a day index.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.util.Calendar;

public class TenDaysView extends ListView {

    protected static final boolean LOG = false;

    /**
     * Read by the adapter and the click handler; null until setData is called, and the adapter
     * only exists after that call.
     */
    private Forecasts forecast = null;

    private int temperatureUnit;
    private int speedUnit;

    public interface OnDayClickListener {
        /**
         * day is the list position, the same index given to getDayForecast.
         */
        void onDayClicked(int day, DayForecast forecast);
    }

    private OnDayClickListener onDayClickListener = null;

    public TenDaysView(Context context) {
        super(context);
        init();
    }

    public TenDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Rows take taps but their children cannot take focus, so the list's own item click fires; the
     * selector drawable marks the pressed row.
     */
    private void init() {
        this.setClickable(true);
        this.setLongClickable(false);
        this.setItemsCanFocus(false);
        this.setSelector(R.drawable.ten_days_item);

        // Each unit is read once, at construction, through its own OptionDao instance.
        temperatureUnit = new OptionDao(getContext()).getTemperatureUnit();
        speedUnit = new OptionDao(getContext()).getSpeedUnit();
    }

    /**
     * Each call replaces the item click listener; with a null argument the wrapper stays installed
     * but clicks do nothing.
     */
    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
                if (TenDaysView.this.onDayClickListener != null) {
                    DayForecast dayForecast = forecast
                            .getDayForecast(position);
                    TenDaysView.this.onDayClickListener.onDayClicked(position, dayForecast);
                }
            }
        });
    }

    /**
     * Only rows bound afterwards use the new unit; rows already on screen keep their text until
     * they are rebound.
     */
    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setSpeedUnit(int speedUnit) {
        this.speedUnit = speedUnit;
    }

    /**
     * A new adapter is set each time, so the list rebuilds every row from the new forecast.
     */
    public void setData(Forecasts forecast) {
        this.forecast = forecast;
        setAdapter(new TenDaysAdapter());
        postInvalidate();
    }

    private class TenDaysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return forecast.getDayCount();
        }

        @Override
        public Object getItem(int position) {
            return forecast.getDayForecast(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids since days have no other key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so bindView must overwrite every field a previous day may have
            // set.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_week_line, parent,
                        false);
            }
            bindView(position, convertView);
            return convertView;
        }

        private void bindItem(PeriodForecast side, ViewGroup item) {
            String details;
            int picto;
            int period = side.getPeriod();
            // Passed to MeteoUtil.isDaylight as the hour span with no astronomy data, so the day
            // or night choice depends only on the period number.
            int cumulation = 6;
            String moment;
            // Only periods 1 and 2 get a label; bindView passes exactly these two, and any other
            // value throws.
            if (period == 1) {
                moment = TenDaysView.this.getContext().getString(
                        R.string.morning);
            } else if (period == 2) {
                moment = TenDaysView.this.getContext().getString(
                        R.string.afternoon);
            } else {
                throw new IllegalStateException(
                        "TenDaysView.bindItem: period must be MORNING or AFTERNOON, period="
                                + period);
            }
            moment += ": ";
            // The one day or night choice selects both the picture and the text, so the two always
            // match.
            boolean isDayTime = MeteoUtil.isDaylight(period, cumulation, null);
            int symbol = side.getSymbol();
            if (isDayTime) {
                picto = com.ixdalio.meteocommon.util.MeteoUtil.getPictoImg(side.getSymbol());
                details = moment
                        + MeteoTextUtil.getMeteoText(
                                TenDaysView.this.getContext(), symbol);
            } else {
                picto = com.ixdalio.meteocommon.util.MeteoUtil
                        .getPictoEveningImg(side.getSymbol());
                details = moment
                        + MeteoTextUtil.getMoonlightMeteoText(
                                TenDaysView.this.getContext(), symbol);
            }
            String max = side.getTempMaxString(temperatureUnit);
            String min = side.getTempMinString(temperatureUnit);
            float windDir = side.getWindDir();
            // The wind text is the cardinal direction followed by the gust force formatted in the
            // chosen speed unit.
            int gust = side.getGustForce();
            String windForce = side.getWindCardinalString(getContext())
                    + " "
                    + side.getSpeedWithoutUnits(getContext(),
                            String.valueOf(gust), speedUnit);
            String rainProb = side.getRainProbabilityString();

            ((TextView) item.findViewById(R.id.header)).setText(details);
            ((ImageView) item.findViewById(R.id.symbol))
                    .setImageResource(picto);
            ((TextView) item.findViewById(R.id.header)).setText(details);
            ((TextView) item.findViewById(R.id.temperature_max))
                    .setText(max);
            ((TextView) item.findViewById(R.id.temperature_min))
                    .setText(min);
            ImageView windIcon = (ImageView) item
                    .findViewById(R.id.wind_symbol);

            // Resize image according to current density
            int width = getContext().getResources().getDimensionPixelSize(
                    R.dimen.week_item_icon_width_small);
            // The drawable is scaled to the target width, so the rotation pivot is the centre of a
            // width-by-width box. Example: width 48 px with a 24 px drawable gives scaling 2 and
            // pivot (24, 24).
            int iconWidth = windIcon.getDrawable().getIntrinsicWidth();
            float scaling = ((float) width) / iconWidth;

            float cX = width / 2.0f;
            float cY = width / 2.0f;
            Matrix matrix = new Matrix();
            windIcon.setScaleType(ImageView.ScaleType.MATRIX);
            matrix.postScale(scaling, scaling);
            // Adding 180 reverses the stored direction before turning the arrow, and the modulo
            // keeps the angle under 360 for directions from 0 to 360: windDir 90 rotates by 270
            // degrees, windDir 270 by 90.
            matrix.postRotate((windDir + 180) % 360, cX, cY);

            windIcon.setImageMatrix(matrix);

            ((TextView) item.findViewById(R.id.wind_force))
                    .setText(windForce);

            ((TextView) item.findViewById(R.id.rain_prob))
                    .setText(rainProb);
        }

        private void bindView(int position, View view) {
            // The start date is moved forward by the row position, so position 2 shows the start
            // day plus two days; the label is day name, day of month, then month name.
            Calendar c = forecast.getStartCalendar();
            c.add(Calendar.DATE, position);
            String date = MeteoTextUtil.getDayString(
                    TenDaysView.this.getContext(), c)
                    + " "
                    + c.get(Calendar.DATE)
                    + " "
                    + MeteoTextUtil.getMonthString(
                            TenDaysView.this.getContext(), c);
            ((TextView) view.findViewById(R.id.date)).setText(date);
            DayForecast day = forecast.getDayForecast(position);
            int periods = day.getPeriodCount();
            // Only days split into four periods are drawn, using periods 1 and 2; other counts
            // hide both items, so a recycled row shows no earlier day's weather, and report an
            // analytics error.
            view.findViewById(R.id.left_item).setVisibility(periods == 4 ? View.VISIBLE : View.INVISIBLE);
            view.findViewById(R.id.right_item).setVisibility(periods == 4 ? View.VISIBLE : View.INVISIBLE);
            if (periods == 4) {
                ViewGroup leftItem = (ViewGroup) view
                        .findViewById(R.id.left_item);
                // The left panel is period 1 and the right panel period 2, matching the morning
                // and afternoon labels in bindItem.
                bindItem(day.getPeriodForecast(1), leftItem);
                ViewGroup rightItem = (ViewGroup) view
                        .findViewById(R.id.right_item);
                bindItem(day.getPeriodForecast(2), rightItem);
            } else {
                Analytics.getInstance(TenDaysView.this.getContext()).onError(
                        "tendaysview-itemcount-" + periods);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row is clickable, including days whose panels are hidden.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }

}
