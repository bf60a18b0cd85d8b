/*
 * Registration screen that checks a phone number, SMS code, password and agreement checkbox, then
 * sends them through LoginPresenter and reacts to the presenter's LoginView callbacks. initView
 * binds the widgets, initData styles the status bar and the "own account" link, and initListener
 * sends every registered click to the single onClick switch. Requesting a code starts a visible
 * countdown. A successful registration opens label selection and closes this screen, while a
 * failure only shows the returned message.
 */
package com.dorlebex.msdx.module.account;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseMVPActivity;
import com.dorlebex.msdx.utils.CountDownTimerUtils;
import com.dorlebex.msdx.utils.StartActivityUtils;

import java.util.HashMap;

public class RegisterActivity extends AppBaseMVPActivity<LoginView, LoginPresenter> implements LoginView {
    private EditText mEtUsername;
    private TextView mTvOwnAccount;
    private TextView mTvUserProtocol;
    private TextView mTvPrivacyProtocol;
    private TextView mTvGetCode;
    private TextView mTvCodeTime;
    private EditText mEtCode;
    private EditText mEtTextPassword;
    private Button btnRegister;
    private CheckBox cbConfirm;
    private ImageView mIvShow;
    /**
     * Flag meaning the next tap on the eye icon reveals the password; it flips after every tap, so
     * it stays paired with the icon currently shown.
     */
    private boolean isPwdShow = true;

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white);
        SpannableString string = new SpannableString(getResources().getString(R.string.own_account));
        // Colours the characters at indexes 7 and 8 of the resource text (end index 9 is
        // exclusive), so that string must be at least nine characters long or setSpan throws.
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvOwnAccount.setText(string);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTvOwnAccount = findView(R.id.tv_own_account);
        btnRegister = findView(R.id.btn_register);
        mEtUsername = findView(R.id.et_username);
        mEtCode = findView(R.id.et_code);
        mTvGetCode = findView(R.id.tv_get_code);
        mEtTextPassword = findView(R.id.et_text_password);
        mTvCodeTime = findView(R.id.tv_code_time);
        mIvShow = findView(R.id.iv_show);
        mTvPrivacyProtocol = findView(R.id.tv_privacy_protocol);
        mTvUserProtocol = findView(R.id.tv_user_protocol);
        cbConfirm = findView(R.id.cb_confirm);
    }

    @Override
    public void initListener() {
        super.initListener();
        mTvOwnAccount.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Clicks on the input fields and the countdown label reach onClick but fall through to the
        // default branch.
        mEtUsername.setOnClickListener(this);
        mEtCode.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mEtTextPassword.setOnClickListener(this);
        mTvCodeTime.setOnClickListener(this);
        mIvShow.setOnClickListener(this);
        mTvPrivacyProtocol.setOnClickListener(this);
        mTvUserProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_own_account:
                finish();
                break;
            // A code request needs only a non-empty trimmed phone number; the countdown starts as
            // soon as the request is sent, whatever its result.
            case R.id.tv_get_code:
                if (!TextUtils.isEmpty(mEtUsername.getText().toString().trim())) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("telephone", mEtUsername.getText().toString().trim());
                    getPresenter().getCode(TAG, this, map);
                    // Runs for 60000 ms in 1000 ms steps, so sixty ticks, and drives both the
                    // get-code label and the countdown label.
                    new CountDownTimerUtils(mTvGetCode, mTvCodeTime, 60000, 1000).start();
                } else {
                    ToastUtils.showShort(getString(R.string.no_username));
                }
                break;
            // Checks run in the order username, code, password, agreement; only the first failing
            // check shows a toast, and no request is made unless all four pass.
            case R.id.btn_register:
                if (!TextUtils.isEmpty(mEtUsername.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(mEtTextPassword.getText().toString().trim())) {
                            if (cbConfirm.isChecked()) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("loginName", mEtUsername.getText().toString().trim());
                                // The password goes out as the MD5 hex digest of the trimmed text
                                // rather than the text itself, so leading or trailing spaces never
                                // affect the hash.
                                map.put("loginPassword", EncryptUtils.encryptMD5ToString(mEtTextPassword.getText().toString().trim()));
                                map.put("smsCode", mEtCode.getText().toString().trim());
                                map.put("clientFromCode", "AND");
                                // The same trimmed phone number is sent both as loginName and as
                                // telephone.
                                map.put("telephone", mEtUsername.getText().toString().trim());
                                getPresenter().register(TAG, this, map);
                            } else {
                                ToastUtils.showShort("请阅读并勾选下方用户服务协议和隐私政策");
                            }
                        } else {
                            ToastUtils.showShort(getString(R.string.no_pwd));
                        }
                    } else {
                        ToastUtils.showShort(getString(R.string.no_code));
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.no_username));
                }
                break;
            case R.id.tv_user_protocol:
                StartActivityUtils.gotoWebViewActivity(RegisterActivity.this, "https://h5.app.example/protocol?type=service", "用户服务协议");
                break;
            case R.id.tv_privacy_protocol:
                StartActivityUtils.gotoWebViewActivity(RegisterActivity.this, "https://h5.app.example/protocol?type=privacy", "隐私协议");
                break;
            // With the flag true the field switches to plain text and shows the hide icon;
            // otherwise it masks the text again and shows the show icon.
            case R.id.iv_show:
                if (isPwdShow) {
                    mEtTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShow.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible));
                } else {
                    mEtTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShow.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible));
                }
                isPwdShow = !isPwdShow;
                break;
            default:
                break;
        }
    }

    /**
     * Called by the presenter on success; finish() after opening label selection keeps Back from
     * returning to this form.
     */
    @Override
    public void registerSuccess() {
        dismissProgress();
        StartActivityUtils.gotoChooseLabel(this);
        finish();
    }

    /**
     * Progress is dismissed before the server message is shown, so the user can edit the form and
     * submit again.
     */
    @Override
    public void registerFail(String msg) {
        dismissProgress();
        ToastUtils.showShort(msg);
    }

    /**
     * Required by LoginView; nothing on this screen starts a login, so both login callbacks do
     * nothing.
     */
    @Override
    public void loginSuccess(int type, String message) {

    }

    @Override
    public void loginFail(String message) {

    }
}
