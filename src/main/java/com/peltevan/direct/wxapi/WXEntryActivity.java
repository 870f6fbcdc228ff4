/*
 * Receives requests and responses from the WeChat SDK and closes itself after each one. onCreate
 * builds the SDK API object from WX_APP_ID and hands it the launching intent, and handleIntent
 * then calls onReq or onResp on this activity. onNewIntent does the same for an intent delivered
 * to the running instance. onResp shows a toast chosen by the error code and passes login
 * responses to AccountHelper.
 */
package com.peltevan.direct.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static String TAG = "MicroMsg.WXEntryActivity";
	/**
	 * Public and non-final, so other code can set it; the value it holds when onCreate runs is the
	 * one the API object gets.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	
    private IWXAPI api;
	private ActivityHandler handler;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        
		handler = new ActivityHandler(this);
        
        // An exception while handling the launch intent is printed and swallowed, and the activity
        // then stays open, because finish is called only from onReq and onResp.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that getIntent returns this one from now on.
		setIntent(intent);
        // Unlike the call in onCreate, this one is not wrapped, so an exception here propagates.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
			}
			break;
			
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
			}
			break;
			default: {
			}
			break;
        }

        // Every request type closes the activity, since each case is empty.
        finish();
	}

	@Override
	public void onResp(BaseResp resp) {
        String result = "";
        // ERR_OK, user cancel, auth denied and unsupported each get their own message; any other
        // code gets the generic one.
        switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK: {
				result = "发送成功";
			}
			break;
			
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				result = "发送取消";
			}
			break;
			
			case BaseResp.ErrCode.ERR_AUTH_DENIED: {
				result = "发送被拒绝";
			}
			break;
			
			case BaseResp.ErrCode.ERR_UNSUPPORT: {
				result = "不支持错误";
			}
			break;
			
			default: {
				result = "发送返回";
			}
			break;
        }

        ToastUtil.show(this, result);
		
		switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH: {
				
			}
			break;
			
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
				
			}
			break;
			
			case ConstantsAPI.COMMAND_LAUNCH_BY_WX: {
				
			}
			break;
			
			case ConstantsAPI.COMMAND_PAY_BY_WX: {
				
			}
			break;
			
			default: {
				
			}
			break;
        }

		//登录返回
		if (resp instanceof SendAuth.Resp) {
			// Only login responses reach the account helper, and only after the toast has been
			// shown.
			AccountHelper.handleWxResponse(resp);
        }

        finish();
	}

	 /**
	  * Holds the activity through a weak reference so that a pending message does not keep a
	  * finished activity alive; handleMessage acts on no message code.
	  */
	 private static class ActivityHandler extends Handler {
	        private final WeakReference<WXEntryActivity> activityRef;

	        public ActivityHandler(WXEntryActivity activity) {
	            this.activityRef = new WeakReference<WXEntryActivity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                default:
	                    break;
	            }
	        }
	    }

}
