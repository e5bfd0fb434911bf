/*
 * Base lifecycle for a worker: step() asks the subclass whether it is ready, then either starts it
 * and marks it RUNNING or aborts it. In both cases it reports the outcome through onResult before
 * the optional WorkerListener. stop() runs the subclass teardown and marks it STOPPED.
 */
package com.fenvara.iparkpro.blcode.worker;

import com.fenvara.iparkpro.blcode.callback.CallbackDispatcher;

import java.util.ArrayList;
import java.util.List;

public abstract class StatefulWorker extends CallbackDispatcher {

    private WorkerState state = WorkerState.INITIALIZED;

    private WorkerListener listener;

    protected void setState(WorkerState state) {
        this.state = state;
    }

    protected abstract void onResult(boolean isComplete);

    private void dispatchResult(boolean isComplete) {
        onResult(isComplete);
        if (listener != null) {
            listener.onResult(isComplete);
        }
    }

    protected abstract boolean isReady();

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onAbort();

    public final void setListener(WorkerListener listener) {
        this.listener = listener;
    }

    protected final void abort() {
        onAbort();
        if (listener != null) {
            listener.onAborted();
        }
    }

    private final List<String> messages = new ArrayList<String>();

    public final boolean prepare() {
        if (isReady()) {
            return true;
        }
        // Only a failed check changes state here; a passing check leaves it for step() or the
        // subclass to set.
        setState(WorkerState.FAULT);
        return false;
    }

    public final void step() {
        boolean isReady = prepare();
        if (isReady) {
            // Subclass start and the listener's onStarted both run before the state becomes
            // RUNNING.
            onStart();
            if (listener != null) {
                listener.onStarted();
            }
            setState(WorkerState.RUNNING);
        } else {
            abort();
        }
        // Runs on both paths, after onStarted or after onAborted.
        dispatchResult(isReady);
    }

    public final void stop() {
        onStop();
        if (listener != null) {
            listener.onStopped();
        }
        setState(WorkerState.STOPPED);
    }

    public final List<String> getMessages() {
        return messages;
    }
}
