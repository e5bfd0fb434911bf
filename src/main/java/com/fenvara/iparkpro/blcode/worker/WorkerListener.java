package com.fenvara.iparkpro.blcode.worker;

/**
 * A listener interface for reporting worker result.
 */
public interface WorkerListener {
    /**
     * Called when worker started.
     */
    void onStarted();

    /**
     * Optional to implement. It is called after onStarted or onAborted, with whether the readiness
     * check passed.
     */
    default void onResult(boolean isComplete) {
    }

    /**
     * Called when worker stopped.
     */
    void onStopped();

    /**
     * Called when worker aborted.
     */
    void onAborted();
}
