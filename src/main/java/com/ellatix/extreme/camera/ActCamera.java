/*
 * An Android screen that shows a live camera preview, takes a photo, and hands it to
 * ActSecondMenu. onResume opens the camera through StartCamera and createCamera, which choose
 * picture and preview sizes to fit the screen and turn the preview to match the display; onPause
 * releases the camera through stopCamera. The shutter focuses first where auto focus exists, and
 * mPicture then decodes and rotates the JPEG and stores it in Globals. A gallery pick sends a URI
 * string instead. Taps focus and meter on the touched spot, the settings button opens parameter
 * dialogs, and accelerometer readings turn the button icons.
 */
package com.ellatix.extreme.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ellatix.controls.CameraPreview;
import com.ellatix.controls.Compatibility;
import com.ellatix.controls.Globals;
import com.ellatix.controls.VerticalSeekBar;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the listener for accelerometer events, preview touches and tap-to-focus
 * results, so those callbacks arrive in the methods below.
 */
public class ActCamera extends AppCompatActivity implements
		SensorEventListener, OnTouchListener, Camera.AutoFocusCallback {
	Button btnGallery;
	Button btnShoot;
	Button btnsettings;
	private ImageView indicateView;
	ImageView imgswitch;
	Camera mCamera;
	CameraPreview mPreview;
	SurfaceView camView;
	SurfaceHolder camHolder;
	VerticalSeekBar vsbZoom;
	/**
	 * Index of the open camera, toggled between 0 and 1 by switchCamera; 0 is also the camera used
	 * before any switch.
	 */
	int curCamera = 0;
	/**
	 * ExifInterface orientation constant last picked by onSensorChanged, compared there so an
	 * animation starts only on a change.
	 */
	private int orientation;
	/**
	 * Angle the icon animations currently end at, updated in step with orientation; -1 until the
	 * first sensor reading, so the first animation starts from -1.
	 */
	private int degrees = -1;
	private ExifInterface exif;
	private SensorManager sensorManager = null;
	/**
	 * StartCamera opens a camera only while this is true; it starts true, is cleared once a camera
	 * is created, and is set again in onStop.
	 */
	boolean onStoped = true;  //是否已停止（调用过onStop）
	MediaActionSound focusSound;  //对焦完成的声音，onDestroy时释放
	int preWidth = 0;  //预览尺寸
	int preHeight = 0;

	public OnClickListener settingslistener = new OnClickListener() {  //点击了设置按钮
		@Override
		public void onClick(View v) {
			openContextMenu(btnsettings);
		}
	};
	/**
	 * Menu item ids used both in onCreateContextMenu and as the cases of onContextItemSelected.
	 */
	final int COLOR_EEFECT = 1;
	final int WHITE_BALANCE = 2;
	final int FLASH_SETTINGS = 3;
	final int FOCUS_MODE = 4;
	final int SCENE_MODE = 5;
	final int PREVIEW_SIZE = 6;
	final int EXPOSURE_SETTING = 7;
	/**
	 * Each current* field holds the index, within the camera's supported list, of the last choice,
	 * which preselects the dialog's item; 0 means the first entry until the user chooses.
	 */
	int currentColorEffect = 0;
	int currentWhiteBalance = 0;
	int currentPreviewSize = 0;
	int currentSceneMode = 0;
	int currentFocusMode = 0;
	int currentFlashMode = 0;
	int currentExposure = 0;

	public OnClickListener shootlistener = new OnClickListener() {  //点击了拍照按钮
		@Override
		public void onClick(View v) { //拍照
			takePicture();
		}		
	};
	
	public OnClickListener switchlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switchCamera();
		}
	};

	/**
	 * Request code checked in onActivityResult; it shares the value 1 with COLOR_EEFECT, but menu
	 * ids and request codes are never compared with each other.
	 */
	final int SELECT_PICTURE = 1;  //从图库选择
	public OnClickListener gallerylistener = new View.OnClickListener() {   //从图库选择
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");  //选择图片
			intent.setAction(Intent.ACTION_GET_CONTENT);  //使用intent.ACTION_GET_CONTENT这个action

			startActivityForResult( //启动选择器
					Intent.createChooser(intent, getResources().getString(  //创建选择intent
							R.string.select_picture)), SELECT_PICTURE);  //标题和请求码
		}
	};
	
	/**
	 * Gets the JPEG bytes after takePicture, turns them into an upright bitmap and leaves this
	 * screen for ActSecondMenu.
	 */
	public PictureCallback mPicture = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String filepath = "";
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  //从流中解码位图
			// The camera stops its preview after a shot, so each failure path restarts it and
			// enables the shutter again.
			if (bitmap == null) {  //如果位图为空
				Toast mToast = Toast.makeText(ActCamera.this, getResources()  //创建无图片的信息
						.getString(R.string.picture_not_taken),
						Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, camView  //设置显示位置
						.getHeight() / 4);
				mToast.show();  //显示
				mCamera.startPreview();  //预览
				btnShoot.setEnabled(true);
				return;
			} else {
				//预置图片文件夹
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { //如果当前系统版本不足8级（android2.2）
					filepath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							+ "/Extreme Camera/"  //设置存储位置
							+ new SimpleDateFormat("yyyyMMdd_HHmmss")  //以当前时间命名
									.format(new Date())
							+ ".jpg";
				} else {  //系统不低于8级的
					filepath = Environment.  //使用公共的存储方式
							getExternalStoragePublicDirectory(  //获取外部存储地址
									Environment.DIRECTORY_PICTURES  //图片目录
									).toString()
							+ "/Extreme Camera/"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss").  //以当前时间命名
									format(new Date()) + ".jpg";
				}
				
				File file = new File(filepath);
				if (!file.exists()) {  //如果当前地址中没有这个文件
					if (!file.getParentFile().exists()) {  //如果所在文件夹不存在
						file.getParentFile().mkdirs();  //创建文件夹
					}
				}
				
				file.delete();  //删除文件
				try {
					Matrix matrix = new Matrix();  //创建矩阵
					// The back camera's picture is turned 90 degrees clockwise and any other
					// camera's 270; filtering is on for a smoother result. If createBitmap throws,
					// the unrotated bitmap is kept.
					matrix.postRotate(curCamera == 0 ? 90 : 270);  //旋转矩阵，主摄顺时针90度，副摄顺时针270度
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,    //创建图片
							bitmap.getWidth(), bitmap.getHeight(),  //bitmap图片，左上角坐标，图片宽度，图片高度
							matrix, true);  //根据矩阵进行旋转
				} catch (Exception e) {
					e.printStackTrace();
				}

				((Globals) (getApplication())).setGlobalBitmap(bitmap);  //设置全局位图
				((Globals) (getApplication())).setfromNativeCamera(true);   //设置全局参数
				
				if (bitmap != null) {  //如果位图非空
					Intent intent = new Intent(ActCamera.this,			  //调用一个intent
							ActSecondMenu.class);						  //调用一个intent
					// picUri is sent as null here, while the gallery path in onActivityResult
					// sends a URI string.
					intent.putExtra("picUri", (String) null);			  //没有图片路径
					startActivity(intent);   //启动这个intent
					finish();  //结束当前界面
				} else {
					Toast mToast = Toast.makeText(ActCamera.this,  //如果旋转后位图为空
							getResources().getString(R.string.picture_null),
							Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, 200); //设置显示位置
					mToast.show();  //显示
					mCamera.startPreview();  //预览以激活相机
					btnShoot.setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * Rotation applied to the preview, set by initDisplayOriantation; createCamera uses it to swap
	 * screen width and height, and calculateTapArea to map taps.
	 */
	int resultdegrees = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// requestWindowFeature must run before setContentView, as Android rejects window features
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置窗口特色
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  //隐藏状态
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  //保持亮屏
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.lytcamera);
		
		btnGallery = (Button) findViewById(R.id.btngallery);
		imgswitch = (ImageView) findViewById(R.id.img_switch_camera);
		btnShoot = (Button) findViewById(R.id.btnshoot);
		btnsettings = (Button) findViewById(R.id.btnsettings);
		camView = (SurfaceView) findViewById(R.id.surface);
		vsbZoom = (VerticalSeekBar) findViewById(R.id.vsbZoom);
		indicateView = (ImageView) findViewById(R.id.ivFocus);
		// Camera.getNumberOfCameras exists only from API 9, so older systems always hide the
		// switch button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  //如果版本是2.3以上
			if (Camera.getNumberOfCameras() < 2) { //如果少于两个摄像头
				imgswitch.setVisibility(View.GONE);  //隐藏切换摄像头按钮
			}
		} else {  //版本在2.3以下
			imgswitch.setVisibility(View.GONE);
		}
		btnShoot.setOnClickListener(shootlistener);  //添加监听器（拍摄监听器）
		imgswitch.setOnClickListener(switchlistener);  //同上（转换监听器）
		btnGallery.setOnClickListener(gallerylistener);  //同上（图库监听器）
		btnsettings.setOnClickListener(settingslistener);  //同上（设置监听器）
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  //获取传感器管理器
		registerForContextMenu(btnsettings);  //为设置按钮注册上下文菜单
		camView.setOnTouchListener(this);  //在摄像影像上添加监听器，在选择点击后，调用onTouch
		// This listener is removed in onDestroy, not onPause, so icon rotation keeps running for
		// the activity's whole life.
		sensorManager.registerListener(this, sensorManager  //注册监听器
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		vsbZoom.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {  //停止后
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {  //开始
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,  //第一：seekBar
					boolean fromUser) {   //第二：seekbar的当前进度；第三：是否由用户操作
				if (mCamera == null)  //如果相机为空
					return;
				Parameters parameters = mCamera.getParameters();  //获取相机参数
				if (parameters == null)  //如果相机参数为空
					return;
				if (parameters.isZoomSupported()) {	 //如果缩放功能支持
                    try {
                        // Smooth zoom where the camera has it, else the zoom is set at once.
                        // Errors are ignored and the bar stays visible.
                        if (parameters.isSmoothZoomSupported())
                            mCamera.startSmoothZoom(progress);  //启动平滑缩放
                        else {
                            parameters.setZoom(progress);
                            mCamera.setParameters(parameters);
                        }
                    }
                    catch (Exception e) {

                    }
				} else {  //缩放功能不支持
					vsbZoom.setVisibility(View.GONE);  //隐藏缩放
				}
				
			}
		});

	}

	@Override
	protected void onResume() {  //如果启动
		super.onResume();
		StartCamera();  //则启动相机
	}

	void StartCamera() {  //相机启动
		// runOnUiThread runs the block at once when already on the UI thread, as in onResume. A
		// resume opens the camera only when no camera exists and onStop ran since the last
		// creation.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCamera == null && onStoped == true) {  //如果相机为空，onStoped能够进入
					createCamera();  //创建相机
					onStoped = false;  //onStoped不让进去
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStoped = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	protected void onDestroy() {
		// The accelerometer listener registered in onCreate and the focus sound go with the screen.
		sensorManager.unregisterListener(this);
		if (focusSound != null)
			focusSound.release();
		super.onDestroy();
	}

	/**
	 * Order matters: focus and preview are stopped and the surface callback removed before
	 * release, so CameraPreview gets no surface events for a released camera. mCamera set to null
	 * is what the other methods test.
	 */
	private void stopCamera() {
		if (mCamera != null) {  //如果相机非空
			mCamera.cancelAutoFocus();  //停止AF
			mCamera.stopPreview();  //停止预览
			mCamera.setPreviewCallback(null);  //不使用预览数据
			mPreview.getHolder().removeCallback(mPreview);  //移除预览回调
			mCamera.release();  //释放相机
			mCamera = null;
			// A picture on its way is dropped with the camera, so the button may shoot again.
			btnShoot.setEnabled(true);
		}
		
	}

	/***
	 * 创建相机
	 */
	private void createCamera() {
		mCamera = getCameraInstance();
		// On failure mCamera stays null; the null checks in the zoom listener, focusOnTouch,
		// onContextItemSelected and takePicture then do nothing.
		if (mCamera == null) {  //如果相机为空
			Toast mToast = Toast.makeText(this,
					getResources().getString(R.string.cant_connect_camera),
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, 200);
			mToast.show();
			
			return;
		}
		
		initDisplayOriantation(this, curCamera, mCamera);
		Parameters parameters = mCamera.getParameters();
		parameters.setJpegQuality(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (parameters.isZoomSupported()) {  //如果缩放功能支持
				vsbZoom.setMax(parameters.getMaxZoom());     //设置最大倍数
				vsbZoom.setVisibility(View.VISIBLE);         //缩放条显示
			} else {   //功能不支持
				vsbZoom.setVisibility(View.GONE);             //缩放条隐藏
			}
		} else {  //版本在2.2以下
			vsbZoom.setVisibility(View.GONE);  //缩放条隐藏
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point resolution = new Point();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(resolution);
		} else {
			resolution.x = display.getWidth();
			resolution.y = display.getHeight();
		}
		int screenWidth = resolution.x;
		int screenHeight = resolution.y;
		// Sizes are chosen in the camera's own orientation: a 1080x1920 portrait screen with
		// resultdegrees 90 is treated as 1920 wide and 1080 high.
		if (resultdegrees == 90 || resultdegrees == 270) {
			screenWidth = resolution.y;
			screenHeight = resolution.x;
		}
		Size pictureSize = getBestPictureSize(screenWidth, screenHeight,
				parameters);
		// The picture size is set only when some supported size fits; otherwise the camera keeps
		// its default.
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
		getBestPreviewSize(screenWidth, screenHeight, parameters);
		mCamera.setParameters(parameters);
		camHolder = camView.getHolder();
		// The preview is attached through the holder callback, so CameraPreview handles the
		// surface once it exists.
		mPreview = new CameraPreview(this, mCamera, camHolder);

		camHolder.addCallback(mPreview);
		try {
			mCamera.startPreview();
			// Done after the preview starts, so the exposure dialog preselects the index of
			// compensation 0.
			currentExposure = getCurrentExposure();
		} catch (Exception e) {
			Toast mToast = Toast.makeText(this, e.getMessage(),
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0,
					camView.getHeight() / 4);
			mToast.show();			
		}
	}
	
	/**
	 * Returns the supported picture size of largest area that fits within both bounds, or null
	 * when none fits. With bounds 1920x1080 and sizes 4000x3000, 1920x1080 and 1280x720, it
	 * returns 1920x1080.
	 */
	private Size getBestPictureSize(int width, int height, Parameters parameters) {
		Size result = null;
		for (Size size : parameters.getSupportedPictureSizes()) {
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets the preview size and records it in preWidth and preHeight instead of returning it.
	 */
	private void getBestPreviewSize(int width, int height,
			Parameters parameters) {
		int bestWidth = 0;
		int bestHeight = 0;
		float bestratio = 0;
		float viewRatio = (float) width / height;
		List<Size> sizes = Compatibility.getSupportedPreviewSizes(parameters);
		for (Size s : sizes) {
			float curRatio = ((float) s.width) / s.height;
			float curDeivation = viewRatio - curRatio;
			//宽高比不低于当前最佳，宽度不超过屏幕且不小于当前最佳
			if (curDeivation <= viewRatio - bestratio && s.width <= width
					&& s.width >= bestWidth) {
				bestWidth = s.width;
				bestHeight = s.height;
				bestratio = curRatio;
			}
		}
		// 480x320 is used when no size's width fits the view.
		if (bestWidth == 0 || bestHeight == 0) {
			bestWidth = 480;
			bestHeight = 320;
		}
		
		parameters.setPreviewSize(bestWidth, bestHeight);
		// preWidth and preHeight keep the chosen size. They stay 0 until the first createCamera.
		preWidth = bestWidth;
		preHeight = bestHeight;
	}
	
	@TargetApi(14)
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        // setX, setY, animate and focus areas need API 14, so older systems ignore taps.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            return false;
        }
		indicateView.bringToFront();
		// Raw screen coordinates are used, so the indicator is centred on the finger only while
		// the view fills the screen, which the full-screen window provides.
		indicateView.setX(motionEvent.getRawX() - indicateView.getWidth() / 2);
		indicateView.setY(motionEvent.getRawY()
				- indicateView.getHeight() / 2);
		indicateView.animate().alpha(1).setDuration(500).start();
		
		focusOnTouch(motionEvent);
		view.performClick();
		// Returning false leaves the event unconsumed; performClick keeps the view's click
		// handling and accessibility working.
		return false;
	}
	
	@SuppressLint("NewApi")
	public void focusOnTouch(MotionEvent event) {
		// The focus area is a 600-unit square around the tap and the metering area 900 units, both
		// at the highest weight of 1000, each set only when the camera reports support for such
		// areas.
		Rect touchRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
		Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(),
				1.5f);
		if (mCamera != null && mCamera.getParameters() != null) {
			Parameters parameters = mCamera.getParameters();			
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(new Camera.Area(touchRect, 1000));
				parameters.setFocusAreas(focusAreas);
			}

			if (parameters.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Camera.Area(focusRect, 1000));
				parameters.setMeteringAreas(meteringAreas);
			}

			try {
				mCamera.setParameters(parameters);
				// The result arrives in onAutoFocus of this activity. Errors from setParameters or
				// autoFocus are ignored, so a failed tap leaves the camera as it was.
				mCamera.autoFocus(this);
			} catch (Exception e) {
			}
		}
	}

	private Rect calculateTapArea(float x, float y, float coefficient) {
		int areaSize = (int) (600 * coefficient);
		// Maps a point of the full-screen preview into the camera's area space of -1000..1000. The
		// preview shows the camera's picture turned by resultdegrees (and mirrored for the front
		// camera), so the point is turned back: at 90, a tap a quarter down the screen gives x -500.
		float[] point = {x / camView.getWidth() * 2000 - 1000, y / camView.getHeight() * 2000 - 1000};
		Matrix matrix = new Matrix();
		matrix.setRotate(-resultdegrees);
		if (curCamera != 0)
			matrix.postScale(-1, 1);
		matrix.mapPoints(point);
		int centerX = (int) point[0];
		int centerY = (int) point[1];
		// right and bottom are computed from the clamped left and top, then clamped again, so the
		// area shrinks near an edge: a centre of 900 with size 600 gives left 600 and right 1000,
		// 400 wide.
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);
		
		return new Rect(left, top, right, bottom);
	}
	
	private int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		else if (x < min)
			return min;
		else
			return x;
	}
	
	private Camera.Size getResolution() {
		return mCamera.getParameters().getPreviewSize();
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// A tap's focusing takes the place of a shot's, whose picture then never comes, so the
		// shoot button may shoot again.
		btnShoot.setEnabled(true);
		if (success) {
			// The indicator image is set to one image when focusing succeeds and to another when
			// it fails.
			indicateView.setImageResource(R.mipmap.focusrectangle);
		} else {
			indicateView.setImageResource(R.mipmap.focusrectanglered);
		}

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // MediaActionSound needs API 16; it is created on first use and released in onDestroy.
            if (focusSound == null)
                focusSound = new MediaActionSound();
            focusSound.play(MediaActionSound.FOCUS_COMPLETE);
        }
	}
	
	/**
	 * Returns -1 for null and 0 for a single entry. It compares only the first and last widths and
	 * returns the index of the wider one, which is the widest entry only when the list is ordered
	 * by width; an empty list throws at get(0).
	 */
	int maxList(List<Camera.Size> list) {
		if (list == null) {
			return -1;
		}
		int count = list.size();
		if (count == 1) {
			return 0;
		} else {
			int firstWidth = list.get(0).width;
			int lastWidth = list.get(count - 1).width;
			if (firstWidth > lastWidth) {
				return 0;
			} else {
				return count - 1;
			}
		}
	}
	
	/**
	 * Returns the position of compensation 0 in the min..max list, which equals -min: min -12 and
	 * max 12 give 25 entries with "0" at index 12. A camera reporting 0 and 0 gives a one-item
	 * list and index 0.
	 */
	int getCurrentExposure() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return 0;
		}
	  int min = mCamera.getParameters().getMinExposureCompensation();
	  int max = mCamera.getParameters().getMaxExposureCompensation();
	  String[] arr = new String[max - min + 1];
	  int i = 0;
	  String current = "0";
	  int ind = 0;
	  for (int j = min; j <= max; j = j + 1) {
		arr[i] = String.valueOf(j);
		++i;
	  }
	  List<String> ss = Arrays.asList(arr);
	  ind = ss.indexOf(current);
	  return ind;

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// Items are added in group 0 with order 0, so they appear in the order they are added.
		menu.setHeaderTitle(getResources().getString(R.string.camera_settings));
		menu.setHeaderIcon(R.mipmap.ic_launcher);

		menu.add(0, COLOR_EEFECT, 0,
				getResources().getString(R.string.color_effects));
		menu.add(0, WHITE_BALANCE, 0,
				getResources().getString(R.string.white_balance));
		menu.add(0, FLASH_SETTINGS, 0,
				getResources().getString(R.string.flash_settings));
		menu.add(0, FOCUS_MODE, 0,
				getResources().getString(R.string.focus_mode));
		menu.add(0, SCENE_MODE, 0, getResources().getString(R.string.scene_mode));
		menu.add(0, PREVIEW_SIZE, 0,
				getResources().getString(R.string.preview_size));
		menu.add(0, EXPOSURE_SETTING, 0,
				getResources().getString(R.string.exposure));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A camera that could not be opened has no settings to choose.
		if (mCamera == null)
			return super.onContextItemSelected(item);
		AlertDialog.Builder menudlg = new AlertDialog.Builder(this);
		// Each case reads the camera's supported values and, when the list is null, shows no
		// dialog. A choice applies the value, stores its index and closes the dialog.
		switch (item.getItemId()) {
		case COLOR_EEFECT:

			// The lists are final because the dialog listeners read them later to turn the chosen
			// index back into a value.
			final List<String> colorList = mCamera.getParameters()
					.getSupportedColorEffects();
			if (colorList == null)
				break;
			String[] colorArray = new String[colorList.size()];
			colorList.toArray(colorArray);
			menudlg.setTitle(getResources().getString(R.string.color_effects));
			menudlg.setSingleChoiceItems(colorArray, currentColorEffect,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setColorEffect(colorList.get(which));
							mCamera.setParameters(params);
							ActCamera.this.currentColorEffect = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		case WHITE_BALANCE:
			final List<String> whiteBalanceList = mCamera.getParameters()
					.getSupportedWhiteBalance();
			if (whiteBalanceList == null)
				break;
			String[] whiteBalanceArray = new String[whiteBalanceList.size()];
			whiteBalanceList.toArray(whiteBalanceArray);
			menudlg.setTitle(getResources().getString(R.string.white_balance));
			menudlg.setSingleChoiceItems(whiteBalanceArray,
					currentWhiteBalance,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setWhiteBalance(whiteBalanceList.get(which));
							mCamera.setParameters(params);
							ActCamera.this.currentWhiteBalance = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		case FLASH_SETTINGS:
			final List<String> flashList = mCamera.getParameters()
					.getSupportedFlashModes();
			if (flashList == null)
				break;
			String[] flashArray = new String[flashList.size()];
			flashList.toArray(flashArray);
			menudlg.setTitle(getResources().getString(R.string.flash_settings));
			menudlg.setSingleChoiceItems(flashArray, currentFlashMode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setFlashMode(flashList.get(which));
							mCamera.setParameters(params);
							ActCamera.this.currentFlashMode = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		case FOCUS_MODE:
			final List<String> focusList = mCamera.getParameters()
					.getSupportedFocusModes();
			if (focusList == null)
				break;
			String[] focusArray = new String[focusList.size()];
			focusList.toArray(focusArray);
			menudlg.setTitle(getResources().getString(R.string.focus_mode));
			menudlg.setSingleChoiceItems(focusArray, currentFocusMode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setFocusMode(focusList.get(which));
							mCamera.setParameters(params);
							ActCamera.this.currentFocusMode = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		case SCENE_MODE:
			final List<String> sceneList = mCamera.getParameters()
					.getSupportedSceneModes();
			if (sceneList == null)
				break;
			String[] sceneArray = new String[sceneList.size()];
			sceneList.toArray(sceneArray);
			menudlg.setTitle(getResources().getString(R.string.scene_mode));
			menudlg.setSingleChoiceItems(sceneArray, currentSceneMode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setSceneMode(sceneList.get(which));
							mCamera.setParameters(params);
							ActCamera.this.currentSceneMode = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		case PREVIEW_SIZE:
			final List<Size> previewSizes = mCamera.getParameters()
					.getSupportedPreviewSizes();
			if (previewSizes == null)
				break;
			String[] previewSizeArray = new String[previewSizes.size()];
			int i = 0;
			for (Size s : previewSizes) {								
				previewSizeArray[i] = String.valueOf(s.width) + " x "
						+ String.valueOf(s.height);
				++i;
			}
			menudlg.setTitle(getResources().getString(R.string.preview_size));
			menudlg.setSingleChoiceItems(previewSizeArray, currentPreviewSize,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setPreviewSize(previewSizes.get(which).width,
									previewSizes.get(which).height);
							// The preview is stopped before the new size is applied and restarted
							// after, as a preview size change is made while no preview runs.
							mCamera.stopPreview();

							mCamera.setParameters(params);
							mCamera.startPreview();
							ActCamera.this.currentPreviewSize = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			
			break;

		case EXPOSURE_SETTING:
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				break;
			}
			int minExposure = mCamera.getParameters()
					.getMinExposureCompensation();
			int maxExposure = mCamera.getParameters()
					.getMaxExposureCompensation();
			// Entries are the integer steps from min to max as strings, parsed back on choice;
			// with min -2 and max 2, choice 0 sets -2 and choice 2 sets 0.
			final String[] exposureArray = new String[maxExposure
					- minExposure + 1];
			int index = 0;
			for (int j = minExposure; j <= maxExposure; j = j + 1) {
				exposureArray[index] = String.valueOf(j);
				++index;
			}
			menudlg.setTitle(getResources().getString(R.string.exposure));
			menudlg.setSingleChoiceItems(exposureArray, currentExposure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Parameters params = mCamera.getParameters();
							params.setExposureCompensation(Integer
									.parseInt(exposureArray[which]));
							mCamera.setParameters(params);
							ActCamera.this.currentExposure = which;
							dialog.dismiss();
						}
					});
			menudlg.show();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back returns to ActMainMenu with startcamera false rather than only closing this screen.
		Intent intent =  new Intent(ActCamera.this, ActMainMenu.class);
		intent.putExtra("startcamera", false);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful pick from the gallery chooser leaves for ActSecondMenu with the picked URI
		// as a string.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				if (data != null) {
					Uri selectedImageUri = data.getData();
					Intent intent = new Intent(ActCamera.this,
							ActSecondMenu.class);
					intent.putExtra("picUri", selectedImageUri.toString());
					startActivity(intent);
					finish();
				}
			}
		} else {
			// Any result other than RESULT_OK reopens the current camera while the activity is not
			// stopped, reusing the surface holder from createCamera; failures are only printed.
			if (!onStoped) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						mCamera = Camera.open(curCamera);
					} else {
						mCamera = Camera.open();
					}				
					
					initDisplayOriantation(this, curCamera, mCamera);
					mCamera.setPreviewDisplay(camHolder);
					mCamera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A safe way to get an instance of the Camera object.
	 */
	Camera getCameraInstance() {
		// Returns null instead of throwing when the camera cannot be opened. Camera.open(int)
		// exists from API 9; older systems open the default camera and ignore curCamera.
		Camera c = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				c = Camera.open(curCamera);
			} else {
				c = Camera.open();
			}
		} catch (Exception e) {
		}
		return c;
	}

	public void switchCamera() {
		// The old camera must be released first, as a second camera cannot be opened while it is
		// held.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			btnShoot.setEnabled(true);
		}
		// Only indices 0 and 1 are used, matching the switch button being shown only with two or
		// more cameras.
		curCamera = curCamera == 0 ? 1 : 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mCamera = Camera.open(curCamera);
			} else {
				mCamera = Camera.open();
			}
			
			initDisplayOriantation(this, curCamera, mCamera);
			// The new camera is drawn on the existing holder; picture and preview sizes are not
			// chosen again here. If opening fails, the error is printed and mCamera may stay null.
			mCamera.setPreviewDisplay(camHolder);
			mCamera.startPreview();
			currentExposure = getCurrentExposure();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void takePicture() {
		// A camera that could not be opened takes no picture.
		if (mCamera == null)
			return;
		List<String> mFocusList = null;
		if (mCamera.getParameters().getSupportedFocusModes() != null) {  //如果支持的对焦模式不为空
			mFocusList = mCamera.getParameters().getSupportedFocusModes();  //获取支持的对焦模式
		}

		// The button stays disabled until the picture arrives (mPicture) or focusing fails, as the
		// camera takes one picture at a time.
		btnShoot.setEnabled(false);

		if (mFocusList == null) {					
			mCamera.takePicture(null, null, mPicture);
		} else {
			// With auto focus available the picture is taken only when focusing succeeds; without
			// it the shot is taken at once.
			if (mFocusList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							camera.takePicture(null, null, mPicture);
						}
						else
							btnShoot.setEnabled(true);
					}
				});
			} else {
				mCamera.takePicture(null, null, mPicture);
			}
		}
		
		return;
	}

	void initDisplayOriantation(Activity activity, int cameraId, Camera mCamera) {
		Parameters params = mCamera.getParameters();
		// Below API 11 the preview is forced to portrait with an "orientation" parameter and a
		// 90-degree turn through reflection, and resultdegrees keeps its last value, 0 unless set
		// before.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			params.set("orientation", "portrait");
			setDisplayOrientation(mCamera, 90);
		} else {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int rotation = activity.getWindowManager().getDefaultDisplay()
					.getRotation();
			int degrees = 0;

			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			// Rotation from sensor and screen angles: a back camera at 90 with the screen at 0
			// gives 90; a front camera at 270 gives 270, then 90 after mirror compensation.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				resultdegrees = (info.orientation + degrees) % 360;
				resultdegrees = (360 - resultdegrees) % 360; // compensate the mirror
			} else { // back-facing
				resultdegrees = (info.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(resultdegrees);
			
		}
		// Auto focus is preferred and fixed focus used otherwise; flash is set to auto only where
		// supported. All these parameters are applied together in the single setParameters call
		// below.
		List<String> mFocusModeList  = params.getSupportedFocusModes();
		if(mFocusModeList!= null) {
			   if (mFocusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			       params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			   } else if (mFocusModeList.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
			       params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			   } 
			}		
		List<String> mFlashModeList = params.getSupportedFlashModes();
		if(mFlashModeList != null) {
			   if (mFlashModeList.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
			       params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			   }  
		}
		
		mCamera.setParameters(params);
	}
	
	/**
	 * The method is looked up by reflection so this compiles and runs where Camera lacks it; a
	 * missing method throws and is ignored.
	 */
	protected void setDisplayOrientation(Camera camera, int angle) {
		Method method;
		try {
			method = camera.getClass().getMethod("setDisplayOrientation",
					int.class);
			if (method != null) {
				method.invoke(camera, angle);
			}
		} catch (Exception e) {

		}
	}
	
	void setBackgroundDrawable(BitmapDrawable drawable) {
		btnGallery.setBackgroundDrawable(drawable);
	}

	/**
	 * View.setBackground exists from API 16; below that this does nothing.
	 */
	void setBackground(BitmapDrawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			btnGallery.setBackground(drawable);
		}
	}
	
	/**
	 * Its only work is asking the runtime for garbage collection on a background thread; the other
	 * overrides just call super.
	 */
	public class startCameraAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			System.gc();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
		}
	}
	
	/**
	 * Builds a 250 ms turn about the view's centre from the current degrees, taking the shorter
	 * way when the gap exceeds 180. From 270 to 0, compensation becomes -360 and the end angle
	 * 360, a 90-degree turn; from 0 to 270 it ends at -90. fillAfter keeps the final angle.
	 */
	private RotateAnimation getRotateAnimation(float toDegrees) {
		float compensation = 0.0f;

		if (Math.abs(degrees - toDegrees) > 180.0f) {
			compensation = 360.0f;
			if (toDegrees == 0.0f) {
				compensation = -compensation;
			}
		}

		// Create an animation.
		RotateAnimation animation = new RotateAnimation(degrees, toDegrees
				- compensation, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Reads and writes of orientation and degrees happen inside this lock.
		synchronized (this) {
			int currentOrientateType = orientation;
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				RotateAnimation animation = null;
				// Values are accelerations in m/s², with gravity near 9.8; a reading under 4 in
				// magnitude means that axis is roughly level. When both axes are under 4, as when
				// the phone lies flat, only this first branch is checked.
				if (event.values[android.hardware.SensorManager.DATA_X] < 4
						&& event.values[android.hardware.SensorManager.DATA_X] > -4) {
					if (event.values[android.hardware.SensorManager.DATA_Y] > 0
							&& currentOrientateType != ExifInterface.ORIENTATION_ROTATE_90) {
						orientation = ExifInterface.ORIENTATION_ROTATE_90;
						animation = getRotateAnimation(0);
						degrees = 0;
					} else if (event.values[android.hardware.SensorManager.DATA_Y] < 0
							&& currentOrientateType != ExifInterface.ORIENTATION_ROTATE_270) {
						orientation = ExifInterface.ORIENTATION_ROTATE_270;
						animation = getRotateAnimation(180);
						degrees = 180;
					}
				} else if (event.values[android.hardware.SensorManager.DATA_Y] < 4
						&& event.values[android.hardware.SensorManager.DATA_Y] > -4) {
					if (event.values[android.hardware.SensorManager.DATA_X] > 0
							&& currentOrientateType != ExifInterface.ORIENTATION_NORMAL) {
						orientation = ExifInterface.ORIENTATION_NORMAL;
						animation = getRotateAnimation(90);
						degrees = 90;
					} else if (event.values[android.hardware.SensorManager.DATA_X] < 0
							&& currentOrientateType != ExifInterface.ORIENTATION_ROTATE_180) {
						orientation = ExifInterface.ORIENTATION_ROTATE_180;
						animation = getRotateAnimation(270);
						degrees = 270;
					}
				}

				if (animation != null) {
					// One animation object drives all three views, so they turn together.
					imgswitch.startAnimation(animation);
					btnGallery.startAnimation(animation);
					btnsettings.startAnimation(animation);
				}
			}
		}
	}

}
