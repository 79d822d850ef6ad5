/* Compile-only stand-in for the AR engine's internals (not in this repo): only the members the repo's com/baidu/ar sources call. */
package com.baidu.ar.support.task.executor;

/**
 * Runs nothing.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
    }
}
