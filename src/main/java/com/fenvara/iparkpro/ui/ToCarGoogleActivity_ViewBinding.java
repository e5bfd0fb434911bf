/*
 * Binds views of a ToCarGoogleActivity layout onto the activity's fields and routes their clicks
 * to its handlers. The constructor finds each view by id under source through ButterKnife's Utils,
 * which throws when a required view is absent or has the wrong type. It stores most of them on the
 * target and gives seven of them debouncing click listeners. Those seven are also kept in this
 * binder's fields so unbind can strip their listeners later. unbind then nulls everything it set
 * and can run only once per binding.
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

public class ToCarGoogleActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here is how a second unbind call is detected.
     */
    private ToCarGoogleActivity target;
    /**
     * There is one field per view that got a click listener, whether or not the target also holds
     * it, so unbind can detach each listener.
     */
    private View viewFabFullscreen;
    private View viewClParkingTime;
    private View viewFabShare;
    private View viewRlEdit;
    private View viewLlClickToCar;
    private View viewRlBack;
    private View viewFabMapCenter;

    public ToCarGoogleActivity_ViewBinding(final ToCarGoogleActivity target, View source) {
        this.target = target;
        target.mMoclMapContent = Utils.findRequiredViewAsType(source, R.id.mocl_map_content, "field 'mMoclMapContent'", MapOffsetConstrainLayout.class);
        target.mViewOperationContent = Utils.findRequiredViewAsType(source, R.id.view_operation_content, "field 'mViewOperationContent'", ConstraintLayout.class);
        // The same found view is cast onto the target field and also given a listener; the
        // description names both, so a lookup failure says what needed it.
        View view = Utils.findRequiredView(source, R.id.fab_fullscreen, "field 'mFabFullscreen' and method 'onFloatBtnClick'");
        target.mFabFullscreen = Utils.castView(view, R.id.fab_fullscreen, "field 'mFabFullscreen'", FloatingActionButton.class);
        this.viewFabFullscreen = view;
        // ButterKnife's debouncing listener ignores a click that comes too soon after another
        // debounced click, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.onFloatBtnClick(view2);
            }
        });
        // Shares onFloatBtnClick with the fullscreen and share buttons, so the handler has to tell
        // them apart by the view it is passed.
        View view2 = Utils.findRequiredView(source, R.id.fab_map_center, "field 'mFabMapCenter' and method 'onFloatBtnClick'");
        target.mFabMapCenter = Utils.castView(view2, R.id.fab_map_center, "field 'mFabMapCenter'", FloatingActionButton.class);
        this.viewFabMapCenter = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onFloatBtnClick(view3);
            }
        });
        target.mClPhotoContent = Utils.findRequiredViewAsType(source, R.id.cl_photo_content, "field 'mClPhotoContent'", ConstraintLayout.class);
        target.mLlClickPhoto = Utils.findRequiredViewAsType(source, R.id.ll_click_photo, "field 'mLlClickPhoto'", LinearLayout.class);
        target.mIvTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_take_photo, "field 'mIvTakePhoto'", SmallBigImageView.class);
        target.mTvFloor = Utils.findRequiredViewAsType(source, R.id.tv_floor, "field 'mTvFloor'", TextView.class);
        // The parking-time panel and the to-car row both call onOperationBtnClick, each passing
        // its own view.
        View view3 = Utils.findRequiredView(source, R.id.cl_parking_time, "field 'mClParkingTime' and method 'onOperationBtnClick'");
        target.mClParkingTime = Utils.castView(view3, R.id.cl_parking_time, "field 'mClParkingTime'", ConstraintLayout.class);
        this.viewClParkingTime = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view4) {
                target.onOperationBtnClick(view4);
            }
        });
        target.mTvParkTimeCountdown = Utils.findRequiredViewAsType(source, R.id.tv_park_time_countdown, "field 'mTvParkTimeCountdown'", TextView.class);
        target.mTvParkTime = Utils.findRequiredViewAsType(source, R.id.tv_park_time, "field 'mTvParkTime'", TextView.class);
        target.mTvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
        target.mTvUnitDistance = Utils.findRequiredViewAsType(source, R.id.tv_unit_distance, "field 'mTvUnitDistance'", TextView.class);
        // The back, edit, share and to-car views are wired for clicks only and never written to
        // the target, so they live only in this binder.
        View view4 = Utils.findRequiredView(source, R.id.rl_back, "method 'onBackClick'");
        this.viewRlBack = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view5) {
                target.onBackClick();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.rl_edit, "method 'onEditClick'");
        this.viewRlEdit = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view6) {
                target.onEditClick();
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.fab_share, "method 'onFloatBtnClick'");
        this.viewFabShare = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view7) {
                target.onFloatBtnClick(view7);
            }
        });
        View view7 = Utils.findRequiredView(source, R.id.ll_click_to_car, "method 'onOperationBtnClick'");
        this.viewLlClickToCar = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view8) {
                target.onOperationBtnClick(view8);
            }
        });
    }

    @Override
    public void unbind() {
        ToCarGoogleActivity target = this.target;
        // Guards the listener removal below, which would otherwise hit already-nulled fields on a
        // second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropped before the cleanup so the binder no longer holds the activity.
        this.target = null;

        // Clears exactly the thirteen target fields the constructor assigned.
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

        // Each anonymous listener captures target, so removing them keeps a view that outlives the
        // activity from holding it reachable.
        viewFabFullscreen.setOnClickListener(null);
        viewFabFullscreen = null;
        viewFabMapCenter.setOnClickListener(null);
        viewFabMapCenter = null;
        viewClParkingTime.setOnClickListener(null);
        viewClParkingTime = null;
        viewRlBack.setOnClickListener(null);
        viewRlBack = null;
        viewRlEdit.setOnClickListener(null);
        viewRlEdit = null;
        viewFabShare.setOnClickListener(null);
        viewFabShare = null;
        viewLlClickToCar.setOnClickListener(null);
        viewLlClickToCar = null;
    }
}
