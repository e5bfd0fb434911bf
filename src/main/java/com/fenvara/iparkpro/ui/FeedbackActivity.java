package com.fenvara.iparkpro.ui;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iparkpro.R;

/**
 * Its field and clicks are wired by FeedbackActivity_ViewBinding, which needs et_content, rl_back
 * and rl_right in activity_feedback.
 */
public class FeedbackActivity extends AppCompatActivity {

    @BindView
    EditText mEtContent;

    private void doNothing() {
    }

    @OnClick
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must follow setContentView, or the required views are not found.
        ButterKnife.bind(this);
        com.blankj.utilcode.util.c.a(this, getResources().getColor(R.color.titlebar), false);
        com.blankj.utilcode.util.c.a(findViewById(R.id.layout_content));
        com.blankj.utilcode.util.c.a(this, true);
        doNothing();
    }

    @OnClick
    public void onSend() {
    }
}
