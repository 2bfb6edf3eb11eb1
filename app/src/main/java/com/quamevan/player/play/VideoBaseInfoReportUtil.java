/*
 * Sends playback statistics to a reporting service through RetrofitClient.reportTj. Callers pass
 * an Ext subclass. reportTj builds a TjEvent from the PlayVideoEvent, or takes a preset one, on a
 * computation thread and attaches the Ext. On an io thread it then posts the map from Ext.toMap to
 * the path from Ext.getReportPath. Nothing is sent until setEnable(true) is called, because the
 * static enable flag starts false. reportFailed and reportUrgeUpdate use shared preferences to
 * remember accepted reports, and they write an entry only when the response body contains "OK".
 */
package com.quamevan.player.play;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.View;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.bean.FilmMain;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoBaseInfoReportUtil {
    /**
     * Carries an action code and a message; both fields are private and are set only through the
     * constructor.
     */
    public static class ReportUrgeUpdateEvent {
        private Integer action;
        private String message;

        public ReportUrgeUpdateEvent(Integer action, String message) {
            this.action = action;
            this.message = message;
        }
    }

    /**
     * beginTime is fixed when the instance is created, and toMap measures from it to the moment
     * the map is built. For example, an instance created at 10000 ms and mapped at 55000 ms
     * reports play_duration 45000. Reusing one instance keeps counting from the same start.
     */
    public static class PlayDurationExt extends Ext {
        private long beginTime = System.currentTimeMillis();

        @Override
        public Map<String, Object> toMap(TjEvent tjEvent) {
            long duration = System.currentTimeMillis() - beginTime;
            Map<String, Object> map = getBaseMap(tjEvent);
            map.put("play_duration", duration);
            return map;
        }

        @NotNull
        @Override
        public String getReportPath() {
            return "playurl";
        }
    }

    /**
     * Callers fill err and errcode before reporting. toMap copies them unchanged, including null,
     * on top of the base fields.
     */
    public static class FailedExt extends Ext {
        public FailedExt() {
        }

        public String err, errcode;

        @Override
        public Map<String, Object> toMap(TjEvent tjEvent) {
            Map<String, Object> map = getBaseMap(tjEvent);
            map.put("errcode", errcode);
            map.put("err", err);
            return map;
        }

        @NotNull
        @Override
        public String getReportPath() {
            return "invalidurl";
        }
    }

    /**
     * Each subclass defines one kind of report: getReportPath picks the endpoint path and toMap
     * builds the request fields. getBaseMap is an optional helper; the urge-update Ext in
     * reportUrgeUpdate skips it and sends only its own keys.
     */
    public static abstract class Ext {
        public abstract Map<String, Object> toMap(TjEvent tjEvent);

        public Map<String, Object> getBaseMap(TjEvent tjEvent) {
            // A TreeMap iterates its keys in alphabetical order, whatever order they are put in.
            Map<String, Object> baseInfoMap = new TreeMap<>();
            baseInfoMap.put("real_film_id", tjEvent.real_film_id);
            baseInfoMap.put("film_id", tjEvent.film_id);
            baseInfoMap.put("name", tjEvent.name);
            baseInfoMap.put("source", tjEvent.source);
            baseInfoMap.put("stage_id", tjEvent.stage_id);
            baseInfoMap.put("stage_index", tjEvent.stage_index);
            baseInfoMap.put("url", tjEvent.url);
            baseInfoMap.put("userid", tjEvent.userid);
            baseInfoMap.put("client_pkgname", tjEvent.client_pkgname);
            baseInfoMap.put("client_appcode", tjEvent.client_appcode);
            baseInfoMap.put("client_ver", tjEvent.client_ver);
            // os is written as the constant 0 rather than read from tjEvent.os.
            baseInfoMap.put("os", 0);
            return baseInfoMap;
        }

        @NotNull
        public abstract String getReportPath();
    }

    /**
     * A mutable carrier of film, stage and client fields. reportTj fills action and ext after the
     * base info is gathered, and ext decides how the event becomes a request.
     */
    public static class TjEvent {
        public int client_appcode;
        public String name;
        public long real_film_id;
        public String film_id;
        public String source;
        public long stage_id;
        public long stage_index;
        public String url;
        public String userid;
        public String client_pkgname;
        public String client_ver;
        public int os;
        public int action;
        public Ext ext;
    }

    /**
     * Returns null when the event, its FilmMain or the context is missing; reportTj then logs an
     * error and sends nothing. The context is only null-checked, and the package name comes from
     * UtilBase.getAppContext(). The stage fields stay 0 when no FilmStage is set.
     */
    private static TjEvent getReportBaseInfo(Context context, PlayVideoEvent playVideoEvent) {
        TjEvent tjEvent = null;
        if (playVideoEvent != null && playVideoEvent.getFilmMain() != null && context != null) {
            tjEvent = new TjEvent();
            // A null version code becomes -999, so the int field is never assigned from a null
            // Integer.
            tjEvent.client_appcode = UtilBase.getVersionCode() == null ? -999 : UtilBase.getVersionCode();
            tjEvent.client_pkgname = UtilBase.getAppContext().getPackageName();
            tjEvent.client_ver = UtilBase.getVersionName();
            tjEvent.real_film_id = playVideoEvent.getFilmID();
            tjEvent.film_id = playVideoEvent.getFilmMain().getFilm_id();
            tjEvent.name = playVideoEvent.getVideoName();
            tjEvent.os = 0;
            tjEvent.source = playVideoEvent.getFilmMain().getSource();
            if (playVideoEvent.getFilmStage() != null) {
                tjEvent.stage_id = playVideoEvent.getFilmStageId();
                tjEvent.stage_index = playVideoEvent.getFilmStage().getStage_index();
            }
            tjEvent.url = playVideoEvent.getOriginUrl();
            // userid is always sent as an empty string.
            tjEvent.userid = "";
        }
        return tjEvent;
    }

    /**
     * Uses the default callback, which only logs the result. For a PlayDurationExt, the elapsed
     * time is taken when the io thread builds the map, not when this method is called.
     */
    public static void reportPlayCount(Context context, PlayVideoEvent playVideoEvent, Ext playDurationExt) {
        reportTj(context, playVideoEvent, playDurationExt, null);
    }

    private static void reportTj(final Context context, final PlayVideoEvent playVideoEvent,
                                 final Ext ext, @Nullable final Callback<String> callback) {
        reportTj(context, playVideoEvent, ext, callback, null);
    }

    /**
     * Returns at once while enable is false. Otherwise the subscribe block runs on a computation
     * thread: if the weakly held context is still reachable, it emits the preset or freshly built
     * TjEvent with ext set and action 1. The consumer runs on an io thread and sends the report.
     * The given callback receives the response; without one, the body or the error message is
     * logged.
     */
    private static void reportTj(final Context context, final PlayVideoEvent playVideoEvent,
                                 final Ext ext, @Nullable final Callback<String> callback, @Nullable final TjEvent tjEventPreset) {
        if (enable) {
            final WeakReference<Context> safeContext = new WeakReference<>(context);
            Observable.create(new ObservableOnSubscribe<TjEvent>() {
                @Override
                public void subscribe(ObservableEmitter<TjEvent> e) throws Exception {
                    if (safeContext.get() != null) {
                        // A preset event, which reportFailed passes, is used as is, but its ext
                        // and action are overwritten here.
                        TjEvent tjEvent = tjEventPreset == null ? getReportBaseInfo(context, playVideoEvent) : tjEventPreset;
                        if (tjEvent != null) {
                            tjEvent.ext = ext;
                            tjEvent.action = 1;
                            e.onNext(tjEvent);
                        } else {
                            // No event is emitted, so the consumer never runs and nothing is sent.
                            LogUtil.e(new IllegalStateException("Can not get current film info!"));
                        }
                    }
                }
            }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io()).subscribe(new Consumer<TjEvent>() {
                @Override
                public void accept(TjEvent tjEvent) throws Exception {
                    if (tjEvent != null && tjEvent.ext != null) {
                        RetrofitClient.Companion.reportTj(tjEvent.ext.getReportPath(), tjEvent.ext.toMap(tjEvent),
                                callback != null ? callback : new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        LogUtil.d(response.body());
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        LogUtil.e(t.getMessage());
                                    }
                                });
                    }
                }
            });
        }
    }

    private static final String TAG = "PLAYER_REPORT";

    /**
     * Reports a failed url at most once. On an io thread it builds the TjEvent and looks up the
     * MD5 of the origin url in the default preferences. Only when that key is absent does the
     * main-thread consumer wrap desc and code in a FailedExt and pass it, together with the
     * prebuilt event, to reportTj. The key is stored only after a body containing "OK", so a
     * failed or rejected send leaves the url eligible again.
     */
    public static void reportFailed(Context context, final PlayVideoEvent playVideoEvent, final String desc, final int code) {
        final Context safeContext = new WeakReference<>(context).get();
        // Without an origin url there is no key to check, so nothing is reported.
        final String s = playVideoEvent == null ? null : playVideoEvent.getOriginUrl();
        if (s != null) {
            try {
                Observable.create(new ObservableOnSubscribe<TjEvent>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<TjEvent> e) throws Exception {
                        if (safeContext != null) {
                            TjEvent event = getReportBaseInfo(safeContext, playVideoEvent);
                            String Md5 = FileFunction.MD5String(s);
                            // Each failed url is reported only once
                            if (event != null && !SharedPreferencesUtil.instance(null).isContainsKey(UtilBase.getAppContext(), Md5)) {
                                e.onNext(event);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TjEvent>() {
                    @Override
                    public void accept(TjEvent event) throws Exception {
                        FailedExt failedExt = new FailedExt();
                        failedExt.err = desc;
                        // The code is sent as decimal text; for example, 12 becomes "12".
                        failedExt.errcode = code + "";
                        if (safeContext != null) {
                            VideoBaseInfoReportUtil.reportTj(safeContext, playVideoEvent, failedExt, new Callback<String>() {
                                @Override
                                public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                                    String body = response.body();
                                    if (body != null && body.contains("OK")) {
                                        String Md5 = FileFunction.MD5String(s);
                                        SharedPreferencesUtil.instance(null).saveData(UtilBase.getAppContext(), Md5, true);
                                    }
                                }

                                @Override
                                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                                    LogUtil.e(t.getMessage());
                                }
                            }, event);
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * A global switch read by reportTj. It starts false, so every report, including the
     * urge-update and failure ones, is dropped and their callbacks never run until
     * setEnable(true).
     */
    private static boolean enable = false;

    public static void setEnable(boolean enable) {
        VideoBaseInfoReportUtil.enable = enable;
    }

    /**
     * Asks the service to update a film, at most once for each known max stage index. When the max
     * index, the event or its FilmMain is missing, it only shows a failure snackbar. When the
     * named preferences already hold a value for the film id that is at least the current max
     * index, it shows the already-urged snackbar and sends nothing.
     */
    public static void reportUrgeUpdate(Context context, PlayVideoEvent playVideoEvent, Long unClassifySourcesMaxIndex, View contentView, String SharedPFileName) {
        final WeakReference<Context> safeContext = new WeakReference<>(context);
        if (unClassifySourcesMaxIndex != null && playVideoEvent != null &&
                playVideoEvent.getFilmMain() != null) {
            // Worked case: a stored 12 with max 12 takes this branch, while a stored 12 with max
            // 13 sends a new request.
            if (shPContainsKey(SharedPFileName, playVideoEvent.getFilmMain().getFilm_id()) &&
                    shPContainsValueGreaterthanNow(SharedPFileName, playVideoEvent.getFilmMain().getFilm_id(), unClassifySourcesMaxIndex)) {
                SnackbarUtil.LongSnackBar(contentView, TextUtil.getString(R.string.already_urge_update), 3).show();
            } else {
                final View uContentView = new WeakReference<>(contentView).get();
                final FilmMain fm = playVideoEvent.getFilmMain();
                final Long maxIndex = unClassifySourcesMaxIndex;
                // This anonymous Ext ignores tjEvent. It sends only keyword and channel_id, built
                // from the FilmMain and max index captured above.
                reportTj(safeContext.get(), playVideoEvent, new Ext() {
                    @Override
                    public Map<String, Object> toMap(TjEvent tjEvent) {
                        Map<String, Object> reportMap = new TreeMap<>();
                        // Joins a fixed prefix, the film name and the max index; for example, max
                        // index 13 ends the text with "13".
                        String report_word = "催更:" + fm.getName() + ";  目前总集数:" + String.valueOf(maxIndex);
                        reportMap.put("keyword", report_word);
                        reportMap.put("channel_id", fm.getChannel_id());
                        return reportMap;
                    }

                    @NotNull
                    @Override
                    public String getReportPath() {
                        return "requrl";
                    }
                }, new Callback<String>() {

                    @Override
                    public void onResponse(@androidx.annotation.NonNull Call<String> call, @androidx.annotation.NonNull Response<String> response) {
                        String body = response.body();
                        if (body != null && body.contains("OK")) {
                            SharedPreferencesUtil.instance(SharedPFileName).saveData(UtilBase.getAppContext(), fm.getFilm_id(), maxIndex);
                            if (uContentView != null) {
                                SnackbarUtil.LongSnackBar(uContentView, TextUtil.getString(R.string.urge_update_success), 3).show();
                            }
                            EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, null, false));
                        }
                    }

                    @Override
                    public void onFailure(@androidx.annotation.NonNull Call<String> call, @androidx.annotation.NonNull Throwable t) {
                        LogUtil.e(TAG, t.getMessage());
                        if (uContentView != null) {
                            SnackbarUtil.LongSnackBar(uContentView, TextUtil.getString(R.string.urge_update_failure), 3).show();
                        }
                        EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, null, true));
                    }
                });
            }
        } else {
            SnackbarUtil.LongSnackBar(contentView, TextUtil.getString(R.string.failed_to_urge_due_miss_max), 3).show();
        }
    }

    /**
     * Checks the film id in the named preferences file through the application context.
     */
    public static boolean shPContainsKey(String SharedPFileName, String film_id) {
        return SharedPreferencesUtil.instance(SharedPFileName).isContainsKey(UtilBase.getAppContext(), film_id);
    }

    /**
     * Reads the stored index with 0 as the default and returns true when it is at least the given
     * max. The cast expects a Long, as reportUrgeUpdate saves. Callers check shPContainsKey first,
     * because the 0 default alone would pass when max is 0. A null max cannot be compared, so
     * callers check it first.
     */
    public static boolean shPContainsValueGreaterthanNow(String SharedPFileName, String film_id, Long unClassifySourcesMaxIndex) {
        Long shPStageIndex = (Long) SharedPreferencesUtil.instance(SharedPFileName).getData(UtilBase.getAppContext(), film_id, 0l);
        LogUtil.d(TAG, shPStageIndex >= unClassifySourcesMaxIndex);
        return shPStageIndex >= unClassifySourcesMaxIndex;
    }
}
