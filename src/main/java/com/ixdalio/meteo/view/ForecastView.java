/*
 * Builds and runs a scrollable page for one forecast day at one address. The constructor lays out
 * a single vertical LinearLayout. It holds a main panel with a timeline, plus hour and day
 * details. Only for day 0 it also holds an ad block, a main video player, thumbnail strips,
 * waters, slopes, pollens and pollutants. Callers push data through the setters, which skip work
 * when the same object arrives again unless a force flag is set, and hand off to refresh methods
 * that are often posted to the UI queue. A block shows only once its data is non-empty and its
 * OptionDao display block is on. Playback goes through the application-wide VideoManager, the
 * stream ad view is shared through the application object, and destroy() releases children and
 * clears references.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteo.MainActivity;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.AdUtil;
import com.ixdalio.meteo.util.MeteoPlayable;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.FlashVideo;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.model.WebcamVideo;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.SectionView;
import com.ixdalio.meteocommon.views.SlopesView;
import com.ixdalio.meteocommon.views.WatersView;

import java.util.Calendar;
import java.util.List;

/**
 * Implements MeteoPlayable by forwarding each call to mainVideoView when it exists. Calls that
 * replace the player content also drop previewVideo, and most of them scroll the page to the
 * player.
 */
public class ForecastView extends ScrollView implements MeteoPlayable {

    private static final boolean LOG = false;

    /**
     * Section ids reported to Page.SectionListener and accepted by openSection and closeSection;
     * only WATERS_SECTION and SLOPES_SECTION map to a view in getSectionView.
     */
    protected static final int DAYDETAILS_SECTION = 0;
    protected static final int WATERS_SECTION = 1;
    protected static final int SLOPES_SECTION = 2;
    protected static final int HOURDETAILS_SECTION = 3;

    /**
     * Height of each thumbnail strip before density scaling; init turns it into pixels, e.g. 60 dp
     * at density 2.0 gives 120 px.
     */
    private static final int DEFAULT_DIAPOSITIVE_HEIGHT_DP = 60; // dp
    /**
     * Fraction of screen height given to the main panel: on a 1920 px tall screen it is round(1920
     * * 0.8) = 1536 px.
     */
    private static final float MAINVIEW_HEIGHT_SCREEN_RATIO = 0.8f;
    /**
     * Minimum player height as a fraction of screen width: a 1080 px wide screen gives round(1080
     * * 0.6) = 648 px.
     */
    private static final float DEFAULT_VIDEO_RATIO = 0.6f;

    /**
     * Kept apart from the View context, which is the application context. destroy() sets it to
     * null, and startAnimations checks it so it does nothing afterwards.
     */
    private BaseActivity activity = null;
    /**
     * 0 is the first day; only that page builds the extra blocks and accepts waters, slopes,
     * videos, webcams, animations, maps, bulletin and alerts.
     */
    private int dayIndex = 0;
    /**
     * Selected hour of day, mapped to a period by dividing by the hours per period.
     */
    private int hour = 0;
    private boolean isWinter = false;
    private DayForecast dayForecast = null;
    private List<Water> waters = null;
    private List<Slope> slopes = null;
    private MainInformationsView mainInformationsView = null;
    private TimelineView timelineView = null;
    private DayDetailsView dayDetailsView = null;
    private HourDetailsView hourDetailsView = null;
    private MainVideoView mainVideoView = null;
    private DiapositiveView videosDiapositiveView = null;
    private DiapositiveView mapsDiapositiveView = null;
    private DiapositiveView webcamsDiapositiveView = null;
    private DiapositiveView animationVideosDiapositiveView = null;
    private WatersView watersView = null;
    private SlopesView slopesView = null;
    private ScaleForecastsView pollensView = null;
    private ScaleForecastsView pollutantsView = null;
    private List<Video> videos = null;
    private List<Video> webcams = null;
    private List<Video> animations = null;
    private List<Video> maps = null;
    private Astronomy astronomy = null;
    private Bulletin bulletin = null;
    private List<ScaleForecast> pollens = null;
    private List<ScaleForecast> pollutants = null;
    /**
     * Sticky refresh requests. Each setter ORs its force argument into its flag, and the matching
     * refresh clears the flag only after passing it to the child view. A forced request made
     * before the child exists, or before a posted refresh runs, therefore carries over to the next
     * refresh.
     */
    private boolean forceRefreshForecast = false;
    private boolean forceRefreshWaters = false;
    private boolean forceRefreshSlopes = false;
    private boolean forceRefreshMaps = false;
    private boolean forceRefreshVideos = false;
    private boolean forceRefreshWebcams = false;
    private boolean forceRefreshAnimations = false;
    private boolean forceRefreshPollutants = false;
    private boolean forceRefreshPollens = false;
    /**
     * Pixel height given to each strip when it is created and reapplied by setDiapositiveHeight.
     */
    private int diapositiveHeightPx;
    /**
     * Whether the timeline scrolls to the selected period; stored by setHour and reused by
     * refreshForecast.
     */
    private boolean doScroll = true;
    /**
     * True between startAnimations and stopAnimations; it keeps the video manager from being
     * resumed or paused twice in a row.
     */
    private boolean animated = false;
    private Page.SectionListener sectionListener = null;
    private OnPeriodChangeListener onPeriodChangeListener = null;
    private View bigAdView = null;
    private View videosTitleView = null;
    private View animationsTitleView = null;
    private View webcamsTitleView = null;
    private View timelapsesTitleView = null;
    private View pollensTitleView = null;
    private View pollutantsTitleView = null;
    private View bigAdTitleView = null;
    /**
     * Spacer under the ad block; hidden and shown together with the ad title.
     */
    private View space = null;
    private LinearLayout mainLayout = null;
    private MeteoAddress address = null;
    private OnActionListener onActionListener = null;
    private DiapositiveView.OnItemClickListener onItemclickListener = null;
    private MainInformationsView.OnClickListener mainInformationsViewListener = null;
    private List<Alert> alerts = null;
    /**
     * Video whose thumbnail the main player shows before anything plays; a click on the player
     * plays it with fromPreview set. Setters fill it from the first non-empty list. playVideo and
     * the MeteoPlayable content methods clear it.
     */
    private Video previewVideo = null;
    /**
     * Read by every refresh method, so display blocks are checked again each time a block
     * refreshes.
     */
    private OptionDao optionDao = null;

    public ForecastView(BaseActivity activity, MeteoAddress address, int dayIndex, int hour, boolean isWinter) {
        // The view runs on the application context, while the activity is kept for the video
        // manager, OptionDao and MainVideoView.
        super(activity.getApplicationContext());

        // These fields must be set before init(), which reads dayIndex, isWinter and address to
        // decide which blocks to build.
        this.activity = activity;
        this.dayIndex = dayIndex;
        this.hour = hour;
        this.address = address;
        this.isWinter = isWinter;
        this.optionDao = new OptionDao(activity);

        init();
    }

    public void setAddress(MeteoAddress address) {
        this.address = address;
    }

    /**
     * Hides the player, the spacer, every strip and its title, waters, slopes, pollens, pollutants
     * and the ad title. The ad view itself, the main panel and the detail views keep their state.
     * Each hidden block comes back only through its refresh method. Stopping the shared video
     * manager is optional, so playback can keep running while the blocks are hidden.
     */
    public void hideExtraLayout(boolean stopVideo) {
        if (mainVideoView != null) {
            if (stopVideo) {
                WnpApplication.getInstance().getVideoManager(activity).stop();
            }
            mainVideoView.setVisibility(View.GONE);
        }

        if (space != null) {
            space.setVisibility(View.GONE);
        }

        if (animationsTitleView != null) {
            animationsTitleView.setVisibility(View.GONE);
        }

        if (animationVideosDiapositiveView != null) {
            animationVideosDiapositiveView.setVisibility(View.GONE);
        }

        if (videosTitleView != null) {
            videosTitleView.setVisibility(View.GONE);
        }

        if (videosDiapositiveView != null) {
            videosDiapositiveView.setVisibility(View.GONE);
        }

        if (webcamsTitleView != null) {
            webcamsTitleView.setVisibility(View.GONE);
        }

        if (webcamsDiapositiveView != null) {
            webcamsDiapositiveView.setVisibility(View.GONE);
        }

        if (timelapsesTitleView != null) {
            timelapsesTitleView.setVisibility(View.GONE);
        }

        if (mapsDiapositiveView != null) {
            mapsDiapositiveView.setVisibility(View.GONE);
        }

        if (pollensTitleView != null) {
            pollensTitleView.setVisibility(View.GONE);
        }

        if (pollensView != null) {
            pollensView.setVisibility(View.GONE);
        }

        if (pollutantsTitleView != null) {
            pollutantsTitleView.setVisibility(View.GONE);
        }

        if (pollutantsView != null) {
            pollutantsView.setVisibility(View.GONE);
        }

        if (watersView != null) {
            watersView.setVisibility(View.GONE);
        }

        if (slopesView != null) {
            slopesView.setVisibility(View.GONE);
        }

        if (bigAdTitleView != null) {
            bigAdTitleView.setVisibility(View.GONE);
        }
    }

    private void init() {
        ViewGroup mainView;

        double density = getResources().getDisplayMetrics().density;
        // Converts the strip height to pixels with rounding, e.g. 60 dp at density 1.5 gives 90
        // px.
        diapositiveHeightPx = (int) Math.round(DEFAULT_DIAPOSITIVE_HEIGHT_DP * density);

        // Main layout
        mainLayout = new LinearLayout(getContext());
        // Fills the ScrollView, which holds this as its only child. Every block is added here, and
        // the setBackground overrides below paint this layout instead of the ScrollView.
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Making the layout focusable in touch mode while blocking descendant focus keeps focus
        // off the children, so a child taking focus cannot make the ScrollView jump to it.
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        addView(mainLayout);

        int itemMargin =  getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin);

        // Main view
        mainView = getMainView(getContext(), dayIndex, hour);
        // The order of the addView calls below is the on-screen order, top to bottom.
        mainLayout.addView(mainView);

        // Hour details
        hourDetailsView = getHourDetailsView(getContext());
        hourDetailsView.setPadding(0, 0, 0, itemMargin);
        mainLayout.addView(hourDetailsView);

        // The ad block is built only on the day 0 page and only when the user has not paid. Its
        // title, ad frame and spacer are then all non-null, which refreshBigAdViewVisibility and
        // destroy rely on.
        if(dayIndex == 0 && !activity.userPaid()) {
            bigAdTitleView = getTitleView(R.string.advertisement);
            mainLayout.addView(bigAdTitleView);
            bigAdView = getBigAdView(address);
            mainLayout.addView(bigAdView);
            space = new View(getContext());
            space.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemMargin));
            mainLayout.addView(space);
        }

        // Day details
        dayDetailsView = getDayDetailsView(getContext());
        dayDetailsView.setPadding(0, 0, 0, itemMargin);
        dayDetailsView.setAstronomy(astronomy);

        mainLayout.addView(dayDetailsView);

        // One listener shared by all strips: a tapped thumbnail plays at once, without the preview
        // flag.
        onItemclickListener = new DiapositiveView.OnItemClickListener() {

            @Override
            public void onItemClick(int position, Video video) {
                playVideo(video, false);
            }
        };

        if(dayIndex == 0) {
            // Display blocks are read here to decide which blocks get built, and read again by the
            // refresh methods. A block switched off later is hidden, but one switched off now is
            // never built for this page.
            OptionDao optionDao = new OptionDao(activity);
            boolean displayAnimations = optionDao.getDisplayBlock(3),
                    displayVideos = optionDao.getDisplayBlock(1),
                    displayWebcams = optionDao.getDisplayBlock(2),
                    displayMaps = optionDao.getDisplayBlock(0),
                    displaySlopes = optionDao.getDisplayBlock(4),
                    displayWaters = optionDao.getDisplayBlock(5),
                    displayPollens = optionDao.getDisplayBlock(6),
                    displayPollutants = optionDao.getDisplayBlock(7);

            // Search for any video to display
            boolean hasAnyVideo = displayAnimations ||
                    displayVideos
                    || displayWebcams
                    || displayMaps;

            // Main video
            if (hasAnyVideo) {

                // The player is built only when at least one strip is enabled, so every strip's
                // click path has a player to scroll to. It is registered with the shared video
                // manager as its playable.
                mainVideoView = getMainVideoView(getContext());
                VideoManager videoManager = WnpApplication.getInstance().getVideoManager(activity);
                videoManager.setMeteoPlayable(mainVideoView);
                mainLayout.addView(mainVideoView);
            }

            // Maps
            if (displayMaps) {
                // Maps appear under the timelapses title; timelapsesTitleView and
                // mapsDiapositiveView are created together, as refreshMaps expects.
                timelapsesTitleView = getTitleView(R.string.timelapses);
                mainLayout.addView(timelapsesTitleView);

                View mapsDiapsitive = getMapsView(getContext(), onItemclickListener);
                mainLayout.addView(mapsDiapsitive);
            }

            // Videos
            if (displayVideos) {
                videosTitleView = getTitleView(R.string.videos);
                mainLayout.addView(videosTitleView);

                View videosDiapositive = getVideosView(getContext(), onItemclickListener);
                mainLayout.addView(videosDiapositive);
            }

            // Webcams
            if (displayWebcams) {
                webcamsTitleView = getTitleView(R.string.webcams);
                mainLayout.addView(webcamsTitleView);

                View webcamsDiapositive = getWebcamsView(getContext(), onItemclickListener);
                mainLayout.addView(webcamsDiapositive);
            }

            // Animations
            if (displayAnimations) {
                animationsTitleView = getTitleView(R.string.animations);
                mainLayout.addView(animationsTitleView);

                View animationVideosDiapositive = getAnimationVideosView(getContext(), onItemclickListener);
                mainLayout.addView(animationVideosDiapositive);
            }

            // Waters and slopes
            if (isWinter) {
                // Winter pages put slopes above waters; other pages put waters first.
                if (displaySlopes) {
                    mainLayout.addView(getSlopesView());
                }
                if (displayWaters) {
                    mainLayout.addView(getWatersView());
                }
            }else {
                if (displayWaters) {
                    mainLayout.addView(getWatersView());
                }
                if (displaySlopes) {
                    mainLayout.addView(getSlopesView());
                }
            }

            if(displayPollutants || displayPollens){

                // A local spacer, separate from the ad spacer field, so neither hideExtraLayout
                // nor refreshBigAdViewVisibility touches it and it stays visible.
                View space = new View(getContext());
                space.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemMargin));
                mainLayout.addView(space);

                if (displayPollens) {
                    pollensTitleView = getTitleView(R.string.pollens);
                    mainLayout.addView(pollensTitleView);
                    View view = getPollensView();
                    mainLayout.addView(view);
                }
                if (displayPollutants) {
                    pollutantsTitleView = getTitleView(R.string.pollutants);
                    mainLayout.addView(pollutantsTitleView);
                    View view = getPollutantsView();
                    mainLayout.addView(view);
                }

            }
        }

        // Every optional block starts hidden; the setters and refresh() reveal blocks once their
        // data arrives.
        hideExtraLayout(false);
    }

    /**
     * Clears the preview first, since a chosen video now takes the player. The running video is
     * stopped only when it differs from the new one, so the video already loaded goes through
     * setVideo and start without a stop. The address's UTC offset goes to the manager with the
     * video, and the page scrolls to the player before the analytics event is sent.
     */
    private void playVideo(Video video, boolean fromPreview) {
        previewVideo = null;
        VideoManager videoManager = WnpApplication.getInstance().getVideoManager(activity);
        Video currentVideo = videoManager.getVideo();
        if (currentVideo != null && !currentVideo.equals(video)) {
            videoManager.stop();
        }
        videoManager.setVideo(video, address.getUtcOffset(), fromPreview);
        videoManager.start();
        scrollToMainVideoView();
        sendVideoAnalyticsEvent(video);
    }

    /**
     * Picks the event name by exact runtime class. Radar videos give "map_" plus the map id, flash
     * videos give "video_" plus the movie file name, and webcams give "webcam_" plus the name.
     * Because getClass() is compared, a subclass of these types matches no branch and sends
     * nothing, as does null or any other Video type.
     */
    protected void sendVideoAnalyticsEvent(Video video) {
        String analyticsEvent = null;

        if(video != null && video.getClass() == RadarVideo.class){
            analyticsEvent = "map_" + ((RadarVideo) video).getMapid();
        }
        else if(video != null && video.getClass() == FlashVideo.class){
            analyticsEvent = "video_" + getMovieFilenameFromUrl(((FlashVideo) video).getMovie());
        }
        else if(video != null && video.getClass() == WebcamVideo.class) {
            analyticsEvent = "webcam_" + ((WebcamVideo) video).getName();
        }

        if(analyticsEvent != null) {
            Analytics.getInstance(getContext()).onEvent(analyticsEvent);
        }
    }

    /**
     * Returns what follows the last '=', e.g. "x?file=a.mp4" gives "a.mp4". With no '=',
     * lastIndexOf gives -1, the start becomes 0 and the whole URL comes back.
     */
    private String getMovieFilenameFromUrl(String url) {
        int beginIndex = url.lastIndexOf("=") + 1;
        return url.substring(beginIndex);
    }

    /**
     * Smooth-scrolls so the player's top meets the viewport top. playVideo reaches this only from
     * a strip or the player, and both exist only with a player; the MeteoPlayable methods check
     * for null first.
     */
    private void scrollToMainVideoView() {
        this.smoothScrollTo(0, mainVideoView.getTop());
    }

    /**
     * Shared styling for every section title. Titles start GONE so the refresh methods decide when
     * they show.
     */
    private TextView getTitleView() {
        TextView titleView;

        titleView = new TextView(getContext());
        titleView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView.setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.diapositiveview_title));
        titleView.setTextColor(getResources().getColor(R.color.white));

        titleView.setVisibility(View.GONE);

        int controlPadding = getResources().getDimensionPixelSize(R.dimen.forecastview_item_side_padding);
        titleView.setPadding(controlPadding, 0, controlPadding, 0);

        return titleView;
    }

    private View getTitleView(int resId) {
        TextView titleView = getTitleView();
        titleView.setText(resId);

        return titleView;
    }

    private View getTitleView(String text) {
        TextView titleView = getTitleView();
        titleView.setText(text);

        return titleView;
    }

    public void setSectionListener(Page.SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Stores the hour and the scroll choice. Once a forecast is set, it maps the hour to a period
     * and updates the panel, timeline and hour details. With 8 periods, periodHoursCount is 24 / 8
     * = 3, and hour 14 gives floor(14 / 3.0) = 4. The count uses integer division, so 5 periods
     * give 4 hours each. Without a forecast only the fields change, and refreshForecast applies
     * them later.
     */
    public void setHour(int hour, boolean doScroll) {
        this.hour = hour;
        this.doScroll = doScroll;

        if(this.dayForecast != null) {
            int periodHoursCount = 24 / this.dayForecast.getPeriodCount();
            int periodIndex = (int) Math.floor(hour / (float) periodHoursCount);

            if(mainInformationsView != null) {
                mainInformationsView.setHour(hour);
                // The background follows the panel's bottom color for the new hour and lands on
                // mainLayout through the override.
                setBackgroundResource(mainInformationsView.getBottomColorResourceId());
            }
            if(this.timelineView != null) {
                timelineView.setPeriod(periodIndex, this.doScroll);
            }
            if(this.hourDetailsView != null) {
                hourDetailsView.setPeriodForecast(this.dayForecast.getPeriodForecast(periodIndex), periodIndex, periodHoursCount);
            }
        }
    }

    /**
     * Converts a period back to its first hour, e.g. period 3 with 3-hour periods gives hour 9.
     * Does nothing while no forecast is set.
     */
    public void setPeriodIndex(int periodIndex, boolean doScroll) {
        if(this.dayForecast != null) {
            int periodHoursCount = 24 / this.dayForecast.getPeriodCount();
            setHour(periodHoursCount * periodIndex, doScroll);
        }
    }

    public void setWaters(List<Water> waters) {
        setWaters(waters, false);
    }

    /**
     * The incoming force is merged into the sticky flag before comparing, so a forced refresh
     * still pending from an earlier call forces this one too. Lists are compared by reference: the
     * same list object again, even with changed contents, refreshes nothing unless forced. Pages
     * other than day 0 ignore the call.
     */
    public void setWaters(List<Water> waters, boolean force) {
        force = forceRefreshWaters = force || forceRefreshWaters;

        if (dayIndex == 0 && (this.waters != waters || force)) {
            this.waters = waters;
            refreshWaters();
        }
    }

    public void setSlopes(List<Slope> slopes) {
        setSlopes(slopes, false);
    }

    /**
     * Same reference-and-force rule as setWaters, limited to the day 0 page.
     */
    public void setSlopes(List<Slope> slopes, boolean force) {
        force = forceRefreshSlopes = force || forceRefreshSlopes;

        if (dayIndex == 0 && (this.slopes != slopes || force )){
            this.slopes = slopes;
            refreshSlopes();
        }
    }

    /**
     * Unlike the other data setters, this one works on every day. refreshForecast gets the
     * caller's force for the main panel, while the timeline reads the merged sticky flag.
     */
    public void setForecast(DayForecast dayForecast, boolean force) {
        boolean forceRefresh = forceRefreshForecast = force || forceRefreshForecast;
        if(this.dayForecast != dayForecast || forceRefresh) {
            this.dayForecast = dayForecast;
            refreshForecast(force);
        }
    }

    public void setVideos(List<Video> videos) {
        setVideos(videos, false);
    }

    /**
     * Sets the preview every time: null for a null or empty list, otherwise the first element, or
     * the second when the first is null. The other video setters only fill an empty preview, so a
     * videos list replaces a preview taken from webcams, animations or maps. Refresh runs at once
     * here rather than posted.
     */
    public void setVideos(List<Video> videos, boolean force) {
        force = forceRefreshVideos = force || forceRefreshVideos;
        if (dayIndex == 0 && (this.videos != videos || force)) {
            this.videos = videos;

            // defining preview video
            if (videos == null || videos.size() == 0) {
                previewVideo = null;
            } else {
                previewVideo = videos.get(0);
                if (previewVideo == null && videos.size() > 1) {
                    previewVideo = videos.get(1);
                }
            }

            refreshVideos();
            refreshMainVideoViewVisibility();
        }
    }

    public void setWebcams(List<Video> webcams) {
        setWebcams(webcams, false);
    }

    /**
     * Takes the first webcam as preview only when none is set yet.
     */
    public void setWebcams(List<Video> webcams, boolean force) {
        force = forceRefreshWebcams = force || forceRefreshWebcams;

        if (dayIndex == 0 && (this.webcams != webcams || force)) {
            this.webcams = webcams;
            if (previewVideo == null && webcams != null && webcams.size() > 0) {
                previewVideo = webcams.get(0);
            }

            // Posting lets this call return before the strip is rebuilt. The runnable reads the
            // fields when it runs, so a newer list set in between is the one shown.
            post(new Runnable() {

                @Override
                public void run() {
                    refreshWebcams();
                    refreshMainVideoViewVisibility();
                }
            });
        }
    }

    public void setAnimations(List<Video> animations) {
        setAnimations(animations, false);
    }

    /**
     * Same flow as setWebcams: the first animation fills an empty preview, then the refresh is
     * posted.
     */
    public void setAnimations(List<Video> animations, boolean force) {
        force = forceRefreshAnimations = force || forceRefreshAnimations;

        if (dayIndex == 0 && (this.animations != animations || force)) {
            this.animations = animations;
            if (previewVideo == null && animations != null && animations.size() > 0) {
                previewVideo = animations.get(0);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    refreshAnimationVideos();
                    refreshMainVideoViewVisibility();
                }
            });
        }
    }

    /**
     * Same flow as setWebcams for map timelapses; there is no single-argument overload, so callers
     * always pass force.
     */
    public void setMaps(List<Video> maps, boolean force) {
        force = forceRefreshMaps = force || forceRefreshMaps;

        if (dayIndex == 0 && (this.maps != maps || force)) {
            this.maps = maps;

            if (previewVideo == null && maps != null && maps.size() > 0) {
                previewVideo = maps.get(0);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    refreshMaps();
                    refreshMainVideoViewVisibility();
                }
            });
        }
    }

    /**
     * Works on every day, compares by reference and takes no force; the refresh of details,
     * timeline and panel is posted.
     */
    public void setAstronomy(Astronomy astronomy) {
        if (this.astronomy != astronomy) {
            this.astronomy = astronomy;

            post(new Runnable() {

                @Override
                public void run() {
                    refreshAstronomy();
                }
            });
        }
    }

    /**
     * Only the day 0 page keeps a bulletin; the day details refresh is posted.
     */
    public void setBulletin(Bulletin bulletin) {
        if (dayIndex == 0 && this.bulletin != bulletin) {
            this.bulletin = bulletin;

            post(new Runnable() {

                @Override
                public void run() {
                    refreshBulletin();
                }
            });
        }
    }

    public void setPollens(List<ScaleForecast> pollens){
        setPollens(pollens,false);
    }

    /**
     * Here force bypasses both the day check and the reference check, so a forced call stores and
     * refreshes even on other days. The sticky pollen flag is left as it is.
     */
    public void setPollens(List<ScaleForecast> pollens, boolean force) {

        if((dayIndex == 0 && (this.pollens != pollens)) || force ) {
            this.pollens = pollens;

            post(new Runnable() {
                @Override
                public void run() {
                    refreshPollens();
                }
            });
        }
    }

    public void setPollutants(List<ScaleForecast> pollutants){
        setPollutants(pollutants, false);
    }

    /**
     * Same rule as setPollens: force alone is enough to store the list and post a refresh.
     */
    public void setPollutants(List<ScaleForecast> pollutants, boolean force) {

        if((dayIndex == 0 && (this.pollutants != pollutants)) || force ) {
            this.pollutants = pollutants;

            post(new Runnable() {
                @Override
                public void run() {
                    refreshPollutants();
                }
            });
        }
    }

    /**
     * Compared by reference on day 0 only. A change redraws the forecast without force, and
     * refreshForecast rebuilds the panel's alerts from the forecast itself.
     */
    public void setAlerts(List<Alert> alerts) {
        if(dayIndex == 0 && this.alerts != alerts) {
            this.alerts = alerts;

            refreshForecast(false);
        }
    }

    /**
     * Returns early while no forecast is set. Alerts are built for the device's current clock
     * hour, while the panel, timeline and details show the selected hour. forceRefreshForecast is
     * cleared at the end, after the timeline has used it.
     */
    private void refreshForecast(boolean force) {
        int periodHoursCount;
        int periodIndex;

        // Nothing to show before a forecast is set.
        if (dayForecast == null) {
            return;
        }

        if(mainInformationsView != null) {
            Calendar now = Calendar.getInstance();
            // This local hour from the device clock shadows the field only inside this block. The
            // panel's setHour and the period computed below use the selected hour field.
            int hour = now.get(Calendar.HOUR_OF_DAY);

            mainInformationsView.setAlerts(Alert.fromForecast(dayForecast, dayIndex, hour));
            mainInformationsView.setHour(this.hour);
            mainInformationsView.setDayForecast(dayForecast, force);
            setBackgroundResource(mainInformationsView.getBottomColorResourceId());
        }

        // Timeline
        periodHoursCount = 24 / this.dayForecast.getPeriodCount();
        // With 4 periods and selected hour 13: 24 / 4 = 6 hours per period, and floor(13 / 6.0) =
        // 2.
        periodIndex = (int) Math.floor(hour / (float) periodHoursCount);
        if(this.timelineView != null) {
            timelineView.setDayForecast(dayForecast, forceRefreshForecast, this.astronomy);
            this.timelineView.setPeriod(periodIndex, this.doScroll);
        }

        // Detail
        if(this.hourDetailsView != null) {
            hourDetailsView.setPeriodForecast(this.dayForecast.getPeriodForecast(periodIndex), periodIndex, periodHoursCount);
        }

        forceRefreshForecast = false;
    }

    /**
     * Posted onto the child's own queue, so the update runs on the UI thread after the current
     * work. Nothing happens if the pollutants block was never built. Block 7 is read again, so a
     * later option change hides the block even when it has data.
     */
    private void refreshPollutants(){
        if(pollutantsView!=null){
            pollutantsView.post(new Runnable() {
                @Override
                public void run() {
                    // destroy() may null the field before this runs, so the check is repeated
                    // inside the runnable.
                    if (pollutantsView == null) {
                        return;
                    }

                    boolean displayPollutants = optionDao.getDisplayBlock(7);

                    // The sticky flag goes to the view with the "pollutant" kind and is cleared
                    // right after use.
                    pollutantsView.setForecasts("pollutant", pollutants, forceRefreshPollutants);
                    forceRefreshPollutants = false;

                    if (pollutants == null || pollutants.size() == 0 || !displayPollutants) {
                        pollutantsTitleView.setVisibility(View.GONE);
                        pollutantsView.setVisibility(View.GONE);
                    } else {
                        pollutantsTitleView.setVisibility(View.VISIBLE);
                        pollutantsView.setVisibility(View.VISIBLE);
                    }

                    postInvalidate();
                }
            });
        }
    }

    /**
     * Same flow as refreshPollutants, with block 6, the "pollen" kind and the pollen title.
     */
    private void refreshPollens() {
        if (pollensView != null) {
            pollensView.post(new Runnable() {

                @Override
                public void run() {
                    if (pollensView == null) {
                        return;
                    }

                    boolean displayPollens = optionDao.getDisplayBlock(6);
                    pollensView.setForecasts("pollen", pollens, forceRefreshPollens);
                    forceRefreshPollens = false;

                    if (pollens == null || pollens.size() == 0 || !displayPollens) {
                        pollensTitleView.setVisibility(View.GONE);
                        pollensView.setVisibility(View.GONE);
                    } else {
                        pollensTitleView.setVisibility(View.VISIBLE);
                        pollensView.setVisibility(View.VISIBLE);
                    }

                    postInvalidate();
                }
            });
        }
    }

    /**
     * Posted onto watersView; the runnable checks the field again because destroy() may clear it
     * first. Waters have no title view, so only the block itself is shown or hidden. Block 5 is
     * read on every run.
     */
    private void refreshWaters() {
        if (watersView != null) {
            watersView.post(new Runnable() {

                @Override
                public void run() {
                    if (watersView == null)
                        return;

                    boolean displayWaters = optionDao.getDisplayBlock(5);

                    watersView.setWaters(waters, forceRefreshWaters);
                    forceRefreshWaters = false;
                    if (waters == null || waters.size() == 0 || !displayWaters) {
                        watersView.setVisibility(View.GONE);
                    } else {
                        watersView.setVisibility(View.VISIBLE);
                    }
                    postInvalidate();
                }
            });
        }
    }

    /**
     * Same as refreshWaters with block 4, except that the slopes view receives only the list.
     */
    private void refreshSlopes() {
        if (slopesView != null) {
            slopesView.post(new Runnable() {

                @Override
                public void run() {
                    if (slopesView == null) {
                        return;
                    }

                    boolean displaySlopes = optionDao.getDisplayBlock(4);

                    slopesView.setSlopes(slopes);
                    if (slopes == null || slopes.size() == 0 || !displaySlopes) {
                        slopesView.setVisibility(View.GONE);
                    } else {
                        slopesView.setVisibility(View.VISIBLE);
                    }
                    postInvalidate();
                }
            });
        }
    }

    /**
     * Passes the bulletin to the day details, then requests a new layout and redraw of both the
     * details view and this page.
     */
    private void refreshBulletin() {
        if(dayDetailsView != null) {
            dayDetailsView.setBulletin(bulletin);

            dayDetailsView.requestLayout();
            dayDetailsView.invalidate();

            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Pushes the astronomy data to the day details, timeline and main panel. The page background
     * is then read again from the panel's bottom color.
     */
    private void refreshAstronomy() {
        if(dayDetailsView != null) {
            dayDetailsView.setAstronomy(astronomy);
            dayDetailsView.requestLayout();
            dayDetailsView.invalidate();
        }
        if(timelineView != null) {
            timelineView.setAstronomy(astronomy);
        }
        if (mainInformationsView != null) {
            mainInformationsView.setAstronomy(astronomy);
            setBackgroundResource(mainInformationsView.getBottomColorResourceId());

            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Runs synchronously, unlike refreshWaters, and does nothing when the strip was not built. The
     * sticky flag goes to the strip and is then cleared. Title and strip show only for a non-empty
     * list with block 1 on.
     */
    private void refreshVideos() {
        if (videosDiapositiveView != null) {

            boolean displayVideos = optionDao.getDisplayBlock(1);

            videosDiapositiveView.setVideos(videos, forceRefreshVideos);
            forceRefreshVideos = false;

            if (videos == null || videos.size() == 0 || !displayVideos) {
                videosTitleView.setVisibility(View.GONE);
                videosDiapositiveView.setVisibility(View.GONE);
            } else {
                videosTitleView.setVisibility(View.VISIBLE);
                videosDiapositiveView.setVisibility(View.VISIBLE);
            }
            postInvalidate();
        }
    }

    /**
     * Same as refreshVideos for the maps strip, its timelapses title and block 0.
     */
    private void refreshMaps() {
        if (mapsDiapositiveView != null) {

            boolean displayMaps = optionDao.getDisplayBlock(0);

            mapsDiapositiveView.setVideos(maps, forceRefreshMaps);
            forceRefreshMaps = false;

            if (maps == null || maps.size() == 0 || !displayMaps) {
                timelapsesTitleView.setVisibility(View.GONE);
                mapsDiapositiveView.setVisibility(View.GONE);
            } else {
                timelapsesTitleView.setVisibility(View.VISIBLE);
                mapsDiapositiveView.setVisibility(View.VISIBLE);
            }
            postInvalidate();
        }
    }

    /**
     * Same as refreshVideos for the animations strip and block 3.
     */
    private void refreshAnimationVideos() {
        if (animationVideosDiapositiveView != null) {

            boolean displayAnimations = optionDao.getDisplayBlock(3);

            animationVideosDiapositiveView.setVideos(animations, forceRefreshAnimations);
            forceRefreshAnimations = false;

            if (animations == null || animations.size() == 0 || !displayAnimations) {
                animationsTitleView.setVisibility(View.GONE);
                animationVideosDiapositiveView.setVisibility(View.GONE);
            } else {
                animationsTitleView.setVisibility(View.VISIBLE);
                animationVideosDiapositiveView.setVisibility(View.VISIBLE);
            }
            postInvalidate();
        }
    }

    /**
     * Same as refreshVideos for the webcams strip and block 2.
     */
    private void refreshWebcams() {
        if (webcamsDiapositiveView != null) {

            boolean displayWebcams = optionDao.getDisplayBlock(2);

            webcamsDiapositiveView.setVideos(webcams, forceRefreshWebcams);
            forceRefreshWebcams = false;

            if (webcams == null || webcams.size() == 0 || !displayWebcams) {
                webcamsTitleView.setVisibility(View.GONE);
                webcamsDiapositiveView.setVisibility(View.GONE);
            } else {
                webcamsTitleView.setVisibility(View.VISIBLE);
                webcamsDiapositiveView.setVisibility(View.VISIBLE);
            }
            postInvalidate();
        }
    }

    /**
     * The player shows when any strip exists with a non-empty list and its block on; otherwise it
     * hides, loses its click listener and the preview is cleared. When the shared manager already
     * holds a video, that video becomes the preview. A thumbnail is drawn only for a preview the
     * manager does not hold, with the second argument true for radar previews. The click listener
     * reads previewVideo at click time, so a later change of preview changes what plays.
     */
    private void refreshMainVideoViewVisibility() {

        if (mainVideoView != null) {

            final boolean hasAnimations = animationVideosDiapositiveView != null
                    && animations != null && animations.size() > 0 && optionDao.getDisplayBlock(3);

            final boolean hasVideos = videosDiapositiveView != null
                    && videos != null && videos.size() > 0 && optionDao.getDisplayBlock(1);

            final boolean hasWebcams = webcamsDiapositiveView != null
                    && webcams != null && webcams.size() > 0 && optionDao.getDisplayBlock(2);

            final boolean hasMaps = mapsDiapositiveView != null
                    && maps != null && maps.size() > 0 && optionDao.getDisplayBlock(0);

            final boolean hasAnyVideo = hasAnimations
                    || hasVideos
                    || hasWebcams
                    || hasMaps;

            if (hasAnyVideo) {
                mainVideoView.setVisibility(View.VISIBLE);
                if (WnpApplication.getInstance().getVideoManager(activity).getVideo() != null) {
                    previewVideo = WnpApplication.getInstance().getVideoManager(activity).getVideo();
                }

                if (previewVideo == null) {
                    mainVideoView.setOnClickListener(null);
                } else {
                    String thumbnailFile = previewVideo.getThumbnailFile();
                    // The manager's own video is already shown by the manager; its thumbnail would
                    // cover the movie or map that plays.
                    if (previewVideo != WnpApplication.getInstance().getVideoManager(activity).getVideo()) {
                        mainVideoView.setImage(thumbnailFile, previewVideo instanceof RadarVideo, false);
                    }
                    mainVideoView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (previewVideo != null) {
                                playVideo(previewVideo, true);
                            }
                        }
                    });
                }
            } else {
                mainVideoView.setVisibility(GONE);
                previewVideo = null;
                mainVideoView.setOnClickListener(null);
            }
        }
    }

    /**
     * Shows the ad title, ad frame and spacer whenever the ad block was built.
     */
    private void refreshBigAdViewVisibility() {
        if (bigAdView != null) {
            boolean hasAnimations = animationVideosDiapositiveView != null && animations != null && animations.size() > 0;
            boolean hasVideos = videosDiapositiveView != null && videos != null && videos.size() > 0;

            bigAdTitleView.setVisibility(View.VISIBLE);
            bigAdView.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies all stored data again: the forecast without force, astronomy, waters, slopes,
     * bulletin and the four strips. Player and ad visibility come last, so the player sees the
     * strips' current lists.
     */
    public void refresh() {
        refreshForecast(false);
        refreshAstronomy();
        refreshWaters();
        refreshSlopes();
        refreshBulletin();
        refreshVideos();
        refreshMaps();
        refreshAnimationVideos();
        refreshWebcams();
        refreshMainVideoViewVisibility();
        refreshBigAdViewVisibility();
    }

    /**
     * Changes the height inside each existing strip's layout params in place; strips created
     * afterwards pick up the new value from diapositiveHeightPx.
     */
    public void setDiapositiveHeight(int diapositiveHeightPx) {
        this.diapositiveHeightPx = diapositiveHeightPx;

        if (this.videosDiapositiveView != null) {
            this.videosDiapositiveView.getLayoutParams().height = this.diapositiveHeightPx;
        }
        if (this.mapsDiapositiveView != null) {
            this.mapsDiapositiveView.getLayoutParams().height = this.diapositiveHeightPx;
        }
        if (this.animationVideosDiapositiveView != null) {
            this.animationVideosDiapositiveView.getLayoutParams().height = this.diapositiveHeightPx;
        }
        if (this.webcamsDiapositiveView != null) {
            this.webcamsDiapositiveView.getLayoutParams().height = this.diapositiveHeightPx;
        }
        postInvalidate();
    }

    /**
     * Background calls go to the first child, mainLayout, so the color sits behind all blocks
     * inside the scrolled content. These overrides rely on init having added that child first.
     */
    @Override
    public void setBackgroundResource(int resId) {
        getChildAt(0).setBackgroundResource(resId);
    }

    @Override
    public void setBackground(Drawable background) {
        getChildAt(0).setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        getChildAt(0).setBackgroundColor(color);
    }

    /**
     * Wraps the application-wide stream ad view in a frame of fixed height. The first page that
     * needs it builds a ComboNativeAdView from the ad cascade for the native stream placement,
     * with the address's country and administrative area, and stores it on the application. Later
     * pages reuse that view.
     */
    private View getBigAdView(MeteoAddress address) {
        FrameLayout bigAdLayout;

        bigAdLayout = new FrameLayout(getContext());
        int height = getResources().getDimensionPixelSize(R.dimen.forecastview_adview_height);
        int margin = getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin);

        bigAdLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        bigAdLayout.setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));

        Location location = new AdDao(getContext()).getLocationForAd(address);
        String language = MeteoUtil.getLanguage(getContext());

        AdFactory factory = AdUtil.getNewNativeFactoryForStream(getContext(), activity.getAdmobExtraConfigurations(), activity.getLeadboltExtraConfigurations());
        List<AdNetwork> adCascade = com.ixdalio.meteocommon.util.AdUtil.getAdCascade(activity, MainActivity.ADPLACE_NATIVE_STREAM, AdType.NATIVE, factory);
        // Null on first use, and again after destroy() has discarded a TEADS ad.
        NativeAdView adView = WnpApplication.getInstance().getStreamAdView();
        int positionInDay = 0;

        if (adView == null) {
            adView = new ComboNativeAdView(activity, factory, adCascade, location, language, address.getCountryISO2(), address.getAdministrativeAddress(), positionInDay, -1);
            WnpApplication.getInstance().setStreamAdView(adView);
        } else if (adView.getParent() != null) {
            // the shared ad view is reused, detach it from its previous parent
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // The ad gets the same fixed height as its frame.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

        adView.setLayoutParams(adLayoutParams);
        adView.setBackgroundResource(R.drawable.adview_background);

        bigAdLayout.addView(adView);

        return bigAdLayout;
    }

    // *****************************************************
    // ********************** sections *********************
    // *****************************************************

    private View getWatersView() {
        // Builds the waters section and keeps it in the field used by refreshWaters and
        // getSectionView. Its expand and collapse events are passed to the section listener as
        // WATERS_SECTION. The listener is read when the event fires, so setSectionListener may be
        // called after construction.
        int margin = getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin);

        watersView = new WatersView(getContext());
        watersView.setPadding(0, margin, 0, 0);
        watersView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        watersView.setOnExpandListener(new SectionView.OnExpandListener() {

            @Override
            public void onExpanded() {
                if (sectionListener != null) {
                    sectionListener.onSectionOpened(WATERS_SECTION);
                }
            }

            @Override
            public void onCollapsed() {
                if (sectionListener != null) {
                    sectionListener.onSectionClosed(WATERS_SECTION);
                }
            }
        });

        return watersView;
    }

    /**
     * Same as getWatersView for slopes, reported as SLOPES_SECTION.
     */
    private View getSlopesView() {
        int margin = getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin);

        slopesView = new SlopesView(getContext());
        slopesView.setPadding(0, margin, 0, 0);
        slopesView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        slopesView.setOnExpandListener(new SectionView.OnExpandListener() {

            @Override
            public void onExpanded() {
                if (sectionListener != null) {
                    sectionListener.onSectionOpened(SLOPES_SECTION);
                }
            }

            @Override
            public void onCollapsed() {
                if (sectionListener != null) {
                    sectionListener.onSectionClosed(SLOPES_SECTION);
                }
            }
        });

        return slopesView;
    }

    /**
     * Starts hidden; refreshPollens shows it once pollens arrive.
     */
    private View getPollensView() {
        pollensView = new ScaleForecastsView(getContext());
        pollensView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pollensView.setVisibility(View.GONE);
        return pollensView;
    }

    /**
     * Same as getPollensView for pollutants.
     */
    private View getPollutantsView() {
        pollutantsView = new ScaleForecastsView(getContext());
        pollutantsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pollutantsView.setVisibility(View.GONE);
        return pollutantsView;
    }

    // *****************************************************
    // *********************** details *********************
    // *****************************************************

    private ViewGroup getMainView(Context context, int dayIndex, int hour) {
        // Sizes the main panel from the default display's height: round(heightPixels * 0.8), e.g.
        // 2000 px gives 1600 px.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int height = Math.round(screenHeight * MAINVIEW_HEIGHT_SCREEN_RATIO);

        // weather details
        RelativeLayout mainViewLayout = new RelativeLayout(context);
        mainViewLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        // The panel fills the frame, and the timeline is aligned to the bottom on top of it. A
        // click listener set before this runs is applied here; setMainInformationsViewListener
        // covers the later case.
        mainInformationsView = new MainInformationsView(context);
        mainInformationsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mainInformationsViewListener != null) {
            mainInformationsView.setOnClickListener(mainInformationsViewListener);
        }
        mainViewLayout.addView(mainInformationsView);

        // Timeline
        RelativeLayout.LayoutParams timelineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        timelineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        timelineView = new TimelineView(context);
        timelineView.setLayoutParams(timelineLayoutParams);
        timelineView.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.timeline_stroke_width));
        timelineView.setTemperaturePaintColor(getResources().getColor(R.color.timeline_temperature_stroke));
        timelineView.setPrecipitationPaintColor(getResources().getColor(R.color.timeline_precipitation_stroke));
        // A tap selects the period without scrolling the timeline and, while animations run,
        // restarts the panel's animations with force. The period listener is told 200 ms later.
        // The delayed task checks listener and forecast again, since destroy() may clear them in
        // between, and recomputes hours per period from the current forecast.
        timelineView.setOnItemClickListener(new TimelineView.OnItemClickListener() {

            @Override
            public void onItemClick(final int position) {
                setPeriodIndex(position, false);
                if (animated) {
                    startAnimations(true);
                }

                if (onPeriodChangeListener != null) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (onPeriodChangeListener != null && dayForecast != null) {
                                int periodHoursCount = 24 / dayForecast.getPeriodCount();
                                onPeriodChangeListener.onPeriodChange(ForecastView.this, dayIndex, position, periodHoursCount);
                            }
                        }
                    }, 200);
                }
            }
        });
        mainViewLayout.addView(timelineView);

        // Half the item margin at the bottom separates the timeline panel from the hour details.
        mainViewLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin) / 2);

        return mainViewLayout;
    }

    private DayDetailsView getDayDetailsView(Context context) {
        dayDetailsView = new DayDetailsView(context);
        dayDetailsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return dayDetailsView;
    }

    private HourDetailsView getHourDetailsView(Context context) {
        hourDetailsView = new HourDetailsView(context);
        hourDetailsView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int margin = getResources().getDimensionPixelSize(R.dimen.forecastview_item_margin);
        hourDetailsView.setPadding(0, margin / 2, 0, 0);

        return hourDetailsView;
    }

    /**
     * Height is WRAP_CONTENT with a minimum of 60% of screen width, e.g. 1440 px wide gives 864
     * px. During construction onActionListener is still null; setOnActionListener forwards it
     * later. The player starts hidden, showing the no-video text.
     */
    private MainVideoView getMainVideoView(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int height = Math.round(screenWidth * DEFAULT_VIDEO_RATIO);

        mainVideoView = new MainVideoView(activity);
        mainVideoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainVideoView.setOnActionListener(onActionListener);
        mainVideoView.setMinimumHeight(height);
        mainVideoView.setBackgroundColor(getResources().getColor(R.color.forecastview_item_background));
        mainVideoView.setNoVideoText();
        mainVideoView.setVisibility(View.GONE);

        return mainVideoView;
    }

    /**
     * Builds the strip with kind "animations" at the current strip height, wired to the shared
     * click listener and hidden until refreshAnimationVideos finds data.
     */
    private View getAnimationVideosView(Context context, DiapositiveView.OnItemClickListener onItemclickListener) {
        animationVideosDiapositiveView = new DiapositiveView(context, "animations");
        animationVideosDiapositiveView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, diapositiveHeightPx));
        animationVideosDiapositiveView.setOnItemClickListener(onItemclickListener);
        animationVideosDiapositiveView.setVisibility(View.GONE);

        return animationVideosDiapositiveView;
    }

    /**
     * Same as getAnimationVideosView with kind "videos", shown by refreshVideos.
     */
    private View getVideosView(Context context, DiapositiveView.OnItemClickListener onItemclickListener) {
        videosDiapositiveView = new DiapositiveView(context, "videos");
        videosDiapositiveView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, diapositiveHeightPx));
        videosDiapositiveView.setOnItemClickListener(onItemclickListener);
        videosDiapositiveView.setVisibility(View.GONE);

        return videosDiapositiveView;
    }

    /**
     * Same as getAnimationVideosView with kind "maps", shown by refreshMaps.
     */
    private View getMapsView(Context context, DiapositiveView.OnItemClickListener onItemClickListener) {
        mapsDiapositiveView = new DiapositiveView(context, "maps");
        mapsDiapositiveView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, diapositiveHeightPx));
        mapsDiapositiveView.setOnItemClickListener(onItemClickListener);
        mapsDiapositiveView.setVisibility(View.GONE);

        return mapsDiapositiveView;
    }

    /**
     * Same as getAnimationVideosView with kind "webcams", shown by refreshWebcams.
     */
    private View getWebcamsView(Context context, DiapositiveView.OnItemClickListener onItemclickListener) {
        webcamsDiapositiveView = new DiapositiveView(context, "webcams");
        webcamsDiapositiveView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, diapositiveHeightPx));
        webcamsDiapositiveView.setOnItemClickListener(onItemclickListener);
        webcamsDiapositiveView.setVisibility(View.GONE);

        return webcamsDiapositiveView;
    }

    /**
     * Reads mainInformationsView without a null check, so it must not be called after destroy().
     */
    public int getColorResourceId() {
        return mainInformationsView.getBottomColorResourceId();
    }

    /**
     * Stops animations if they run and hides the panel's drawings. It also pauses the stream ad,
     * which is the one shared by every page.
     */
    public void hideDrawings() {
        // Hide weather view icons and stop all animations
        if (animated) {
            stopAnimations();
        }
        if (mainInformationsView != null) {
            mainInformationsView.hideDrawings();
        }
        if(WnpApplication.getInstance().getStreamAdView() != null){
            WnpApplication.getInstance().getStreamAdView().pause();
        }
    }

    public void startAnimations() {
        startAnimations(false);
    }

    /**
     * Without force, repeated calls leave the panel alone; with force the panel restarts even
     * while animated. The video manager resumes only on the change from stopped to animated.
     */
    public void startAnimations(boolean force) {
        // A page destroyed before its delayed start runs has no activity, and starts nothing.
        if (activity == null) {
            return;
        }
        if (mainInformationsView != null && (!animated || force)) {
            mainInformationsView.startAnimations();
        }

        if (!animated) {
            WnpApplication.getInstance().getVideoManager(activity).resume();
        }

        animated = true;
    }

    /**
     * Counterpart of startAnimations: the panel stops and the manager pauses only when currently
     * animated, so repeated calls pause once.
     */
    public void stopAnimations() {
        if (mainInformationsView != null && animated) {
            mainInformationsView.stopAnimations();
        }
        if (animated) {
            WnpApplication.getInstance().getVideoManager(activity).pause();
        }

        animated = false;
    }

    /**
     * Resumes the shared ad only on a page that built an ad block.
     */
    public void resumeAdViews() {
        if (bigAdView != null) {
            if (WnpApplication.getInstance().getStreamAdView() != null) {
                WnpApplication.getInstance().getStreamAdView().resume();
            }
        }
    }

    /**
     * Detaches the ad frame. The shared ad is destroyed and cleared from the application only for
     * the TEADS network; otherwise it stays for another page to take over. Then data and listeners
     * are cleared, child views are destroyed or dropped, and all views are removed. The nulled
     * fields make pending posted refreshes return early.
     */
    public void destroy() {
        if (bigAdView != null) {
            if (bigAdView.getParent() != null) {
                ((ViewGroup) bigAdView.getParent()).removeView(bigAdView);
            }

            if(WnpApplication.getInstance().getStreamAdView() != null) {
                if (WnpApplication.getInstance().getStreamAdView().getAdNetwork() == AdNetwork.TEADS) {
                    WnpApplication.getInstance().getStreamAdView().destroy();
                    WnpApplication.getInstance().setStreamAdView(null);
                }
            }

            bigAdView = null;
        }

        activity = null;
        dayForecast = null;
        waters = null;
        slopes = null;
        videos = null;
        webcams = null;
        animations = null;
        maps = null;
        astronomy = null;
        bulletin = null;
        onItemclickListener = null;
        previewVideo = null;

        if (timelineView != null) {
            timelineView.destroy();
            timelineView = null;
        }

        if (mainInformationsView != null) {
            mainInformationsView.destroy();
            mainInformationsView = null;
        }

        if (mainVideoView != null) {
            mainVideoView.destroy();
            mainVideoView = null;
        }

        if (dayDetailsView != null) {
            dayDetailsView.destroy();
            dayDetailsView = null;
        }

        if (hourDetailsView != null) {
            hourDetailsView.destroy();
            hourDetailsView = null;
        }

        if (videosDiapositiveView != null) {
            videosDiapositiveView.destroy();
            videosDiapositiveView = null;
        }

        if (mapsDiapositiveView != null) {
            mapsDiapositiveView.destroy();
            mapsDiapositiveView = null;
        }

        if (webcamsDiapositiveView != null) {
            webcamsDiapositiveView.destroy();
            webcamsDiapositiveView = null;
        }

        if (animationVideosDiapositiveView != null) {
            animationVideosDiapositiveView.destroy();
            animationVideosDiapositiveView = null;
        }

        if (watersView != null) {
            watersView.destroy();
            watersView = null;
        }

        if (slopesView != null) {
            slopesView.destroy();
            slopesView = null;
        }

        if (pollensView != null) {
            pollensView = null;
        }

        if (pollutantsView != null){
            pollutantsView = null;
        }

        removeAllViews();
    }

    @Override
    public String toString() {
        // Simple class name plus the hash code in hex, e.g. "ForecastView@1b2c3d".
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    public int getHour() {
        return hour;
    }

    /**
     * Returns the code of the main informations view.
     *
     * @return the code, or 0 if there is no main informations view
     */
    public int getCode() {
        return mainInformationsView == null ? 0 : mainInformationsView.getCode();
    }

    /**
     * The period is the selected hour divided by hours per period with integer division, e.g. hour
     * 14 with 3-hour periods gives period 4. A forecast must be set first.
     */
    public boolean isDaylight() {
        int hoursPerPeriod = 24 / dayForecast.getPeriodCount();
        return com.ixdalio.meteo.util.MeteoUtil.isDaylight(hour / hoursPerPeriod, hoursPerPeriod, astronomy);
    }

    /**
     * Receives the page, its day index, the tapped period and the period length in hours, 200 ms
     * after a timeline tap.
     */
    public interface OnPeriodChangeListener {
        public void onPeriodChange(ForecastView forecastView, int dayIndex, int period, int periodHoursCount);
    }

    /**
     * Only waters and slopes map to a view; other ids, or sections that were never built, yield
     * null, and open or close then does nothing.
     */
    private SectionView getSectionView(int sectionIndex) {
        switch (sectionIndex) {
            case WATERS_SECTION:
                return watersView;
            case SLOPES_SECTION:
                return slopesView;
            default:
                return null;
        }
    }

    public void openSection(int sectionIndex) {
        SectionView sectionView = getSectionView(sectionIndex);
        if (sectionView != null) {
            sectionView.open();
        }
    }

    public void closeSection(int sectionIndex) {
        SectionView sectionView = getSectionView(sectionIndex);
        if (sectionView != null) {
            sectionView.close();
        }
    }

    public MeteoAddress getAddress() {
        return address;
    }

    /**
     * Stored for the player and forwarded at once when the player exists.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        if (mainVideoView != null) {
            mainVideoView.setOnActionListener(onActionListener);
        }
    }

    public void setOnPeriodChangeListener(OnPeriodChangeListener onPeriodChangeListener) {
        this.onPeriodChangeListener = onPeriodChangeListener;
    }

    public void setMainInformationsViewListener(
            MainInformationsView.OnClickListener mainInformationsViewListener) {
        this.mainInformationsViewListener = mainInformationsViewListener;
        if (mainInformationsView != null) {
            mainInformationsView.setOnClickListener(mainInformationsViewListener);
        }
    }

    /**
     * Pause and resume only touch the player; the shared video manager is paused by
     * stopAnimations.
     */
    @Override
    public void pause() {
        if (mainVideoView != null) {
            mainVideoView.pause();
        }
    }

    @Override
    public void resume() {
        if (mainVideoView != null) {
            mainVideoView.resume();
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Null when the page has no player.
        return mainVideoView != null ? mainVideoView.getSurfaceView() : null;
    }

    /**
     * Drops the preview, shows the radar on the player and scrolls to it; does nothing without a
     * player.
     */
    @Override
    public void setRadar(Radar radar, Float utcOffset) {
        previewVideo = null;
        if (mainVideoView != null) {
            mainVideoView.setRadar(radar, utcOffset);
            scrollToMainVideoView();
        }
    }

    @Override
    public void start() {
        if (mainVideoView != null) {
            mainVideoView.start();
            scrollToMainVideoView();
        }
    }

    /**
     * Same pattern as setRadar. setText and setNoVideoText also drop the preview but do not
     * scroll.
     */
    @Override
    public void setImage(String fileName, boolean whiteBackground, boolean isLoading) {
        previewVideo = null;
        if (mainVideoView != null) {
            mainVideoView.setImage(fileName, whiteBackground, isLoading);
            scrollToMainVideoView();
        }
    }

    @Override
    public void setText(String text) {
        previewVideo = null;
        if (mainVideoView != null) {
            mainVideoView.setText(text);
        }
    }

    @Override
    public void setNoVideoText() {
        previewVideo = null;
        if (mainVideoView != null) {
            mainVideoView.setNoVideoText();
        }
    }

    @Override
    public void setMovie(String movie, String previewPath) {
        previewVideo = null;
        if (mainVideoView != null) {
            mainVideoView.setMovie(movie, previewPath);
            scrollToMainVideoView();
        }
    }

    /**
     * False when the page has no player.
     */
    @Override
    public boolean isPlaying() {
        return mainVideoView != null && mainVideoView.isPlaying();
    }

    @Override
    public Object getObject() {
        return mainVideoView != null ? mainVideoView.getObject() : null;
    }
}
