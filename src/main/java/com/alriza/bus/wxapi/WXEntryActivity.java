/*
 * Registers with the WeChat API on each creation and lets it read the launch intent. When that
 * intent is not a WeChat callback, it sends a web page share request to a WeChat chat and closes
 * at once. When WeChat sends a request or result back, the activity simply closes.
 */
package com.alriza.bus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alriza.bus.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信入口(类名由微信SDK约定)：从关于页打开时把应用的下载页分享给微信好友后关闭；
 * 微信带着结果回到这里时处理结果后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.registerApp(appId);
        // handleIntent returns false when the intent carries no WeChat message, which is how a
        // launch from inside the app is told apart.
        if (!api.handleIntent(getIntent(), this)) {
            share();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void share() {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(getString(R.string.wx_share_url)));
        message.title = getString(R.string.app_name);
        message.description = getString(R.string.wx_share_description);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each share's transaction distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
