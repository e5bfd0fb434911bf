/*
 * Binds the find-my-car screen's views into a ToCarActivity and routes its clicks to three shared
 * handlers. The constructor fills the activity's layout, button and text fields by id. It keeps
 * each clickable view in a binder field and gives it a debounced listener. unbind() clears the
 * activity fields, detaches every listener and forbids a second call. Clicks are grouped: the
 * fullscreen, map-centre and share buttons all call onFloatBtnClick(v); the parking-time area and
 * the to-car row both call onOperationBtnClick(v). Back and edit have their own methods.
 */
package com.fenvara.iparkpro.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iparkpro.R;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.fenvara.iparkpro.widget.SmallBigImageView;

public class ToCarActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind(). A null value marks the binding as already released.
     */
    private ToCarActivity target;

    /**
     * Each lookup throws with its quoted description if the id is absent from `source` or is not
     * of the requested class. The layout must therefore supply all of these ids, including the
     * custom MapOffsetConstrainLayout and SmallBigImageView.
     */
    public ToCarActivity_ViewBinding(ToCarActivity target, View source) {
        this.target = target;

        target.mMoclMapContent = Utils.findRequiredViewAsType(source, R.id.mocl_map_content, "field 'mMoclMapContent'", MapOffsetConstrainLayout.class);
        target.mViewOperationContent = Utils.findRequiredViewAsType(source, R.id.view_operation_content, "field 'mViewOperationContent'", ConstraintLayout.class);
        View view;
        // The fullscreen and map-centre buttons share onFloatBtnClick with the share button, so
        // that handler has to branch on the view it receives.
        view = Utils.findRequiredView(source, R.id.fab_fullscreen, "field 'mFabFullscreen' and method 'onFloatBtnClick'");
        target.mFabFullscreen = Utils.castView(view, R.id.fab_fullscreen, "field 'mFabFullscreen'", FloatingActionButton.class);
        fabFullscreenView = view;
        // The debounced listener ignores a click that arrives while another debounced click is
        // pending, so rapid taps across these buttons run at most one handler.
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
        target.mClPhotoContent = Utils.findRequiredViewAsType(source, R.id.cl_photo_content, "field 'mClPhotoContent'", ConstraintLayout.class);
        target.mLlClickPhoto = Utils.findRequiredViewAsType(source, R.id.ll_click_photo, "field 'mLlClickPhoto'", LinearLayout.class);
        // The take-photo view is bound as the custom SmallBigImageView, so a plain ImageView under
        // this id would make the lookup throw.
        target.mIvTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_take_photo, "field 'mIvTakePhoto'", SmallBigImageView.class);
        target.mTvFloor = Utils.findRequiredViewAsType(source, R.id.tv_floor, "field 'mTvFloor'", TextView.class);
        // The parking-time area is both a field and a click source. Its clicks share
        // onOperationBtnClick with the to-car row, so that handler must distinguish the two by the
        // view passed in.
        view = Utils.findRequiredView(source, R.id.cl_parking_time, "field 'mClParkingTime' and method 'onOperationBtnClick'");
        target.mClParkingTime = Utils.castView(view, R.id.cl_parking_time, "field 'mClParkingTime'", ConstraintLayout.class);
        parkingTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOperationBtnClick(v);
            }
        });
        target.mTvParkTimeCountdown = Utils.findRequiredViewAsType(source, R.id.tv_park_time_countdown, "field 'mTvParkTimeCountdown'", TextView.class);
        target.mTvParkTime = Utils.findRequiredViewAsType(source, R.id.tv_park_time, "field 'mTvParkTime'", TextView.class);
        target.mTvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
        target.mTvUnitDistance = Utils.findRequiredViewAsType(source, R.id.tv_unit_distance, "field 'mTvUnitDistance'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_edit, "method 'onEditClick'");
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditClick();
            }
        });
        // The share button has no activity field. Its only stored reference is shareView, used to
        // detach the listener.
        view = Utils.findRequiredView(source, R.id.fab_share, "method 'onFloatBtnClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFloatBtnClick(v);
            }
        });
        // The to-car row is another source for onOperationBtnClick and, like share, exists here
        // only as a listener holder.
        view = Utils.findRequiredView(source, R.id.ll_click_to_car, "method 'onOperationBtnClick'");
        operationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOperationBtnClick(v);
            }
        });
    }

    /**
     * There are seven listener holders, one per clickable view bound above. Each is non-null until
     * unbind() clears it.
     */
    private View fabFullscreenView;
    private View fabMapCenterView;
    private View parkingTimeView;
    private View backView;

    private View editView;
    private View shareView;
    private View operationView;

    @Override
    public void unbind() {
        // The target is taken and nulled first, so a repeated unbind() throws
        // IllegalStateException before any field is touched.
        ToCarActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's view fields become null here. Code in the activity that runs after
        // unbinding must not read them.
        target.mMoclMapContent = null;
        target.mViewOperationContent = null;
        target.mFabFullscreen = null;
        target.mFabMapCenter = null;
        target.mClPhotoContent = null;
        target.mLlClickPhoto = null;
        target.mIvTakePhoto = null;
        target.mTvFloor = null;
        target.mClParkingTime = null;
        target.mTvParkTimeCountdown = null;
        target.mTvParkTime = null;
        target.mTvDistance = null;
        target.mTvUnitDistance = null;

        // Detaching every listener releases the anonymous classes holding `target`, so the views
        // no longer keep the activity reachable.
        fabFullscreenView.setOnClickListener(null);
        fabFullscreenView = null;
        fabMapCenterView.setOnClickListener(null);
        fabMapCenterView = null;
        parkingTimeView.setOnClickListener(null);
        parkingTimeView = null;
        backView.setOnClickListener(null);
        backView = null;
        editView.setOnClickListener(null);
        editView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        operationView.setOnClickListener(null);
        operationView = null;
    }
}
