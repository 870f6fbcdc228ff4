/*
 * Shows an operator login page for phone verification, reading phone number, operator, app
 * credentials and access code from the launching intent, building the page through UiHelper and
 * attaching it to an AuthHelper picked by the operator string. Login clicks need the privacy box
 * ticked, are capped by an atomic counter, and go to the CU or CT auth manager by operator. The
 * return button, back key, the close callback and click events with finishAfter all end in
 * finishSelf, which reports 6002; a failed setup reports 6003. Once the activity is finishing,
 * onPause releases the UI helper, the auth helper and the SDK's UI config.
 */
package cn.jiguang.verifysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.api.VerifySDK;
import cn.jiguang.verifysdk.event.UiClickEvent;
import cn.jiguang.verifysdk.event.UiClickListener;
import cn.jiguang.verifysdk.core.AuthHelper;
import cn.jiguang.verifysdk.core.AuthHelperFactory;
import cn.jiguang.verifysdk.core.CtAuthManager;
import cn.jiguang.verifysdk.core.CuAuthManager;
import cn.jiguang.verifysdk.core.DebugLog;
import cn.jiguang.verifysdk.core.UiHelper;
import cn.jiguang.verifysdk.util.ErrorLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class CtLoginActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginPageCallback {

	public static final String TAG = "CtLoginActivity";
	/**
	 * Limit on login attempts: shouldPerformLoginClick lets the first three clicks through and
	 * turns away the fourth and later.
	 */
	public static final int MAX_LOGIN_CNT = 3;

	/**
	 * Raw "operator" extra, given unchanged to AuthHelperFactory even when it is neither "CU" nor
	 * "CT" and operator stays CU.
	 */
	public String operatorString = null;
	/**
	 * Seeded from the custom UI config in onCreate, updated by onCheckedChanged, and carried into
	 * each rebuild of the page.
	 */
	public boolean checkBoxState = false;
	public boolean autoFinish;
	public String appId;
	public String appSecret;
	public String accessCode;
	public UiHelper.Operator operator;
	public AuthHelper authHelperInstance;
	public UiHelper uiHelper;
	public int orientation;
	/**
	 * Never reset during the activity's life, so a page rebuilt on rotation keeps the attempts
	 * already used.
	 */
	public AtomicInteger loginCnt = new AtomicInteger(0);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the UI config because getCustomUIConfig is looked up by orientation; kept so
		// onConfigurationChanged can detect a real rotation.
		orientation = getResources().getConfiguration().orientation;
		checkBoxState = VerifySDK.getInstance().getCustomUIConfig(orientation).privacyState();
		initContentView(checkBoxState);
	}

	/**
	 * Runs from onCreate and again on every orientation change, each time rebuilding uiHelper and
	 * authHelperInstance from the same intent.
	 */
	private void initContentView(boolean state) {
		Intent intent = getIntent();
		try {
			String phoneNumber = "";
			// CU stays in place when the intent is null or the operator extra matches neither "CU"
			// nor "CT".
			operator = UiHelper.Operator.OPERATOR_CU;

			if (intent != null) {
				phoneNumber = intent.getStringExtra("mobile");
				operatorString = intent.getStringExtra("operator");
				appId = intent.getStringExtra("appId");
				appSecret = intent.getStringExtra("appSecret");
				// Defaults to true, so the page closes after any login result unless the intent
				// says otherwise.
				autoFinish = intent.getBooleanExtra("autoFinish", true);
				if ("CU".equals(operatorString)) {
					operator = UiHelper.Operator.OPERATOR_CU;
				} else if ("CT".equals(operatorString)) {
					operator = UiHelper.Operator.OPERATOR_CT;
					// Only CT reads an access code; CU logs in with appId and appSecret instead.
					accessCode = intent.getStringExtra("accessCode");
				}
			}

			authHelperInstance = AuthHelperFactory.create(getApplicationContext(), operatorString);

			uiHelper = new UiHelper(operator,
					phoneNumber,
					state,
					orientation,
					loginCnt.get() >= MAX_LOGIN_CNT,
					this, this);

			// The configured callback runs with this activity first; finishAfter then closes
			// through finishSelf, so 6002 is reported after the callback.
			uiHelper.setUiClickListener(new UiClickListener() {
				@Override
				public void onUiClick(UiClickEvent event) {
					JVerifyUIClickCallback callback = event.callback;
					boolean finishAfter = event.finishAfter;
					if (callback != null) {
						callback.onClicked(CtLoginActivity.this, event.extra);
					}
					if (finishAfter) {
						finishSelf();
					}
				}
			});

			boolean success = uiHelper.show(this);

			if (!success) {
				if (authHelperInstance != null) {
					authHelperInstance.notifyResult(6003);
					finish();
				}
			} else {
				if (authHelperInstance != null) {
					authHelperInstance.attach(this);
				}
			}
		} catch (Throwable e) {
			ErrorLogger.error(TAG, "init CtLoginActivity error:" + e);
			if (authHelperInstance != null) {
				authHelperInstance.notifyResult(6003);
			}
			finish();
		}
	}

	@Override
	public void close() {
		finishSelf();
	}

	private void finishSelf() {
		if (authHelperInstance != null) {
			authHelperInstance.notifyResult(6002);
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity; finishSelf adds the 6002
		// report.
		super.onBackPressed();

		finishSelf();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is going away, not on a plain pause; the config's
		// create time, or 0 without a config, tells the SDK which UI config to release.
		if (isFinishing()) {
			uiHelper.release();
			if (authHelperInstance != null) {
				authHelperInstance.pause();
				authHelperInstance.release();
			}
			JVerifyUIConfig config = uiHelper.getUIConfig();
			VerifySDK.getInstance().releaseUIConfig(config == null ? 0 : config.getCreateTime());
		}
	}

	@Override
	public void onClick(View v) {
		int eId = v.getId();
		if (eId == R.id.jcom_login_return_btn) {
			finishSelf();

		} else if (eId == R.id.jcom_login_login_btn) {
			// An unticked box only shows a tip and does not use up an attempt.
			if (!checkBoxState) {
				uiHelper.showPrivacyTip(getApplicationContext());

			} else {
				// The counter is raised before any loading is shown, so the fourth click returns
				// with no feedback.
				if (!shouldPerformLoginClick()) {
					return;
				}
				uiHelper.showLoading();
				DebugLog.log(8, "login button clicked.");

				try {
					if (operator == UiHelper.Operator.OPERATOR_CU) {
						CuAuthManager.getInstance(this)
								.login(appId, appSecret, new VerifyListener() {
									@Override
									public void onResult(int i, String s, String s2) {
										uiHelper.hideLoading();
										// After the third attempt loginCnt is 3, so false is
										// passed here.
										uiHelper.updateLoginButton(loginCnt.get() < MAX_LOGIN_CNT);
										if (autoFinish) {
											finish();
										}
									}
								});

					} else if (operator == UiHelper.Operator.OPERATOR_CT) {
						CtAuthManager ctAuthManager = CtAuthManager.getInstance();
						if (ctAuthManager != null) {
							ctAuthManager.login(accessCode, new VerifyListener() {
								@Override
								public void onResult(int i, String s, String s2) {
									uiHelper.updateLoginButton(loginCnt.get() < MAX_LOGIN_CNT);
									uiHelper.hideLoading();
									if (autoFinish) {
										finish();
									}
								}
							});
						} else {
							// Without a CT manager the loading is cleared with no login request
							// and no result.
							uiHelper.updateLoginButton(loginCnt.get() < MAX_LOGIN_CNT);
							uiHelper.hideLoading();
						}
					}

				} catch (Throwable e) {
					// The attempt stays counted even though the login threw.
					ErrorLogger.error(TAG, "click login button error:" + e);
					uiHelper.dismissLoading();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checkBoxState = isChecked;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a real orientation change rebuilds the page, keeping the current checkbox state
		// instead of re-reading the config.
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			initContentView(checkBoxState);
		}
	}

	private boolean shouldPerformLoginClick() {
		// Increment and compare in one atomic step: counts 1 to 3 give true, 4 and up give false.
		int count = loginCnt.addAndGet(1);
		return count <= MAX_LOGIN_CNT;
	}
}
