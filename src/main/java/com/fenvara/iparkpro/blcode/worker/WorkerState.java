package com.fenvara.iparkpro.blcode.worker;

/**
 * Holds possible states that a worker can be in.
 */
public enum WorkerState {
    /**
     * The worker is in initialized state
     */
    INITIALIZED,
    /**
     * The worker has encountered some faults.
     */
    FAULT,
    /**
     * The worker is in running state.
     */
    RUNNING,
    /**
     * The worker is stopped.
     */
    STOPPED
}
