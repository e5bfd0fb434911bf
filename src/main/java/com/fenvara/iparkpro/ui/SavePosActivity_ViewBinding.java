/*
 * Wires views from a SavePosActivity layout into the activity's fields and routes their clicks to
 * its handler methods, then undoes both in unbind. The constructor looks up each view by id in the
 * given root view. Where the activity keeps a typed field, it casts the view, and it attaches
 * click listeners that call onFloatBtnClick, onBackClick, onChoosePhotoClick or onSaveClick. The
 * clickable views are kept in private fields so unbind can detach their listeners. unbind works
 * once after construction, and a second call throws.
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

public class SavePosActivity_ViewBinding implements Unbinder {
  private SavePosActivity target;

  /**
   * Each clickable view is held here only so unbind can remove its listener. The back, photo and
   * save views get no field on the activity.
   */
  private View viewFabFullscreen;

  private View viewFabMapCenter;

  private View viewBack;

  private View viewChoosePhoto;

  private View viewSave;

  public SavePosActivity_ViewBinding(final SavePosActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required, so a missing id throws, and the quoted string names the field or
    // method in that error.
    target.mMoclMapContent = Utils.findRequiredViewAsType(source, R.id.mocl_map_content, "field 'mMoclMapContent'", MapOffsetConstrainLayout.class);
    target.mViewOperationContent = Utils.findRequiredViewAsType(source, R.id.view_operation_content, "field 'mViewOperationContent'", RelativeLayout.class);
    // Both floating buttons call the same onFloatBtnClick, so that handler must tell them apart by
    // the view passed in.
    view = Utils.findRequiredView(source, R.id.fab_fullscreen, "field 'mFabFullscreen' and method 'onFloatBtnClick'");
    target.mFabFullscreen = Utils.castView(view, R.id.fab_fullscreen, "field 'mFabFullscreen'", FloatingActionButton.class);
    viewFabFullscreen = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFloatBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_map_center, "field 'mFabMapCenter' and method 'onFloatBtnClick'");
    target.mFabMapCenter = Utils.castView(view, R.id.fab_map_center, "field 'mFabMapCenter'", FloatingActionButton.class);
    viewFabMapCenter = view;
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
    // The back, photo and save views are looked up only to attach listeners, and their handlers
    // take no view argument.
    view = Utils.findRequiredView(source, R.id.rl_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_choose_photo, "method 'onChoosePhotoClick'");
    viewChoosePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChoosePhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_save, "method 'onSaveClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    SavePosActivity target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind fail here instead of
    // touching the views again.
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

    // Each anonymous listener holds the activity, so removing them stops the views from keeping it
    // reachable after unbind.
    viewFabFullscreen.setOnClickListener(null);
    viewFabFullscreen = null;
    viewFabMapCenter.setOnClickListener(null);
    viewFabMapCenter = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewChoosePhoto.setOnClickListener(null);
    viewChoosePhoto = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
