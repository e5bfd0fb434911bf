package com.fenvara.iparkpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.iparkpro.R;

import io.dalvonex.alra.Alra;
import io.dalvonex.alra.app.SenderService;
import io.dalvonex.alra.config.AlraConfig;

/**
 * Its field and clicks are wired by FeedbackActivity_ViewBinding, which needs et_content, rl_back
 * and rl_right in activity_feedback.
 */
public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.et_content)
    EditText mEtContent;

    @OnClick(R.id.rl_back)
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must follow setContentView, or the required views are not found.
        ButterKnife.bind(this);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.titlebar), false);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.layout_content));
        BarUtils.setStatusBarLightMode(this, true);
    }

    /**
     * Mails the typed text the way reports go: SenderService with a copy of Alra's config. No pid
     * extra is put, so the service leaves the process alive when it is done.
     */
    @OnClick(R.id.rl_right)
    public void onSend() {
        AlraConfig config = new AlraConfig(Alra.getConfig(), "fb");
        config.setReportBody(mEtContent.getText().toString());
        Intent mailIntent = new Intent(this, SenderService.class);
        mailIntent.putExtra("alraConfig", config);
        startService(mailIntent);
    }
}
