package com.fenvara.iparkpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.iparkpro.R;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        com.blankj.utilcode.util.ScreenUtils.setFullScreen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits 1500 ms after each resume before opening MainActivity.
        new Handler().postDelayed(() -> this.navigateToMain(), 1500);
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the splash.
        finish();
    }
}
