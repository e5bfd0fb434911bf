/*
 * Records where the user parked: the spot on an AMap map, an optional photo and an optional floor
 * label, stored in the bound device's LastPosInfo. The "START_MODE_KEY" extra picks a mode:
 * new-position shows a pin at the stored coordinates, while edit-position overlays a centre pin
 * and saves the map's camera centre as the new spot. A photo comes from the camera or the gallery,
 * is kept in the app's external pictures directory, and each success is followed by a floor
 * picker. Saving writes the photo file name, floor and, in edit mode, the coordinates back through
 * DeviceRepository. Every exit goes through finish(), which may open the to-car screen first.
 */
package com.fenvara.iparkpro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iparkpro.R;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.LastPosInfo;
import com.fenvara.iparkpro.ui.base.BaseCheckActivity;
import com.fenvara.iparkpro.ui.picker.PickerTextItem;
import com.fenvara.iparkpro.util.AnimationCallbacks;
import com.fenvara.iparkpro.util.BitmapUtils;
import com.fenvara.iparkpro.util.LayoutChangeListener;
import com.fenvara.iparkpro.util.UriPathResolver;
import com.fenvara.iparkpro.widget.ActionCallback;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.fenvara.iparkpro.widget.MarkerUtils;
import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavePosActivity extends BaseCheckActivity implements AMap.OnMapLoadedListener {
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 3004;
    private static final int REQUEST_IMAGE_PICK = 3012;

    @BindView(R.id.tv_position_mode)
    TextView mTvPositionMode;
    @BindView(R.id.iv_edit_position)
    ImageView mIvEditPosition;
    @BindView(R.id.fab_fullscreen)
    FloatingActionButton mFabFullscreen;
    @BindView(R.id.fab_map_center)
    FloatingActionButton mFabMapCenter;
    @BindView(R.id.view_operation_content)
    RelativeLayout mViewOperationContent;
    @BindView(R.id.iv_take_photo)
    ImageView mIvTakePhoto;
    @BindView(R.id.tv_floor)
    TextView mTvFloor;
    @BindView(R.id.mocl_map_content)
    MapOffsetConstrainLayout mMoclMapContent;
    /**
     * True while the panel and floating buttons are slid away; each fullscreen click flips it and
     * picks hidePanels or showPanels, so the two calls always alternate.
     */
    private boolean isFullscreen;
    private MapView mapView;
    private AMap aMap;
    private String startMode;
    /**
     * The photo that will be saved: only its last path segment is stored, and initView rebuilds it
     * as a file in the pictures directory.
     */
    private Uri photoUri;
    /**
     * Target of a pending camera capture; it becomes photoUri only when the camera reports
     * RESULT_OK, so a cancelled capture leaves the current photo in place.
     */
    private Uri cameraPhotoUri;
    private MediaPlayer mediaPlayer;
    /**
     * Set only in edit mode when the "GPS_BAD" extra is true; finish() then opens the to-car
     * screen as well.
     */
    private boolean gpsBad;
    private final float defaultZoom = 17.f;
    /**
     * Floor label that saveLastPosition stores; null or empty hides the floor text.
     */
    private String floor;

    /**
     * Resolves a bare file name against the pictures directory; saved names and loaded photos both
     * go through it.
     */
    private File getPictureFile(String fileName) {
        return new File(getPicturesDir(), fileName);
    }

    /**
     * A null bitmap hides the photo with INVISIBLE, so the view keeps its space in the layout.
     */
    private void showPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
            mIvTakePhoto.setImageBitmap(bitmap);
        } else {
            mIvTakePhoto.setVisibility(View.INVISIBLE);
        }
    }

    interface OnFloorSelectListener {
        void onSelect(String floor);
    }

    /**
     * Order matters: initMap must run first because the later steps call aMap. The layout listener
     * is added before the early returns, so the map offset is still reset when no device or
     * LastPosInfo exists.
     */
    private void initView(Bundle savedInstanceState) {
        //init map view
        initMap(savedInstanceState);

        // Any relayout of the operation panel creates a fresh PanelAnimator, which measures the
        // new panel height and snaps the map back into place.
        mViewOperationContent.addOnLayoutChangeListener((LayoutChangeListener) changed -> onOperationLayoutChanged(changed));

        // Without a bound device or its LastPosInfo, the map shows only the default view: no
        // camera move, pin, photo or floor.
        DeviceIPark bindDevice = DeviceRepository.getInstance().getDevice();
        if (bindDevice == null) {
            Timber.e("initView: getBindDevice=null");
            return;
        }

        LastPosInfo lastPosInfo = bindDevice.getLastPosInfo();
        if (lastPosInfo == null) {
            Timber.e("initView: lastPosInfo=null");
            return;
        }

        //init the init position of map
        LatLng myLatLng = new LatLng(MyApplication.getInstance().getLocationProvider().getLatitude(),
                MyApplication.getInstance().getLocationProvider().getLongitude());

        // The camera always starts on the device's current location at zoom 17, even in
        // new-position mode, where the pin sits at the stored spot.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, defaultZoom));

        // Only new-position mode adds a map marker; edit mode relies on the fixed centre pin image
        // set up in onCreate.
        if (startMode.compareTo("START_MODE_VALUE_NEW_POSITION") == 0) {
            LatLng lastLatLng = new LatLng(lastPosInfo.getLastLatitude(), lastPosInfo.getLastLongitude());

            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(MarkerUtils.createMarkerBitmap(this,
                            R.drawable.ic_map_pin))).position(lastLatLng);
            aMap.addMarker(markerOptions);
        }

        // A stored file name is resolved in the pictures directory. The floor is restored only
        // when the bitmap loads, so an IOException leaves floor null, and saving then clears the
        // stored floor.
        String fileName = lastPosInfo.getLastPhotoFileName();
        Timber.d("initView: fileName=%s", fileName);
        if (fileName != null) {
            // photoUri is set before loading, so it keeps pointing at the stored file even if
            // loading fails.
            photoUri = Uri.fromFile(getPictureFile(fileName));
            try {
                showPhoto(BitmapUtils.loadBitmap(this, Uri.fromFile(getPictureFile(photoUri.getLastPathSegment()))));
                setFloor(lastPosInfo.getLastFloor());
            } catch (IOException e) {
                e.printStackTrace();
                Timber.e(e, "initView: FileNotFoundException");
            }
        }
    }

    /**
     * Builds a one-column picker over nine fixed labels and passes the chosen label to the
     * listener; a null listener turns a confirm into a no-op.
     */
    private void showFloorPicker(OnFloorSelectListener onFloorSelectListener) {
        List<PickerTextItem> optionsItems = new ArrayList<>();
        String[] selections = new String[]{"L3", "L2", "L1", "G", "B1", "B2", "B3", "B4", "B5"};
        for (String s : selections) {
            optionsItems.add(new PickerTextItem(s));
        }

        // options1 indexes the labels list directly; for example, index 0 yields "L3" and index 8
        // yields "B5".
        OptionsPickerView<PickerTextItem> levelOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            if (onFloorSelectListener != null) {
                String floor = optionsItems.get(options1).getPickerViewText();
                onFloorSelectListener.onSelect(floor);
            }
        }).setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(3)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(0xFAC8C8C8)
                .setTitleColor(getResources().getColor(R.color.colorPrimary))
                .setCancelColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.ok))
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0)
                .setOptionsSelectChangeListener((options1, option2, options3) -> {
                    Timber.d("onOptionsSelectChanged: options1=%s, options2=%s, options3=%s", options1, option2, options3);
                }).build();
        levelOptions.setPicker(optionsItems);
        levelOptions.show();
    }

    /**
     * A false flag does nothing; only a real change resets the map offset.
     */
    private void onOperationLayoutChanged(boolean onLayoutChanged) {
        if (onLayoutChanged) {
            Timber.d("initView: OnLayoutChangeListener mRlOperationContent.height=%d", mViewOperationContent.getHeight());
            new PanelAnimator().resetMapPosition();
        }
    }

    /**
     * Index 0 opens the camera and index 1 the gallery, matching the order of the two-item dialog;
     * any other index is ignored.
     */
    private void onPhotoSourceChosen(DialogInterface dialog, int which) {
        if (which == 0) {
            takePhoto();
        } else if (which == 1) {
            pickPhoto();
        }
    }

    // Slides the bottom operation panel and the floating buttons out of and back into view
    private class PanelAnimator {
        /**
         * Map slides run between 0 and -getOffset() and keep their end state through setFillAfter.
         * mapSlideDown leaves the map content shifted up by the offset while the panels are shown,
         * and mapSlideUp brings it back to 0 for fullscreen.
         */
        private TranslateAnimation mapSlideUp = new TranslateAnimation(0.0f, 0.0f, -mMoclMapContent.getOffset(), 0.0f);
        private TranslateAnimation operationSlideDown;
        private TranslateAnimation mapSlideDown;
        private TranslateAnimation operationSlideUp;

        /**
         * All four animations are built from the heights at construction time, which is why
         * callers create a new PanelAnimator for each use instead of keeping one.
         */
        PanelAnimator() {
            mapSlideUp.setInterpolator(new DecelerateInterpolator());
            long animTime = 350;
            mapSlideUp.setDuration(animTime);
            mapSlideUp.setFillAfter(true);
            mapSlideUp.setAnimationListener((AnimationCallbacks) animation -> {
            });
            // Distance the panel and both buttons travel: panel height plus ConvertUtils.dp2px(18.0f). For
            // example, 200 + 54.0 gives 254.0, truncated to 254 for offsetTopAndBottom.
            float itemHeight = (float) (mViewOperationContent.getHeight() + ConvertUtils.dp2px(18.0f));
            // The panel and buttons have no fill-after, so their callback shifts the real views by
            // the same distance with offsetTopAndBottom to keep them where the animation moved
            // them.
            operationSlideDown = new TranslateAnimation(0.0f, 0.0f, 0.0f, itemHeight);
            operationSlideDown.setInterpolator(new DecelerateInterpolator());
            operationSlideDown.setDuration(animTime);
            // Because one animation object is started on three views, the callback offsets the
            // panel and both buttons together and keeps them aligned.
            operationSlideDown.setAnimationListener((AnimationCallbacks) animation -> {
                mViewOperationContent.setVisibility(View.VISIBLE);
                mViewOperationContent.offsetTopAndBottom((int) itemHeight);
                mFabFullscreen.offsetTopAndBottom((int) itemHeight);
                mFabMapCenter.offsetTopAndBottom((int) itemHeight);
            });
            // Runs opposite to mapSlideUp; resetMapPosition also uses it with zero duration to
            // jump straight to the shown-panels offset.
            mapSlideDown = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mMoclMapContent.getOffset());
            mapSlideDown.setInterpolator(new DecelerateInterpolator());
            mapSlideDown.setDuration(animTime);
            mapSlideDown.setFillAfter(true);
            mapSlideDown.setAnimationListener((AnimationCallbacks) animation -> {
            });
            // Starts one item height below and ends at 0, so it reverses operationSlideDown. Its
            // callback subtracts the same itemHeight, and a hide followed by a show therefore
            // leaves a net offset of zero.
            operationSlideUp = new TranslateAnimation(0.0f, 0.0f, (float) (mViewOperationContent.getHeight() + ConvertUtils.dp2px(18.0f)), 0.0f);
            operationSlideUp.setInterpolator(new DecelerateInterpolator());
            operationSlideUp.setDuration(animTime);
            operationSlideUp.setAnimationListener((AnimationCallbacks) animation -> {
                mViewOperationContent.setVisibility(View.VISIBLE);
                mViewOperationContent.offsetTopAndBottom(-(int) itemHeight);
                mFabFullscreen.offsetTopAndBottom(-(int) itemHeight);
                mFabMapCenter.offsetTopAndBottom(-(int) itemHeight);
            });
            operationSlideUp.startNow();
        }

        /**
         * Slides the panel and both buttons down off screen while the map content moves from
         * -offset to 0.
         */
        void hidePanels() {
            mMoclMapContent.getMapContent().startAnimation(mapSlideUp);
            mViewOperationContent.startAnimation(operationSlideDown);
            mFabFullscreen.startAnimation(operationSlideDown);
            mFabMapCenter.startAnimation(operationSlideDown);
        }

        /**
         * Moves the map content back up by the offset and slides the panel and buttons into view.
         */
        void showPanels() {
            mMoclMapContent.getMapContent().startAnimation(mapSlideDown);
            mViewOperationContent.startAnimation(operationSlideUp);
            mFabFullscreen.startAnimation(operationSlideUp);
            mFabMapCenter.startAnimation(operationSlideUp);
        }

        /**
         * Zero duration makes the fill-after offset take effect at once, so after a relayout the
         * map rests in its shown-panels position without visible motion.
         */
        void resetMapPosition() {
            mapSlideDown.setDuration(0);
            mMoclMapContent.getMapContent().startAnimation(mapSlideDown);
        }
    }

    /**
     * The MapView must receive onCreate with the saved state before getMap is used; onResume,
     * onPause and onDestroy below forward the rest of its lifecycle.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);

        //init the map user visible
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in location button is turned off; the fab_map_center button recentres the map
        // through cameraController instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_point));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        // The location dot refreshes every 1500 ms; it has a custom icon, no stroke and a
        // transparent accuracy circle.
        myLocationStyle.interval(1500);
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Only updates the label; setFloor also records the value that saveLastPosition stores.
     */
    private void showFloor(String selectedFloor) {
        if (selectedFloor != null && !selectedFloor.isEmpty()) {
            mTvFloor.setVisibility(View.VISIBLE);
            mTvFloor.setText(selectedFloor);
        } else {
            mTvFloor.setVisibility(View.GONE);
        }
    }

    private void setFloor(String selectedFloor) {
        floor = selectedFloor;
        showFloor(selectedFloor);
    }

    /**
     * Both buttons end in finish(), so the to-car navigation in finish() runs whether or not the
     * user saves.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_parking_position)
                .setMessage(R.string.save_parking_position_prompt)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    saveLastPosition();
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> finish())
                .show();
    }

    /**
     * Nothing is written without a bound device. When LastPosInfo is missing, the error is logged
     * and the activity still finishes from its caller.
     */
    private void saveLastPosition() {
        DeviceIPark bindDevice = DeviceRepository.getInstance().getDevice();
        if (bindDevice != null) {
            LastPosInfo lastPosInfo = bindDevice.getLastPosInfo();
            if (lastPosInfo != null) {
                // Stores only the file name; a null photoUri clears the stored photo, so a removed
                // photo stays removed after saving.
                lastPosInfo.setLastPhotoFileName(photoUri != null ? photoUri.getLastPathSegment() : null);
                lastPosInfo.setLastFloor(floor);
                // Only edit mode overwrites the coordinates, using the camera target under the
                // fixed centre pin, and only edit mode reports RESULT_OK to the caller.
                if (startMode.compareTo("START_MODE_VALUE_EDIT_POSITION") == 0) {
                    CameraPosition cameraPosition = aMap.getCameraPosition();
                    LatLng centerPos = cameraPosition.target;
                    lastPosInfo.setEditPosition(centerPos.latitude, centerPos.longitude);
                    setResult(RESULT_OK);
                }

                // Writes the changed device back; the LastPosInfo changes above reach storage only
                // through this call.
                DeviceRepository.getInstance().setDevice(bindDevice);
            } else {
                Timber.e("onSaveClick: lastPosInfo=null");
            }
        }
    }

    /**
     * Does nothing when no camera app can handle the intent or the image file cannot be created.
     */
    private void takePhoto() {
        Intent cameraIntent;

        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            //Create the File where the photo should go
            File photoFile = createImageFile();
            //Continue only if the File was successfully created
            if (photoFile != null) {
                // photoUri takes the camera's file only once a photo was taken.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraPhotoUri = FileProvider.getUriForFile(this, "com.iparkpro.fileprovider", photoFile);
                } else {
                    cameraPhotoUri = Uri.fromFile(photoFile);
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void pickPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, REQUEST_IMAGE_PICK);
    }

    /**
     * Returns null when the file cannot be created, and takePhoto then stops.
     */
    private File createImageFile() {
        //Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getPicturesDir();
        File image = null;
        try {
            // createTempFile adds a unique number between the prefix and ".jpg", so two captures
            // in the same second still get different files.
            image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * App-specific external storage; every stored photo name is resolved against this directory.
     */
    private File getPicturesDir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Releases any earlier player first, so at most one player exists; prepare() is synchronous,
     * so start() follows directly on success.
     */
    private void playGpsBadSound() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep);
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Timber.e(e, "playGpsBadSound: start");
        }
    }

    /**
     * Nulling the field lets the next playGpsBadSound and onDestroy tell that no player is held.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, "playGpsBadSound: release");
            }
        }
    }

    /**
     * Stops the map and frees the beep player along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }

        releasePlayer();
    }

    /**
     * The session counts as valid only when MapHelper names this exact class as the save-position
     * screen.
     */
    @Override
    protected boolean isSessionValid() {
        return MapHelper.getSavePosClass() == getClass();
    }

    @OnClick(R.id.rl_back)
    public void onBackClick() {
        showExitDialog();
    }

    /**
     * Saves without asking, unlike the back button, which confirms through showExitDialog.
     */
    @OnClick(R.id.ll_save)
    public void onSaveClick() {
        saveLastPosition();
        finish();
    }

    /**
     * fab_map_center recentres on the current fix; fab_fullscreen toggles the panels, and a new
     * PanelAnimator picks up the current panel height each time.
     */
    @OnClick({R.id.fab_fullscreen, R.id.fab_map_center})
    public void onFloatBtnClick(View view) {
        switch (view.getId()) {
            case R.id.fab_map_center:
                cameraController.onAction();
                break;
            case R.id.fab_fullscreen:
                if (!isFullscreen) {
                    new PanelAnimator().hidePanels();
                    isFullscreen = true;
                } else {
                    new PanelAnimator().showPanels();
                    isFullscreen = false;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Other request codes and any non-OK result change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                photoUri = cameraPhotoUri;
                // The file URI is rebuilt from the last path segment, so the same file in the
                // pictures directory is read whether cameraPhotoUri holds a content or a file URI.
                showPhoto(BitmapUtils.loadBitmap(this, Uri.fromFile(getPictureFile(photoUri.getLastPathSegment()))));
                showFloorPicker(this::setFloor);
            } catch (IOException e) {
                e.printStackTrace();
                Timber.e(e, "onActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode);
            }
        } else if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
            if (data == null) {
                Timber.e("onActivityResult: requestCode=%d, resultCode=%d data=null!", requestCode, resultCode);
            } else {
                try {
                    // Every failure in this block (no data URI, no path, failed copy, unreadable
                    // bitmap) is logged. The earlier photo stays shown, but photoUri stays
                    // unchanged only if the failure comes before the assignment below.
                    Uri srcUri = data.getData();
                    if (srcUri == null) {
                        throw new NullPointerException("onActivityResult: data.getData()= null");
                    }

                    String srcPath = UriPathResolver.getPath(this, srcUri);
                    File srcFile = new File(srcPath);
                    // Picked images always go to the same fixed name, so each pick overwrites the
                    // previous copy and the gallery original is never referenced afterwards.
                    File destFile = getPictureFile("pick_image_only_one");
                    boolean result = FileUtils.copy(srcFile, destFile);
                    if (!result) {
                        throw new IOException("onActivityResult: copy error!");
                    }

                    // Assigned only after a successful copy; if loading then fails, the new file
                    // is still the one that gets saved.
                    photoUri = Uri.fromFile(destFile);
                    showPhoto(BitmapUtils.loadBitmap(this, photoUri));
                    showFloorPicker(this::setFloor);
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e, "onActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode);
                }
            }
        }
    }

    /**
     * With a photo present, a third "remove" item is offered; without one, the choice is routed
     * through onPhotoSourceChosen.
     */
    @OnClick(R.id.ll_choose_photo)
    public void onChoosePhotoClick() {
        AlertDialog.Builder alertDialogBuilder;
        DialogInterface.OnClickListener negListener;
        if (photoUri != null) {
            alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.take_photo)
                    .setItems(new String[]{getResources().getString(R.string.camera),
                                    getResources().getString(R.string.photo_library),
                                    getResources().getString(R.string.remove_photo)},
                            (dialogInterface, i) -> {
                                if (i == 0) {
                                    takePhoto();
                                } else if (i == 1) {
                                    pickPhoto();
                                } else if (i == 2) {
                                    showPhoto(null);
                                    showFloor(null);
                                    // Removal only clears state in memory; the stored photo and
                                    // floor change only when saveLastPosition runs.
                                    photoUri = null;
                                    floor = null;
                                }
                            });
            negListener = (dialog, which) -> dialog.dismiss();
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.take_photo)
                    .setItems(new String[]{getResources().getString(R.string.camera),
                                    getResources().getString(R.string.photo_library)},
                            (dialogInterface, i) -> onPhotoSourceChosen(dialogInterface, i));
            negListener = (dialog, which) -> dialog.dismiss();
        }

        alertDialogBuilder
                .setNegativeButton(R.string.cancel, negListener)
                .show();
    }

    /**
     * ButterKnife.bind must run before the start-mode handling below touches the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pos);
        ButterKnife.bind(this);
        // The camera's file outlives a recreation while the camera app is open.
        if (savedInstanceState != null) {
            cameraPhotoUri = savedInstanceState.getParcelable("CAMERA_PHOTO_URI");
        }

        BarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.titlebar), false);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.layout_content));
        BarUtils.setStatusBarLightMode(this, true);

        // A missing extras bundle, a missing key (read as "") or an unknown value all leave this
        // false and make onCreate throw.
        boolean startModeSet = false;
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            startMode = extrasBundle.getString("START_MODE_KEY", "");
            if (startMode.compareTo("START_MODE_VALUE_NEW_POSITION") == 0) {
                startModeSet = true;
                mTvPositionMode.setText(R.string.has_been_set_position);
                mIvEditPosition.setVisibility(View.INVISIBLE);
            } else if (startMode.compareTo("START_MODE_VALUE_EDIT_POSITION") == 0) {
                startModeSet = true;
                mTvPositionMode.setText(R.string.reset_position);
                mIvEditPosition.setVisibility(View.VISIBLE);
                Bitmap markerBitmap = MarkerUtils.createMarkerBitmap(this, R.drawable.ic_map_pin_center);
                mIvEditPosition.setImageBitmap(markerBitmap);
                // With a poor GPS fix in edit mode, a beep plays and a prompt asks the user to
                // place the spot by hand; gpsBad then also changes where finish() leads.
                if (extrasBundle.getBoolean("GPS_BAD")) {
                    gpsBad = true;
                    playGpsBadSound();
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.gps_accuracy_bad_prompt)
                            .setPositiveButton(R.string.gps_ok, (dialogInterface, i) -> dialogInterface.dismiss())
                            .show();
                }
            }
        }

        if (!startModeSet) {
            throw new RuntimeException("SavePosActivity: please set START_MODE_KEY");
        }

        // Runs last because initView reads startMode to decide whether to add the pin.
        initView(savedInstanceState);
    }

    /**
     * Keeps a pending camera target across recreation so the capture result can still be matched
     * to its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CAMERA_PHOTO_URI", cameraPhotoUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }
    }

    /**
     * A fix of exactly (0, 0) is treated as no location: the camera zooms out to level 0 there
     * instead of to zoom 17.
     */
    private ActionCallback cameraController = new ActionCallback() {
        @Override
        public void onAction() {
            double latitude = MyApplication.getInstance().getLocationProvider().getLatitude();
            double longitude = MyApplication.getInstance().getLocationProvider().getLongitude();
            if (latitude == 0 && longitude == 0) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
            } else {
                // 默认缩放值
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), defaultZoom));
            }
        }
    };

    @Override
    public void onMapLoaded() {
    }

    /**
     * Every exit path ends here: save, both exit dialog buttons and the back button through the
     * dialog.
     */
    @Override
    public void finish() {
        Intent toCarIntent;
        // New-position mode always continues to the to-car screen; edit mode does so only when
        // gpsBad is set.
        if ("START_MODE_VALUE_NEW_POSITION".compareTo(startMode) == 0) {
            Class<?> cls = MapHelper.getToCarClass();
            toCarIntent = new Intent(this, cls);
            startActivity(toCarIntent);
        } else if ("START_MODE_VALUE_EDIT_POSITION".compareTo(startMode) == 0
                && gpsBad) {
            Class<?> cls = MapHelper.getToCarClass();
            toCarIntent = new Intent(this, cls);
            startActivity(toCarIntent);
        }

        // The superclass finish() runs after any startActivity call, so the to-car screen is
        // started before this activity closes.
        super.finish();
    }
}
