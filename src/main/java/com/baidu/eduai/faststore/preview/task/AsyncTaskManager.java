package com.baidu.eduai.faststore.preview.task;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Dispatches tasks to the thread pools of {@link ThreadPoolFactory}.
 * Pool priorities: 1 = network, 2 = file IO, 3 = common work.
 */
public class AsyncTaskManager {

    /**
     * Runs the task on the network pool.
     *
     * @param task   task to run, see {@link YAsyncTask}
     * @param params arguments passed to doInBackground
     */
    public static <PARAMS, PROGRESS, RESULT> YAsyncTask doNet(YAsyncTask<PARAMS, PROGRESS, RESULT> task, PARAMS... params) {
        // The pool number must match the one used on removal, or removal searches the wrong queue.
        return doAny(1, task, params);
    }

    /**
     * Runs the runnable on the network pool.
     */
    public static void doNet(Runnable runnable) {
        doAny(1, runnable);
    }


    /**
     * Runs the task on the file IO pool.
     *
     * @param task   task to run, see {@link YAsyncTask}
     * @param params arguments passed to doInBackground
     */
    public static <PARAMS, PROGRESS, RESULT> YAsyncTask doIo(YAsyncTask<PARAMS, PROGRESS, RESULT> task, PARAMS... params) {
        return doAny(2, task, params);
    }

    /**
     * Runs the runnable on the file IO pool.
     */
    public static void doIo(Runnable runnable) {
        doAny(2, runnable);
    }

    /**
     * Runs the task on the common pool.
     *
     * @param task   task to run, see {@link YAsyncTask}
     * @param params arguments passed to doInBackground
     */
    public static <PARAMS, PROGRESS, RESULT> YAsyncTask doCommon(YAsyncTask<PARAMS, PROGRESS, RESULT> task, PARAMS... params) {
        return doAny(3, task, params);
    }

    /**
     * Runs the runnable on the common pool.
     */
    public static void doCommon(Runnable runnable) {
        doAny(3, runnable);
    }

    /**
     * Runs the task on the pool of the given priority.
     *
     * @param what   pool priority, see {@link ThreadPoolFactory}
     * @param task   task to run
     * @param params arguments passed to doInBackground
     * @return the started task, or null if task is null
     */
    private static <PARAMS, PROGRESS, RESULT> YAsyncTask doAny(int what, YAsyncTask<PARAMS, PROGRESS, RESULT> task, PARAMS... params) {
        // A null task is ignored and the caller gets null instead of an exception.
        if (task == null) {
            return null;
        }
        ThreadPoolExecutor executor = ThreadPoolFactory.get(what);
        // executeOnExecutor throws IllegalStateException if this task instance is running or has
        // finished, so each instance can pass through here once.
        return task.executeOnExecutor(executor, params);
    }

    private static void doAny(int what, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ThreadPoolExecutor executor = ThreadPoolFactory.get(what);
        // Nothing reports the outcome. While still queued, the runnable can be dequeued with
        // removeIoTask, removeNetTask or removeCommonTask for the same pool.
        executor.execute(runnable);
    }

    /**
     * Shuts down the thread pools.
     */
    public static void shutdown() {
        ThreadPoolFactory.shutdown();
    }

    /**
     * Removes a queued task from the file IO pool.
     */
    public static <PARAMS, PROGRESS, RESULT> boolean removeIoTask(YAsyncTask<PARAMS, PROGRESS, RESULT> task) {
        return removeTask(2, task);
    }

    /**
     * Removes a queued runnable from the file IO pool.
     */
    public static boolean removeIoTask(Runnable runnable) {
        return removeTask(2, runnable);
    }

    /**
     * Removes a queued task from the network pool.
     */
    public static <PARAMS, PROGRESS, RESULT> boolean removeNetTask(YAsyncTask<PARAMS, PROGRESS, RESULT> task) {
        return removeTask(1, task);
    }

    /**
     * Removes a queued runnable from the network pool.
     */
    public static boolean removeNetTask(Runnable runnable) {
        return removeTask(1, runnable);
    }

    /**
     * Removes a queued task from the common pool.
     */
    public static <PARAMS, PROGRESS, RESULT> boolean removeCommonTask(YAsyncTask<PARAMS, PROGRESS, RESULT> task) {
        return removeTask(3, task);
    }

    /**
     * Removes a queued runnable from the common pool.
     */
    public static boolean removeCommonTask(Runnable runnable) {
        return removeTask(3, runnable);
    }


    private static <PARAMS, PROGRESS, RESULT> boolean removeTask(int what, YAsyncTask<PARAMS, PROGRESS, RESULT> task) {
        if (task == null) {
            return false;
        }
        ThreadPoolExecutor executor = ThreadPoolFactory.get(what);
        // The pool was handed mFuture, not the task, so only that FutureTask can match a queued
        // entry. remove() succeeds only while it is still queued; once started it returns false
        // and the task keeps running.
        boolean removed = executor.remove(task.getFutureTask());
        if (removed) {
            task.cancel(false);
        }
        return removed;
    }

    private static boolean removeTask(int what, Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        ThreadPoolExecutor executor = ThreadPoolFactory.get(what);
        // Matches only a runnable passed unchanged to execute(), as doAny does; returns false once
        // it has started.
        return executor.remove(runnable);
    }

}
