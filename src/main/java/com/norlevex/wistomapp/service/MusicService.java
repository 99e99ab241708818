/*
 * Runs a started Android service that plays one track at a time through a single MediaPlayer,
 * taking commands from local broadcasts and sending its playback state back the same way. Command
 * broadcasts reach the inner receiver, which sets the user-pause flag and calls play, pause or
 * seekTo. play either resumes a paused player or resets it and prepares the current track
 * asynchronously, and onPrepared then starts playback. While audio plays, a Handler re-posts one
 * message each second to broadcast the current position. A call-state listener pauses on ringing
 * or off-hook and, when the call ends, resumes only if the user had not paused.
 */
package com.norlevex.wistomapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norlevex.wistomapp.entity.MusicPageWrapper;

/**
 * Implements both player listeners so that play() can register this instance on the player each
 * time it reloads a track.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * The ACTION_OPT_ values are the command actions the receiver registers for;
     * ACTION_OPT_MUSIC_DATA and ACTION_OPT_MUSIC_VOLUME are also used as the extra keys for the
     * track entity and the volume.
     */
    public final static String ACTION_OPT_MUSIC_PLAY = "ACTION_OPT_MUSIC_PLAY";
    public final static String ACTION_OPT_MUSIC_DATA = "ACTION_OPT_MUSIC_DATA";

    public final static String ACTION_OPT_MUSIC_PAUSE = "ACTION_OPT_MUSIC_PAUSE";
    public final static String ACTION_OPT_MUSIC_LAST = "ACTION_OPT_MUSIC_LAST";
    public final static String ACTION_OPT_MUSIC_NEXT = "ACTION_OPT_MUSIC_NEXT";
    public final static String ACTION_OPT_MUSIC_SEEK_TO = "ACTION_OPT_MUSIC_SEEK_TO";
    public final static String ACTION_OPT_MUSIC_VOLUME = "ACTION_OPT_MUSIC_VOLUME";

    /**
     * Int extra read by seekTo as the target position in milliseconds; a missing extra gives 0.
     */
    public final static String PARAM_MUSIC_SEEK_TO = "PARAM_MUSIC_SEEK_TO";

    /**
     * Status actions sent out: PLAY carries PARAM_MUSIC_DURATION, DURATION carries the current
     * position, and COMPLETE carries PARAM_MUSIC_IS_OVER.
     */
    public final static String ACTION_STATUS_MUSIC_PLAY = "ACTION_STATUS_MUSIC_PLAY";
    public final static String ACTION_STATUS_MUSIC_PAUSE = "ACTION_STATUS_MUSIC_PAUSE";
    public final static String ACTION_STATUS_MUSIC_DURATION = "ACTION_STATUS_MUSIC_DURATION";
    public final static String ACTION_STATUS_MUSIC_COMPLETE = "ACTION_STATUS_MUSIC_COMPLETE";

    public final static String PARAM_MUSIC_CURRENT_POSITION = "PARAM_MUSIC_CURRENT_POSITION";

    public final static String PARAM_MUSIC_DURATION = "PARAM_MUSIC_DURATION";
    public final static String PARAM_MUSIC_IS_OVER = "PARAM_MUSIC_IS_OVER";

    /**
     * Set only when pause() actually paused a playing player, and cleared by every start path;
     * play(false) uses it to choose between resuming and reloading.
     */
    private boolean mIsMusicPause = false;			//音乐是否暂停
    private MusicReceiver mMusicReceiver = new MusicReceiver();//广播接收者，获得音乐控制指令
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private MusicPageWrapper.MusicEntity mMusicData;       //音乐播放数据
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            // Both ringing and off-hook call pause(), which does nothing unless audio is playing,
            // so mIsMusicPause stays false and the idle branch will not resume.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //电话等待接听
                pause();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //电话接听
                pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //电话挂机
                if (!isActivePause && mIsMusicPause) {
                    // If the user pauses and a call then rings and ends, isActivePause is true and
                    // playback stays paused.
                    play(false);
                }
            }
        }
    };
    /**
     * Set true only by the pause command; the play, seek and data commands clear it.
     */
    private boolean isActivePause = false;         //是否由用户主动暂停

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so every control goes through
        // broadcasts.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initBoardCastReceiver();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registered here and removed in onDestroy with LISTEN_NONE, so callbacks stop with the
        // service.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /*
     * 注册广播
     */
    private void initBoardCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_OPT_MUSIC_PLAY);
        intentFilter.addAction(ACTION_OPT_MUSIC_PAUSE);
        intentFilter.addAction(ACTION_OPT_MUSIC_NEXT);
        intentFilter.addAction(ACTION_OPT_MUSIC_LAST);
        intentFilter.addAction(ACTION_OPT_MUSIC_SEEK_TO);
        intentFilter.addAction(ACTION_OPT_MUSIC_DATA);
        intentFilter.addAction(ACTION_OPT_MUSIC_VOLUME);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, intentFilter);;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks before release keeps the handler from calling getCurrentPosition
        // on a released or null player.
        stopUpdateSeekBarProgree();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        //取消电话监听
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        //注销广播
        if (mMusicReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
        }
    }

    /*
          * 播放音乐
          * forceReload：是否强制重新加载音乐文件
          */
    private void play(boolean forceReload) {
        // Play commands are ignored until an ACTION_OPT_MUSIC_DATA broadcast has supplied a track.
        if (mMusicData == null) {
            return;
        }
        try {
            // The resume path keeps the current position, while the reload path always starts the
            // track from the beginning.
            if (mIsMusicPause && !forceReload) {	//如果之前播放暂停了
                mMediaPlayer.start();
                mIsMusicPause = false;
                sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PLAY);
                startUpdateSeekBarProgress();
            } else {
                // reset returns the player to idle so that setDataSource is allowed again, even
                // during playback.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mMusicData.getUrl());
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);

                //异步准备，完成后回调onPrepared
                mMediaPlayer.prepareAsync();
            }

        } catch (Exception e) {
            // Failures are printed and swallowed, and no status broadcast is sent.
            e.printStackTrace();
        }
    }

    /*
     * 暂停音乐
     */
    private void pause() {

        // The isPlaying guard makes pause a no-op while idle, preparing or already paused, so the
        // PAUSE status is not sent twice.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsMusicPause = true;
            sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PAUSE);
            stopUpdateSeekBarProgree();
        }
    }

    /*
     * 停止播放音乐
     */
    private void stop() {
        mMediaPlayer.stop();

    }

    /*
     * 从指定位置播放音乐
     */
    private void seekTo(Intent intent) {
        int seek = intent.getIntExtra(PARAM_MUSIC_SEEK_TO, 0);
        mMediaPlayer.seekTo(seek);
        // Seeking always leaves playback running, even if it was paused.
        if (!mMediaPlayer.isPlaying()) {			//如果未在播放，则开始播放
            mMediaPlayer.start();
            mIsMusicPause = false;
            sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PLAY);
            startUpdateSeekBarProgress();
        }
    }

    /*
     * 播放音乐，底层设置异步准备结束监听
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the prepareAsync started in play() has finished.
        mMediaPlayer.start();
        mIsMusicPause = false;
        sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PLAY);
        startUpdateSeekBarProgress();
    }

    /*
     * 播放完成监听
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // mIsMusicPause is left false here, so the next play command takes the reload path and
        // restarts the track.
        sendMusicCompleteBroadCast();
        stopUpdateSeekBarProgree();
    }

    /*
     * 广播接收者，接收音乐控制指令
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action that matches none of these branches is ignored.
            if (action.equals(ACTION_OPT_MUSIC_PLAY)) {					//播放音乐   
                isActivePause = false;
                play(false);
            } else if (action.equals(ACTION_OPT_MUSIC_PAUSE)) {			//暂停音乐
                isActivePause = true;
                pause();
            } else if (action.equals(ACTION_OPT_MUSIC_LAST)) {			//上一曲
            } else if (action.equals(ACTION_OPT_MUSIC_NEXT)) {			//下一曲
            } else if (action.equals(ACTION_OPT_MUSIC_SEEK_TO)) {		//拖动到指定位置播放
                isActivePause = false;
                seekTo(intent);
            } else if (action.equals(ACTION_OPT_MUSIC_DATA)) {		    //音乐播放的数据
                isActivePause = false;
                stopUpdateSeekBarProgree();
                // forceReload is true, so a new track loads even when the player was paused on the
                // old one.
                mMusicData = (MusicPageWrapper.MusicEntity) intent.getSerializableExtra(ACTION_OPT_MUSIC_DATA);
                play(true);
            } else if (action.equals(ACTION_OPT_MUSIC_VOLUME)) {
                // The volume applies to both channels and only while playing; while paused or
                // preparing the value is dropped.
                float v = intent.getFloatExtra(ACTION_OPT_MUSIC_VOLUME, 1.0F);
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(v, v);
                }
            }
        }

    }

    public static final int MUSIC_MESSAGE = 0;
    /**
     * Each message calls startUpdateSeekBarProgress, which posts the next message. This forms a
     * one-second loop that runs until stopUpdateSeekBarProgree removes the pending message.
     */
    private Handler mMusicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startUpdateSeekBarProgress();
        }
    };

    /*
    * 开启定时任务，播放进度条更新
    */
    private void startUpdateSeekBarProgress() {
        // Clearing first keeps at most one tick pending, so back-to-back calls from onPrepared and
        // seekTo still give one update per second.
        stopUpdateSeekBarProgree();
        int currentPosition = mMediaPlayer.getCurrentPosition();
        //发送更新进度广播
        sendMusicDurationBroadCast(currentPosition);
        //发送Handler消息，用于更新进度
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    /*
    * 停止播放进度条更新
    */
    private void stopUpdateSeekBarProgree() {
        // Removes only MUSIC_MESSAGE entries from this handler's queue.
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }

    /*
	 * 通知页面播放完成
	 */
    private void sendMusicCompleteBroadCast() {
        Intent intent = new Intent(ACTION_STATUS_MUSIC_COMPLETE);
        // The flag is always true, because this is sent only from onCompletion.
        intent.putExtra(PARAM_MUSIC_IS_OVER, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
     * 从Service拿到当前播放的时间，发送广播给Activity，用于刷新页面
     */
    private void sendMusicDurationBroadCast(int currentPosition) {
        Intent intent = new Intent(ACTION_STATUS_MUSIC_DURATION);
        // The position is in milliseconds, as read from the player.
        intent.putExtra(PARAM_MUSIC_CURRENT_POSITION, currentPosition);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
     * 将更改后的音乐状态发送给Activity
     */
    private void sendMusicStatusBroadCast(String action) {
        Intent intent = new Intent(action);
        if (action.equals(ACTION_STATUS_MUSIC_PLAY)) {
            // Only the PLAY status carries the duration; the PAUSE status is sent with no extras.
            int duration = mMediaPlayer.getDuration();
            intent.putExtra(PARAM_MUSIC_DURATION, duration);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
