/*
 * Backs the settings-style "more" screen: sharing with a coupon reward, a version check that can
 * download and install an update, a toggle for being contacted by phone, push silence hours,
 * contact and logout popups, and rating the app. Server calls are told apart by request code: 100
 * for the coupon granted after a share, 101 for the newest version, and anything else for the
 * phone toggle sent through TradeBiz. The version path runs from the response, which sets
 * isNeedUpdate and mVersionResp, through the update dialog and onUpgradel, then the download
 * callbacks onInit, onDownload and onComplete, which checks the APK signature before launching the
 * installer. istel carries the pending phone choice from the click to the reply, which persists
 * it, or to a failure, which restores the checkbox.
 */
package com.zallelix.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;
import cn.jpush.android.api.JPushInterface;

import com.zallelix.user.biz.CouponsBiz;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.biz.VersionBiz;
import com.zallelix.user.db.DBAppVersion;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.download.HttpDownloadUtils;
import com.zallelix.user.download.HttpDwonloadListener;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.APPUtils;
import com.zallelix.user.library.utils.SDCardUtil;
import com.zallelix.user.library.utils.SystemIntentUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.utils.Utils;
import com.zallelix.user.library.widget.CircularImage;
import com.zallelix.user.model.VersionResponse;
import com.zallelix.user.widget.ShadowDismissPopupWindow;
import com.zallelix.user.widget.VersionUpdateDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MoreActivity extends BaseActivity implements View.OnClickListener,OnHttpListener,VersionUpdateDialog.OnUpgradeListener, HttpDwonloadListener {


    private View mPhoneView;
    private ShadowDismissPopupWindow mPhoneWindow;
    private TextView mVersionTv;
    private VersionResponse mVersionResp; // 版本返回数据
    /**
     * Starts from the "isNeedUpdate" intent extra and is later set by each version reply;
     * initCheckVersion turns it into the label text and color.
     */
    private boolean isNeedUpdate = false;
    private CircularImage mAvatarIv;
    private DbConfig mDbConfig;
    private TradeBiz mTrade;
    private static final String IMAGEURL = "http://img.share.example/dabai.jpg";
    CouponsBiz couponBiz;
    private ShareData shareData;
    private YtTemplate template;
    private boolean isShowSharePop = true;
    private CheckBox phoneCB,silenceCB;
    private DisplayImageOptions imageOptiions;
    /**
     * Pending "0"/"1" sent with setCanTel; it reaches DbConfig only when a Boolean reply arrives.
     */
    private String istel;
    private DBAppVersion mDBAppVersion;
    private HttpDownloadUtils mHttpDownloadUtils;
    private ProgressDialog mProgressDialog = null;
    private Button recoverBtn;
    private View mExitView;
    private ShadowDismissPopupWindow  mExitWindow;
    private TextView exitContent;
    private TextView title;
    private TextView content;
    /**
     * Share callbacks: a successful share asks the server for a coupon under code 100 and closes
     * the share panel.
     */
    YtShareListener listener = new YtShareListener() {

        @Override
        public void onSuccess(YtPlatform platform, String shareContent) {
            couponBiz.addRequestCode(100);
            couponBiz.share();
            YtTemplate.dismiss();
        }

        @Override
        public void onPreShare(YtPlatform platform) {
            if (!isShowSharePop) {
                YtTemplate.dismiss();
            }
            Log.w("YouTui", platform.getName());
        }

        @Override
        public void onError(YtPlatform platform, String errorMsg) {
            Log.w("YouTui", platform.getName());
            Log.w("YouTui", errorMsg);
        }

        @Override
        public void onCancel(YtPlatform platform) {
            Log.w("YouTui", platform.getName());
        }
    };
    
    @SuppressLint("SimpleDateFormat")
    private void initShareData() {
        shareData = new ShareData();

        shareData.setAppShare(false);
        shareData.setDescription("推荐有求给好友");
        shareData.setTitle("修手机，用有求，上门服务，不用约，注册就送红包！");
        shareData.setText("手机坏了，不要急，拥有求，坐等服务，上门快，规范服务，标准定价，分秒必应");
        shareData.setImage(1, IMAGEURL);
        shareData.setPublishTime("2013-02-05");

        shareData.setTargetId(String.valueOf(100));
        shareData.setTargetUrl("http://portal.share.example/index.php?g=portal&m=index&a=index&craftsman_id=71");

    }
    
    @Override
    public void onDestroy(){
        YtTemplate.release(this);
        super.onDestroy();
    }
    
    /**
     * 初始化模板
     */
    private void initTemplate() {
        template = new YtTemplate(this, 1,false);
        template.setShareData(shareData);

        // 设置注册监听器
        template.addListeners(listener);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.more);
    }

    @Override
    protected void findView() {
        LayoutInflater inflater;
        mVersionTv = (TextView) findViewById(R.id.version_tv);
        mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);
        findViewById(R.id.more_app_score_rl).setOnClickListener(this);
        findViewById(R.id.more_about_rl).setOnClickListener(this);
        findViewById(R.id.procotol_rl).setOnClickListener(this);
        findViewById(R.id.raletive_we_rl).setOnClickListener(this);
        findViewById(R.id.share2friends).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.btnExit).setVisibility(View.VISIBLE);
        phoneCB=(CheckBox) findViewById(R.id.cb_phone);
        silenceCB=(CheckBox) findViewById(R.id.cb_silence);
        phoneCB.setOnClickListener(this);
        silenceCB.setOnClickListener(this);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same popup layout is inflated twice, so the contact and exit popups have separate
        // views; this one's buttons fall through to onClick, while the exit view's buttons get
        // their own listeners below.
        mPhoneView = inflater.inflate(R.layout.pop_exit, null);
        mPhoneView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mPhoneView.findViewById(R.id.btn_no).setOnClickListener(this);
        content = (TextView) mPhoneView.findViewById(R.id.tv_content);
        title=(TextView) mPhoneView.findViewById(R.id.tv_pop_title);
        findViewById(R.id.version_check).setOnClickListener(this);
        recoverBtn = (Button) findViewById(R.id.recover_btn);
        recoverBtn.setOnClickListener(this);
        // The order matters here: init before the template is built, and shareData built before
        // initTemplate hands it to the template.
        YtTemplate.init(this);
        initShareData();
        initTemplate();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isNeedUpdate = bundle.getBoolean("isNeedUpdate", false);
        }
        // Uses mVersionTv from above and the isNeedUpdate value just read from the extras.
        initCheckVersion();
        mDBAppVersion = new DBAppVersion(this);
        mHttpDownloadUtils = HttpDownloadUtils.getInstance(this);
        mHttpDownloadUtils.setListener(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mExitView = inflater.inflate(R.layout.pop_exit, null);
        exitContent=(TextView) mExitView.findViewById(R.id.tv_content);
        mExitView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              // Clearing the user id signs the user out; CLEAR_TOP brings back an existing
              // MainActivity and removes the activities above it.
              mDbConfig.setUserId("");
              Intent intent = new Intent(MoreActivity.this, MainActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
              finish();
            }
        });
        
        mExitView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hidePop(mExitWindow);
            }
        });

    }
    
    private void initCheckVersion() {
        if (isNeedUpdate) {
            mVersionTv.setText(R.string.verson_prompt);
            mVersionTv.setTextColor(Color.RED);
        } else {
            mVersionTv.setText(R.string.latest_version);
            mVersionTv.setTextColor(getResources().getColor(R.color.order_number));
        }
    }
    /**
     * 显示分享模板
     * 
     * @param msgType
     *            模板类型
     * @param hasActivity
     *            是否设为活动
     */
    private void showTemplate(int msgType, boolean hasActivity) {
        template.setTemplateType(msgType);
        template.setScreencapVisible(false);
        template.setHasAct(hasActivity);
        template.show();
    }
    @Override
    protected void initialize() {
        mDbConfig=new DbConfig(this);
        mTrade=new TradeBiz(this);
        couponBiz=new CouponsBiz(this);
        couponBiz.setHttpListener(this);
        mTrade.setHttpListener(this);
        imageOptiions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default_ic)
                .showImageOnFail(R.drawable.avatar_default_ic).showImageOnLoading(R.drawable.avatar_default_ic).build();
        // A stored isTel of "1" means the box is unchecked and anything else means checked, the
        // inverse of the mapping in onClick.
        if(mDbConfig.getIsTel().equals("1")){
            phoneCB.setChecked(false);
        }else{
            phoneCB.setChecked(true);
        }
    }
    @Override
    protected void onReceiveBroadcast(int what, Bundle extra) {
        super.onReceiveBroadcast(what, extra);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExit:
                showExitPopup();
                break;
            case R.id.procotol_rl:// 服务条款
                startIntent(ProcotolActivity.class);
                break;
            case R.id.more_app_score_rl:// 评分
                startScore();
                break;
            case R.id.raletive_we_rl:// 联系我们
                showRelativePopup();
                break;
            case R.id.more_about_rl:
                startIntent(MoreAboutActivity.class);
                break;
            case R.id.share2friends:
                showTemplate(0, true);
                break;
            case R.id.version_check:
                // A new VersionBiz is made on each tap, tagged 101; initCheckVersion runs at once
                // with the old flag and again when the reply arrives.
                VersionBiz mVersionBiz=new VersionBiz(MoreActivity.this);
                mVersionBiz.setHttpListener(this);
                mVersionBiz.addRequestCode(101);
                mVersionBiz.getNewestVersion();
                initCheckVersion();
                break;
            case R.id.cb_phone:
                // Checked sends "0" and unchecked sends "1", matching how initialize reads the
                // stored value.
                if(phoneCB.isChecked()){
                    istel="0";
                }else{
                    istel="1";
                }
                mTrade.setCanTel(istel);
                break;
            case R.id.cb_silence:
                if(silenceCB.isChecked()){
                    // JPush takes start hour and minute, then end hour and minute, so 0:00 to
                    // 23:59 silences almost the whole day and 0:00 to 0:00 leaves no window.
                    JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
                }else{
                    JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
                }
                break;
            // Only the contact popup's buttons reach these cases, because the exit popup's buttons
            // have their own listeners.
            case R.id.btn_yes:
                SystemIntentUtil.gotoDailUI(MoreActivity.this, "55500000");
                closeRelativePop();
                break;
            case R.id.btn_no:
                closeRelativePop();
                break;
        }
    }
    /**
     * 去评分
     */
    private void startScore() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo( getPackageName(), 0);
            // Points the market app at this app's own package name.
            Uri uri = Uri.parse("market://details?id=" + info.packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            // also when no market app is installed
            ToastUtil.show(this, "评分失败");
        }
    }
    
    /**
     * 联系我们弹出框
     */
    private void showRelativePopup() {
        // The window is built once and reused; title and content are set on every show because
        // both popups use the same layout.
        if (mPhoneWindow == null) {
            mPhoneWindow = new ShadowDismissPopupWindow(this, mPhoneView);
        }  
            title.setText(this.getResources().getString(R.string.contact_we));
            content.setText(this.getResources().getString(R.string.contact_we_phone));
            mPhoneWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }
    
    /**
     * 关闭联系我们弹出框
     */
    private void closeRelativePop() {
        if (mPhoneWindow != null) {
            if (mPhoneWindow.isShowing()) {
                mPhoneWindow.dismiss();
            }
        }
    }
    @Override
    public void onResponse(Object response, int requestCode) {
        switch(requestCode){
        case 100:
            // An Integer reply is the coupon amount, shown in the thank-you toast.
            if(response instanceof Integer){
                Integer money=(Integer) response;
                YtToast.showS(MoreActivity.this, "感谢您的分享！您获得了"+money+"元的优惠券！");
            }
            break;
        case 101:
            if(response instanceof VersionResponse){
                mVersionResp = (VersionResponse) response;
                Log.i("Robin", APPUtils.getAppVersionCode(this)+","+mVersionResp.getVersion_code());
                // Example: installed code 5 and server code 6 leads to the update path; 6 against
                // 6 shows the "latest version" tip.
                if (APPUtils.getAppVersionCode(this) < mVersionResp.getVersion_code()) {
                    isNeedUpdate=true;
                    // Records each version code and name pair only once, so the cancel choice in
                    // onUpgradel has a row to mark.
                    if (!mDBAppVersion.isExists(String.valueOf(mVersionResp.getVersion_code()), mVersionResp.getVersion_name())) {
                        mDBAppVersion.addVersionInfo(mVersionResp);
                    }
                    showVersionUpdate(mVersionResp);
                }else{
                    isNeedUpdate=false;
                    Utils.showToast(MoreActivity.this, R.string.latest_version_tip);
                }
                initCheckVersion();
            }
            break;
        default:
            // Replies not tagged 100 or 101 come from setCanTel; a Boolean reply commits the
            // pending istel if one was set.
            if(response instanceof Boolean){
                if(!TextUtils.isEmpty(istel)){
                    mDbConfig.setIsTel(istel);
                }
            }
            break;
        }
    }
    
    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        ToastUtil.show(this, msg);
        // a failed setCanTel: the box shows the stored choice again
        if (requestCode != 100 && requestCode != 101) {
            phoneCB.setChecked(!mDbConfig.getIsTel().equals("1"));
        }
    }
    VersionUpdateDialog mVersionUpdateDialog = null;
    /**
     * 版本提示更新
     * 
     * @param versionResp
     */
    private void showVersionUpdate(VersionResponse versionResp) {
        // Built once with the response that first triggered it; later calls show that same
        // instance again.
        if (mVersionUpdateDialog == null) {
            mVersionUpdateDialog = new VersionUpdateDialog(this, versionResp, this);
        }
        mVersionUpdateDialog.showDialog();
    }

    @Override
    public void onUpgradel(int status) {
        // mVersionResp here is the one set by the most recent request-101 reply.
        mVersionUpdateDialog.dismiss();
        switch (status) {
        case VersionUpdateDialog.STATUS_CANCEL:
            // A cancel is stored against this version's code and name.
            mDBAppVersion.updateCancel(true, String.valueOf(mVersionResp.getVersion_code()),
                    mVersionResp.getVersion_name());
            break;
        case VersionUpdateDialog.STATUS_YES:
            Log.i("Robin",mVersionResp.getUrl());
            // The folder and file name must stay the same as the path rebuilt in onComplete.
            mHttpDownloadUtils.sendDownloadRequest(mVersionResp.getUrl(), "/com.craftsman.android/download/",
                    "CraftsmanUserApp.apk");
            break;
        }
    }
    @Override
    public void onComplete() {
        mProgressDialog.dismiss();
        // Rebuilds the path from the SD card root plus the same folder and file name passed to
        // sendDownloadRequest.
        String filePath = SDCardUtil.getSDCardPath(this) + "/com.craftsman.android/download/"
                + "CraftsmanUserApp.apk";
        // Installation goes ahead only when the downloaded package carries exactly this app's
        // signatures; otherwise an error toast is shown.
        if (!isSignedLikeThisApp(filePath)) {
            ToastUtil.show(this, R.string.msg_download_error);
            return;
        }
        ToastUtil.show(this, R.string.success_download);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type asks the system package installer to open the file.
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(intent);
        // 强制杀死当前应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onError(int status) {
        // Each listed failure closes the progress dialog and shows its own message; an unknown
        // status leaves the dialog as it is.
        switch (status) {
        case HttpDownloadUtils.FAILD_HTTP_NETWORK_NOT_EXISTS:
            mProgressDialog.dismiss();
            ToastUtil.show(this, R.string.hint_no_network);
            break;
        case HttpDownloadUtils.FAILD_DOWNLOAD_ERROR:
            mProgressDialog.dismiss();
            ToastUtil.show(this, R.string.msg_download_error);
            break;
        case HttpDownloadUtils.FAILD_SDCARD_NOT_EXISTS:
            mProgressDialog.dismiss();
            ToastUtil.show(this, R.string.SDCard_not_exists);
            break;
        case HttpDownloadUtils.FAILD_SDCARD_NOT_VOLUME:
            mProgressDialog.dismiss();
            ToastUtil.show(this, R.string.SDCard_not_volume);
            break;

        default:
            break;
        }

    }

    @Override
    public void onDownload(int compeleteSize) {
        // Uses the same unit as fileSize in onInit; for example, 500000 of a 2000000 maximum fills
        // a quarter of the bar.
        mProgressDialog.setProgress(compeleteSize);
    }
    @Override
    public void onInit(int fileSize) {
        mProgressDialog.setTitle(R.string.pd_title_download);
        // The maximum is set before show so the first onDownload value is scaled correctly.
        mProgressDialog.setMax(fileSize);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }
    
    private void showExitPopup(){
        if (mExitWindow == null) {
            mExitWindow = new ShadowDismissPopupWindow(this, mExitView);
        }
        // The text is set on each show because the view is reused.
        exitContent.setText("确定退出当前应用吗");
        mExitWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0,0);  
    }
    
    private void hidePop(ShadowDismissPopupWindow popup) {
        // Also accepts a popup that was never created or is already hidden.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 检查安装包签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // An unreadable archive, or one with no signatures, is rejected before any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same number of signatures, each equal in the same order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
