/*
 * Records or adjusts the saved parking position on a Google map, with an optional photo and floor
 * label. onCreate reads a start mode from the launching intent, either new position or edit
 * position, and throws if neither is given. onMapReady then centers the camera on the current
 * location, marks the stored position in new mode, and restores any saved photo and floor from the
 * repository's LastPosInfo. Photo and floor changes go through dialogs, camera or gallery results
 * and a floor picker, and land in the photoUri and floor fields. savePosition writes these back,
 * adding the camera target in edit mode, and finish routes on to the to-car screen, while
 * PanelAnimator slides the map and bottom panel for the fullscreen toggle.
 */
package com.fenvara.iparkpro.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The embedded MapView does not follow the activity lifecycle by itself, so each lifecycle
 * callback below forwards to it by hand.
 */
public class SavePosGoogleActivity extends  BaseCheckActivity implements OnMapReadyCallback {

    @BindView(R.id.iv_edit_position)
    ImageView mIvEditPosition;
    @BindView(R.id.tv_position_mode)
    TextView mTvPositionMode;
    @BindView(R.id.iv_take_photo)
    ImageView mIvTakePhoto;
    @BindView(R.id.tv_floor)
    TextView mTvFloor;
    @BindView(R.id.view_operation_content)
    RelativeLayout mViewOperationContent;

    @BindView(R.id.fab_fullscreen)
    FloatingActionButton mFabFullscreen;
    @BindView(R.id.fab_map_center)
    FloatingActionButton mFabMapCenter;
    @BindView(R.id.mocl_map_content)
    MapOffsetConstrainLayout mMoclMapContent;
    /**
     * Assigned in initMapView, which onCreate reaches before any later lifecycle callback that
     * forwards to it, because onCreate either reaches initLayout or throws.
     */
    private MapView mapView;
    /**
     * Stays null until onMapReady runs, so code reachable from buttons or dialogs checks it before
     * use.
     */
    private GoogleMap googleMap;
    //enter save pos activity mode
    private String startMode;
    //photo file uri
    private Uri photoUri;
    //camera output file uri, taken as photoUri once a photo was taken
    private Uri cameraPhotoUri;
    //pick floor
    private String floor;
    //map fullscreen mode
    private boolean fullscreen;
    /**
     * Used both for the first camera move in onMapReady and for the center button, so the two
     * views match.
     */
    private final float defaultZoom= 17;
    /**
     * Holds only the GPS warning beep; a previous player is released before a new one is made, and
     * again in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    //gps is bad when start save pos
    private boolean gpsBad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_pos_google);
        // Binding must come before any use of the annotated views below, which are null until
        // then.
        ButterKnife.bind(this);
        boolean startModeVerified=false;
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.titlebar),false);
        // Moves the content below the status bar so it is not drawn under the colored bar set just
        // above.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.layout_content));
        BarUtils.setStatusBarLightMode(this,true);
        Bundle extra=getIntent().getExtras();
        if (extra != null) {
            // The empty default keeps startMode non-null, so a missing key falls through both
            // comparisons to the exception below instead of failing inside compareTo.
            startMode=extra.getString("START_MODE_KEY","");
            if(startMode.compareTo("START_MODE_VALUE_NEW_POSITION") == 0){
                mTvPositionMode.setText(R.string.has_been_set_position);
                // In new mode the center pin is hidden, because the stored position is shown as a
                // map marker added in onMapReady instead.
                mIvEditPosition.setVisibility(View.INVISIBLE);
                startModeVerified=true;//start mode verified
            }
            else if(startMode.compareTo("START_MODE_VALUE_EDIT_POSITION") == 0){
                mTvPositionMode.setText(R.string.reset_position);
                // In edit mode a fixed pin over the map marks the camera center, and savePosition
                // takes that center as the new position.
                mIvEditPosition.setVisibility(View.VISIBLE);
                Bitmap bitmap=MarkerUtils.createMarkerBitmap(this, R.drawable.ic_map_pin_center);
                mIvEditPosition.setImageBitmap(bitmap);
                // A missing GPS_BAD extra reads as false; when true, gpsBad also makes finish open
                // the to-car screen in edit mode.
                if(extra.getBoolean("GPS_BAD"))
                {
                    gpsBad=true;
                    playGpsBadSound();
                    new AlertDialog.Builder( this )
                            .setMessage( R.string.gps_accuracy_bad_prompt )
                            .setPositiveButton( R.string.gps_ok,SavePosGoogleActivity::dismissDialog )
                            .show();
                }
                startModeVerified=true;//start mode verified
            }
        }
        // Reached when extras are absent or START_MODE_KEY matches neither value, for example an
        // empty string.
        if(!startModeVerified )
            throw new RuntimeException("SavePosGoogleActivity : please set START_MODE_KEY");
        // Runs after startMode is set, because onMapReady and savePosition compare it and would
        // fail on null.
        initLayout(savedInstanceState);
    }


    private void initLayout(Bundle savedInstanceState) {

        initMapView(savedInstanceState);
        // Each layout change reports a visible flag to onOperationLayoutChanged, which sets the
        // map to its starting offset.
        mViewOperationContent.addOnLayoutChangeListener((LayoutChangeListener) visible -> onOperationLayoutChanged(visible));
    }
    private void initMapView(Bundle savedInstanceState)
    {
        // Both values come back after recreation: the map's own state bundle and the camera output
        // URI that a pending camera result still needs.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            cameraPhotoUri = savedInstanceState.getParcelable("CAMERA_PHOTO_URI");
        }
        mapView = findViewById(R.id.map_view);
        // MapView needs onCreate before getMapAsync and before the lifecycle calls forwarded in
        // onStart and onResume.
        mapView.onCreate(mapViewBundle);
        // The map is delivered later through onMapReady, so nothing in onCreate may rely on
        // googleMap.
        mapView.getMapAsync(this);

    }
    private void onOperationLayoutChanged(boolean visible)
    {
        // A new PanelAnimator reads the panel's current height, and resetMapHide places the map
        // content at its shown-panel offset with no visible motion, matching fullscreen starting
        // as false.
        if(visible) {
            Timber.d("initView: OnLayoutChangeListener mRlOperationContent.height=%d",mViewOperationContent.getHeight());
            PanelAnimator animator=new PanelAnimator();
            animator.resetMapHide();
        }
    }
    /**
     * These indices match the order of the two-item list shown by onChoosePhotoClick when no photo
     * is set.
     */
    private final int PHOTO_SOURCE_ITEM_TAKE_PHOTO=0;
    private final int PHOTO_SOURCE_ITEM_PICK_PHOTO=1;
    private void onPhotoSourceSelected(DialogInterface dialog, int which) {
        if(which==PHOTO_SOURCE_ITEM_TAKE_PHOTO)
            takePhoto();
        else if(which==PHOTO_SOURCE_ITEM_PICK_PHOTO)
            pickPhoto();
    }
    /**
     * Static because it needs only the dialog; shared by every cancel button and the GPS prompt.
     */
    private  static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * These indices match the three-item list camera, library, remove; reordering that array means
     * changing these values.
     */
    private final int PHOTO_MENU_ITEM_TAKE_PHOTO=0;
    private final int PHOTO_MENU_ITEM_PICK_PHOTO=1;
    private final int PHOTO_MENU_ITEM_REMOVE=2;


    private void onPhotoOptionClicked(DialogInterface dialog, int which) {
        if(which==PHOTO_MENU_ITEM_TAKE_PHOTO)
            takePhoto();
        else if(which==PHOTO_MENU_ITEM_PICK_PHOTO) {
            pickPhoto();
        }
        else if(which==PHOTO_MENU_ITEM_REMOVE)
        {
            // Removing the photo also clears the floor, so a save afterwards writes a null file
            // name and a null floor.
            showPhotoPreview(null);
            showFloor(null);
            photoUri=null;
            floor=null;
        }
    }


    /**
     * Returns without a result when no camera app resolves the intent or the file could not be
     * created.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android N on, passing a file URI to another app throws
                // FileUriExposedException, so a FileProvider content URI is used, and its
                // authority must match the provider declared for the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraPhotoUri = FileProvider.getUriForFile(this,
                            "com.iparkpro.fileprovider",
                            photoFile);
                } else {
                    cameraPhotoUri = Uri.fromFile(photoFile);
                }
                // cameraPhotoUri is set before launching and kept across recreation, so
                // onActivityResult can find the captured file by its last path segment.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                // The result is handled under REQUEST_TAKE_PHOTO in onActivityResult.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
    private void pickPhoto()
    {
        // Opens the gallery for one image; the result is handled under
        // REQUEST_PICK_IMAGE_ONLY_ONE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE_ONLY_ONE);
    }


    /**
     * Every photo lives in this one pictures directory, so a bare file name is enough to rebuild
     * its path, which onMapReady and onActivityResult rely on.
     */
    private File getPhotoFile(String name)
    {
        return new File(getPictureDir(), name);
    }
    private File createImageFile() {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_"  ;
            File storageDir = getPictureDir();
            File image = null;
            try {
                 image = File.createTempFile(
                        imageFileName,  // prefix
                        ".jpg",         // suffix
                        storageDir      // directory
                );
            } catch (IOException e) {
                // On failure image stays null, and takePhoto then does not launch the camera.
                e.printStackTrace();
                // Error occurred while creating the File
            }
            return image;
    }

    private File getPictureDir() {
        // The app-specific external pictures directory, which needs no storage permission on
        // current Android versions and can be null when external storage is unavailable.
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }




    /**
     * setMyLocationEnabled throws SecurityException without fine location permission, so the
     * my-location layer is turned on only when permission is already granted; otherwise a request
     * is started and the method returns.
     */
    private void ensureLocationPermission() {
        //permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.permission(PermissionConstants.LOCATION).request();
            return;
        }
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }

    }

    private void playGpsBadSound() {
        // Releasing first keeps at most one player alive if the beep is triggered again.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        // An android.resource URI built from the package name and raw resource id lets MediaPlayer
        // read the bundled beep.
        Uri uri = Uri.parse("android.resource://"
                + getPackageName() + "/" + R.raw.beep);
        try {
            mediaPlayer.setDataSource(this, uri);
            // Synchronous prepare is used for the local resource, which is read from the app
            // package.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Timber.e(e,"playGpsBadSound: start");
        }
    }
    private void releaseMediaPlayer() {
        if(mediaPlayer != null) {
            try {
                // The field is cleared only after release returns normally.
                mediaPlayer.release ();
                mediaPlayer=null;
            }catch (Exception e)
            {
                e.printStackTrace();
                Timber.e(e,"playGpsBadSound: release");
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because ensureLocationPermission and the camera moves below use the field.
        this.googleMap=googleMap;
        ensureLocationPermission();
        Timber.i("onMapReady: %s", this.googleMap);
                    DeviceIPark deviceIPark= DeviceRepository.getInstance().getDevice();
                    if(deviceIPark!=null) {
                        LastPosInfo lastPosInfo=deviceIPark.getLastPosInfo();
                        if(lastPosInfo!=null) {
                            // The camera starts at the device's current location from the location
                            // provider, not at the stored parking position.
                            LatLng currentLatLng=new LatLng(MyApplication.getInstance().getLocationProvider().getLatitude(),MyApplication.getInstance().getLocationProvider().getLongitude());
                            if (this.googleMap == null) return;
                            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, defaultZoom));
                            // Only new mode draws the stored position as a marker; edit mode uses
                            // the fixed center pin instead.
                            if (startMode.compareTo("START_MODE_VALUE_NEW_POSITION") == 0) {
                                LatLng posLatLng = new LatLng(lastPosInfo.getLastLatitude(), lastPosInfo.getLastLongitude());
                                MarkerOptions markerOptions = new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(MarkerUtils.createMarkerBitmap(this, R.drawable.ic_map_pin)))
                                        .position(posLatLng);
                                this.googleMap.addMarker(markerOptions);
                            }

                            String fileName=lastPosInfo.getLastPhotoFileName();
                            Timber.d("initView: fileName=%s",fileName);
                            if(fileName!=null)
                            {
                                // For a stored name such as "photo.jpg", this builds a file URI
                                // under the pictures directory whose last path segment is again
                                // "photo.jpg", so a later save stores the same name.
                                photoUri=Uri.fromFile(getPhotoFile(fileName));
                                try {
                                    Bitmap bitmap= BitmapUtils.loadBitmap(SavePosGoogleActivity.this,Uri.fromFile(getPhotoFile(photoUri.getLastPathSegment())));
                                    showPhotoPreview(bitmap);
                                    // The floor is restored only after the photo loads; an
                                    // IOException skips both preview and floor.
                                    setSelectedFloor(lastPosInfo.getLastFloor());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Timber.e(e,"initView: FileNotFoundException");
                                }

                            }
                        }

                        else
                            Timber.e("initView: lastPosInfo=null");

                    }
                    else
                        Timber.e( "initView: getBindDevice=null");
    }

    private void showPhotoPreview(Bitmap bitmap)
    {
        // A null bitmap hides the preview with INVISIBLE, keeping its space in the layout, while
        // showFloor uses GONE.
        if(bitmap!=null) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
            mIvTakePhoto.setImageBitmap(bitmap);
        }
        else
            mIvTakePhoto.setVisibility(View.INVISIBLE);
    }
    private void showFloor(String floor)
    {
        // Null and empty both hide the label, so a cleared floor never shows as a blank tag.
        if(floor==null || floor.isEmpty())
            mTvFloor.setVisibility(View.GONE);
        else
        {
            mTvFloor.setVisibility(View.VISIBLE);
            mTvFloor.setText(floor);
        }
    }


    /**
     * Receives the floor label chosen in the picker.
     */
    interface OnSelectListener{
        void onSelect(String floor);
    }

    private void showFloorPicker(OnSelectListener listener)
    {
        final List<PickerTextItem> options1Items = new ArrayList<>();
        // Labels run top to bottom from L3 to B5, so setSelectOptions(3) below preselects "G".
        for(String s:new String[]{"L3","L2","L1","G","B1","B2","B3","B4","B5"})
            options1Items.add( new PickerTextItem(s) );

        // On confirm, the chosen index is mapped back to its label by onFloorPicked.
        OptionsPickerView<PickerTextItem> pvOptions = new OptionsPickerBuilder( this, (options1, option2, options3, v) -> onFloorPicked(listener, options1Items, options1, option2, options3, v) )
                .setContentTextSize( 20 )
                .setDividerColor( Color.LTGRAY )
                .setSelectOptions( 3 )
                .setBgColor( Color.WHITE )
                .setTitleBgColor( Color.parseColor( "#FAC8C8C8" ) )
                .setTitleColor( getResources().getColor( R.color.colorPrimary ) )
                .setCancelColor( getResources().getColor( R.color.colorPrimary ) )
                .setSubmitColor( getResources().getColor( R.color.colorPrimary ) )
                .setCancelText( getResources().getString( R.string.cancel ) )
                .setSubmitText( getResources().getString( R.string.ok ) )
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor( 0 )
                .setOptionsSelectChangeListener( SavePosGoogleActivity::logOptionsSelected )
                .build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }
    /**
     * options1 indexes the label list; for example index 4 gives "B1". A null listener drops the
     * choice.
     */
    private static void onFloorPicked(OnSelectListener listener, List<PickerTextItem> options1Items, int options1, int option2, int options3, View v) {
        if(listener != null) {
            String str=options1Items.get( options1 ).getPickerViewText();
            listener.onSelect(str);
        }
    }
    /**
     * Only logs scroll changes; the value is taken on confirm in onFloorPicked.
     */
    private static void logOptionsSelected(int options1, int option2, int options3) {
        Timber.d( "onOptionsSelectChanged: options1=%s, options2=%s, options3=%s", options1, option2, options3 );
    }


    /**
     * Keeps the saved floor field and the on-screen label in step.
     */
    private void setSelectedFloor(String floor) {
        this.floor=floor;
        showFloor(floor);
    }

    @OnClick
    public void onBackClick() {
        showExitDialog();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; every exit goes through the save prompt.
        showExitDialog();
    }
    /**
     * The negative button leaves without saving; both dialog buttons end in finish.
     */
    private void onExitCancelled(DialogInterface dialog, int which) {
        finish();
    }
    private void saveAndExit(DialogInterface dialog, int which) {
        // Saving runs before finish, so the repository is updated before finish opens the next
        // screen.
        savePosition();
        finish();
    }
    private void showExitDialog(){
        new AlertDialog.Builder( this )
        .setTitle( R.string.save_parking_position )
        .setMessage( R.string.save_parking_position_prompt )
        .setPositiveButton( R.string.ok, this::saveAndExit )
        .setNegativeButton( R.string.cancel,this::onExitCancelled )
        .show();
    }


    @OnClick
    public void onSaveClick()
    {
        // Same as confirming the exit prompt: save, then leave.
        savePosition();
        finish();
    }
    private void savePosition()
    {
        // Does nothing when there is no device or no LastPosInfo, apart from logging the latter
        // case.
        DeviceIPark deviceIPark= DeviceRepository.getInstance().getDevice();
        if(deviceIPark!=null){
            LastPosInfo lastPosInfo=deviceIPark.getLastPosInfo();
            if(lastPosInfo!=null){
                // Only the last path segment is stored, which onMapReady turns back into a path
                // through getPhotoFile.
                lastPosInfo.setLastPhotoFileName(photoUri!=null?photoUri.getLastPathSegment():null);
                lastPosInfo.setLastFloor(floor);
                // In edit mode the new position is the camera target under the fixed center pin,
                // and RESULT_OK is set only when the map exists; new mode keeps the stored
                // position and updates just photo and floor.
                if(startMode.compareTo("START_MODE_VALUE_EDIT_POSITION")==0)
                {
                    if (this.googleMap != null) {
                        LatLng latLng=this.googleMap.getCameraPosition().target;
                        lastPosInfo.setEditPosition(latLng.latitude,latLng.longitude);
                        setResult(RESULT_OK);
                    }
                }
                // The whole device object is written back, carrying the changed LastPosInfo.
                DeviceRepository.getInstance().setDevice(deviceIPark);
            }
            else
                Timber.e("onSaveClick: lastPosInfo=null");
        }
    }
    @OnClick
    public void onChoosePhotoClick()
    {
        // With a photo present the menu adds a remove item, so each menu has its own handler
        // matching its own indices.
        if (photoUri!=null) {
            new AlertDialog.Builder(this)
             .setTitle(R.string.take_photo)
             .setItems(new
                             String[]{getResources().getString(R.string.camera),getResources().getString(R.string.photo_library),getResources().getString(R.string.remove_photo)}
                     , this::onPhotoOptionClicked) .setNegativeButton(R.string.cancel,SavePosGoogleActivity::dismissDialog)
            .show();
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.take_photo)
                    .setItems(new String[]{getResources().getString(R.string.camera),getResources().getString(R.string.photo_library)}
                            , this::onPhotoSourceSelected) .setNegativeButton(R.string.cancel,SavePosGoogleActivity::dismissDialog)
                    .show();
        }

    }

    @OnClick
    public void onFloatBtnClick(View view)
    {
        // The fullscreen button toggles between hiding and showing the panels, with a new
        // PanelAnimator each time so distances use the current heights.
        switch (view.getId()) {
            case R.id.fab_fullscreen:
                PanelAnimator animator=new PanelAnimator();
                if(!fullscreen) {
                    animator.hidePanels();
                    fullscreen=true;
                }
                else {//panel showed
                    animator.showPanels();
                    fullscreen=false;
                }

                break;
            case R.id.fab_map_center:
                centerOnDeviceAction.onAction();
                break;
            default:break;
        }

    }

    private ActionCallback centerOnDeviceAction=new ActionCallback() {
        @Override
        public void onAction() {
            final double currentLatitude=MyApplication.getInstance().getLocationProvider().getLatitude();
            final double currentLongitude=MyApplication.getInstance().getLocationProvider().getLongitude();
            // A zero fix from the provider means no location yet, so the map zooms out to the
            // whole world at zoom 0 instead of zooming in on that point.
            if(currentLatitude == 0 && currentLongitude==0)//means didn't get lat/lng before
            {
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
                }
            }
            else
            {
                if (googleMap != null) {
                    // With a real fix, for example 48.85 and 2.35, the camera moves there at
                    // defaultZoom.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), defaultZoom));
                }
            }
        }
    };

    /**
     * The two codes tell the camera result apart from the gallery result in onActivityResult, so
     * they must differ.
     */
    private final int REQUEST_TAKE_PHOTO=3004;
    private final int REQUEST_PICK_IMAGE_ONLY_ONE=3012;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO://take photo from camera
                try {
                    // A cancelled camera result leaves the previous photo unchanged.
                    if (resultCode == RESULT_OK) {
                        // This relies on cameraPhotoUri having been set in takePhoto before the
                        // camera was launched.
                        photoUri = cameraPhotoUri;
                        // The bitmap is loaded from the pictures directory by the file's last path
                        // segment, the same path the camera wrote to.
                        Bitmap bitmap= BitmapUtils.loadBitmap(SavePosGoogleActivity.this,Uri.fromFile(getPhotoFile(photoUri.getLastPathSegment())));
                        showPhotoPreview(bitmap);
                        // Each new photo is followed by the floor picker, whose choice goes to
                        // setSelectedFloor.
                        showFloorPicker(this::setSelectedFloor);
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    Timber.e(e,"onActivityResult: requestCode=%d, resultCode=%d", requestCode,resultCode);
                }
                break;
            case REQUEST_PICK_IMAGE_ONLY_ONE://choose from Album
                try {
                    if (resultCode == RESULT_OK) {
                        if(data==null)
                        {
                            Timber.e("onActivityResult: requestCode=%d, resultCode=%d data=null!",requestCode, resultCode);
                            return ;
                        }
                        // A null data URI and a failed copy are both thrown into the catch below,
                        // which logs them and leaves the photo unchanged.
                        Uri uri=data.getData();
                        if (null == uri)
                            throw new NullPointerException("onActivityResult: data.getData()= null");
                        // The picked content URI is resolved to a file path so it can be copied
                        // with plain File operations.
                        String path = UriPathResolver.getPath(this, uri);
                        File src=new File(path);
                        // Every picked image is copied to the same fixed name, replacing the last
                        // pick, so the saved position points at the app's own copy rather than the
                        // gallery file.
                        File dest=getPhotoFile("pick_image_only_one");
                        if(!FileUtils.copy(src,dest))
                            throw new IOException("onActivityResult: copy error!");
                        photoUri=Uri.fromFile(dest);
                        Bitmap bitmap=BitmapUtils.loadBitmap(SavePosGoogleActivity.this,photoUri);
                        showPhotoPreview(bitmap);
                        showFloorPicker(this::setSelectedFloor);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e,"onActivityResult: requestCode=%d, resultCode=%d", requestCode,resultCode);
                }
                break;
            default:break;
        }
    }


    @Override
    protected boolean isSessionValid() {
        // The session counts as valid only when MapHelper's configured save-position screen is
        // this class.
        return MapHelper.getSavePosClass()==this.getClass();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded so the MapView can start, resume, pause and stop its rendering together with
        // the activity.
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void finish() {
        // New mode always opens the to-car screen on leaving; edit mode does so only when GPS was
        // bad at start.
        if("START_MODE_VALUE_NEW_POSITION".compareTo(startMode)==0)//new position
        {
            Intent mapIntent=new Intent(SavePosGoogleActivity.this,MapHelper.getToCarClass() );
            startActivity(mapIntent);
        }
        else if("START_MODE_VALUE_EDIT_POSITION".compareTo(startMode)==0){//edit position
            if(gpsBad) {//GPS signal was bad when this screen started
                Intent mapIntent = new Intent(SavePosGoogleActivity.this, MapHelper.getToCarClass());
                startActivity(mapIntent);
            }

        }
        // Called after any navigation, so the next screen is started before this one closes.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed with the activity, and the beep player is released so it does
        // not outlive the screen.
        mapView.onDestroy();
        super.onDestroy();
        releaseMediaPlayer();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map's state is kept in its own nested bundle under the same key that initMapView
        // reads back.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
        // Saved so that a camera result delivered after recreation still knows which file was
        // written.
        outState.putParcelable("CAMERA_PHOTO_URI", cameraPhotoUri);
    }



    /**
     * Builds four slide animations from the sizes current at construction; the map content moves
     * by the layout's offset, while the panel and both buttons move by the panel height plus 18dp.
     */
    private class PanelAnimator {
        private TranslateAnimation mapShowAnim;
        private TranslateAnimation mapHideAnim;
        private TranslateAnimation operationShowAnim;
        private TranslateAnimation operationHideAnim;

        PanelAnimator() {
            // Slides the map content from the negative offset back to zero, and fillAfter keeps it
            // there once done.
            mapShowAnim=new TranslateAnimation(0,0,-mMoclMapContent.getOffset(),0);
            mapShowAnim.setInterpolator(new DecelerateInterpolator());
            mapShowAnim.setDuration(350);
            mapShowAnim.setFillAfter(true);
            mapShowAnim.setAnimationListener((AnimationCallbacks)(animation)-> onMapSlideEnd(animation));
            // For a 300 px panel on a density-2 screen this is 300 plus 36, so 336 px.
            final float operationTop=mViewOperationContent.getHeight()+ ConvertUtils.dp2px(18.0f);
            // Slides the panel and buttons down by operationTop, out of view below.
            operationHideAnim = new  TranslateAnimation(0,0, 0,operationTop);
            operationHideAnim.setInterpolator(new DecelerateInterpolator());
            operationHideAnim.setDuration(350);
            operationHideAnim.setAnimationListener((AnimationCallbacks)(animation)-> {
                offsetViewsDown(operationTop, animation);

            });
            // Slides the map content from zero up to the negative offset, and fillAfter keeps it
            // in that spot.
            mapHideAnim = new TranslateAnimation(0,0, 0,-mMoclMapContent.getOffset());
            mapHideAnim.setInterpolator(new DecelerateInterpolator());
            mapHideAnim.setDuration(350);
            mapHideAnim.setFillAfter(true);
            mapHideAnim.setAnimationListener((AnimationCallbacks)(animation)-> onHideAnimationEnd(animation));
            // Slides in from operationTop below back to zero.
            operationShowAnim=new TranslateAnimation(0,0,mViewOperationContent.getHeight()+ ConvertUtils.dp2px(18.0f),0f);
            operationShowAnim.setInterpolator(new DecelerateInterpolator());
            operationShowAnim.setDuration(350);
            operationShowAnim.setAnimationListener((AnimationCallbacks)(animation)-> offsetViewsUp(operationTop, animation));
            operationShowAnim.startNow();
        }

        /**
         * The hide animation has no fillAfter. At its end, the panel and both buttons are really
         * moved down by the same distance so they do not snap back.
         */
        private void offsetViewsDown(float operationTop, Animation animation) {
            mViewOperationContent.setVisibility(View.VISIBLE);
            // The float is cast to int the same way in offsetViewsUp, so the down and up moves
            // cancel exactly.
            mViewOperationContent.offsetTopAndBottom((int)operationTop);
            mFabFullscreen.offsetTopAndBottom((int)operationTop);
            mFabMapCenter.offsetTopAndBottom((int)operationTop);
        }

        private void onMapSlideEnd(Animation animation) {
            // nothing to do when the map slide ends
        }

        private void offsetViewsUp(float operationTop, Animation animation) {
            // Moves the panel and both buttons back up by the same integer distance that
            // offsetViewsDown applied, restoring their layout position.
            mViewOperationContent.setVisibility(View.VISIBLE);
            mViewOperationContent.offsetTopAndBottom(-(int)operationTop);
            mFabFullscreen.offsetTopAndBottom(-(int)operationTop);
            mFabMapCenter.offsetTopAndBottom(-(int)operationTop);
        }

        private void onHideAnimationEnd(Animation animation) {
            // nothing to do when the hide animation ends
        }

        void hidePanels() {
            // The map content slides to zero while one shared hide animation moves the panel and
            // both buttons down together.
            mMoclMapContent.getMapContent().startAnimation(mapShowAnim);
            mViewOperationContent.startAnimation(operationHideAnim );
            mFabFullscreen.startAnimation(operationHideAnim );
            mFabMapCenter.startAnimation(operationHideAnim );
        }

        void showPanels() {
            // The map content slides back to its negative offset while the panel and both buttons
            // slide in from below together.
            mMoclMapContent.getMapContent().startAnimation(mapHideAnim);
            mViewOperationContent.startAnimation(operationShowAnim);
            mFabFullscreen.startAnimation(operationShowAnim);
            mFabMapCenter.startAnimation(operationShowAnim);

        }

        void resetMapHide() {
            // Zero duration moves the map content straight to the negative offset, and fillAfter
            // keeps it there as the starting state.
            mapHideAnim.setDuration(0);
            mMoclMapContent.getMapContent().startAnimation(mapHideAnim);
        }

    }

}
