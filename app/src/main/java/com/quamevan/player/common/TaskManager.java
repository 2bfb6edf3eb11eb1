/*
 * Runs Runnables on background threads, with managers shared by key through getInstance. With a
 * pool size above 1, execute submits at once to a fixed thread pool and records the Future by id.
 * With a size of 1 or less, execute only queues the task, and a Handler on its own Looper thread
 * polls the queue every 100 ms, submitting the next task once the previous one is done.
 * trySingleExecute cancels queued, running and recorded work before starting its own task; it and
 * the handler take singleExecuteLock in turn.
 */
package com.quamevan.player.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述：一个任务管理器
 */
public class TaskManager {
    /**
     * Managers cached by key; only getInstance fills it, so a manager built directly with the
     * constructor is not registered.
     */
    private static Map<String, TaskManager> taskManagerInstanceMap = new ConcurrentHashMap<>();
    /**
     * Shared by every manager, so task ids are unique across keys; the first id handed out is 1.
     */
    private static AtomicInteger atomicInteger;
    private String key;
    private int poolSize;
    private TaskQueueHandler taskQueueHandler;
    private ExecutorService executorService;
    /**
     * Maps ids to Futures of submitted tasks. In queued mode an entry appears only after the
     * handler submits the task, and cancel and cancelAll act only on entries here.
     */
    private Map<Integer, Future> futureMap;
    private Lock singleExecuteLock = new ReentrantLock();
    private Queue<Pair<Integer, Runnable>> taskQueue = new LinkedBlockingDeque<>();
    private boolean isShutdown;
    private boolean isCanceling;
    private CancelAbleThreadTask lastSingleTask;

    public TaskManager(int poolSize, String key) {
        this.key = key;
        if (atomicInteger == null) {
            atomicInteger = new AtomicInteger(0);
        }
        futureMap = new ConcurrentHashMap<>();
        // Queued mode: the Looper thread creates the handler and schedules its first poll after
        // 100 ms, so taskQueueHandler is set after the constructor returns.
        if (poolSize <= 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    taskQueueHandler = new TaskQueueHandler(TaskManager.this);
                    taskQueueHandler.sendEmptyMessageDelayed(0, 100);
                    Looper.loop();
                }
            }).start();
        }
        if (executorService == null) {
            this.poolSize = poolSize;
            if (poolSize > 1) {
                executorService = Executors.newFixedThreadPool(poolSize);
            } else if (poolSize == Integer.MAX_VALUE) {
                executorService = Executors.newCachedThreadPool();
            } else {
                executorService = Executors.newSingleThreadExecutor();
            }
        }
    }

    public TaskManager() {
        this(5, "DEFAULT");
    }

    /**
     * poolSize matters only on the first call for a key; later calls get the cached manager,
     * whatever size they pass.
     */
    public static TaskManager getInstance(String key, int poolSize) {
        TaskManager taskManager;
        if (taskManagerInstanceMap.containsKey(key)) {
            taskManager = taskManagerInstanceMap.get(key);
        } else {
            taskManager = new TaskManager(poolSize, key);
            taskManagerInstanceMap.put(key, taskManager);
        }
        return taskManager;
    }

    /**
     * Returns -1 once isShutdown is set, otherwise a new id. In queued mode cancel(id) has no
     * effect until the handler has submitted the task.
     */
    public int execute(Runnable task) {
        int id = -1;
        if (!isShutdown) {
            id = atomicInteger.incrementAndGet();
            if (poolSize <= 1) {
                taskQueue.add(new Pair(id, task));
            } else {
                Future future = executorService.submit(task);
                futureMap.put(id, future);
            }
        }
        return id;
    }

    /**
     * 单一任务模式执行
     */
    public void trySingleExecuteInBackGround(CancelAbleThreadTask task) {
        trySingleExecute(task);
    }

    /**
     * 单一任务模式执行：取消排队和正在执行的任务后执行新任务
     */
    public int trySingleExecute(CancelAbleThreadTask task) {
        int id = 0;
        singleExecuteLock.lock();
        try {
            // Queued tasks are removed, and those that are CancelAbleThreadTask are flagged as
            // canceled. cancel only sets the flag, so a task stops only if its run checks
            // isCanceled.
            while (taskQueue.peek() != null) {
                Runnable runnable = taskQueue.poll().second;
                if (runnable instanceof CancelAbleThreadTask) {
                    ((CancelAbleThreadTask) runnable).cancel();
                }
            }
            if (lastSingleTask != null) {
                lastSingleTask.cancel();
            }
            lastSingleTask = task;
            // cancel(false) does not interrupt running threads; it only keeps tasks that have not
            // started from running. Clearing the map forgets every earlier id.
            for (Future future : futureMap.values()) {
                future.cancel(false);
            }
            futureMap.clear();
            // The result is the new id, -1 when shut down, or 0 if an exception was caught.
            id = execute(task);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            singleExecuteLock.unlock();
        }
        return id;
    }

    /**
     * Unknown ids are ignored. When cancel returns false, e.g. because the task already finished,
     * the entry stays in the map.
     */
    public void cancel(int taskId) {
        if (futureMap.containsKey(taskId)) {
            Future future = futureMap.get(taskId);
            boolean result = future.cancel(false);
            if (result) {
                futureMap.remove(taskId);
            } else {
                LogUtil.d("Failed to cancel task");
            }
        }
    }

    /**
     * Unlike trySingleExecute, leaves taskQueue and lastSingleTask untouched, so queued tasks
     * still start later.
     */
    public void cancelAll() {
        singleExecuteLock.lock();
        try {
            for (Future future : futureMap.values()) {
                future.cancel(false);
            }
            futureMap.clear();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            singleExecuteLock.unlock();
        }
    }

    private static class TaskQueueHandler extends Handler {
        private TaskManager taskManager;
        private Future lastStartedTask;

        TaskQueueHandler(TaskManager taskManager) {
            this.taskManager = taskManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Holding the lock keeps trySingleExecute from draining the queue between the peek and
            // the poll below.
            taskManager.singleExecuteLock.lock();
            try {
                if (taskManager.isShutdown) {
                    return;
                }
                Pair<Integer, Runnable> taskInfo = taskManager.taskQueue.peek();
                if (taskInfo != null) {
                    LogUtil.d("Add new task", taskInfo.first);
                    // Queued tasks run one at a time: the next is submitted only when the previous
                    // Future is done or none has started yet.
                    if ((lastStartedTask != null && lastStartedTask.isDone()) || lastStartedTask == null || taskManager.poolSize > 1) {
                        taskManager.taskQueue.poll();
                        Future future = taskManager.executorService.submit(taskInfo.second);
                        lastStartedTask = future;
                        taskManager.futureMap.put(taskInfo.first, future);
                    }
                }
                // Reschedules the next poll in 100 ms. The early return on shutdown, or an
                // exception caught below, skips this line and so ends the polling loop.
                sendEmptyMessageDelayed(0, 100);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                taskManager.singleExecuteLock.unlock();
            }
        }
    }

    /**
     * Although it extends Thread, it is passed to the executor as a Runnable, so run executes on a
     * pool thread. cancel only sets a flag that run can read through isCanceled.
     */
    public static abstract class CancelAbleThreadTask extends Thread {
        private boolean isCanceled;

        public void cancel() {
            isCanceled = true;
        }

        public boolean isCanceled() {
            return isCanceled;
        }

        @Override
        public abstract void run();
    }
}
