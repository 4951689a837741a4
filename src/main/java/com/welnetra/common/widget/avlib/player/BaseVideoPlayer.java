/*
 * An abstract RelativeLayout that puts a VideoPlayView inside itself, registers itself as that
 * view's listener and drives it for the host BaseActivity. It covers P2P live play, P2P TF-card
 * replay, RTMP play, pause and continue, seeking, screenshots, recording and switching between
 * fullscreen and portrait. The view's callbacks feed a 20-second loading timer. onLoading starts
 * the timer and shows loadView, onHideLoading cancels it and calls playing(), and if the timer
 * expires it calls videoError(0). Recording runs beside a 5-minute timer whose ticks set duration,
 * and stopRecording uses that duration to throw away short clips. Subclasses supply the error,
 * playing, progress and upload hooks.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dzs.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;

import app.frame.core.ResultCodes;
import lib.framework.core.callback.ValueCallBack;
import app.device.util.DensityUtil;
import modules.frame.core.utils.FileManager;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;
import sdk.media.core.model.EventMessage;
import sdk.media.core.bean.RemoteFileCommand;
import sdk.media.core.model.StreamInfo;
import modules.media.core.entity.StreamType;
import modules.media.core.listener.VideoPlayListener;
import sdk.media.core.util.LogUtil;
import app.device.api.CloudUploader;
import app.device.util.FileUtil;
import modules.app.core.widget.player.model.DeviceVideo;
import app.device.touch.player.model.PlayInfo;
import modules.app.core.widget.player.callback.RecordCallBack;

import java.io.File;

/**
 * 基础播放器
 */
public  abstract class  BaseVideoPlayer extends RelativeLayout implements VideoPlayListener   {
	private static final String TAG = "BaseVideoPlayer";
	public VideoPlayView videoPlayView;

	public BaseActivity context;
	/**
	 * Timing constants are in milliseconds, so LOADING_TIME is 20000 ms.
	 */
	private long SECOND = 1000;
	private long LOADING_TIME = 20 * SECOND;

	public PlayInfo playVideo;
	public View loadView;
	public boolean isLoading = false ;
	private boolean isRetry = false;
	public DeviceVideo deviceVideo;

	public BaseVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public BaseVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}



	private void init(Context context) {
		// The cast throws ClassCastException unless the view is created with a BaseActivity
		// context, and every later window, broadcast and finishing check goes through this field.
		this.context =  (BaseActivity) context;
		videoPlayView = new VideoPlayView(context);
		videoPlayView.setOpaque(false);
		addView(videoPlayView);
		// Registering here routes the loading, completion and event callbacks below back into this
		// class.
		videoPlayView.setOnVideoPlayViewListener(this);
	}

	public abstract void videoError(int code);

	public abstract void playing();

	public void continuePlayP2P(String uuid){
		isPlaying = true;
		tfVideoCtrl(uuid,RemoteFileCommand.getContinue());
	}

	public void pauseP2P(String uuid){
		isPlaying = false;
		tfVideoCtrl(uuid,RemoteFileCommand.getPause());
	}

	public void setVideoInfo(PlayInfo vodVideo ){
		this.playVideo = vodVideo;
	}


	public void changePlayPosition(int position) {
		// The loading state is entered before the seek, so the 20-second timeout also covers a
		// seek that never resumes.
		onLoading();
		videoPlayView.changePlayPosition(position);
	}

	/**
	 * Recording and the loading timer are closed before the view stops, so the record callback
	 * gets its result and loadView is hidden even if the stream is already gone.
	 */
	public void onVideoStop(){
		isPlaying = false ;
		/**结束录制*/
		if (isRecording) {
			stopRecording();
		}
		/**结束缓冲*/
		if (isLoading) {
			cancelLoadingCountDown();
		}
		videoPlayView.playVideoStop();
	}

	/**
	 * This reads the view's own state and not the isPlaying field, which the play methods set
	 * before playback has actually started.
	 */
	public boolean getIsPlaying(){
		return videoPlayView.isPlaying();
	}

	public boolean getIsPause(){
		return videoPlayView.isPause();
	}

	public MediaControl.PlayType getPlayType(){
		return videoPlayView.getVideoType();
	}

	public void onVideoPause(){
		isPlaying = false ;
		videoPlayView.playVideoPause();
		if (isRecording){
			stopRecording();
		}
	}
	public void onVideoContinuePlay(){
		isPlaying = true ;
		LogUtil.d(TAG,"isCallPlay: "+videoPlayView.isCallPlay()+"  isPlaying:  "+videoPlayView.isPlaying()+"  isPause:  "+videoPlayView.isPause());
		videoPlayView.playVideoContinue();
	}

	/**
	 * This field is shared by screenshot, firstPlayVideo, the screenshot-done event, thumbnail
	 * decoding and upload, so the last writer decides which file the later steps use.
	 */
	private String imagePath ;
	public Bitmap getImage(){
		return videoPlayView.getBitmap();
	}

	public String getImagePath() {
		return imagePath;
	}


	private void imageSaveSD(){

		setImageAnimation();
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
		ToastUtils.show(ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySave));
	}

	private RecordCallBack<String> recordCallBack ;
	private String videoPath;

	/**
	 * A screenshot is refused unless the view reports playing, and an empty path returns without
	 * changing the stored path. The result arrives later as event 4117 or 4118 in onVideoMessage.
	 */
	public void screenshot(ImageView ivScreen, String imagePath, boolean isUpload) {
		this.screenshotIsUpload = isUpload ;
		if (!videoPlayView.isPlaying()){
			ToastUtils.show(getResources().getString(R.string.no_play_screen));
			return;
		}


		if (TextUtils.isEmpty(imagePath)) return ;
		this.imagePath = imagePath;
		videoPlayView.playVideoScreenshot(imagePath);
		this.screenIv=ivScreen;
	}

	/**
	 * Any recording already running is finished first, so each clip gets its own stop and
	 * callback.
	 */
	public void startRecording(final String path, RecordCallBack<String> recordCallBack){
		if (isRecording){
			stopRecording();
		}
		// The callback is stored before the path and playing checks, so a later stopRecording()
		// reports to this caller.
		this.recordCallBack = recordCallBack ;
		LogUtil.d(TAG, "path: " + path);
		if (TextUtils.isEmpty(path)){
			this.recordCallBack.onFail(0, getResources().getString(R.string.record_fail));
			return ;
		}
		// Resetting duration keeps the previous clip's length from letting a new short clip pass
		// the check in stopRecording.
		duration = 0 ;
		videoPath = path ;

		if (!videoPlayView.isPlaying()){
			this.recordCallBack.onFail(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoNotStart));
			return;
		}

		// The timer is started only after the view has been switched to record, so duration counts
		// the time spent recording.
		videoPlayView.playRecordVideoOnOff(true, path);
		isRecording = true ;
		recordCountDown.start();

	}

	/**
	 * This needs recordCallBack and videoPath from an earlier startRecording, and it is reached
	 * from the pause, stop, completion and loading-timer paths whenever isRecording is true.
	 */
	public void stopRecording(){
		isRecording = false ;
		recordCountDown.cancel();
		videoPlayView.playRecordVideoOnOff(false, videoPath);

		// duration is whole seconds from the record timer. For example, a tick with 294500 ms left
		// gives (300000 - 294500) / 1000 = 5, so the clip is deleted as too short, while 6 seconds
		// keeps it.
		if (duration <=5){
			FileManager.delete(new File(videoPath));
			recordCallBack.onFail(0 , ProjectContext.resources.getString(R.string.VideoPlayer_VideoToShort));
			return;
		}
		// A file that exists but is empty counts as a failed save and is not sent to the media
		// scanner.
		if (FileManager.getFileSize(videoPath) > 0){
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
			recordCallBack.success(ProjectContext.appContext.getString(R.string.VideoPlayer_VideoAlreadySave));
		}else {
			recordCallBack.onFail(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySaveFail));
		}
	}
   /**重置放大*/
	public void reset(){
		videoPlayView.resetZoom();
	}
	
    public void setZoom(boolean isZoom){
    	videoPlayView.setZoom(isZoom);
    }

	/**
	 * The recording limit is 5 * 60 * 1000 = 300000 ms.
	 */
	private long RECORDING_TIME = 5 * 60 * SECOND  ;
	private long duration = 0 ;
	public boolean isRecording =  false ;
	private boolean screenshotIsUpload = true;

	/**
	 * The loading timer runs for 20 seconds with one tick per second, and it is started only from
	 * onLoading.
	 */
	private CountDownTimer loadingCountDown = new CountDownTimer(LOADING_TIME, SECOND) {
		@Override
		public void onTick(long millisUntilFinished) {
			// When the stream has been loading for more than 3000 ms while a recording is running,
			// the recording is ended instead of writing a stall into the clip.
			if ((LOADING_TIME - millisUntilFinished) > 3000 && isRecording){
				stopRecording();
			}
			// When the host activity is finishing, the timeout is dropped so videoError is not
			// reported to a closing screen.
			if (context == null || context.isFinishing()){
				cancelLoadingCountDown();
			}
			if (isRetry){
				if (millisUntilFinished % 5 == 0){
					if (videoPlayView.getAgreementType() == MediaControl.AgreementType.RTMP){
						firstPlayVideo(playVideo, false);
					}

				}
			}
		}

		@Override
		public void onFinish() {
			isLoading = false ;
			isRetry = false ;
			cancelLoadingCountDown();
			videoError(0);
			isPlaying = false ;
		}
	};
	public boolean isPlaying;

	/**
	 * Each tick converts the elapsed time into whole seconds for duration and reports it, and
	 * onFinish stops the recording at the 5-minute limit.
	 */
	private CountDownTimer recordCountDown = new CountDownTimer(RECORDING_TIME, SECOND) {
		@Override
		public void onTick(long millisUntilFinished) {
			if (context == null || context.isFinishing()){
				recordCountDown.cancel();
			}
			// Example: with 240000 ms left, (300000 - 240000) / 1000 = 60 seconds are reported.
			duration = (RECORDING_TIME - millisUntilFinished) / SECOND ;
			recordCallBack.onProgress((int)duration);
		}

		@Override
		public void onFinish() {
			stopRecording();
		}
	};


	@Override
	public void onPlayComplete() {
		isPlaying = false;
		if (isRecording) {
			stopRecording();
		}
		videoPlayView.playVideoStop();
	}

	@Override
	public void onVideoMessage(EventMessage eventMessage)
	{
		LogUtil.log("base_EventMessage-----onVideoMessage:"+eventMessage.getCode());
		// Event 330 carries a StreamInfo payload, which is cast and handed to the subclass
		// progress hook.
		switch (eventMessage.getCode())
		{
			case 4117://截图完成回调
				// The capture is given to the media scanner even if playback has stopped since the
				// request.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
				// The thumbnail animation and the optional upload run only while isPlaying is
				// still true, so a capture that finishes after a pause or stop is only saved.
				if (isPlaying) {
					setImageAnimation();
					if (screenshotIsUpload) {
						imageUpload();
					}
				}
				break;
			case 4118://截图失败
				ToastUtils.show(ProjectContext.appContext.getString(R.string.VideoPlayer_VideoScreenshotFail));
				break;
			case 330:
				videoSetProgress((StreamInfo) eventMessage.getData());
				break;
		}
	}

	/**
	 * Toggles between pause and continue. The callback gets the new paused state: true after
	 * pausing, false after resuming.
	 */
	public void onReplayPauseChange(ValueCallBack<Boolean> replayCallBack) {
		if (videoPlayView.isPause()){
			onVideoContinuePlay();
			replayCallBack.onReceiveValue(false);
		}else {
			onVideoPause();
			replayCallBack.onReceiveValue(true);
		}
	}

	public abstract void videoSetProgress(StreamInfo streamInfo);

	@Override
	public void onLoading() {
		// The guard stops repeated loading callbacks from restarting the timer, so the 20-second
		// window counts from the first call.
		if (!isLoading){
			isLoading = true ;
			loadingCountDown.start();
			if (loadView != null && loadView.getVisibility() != VISIBLE){
				loadView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHideLoading() {
        // The subclass is told that playback is visible before the timeout is cancelled and
        // loadView is hidden.
        playing();
		cancelLoadingCountDown();
	}

	/**
	 * The null check matters because the view callbacks can run before the field initialiser has
	 * set the timer.
	 */
	public void cancelLoadingCountDown(){
		isLoading = false ;
		if (loadingCountDown != null){
			loadingCountDown.cancel();
		}
		if (loadView != null && loadView.getVisibility() == VISIBLE){
			loadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 通过P2P播放实时视频
	 */
	public void playVideoByP2P(DeviceVideo deviceVideo, boolean isMain, boolean cancelPass){
		// isMain chooses the stream through StreamType.fromBoolean. The overload below always
		// passes false.
		isPlaying = true;
		this.deviceVideo = deviceVideo ;
		LogUtil.d(TAG, "通过P2P进行视频播放 -> playVideoByP2P: "+deviceVideo.toString());
		videoPlayView.playVideoByP2P(
				deviceVideo.getDeviceUUID(),
				deviceVideo.getDevicePwd(),
				deviceVideo.getLinkHandler(),
				deviceVideo.getChanel(),
				StreamType.fromBoolean(isMain));
	}

	/**
	 * tf视频/回放
	 */
	public void playTFVideoByP2P(DeviceVideo deviceVideo, boolean isCallPlay){
		// The play command is sent to the TF-card file channel before the file stream is opened.
		isPlaying = true;
		this.deviceVideo = deviceVideo ;
		//播放
		videoPlayView.playTFVideoCtr(deviceVideo.getDeviceUUID() , RemoteFileCommand.getPlay());
		//视频
		videoPlayView.playTFVideoByP2P(deviceVideo.getDeviceUUID() ,
				deviceVideo.getDevicePwd(),
				deviceVideo.getLinkHandler(),
				deviceVideo.getChanel(),
				deviceVideo.getFileName(),
				isCallPlay);


	}

	public void playVideoByP2P(DeviceVideo deviceVideo){
		isPlaying = true;
		this.deviceVideo = deviceVideo ;
		videoPlayView.playVideoByP2P(
				deviceVideo.getDeviceUUID(),
				deviceVideo.getDevicePwd(),
				deviceVideo.getLinkHandler(),
				deviceVideo.getChanel(),
				StreamType.fromBoolean(false));
	}

	public void tfVideoCtrl(String uuid , RemoteFileCommand command){
		videoPlayView.playTFVideoCtr(uuid , command);
	}
	/**
	 * With isScreenshot false the view gets an empty path. In both cases imagePath is overwritten,
	 * which replaces any pending screenshot path.
	 */
	public void firstPlayVideo(PlayInfo vodVideo , boolean isScreenshot){
		isPlaying = true;
		this.playVideo = vodVideo;
		/**记录截图路径*/
		imagePath = isScreenshot ? FileUtil.createImagePath() : "";
		videoPlayView.playVideoByRTMP(vodVideo.getUrl(), vodVideo.getPlayType(),imagePath);
	}

	/**
	 * 当前是否是横屏全屏状态
	 */

	public boolean isScream = false;

	public boolean isScream() {
		return isScream;
	}

	/**
	 * 切换竖屏/横屏状态
	 */

	public void changeScreamStatus(){
		// isScream tracks the last requested mode, so each call flips between the two layouts.
		if (isScream) {
			showPortraitScreen();
		} else {
			showLandscapeFullScreen();
		}

	}


	public void showLandscapeFullScreen() {
		//设置成全屏
		WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
		// OR-ing the flag in keeps every other window flag unchanged. The portrait method clears
		// only this bit.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//隐藏信号、电池、拨号条。
		context.getWindow().setAttributes(attrs);
		//设置传感器方向
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		isScream = true;
        videoPlayView.invalidate();
	}


	public void showPortraitScreen() {
		WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//显示信号、电池、拨号条。
		context.getWindow().setAttributes(attrs);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isScream = false;
        videoPlayView.invalidate();
	}


	//////////////////////////////////////截屏动画/////////////////////////////////////////////////////////////////
	private ImageView screenIv ;
	private void screenshotAnimation(final ImageView ivScreenshot) {
		// The thumbnail shrinks from full size to nothing over 300 ms.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, -1, 0.5f, -1, 0.5f);
		scaleAnim.setDuration(300);
		scaleAnim.setFillAfter(false);
		// At the same time it moves 5 dp right and down to 75 dp above this view's bottom edge, so
		// it travels toward the bottom of the player.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, DensityUtil.dp2px(ProjectContext.appContext, 5), 0, getHeight() - DensityUtil.dp2px(ProjectContext.appContext, 75));
		translateAnimation.setDuration(300);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnim);
		// Because fill-after is off and the end listener sets GONE, the thumbnail disappears
		// instead of staying at its last frame.
		animationSet.setFillAfter(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivScreenshot.setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		ivScreenshot.startAnimation(animationSet);
	}

	private void setImageAnimation() {
		if (screenIv != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes the capture at half width and half height, a quarter of
			// the pixels, which is enough for the small preview.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			screenIv.setImageBitmap(bitmap);
			screenIv.setVisibility(VISIBLE);
			screenshotAnimation(screenIv);
		}
	}
	/**
	 * The remote name is the last path segment. For example, /sdcard/pics/a.jpg uploads to
	 * Device/pics/a.jpg. On success the subclass gets the local path and the result message, and
	 * on failure only a toast is shown.
	 */
	private void imageUpload(){
		if (TextUtils.isEmpty(imagePath)) return;
		String[] segments = imagePath.split("/");
		String fileName = segments[segments.length - 1];
		CloudUploader.getInstance().uploadFile("Device/pics/"+fileName, imagePath, result -> {
			if (result == ResultCodes.ResultStatus.SUCCESS){
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
				Logger.info("uploadImage: ",imagePath);
				uploadImage(imagePath,result.getMessage());

			}else if (result == ResultCodes.ResultStatus.FAIL){
				ToastUtils.show(getResources().getString(R.string.screen_fail));
			}
		});
	}

	public abstract void uploadImage( String url,String fileId);

}
