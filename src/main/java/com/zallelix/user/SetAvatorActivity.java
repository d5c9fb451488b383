/*
 * Lets the user replace the avatar. The header layout or the set button opens a bottom popup
 * offering camera or gallery, and FileChooseUtil launches the chooser. onActivityResult sends
 * either result through a 120x120 crop. The cropped file is previewed at once and uploaded through
 * UserBiz, whose String reply is stored in DbConfig before the screen moves on to SetInfoActivity.
 * The right button skips straight to MainActivity.
 */
package com.zallelix.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.FileChooseUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.CircularImage;
import com.zallelix.user.widget.ShadowDismissPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择头像
 */
public class SetAvatorActivity extends BaseActivity implements View.OnClickListener, OnHttpListener {

    private static final int HTTP_REGISTER = 3;
    private static final int HTTP_SEND_MESSAGE = 2;
    private static final String TAG_MAN = "0";
    private static final String TAG_WOMAN = "1";
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Crop output size in pixels, passed with CROP_IMAGE_HEIGHT to cropImage for both camera and
     * gallery images.
     */
    private static final int CROP_IMAGE_WIDTH = 120;
    private static final int CROP_IMAGE_HEIGHT = 120;
    private View mMenuView;
    private ShadowDismissPopupWindow mMenuWindow;
    private CircularImage mAvatarIv;
    private DisplayImageOptions imageOptiions;
    private FileChooseUtil mFileChooseUtil;
    private String mCropImagePath;
    private UserBiz mUserBiz;
    private DbConfig mDbConfig;
    private View mExitView;
    private ShadowDismissPopupWindow mExitWindow;
    EditText mRegisgerPhoneEt;
    EditText mInviteCode;
    EditText mSendCodeEt;
    private final static String LOGS = "SUPERKING";
    private ShadowDismissPopupWindow mPopWindow;
    private View mPopView;
    private IntentFilter filter;
    private BroadcastReceiver smsReceiver;
    /**
     * Created on first open and reused; it shows mMenuView and is dismissed after a chooser result
     * or a menu tap.
     */
    private ShadowDismissPopupWindow mPhoneWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState, String tag) {
        // requestWindowFeature has to come before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_avator);
    }

    @Override
    protected void findView() {
        ((Button) findViewById(R.id.btn_right)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_set)).setOnClickListener(this);
        mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);
        // The default avatar shows for an empty URI, after a failed load and while loading.
        imageOptiions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_default_ic)
                .showImageOnFail(R.drawable.avatar_default_ic)
                .showImageOnLoading(R.drawable.avatar_default_ic).build();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.me_pop, null);
        mMenuView.findViewById(R.id.btn_take_picture).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_photo_choose).setOnClickListener(this);
        mPopView = inflater.inflate(R.layout.modify_sex, null);
        mPopView.findViewById(R.id.man_rl).setOnClickListener(this);
        mPopView.findViewById(R.id.woman_rl).setOnClickListener(this);
        mExitView = inflater.inflate(R.layout.pop_exit, null);
        mExitView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mExitView.findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.t_layout).setOnClickListener(this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (response instanceof String) {
            // 头像更换
            String iconPath = (String) response;
            mDbConfig.setUserAvatar(iconPath);
            ImageLoader.getInstance().displayImage(mDbConfig.getUserAvatar(), mAvatarIv, imageOptiions);
            ToastUtil.show(SetAvatorActivity.this, R.string.success_change_avater);
            // A successful change continues to SetInfoActivity and closes this screen.
            startIntent(SetInfoActivity.class);
            finish();
        } else if (response instanceof Boolean) {
            startIntent(MainActivity.class);
            finish();
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Only a toast; the local crop preview already shown stays on the avatar view.
        ToastUtil.show(this, msg);
    }

    /**
     * Tolerates null and an already hidden popup.
     */
    private void hidePop(ShadowDismissPopupWindow popup) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理拍照、选图与裁剪的结果
        switch (requestCode) {
            // Camera and gallery results both go through the 120x120 crop.
            case FileChooseUtil.CAMERA:
            case FileChooseUtil.GALLERY:
                mFileChooseUtil.cropImage(requestCode, resultCode, data, CROP_IMAGE_WIDTH, CROP_IMAGE_HEIGHT);
                break;

            // The crop result: the cropped file is shown locally and uploaded, and
            // onResponse then updates the stored avatar.
            case FileChooseUtil.CROP:
                mCropImagePath = mFileChooseUtil.resultFile(requestCode, resultCode, data);
                ImageLoader.getInstance().displayImage("file://" + mCropImagePath, mAvatarIv, imageOptiions);
                // The upload's answer comes back through onResponse or onFailure, as this activity
                // is registered as the listener in initialize.
                mUserBiz.chanageUserAvatar(mCropImagePath);
                break;
            default:
                break;
        }

        // Runs for every request code, so the popup closes after any returned result.
        hidePop(mPhoneWindow);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void closePopWindow() {
        // Same effect as hidePop(mPhoneWindow).
        if (mPhoneWindow != null && mPhoneWindow.isShowing()) {
            mPhoneWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This and btn_set open the same popup, anchored at the bottom centre of t_layout.
            case R.id.t_layout:
                if (mPhoneWindow == null) {
                    mPhoneWindow = new ShadowDismissPopupWindow(this, mMenuView);
                }
                mPhoneWindow.showAtLocation((View) findViewById(R.id.t_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_take_picture:
                // The popup closes before the camera or gallery is launched.
                closePopWindow();
                mFileChooseUtil.chooseFile(FileChooseUtil.CAMERA);
                break;
            case R.id.btn_photo_choose:
                closePopWindow();
                mFileChooseUtil.chooseFile(FileChooseUtil.GALLERY);
                break;
            case R.id.btn_right:
                // Skips the avatar step and leaves the stored avatar unchanged.
                startIntent(MainActivity.class);
                finish();
                break;
            case R.id.btn_set:
                if (mPhoneWindow == null) {
                    mPhoneWindow = new ShadowDismissPopupWindow(this, mMenuView);
                }
                mPhoneWindow.showAtLocation((View) findViewById(R.id.t_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initialize() {
        // onClick and onActivityResult use these helpers without null checks, so they must exist
        // before the user can interact.
        mFileChooseUtil = new FileChooseUtil(this);
        mUserBiz = new UserBiz(this);
        mUserBiz.setHttpListener(this);
        mDbConfig = new DbConfig(this);
    }

    /**
     * True only when Integer.parseInt accepts the string: "-5" gives true, while "12a", null and
     * "2147483648", which overflows int, give false.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
