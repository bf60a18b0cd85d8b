/*
 * Drives the login screen, where the user logs in by password, by SMS code or with a one-key token
 * from OneKeyManager. Each path builds a parameter map for LoginPresenter.accountPwdLogin, and the
 * result comes back through loginSuccess or loginFail. initView must bind the views before
 * initListener and onClick use them. Two flags kept across clicks decide the form: isPwdLogin
 * chooses which inputs are read, and isPwdShow chooses how the password field is drawn.
 * isAutoOneKey stops the automatic one-key attempt once that flow fails or the user switches away.
 * OneKeyManager receives this activity in initData and again in onResume, and its network callback
 * is registered in initData and released in onDestroy.
 */
package com.dorlebex.msdx.module.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseMVPActivity;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.manager.OneKeyManager;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.utils.CountDownTimerUtils;
import com.dorlebex.msdx.utils.StartActivityUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AppBaseMVPActivity<LoginView, LoginPresenter> implements LoginView {

    private TextView mTvNoAccount;
    private Button mBtnLogin;
    private ImageView mIvClose;
    private EditText mEtUsername;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private TextView mTvUseCode;
    private EditText mEtTextPassword;
    private TextView mTvCodeTime;
    private ImageView mIvShow;
    private RelativeLayout mRlText;
    private RelativeLayout mRlCode;
    private TextView mTvForgetPassword;
    private TextView mTvPrivacyProtocol;
    private TextView mTvUserProtocol;
    private CheckBox cbConfirm;

    /**
     * Created lazily by showLoadingDialog and reused afterwards; null until the first call.
     */
    private ProgressDialog mProgressDialog;
    //密码是否显示
    private boolean isPwdShow = true;
    //登录方式 是否是密码登录
    private boolean isPwdLogin = true;
    private TextView loginOneKey;

    /**
     * Starts true so initData requests a token automatically; onFail and onSwitch clear it, so a
     * later pass through initData on this instance skips that request.
     */
    private boolean isAutoOneKey = true;

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.no_account));
        // Colors characters 8 and 9 of the no_account string, since end index 10 is exclusive; the
        // string must be at least 10 characters long or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvNoAccount.setText(spannableString);



        // The manager gets this activity before the network callback and listener are set; the
        // same activity is unregistered in onDestroy.
        OneKeyManager.getInstance().setActivity(this);
        OneKeyManager.getInstance().registerNetworkCallback(this);
        OneKeyManager.getInstance().setOnListener(new OneKeyManager.Listener() {
            @Override
            public void onSuccess(String token) {

                // One-key login reuses the password-login request, with loginType 3 and the token
                // as loginToken; this path shows no progress and does not read cbConfirm.
                HashMap<String, Object> map = new HashMap<>();
                map.put("loginType", "3");
                map.put("loginToken", token);
                getPresenter().accountPwdLogin(TAG, LoginActivity.this, map);
            }


            @Override
            public void onFail() {
                // Only the automatic attempt is blocked; the one-key button can still request a
                // token.
                isAutoOneKey = false;
            }

            @Override
            public void onSwitch() {
                isAutoOneKey = false;
                // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is brought
                // to the front and the activities above it are finished. If it is already on top,
                // it receives the intent instead of a new instance being created.
                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }


            @Override
            public void onCancel() {

            }
        });

        // The automatic attempt needs both an available SDK and isAutoOneKey; it passes the same
        // 5000 argument as the one-key button.
        if (OneKeyManager.getInstance().isSdkAvailable() && isAutoOneKey)
            OneKeyManager.getInstance().getLoginToken(5000);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTvNoAccount = findView(R.id.tv_no_account);
        mBtnLogin = findView(R.id.btn_login);
        mIvClose = findView(R.id.iv_close);
        mEtUsername = findView(R.id.et_username);
        mEtCode = findView(R.id.et_code);
        mTvGetCode = findView(R.id.tv_get_code);
        mTvUseCode = findView(R.id.tv_use_code);
        mEtTextPassword = findView(R.id.et_text_password);
        mTvCodeTime = findView(R.id.tv_code_time);
        mIvShow = findView(R.id.iv_show);
        mRlText = findView(R.id.rl_text);
        mRlCode = findView(R.id.rl_code);
        mTvForgetPassword = findView(R.id.tv_forget_password);
        mTvPrivacyProtocol = findView(R.id.tv_privacy_protocol);
        mTvUserProtocol = findView(R.id.tv_user_protocol);
        cbConfirm = findView(R.id.cb_confirm);

        loginOneKey = findViewById(R.id.bt_login_onekey);

    }

    @Override
    public void initListener() {
        super.initListener();
        mTvNoAccount.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        // The input fields and mTvCodeTime get this listener too, but onClick has no case for
        // them, so their clicks reach default and do nothing.
        mEtUsername.setOnClickListener(this);
        mEtCode.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mTvUseCode.setOnClickListener(this);
        mEtTextPassword.setOnClickListener(this);
        mTvCodeTime.setOnClickListener(this);
        mIvShow.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mTvPrivacyProtocol.setOnClickListener(this);
        mTvUserProtocol.setOnClickListener(this);

        loginOneKey.setOnClickListener(this);
        // This view is reached only by id; onClick forwards its click to the checkbox.
        findViewById(R.id.tv_agreement_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_no_account:
                StartActivityUtils.gotoRegister(this);
                break;
            case R.id.btn_login:
                // The username is checked first in both modes; a value that is blank after
                // trimming counts as empty.
                if (TextUtils.isEmpty(mEtUsername.getText().toString().trim())) {
                    ToastUtils.showShort(getString(R.string.no_username));
                    return;
                }
                if (isPwdLogin) {
                    if (TextUtils.isEmpty(mEtTextPassword.getText().toString().trim())) {
                        ToastUtils.showShort(getString(R.string.no_pwd));
                        return;
                    }
                    if (!cbConfirm.isChecked()) {
                        ToastUtils.showShort("请阅读并勾选下方用户服务协议和隐私政策");
                        return;
                    }
                    showProgress(getString(R.string.wait));
                    // In password mode the trimmed password is sent as its MD5 hex string from
                    // EncryptUtils, not as plain text, with loginType 2; the trimmed username
                    // fills both loginName and telephone.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("loginName", mEtUsername.getText().toString().trim());
                    map.put("loginPassword", EncryptUtils.encryptMD5ToString(mEtTextPassword.getText().toString().trim()));
                    map.put("loginType", "2");
                    map.put("telephone", mEtUsername.getText().toString().trim());
                    getPresenter().accountPwdLogin(TAG, this, map);
                } else {
                    if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                        ToastUtils.showShort(getString(R.string.no_code));
                        return;
                    }
                    if (!cbConfirm.isChecked()) {
                        ToastUtils.showShort("请阅读并勾选下方用户服务协议和隐私政策");
                        return;
                    }
                    showProgress(getString(R.string.wait));
                    // SMS mode sends the trimmed code as smsCode with loginType 1; the password
                    // field is not read, whatever it holds.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("loginName", mEtUsername.getText().toString().trim());
                    map.put("smsCode", mEtCode.getText().toString().trim());
                    map.put("loginType", "1");
                    map.put("telephone", mEtUsername.getText().toString().trim());
                    getPresenter().accountPwdLogin(TAG, this, map);
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_get_code:
                if (TextUtils.isEmpty(mEtUsername.getText().toString().trim())) {
                    ToastUtils.showShort(getString(R.string.no_username));
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("telephone", mEtUsername.getText().toString().trim());
                getPresenter().getCode(TAG, this, map);
                // The countdown starts as soon as the request is sent, without waiting for its
                // result; it gets 60000L and 1000L, that is 60 steps of 1000.
                new CountDownTimerUtils(mTvGetCode, mTvCodeTime, 60000L, 1000L).start();
                break;
            case R.id.tv_use_code:
                // This branch reads isPwdLogin before it is flipped below. A tap in password mode
                // shows the code row and hides the password row; INVISIBLE keeps the
                // forget-password link's space, so nearby views stay in place.
                if (isPwdLogin) {
                    mRlText.setVisibility(View.GONE);
                    mRlCode.setVisibility(View.VISIBLE);
                    mTvUseCode.setText(getResources().getString(R.string.use_pwd));
                    mTvForgetPassword.setVisibility(View.INVISIBLE);
                } else {
                    mRlText.setVisibility(View.VISIBLE);
                    mRlCode.setVisibility(View.GONE);
                    mTvUseCode.setText(getResources().getString(R.string.use_code));
                    mTvForgetPassword.setVisibility(View.VISIBLE);
                }
                isPwdLogin = !isPwdLogin;
                break;
            case R.id.iv_show:
                // isPwdShow starts true, so the first tap applies HideReturnsTransformationMethod,
                // which shows the typed characters, and swaps the icon; the next tap restores the
                // mask.
                if (isPwdShow) {
                    mEtTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShow.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible));
                } else {
                    mEtTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShow.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible));
                }
                isPwdShow = !isPwdShow;
                break;
            case R.id.tv_forget_password:
                StartActivityUtils.gotoResetPassword(this);
                break;
            case R.id.tv_privacy_protocol:
                StartActivityUtils.gotoWebViewActivity(this, "https://h5.app.example/protocol?type=privacy", "隐私协议");
                break;
            case R.id.tv_user_protocol:
                StartActivityUtils.gotoWebViewActivity(this, "https://h5.app.example/protocol?type=service", "用户服务协议");
                break;
            case R.id.bt_login_onekey:
                // Unlike the automatic attempt, the button ignores isAutoOneKey.
                if (OneKeyManager.getInstance().isSdkAvailable()) {
                    OneKeyManager.getInstance().getLoginToken(5000);
                } else {
                    try {
                        // When the SDK is unavailable, the stored error message is shown if there
                        // is one; a null result or any exception shows nothing.
                        TokenRet errorTokenRet = OneKeyManager.getInstance().getErrorTokenRet();
                        if (errorTokenRet != null) {
                            ToastUtils.showShort(errorTokenRet.getMsg());
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.tv_agreement_text:
                // Forwarding the click toggles the checkbox as if it were tapped directly.
                cbConfirm.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("oneKey", "..........OneKey..............");
        // Points the manager at this instance on every resume and retries SDK initialisation while
        // it reports unavailable.
        OneKeyManager.getInstance().setActivity(this);
        if (!OneKeyManager.getInstance().isSdkAvailable()) {
            OneKeyManager.getInstance().sdkInit();
        }

    }

    @Override
    public void registerSuccess() {

    }

    @Override
    public void registerFail(String desc) {

    }

    /**
     * 登录成功
     */
    @Override
    public void loginSuccess(int type, String data) {
        // type comes from LoginPresenter: 0 when the tag list is empty, otherwise 1, with data
        // holding the tags as JSON.
        dismissProgress();
        if (type == 0) {
            //没有我的标签 跳转标签选择
            StartActivityUtils.gotoChooseLabel(this);
        } else {//首页
            StartActivityUtils.gotoMain(this, 1, data);
            // LOGIN_AGAIN is posted only when MainActivity already exists in the stack, after
            // gotoMain has been called.
            if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.LOGIN_AGAIN));
            }
        }
        // Both branches close the one-key page and finish this activity.
        OneKeyManager.getInstance().quitPage();
        finish();
    }

    @Override
    public void loginFail(String desc) {
        // desc is shown unchanged; it comes from either the login request or the tag request that
        // follows it.
        dismissProgress();
        ToastUtils.showShort(desc);
    }

    public void showLoadingDialog(String msg) {
        // The dialog is built once and reused; its message and cancelability are set again on
        // every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if showLoadingDialog was never called.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerNetworkCallback in initData.
        OneKeyManager.getInstance().unregisterNetworkCallback(this);
    }
}
