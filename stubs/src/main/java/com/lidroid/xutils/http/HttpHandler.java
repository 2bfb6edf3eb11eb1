/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler, which the Maven registry does not serve.
 * Members used by the app: getState(), cancel(), the State enum with value() / valueOf(int).
 * The transfer itself is done by HttpUtils (over OkHttp) on a background thread; this class keeps
 * the state and delivers the RequestCallBack calls on the Android main thread.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import okhttp3.Call;

public class HttpHandler<T> {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** Inverse of value(); unknown values give null. */
        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }

    /** Minimum interval between two onLoading calls, as the progress is reported while streaming. */
    private static final long LOADING_RATE_MS = 300;

    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;
    private volatile boolean cancelled = false;
    private volatile Call call;
    private long lastLoadingTime = 0;

    protected HttpHandler(RequestCallBack<T> callback) {
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    /** Aborts the transfer. onCancelled() is delivered once, and nothing else afterwards. */
    public void cancel() {
        synchronized (this) {
            if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
                return;
            }
            cancelled = true;
            state = State.CANCELLED;
        }
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        }, true);
    }

    // ---- used by HttpUtils' worker ----

    protected final boolean isCancelled() {
        return cancelled;
    }

    protected final void bindCall(Call c) {
        call = c;
        if (cancelled) {
            c.cancel();
        }
    }

    protected final void notifyStart() {
        if (!setState(State.STARTED)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        }, false);
    }

    protected final void notifyLoading(final long total, final long current, boolean force) {
        long now = System.currentTimeMillis();
        // The interval is fixed here, whereas xUtils takes it from the progress rate set on the
        // callback.
        if (!force && now - lastLoadingTime < LOADING_RATE_MS) {
            return;
        }
        lastLoadingTime = now;
        if (!setState(State.LOADING)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // isUploading is always false, as only download progress is reported; xUtils'
                    // handler passes true while a request body is being sent.
                    callback.onLoading(total, current, false);
                }
            }
        }, false);
    }

    protected final void notifySuccess(final T result) {
        if (!setState(State.SUCCESS)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new ResponseInfo<T>(result));
                }
            }
        }, false);
    }

    protected final void notifyFailure(final HttpException error, final String msg) {
        if (!setState(State.FAILURE)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error, msg == null ? "" : msg);
                }
            }
        }, false);
    }

    private synchronized boolean setState(State s) {
        if (cancelled) {
            return false;
        }
        state = s;
        return true;
    }

    private void post(final Runnable r, final boolean evenIfCancelled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (evenIfCancelled || !cancelled) {
                    r.run();
                }
            }
        });
    }
}
