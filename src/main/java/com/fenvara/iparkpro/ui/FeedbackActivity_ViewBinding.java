/*
 * Wires up FeedbackActivity's views. The constructor fills the text field and attaches click
 * handlers that forward to onBack and onSend, and unbind undoes all of it. unbind may run only
 * once; a second call throws.
 */
package com.fenvara.iparkpro.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iparkpro.R;

public class FeedbackActivity_ViewBinding implements Unbinder {

    private FeedbackActivity target;

    private View backView;
    private View sendView;

    public FeedbackActivity_ViewBinding(FeedbackActivity target, View view) {
        this.target = target;
        // Required lookups fail, naming the quoted field or method, when the layout lacks the id.
        target.mEtContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'mEtContent'", EditText.class);
        this.backView = Utils.findRequiredView(view, R.id.rl_back, "method 'onBack'");
        // The debouncing listener drops repeated taps that arrive in quick succession, so one
        // burst of taps makes one call.
        this.backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        this.sendView = Utils.findRequiredView(view, R.id.rl_right, "method 'onSend'");
        this.sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSend();
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtContent = null;

        // The listeners are removed so these views no longer hold the activity after unbinding.
        backView.setOnClickListener(null);
        backView = null;
        sendView.setOnClickListener(null);
        sendView = null;
    }
}
