/*
 * A base activity that finishes itself whenever a subclass reports its session invalid, checking
 * on every resume and configuration change.
 */
package com.fenvara.iparkpro.ui.base;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseCheckActivity extends AppCompatActivity {
    protected abstract boolean isSessionValid();

    @Override
    protected void onResume() {
        super.onResume();
        checkSession();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkSession();
    }

    protected void checkSession() {
        if (!isSessionValid()) {
            finishActivity();
        }
    }

    /**
     * checkSession calls this hook on an invalid session; subclasses can override it to do more
     * than finish.
     */
    protected void finishActivity() {
        finish();
    }
}
