/*
 * Lets CallbackDispatcher drop a listener instead of calling it.
 */
package com.fenvara.iparkpro.blcode.callback;

public interface Expirable {
    boolean isExpired();
}
