/*
 * Process-wide Application that prepares shared services at startup and holds the logged-in
 * account for the whole app. onCreate first publishes the singleton, then reads the version stamp,
 * resources, image loader, device id, saved account, chat SDK, push SDK and video SDK, and
 * registers a local call receiver. The account beans restored here are public fields that other
 * code reads through getInstance. Image display options are built lazily in static fields and
 * reused. exitSystem and the static activity list give a global way to finish every tracked
 * screen.
 */
package com.meldenor.app2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.cyvelix.app.KF5Application;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.tauth.Tencent;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.receiver.JusTalkReceiver;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.Res;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Application，处理一些全局变量的初始化，获取等
 */
public class MyApplication extends KF5Application implements ZoomSDKInitializeListener {
    /**
     * Static list of activities that exitSystem finishes; entries are added elsewhere in the app.
     */
    public static List<Activity> list = new ArrayList<Activity>();
    /**
     * Set at the start of onCreate, so getInstance returns null until then.
     */
    private static MyApplication application;
    /**
     * Starts true; read and changed through isActive and setIsActive.
     */
    private boolean isActive = true;
    public Tencent tencent;
    public HashMap<String, String> idMap;
    // 医生 or 诊所或同时拥有
    public LoginBean loginBean = null;
    public DoctorBean doctorBean = null;
    // 代理
    public BrokersBean brokersBean = null;
    // 诊所
    public ClinicBean clinicBean = null;
    //当前登录身份
    public String loginType = "";

    /**
     * Built on the first call and then reused, so every caller shares one instance; it caches on
     * disk only and shows clinic_80 while loading, for an empty URI and on failure.
     */
    public static DisplayImageOptions getOptions() {
        if (null == options)
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.clinic_80).showImageForEmptyUri(R.drawable.clinic_80).showImageOnFail(R.drawable.clinic_80)
                    .considerExifParams(true).cacheInMemory(false).cacheOnDisc(true).build();
        return options;
    }

    /**
     * These cached option objects start null and are filled only by their getters.
     */
    private static DisplayImageOptions options, defaultImgOptions, docImgOptions, docLPImgOptions;
    public static String DEVICE_ID;

    public String pwd;
    public String userName;

    public static DisplayImageOptions getDocImgOption() {
        if (null == docImgOptions)
            docImgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.doctor_image1)
                    .showImageForEmptyUri(R.drawable.doctor_image1).showImageOnFail(R.drawable.doctor_image1)
                    .considerExifParams(true).cacheInMemory(false).cacheOnDisc(true).build();
        return docImgOptions;
    }

    public static DisplayImageOptions getDocLPImgOption() {
        if (null == docLPImgOptions)
            docLPImgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.doctor_108)
                    .showImageForEmptyUri(R.drawable.doctor_108).showImageOnFail(R.drawable.doctor_108)
                    .considerExifParams(true).cacheInMemory(false).cacheOnDisc(true).build();
        return docLPImgOptions;
    }

    /**
     * Unlike the other cached options, this one also caches images in memory.
     */
    public static DisplayImageOptions getDisplayOptions() {
        if (defaultImgOptions == null) {
            defaultImgOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.two_dimensionalcode)
                    .showImageForEmptyUri(R.drawable.two_dimensionalcode)
                    .showImageOnFail(R.drawable.two_dimensionalcode).considerExifParams(true)
                    .cacheInMemory(true).cacheOnDisc(true).build();
        }
        return defaultImgOptions;
    }

    /**
     * Builds a new options object on each call, using the given drawable for the loading,
     * empty-URI and failure placeholders.
     */
    public static DisplayImageOptions getCustomOptions(int res) {
        return new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res).considerExifParams(true).cacheInMemory(false).cacheOnDisc(true).build();
    }

    public static MyApplication getInstance() {
        return application;
    }

    JusTalkReceiver jusTalkReceiver = new JusTalkReceiver();
    public boolean isJustalkInit = false;

    public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so helpers called later in startup can already reach the
        // instance through getInstance.
        application = this;
        getVersionInfo();
        initRes();
        initImageLoader();
        initDeviceId();
        initAccountInfo();
        initHxSDK();
        initJpush();
        //初始化Zoom SDK
        ZoomSDK.getInstance().initialize(this, "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET",
                "www.zoomus.cn", this);

        registerJusTalkBroadCast();

        getAccessToken();
        // Logs true when a restored loginBean holds a non-empty access token, which shows whether
        // a saved session survived the restart.
        LogUtil.i("getAccessToken", "----getAccessToken" + !TextUtils.isEmpty(getAccessToken()));
    }

    /**
     * 注册JusTalk 呼叫时广播接收器
     */
    public void registerJusTalkBroadCast() {
        // Five call-state actions are registered on LocalBroadcastManager, so only broadcasts sent
        // inside this process reach the receiver; onTerminate unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MtcCallIncomingNotification");
        intentFilter.addAction("MtcCallConnectingNotification");
        intentFilter.addAction("MtcCallDidTermNotification");
        intentFilter.addAction("MtcCallTermedNotification");
        intentFilter.addAction("MtcCallTalkingNotification");
        LocalBroadcastManager.getInstance(this).registerReceiver(jusTalkReceiver, intentFilter);
    }

    private void initJpush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        LogUtil.i("Jpush", "--MyApplication-----" + JPushInterface.getRegistrationID(getApplicationContext()));
        // Stores the push registration id under "jpushDeviceId" in shared preferences so other
        // code can read it without calling the push SDK.
        SPUtil.putString(getApplicationContext(), "jpushDeviceId", JPushInterface.getRegistrationID(getApplicationContext()));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jusTalkReceiver);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getAccessToken() {
        // Returns an empty string rather than null when no login is restored, so callers can test
        // it with TextUtils.isEmpty.
        return null != loginBean ? loginBean.getAccess_token() : "";
    }

    public void getVersionInfo() {
        String info;
        try {
            // Reads the TIME_STAMP entry from the manifest meta-data; a missing entry or any
            // exception leaves Constant.SIXTEENNUMBER unchanged.
            info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("TIME_STAMP");
            if (!StringUtils.isEmpty(info)) {
                Constant.SIXTEENNUMBER = String.valueOf(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    public void initAccountInfo() {
        try {
            loginType = SPUtil.getString(getApplicationContext(), "loginType");
            // An empty loginType means no saved session, so all beans stay null; "2" restores
            // doctorBean and "1" restores clinicBean, and any non-empty type also restores
            // loginBean.
            if (!TextUtils.isEmpty(loginType)) {
                if ("2".equals(loginType)) {
                    doctorBean = (DoctorBean) SPUtil.readObjectExt(getApplicationContext(), "doctorBean");
                } else if ("1".equals(loginType)) {
                    clinicBean = (ClinicBean) SPUtil.readObjectExt(getApplicationContext(), "clinicBean");
                }
                loginBean = (LoginBean) SPUtil.readObjectExt(getApplicationContext(), "loginBean");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initRes() {
        Res.getInstance().init(this);
    }

    public void initImageLoader() {
        initImageLoader(getApplicationContext());
    }

    // 获取设备ID
    public void initDeviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; the result goes into the static DEVICE_ID
        // for app-wide use.
        DEVICE_ID = tm.getDeviceId();
    }

    /**
     * 缓存数据
     */
    public void initCacheData() {
        // Unlike initAccountInfo, this reads both beans whatever the login type, so one may come
        // back as whatever is stored under its key.
        doctorBean = (DoctorBean) SPUtil.readObjectExt(getApplicationContext(), "doctorBean");
        clinicBean = (ClinicBean) SPUtil.readObjectExt(getApplicationContext(), "clinicBean");
    }

    public void initImageLoader(Context context) {
        try {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            File cacheDir = new File(CacheUtil.getSDPath(getApplicationContext()));
            // Memory cache is a 10 MB FIFO cache, the disk cache is unlimited in the app's SD path
            // with MD5 file names, and LIFO order loads the newest requests first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory().memoryCacheSize(30 * 1024 * 1024)
                    .memoryCache(new FIFOLimitedMemoryCache(10 * 1024 * 1024))
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheSize(10 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs().build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            // A failure here is only printed, and startup continues without stopping.
            e.printStackTrace();
        }
    }

    public void initHxSDK() {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // Application.onCreate runs in every process of the app, so the chat SDK is set up only in
        // the main process, whose name equals the package name.
        if (processAppName != null && processAppName.equalsIgnoreCase("com.meldenor.app2")) {
            EMChat.getInstance().init(this);
            EMChat.getInstance().setDebugMode(true);
        } else {
            Log.e("", "enter the service process!");
        }
    }

    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // getApplicationInfo throws for a process name that is not a package name,
                    // such as a service process; the catch then skips it and the method returns
                    // null.
                    pm.getApplicationLabel(pm.getApplicationInfo(
                            info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static void exitSystem() {
        // Activities already finishing are skipped, so each screen gets at most one finish call
        // from this loop.
        for (Activity activity : list) {
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Dropping the image memory cache frees the largest in-process cache when the system
        // reports low memory.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Only the first error code decides success; either way the result is just logged and
        // startup is not affected.
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            LogUtil.i("", "视频初始化失败，请稍候再试");
        } else {
            LogUtil.i("", "视频初始化成功");
        }
    }
}
