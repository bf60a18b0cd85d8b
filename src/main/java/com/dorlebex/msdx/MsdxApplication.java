package com.dorlebex.msdx;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.downloader.PRDownloader;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.manager.UmengManager;
import com.tencent.mmkv.MMKV;
import com.umeng.umcrash.UMCrash;

/**
 * Application entry point that sets up the shared libraries once per process before any screen
 * runs.
 */
public class MsdxApplication extends MultiDexApplication {

    private static MsdxApplication instance;

    private boolean isInit;

    @Override
    public void onCreate() {
        super.onCreate();
        // Guards against running the setup twice on the same instance; isInit is only set after
        // every init call has returned.
        if (isInit) {
            return;
        }
        instance = this;
        // Installed first so that an exception thrown by any of the later init calls already
        // reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());//自定义个人异常捕获
        MMKV.initialize(this);
        // UrlManager gets its host from a string resource, so it needs the resources that are
        // available once super.onCreate has run.
        UrlManager.init(getResources().getString(R.string.app_host));
        NetRequestHelper.init(this);
        Utils.init(this);
        UmengManager.init(this);
        PRDownloader.initialize(getApplicationContext());
        isInit = true;
    }


    /**
     * 自定义异常捕获
     */
    public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

        // The default handler before this one; on a device it ends the process.
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        /**
         * Logs the message and hands the throwable to UMCrash as a custom log, then passes the
         * exception on to the earlier default handler.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (e != null) {
                LogUtils.e("-----------------------------------------" + e.getMessage());
            }
            // Any exception from the crash reporter is dropped so that the handler itself cannot
            // throw.
            try {
                UMCrash.generateCustomLog(e, "CustomException");
            } catch (Exception e1) {
                //do nothing
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }

    }


    /**
     * Returns null until onCreate has run.
     */
    public static MsdxApplication getInstance() {
        return instance;
    }

}
