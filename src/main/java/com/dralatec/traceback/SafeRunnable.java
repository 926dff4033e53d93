package com.dralatec.traceback;

/**
 * A {@link Runnable} whose failures are logged instead of thrown.
 */
public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception e) {
            LogUtils.LogError(getClass().getName(), e.toString(), e);
        }
    }
}
