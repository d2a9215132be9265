/*
 * Loads a forecast and its side data for one activity. fetch starts a forecast task, and its
 * success handler saves the forecasts and then, as country and display options allow, starts
 * cumulation, astronomy, bulletin, video, animation, map, webcam, water, slope, pollen and
 * pollutant loads. Each load keeps its running task or provider in a field; that field blocks a
 * second start of the same kind and is cleared when the load ends, and isLoading reads these
 * fields. A shared cancelled flag, set by cancel and cleared by search and fetch, stops new loads
 * and drops results still arriving. Results go to whichever LoadListener a fetch method stored
 * last.
 */
package com.ixdalio.meteo.util;

import android.os.AsyncTask;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.task.GetCumulationForecastTask;
import com.ixdalio.meteo.task.GetMapListTask;
import com.ixdalio.meteo.task.GetMapTask;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.menu.FavoriteItem;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.tasks.GetFlashListTask;
import com.ixdalio.meteocommon.tasks.GetForecastTask;
import com.ixdalio.meteocommon.tasks.GetWebcamsTask;
import com.ixdalio.meteocommon.tasks.SearchTask;
import com.ixdalio.meteocommon.tools.BulletinProvider;
import com.ixdalio.meteocommon.tools.SlopesProvider;
import com.ixdalio.meteocommon.tools.WatersProvider;

import java.util.Date;
import java.util.List;

/**
 * One instance per activity; its methods start asynchronous work and are called back on
 * completion, so fields change between calls.
 */
public class Fetcher {

    private static final boolean LOG = false;

    // Asynctasks and providers
    private AsyncTask forecastTask = null;
    private GetFlashListTask getVideosTask = null;
    private GetMapListTask getMapListTask = null;
    private GetFlashListTask getAnimationFlashListTask = null;
    private GetWebcamsTask getWebcamsTask = null;

    /**
     * Provider fields are non-null exactly while their load is in flight, since every callback
     * shown clears them; isLoading treats a non-null provider as running.
     */
    private WatersProvider watersProvider = null;
    private SlopesProvider slopesProvider = null;
    private BulletinProvider bulletinProvider = null;
    private AstronomyProvider astronomyProvider = null;
    private GetMapTask getMapTask = null;

    private ScaleForecastProvider pollutantsProvider = null;
    private ScaleForecastProvider pollensProvider = null;

    /**
     * Context handed to every task, provider and DAO this class creates.
     */
    private BaseActivity activity = null;

    /**
     * Set by cancel and cleared only at the start of search or fetch; while true, each fetch
     * method returns at once and each callback drops its result.
     */
    private boolean cancelled = false;

    /**
     * Overwritten by every fetch method; the forecast success and failure handlers read it through
     * Fetcher.this, so they report to the listener stored most recently, not necessarily the one
     * passed to fetch.
     */
    private LoadListener loadListener = null;
    /**
     * True from the first failed localized forecast load until the retry it triggers ends, which
     * limits the fallback to a single retry.
     */
    protected boolean hasAutolocalizeBeenTried = false;

    public Fetcher(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false right after cancel, whatever is still held. Otherwise it returns true if any
     * task field holds a task not yet cancelled or any provider field is non-null. For example,
     * just after fetch starts, only forecastTask is set, so this stays true until a forecast
     * callback clears it.
     */
    public boolean isLoading() {
        if (cancelled) {
            return false;
        } else {
            if (forecastTask != null && ! forecastTask.isCancelled()) {
                return true;
            }
            if (getVideosTask != null && ! getVideosTask.isCancelled()) {
                return true;
            }
            if (getMapListTask != null && ! getMapListTask.isCancelled()) {
                return true;
            }
            if (getAnimationFlashListTask != null && ! getAnimationFlashListTask.isCancelled()) {
                return true;
            }
            if (getWebcamsTask != null && ! getWebcamsTask.isCancelled()) {
                return true;
            }
            if (getMapTask != null && ! getMapTask.isCancelled()) {
                return true;
            }
            if (watersProvider != null) {
                return true;
            }
            if (slopesProvider != null) {
                return true;
            }
            if (bulletinProvider != null) {
                return true;
            }
            if (astronomyProvider != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs an address search in the forecastTask slot. The wrapper forwards every call to the
     * caller's SearchInterface and also clears the slot when addresses are found.
     */
    public void search(final SearchInterface.Search search, final SearchInterface searchInterface) {
        cancelled = false;

        forecastTask = new SearchTask(activity, search, new SearchInterface() {

            @Override
            public void setFavorites(List<MeteoAddress> favoritesAddresses) {
                searchInterface.setFavorites(favoritesAddresses);
            }

            @Override
            public void refreshItems() {
                searchInterface.refreshItems();
            }

            @Override
            public void removeSearchResult() {
                searchInterface.removeSearchResult();
            }

            @Override
            public void deleteFavorite(FavoriteItem favoriteItem) {
                searchInterface.deleteFavorite(favoriteItem);
            }

            @Override
            public void onAddressesFound(List<MeteoAddress> addresses, boolean aborted) {
                // Clearing the slot before forwarding lets isLoading report false while the caller
                // handles the results.
                forecastTask = null;
                searchInterface.onAddressesFound(addresses, aborted);
            }

            @Override
            public String getSearchText() {
                return searchInterface.getSearchText();
            }

        });
        forecastTask.execute();
    }

    /**
     * With autolocalize true, no address is handed to the forecast task; if that fails, the load
     * is retried once with the given address, or the country's default city when there is none.
     */
    public void fetch(final MeteoAddress address, boolean autolocalize, final LoadListener loadListener) {
        // Resetting the flag lets a fetch made after cancel proceed.
        cancelled = false;

        this.loadListener = loadListener;
        final boolean isLocalizedForecast = autolocalize;

        // Read once and reused for bulletin, video, animation, water, pollen and pollutant loads.
        final String language = com.ixdalio.meteocommon.util.MeteoUtil.getLanguage(activity);

        // Null tells the forecast task to localize. Otherwise the task gets the given address, or
        // the default address of the configured country when none was given. A retry calls
        // fetch(address, false, ...) and so lands in the second branch.
        final MeteoAddress addressToSelect = isLocalizedForecast ? null : address != null ? address : com.ixdalio.meteocommon.util.DefaultAddresses.getDefaultAddress(com.ixdalio.meteocommon.Config.COUNTRY_ISO2);
        final TaskListener fetchForecastListener = new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                // A success ends any retry cycle, so a later localized fetch may fall back again.
                hasAutolocalizeBeenTried = false;
                Forecasts forecasts = (Forecasts) result;
                ForecastDao forecastDao = new ForecastDao(activity);
                // Forecasts are saved before anyone is notified. Every follow-on load uses the
                // address carried by the result, not the requested address.
                forecastDao.saveForecasts(forecasts);
                final MeteoAddress foundAddress = forecasts.getAddress();

                // Each step below re-reads cancelled, so a cancel made from a listener callback in
                // between stops the remaining steps.
                if (!cancelled) {
                    Fetcher.this.loadListener.onNewForecastLoaded(forecasts);
                }

                if (!cancelled) {
                    // Countries with hourly forecasts start the cumulation load at 1 hour, others
                    // at 3.
                    int defaultCumulation;
                    if (com.ixdalio.meteocommon.util.MeteoUtil.hasHourlyForecastForCountry(foundAddress.getCountryISO2())) {
                        defaultCumulation = 1;
                    } else {
                        defaultCumulation = 3;
                    }
                    // Must run while forecastTask still holds the finished forecast task. This
                    // handler does not clear it, and the cumulation method proceeds only when that
                    // field is non-null and not cancelled, then reuses the slot.
                    fetchCumulationForecastAsync(foundAddress, defaultCumulation, forecasts.isWinter(), Fetcher.this.loadListener);
                }
                if (!cancelled) {
                    fetchAstronomy(foundAddress, Fetcher.this.loadListener);
                }
                if (! cancelled && com.ixdalio.meteocommon.util.MeteoUtil.hasBulletinForCountry(foundAddress.getCountryISO2())) {
                    fetchBulletin(foundAddress, language, Fetcher.this.loadListener);
                }

                // Display blocks are user options read by index; as used below, 0 is maps, 1
                // videos, 2 webcams, 3 animations, 4 slopes, 5 waters, 6 pollens and 7 pollutants.
                OptionDao optionDao = new OptionDao(activity);
                // Videos and animations exist for the same countries as in MainActivity.loadData.
                if (! cancelled && optionDao.getDisplayBlock(1) && com.ixdalio.meteocommon.util.MeteoUtil.hasVideosForCountry(foundAddress.getCountryISO2())) {
                    fetchVideos(foundAddress, language, Fetcher.this.loadListener);
                }
                if (! cancelled && optionDao.getDisplayBlock(3) && com.ixdalio.meteocommon.util.MeteoUtil.hasVideosForCountry(foundAddress.getCountryISO2())) {
                    fetchAnimations(foundAddress, language, Fetcher.this.loadListener);
                }
                if (! cancelled && optionDao.getDisplayBlock(0)) {
                    fetchMaps(foundAddress, Fetcher.this.loadListener);
                }
                if (! cancelled && optionDao.getDisplayBlock(2)) {
                    fetchWebcams(foundAddress, Fetcher.this.loadListener);
                }
                // The unqualified MeteoUtil here resolves to this package's class, which holds the
                // country lists for waters, slopes and scales.
                if (! cancelled && optionDao.getDisplayBlock(5) && MeteoUtil.hasWatersForCountry(foundAddress.getCountryISO2())) {
                    fetchWaters(foundAddress, language, Fetcher.this.loadListener);
                }
                if (! cancelled && forecasts.isWinter()) {
                }
                if (optionDao.getDisplayBlock(4) && MeteoUtil.hasSlopesForCountry(foundAddress.getCountryISO2())) {
                    fetchSlopes(foundAddress, language, Fetcher.this.loadListener);
                }
                if (! cancelled && optionDao.getDisplayBlock(6) && MeteoUtil.hasScalesForCountry(foundAddress.getCountryISO2())) {
                    fetchPollens(foundAddress, language, Fetcher.this.loadListener);
                }
                if (! cancelled && optionDao.getDisplayBlock(7) && MeteoUtil.hasScalesForCountry(foundAddress.getCountryISO2())) {
                    fetchPollutants(foundAddress, language, Fetcher.this.loadListener);
                }

            }

            @Override
            public void onFailed(Object error) {
                // Only the first failure of a localized load retries; the flag is reset on success
                // or final failure so the next fetch may try localizing again.
                if (isLocalizedForecast && ! hasAutolocalizeBeenTried) {
                    hasAutolocalizeBeenTried  = true;
                    // The retry passes autolocalize false, so it loads the given or default
                    // address, and its own failure reaches the else branch.
                    fetch(address, false, loadListener);
                } else {
                    hasAutolocalizeBeenTried  = false;
                    forecastTask = null;
                    // The only failure reported to the listener; it carries the error of the last
                    // attempt.
                    Fetcher.this.loadListener.onNoForecastLoaded(error);
                }
            }

            @Override
            public void onCancelled() {
                // Cancellation frees the slot without notifying the listener.
                forecastTask = null;
            }
        };
        // Stored so that isLoading, cancel and the chained cumulation load can see it.
        forecastTask = new GetForecastTask(activity, addressToSelect, fetchForecastListener);
        forecastTask.execute();
    }

    /**
     * Uses the stored bulletin when there is one and it is not expired. Otherwise it loads the
     * bulletin asynchronously, saves it with the current time as request date, and then notifies.
     * A call made while a load is in flight returns without notifying.
     */
    public void fetchBulletin(final MeteoAddress address, final String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (bulletinProvider != null) return;

        final BulletinDao bulletinDao = new BulletinDao(activity);
        Bulletin bulletin = bulletinDao.getBulletin(address, language);
        if (bulletin == null || bulletin.isExpired()) {
            bulletinProvider = new BulletinProvider();
            bulletinProvider.loadAsync(activity, address, language, new BulletinProvider.OnBulletinLoadedListener() {

                @Override
                public void onBulletinLoaded(final Bulletin bulletin) {
                    bulletinProvider = null;
                    bulletinDao.saveBulletin(address, bulletin, language);
                    bulletinDao.setRequestDate(address, language, new Date());
                    if (! cancelled) {
                        loadListener.onBulletinLoaded(bulletin);
                    }
                }

            });
        } else {
            // The cached path notifies synchronously, before the caller's following steps run.
            loadListener.onBulletinLoaded(bulletin);
        }
    }

    /**
     * Loads astronomy data only when nothing is stored or the first stored entry's date has
     * passed. When the stored data is current, the listener is not called.
     */
    public void fetchAstronomy(final MeteoAddress address, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (astronomyProvider != null) return;

        AstronomyDao astronomyDao = new AstronomyDao(activity);
        List<Astronomy> astronomies = astronomyDao.getAstronomies(address);
        // Example: if the first stored entry is dated yesterday, before(new Date()) is true and a
        // reload starts.
        if (astronomies == null || astronomies.get(0).getDate().before(new Date())) {
            astronomyProvider = new AstronomyProvider();
            astronomyProvider.getAstronomiesAsync(activity, address, new TaskListener() {

                @Override
                public void onSucceed(Object result) {
                    // The provider is cleared before the cancelled check, so a later fetch can
                    // start a new load even after a cancel.
                    astronomyProvider = null;
                    if (cancelled) return;

                    final List<Astronomy> astronomies = (List<Astronomy>) result;
                    loadListener.onAstronomyLoaded(astronomies);
                }

                @Override
                public void onFailed(Object error) {
                    astronomyProvider = null;
                }
            });
        }
    }

    /**
     * Runs a flash-list task of kind "animation". On success the task result is ignored and the
     * list is read from FlashDao under the same kind.
     */
    public void fetchAnimations(final MeteoAddress address, final String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (getAnimationFlashListTask != null) return;

        getAnimationFlashListTask = new GetFlashListTask(activity, address, language, "animation",
                new TaskListener() {

                    @Override
                    public void onSucceed(Object result) {
                        getAnimationFlashListTask = null;
                        if (! cancelled) {
                            List<Video> animations = new FlashDao(activity).getFlashes("animation");
                            loadListener.onAnimationsLoaded(animations);
                        }
                    }

                    @Override
                    public void onFailed(Object error) {
                        getAnimationFlashListTask = null;
                    }

                });
        getAnimationFlashListTask.execute();
    }

    /**
     * Same flow as fetchAnimations, for kind "flash".
     */
    public void fetchVideos(final MeteoAddress address, final String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (getVideosTask != null) return;

        getVideosTask = new GetFlashListTask(activity, address, language, "flash", new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                getVideosTask = null;
                if (! cancelled) {
                    List<Video> videos = new FlashDao(activity).getFlashes("flash");
                    loadListener.onVideosLoaded(videos);
                }
            }

            @Override
            public void onFailed(Object error) {
                getVideosTask = null;
            }

        });
        getVideosTask.execute();
    }

    /**
     * Unlike the flash lists, maps come straight from the task result and are not read back from
     * storage.
     */
    public void fetchMaps(final MeteoAddress address, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (getMapListTask != null) return;

        getMapListTask = new GetMapListTask(activity, address, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                getMapListTask = null;
                if (! cancelled) {
                    List<Video> maps = (List<Video>) result;
                    loadListener.onMapsLoaded(maps);
                }
            }

            @Override
            public void onFailed(Object error) {
                getMapListTask = null;
            }

        });
        getMapListTask.execute();
    }

    /**
     * Keeps at most one map download. With none running it starts one; with the same id running it
     * rebinds that task's listener; with another id it cancels the running task and starts a new
     * one. It ignores the cancelled flag.
     */
    public void fetchMap(String mapid, final TaskListener taskListener) {
        TaskListener internalListener = new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                getMapTask = null;
                taskListener.onSucceed(result);
            }


            @Override
            public void onCancelled() {
                // A task cancelled for another id has already handed the slot on to that one.
                if (getMapTask != null && getMapTask.isCancelled()) getMapTask = null;
                taskListener.onCancelled();
            }

            @Override
            public void onFailed(Object error) {
                // Clearing the slot before forwarding lets the caller start another map download
                // from its own failure handler.
                getMapTask = null;
                taskListener.onFailed(error);
            }

        };

        if (getMapTask == null) {
            getMapTask = new GetMapTask(activity, mapid, internalListener);
            getMapTask.execute();
        } else {
            if (getMapTask.getMapid().equals(mapid)) {
                // The running task reports to this caller's listener instead, still through the
                // wrapper that clears the slot when it ends.
                getMapTask.setListener(internalListener);
            } else {
                getMapTask.cancel(true);
                getMapTask = new GetMapTask(activity, mapid, internalListener);
                getMapTask.execute();
            }
        }
    }

    /**
     * Webcams come straight from the task result and are delivered only if no cancel happened
     * meanwhile.
     */
    public void fetchWebcams(final MeteoAddress address, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (getWebcamsTask != null) return;

        getWebcamsTask = new GetWebcamsTask(activity, address, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                getWebcamsTask = null;
                if (! cancelled) {
                    List<Video> videos = (List<Video>) result;
                    loadListener.onWebcamsLoaded(videos);
                }
            }

            @Override
            public void onFailed(Object error) {
                getWebcamsTask = null;
            }

        });
        getWebcamsTask.execute();
    }

    /**
     * Saves the slopes for the address, then posts the listener call through
     * AppUtil.runOnUiThread.
     */
    public void fetchSlopes(final MeteoAddress address, String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (slopesProvider != null) return;

        slopesProvider = new SlopesProvider();
        slopesProvider.getSlopesAsync(activity, address, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                slopesProvider = null;
                if (! cancelled) {

                    final List<Slope> slopes = (List<Slope>) result;
                    SlopeDao slopeDao = new SlopeDao(activity);
                    slopeDao.saveSlopes(slopes, address);
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because cancel can run after the post and before the
                            // Runnable does.
                            if (! cancelled) {
                                loadListener.onSlopesLoaded(slopes);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object error) {
                slopesProvider = null;
            }

        });
    }

    /**
     * Same flow as fetchSlopes. The language argument goes to the provider, while the save uses
     * the language read fresh from the activity.
     */
    public void fetchWaters(final MeteoAddress address, String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (watersProvider != null) return;

        watersProvider = new WatersProvider();
        watersProvider.getWatersAsync(activity, address, language, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                watersProvider = null;
                if (! cancelled) {
                    final List<Water> waters = (List<Water>) result;
                    WaterDao waterDao = new WaterDao(activity);
                    waterDao.saveWaters(waters, address, com.ixdalio.meteocommon.util.MeteoUtil.getLanguage(activity));
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (! cancelled) {
                                loadListener.onWatersLoaded(waters);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object error) {
                watersProvider = null;
            }

        });
    }

    /**
     * Requests scale forecasts of type "pollen"; results go to the listener without being stored.
     */
    public void fetchPollens(final MeteoAddress address, String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (pollensProvider != null) return;

        pollensProvider = new ScaleForecastProvider();
        pollensProvider.getScaleForecastAsync(activity, address, "pollen", language, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                pollensProvider = null;
                if (! cancelled) {
                    List<ScaleForecast> polens = (List<ScaleForecast>) result;
                    loadListener.onPollensLoaded(polens);
                }
            }

            @Override
            public void onFailed(Object error) {
                pollensProvider = null;
            }

        });
    }

    /**
     * Same as fetchPollens with type "pollutant".
     */
    public void fetchPollutants(final MeteoAddress address, String language, final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        if (pollutantsProvider != null) return;

        pollutantsProvider = new ScaleForecastProvider();
        pollutantsProvider.getScaleForecastAsync(activity, address, "pollutant", language, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                pollutantsProvider = null;
                if (! cancelled) {
                    List<ScaleForecast> pollutants = (List<ScaleForecast>) result;
                    loadListener.onPollutantsLoaded(pollutants);
                }
            }

            @Override
            public void onFailed(Object error) {
                pollutantsProvider = null;
            }

        });
    }


    /**
     * Replaces the finished forecast task with a cumulation forecast task for the given step. On
     * success it notifies, then either chains once more at step 1 or frees the slot. Example:
     * starting from 3 in a country with hourly forecasts, a load at 3 is followed by one at 1,
     * whose success clears forecastTask.
     */
    private void fetchCumulationForecastAsync(final MeteoAddress address, final int cumulation,
                                              final boolean isWinter,
                                              final LoadListener loadListener) {
        this.loadListener = loadListener;
        if (cancelled) return;
        // Only chained from a running forecast task
        if (forecastTask == null || forecastTask.isCancelled()) {
            return;
        }

        forecastTask = new GetCumulationForecastTask(activity, address, cumulation, isWinter, new TaskListener() {

            @Override
            public void onSucceed(Object result) {
                if (! cancelled) {
                    final Forecasts forecasts = (Forecasts) result;
                    loadListener.onNewForecastLoaded(forecasts);
                    if (cumulation > 1 &&
                            com.ixdalio.meteocommon.util.MeteoUtil.hasHourlyForecastForCountry
                                    (address.getCountryISO2())) {
                        // Passes the precondition because forecastTask still holds the cumulation
                        // task that just succeeded.
                        fetchCumulationForecastAsync(address, 1, isWinter, loadListener);
                    } else {
                        forecastTask = null;
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                // A failed cumulation load frees the slot silently; the base forecast has already
                // been delivered.
                forecastTask = null;
            }

        });
        forecastTask.execute();
    }

    /**
     * Sets cancelled first so callbacks arriving during teardown drop their results. It then
     * cancels each held task with interruption and aborts the held providers.
     */
    public void cancel() {
        cancelled = true;
        if (forecastTask != null) {
            forecastTask.cancel(true);
            forecastTask = null;
        }
        if (getWebcamsTask != null) {
            getWebcamsTask.cancel(true);
            getWebcamsTask = null;
        }
        if (getMapListTask != null) {
            getMapListTask.cancel(true);
            getMapListTask = null;
        }
        if (getVideosTask != null) {
            getVideosTask.cancel(true);
            getVideosTask = null;
        }
        if (getAnimationFlashListTask != null) {
            getAnimationFlashListTask.cancel(true);
            getAnimationFlashListTask = null;
        }
        if (getMapTask != null) {
            getMapTask.cancel(true);
            getMapTask = null;
        }
        if (slopesProvider != null) {
            slopesProvider.abort();
            slopesProvider = null;
        }
        if (watersProvider != null) {
            watersProvider.abort();
            watersProvider = null;
        }
        if (bulletinProvider != null) {
            bulletinProvider.abort();
        }
        if (astronomyProvider != null) {
            astronomyProvider.abort();
        }
    }

    /**
     * One callback per kind of loaded data. Only the forecast path reports failure, through
     * onNoForecastLoaded; other loads that fail just end without a call.
     */
    public interface LoadListener {
        void onNewForecastLoaded(Forecasts forecasts);
        void onNoForecastLoaded(Object object);

        void onAstronomyLoaded(List<Astronomy> result);

        void onBulletinLoaded(Bulletin bulletin);

        void onVideosLoaded(List<Video> videos);
        void onMapsLoaded(List<Video> maps);
        void onWebcamsLoaded(List<Video> webcams);
        void onAnimationsLoaded(List<Video> animations);

        void onSlopesLoaded(List<Slope> slopes);
        void onWatersLoaded(List<Water> waters);

        void onPollensLoaded(List<ScaleForecast> scaleForecasts);
        void onPollutantsLoaded(List<ScaleForecast> scaleForecasts);
    }

}
