/*
 * One-method callback interface: callers invoke onAction to trigger whatever action the
 * implementer supplies.
 */
package com.fenvara.iparkpro.widget;

public interface ActionCallback {
    void onAction();
}
