/*
 * Runs a camera screen that previews through TakePictureSurfaceView and lets the user zoom, switch
 * cameras, apply color-effect filters and shoot, then sends the shot or a gallery pick through
 * CropPictureActivity. A capture goes from the shutter button through takePicture, the camera's
 * JPEG callback and SavePhotoTask, which writes the image to ComMsg.REGISTER_PICTURE_DIR and calls
 * startPhotoZoom. The crop result returns in onActivityResult, where setPicToView writes the
 * cropped bitmap to that same path, records the path in shared preferences and finishes with
 * RESULT_OK. The isTaking flag locks the buttons and back key from the shutter tap until
 * startPhotoZoom or a failed save clears it. Zoom seek bar changes are applied through mHandler,
 * and onPause and onResume release and reopen the camera around the lifecycle.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.ui.adapter.FilterAdapter;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.ScrollViewContainer;
import com.fentanex.android.widget.TakePictureSurfaceView;
import com.fentanex.android.widget.VerticalSeekBar;
import com.fentanex.android.widget.support.CameraManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 拍照页面
 *
 */
public class TakePictureActivity extends Activity {
    private static final String TAG = TakePictureActivity.class.getSimpleName();

    private Activity mContext;
    private FrameLayout mFramePreview;
    private TakePictureSurfaceView mPreview;

    private TextView mZoomTextView;
    private VerticalSeekBar mZoomSeekBar;
    private RelativeLayout mZoomControlsContainer;
    private ImageView mFocusIndicator;
    private ImageButton mTakePicBtn, mGalleryBtn, mBackBtn;

    // camera parameters
    private int mZoomValue = 0; // 当前的变焦的值
    private ImageButton mCameraChangeBtn;
    private Button mCameraFilterBtn;

    private ScrollViewContainer mFilterGallery;
    /**
     * True while the zoom container and camera-switch button are shown; the preview click listener
     * picks showControls or hideControls from it.
     */
    private boolean isShowControl = true;
    /**
     * Checked by every button click and by the back key, so nothing else runs mid-capture; cleared
     * in startPhotoZoom or in SavePhotoTask.onPostExecute.
     */
    private boolean isTaking = false;// 保证拍照正常执行
    /**
     * Marks that onPause ran, so onResume reopens the camera only after a pause and not on the
     * first resume after onCreate.
     */
    private boolean isPause = false;
    /**
     * Set true only by checkStorage when external storage is mounted and writable; a shutter tap
     * while it is false re-runs the check instead of shooting.
     */
    private boolean isStorageAccessAble = false;
    /**
     * Whether the filter gallery is open; only the filter button toggles it.
     */
    private boolean isFilterShow = false;

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen start to EasyTracker, paired with activityStop in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * 初始化上下文，引用资源
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.take_picture);

        mContext = this;
        mFramePreview = (FrameLayout) findViewById(R.id.camera_preview);
        mCameraChangeBtn = (ImageButton) findViewById(R.id.camera_change_button_container);
        mTakePicBtn = (ImageButton) findViewById(R.id.take_picture_button);
        mGalleryBtn = (ImageButton) findViewById(R.id.open_gallery_button);
        mBackBtn = (ImageButton) findViewById(R.id.back_button);
        mFocusIndicator = (ImageView) findViewById(R.id.focus_indicator);
        mZoomSeekBar = (VerticalSeekBar) findViewById(R.id.zoomSeekBar);
        mZoomControlsContainer = (RelativeLayout) findViewById(R.id.zoom_controls_container);

        View filterView = findViewById(R.id.camera_filter);
        mFilterGallery = (ScrollViewContainer) filterView.findViewById(R.id.filter_gallery);
        mCameraFilterBtn = (Button) filterView.findViewById(R.id.camera_filter_button);

        // initCameraPreview opens the camera; mCamera stays null when that fails, which the branch
        // below checks.
        mPreview = new TakePictureSurfaceView(mContext);   //mContext入参
        mPreview.initCameraPreview();

        // Without a camera only the gallery and back buttons get listeners, so the shutter, zoom,
        // switch and filter controls stay inert.
        if (mPreview.mCamera == null) { // 相机的获取失败
            ViewUtil.showToast(mContext, Gravity.CENTER, R.string.take_pic_establish_link);
        } else {
            mFramePreview.addView(mPreview);
            // The seek bar range 0..getMaxZoom matches the camera's zoom indexes, so a progress
            // value goes straight to setZoom in mHandler.
            mZoomSeekBar.setMax(mPreview.mCamera.getParameters().getMaxZoom());// 设置总变焦度
            // 设置摄像头选择按钮
            if (!CameraManager.isSingleOrNoCamera())
                mCameraChangeBtn.setVisibility(View.VISIBLE);

            // 设置变焦控件
            if (CameraManager.isSupportZoom(mPreview.mCamera)) {
                mZoomControlsContainer.setVisibility(View.VISIBLE);
            }

            showFilterControl();
            //变焦监听
            mPreview.mCamera.setZoomChangeListener(onZoomChangeListener);
            mCameraChangeBtn.setOnClickListener(mButtonClickListener);
            mCameraFilterBtn.setOnClickListener(mButtonClickListener);
            mZoomSeekBar.setOnSeekBarChangeListener(seekbarChangeListener);
            // Tapping the preview toggles the zoom and camera-switch controls.
            mPreview.setOnClickListener(mPreviewClickListener);
            mPreview.setOrientationEventListener(this, Configuration.ORIENTATION_PORTRAIT);
            mTakePicBtn.setOnClickListener(mButtonClickListener);
        }

        // Looked up outside the camera branch so it is set either way; mHandler only writes it
        // when a camera exists.
        mZoomTextView = (TextView) findViewById(R.id.zoomTextView);
        mGalleryBtn.setOnClickListener(mButtonClickListener);
        mBackBtn.setOnClickListener(mButtonClickListener);
        // Runs on every launch whether or not a camera opened; a failed check leaves
        // isStorageAccessAble false and shows a hint.
        checkStorage();
    }

    private void checkStorage() {
        if (FileUtil.checkExternalStorageMountAndWriteable()) {
            isStorageAccessAble = true;
        } else {
            ViewUtil.showToast(mContext, Gravity.CENTER,
                    R.string.enable_storage_hint);
        }
    }

    /**
     * 根据camera决定是否显示滤镜选项
     */
    private void showFilterControl() {
        // Cleared first because this runs again after a camera switch, a cancelled result and
        // onResume, and each run builds a new adapter for the current camera.
        mFilterGallery.removeAllViews();

        List<String> filters = CameraManager.getSupportedColorEffects(mPreview.mCamera);
        // A null or empty effect list hides both the filter button and the gallery.
        if (filters != null && filters.size() > 0) {
            mCameraFilterBtn.setVisibility(View.VISIBLE);
            FilterAdapter adapter = new FilterAdapter(filters, mContext , mPreview.mCamera);
            mFilterGallery.setAdapter(adapter);
        } else {
            mCameraFilterBtn.setVisibility(View.GONE);
            mFilterGallery.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮监听函数
     */
    private OnClickListener mButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button, back and gallery included, is ignored while a capture is in progress.
            if (!isTaking) {
                // Built on every click but only the gallery case fills it.
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.camera_change_button_container://切换相机
                        // The new camera may have a different zoom range, orientation handling and
                        // effect list, so each is re-read; showControls then re-checks zoom
                        // support for it.
                        mPreview.switchCamera(mCameraChangeBtn);
                        if (mPreview.mCamera != null)
                            mZoomSeekBar.setMax(mPreview.mCamera.getParameters().getMaxZoom());
                        mPreview.setOrientationEventListener(TakePictureActivity.this, Configuration.ORIENTATION_PORTRAIT);
                        showFilterControl();//切换摄像头时重新获取滤镜
                        showControls();
                        break;
                    case R.id.take_picture_button://拍照
                        // If storage was unavailable the tap only re-runs checkStorage; a success
                        // there enables shooting on the next tap, not this one.
                        if (isStorageAccessAble) {
                            // Set before the asynchronous capture so repeat taps cannot start a
                            // second takePicture.
                            isTaking = true;
                            hideControls();
                            takePicture();
                        } else {
                            checkStorage();
                        }
                        break;
                    case R.id.open_gallery_button://打开图库
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        intent.setAction(Intent.ACTION_PICK);

                        // RESULT_FIRST_USER is 1, the request code onActivityResult matches for a
                        // gallery pick.
                        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
                        break;
                    case R.id.back_button://返回
                        mPreview.releaseCamera();
                        finish();
                        break;
                    case R.id.camera_filter_button://滤镜
                        // Opening slides the gallery in with filter_in_animation; closing hides it
                        // at once with no animation.
                        if (!isFilterShow) {
                            Animation anim = AnimationUtils.loadAnimation(mContext,
                                    R.anim.filter_in_animation);
                            mFilterGallery.setVisibility(View.VISIBLE);
                            mFilterGallery.startAnimation(anim);
                            isFilterShow = true;
                        } else {
                            mFilterGallery.setVisibility(View.GONE);
                            isFilterShow = false;
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 变焦监听
     */
    private OnZoomChangeListener onZoomChangeListener = new OnZoomChangeListener() {
        @Override
        public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
            // Only logs; zoom is applied through the seek bar path in mHandler, not from this
            // callback.
            Log.d("OnZoomChangeListener", "OnZoomChangeListener");
        }
    };
    /**
     * 变焦进度条监听函数
     */
    private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Log.d("onProgressChanged", "onProgressChanged:  " + progress);
            // fromUser is not checked, so progress set from code also posts a what=2 message, and
            // mHandler applies the zoom on its looper.
            Message mMessage = new Message();
            mMessage.getData().putInt("zoomValue", progress);
            mMessage.what = 2;
            mHandler.sendMessage(mMessage);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * 变焦显示文字
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 applies a zoom value from the seek bar; what 3 hides the focus indicator.
            switch (msg.what) {
                case 2:
                    // Skips when the camera is released or reports no zoom support, leaving
                    // mZoomValue and the label unchanged.
                    if (mPreview.mCamera != null && mPreview.mCamera.getParameters().isZoomSupported()) {
                        DecimalFormat df = new DecimalFormat("#0.0");
                        Parameters mParameters = mPreview.mCamera.getParameters();
                        mZoomValue = msg.getData().getInt("zoomValue");
                        mParameters.setZoom(mZoomValue);
                        mPreview.mCamera.setParameters(mParameters);
                        // A quarter of the maximum zoom index, by integer division, counts as one
                        // extra times: with getMaxZoom 30 the divisor is 30/4 = 7, and progress 14
                        // gives 1 + 14/7.0 = 3.0, shown as "3.0X"; progress 0 shows "1.0X".
                        float zoom = 1 + mZoomValue / (float) (mParameters.getMaxZoom() / 4);
                        mZoomTextView.setText(df.format(zoom) + "X");
                    }
                    break;
                case 3:
                    mFocusIndicator.setVisibility(View.GONE);//聚焦时的小框框
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 快门回调，播放提示音
     */
    private ShutterCallback shutterCallback = new ShutterCallback() {

        @Override
        public void onShutter() {
            // Plays a short beep at minimum volume on the music stream when the shutter fires.
            new ToneGenerator(AudioManager.STREAM_MUSIC,
                    ToneGenerator.MIN_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP2);
        }
    };

    /**
     * Passed as takePicture's raw-data callback and leaves the raw data unused.
     */
    private PictureCallback rawCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * JPEG callback: the bytes are saved off the main thread, and the preview is restarted because
     * the camera stops previewing after takePicture.
     */
    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new SavePhotoTask().execute(data);
            if (mPreview.mCamera != null) {
                mPreview.mCamera.startPreview();
            }
        }
    };

    /**
     * 启动线程保存照片
     */
    private class SavePhotoTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... jpeg) {

            try {
                Bitmap bmp = BitmapUtil.decodeByteArray(jpeg[0]);

                if (bmp != null) {
                    // The decoded bitmap is re-encoded as JPEG at quality 100 and overwrites the
                    // single file at ComMsg.REGISTER_PICTURE_DIR, the same path setPicToView later
                    // writes the cropped image to.
                    FileOutputStream bos = new FileOutputStream(
                            ComMsg.REGISTER_PICTURE_DIR);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    // Crop starts only when decoding gave a bitmap; if it fails, nothing is saved,
                    // no crop screen opens and onPostExecute tells the user.
                    startPhotoZoom(Uri.fromFile(new File(ComMsg.REGISTER_PICTURE_DIR)));
                }
            } catch (IOException e) {
                // An IOException from opening, flushing or closing the file also skips
                // startPhotoZoom, so onPostExecute reports the failure.
                Log.e(TAG, "Exception in photoCallback", e);
            }

            // The result string is unused; onPostExecute judges success from isTaking alone.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // startPhotoZoom clears the capture lock; still set, the photo was not saved.
            if (isTaking) {
                isTaking = false;
                ViewUtil.showToast(mContext, Gravity.CENTER, R.string.str_operation_fail);
            }
        }
    }

    /**
     * 点击预览切换控制按钮的显示
     */
    private OnClickListener mPreviewClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // showControls and hideControls each update isShowControl, so successive taps
            // alternate.
            if (!isShowControl) {
                showControls();
            } else {
                hideControls();
            }
        }
    };

    /**
     * 图库选择及裁剪结果回调
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 (RESULT_FIRST_USER) is a gallery pick and 3 (RESULT_FIRST_USER + 2) is
        // the crop screen; a picked image goes to cropping and a crop result goes to setPicToView.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if(data != null && data.getData() != null)
                        startPhotoZoom(data.getData());
                    break;
                case 3:
                    if (data != null)
                        setPicToView(data);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            mFocusIndicator.setVisibility(View.GONE);
            mPreview.initCameraPreview();
            mPreview.setOrientationEventListener(this, Configuration.ORIENTATION_PORTRAIT);
            showFilterControl();
            Log.d(TAG, "cancel");
        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        if (mPreview.mCamera != null) {
            // The filter button and gallery are hidden before capture.
            mCameraFilterBtn.setVisibility(View.GONE);
            mFilterGallery.setVisibility(View.GONE);

            // 设置照片的Oritation
            mPreview.setCameraOrientation(mPreview.getCurrentOrientation());
            // The camera calls back in order shutter, raw, then JPEG; only the JPEG callback,
            // mPicture, does real work.
            mPreview.mCamera.takePicture(shutterCallback, rawCallback, mPicture);
        }
    }

    /**
     * 帮助资源回收
     */
    @Override
    protected void onPause() {
        // The listener is disabled, not cleared, so onResume can enable it again.
        if (mPreview.mOrientationEventListener != null) {
            mPreview.mOrientationEventListener.disable();
        }
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The camera is released only while the screen is on; a pause caused by the screen turning
        // off keeps it held.
        if(pm.isScreenOn()) {
            mPreview.releaseCamera();
        }
        // Recorded whether or not the camera was released, so onResume also checks mCamera before
        // reopening.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reopens the camera only after a pause that actually released it. A pause with the screen
        // off leaves mCamera set, so nothing is reinitialised but the orientation listener that
        // onPause disabled.
        if (mPreview.mOrientationEventListener != null) {
            mPreview.mOrientationEventListener.enable();
        }
        if (mPreview.mCamera == null && isPause) {
            mPreview.initCameraPreview();
            isPause = false;
            showFilterControl();
        }
        super.onResume();
    }

    /**
     * 帮助资源回收
     */
    @Override
    public void finish() {
        // Disables orientation events on finish only once the camera is already released; with
        // mCamera still set the listener is left as it is.
        if (mPreview.mCamera == null && mPreview.mOrientationEventListener != null) {
            mPreview.mOrientationEventListener.disable();
        }
        super.finish();
    }

    /**
     * 控制缩放按钮是否显示
     */
    private void showControls() {
        // Zoom controls are re-checked for the current camera; the switch button is only made
        // visible here, and hideControls is what hides it.
        if (CameraManager.isSupportZoom(mPreview.mCamera))
            mZoomControlsContainer.setVisibility(View.VISIBLE);
        else
            mZoomControlsContainer.setVisibility(View.GONE);
        // camera选择按钮
        if (!CameraManager.isSingleOrNoCamera())
            mCameraChangeBtn.setVisibility(View.VISIBLE);
        isShowControl = true;
    }

    /**
     * 控制缩放、相机选择按钮消失
     */
    private void hideControls() {
        mZoomControlsContainer.setVisibility(View.GONE);
        mCameraChangeBtn.setVisibility(View.GONE);
        isShowControl = false;
    }

    /**
     * 启动裁剪页面
     */
    public void startPhotoZoom(Uri uri) {
        // Clears the capture lock set by the take-picture button. A photo that fails to save
        // clears it in SavePhotoTask.onPostExecute instead.
        isTaking = false;
        // The source image goes as a URI string under the extra "data", and request code
        // RESULT_FIRST_USER + 2 = 3 routes the crop result to setPicToView in onActivityResult.
        Intent intent = new Intent(mContext, CropPictureActivity.class);
        intent.putExtra("data", uri.toString());
        mContext.startActivityForResult(intent, Activity.RESULT_FIRST_USER + 2);
    }


    /**
     * 对裁剪后的图片进行输出
     */
    private void setPicToView(Intent picdata) {
        // A crop result without extras does nothing: the activity stays open with no result set.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap arrives as the parcelable extra "data", is written to
            // REGISTER_PICTURE_DIR, and that path is committed under key "data" in the private
            // "configuration" preferences.
            Bitmap photo = extras.getParcelable("data");
            BitmapUtil.writeSmialBitmap(photo, ComMsg.REGISTER_PICTURE_DIR);
            Intent intent = new Intent();
            SharedPreferences fentanexData = getSharedPreferences("configuration", Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor = fentanexData.edit();
            dataEditor.putString("data", ComMsg.REGISTER_PICTURE_DIR);
            dataEditor.commit();
            // The result intent carries no data; the saved path is reachable only through those
            // preferences.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the camera and finishes unless a capture is running, in which case the key
        // is ignored; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isTaking) {
                mPreview.releaseCamera();
                finish();
            }
        }

        return false;
    }
}
