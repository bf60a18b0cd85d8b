/*
 * Receives the result the WeChat SDK delivers after a WeChat Pay request, whether the screen is
 * newly created or reused with a new intent, and closes itself after every response. Only a
 * pay-type response with ERR_OK posts a RECHARGE_SUCCESS MessageEvent on the default EventBus;
 * failed or cancelled payments and other response types just finish.
 */
package com.dorlebex.msdx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：支付成功时发出充值成功事件，由支付页跳转订单页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent runs, and onNewIntent relies on this field having
        // been set here.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WECHAT_APPID));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just handled, so later reads see the
        // newest callback rather than the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new MessageEvent<>(EventConstant.RECHARGE_SUCCESS));
        }
        finish();
    }
}
