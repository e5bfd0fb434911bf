/*
 * Binds the views of the parked-position screen into the fields of a SavePosGoogleActivity and
 * attaches its click handlers. The constructor looks up each view under `source` by id and stores
 * it in the activity. For views that trigger a method, it also keeps the view in a private field
 * of this binder so that unbind() can later detach the listener. unbind() reverses all of this
 * exactly once.
 */
package com.fenvara.iparkpro.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iparkpro.R;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;

public class SavePosGoogleActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(), which is how a second unbind() call is detected and rejected.
     */
    private SavePosGoogleActivity target;

    /**
     * Lookups throw if a required id is missing from `source` or holds the wrong view class. The
     * quoted description is what appears in that error, so the layout must contain every id used
     * here before the activity binds.
     */
    public SavePosGoogleActivity_ViewBinding(SavePosGoogleActivity target, View source) {
        this.target = target;

        target.mMoclMapContent = Utils.findRequiredViewAsType(source, R.id.mocl_map_content, "field 'mMoclMapContent'", MapOffsetConstrainLayout.class);
        target.mViewOperationContent = Utils.findRequiredViewAsType(source, R.id.view_operation_content, "field 'mViewOperationContent'", RelativeLayout.class);
        View view;
        // Both floating buttons call the same onFloatBtnClick(v), so the activity must tell them
        // apart by the view it receives (for example by its id).
        view = Utils.findRequiredView(source, R.id.fab_fullscreen, "field 'mFabFullscreen' and method 'onFloatBtnClick'");
        target.mFabFullscreen = Utils.castView(view, R.id.fab_fullscreen, "field 'mFabFullscreen'", FloatingActionButton.class);
        // Keeping the view here, not just in the activity field, lets unbind() remove the listener
        // even after the activity's field has been cleared.
        fabFullscreenView = view;
        // ButterKnife's debouncing listener drops a click that arrives while a previous click on
        // any debounced view is still pending, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFloatBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_map_center, "field 'mFabMapCenter' and method 'onFloatBtnClick'");
        target.mFabMapCenter = Utils.castView(view, R.id.fab_map_center, "field 'mFabMapCenter'", FloatingActionButton.class);
        fabMapCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFloatBtnClick(v);
            }
        });
        target.mIvTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_take_photo, "field 'mIvTakePhoto'", ImageView.class);
        target.mTvFloor = Utils.findRequiredViewAsType(source, R.id.tv_floor, "field 'mTvFloor'", TextView.class);
        target.mTvPositionMode = Utils.findRequiredViewAsType(source, R.id.tv_position_mode, "field 'mTvPositionMode'", TextView.class);
        target.mIvEditPosition = Utils.findRequiredViewAsType(source, R.id.iv_edit_position, "field 'mIvEditPosition'", ImageView.class);
        // The back, choose-photo and save views have no field in the activity. The only reference
        // to them is the one kept in this binder.
        view = Utils.findRequiredView(source, R.id.rl_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_choose_photo, "method 'onChoosePhotoClick'");
        choosePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChoosePhotoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_save, "method 'onSaveClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveClick();
            }
        });
    }

    /**
     * Listener holders exist only so unbind() can call setOnClickListener(null). Each is non-null
     * from construction until unbind().
     */
    private View fabFullscreenView;
    private View fabMapCenterView;
    private View backView;

    private View choosePhotoView;

    private View saveView;

    @Override
    public void unbind() {
        // Reading and clearing the target first makes a repeated unbind() fail fast with
        // IllegalStateException instead of clearing fields twice.
        SavePosGoogleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMoclMapContent = null;
        target.mViewOperationContent = null;
        target.mFabFullscreen = null;
        target.mFabMapCenter = null;
        target.mIvTakePhoto = null;
        target.mTvFloor = null;
        target.mTvPositionMode = null;
        target.mIvEditPosition = null;

        // Detaching the listeners drops the anonymous classes, which capture `target`, so the
        // views no longer keep the activity reachable.
        fabFullscreenView.setOnClickListener(null);
        fabFullscreenView = null;
        fabMapCenterView.setOnClickListener(null);
        fabMapCenterView = null;
        backView.setOnClickListener(null);
        backView = null;
        choosePhotoView.setOnClickListener(null);
        choosePhotoView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
