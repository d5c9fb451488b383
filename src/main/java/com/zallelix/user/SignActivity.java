/*
 * Hosts a two-page pager, login on the first page and registration on the second, with two header
 * buttons that switch pages and stay highlighted to match the visible page. Form input is checked
 * locally, then sent through UserBiz after addRequestCode tags the request with one of the HTTP_
 * codes. onResponse and onFailure switch on that same code, so every request must be tagged before
 * it is issued. A successful sign-in or registration stores the user, queues a JPush tag and a
 * mobile-number alias through mHandler, calls sendBroadcast(703) and finishes. WeChat and QQ
 * authorization feed the same server flow, and an incoming SMS with the expected prefix fills the
 * verification code box.
 */
package com.zallelix.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.login.AuthListener;
import cn.bidaround.ytcore.login.AuthLogin;
import cn.bidaround.ytcore.login.AuthUserInfo;
import cn.bidaround.ytcore.util.YtToast;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zallelix.user.adapter.PageAdapter;
import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.common.SendAuthCodeCommon;
import com.zallelix.user.common.VerifyCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.UserResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 登录／注册界面
 *
 */
@SuppressLint("InflateParams")
public class SignActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SendAuthCodeCommon.OnTimingChangeListener, OnHttpListener {

    /**
     * tag setting
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Message codes that mHandler switches on; the two JPush callbacks reuse them to queue a retry
     * of the same request.
     */
    private static final int MSG_SET_TAGS = 1002;
    private static final String LOGS = "SUPERKING";

    /**
     * Page indexes in the ViewPager, matching the order in which findView adds the views to
     * mDataSource, login first.
     */
    private static final int TAB_LOGIN = 0;
    private static final int TAB_REGISTER = 1;

    /**
     * Request codes passed to addRequestCode before each UserBiz call; the same value comes back
     * as requestCode in onResponse and onFailure, which is how both callbacks tell the five
     * requests apart.
     */
    private static final int HTTP_LOGIN = 1;
    private static final int HTTP_SEND_MESSAGE = 2;
    private static final int HTTP_REGISTER = 3;
    private static final int HTTP_LOGIN_WECHAT = 4;
    private static final int HTTP_LOGIN_QQ = 5;

    /**
     * Gender values sent with registration; unless the woman button is checked, TAG_MAN is sent,
     * even when neither button is checked.
     */
    private static final String TAG_MAN = "0";
    private static final String TAG_WOMAN = "1";

    private EditText mLoginPhoneEt;
    private EditText mRegisgerPhoneEt, mSendCodeEt, mInviteCode, mRegisterPwdEt;
    private EditText mLoginPwdEt, mRegisterName;
    private Button mSendAuthCodeBtn;
    private Button mLoginBtn, mRegisterBtn, mSendRegisterBtn;
    private RadioButton mRegisterMan, mRegisterWoman;

    private List<View> mDataSource;
    private ViewPager mViewPager;
    private SendAuthCodeCommon mSendAuthCodeCommon;

    /**
     * Index of the selected page, written only in onPageSelected.
     */
    private int mCurrItem;
    /**
     * Countdown label format; onTimingChange fills %s with whole seconds, so 59000 ms shows 59.
     */
    private String pattern = "%s秒后重发";

    private UserBiz mUserBiz;
    private DbConfig mDbConfig;

    /**
     * Profile of the last authorized third-party account; QQ authorization writes the icon,
     * nickname and sex here as well, and onFailure forwards them to the binding screen.
     */
    private String wechatIcon, wechatNickname;//微信信息
    private String wechatSex;
    /**
     * Both start empty, so the bundle built in onFailure carries an empty string, not null, for a
     * platform that has not been authorized yet.
     */
    private String wechatOpenId = "",qqOpenId = "";

    /**
     * The list is created here so it already exists when findView adds the two pages.
     */
    public SignActivity() {
        mDataSource = new ArrayList<View>();
        mCurrItem = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        // The no-title feature has to be requested before setContentView; Android throws if a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign);
    }

    @Override
    protected void findView() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(this);

        // Pages are inflated without a parent, so their fields are found on the inflated view
        // rather than through the activity's findViewById.
        View loginView = LayoutInflater.from(this).inflate(R.layout.login, null);
        loginView.findViewById(R.id.btnLogin).setOnClickListener(this);

        mLoginPhoneEt = (EditText) loginView.findViewById(R.id.phone_et);
        mLoginPwdEt = (EditText) loginView.findViewById(R.id.password_login_et);

        /* 找回密码 */
        TextView backPwdTv = (TextView) loginView.findViewById(R.id.back_password_tv);
        // setFlags replaces all paint flags with the underline flag alone, rather than adding
        // underline to the existing flags.
        backPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backPwdTv.setOnClickListener(this);
        // Added first, so this view is page TAB_LOGIN.
        mDataSource.add(loginView);

        View registerView = LayoutInflater.from(this).inflate(R.layout.register, null);
        mSendAuthCodeBtn = (Button) registerView.findViewById(R.id.btnVerification);
        mSendRegisterBtn = (Button) registerView.findViewById(R.id.btnRegister);
        mSendRegisterBtn.setOnClickListener(this);
        mRegisgerPhoneEt = (EditText) registerView.findViewById(R.id.phone_et);
        mRegisterPwdEt = (EditText) registerView.findViewById(R.id.password_et);
        mSendCodeEt = (EditText) registerView.findViewById(R.id.send_code_et);
        mRegisterName = (EditText) registerView.findViewById(R.id.name_et);
        mInviteCode = (EditText) registerView.findViewById(R.id.invite_code_et);
        mRegisterMan = (RadioButton) registerView.findViewById(R.id.man_rb);
        mRegisterWoman = (RadioButton) registerView.findViewById(R.id.woman_rb);
        /* 注册协议 */
        registerView.findViewById(R.id.layout_procotol).setOnClickListener(this);

        // This activity implements OnTimingChangeListener, and onTimingChange drives the resend
        // button's label and enabled state as the countdown runs.
        mSendAuthCodeCommon = new SendAuthCodeCommon(this);


        // Added second, so this view is page TAB_REGISTER.
        mDataSource.add(registerView);

        mSendAuthCodeBtn.setOnClickListener(this);

        // The adapter is set only after both pages are in the list it receives.
        mViewPager.setAdapter(new PageAdapter(mDataSource));

        // The header tab buttons belong to the activity layout, so they are found through the
        // activity and not on a page.
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);

        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        // Setting page 0 while already on page 0 does not call onPageSelected, so the login tab's
        // highlight is set here directly.
        mLoginBtn.setSelected(true);
        mViewPager.setCurrentItem(0);
    }
    /**
     * Built in initSes, registered in onResume and unregistered in onPause, so SMS are read only
     * while this screen is in front.
     */
    private BroadcastReceiver smsReceiver;
    private IntentFilter filter;
    void initSes(){

        filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver ahead of lower-priority receivers of the same
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);

        smsReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {

                // Each pdus entry is one raw PDU; a message split into several parts is checked
                // part by part, not as a whole.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");

                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;

                    SmsMessage sms = SmsMessage.createFromPdu(pdu);

                    String message = sms.getMessageBody();// 短信内容

                    String from = sms.getOriginatingAddress();// 短信来源

                    // 验证码短信：取末尾 4 位数字填入验证码框
                    if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(message)
                            && message.length()>3 && message.startsWith("【云帆信息】")) {
                        // The length check keeps the start index at zero or above; a body ending
                        // in 5678 yields 5678, while one ending in 78ab fails isInteger and the
                        // box is left unchanged.
                        String code = message.substring(message.length() - 4,
                                message.length());
                        if (isInteger(code)) {
                            // A receiver registered without a handler runs on the main thread, so
                            // the text field can be set here directly.
                            mSendCodeEt.setText(code + "");
                        }
                    }
                }
            }
        };
    }
    /**
     * Returns true only when Integer.parseInt accepts the whole string: "0042" and "-123" pass,
     * while "12a4", the empty string and values outside int range such as "99999999999" fail.
     */
    public static boolean isInteger(String str) {
        boolean result = false;
        try {
            Integer.parseInt(str);
            result = true;
        } catch (NumberFormatException e) {
        }
        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, and relies on initSes having already built
        // smsReceiver and filter.
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }
    @Override
    protected void onDestroy() {
        // Releases the template set up by YtTemplate.init in initialize, before the base class
        // tears down.
        YtTemplate.release(this);
        super.onDestroy();
    }
    @Override
    protected void initialize() {
        // Results of every UserBiz request come back to this activity through the listener set on
        // the next line.
        mUserBiz = new UserBiz(this);
        mUserBiz.setHttpListener(this);
        mDbConfig = new DbConfig(this);
        YtTemplate.init(this);
        // Must run before the first onResume, which registers the receiver built here.
        initSes();
    }

    @Override
    protected void onReceiveBroadcast(int action, Bundle bundle) {
        super.onReceiveBroadcast(action, bundle);
        switch (action) {
            // The same code is passed to sendBroadcast after a successful sign-in or registration;
            // receiving it here finishes this screen.
            case 703:
                finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVerification://发送验证码到服务器
            {
                String mobile = mRegisgerPhoneEt.getText().toString().trim();
                if (VerifyCommon.isCorrectPhone(this, mobile)) {
                    // Only the countdown depends on isTryAgain; the code request below is sent on
                    // every click with a valid number.
                    if (mSendAuthCodeCommon.isTryAgain()) {
                        mSendAuthCodeCommon.startCountdown();
                    }
                    // Tagging the request first routes its reply to the HTTP_SEND_MESSAGE branch
                    // of onResponse.
                    mUserBiz.addRequestCode(HTTP_SEND_MESSAGE);
                    mUserBiz.sendAuthCode(mobile);
                }
            }
            break;
            case R.id.back_password_tv:
                startIntent(BackPwdActivity.class);
                break;
            case R.id.btnLogin://登录
                submitLogin();
                break;
            // Both branches hand authorization to the YouTui library, whose result arrives in
            // authListener.
            case R.id.ytmain_wechat_auth:
                //微信登录授权
                new AuthLogin().wechatAuth(this,authListener);
                break;
            case R.id.ytmain_qq_auth:
                //QQ登录授权
                new AuthLogin().qqAuth(this, authListener);
                break;

            case R.id.btnRegister://注册
                submitRegister();
                break;
            case R.id.layout_procotol:
                startIntent(ProcotolActivity.class);
                break;
            case R.id.login_btn:
                mViewPager.setCurrentItem(TAB_LOGIN);
                break;
            case R.id.register_btn:
                mViewPager.setCurrentItem(TAB_REGISTER);
                try {
                    // Pre-fills the number from the SIM line number with any +86 prefix removed,
                    // so +86 followed by eleven digits becomes just the eleven digits.
                    TelephonyManager phoneMgr= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    String strPhoneNum = phoneMgr.getLine1Number();
                    // A null number makes equals throw, and the catch below drops the error; the
                    // page has already switched by then.
                    if(strPhoneNum.equals("000000000000000")){

                    }else{
                        mRegisgerPhoneEt.setText(strPhoneNum.replace("+86",""));
                        // Focus moves to the code box because the phone field is already filled.
                        mSendCodeEt.requestFocus();
                        String mobile = mRegisgerPhoneEt.getText().toString().trim();
                        // Unlike the button, a code is requested here only when a resend is
                        // allowed, so opening the tab again while the timer runs sends nothing.
                        if (VerifyCommon.isCorrectPhone(this, mobile)) {
                            // A code is requested only when a resend is allowed, so opening the tab
                            // again while the timer runs sends nothing.
                            if (mSendAuthCodeCommon.isTryAgain()) {
                                mSendAuthCodeCommon.startCountdown();
                                mUserBiz.addRequestCode(HTTP_SEND_MESSAGE);
                                mUserBiz.sendAuthCode(mobile);
                            }
                        }
                    }
                }catch (Exception e){}
                break;

        }
    }

    /**
     * The password is read and checked only after the phone passes, and the request is tagged just
     * before it is sent.
     */
    private void submitLogin() {
        String phone = mLoginPhoneEt.getText().toString().trim();
        if (VerifyCommon.isCorrectPhone(this, phone)) {
            String password = mLoginPwdEt.getText().toString().trim();
            if (VerifyCommon.isCorrectPassword(this, password)) {
                mUserBiz.addRequestCode(HTTP_LOGIN);
                mUserBiz.login(phone, password);
            }
        }
    }
    /**
     * Runs cat on the Wi-Fi interface address file in a child process and returns its first line,
     * trimmed, or null when no line is read or an IOException is thrown.
     */
    private String getMac() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Ends at the first non-null line, or when readLine reaches end of stream.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
    private void submitRegister() {
        String phone = mRegisgerPhoneEt.getText().toString().trim();
        if (VerifyCommon.isCorrectPhone(this, phone)) {

            // The name is not trimmed, unlike the other fields; only an empty name is replaced by
            // the default, and a name of spaces is sent as typed.
            String name = mRegisterName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                name = "无名氏";
            }
            String sendCode = mSendCodeEt.getText().toString().trim();
            // Only emptiness of the code is checked before sending.
            if (TextUtils.isEmpty(sendCode)) {
                ToastUtil.show(this, R.string.hint_verification_code);
            } else {
                String password = mRegisterPwdEt.getText().toString().trim();
                if (VerifyCommon.isCorrectPassword(this, password)) {
                    String invite_code = mInviteCode.getText().toString().trim();
                    // A non-empty invite_code string resource replaces whatever the user typed;
                    // when the resource is empty, the typed value is kept.
                    if (!"".equals(getResources().getString(R.string.invite_code))) {
                        invite_code = getResources().getString(R.string.invite_code);
                    }
                    // The request code is set before the identifiers are gathered, so the register
                    // call below is routed to HTTP_REGISTER.
                    mUserBiz.addRequestCode(HTTP_REGISTER);
                    TelephonyManager tm = (TelephonyManager) this.getBaseContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Prefixing "" turns a null identifier into the text "null", so the hashCode
                    // calls below never see null.
                    String tmDevice = "" + tm.getDeviceId();
                    String tmSerial = "" + tm.getSimSerialNumber();
                    String androidId = ""
                            + android.provider.Settings.Secure.getString(
                            getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    // The ANDROID_ID hash fills the high 64 bits; the low 64 bits are the
                    // device-id hash shifted left by 32 and ORed with the SIM serial hash.
                    UUID deviceUuid = new UUID(androidId.hashCode(),
                            ((long) tmDevice.hashCode() << 32)
                                    | tmSerial.hashCode());
                    String uniqueId = deviceUuid.toString();

                    // Model name and OS release string, both read from Build and sent with the
                    // registration.
                    String strPhoneModule = Build.MODEL;
                    String strSystemType = Build.VERSION.RELEASE;
                    //IMEI
                    String Imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
                    //Mac地址
                    String Mac = getMac();
                    //手机号
                    String strPhoneNum = "";
                    // Reading the line number may throw, so it falls back to the empty string set
                    // just above.
                    try {
                        strPhoneNum = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
                    } catch (Exception e) {

                    }
                    // The two calls differ only in the gender tag; the three empty strings fill
                    // the parameters between the gender and the invite code.
                    if (mRegisterWoman.isChecked()) {
                        mUserBiz.register(phone, password, sendCode, name, TAG_WOMAN, "", "", "", invite_code, tmDevice, tmSerial, androidId, strPhoneModule, strSystemType, strPhoneNum, Imei, Mac);
                    } else {
                        mUserBiz.register(phone, password, sendCode, name, TAG_MAN, "", "", "", invite_code, tmDevice, tmSerial, androidId, strPhoneModule, strSystemType, strPhoneNum, Imei, Mac);

                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both highlights are cleared first so only the button for the new page stays selected.
        mCurrItem = position;
        mLoginBtn.setSelected(false);
        mRegisterBtn.setSelected(false);
        switch (mCurrItem) {
            case TAB_LOGIN:
                mLoginBtn.setSelected(true);
                break;
            case TAB_REGISTER:
                mRegisterBtn.setSelected(true);
                break;

        }
    }

    @Override
    public void onTimingChange(long milliseconds) {
        // The button is enabled only when a resend is allowed, so it stays disabled while the
        // countdown runs.
        mSendAuthCodeBtn.setEnabled(mSendAuthCodeCommon.isTryAgain());
        // Integer division truncates: 45999 ms shows 45, and only exactly 0 restores the default
        // label.
        if (milliseconds != 0) {
            mSendAuthCodeBtn.setText(String.format(pattern, String.valueOf(milliseconds/1000)));
        } else {
            mSendAuthCodeBtn.setText(R.string.verification_code);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Each branch checks the type before casting, so a reply of an unexpected type is ignored
        // and the screen stays open.
        switch (requestCode) {
            case HTTP_LOGIN:
                if (response instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) response;
                    // The user is stored before tagging and aliasing, and finish comes last so the
                    // result is set first.
                    mDbConfig.updateUserInfo(userResponse);
                    ToastUtil.show(this, R.string.success_login);
                    setTag("user");
                    setAlias(userResponse.getMobile());
                    sendBroadcast(703);
                    setResult(RESULT_OK);
                    finish();

                }
                break;
            case HTTP_SEND_MESSAGE:
                // Only Boolean true shows the toast; false or any other type does nothing.
                if (response instanceof Boolean && (boolean) response) {
                    ToastUtil.show(this, R.string.success_send_code);
                }
                break;
            case HTTP_REGISTER:
                if (response instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) response;
                    mDbConfig.updateUserInfo(userResponse);
                    // Same steps as the login branch, except that sendBroadcast runs before the
                    // toast.
                    sendBroadcast(703);
                    ToastUtil.show(this, R.string.success_register);
                    setTag("user");
                    setAlias(userResponse.getMobile());
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Third-party logins finish exactly like password login.
            case HTTP_LOGIN_WECHAT:
                if (response instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) response;
                    mDbConfig.updateUserInfo(userResponse);
                    ToastUtil.show(this, R.string.success_login);
                    setTag("user");
                    setAlias(userResponse.getMobile());
                    sendBroadcast(703);
                    setResult(RESULT_OK);
                    finish();

                }
                break;
            case HTTP_LOGIN_QQ:
                if (response instanceof UserResponse) {
                    UserResponse userResponse = (UserResponse) response;
                    mDbConfig.updateUserInfo(userResponse);
                    ToastUtil.show(this, R.string.success_login);
                    setTag("user");
                    setAlias(userResponse.getMobile());
                    sendBroadcast(703);
                    setResult(RESULT_OK);
                    finish();

                }
                break;
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Logs both codes so the branch taken below can be traced.
        Log.i("SignDebug",requestCode+","+responseCode);
        // Response code 0 on a WeChat or QQ login opens WechatbindActivity with the saved profile
        // instead of a toast; any other failure only shows msg.
        if (requestCode == HTTP_LOGIN_WECHAT && responseCode == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("wechatOpenId", wechatOpenId);
            bundle.putString("qqOpenId", qqOpenId);
            bundle.putString("wechatNickname", wechatNickname);
            bundle.putString("wechatIcon", wechatIcon);
            bundle.putString("wechatSex", wechatSex);
            startIntent(WechatbindActivity.class, bundle);
        } else if (requestCode == HTTP_LOGIN_QQ && responseCode == 0) {
            Bundle bundle = new Bundle();
            // Both open ids are sent whichever platform failed; the other one holds its last
            // value, or empty if never set.
            bundle.putString("wechatOpenId", wechatOpenId);
            bundle.putString("qqOpenId", qqOpenId);
            bundle.putString("wechatNickname", wechatNickname);
            bundle.putString("wechatIcon", wechatIcon);
            bundle.putString("wechatSex", wechatSex);
            startIntent(WechatbindActivity.class, bundle);
        } else {
            ToastUtil.show(this, msg);
        }
    }

    /**
     * Created as a field so it exists before any click can start authorization.
     */
    AuthListener authListener = new AuthListener() {

        @Override
        public void onAuthSucess(AuthUserInfo userInfo) {
            YtToast.showS(SignActivity.this, "授权成功！");
            // QQ and WeChat profiles are stored and sent to the server; Sina and Tencent Weibo
            // results are only logged, and no request follows.
            if(userInfo.isQqPlatform()){
                Log.w("QQ",userInfo.getQqOpenid());
                Log.w("QQ",userInfo.getQqGender());
                Log.w("QQ",userInfo.getQqImageUrl());
                Log.w("QQ",userInfo.getQqNickName());
                wechatIcon = userInfo.getQqImageUrl();
                wechatNickname = userInfo.getQqNickName();
                qqOpenId = userInfo.getQqOpenid();
                wechatSex = userInfo.getQqGender();
                // Tagged before loginByQQ so the reply reaches the HTTP_LOGIN_QQ branch, and a
                // failure with code 0 reaches the binding path in onFailure.
                mUserBiz.addRequestCode(HTTP_LOGIN_QQ);
                mUserBiz.loginByQQ(userInfo.getQqOpenid());
            }else if(userInfo.isSinaPlatform()){
                Log.w("Sina",userInfo.getSinaUserInfoResponse());
                Log.w("Sina",userInfo.getSinaUid());
                Log.w("Sina",userInfo.getSinaGender());
                Log.w("Sina",userInfo.getSinaName());
                Log.w("Sina",userInfo.getSinaProfileImageUrl());
                Log.w("Sina",userInfo.getSinaScreenname());
            }else if(userInfo.isTencentWbPlatform()){
                Log.w("TencentWb",userInfo.getTencentUserInfoResponse());
                Log.w("TencentWb",userInfo.getTencentWbOpenid());
                Log.w("TencentWb",userInfo.getTencentWbName());
                Log.w("TencentWb",userInfo.getTencentWbNick());
                Log.w("TencentWb",userInfo.getTencentWbBirthday());
                Log.w("TencentWb",userInfo.getTencentWbHead());
                Log.w("TencentWb",userInfo.getTencentWbGender());
            }else if(userInfo.isWechatPlatform()){
                wechatIcon = userInfo.getWechatImageUrl();
                wechatNickname = userInfo.getWechatNickName();
                wechatOpenId = userInfo.getWechatOpenId();
                wechatSex = userInfo.getWechatSex();
                // Tagged before loginByWechat so the reply reaches the HTTP_LOGIN_WECHAT branch.
                mUserBiz.addRequestCode(HTTP_LOGIN_WECHAT);
                mUserBiz.loginByWechat(userInfo.getWechatOpenId());
            }
        }

        @Override
        public void onAuthFail() {
            // Failure and cancel show a toast only; no state changes and no request is sent.
            YtToast.showS(SignActivity.this,"onAuthFail");

        }

        @Override
        public void onAuthCancel() {
            YtToast.showS(SignActivity.this,"onAuthCancel");
        }
    };


    // 设置标签及别名
    private void setTag(String tag) {
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // ","隔开的多个转换成 Set
        String[] sArray = tag.split(",");
        // LinkedHashSet keeps the given order and drops duplicates, so "a,b,a" becomes [a, b].
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid item aborts the whole call, so no tags are set at all, not even the
            // valid ones.
            if (!VerifyCommon.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }

        // 调用 Handler 来异步设置标签
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * Empty or invalid aliases are dropped without notice; a valid one is posted to mHandler,
     * which makes the JPush call.
     */
    private void setAlias(String alias) {

        // 检查 alias 的有效性
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!VerifyCommon.isValidTagAndAlias(alias)) {
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Alias result handler: 0 logs success, 6002 queues the same alias again when the device is
     * connected, and any other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(LOGS, "alias is success");
                    break;

                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (VerifyCommon.isConnected(getApplicationContext())) {
                        Log.i(LOGS, "alias is failure");
                        // 1000 * 60 ms is one minute; the retry repeats for as long as 6002 keeps
                        // coming back while connected.
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Tag result handler, with the same codes as the alias handler; a retry re-sends the tag set
     * returned with the result.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(LOGS, "tag is success");
                    break;

                case 6002:
                    if (VerifyCommon.isConnected(getApplicationContext())) {
                        Log.i(LOGS, "tag is failure");
                        // 延迟 60 秒来调用 Handler 设置标签
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags),
                                1000 * 60);
                    }
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Created with the activity on the main thread, so setTag, setAlias and the delayed retries
     * all make their JPush calls there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Alias requests pass null tags, and tag requests pass a null alias, so each
                // message sets only one of the two.
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    // 调用 JPush 接口来设置标签。
                    JPushInterface.setAliasAndTags(getApplicationContext(), null,
                            (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

}
