/*
 * Runs doInBackground for a subclass on a shared cached thread pool and posts any non-null
 * VideoParserResult to the default EventBus. Each task registers itself on the bus when built and
 * unregisters in onPostExecute, so its subscriber methods receive events between those points.
 * Each task gets a number from a static counter, starting at 1.
 */
package com.quamevan.player.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public abstract class EventBusTask<Params, Progress, EventBusResult> {
    public abstract VideoParserResult doInBackground(int identify, Params... params);

    public static class VideoParserResult {
        private boolean isReturnDirectly = false;//true表示结果直接返回给上一层
        private Object object = null;

        public VideoParserResult(boolean isReturnDirectly, Object object) {
            this.isReturnDirectly = isReturnDirectly;
            this.object = object;
        }

        public boolean isReturnDirectly() {
            return isReturnDirectly;
        }

        public Object getResult() {
            return object;
        }
    }

    public abstract void onProgress(Progress progress);

    /**
     * Both overloads just unregister; an override should call super to release the registration
     * made in the constructor.
     */
    public void onPostExecute(VideoParserResult videoParserResult) {
        EventBus.getDefault().unregister(this);
    }

    public void onPostExecute(EventBusResult eventBusResult) {
        EventBus.getDefault().unregister(this);
    }

    public static ExecutorService executorService;

    public int getIdentify() {
        return identify;
    }

    private int identify;
    private static AtomicInteger atomicInteger;
    private AtomicBoolean cancel;

    public EventBusTask() {
        if (atomicInteger == null) {
            atomicInteger = new AtomicInteger(0);
        }
        identify = atomicInteger.incrementAndGet();
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        cancel = new AtomicBoolean(false);
        EventBus.getDefault().register(this);
    }

    private ExecutorTask executor;

    public void execute(final Params... params) {
        executor = new ExecutorTask(new Runnable() {
            @Override
            public void run() {
                // A null result posts nothing.
                VideoParserResult videoParserResult = doInBackground(getIdentify(), params);
                if (videoParserResult != null) {
                    EventBus.getDefault().post(videoParserResult);
                }
            }
        }, identify);
        // The FutureTask carries identify as its result; the executor runs it on a pool thread.
        executorService.execute(new Thread(executor));
    }

    private class ExecutorTask extends FutureTask<Integer> {
        public ExecutorTask(Runnable runnable, Integer result) {
            super(runnable, result);
        }
    }

    /**
     * The flag is set even before execute; then false is returned. A task cancelled before the
     * pool reaches it never calls doInBackground, and isCanceled lets a running doInBackground
     * stop on its own.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancel.set(true);
        return executor != null ? executor.cancel(mayInterruptIfRunning) : false;
    }

    public boolean isCanceled() {
        return cancel.get();
    }
}
