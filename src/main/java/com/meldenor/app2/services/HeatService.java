/*
 * Keeps a background heartbeat running. A Timer fires on its own thread every HEAT_TIME
 * milliseconds, and each tick first renews the login token when its stored expiry has passed, then
 * posts the current access token and logs whether the reply parsed. onCreate starts the timer and
 * moves the service to the foreground with a notification. onStartCommand asks the system to
 * recreate the service after it is killed. Login state is shared through MyApplication's singleton
 * fields and SPUtil preferences, and onDestroy stops the timer and releases the wake lock and the
 * media player.
 */
package com.meldenor.app2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.MHttpEntity;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳后台服务
 */
public class HeatService extends Service {
    private final String TAG = HeatService.class.getName();
    /**
     * Used as the fixed-delay period of Timer.schedule, so a slow network call pushes later beats
     * back instead of causing catch-up runs.
     */
    private final int HEAT_TIME = 10000;//每10秒进行一次心跳请求
    private Timer timer;
    /**
     * Set by initHeatTimer after scheduling and cleared by cancel; onCreate checks it before
     * starting.
     */
    private boolean timerIsRunning = false;
    private TimerTask timerTask;
    /**
     * Single player shared by playMusic and onDestroy, which releases it; it is created with the
     * service, so it starts in the idle state.
     */
    MediaPlayer player = new MediaPlayer();
    /**
     * Created and acquired lazily by acquireWakeLock and set back to null by releaseWakeLock, so
     * null means no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null; //声明一个唤醒锁WakeLock
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // A freshly created service always sees false here, so the heartbeat starts on every
        // creation, including a system restart after START_STICKY.
        if (!timerIsRunning) {
            initHeatTimer();
        }
        improvePriority();
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // restarts the timer; the intent may be null on such a restart and is not read here.
        return START_STICKY;
    }

    public void playMusic() {
        try {
            // 注意MediaPlayer的数据源与状态保持以及在合适的位置进行release
            AssetFileDescriptor assetFileDescriptor = HeatService.this.getAssets().openFd("recording5.mp3");
            // setDataSource is accepted only while the player is idle, so the first call succeeds;
            // once the player has been prepared, a later call throws and ends in the catch.
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The player no longer needs the descriptor once setDataSource returns, so it can be
            // closed before prepare.
            assetFileDescriptor.close();
            // Synchronous prepare; it blocks the calling thread until the player can start.
            player.prepare();
            player.start();
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 提高service的权限
     */
    private void improvePriority() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Legacy Notification constructor taking icon, ticker text and timestamp;
        // setLatestEventInfo below adds title, text and the tap action.
        Notification notification = new Notification(R.drawable.icon, "义大夫正在运行...", System.currentTimeMillis());
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity, with request code 0 and no flags.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, "义大夫正在运行...", "义大夫正在运行...", pi);
        // startForeground shows the notification and keeps the service in the foreground state
        // until it stops.
        startForeground(-1213, notification); // 优先级提高为前台，保证app不死
    }

    /**
     * 开启请求心跳
     */
    public void initHeatTimer() {
        try {
            // 如果timer正在运行，清理timer、timerTask等资源
            cancel();
            // The task only delegates to doHeat, which therefore runs on the Timer's background
            // thread, keeping its blocking network calls off the main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    doHeat();
                }
            };
            // Delay 0 sends the first beat at once; later beats follow HEAT_TIME ms apart.
            timer.schedule(timerTask, 0, HEAT_TIME);
            timerIsRunning = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancel() {
        try {
            // If timerTask is null nothing was ever scheduled, as on the first initHeatTimer call,
            // so the timer is left alone; the flag is cleared either way.
            if (null == timer || null == timerTask) {
            } else {
                // Timer.cancel discards every scheduled task and ends the timer thread once any
                // running task finishes.
                timer.cancel();
            }
            timerIsRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopHeat() {
        // Public name for cancel, called from onDestroy.
        cancel();
    }

    //发送请求///////////////////////////////////////////////////////////////////////////////////
    public void doHeat() {
        try {
            // Token renewal runs first, so the line below reads a loginBean that it may have just
            // replaced.
            reRequestToken();
            HashMap<String, String> param = new HashMap<String, String>();
            // Without a login an empty token is still sent.
            param.put("access_token", MyApplication.getInstance().loginBean != null ? MyApplication.getInstance().loginBean.getAccess_token() : "");
            MHttpEntity entity = HttpUtils.getRequestData(2, param, "http://api.example/api/heart/add");
            // The body is decoded as UTF-8 and only checked for parsing into a non-null JsonBean;
            // its fields are not read.
            String s = new String(entity.getData(), "utf-8");
            Gson gson = new Gson();
            JsonBean json = gson.fromJson(s, JsonBean.class);
            if (json != null) {
                LogUtil.i(TAG, "心跳请求成功 time" + System.currentTimeMillis());
            } else {
                LogUtil.i(TAG, "心跳请求失败 time" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Catching everything keeps the Timer alive, because an exception escaping a TimerTask
            // ends the Timer's thread and stops all later beats.
            e.printStackTrace();
        }
    }

    /**
     * 请求Token
     */
    public void reRequestToken() throws Exception {
        // Expiry in epoch milliseconds, compared with Date.getTime below; a stored -1 is also
        // treated as expired.
        long failureTime = SPUtil.getLong(MyApplication.getInstance(), "failureTime");
        if (failureTime == -1 || new Date().getTime() >= failureTime) {
            // token过期
            LogUtil.i("failureTime", "token失效，正在重新登录");
            Intent intent = new Intent();
            // This broadcast goes out before the login request, whether or not the login then
            // succeeds.
            intent.setAction("com.android.update");
            MyApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            HashMap<String, String> param = new HashMap<String, String>();
            // Credentials come from MyApplication fields; grant_type "password" makes this a
            // password-grant token request.
            param.put("username", MyApplication.getInstance().userName);
            param.put("grant_type", "password");
            param.put("password", MyApplication.getInstance().pwd);
            // loginType "2" picks one client id and secret pair; every other value, null included,
            // picks the other.
            if ("2".equals(MyApplication.getInstance().loginType)) {
                param.put("client_secret", "DOCTOR_CLIENT_SECRET");
                param.put("client_id", "DOCTOR_CLIENT_ID");
            } else {
                param.put("client_secret", "MANAGER_CLIENT_SECRET");
                param.put("client_id", "MANAGER_CLIENT_ID");
            }
            MHttpEntity entity = HttpUtils.getRequestData(2, param, "http://api.example/oauth/auth");
            String s = new String(entity.getData(), "utf-8");
            // 解析json
            Gson gson = new Gson();
            LoginBean bean = gson.fromJson(s, new TypeToken<LoginBean>() {
            }.getType());
            if (bean != null) {
                // A bean without a token, or with expires_in of zero or less, is dropped and
                // nothing is stored, so failureTime is unchanged and the next beat tries again.
                if (bean.getAccess_token() != null && bean.getExpires_in() > 0) {
                    MyApplication.getInstance().loginBean = bean;
                    // Kept in memory for doHeat and persisted under "loginBean".
                    SPUtil.saveObjectExt(MyApplication.getInstance().getApplicationContext(), "loginBean", bean);
                    //login请求成功后调用LoginBean.failureToeken(loginBean)接口
                    LoginBean.failureToeken(bean);
                }
            }
        }
    }

    /**
     * 获取WakeLock
     */
    private void acquireWakeLock() {
        // Only acts when no lock exists, so repeated calls don't acquire more than once.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; ON_AFTER_RELEASE makes
            // the release reset the screen's activity timer. The tag is the class's canonical
            // name.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK |
                            android.os.PowerManager.ON_AFTER_RELEASE,
                    getClass()
                            .getCanonicalName());
            if (null != wakeLock) {
                Log.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放WakeLock
     */

    private void releaseWakeLock() {
        // Only a held lock is released; setting the field to null lets acquireWakeLock create a
        // fresh one.
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        // The heartbeat is stopped before the player is released and super is called.
        stopHeat();
        releaseWakeLock();
        player.release();
        super.onDestroy();
        LogUtil.i(TAG, "----------------->onDestory");
    }
}
