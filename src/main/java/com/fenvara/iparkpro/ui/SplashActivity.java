/*
 * Shows a full-screen splash layout, then opens MainActivity and closes itself 1.5 seconds after
 * each time the screen becomes visible.
 */
package com.fenvara.iparkpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.iparkpro.R;

public class SplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ScreenUtils.setFullScreen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The 1500 ms timer restarts on every resume, so a brief pause resets the full wait.
        handler.postDelayed(() -> this.navigateToMain(), 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash drops the pending open; the next resume posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
