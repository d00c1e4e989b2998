/*
 * Shows an incoming video-call request, rings and vibrates until the user answers, then takes the
 * call through a server and the Zoom SDK. onCreate reads a MeetingBean from the intent, fills in
 * the caller text, wakes and unlocks the screen, and starts the looping vibration and asset sound.
 * Accepting silences the alert and calls agreeMeeting, whose success starts polling getMeetingInfo
 * through the handler and starts a one-second counter in accountTime. When a poll returns state 6
 * the activity joins the meeting, initializing the SDK first if needed, and onMeetingEvent decides
 * on disconnect between opening AddAdviceActivity and ending the meeting on the server. Refusing,
 * the EventBus cancel event and each closing state all end with finish.
 */
package com.meldenor.app2.activity.ui.video;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * desc:接收视频通话
 */
public class ReceiveVideoActivity extends BaseActivity implements View.OnClickListener, MeetingServiceListener, ZoomSDKInitializeListener {


    private ImageView img_pharmacy;
    private TextView tv_pharmacyName;
    private TextView tv_userInfo;///患者性别年龄等信息
    /**
     * Set from the intent extra "meetingBean"; its request token keys every server call here.
     */
    private MeetingBean meetingBean;
    final String LOG_TAG = ReceiveVideoActivity.class.getName();
    private RelativeLayout layout_video;//视频申请
    private RelativeLayout layout_trans;//传输提示
    /**
     * Fetched on the first startMeeting that runs after the SDK is initialized; this activity is
     * its listener until onDestroy removes it.
     */
    MeetingService meetingService;

    private MediaPlayer player;
    private Vibrator vibrator;
    /**
     * Holds a lock only when acquire actually disabled the keyguard, so onDestroy re-enables it
     * only in that case.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_receivevideo);

        // Registration lets onEventMainThread receive Integer events; onDestroy unregisters, so
        // the two must stay paired.
        EventBus.getDefault().register(this);
        if (null == img_pharmacy) {
            // Views must be looked up before getIntentData, because showInfo writes into
            // tv_pharmacyName and tv_userInfo; the null check on img_pharmacy keeps this setup to
            // once per instance.
            findViewById();
            getIntentData();
            initView();
            initListener();

        }

        // After a recreation in which the call had already been accepted, the request panel is
        // hidden and the transfer panel shown; onSaveInstanceState writes this flag.
        if (null != savedInstanceState && savedInstanceState.getBoolean("isAgree")) {
            layout_video.setVisibility(View.GONE);
            layout_trans.setVisibility(View.VISIBLE);
        }

        acquire(this);
        vibration();
        startMusic();

    }

    public void vibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values alternate off and on times in milliseconds: wait 400, vibrate 800, wait 400,
        // vibrate 800; repeat index 0 loops the whole pattern until stopVibrator cancels it.
        long[] pattern = {400, 800, 400, 800};
        vibrator.vibrate(pattern, 0);
    }

    public void initMediaPlayer() {
        // Reuses an existing player; stopMusic sets the field to null after release, so a new one
        // is built here next time.
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public void startMusic() {
        try {
            initMediaPlayer();
            // Plays the bundled asset at its offset and length inside the APK; any failure, such
            // as a missing asset, is only printed and the screen stays silent.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("recording5.mp3");
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            player.prepare();
            player.start();
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMusic() {
        try {
            // Only a playing player is stopped; any player is released. Setting it to null makes the next
            // startMusic build a fresh MediaPlayer.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopVibrator() {
        // hasVibrator guards devices without one; cancel stops the repeating pattern started in
        // vibration.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * 点亮屏幕解锁屏幕
     *
     * @param context
     */
    public void acquire(Context context) {
        //解锁
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A new lock is made on each call, but it is kept in keyguardLock only when the keyguard
        // is showing and disableKeyguard was called on it.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //获取解锁权限
        if (km.inKeyguardRestrictedInputMode()) {
            kl.disableKeyguard();
            keyguardLock = kl;
        }
        //点亮屏幕
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on; releasing at once then
            // lets the screen follow its normal timeout.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();
        }
    }

    @Override
    protected void findViewById() {
        img_pharmacy = (ImageView) findViewById(R.id.img_pharmacy);
        tv_pharmacyName = (TextView) findViewById(R.id.tv_pharmacyName);
        tv_userInfo = (TextView) findViewById(R.id.tv_userInfo);

        layout_video = (RelativeLayout) findViewById(R.id.layout_video);
        layout_trans = (RelativeLayout) findViewById(R.id.layout_trans);
    }

    public void getIntentData() {
        if (null != getIntent()) {
            // When the extra is absent a toast shows and finish is requested, yet onCreate still
            // goes on through initView, initListener and the alert calls. A null intent skips both
            // branches.
            meetingBean = (MeetingBean) getIntent().getSerializableExtra("meetingBean");
            if (null == meetingBean) {
                ToastUtils.showMessage("视频信息获取失败,", getApplicationContext());
                finish();
            } else {
                showInfo();
            }
        }
    }

    @Override
    protected void initView() {

    }


    /**
     * 展示订单信息
     */
    public void showInfo() {
        if (null != meetingBean) {
            // Without a tenant the name view keeps the text from the layout.
            if (meetingBean.getTenant() != null) {
                //该租户不显示名称
                if (meetingBean.getTenant().id == 600322) {
                    tv_pharmacyName.setVisibility(View.GONE);
                } else {
                    tv_pharmacyName.setText(meetingBean.getTenant().getName() + "申请与您视频");
                }
            }

            StringBuilder userInfo = new StringBuilder();
            if (meetingBean.getPatient() != null) {
                // Name, sex and age are joined with no separators: name N, sex 1 and age 30 give
                // "N男30岁"; any sex value other than 1 prints 女.
                userInfo.append(meetingBean.getPatient().getName() ).append(meetingBean.getPatient().getSex() == 1 ? "男" : "女"   ).append( meetingBean.getPatient().getAge() ).append("岁");
            }
            // Text is set only when a patient was present; otherwise the layout's text stays.
            if (userInfo.length() > 0) {
                tv_userInfo.setText(userInfo.toString());
            }
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_refuse).setOnClickListener(this);
        findViewById(R.id.btn_accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Refuse sends the rejection and finishes at once without waiting for the reply; accept
        // silences ring and vibration before the server call, so the alert stays off even if
        // agreeing fails.
        switch (v.getId()) {
            case R.id.btn_refuse:
                rejectMeeting();
                finish();
                break;
            case R.id.btn_accept:
                stopMusic();
                stopVibrator();
                agreeMeeting();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed so Back cannot dismiss the call screen; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 消费掉事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    final int REFRESH_MEETINGINFO = 1;
    /**
     * Retry delay of 2000 ms, used with the message code above whenever getMeetingInfo schedules
     * its next poll.
     */
    final int REFRESH_MEETINGINFO_TIME = 2 * 1000;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish has been requested are dropped, which ends the
            // polling loop once the activity is closing.
            if (!isFinishing()) {
                switch (msg.what) {
                    case REFRESH_MEETINGINFO:
                        getMeetingInfo();
                        break;
                }
            }

        }
    };


    /**
     * 获取会诊信息
     */
    public void getMeetingInfo() {

        // Polls the server state for this request token. State 0, any unlisted state and both
        // failure callbacks schedule another poll after 2 s; state 6 joins the meeting; states 1,
        // 8 and 10 report the video closed, notify the server through endMeeting and finish.
        // Polling therefore continues until one of those states arrives or the activity is
        // finishing.
        NetworkTask.getInstance().getMeetingInfo(meetingBean.getRequest_token(), new ResponseCallback<MeetingBean>(new TypeToken<JsonBean<MeetingBean>>() {
        }.getType()) {
            @Override
            public void onSuccess(MeetingBean meetingBean) {
                LogUtil.i("onMeetingEvent", "meetingBean.getState()" + meetingBean.getState());
                if (!isFinishing()) {
                    switch (meetingBean.getState()) {
                        case 0:
                            handler.sendEmptyMessageDelayed(REFRESH_MEETINGINFO, REFRESH_MEETINGINFO_TIME);
                            break;

                        case 6:

                            if (handler != null) {
                                // Removing queued polls keeps a pending message from calling
                                // getMeetingInfo again once the join has started.
                                handler.removeMessages(REFRESH_MEETINGINFO);
                            }
                            layout_video.setVisibility(View.GONE);
                            layout_trans.setVisibility(View.VISIBLE);

                            ToastUtils.stopProgressDialog();

                            // The meeting id joined is the one in this poll result, which shadows
                            // the meetingBean field inside this callback.
                            startMeeting(meetingBean.getMeeting_id());
                            break;
                        case 1:
                        case 8:
                        case 10:
                            ToastUtils.stopProgressDialog();
                            ToastUtils.showMessage("视频已关闭", getApplicationContext());
                            endMeeting();
                            finish();
                            break;

                        default:
                            handler.sendEmptyMessageDelayed(REFRESH_MEETINGINFO, REFRESH_MEETINGINFO_TIME);
                            break;

                    }
                }
            }


            @Override
            public void onFail(String status, String msg) {
                LogUtil.i(LOG_TAG, "获取视频信息失败");
                handler.sendEmptyMessageDelayed(REFRESH_MEETINGINFO, REFRESH_MEETINGINFO_TIME);
            }


            @Override
            public void onRequestFail() {
                LogUtil.i(LOG_TAG, "获取视频信息失败");
                handler.sendEmptyMessageDelayed(REFRESH_MEETINGINFO, REFRESH_MEETINGINFO_TIME);
            }
        });
    }

    /**
     * EventBus delivers every posted Integer here on the main thread; values other than the one
     * checked are ignored.
     */
    public void onEventMainThread(Integer oprateType) {
        // 127：视频被取消
        if (127 == oprateType.intValue()) {
            ToastUtils.showMessage("视频已取消", getApplicationContext());
            ToastUtils.stopProgressDialog();
            endMeeting();
            finish();
        }
    }


    /**
     * 时长
     */
    public long accountTime;

    /**
     * Seconds threshold compared with accountTime in onMeetingEvent: more than 30 counted ticks,
     * for example 31, counts as a completed call.
     */
    public static final int DEFAULT_FINISH_TIME = 30;

    private Timer timer;

    public void startTimer() {
        // Increments accountTime once per second on the Timer's background thread, first tick 1 s
        // after scheduling; onMeetingEvent reads and resets the value on the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                accountTime++;
                if (accountTime > DEFAULT_FINISH_TIME) {
                }
            }
        }, 1000, 1000);
    }


    /**
     * Set when the server accepts the agreement; saved across recreation so onCreate can restore
     * the transfer panel.
     */
    private boolean isAgree = false;

    /**
     * 同意远程会诊
     */
    public void agreeMeeting() {
        if (null != meetingBean) {
            // The dialog stays up through polling and is closed by a failure callback here, by
            // state 6 or a closing state in getMeetingInfo, or by an SDK callback.
            ToastUtils.startProgressDialog(this, "正在加入视频会话，请稍候...", false);

            NetworkTask.getInstance().agreeMeeting(meetingBean.getRequest_token(), new ResponseCallback(new TypeToken<JsonBean>() {
            }.getType()) {
                @Override
                public void onSuccess(Object obj) {
                    // Polling and the call timer start together, so accountTime counts from
                    // agreement, not from the moment the meeting connects.
                    isAgree = true;
                    getMeetingInfo();
                    startTimer();
                }


                @Override
                public void onFail(String status, String msg) {
                    ToastUtils.showMessage("接通视频失败", getApplicationContext());
                    ToastUtils.stopProgressDialog();
                }


                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage("接通视频失败", getApplicationContext());
                    ToastUtils.stopProgressDialog();
                }
            });
        }
    }

    /**
     * 拒绝视频
     */
    public void rejectMeeting() {

        // onClick finishes the activity right after issuing this request, so these callbacks run
        // after finish has been requested.
        NetworkTask.getInstance().rejectMeeting(meetingBean.getRequest_token(), new ResponseCallback(new TypeToken<JsonBean>() {
        }.getType()) {
            @Override
            public void onSuccess(Object obj) {
                isAgree = false;
            }


            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage("拒绝视频失败", getApplicationContext());
            }


            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("拒绝视频失败", getApplicationContext());
            }
        });
    }

    /**
     * 开始视频通话，SDK未初始化时先初始化
     */
    public void startMeeting(String meetingId) {
        LogUtil.i("onMeetingEvent", "------startMeeting-");
        ToastUtils.startProgressDialog(this, "正在连接...");
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // When the SDK is not initialized, only initialization starts here with this activity as
        // listener; onZoomSDKInitializeResult calls startMeeting again on success, which then
        // takes the join branch.
        if (!zoomSDK.isInitialized()) {
            ToastUtils.showMessage("正在初始化视频服务，请稍候...", getApplicationContext());
            zoomSDK.initialize(this, "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "www.zoomus.cn", this);

        } else {
            if (meetingService == null) {
                meetingService = zoomSDK.getMeetingService();
                meetingService.addListener(this);
            }

            MeetingOptions opts = new MeetingOptions();
            // Join options turn off the SDK's driving mode and hide its bottom toolbar.
            opts.no_driving_mode = true;
            opts.no_bottom_toolbar = true;
            // The display name falls back from the doctor's real name to the broker's, and stays
            // "client" when neither bean is set.
            String name = "client";
            if (MyApplication.getInstance().doctorBean != null) {
                name = MyApplication.getInstance().doctorBean.getRealname();
            } else if (MyApplication.getInstance().brokersBean != null) {
                name = MyApplication.getInstance().brokersBean.getRealname();
            }
            int ret = meetingService.joinMeeting(ReceiveVideoActivity.this, meetingId, name, opts);
            // A non-zero return from joinMeeting means the SDK rejected the join request; only a
            // toast is shown and the activity stays open.
            if (ret != 0) {
                ToastUtils.showMessage("视频回话失败", getApplicationContext());
            }
            LogUtil.i(LOG_TAG, "onClickBtnJoinMeeting, ret=" + ret);
        }

    }


    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        ToastUtils.stopProgressDialog();
        // 3/4：SDK版本过低；0：会议断开；2：会议已连接
        if (meetingEvent == 3 && errorCode == 4) {
            LogUtil.i(LOG_TAG, "Version of ZoomSDK is too low!");
            finish();
        } else if (meetingEvent == 0) {

            LogUtil.i("onMeetingEvent", "------MEETING_DISCONNECTED--");
            // On disconnect, a call with more than 30 counted seconds opens AddAdviceActivity with
            // the same meetingBean; a shorter one tells the server to end the meeting instead.
            // Both paths reset the counter, stop the timer and finish. Example: accountTime 31
            // takes the first branch, 30 the second.
            if (accountTime > DEFAULT_FINISH_TIME) {
                Intent intent = new Intent(ReceiveVideoActivity.this, AddAdviceActivity.class);
                intent.putExtra("meetingBean", meetingBean);
                startActivity(intent);
                LogUtil.i("onMeetingEvent", "---finish----" + accountTime);
                accountTime = 0;
                timer.cancel();
                finish();
            } else {

                LogUtil.i("onMeetingEvent", "-----unfinish----");
                LogUtil.i("onMeetingEvent", "-----time----" + accountTime);
                endMeeting();
                accountTime = 0;
                timer.cancel();
                finish();
            }
        } else if (2 == meetingEvent) {
            LogUtil.i(LOG_TAG, "视频通话已连接");
        }

    }

    /**
     * The outcome is only logged; every caller shown finishes right after calling, so no screen
     * state depends on the reply.
     */
    public void endMeeting() {
        if (null != meetingBean) {
            NetworkTask.getInstance().endMeeting(meetingBean.getRequest_token(), new ResponseCallback(new TypeToken<JsonBean>() {
            }.getType()) {
                @Override
                public void onSuccess(Object obj) {
                    LogUtil.i(LOG_TAG, "结束视频成功");
                }


                @Override
                public void onFail(String status, String msg) {
                    LogUtil.i(LOG_TAG, "结束视频失败,statue :" + status + ",msg  :" + msg);
                }


                @Override
                public void onRequestFail() {
                    LogUtil.i(LOG_TAG, "结束视频失败");
                }
            });

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity knows the call was already accepted.
        outState.putBoolean("isAgree", isAgree);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the keyguard is showing, ring and vibration continue after the activity stops, so
        // a locked phone keeps alerting; otherwise leaving the screen silences them.
        if (!isCloseScreen()) {
            stopMusic();
            stopVibrator();
        }
    }

    /**
     * 判断屏幕是否处于锁屏状态
     */
    public boolean isCloseScreen() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    @Override
    protected void onDestroy() {

        // Releases what the activity took: the player, the vibration, the timer, the keyguard
        // disable made by acquire, queued polls, the SDK listener and the EventBus registration.
        stopMusic();
        stopVibrator();
        if (timer != null) {
            timer.cancel();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (meetingService != null) {
            meetingService.removeListener(this);
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        ToastUtils.stopProgressDialog();
        // A non-zero code closes the screen; on success the join is retried with the meeting id of
        // the meetingBean field.
        if (errorCode != 0) {
            ToastUtils.showMessage("视频初始化失败，请稍候再试", getApplicationContext());
            finish();
        } else {
            if (null != meetingBean) {
                startMeeting(meetingBean.getMeeting_id());
            }
        }
    }


}
