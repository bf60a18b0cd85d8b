/*
 * Drives a one-tap phone-number login through PhoneNumberAuthHelper. sdkInit creates the helper
 * for the stored activity and starts a carrier environment check; on code 600024 it marks the SDK
 * available and pre-fetches the login page. getLoginToken then configures the auth page and
 * requests a token, reporting the outcome through the registered Listener. The configuration
 * covers click handling, a custom switch link and a UI config whose orientation updateScreenSize
 * resolves. The singleton's helper, weakly held activity, sdkAvailable flag and listener are
 * shared by all calls. setActivity has to run before sdkInit, and sdkInit before getLoginToken,
 * since both read the activity and the helper. A cellular network callback runs sdkInit again when
 * mobile data appears, no user is loaded and the SDK is not yet available.
 */
package com.dorlebex.msdx.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyManager {
    /**
     * Created eagerly at class load; every field below is therefore shared by every caller of
     * getInstance.
     */
    private static final OneKeyManager INSTANCE = new OneKeyManager();
    // 认证
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Becomes true only when the environment check succeeds with code 600024, and false on any
     * check failure; the network callback reads it to decide whether sdkInit should run again.
     */
    private boolean sdkAvailable = false;
    /**
     * Held weakly so the singleton does not keep the activity alive; each get() below returns null
     * once the activity is collected, so the methods that use it need a live activity set through
     * setActivity.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Screen size in dp, written by updateScreenSize; width and height swap when the resolved
     * rotation is landscape.
     */
    public int mScreenWidthDp;
    public int mScreenHeightDp;
    private TokenResultListener mTokenResultListener;
    /**
     * Receives the environment check result, separate from mTokenResultListener, which handles the
     * login token request.
     */
    private TokenResultListener mCheckListener;
    /**
     * The last parsable failure from the environment check, readable through getErrorTokenRet
     * after the check fails.
     */
    private TokenRet errorTokenRet;
    private Listener listener;

    public static OneKeyManager getInstance() {
        return INSTANCE;
    }

    public boolean isSdkAvailable() {
        return sdkAvailable;
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public TokenRet getErrorTokenRet() {
        return errorTokenRet;
    }

    public void setErrorTokenRet(TokenRet errorTokenRet) {
        this.errorTokenRet = errorTokenRet;
    }

    /**
     * The check listener is built first because it is handed to PhoneNumberAuthHelper.getInstance,
     * and checkEnvAvailable reports its result to it.
     */
    public void sdkInit() {
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    Log.i("oneKey", "checkEnvAvailable：" + ret);
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Only code 600024 counts as available; any other code reaching this success
                    // path leaves sdkAvailable unchanged and skips the pre-fetch.
                    if ("600024".equals(tokenRet.getCode())) {
                        sdkAvailable = true;
                        // Pre-fetches with a 5000 ms timeout; both outcomes are only logged and
                        // change no state here.
                        mPhoneNumberAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
                            @Override
                            public void onTokenSuccess(String vendor) {
                                Log.e("oneKey", "预取号成功: " + vendor);
                            }

                            @Override
                            public void onTokenFailed(String vendor, String ret) {
                                Log.e("oneKey", "预取号失败：, " + ret);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                sdkAvailable = false;
                Log.e("oneKey", "checkEnvAvailable：" + ret);
                try {

                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Stored before the switch, so every failure that parses is kept, not only the
                    // two codes that get their own log line; a parse failure is swallowed and
                    // leaves the previous value.
                    setErrorTokenRet(tokenRet);
                    switch (tokenRet.getCode()) {
                        case "600006":
                            Log.e("oneKey", "checkEnvAvailable：未授权");
                            break;
                        case "600008":
                            Log.e("oneKey", "checkEnvAvailable：未开启移动网络");
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        };
        // 2. 获取实例并设置监听
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activityWeakReference.get(), mCheckListener);
        // 3. 打开日志
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        // 4. 设置SDK密匙
        mPhoneNumberAuthHelper.setAuthSDKInfo(MsdxApplication.getInstance().getString(R.string.ONEKEY_AUTH_SECRET));
        // 5. 检查运营商网络环境是否支持
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    /**
     * Builds the text link shown on the auth page: 50 dp tall, centred horizontally and pushed
     * down marginTop dp; for example 350 dp at density 3.0 becomes a top margin of 1050 px.
     */
    protected View initSwitchView(int marginTop) {
        TextView mTvSwitch = new TextView(activityWeakReference.get());
        RelativeLayout.LayoutParams tvSwitchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(activityWeakReference.get(), 50));
        tvSwitchParams.setMargins(0, dp2px(activityWeakReference.get(), marginTop), 0, 0);
        tvSwitchParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mTvSwitch.setText(R.string.switch_msg);
        mTvSwitch.setTextColor(Color.BLACK);
        mTvSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTvSwitch.setLayoutParams(tvSwitchParams);
        return mTvSwitch;
    }

    /**
     * Each call reconfigures the auth page and installs a fresh token listener before requesting
     * the token, so the helper must already exist from sdkInit.
     */
    public void getLoginToken(final int timeout) {
        configAuthPage();
        mTokenResultListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Code 600001 is only logged; the page stays open and the token arrives in a
                    // later call.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("oneKey", "唤起授权页成功：" + ret);
                    }
                    // On code 600000 the token goes to the listener, and the auth listener is
                    // cleared so later SDK events no longer reach this callback.
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("oneKey", "获取token成功：" + ret);
                        if (listener != null) {
                            listener.onSuccess(tokenRet.getToken());
                        }
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e("oneKey", "获取token失败：" + ret);
                // 失败后隐藏授权页的loading
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Code 700000, which the click handler answers with onCancel, skips the toast
                    // and onSwitch; every other failure code triggers both.
                    if (!"700000".equals(tokenRet.getCode())) {
                        Toast.makeText(activityWeakReference.get(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT)
                                .show();
                        listener.onSwitch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the result parsed, so every failure closes the page and
                // detaches the listener.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(activityWeakReference.get(), timeout);
    }


    /**
     * Runs again on every getLoginToken call; earlier XML and view registrations are removed
     * before the switch link is added once more.
     */
    public void configAuthPage() {
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // An empty jsonObj leaves jsonObject null, while malformed JSON gives an empty
                // object, on which optBoolean returns false and optString returns an empty string.
                JSONObject jsonObject;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    } else {
                        jsonObject = null;
                    }

                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }

                // Codes not listed below fall through with no action.
                switch (code) {
                    case "700001":
                        Log.e("oneKey", "点击了授权页默认切换其他登录方式");
                        if (listener != null) {
                            listener.onSwitch();
                        }
                        break;
                    case "700003":
                        Log.e("oneKey", "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    case "700004":
                        Log.e("oneKey", "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    case "700002":
                        // 点击登录时checkbox未选中则弹出toast，选中状态通过jsonObj -> isChecked 字段获取
                        if (!jsonObject.optBoolean("isChecked")) {
                            Toast.makeText(activityWeakReference.get(), R.string.custom_toast, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case "700000":
                        Log.e("oneKey", "点击了授权页默认返回按钮");
                        // The back button closes the page itself before the listener is told
                        // through onCancel.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                }
            }
        });
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(false);
        // The switch link is placed 350 dp from the top; tapping it sends onSwitch to the listener
        // and then closes the page through quitPage.
        mPhoneNumberAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(350))
                .setRootViewId(0).setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        if (listener != null) {
                            listener.onSwitch();
                        }
                        quitPage();
                    }
                }).build());
        // Sensor portrait is the default; only on API level 26 is BEHIND used, which takes the
        // orientation of the activity underneath, and updateScreenSize resolves it to a concrete
        // value.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == 26) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // Refreshes the public dp size fields before the UI config is set.
        updateScreenSize(screenOrientation);
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户服务协议》", "https://h5.example/protocol?type=service")
                .setAppPrivacyTwo("《隐私协议》", "https://h5.example/protocol?type=privacy")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#FFFFFF"))
                .setLightColor(false)
                .setWebNavTextSizeDp(20)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("ic_launcher")
                .setLogBtnBackgroundPath("selector_login_btn")
                .setScreenOrientation(screenOrientation)
                .create());
    }

    /**
     * Converts the display's pixel size to dp, then decides which value is width and which is
     * height from the rotation; a declared orientation overrides the display's actual rotation.
     */
    protected void updateScreenSize(int screenOrientation) {
        int screenHeight = px2dp(activityWeakReference.get(), getPhoneHeightPixels(activityWeakReference.get()));
        int screenWidth = px2dp(activityWeakReference.get(), getPhoneWidthPixels(activityWeakReference.get()));
        int rotation = activityWeakReference.get().getWindowManager().getDefaultDisplay().getRotation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // BEHIND is replaced by the activity's requested orientation so that it can match the
            // cases below; orientations that match none keep the display's real rotation.
            screenOrientation = activityWeakReference.get().getRequestedOrientation();
        }
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                // Any landscape orientation becomes ROTATION_90, so the swap below applies: 1080 x
                // 2340 px at density 3.0 yields width 780 dp and height 360 dp.
                rotation = Surface.ROTATION_90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                // Any portrait orientation becomes ROTATION_180, which takes the unswapped branch:
                // the same screen yields width 360 dp and height 780 dp.
                rotation = Surface.ROTATION_180;
                break;
        }
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mScreenWidthDp = screenWidth;
                mScreenHeightDp = screenHeight;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mScreenWidthDp = screenHeight;
                mScreenHeightDp = screenWidth;
                break;
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.75 is 137.5,
     * plus 0.5 gives 138 px. If the density cannot be read, the dp value is returned unconverted.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) (dpValue);
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * For example 1080 px at density 3.0 gives 360 dp.
     */
    public static int px2dp(Context context, float pxValue) {
        // Rounds half up like dp2px; if the density cannot be read, the pixel value is returned
        // unchanged.
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) (pxValue);
        }
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the default display's metrics; without a window service the new DisplayMetrics keeps
     * its int default and the result is 0.
     */
    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    /**
     * Same as getPhoneWidthPixels but returns the height, including the 0 result when there is no
     * window service.
     */
    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    /**
     * A single callback object shared by register and unregister; only capability changes act, and
     * a lost network is ignored.
     */
    ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // sdkInit runs again only on a cellular transport with no loaded user and no earlier
            // successful check, so a failed environment check is retried when mobile data comes
            // back.
            boolean isEnableMobile = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            Log.i("oneKey", "isEnableMobile:" + isEnableMobile);
            if (isEnableMobile && UserManager.getInstance().getUser() == null && !sdkAvailable) {
                sdkInit();
            }

        }
    };

    /**
     * The request is limited to cellular transport, so the callback sees only mobile networks.
     */
    public void registerNetworkCallback(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        // The one callback object may already be registered (MainActivity, then LoginActivity);
        // registering it twice throws.
        unregisterNetworkCallback(context);
        connectivityManager.registerNetworkCallback(request, callback);
    }

    /**
     * Every exception is swallowed, including the IllegalArgumentException ConnectivityManager
     * throws for a callback that was never registered, so this can be called before any
     * registration.
     */
    public void unregisterNetworkCallback(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Exception ignored) {

        }
    }

    /**
     * The null check lets this run even before sdkInit has created the helper.
     */
    public void quitPage() {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.quitLoginPage();
        }
    }

    /**
     * Outcomes sent to the code that started login: the access token on success, onSwitch to move
     * to another login method, and onCancel when the user backs out.
     */
    public interface Listener {

        void onSuccess(String accessToken);

        void onFail();

        void onSwitch();

        void onCancel();
    }

}
