/*
 * Connects a MainActivity to the views inside a given root view and routes their clicks back to
 * it. The constructor looks up each required view by resource id, casts it, and stores it in one
 * of the activity's fields. For five of those views it also attaches a debouncing click listener
 * that calls an activity method. unbind() must come after the constructor and may run only once:
 * it clears the activity's fields and detaches those five listeners.
 */
package com.fenvara.iparkpro.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iparkpro.R;
import com.fenvara.iparkpro.widget.CircleRingView;
import com.fenvara.iparkpro.widget.CustomRippleBackground;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() call is detected.
   */
  private MainActivity target;

  /**
   * Each view* field keeps a view that got a click listener, so unbind() can detach that listener
   * without looking the view up again.
   */
  private View viewIvMusic;

  private View viewIvShare;

  private View viewIvMap;

  private View viewRlClickTakeMeToCar;

  private View viewIvSettings;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // One local is reused for every view that needs both a field and a listener, because it must
    // be kept after the cast.
    View view;
    // The description text is only used in the exception the library throws when the id is not
    // found in the source view, so a missing view stops the constructor at that point.
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'mIvShare' and method 'onImageClick'");
    target.mIvShare = Utils.castView(view, R.id.iv_share, "field 'mIvShare'", ImageView.class);
    viewIvShare = view;
    // The listener passes the clicked view on, so the single onImageClick method has to tell the
    // share, music, map and settings icons apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music, "field 'mIvMusic' and method 'onImageClick'");
    target.mIvMusic = Utils.castView(view, R.id.iv_music, "field 'mIvMusic'", ImageView.class);
    viewIvMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map, "field 'mIvMap' and method 'onImageClick'");
    target.mIvMap = Utils.castView(view, R.id.iv_map, "field 'mIvMap'", ImageView.class);
    viewIvMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "field 'mIvSettings' and method 'onImageClick'");
    target.mIvSettings = Utils.castView(view, R.id.iv_settings, "field 'mIvSettings'", ImageView.class);
    viewIvSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    // Views without a listener are found and cast in one step and are not kept in a view* field,
    // since unbind() has nothing to detach from them.
    target.mRbRipple = Utils.findRequiredViewAsType(source, R.id.rb_ripple, "field 'mRbRipple'", CustomRippleBackground.class);
    target.mCrvRingView = Utils.findRequiredViewAsType(source, R.id.crv_ring_view, "field 'mCrvRingView'", CircleRingView.class);
    view = Utils.findRequiredView(source, R.id.rl_click_take_me_to_car, "field 'mRlClickTakeMeToCar' and method 'onTakeMeToCarClick'");
    target.mRlClickTakeMeToCar = Utils.castView(view, R.id.rl_click_take_me_to_car, "field 'mRlClickTakeMeToCar'", RelativeLayout.class);
    viewRlClickTakeMeToCar = view;
    // Unlike the icon handlers, onTakeMeToCarClick gets no view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTakeMeToCarClick();
      }
    });
    target.mTvTakeMeToCar = Utils.findRequiredViewAsType(source, R.id.tv_take_me_to_car, "field 'mTvTakeMeToCar'", TextView.class);
    target.mIvTakeMeToCar = Utils.findRequiredViewAsType(source, R.id.iv_take_me_to_car, "field 'mIvTakeMeToCar'", ImageView.class);
    target.mTvBluetoothState = Utils.findRequiredViewAsType(source, R.id.tv_bluetooth_state, "field 'mTvBluetoothState'", TextView.class);
    target.mRlContentBluetoothState = Utils.findRequiredViewAsType(source, R.id.rl_content_bluetooth_state, "field 'mRlContentBluetoothState'", RelativeLayout.class);
    // This layout is only assigned to a field; no listener is attached to it here.
    target.mRlClickBluetoothState = Utils.findRequiredViewAsType(source, R.id.rl_click_bluetooth_state, "field 'mRlClickBluetoothState'", RelativeLayout.class);
    target.mIvBluetoothState = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth_state, "field 'mIvBluetoothState'", ImageView.class);
    target.mIvBluetooth = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth, "field 'mIvBluetooth'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work, so a
    // repeated call fails at the null check below.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvShare = null;
    target.mIvMusic = null;
    target.mIvMap = null;
    target.mIvSettings = null;
    target.mRbRipple = null;
    target.mCrvRingView = null;
    target.mRlClickTakeMeToCar = null;
    target.mTvTakeMeToCar = null;
    target.mIvTakeMeToCar = null;
    target.mTvBluetoothState = null;
    target.mRlContentBluetoothState = null;
    target.mRlClickBluetoothState = null;
    target.mIvBluetoothState = null;
    target.mIvBluetooth = null;

    // Each listener captures the activity, so removing it stops the view from keeping a reference
    // to the activity after unbinding.
    viewIvShare.setOnClickListener(null);
    viewIvShare = null;
    viewIvMusic.setOnClickListener(null);
    viewIvMusic = null;
    viewIvMap.setOnClickListener(null);
    viewIvMap = null;
    viewIvSettings.setOnClickListener(null);
    viewIvSettings = null;
    viewRlClickTakeMeToCar.setOnClickListener(null);
    viewRlClickTakeMeToCar = null;
  }
}
