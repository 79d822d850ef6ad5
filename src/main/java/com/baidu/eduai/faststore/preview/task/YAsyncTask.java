/*
 * Runs a user-supplied background computation once on an executor and delivers its progress,
 * result, cancellation and timeout back to the main thread. executeOnExecutor checks the status,
 * runs onPreExecute on the calling thread, stores the params, optionally schedules a delayed
 * timeout message, and submits mFuture. The worker marks itself invoked, runs doInBackground and
 * posts the result; mFuture's done() posts a null result only when cancellation happened before
 * the worker ran. Every message goes through one shared main-looper handler that calls back into
 * the task it carries, where finish picks onTimeout, onCancelled or onPostExecute and marks the
 * task FINISHED.
 */
package com.baidu.eduai.faststore.preview.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask-like helper that delivers results on the main thread and
 * supports an optional timeout.
 */
public abstract class YAsyncTask<PARAMS, PROGRESS, RESULT> {

    public static final String TAG = "YAsyncTask";

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_TIME_OUT = 0x3;
    /**
     * 30 * 1000 = 30000 ms, so an enabled timer fires 30 seconds after execution unless setTimeOut
     * changes it.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private int mTimeout = DEFAULT_TIMEOUT;
    /**
     * The timer is off by default, so enableTimer must be called before executeOnExecutor for a
     * timeout to be scheduled.
     */
    private static final boolean ENABLE_TIMEOUT = false;
    private boolean mTimerEnable = ENABLE_TIMEOUT;
    /**
     * While true, exceptions from onPreExecute, doInBackground and the main-thread callbacks are
     * logged instead of propagating.
     */
    private boolean safeState = true;
    // Identifies this task's pending timeout message on the shared handler
    private volatile AsyncTaskResult<RESULT> mTimerToken;

    /**
     * One handler serves every instance; each message carries its task, so dispatch never depends
     * on which task created the handler.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Pool 2 is the file IO pool in AsyncTaskManager's numbering.
     */
    private static volatile Executor sDefaultExecutor = ThreadPoolFactory.get(2);

    /**
     * Sets the executor used by {@link #execute(Object[])}.
     */
    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    /**
     * Sets the timeout in milliseconds; only used when the timer is enabled.
     */
    public void setTimeOut(int time) {
        mTimeout = time;
    }

    /**
     * @return timeout in milliseconds
     */
    public int getTimeOut() {
        return mTimeout;
    }

    /**
     * Enables the timeout timer for the next execution.
     */
    public void enableTimer() {
        mTimerEnable = true;
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private final WorkerRunnable<PARAMS, RESULT> mWorker;
    private final FutureTask<RESULT> mFuture;

    private volatile Status mStatus = Status.PENDING;

    /**
     * mTaskInvoked becomes true once the worker starts, telling done() whether a result was
     * already posted; mOvertimed marks a cancellation caused by the timer.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final AtomicBoolean mOvertimed = new AtomicBoolean();

    private abstract static class WorkerRunnable<PARAMS, RESULT> implements Callable<RESULT> {
        PARAMS[] mParams;
    }

    public YAsyncTask() {
        mWorker = new WorkerRunnable<PARAMS, RESULT>() {
            @Override
            public RESULT call() throws Exception {
                // Set before doInBackground so done() does not post a second result for the same
                // run.
                mTaskInvoked.set(true);

                Object result = null;
                if (safeState) {
                    // In safe state a failing doInBackground yields a null result
                    try {
                        result = doInBackground(mParams);
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    // The result is both posted to the main thread and returned, so get() also
                    // sees it.
                    return postResult((RESULT) result);
                } else {
                    return postResult(doInBackground(mParams));
                }
            }
        };

        mFuture = new FutureTask<RESULT>(mWorker) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                } catch (ExecutionException e) {
                    // Only reachable when safeState is false, because otherwise doInBackground
                    // exceptions are caught inside call().
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before call() ran means nothing was posted, so posting null here
                    // still drives finish, which reports onCancelled or onTimeout.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(RESULT result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private RESULT postResult(RESULT result) {
        // The varargs constructor wraps the result in a one-element array that the handler unpacks
        // with mData[0].
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<RESULT>(this, result));
        message.sendToTarget();
        return result;
    }

    private void postTimer() {
        RESULT[] temp = null;
        // The token's null data is never read; it serves as this task's identity so removeTimer
        // removes only its own pending timeout among messages from all tasks.
        mTimerToken = new AsyncTaskResult<RESULT>(this, temp);
        Message message = sHandler.obtainMessage(MESSAGE_POST_TIME_OUT, mTimerToken);

        // The delay starts at submission, so time spent waiting in the executor queue counts
        // toward the timeout.
        sHandler.sendMessageDelayed(message, mTimeout);
    }

    private void removeTimer() {
        AsyncTaskResult<RESULT> token = mTimerToken;
        if (token != null) {
            sHandler.removeMessages(MESSAGE_POST_TIME_OUT, token);
        }
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract RESULT doInBackground(PARAMS... params);

    /**
     * Called on the calling thread before the task is submitted.
     */
    protected void onPreExecute() {
    }

    /**
     * Called on the main thread with the result of {@link #doInBackground}
     * when the task was not cancelled.
     */
    protected void onPostExecute(RESULT result) {
    }

    /**
     * Called on the main thread after {@link #publishProgress}.
     */
    protected void onProgressUpdate(PROGRESS... values) {
    }

    protected void onCancelled(RESULT result) {
        onCancelled();
    }

    protected void onCancelled() {

    }

    /**
     * Called on the main thread when the task was cancelled by its timeout.
     */
    protected void onTimeout() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * mCancelled is set even when the future has already completed and cancel returns false, so a
     * finish that has not yet run reports onCancelled instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isTimeout() {

        return mOvertimed.get();
    }

    public final boolean isFinished() {
        return mStatus == Status.FINISHED;
    }

    public final RESULT get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final RESULT get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    /**
     * Used by {@link AsyncTaskManager} to remove the task from a pool.
     */
    protected final FutureTask<RESULT> getFutureTask() {
        return mFuture;
    }

    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    public final YAsyncTask<PARAMS, PROGRESS, RESULT> execute(PARAMS... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    /**
     * @throws IllegalStateException if the task is running or has already finished
     */
    public final YAsyncTask<PARAMS, PROGRESS, RESULT> executeOnExecutor(
            Executor exec, PARAMS... params) {
        // Only a PENDING task may start, so each instance runs at most once.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        mStatus = Status.RUNNING;

        if (safeState) {
            try {
                onPreExecute();
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        } else {
            onPreExecute();
        }
        // Params are stored before submission so the worker thread reads them in call().
        mWorker.mParams = params;

        // Scheduled before exec.execute so the timeout can fire even if the task never leaves the
        // queue.
        if (mTimerEnable) {
            postTimer();
        }
        exec.execute(mFuture);
        return this;
    }

    protected final void publishProgress(PROGRESS... values) {
        // Progress is dropped once the task is cancelled.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncTaskResult<PROGRESS>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main thread from the timeout message; an already cancelled task is left as is,
     * so a user cancel is never reported as a timeout.
     */
    protected final void timeout() {
        if (!isCancelled()) {
            mOvertimed.set(true);
            // Interrupts the worker if it is running; if doInBackground still returns, its posted
            // result reaches finish, which calls onTimeout because both flags are set.
            cancel(true);
        }
    }

    private void finish(RESULT result) {
        if (safeState) {
            try {
                // Removing the pending message keeps a timeout from firing on a task that already
                // finished.
                if (mTimerEnable) {
                    removeTimer();
                }

                // Cancellation wins over a normal result, and a timeout is reported separately
                // from a plain cancel.
                if (isCancelled()) {
                    if (isTimeout()) {
                        onTimeout();
                    } else {
                        onCancelled();
                    }
                } else {
                    onPostExecute(result);

                }
            } catch (Exception e) {
                Log.e(TAG, "YAsyncTask, finish error: " + e.getMessage());
            }
        } else {
            if (mTimerEnable) {
                removeTimer();
            }

            if (isCancelled()) {
                if (isTimeout()) {
                    onTimeout();
                } else {
                    onCancelled();
                }
            } else {
                onPostExecute(result);

            }
        }

        // Set only after the callbacks run, so isFinished stays false inside onPostExecute.
        mStatus = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // mData[0] holds the single result wrapped by postResult.
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // The whole array is passed as the progress values given to publishProgress.
                    result.mTask.onProgressUpdate(result.mData);
                    break;
                case MESSAGE_POST_TIME_OUT:
                    result.mTask.timeout();
                    break;
            }
        }
    }

    /**
     * Pairs a task with the data for one message so the static handler can call back into the
     * right instance.
     */
    private static class AsyncTaskResult<DATA> {
        final YAsyncTask mTask;
        final DATA[] mData;

        AsyncTaskResult(YAsyncTask task, DATA... data) {
            mTask = task;
            mData = data;
        }
    }


}
