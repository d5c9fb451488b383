/*
 * Shows and edits the signed-in user's profile (name, sex and avatar) and links to the address,
 * collection and coupon screens and to an exit prompt. findView wires click handlers on the page
 * and on three popup layouts, and initialize loads the stored values from DbConfig. An avatar
 * change runs camera or gallery, then crop, then upload through UserBiz. Server replies become
 * broadcasts 703 and 710, which this fragment also handles to refresh its views. Each popup window
 * is created on first use and reused after that.
 */
package com.zallelix.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelix.user.CouponsActivity;
import com.zallelix.user.MeAddressActivity;
import com.zallelix.user.MeModityNameActivity;
import com.zallelix.user.MecCollectionActivity;
import com.zallelix.user.R;
import com.zallelix.user.biz.UserBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.FileChooseUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.CircularImage;
import com.zallelix.user.widget.ShadowDismissPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
    private UserBiz mUserBiz;
    private ShadowDismissPopupWindow mPopWindow;
    private ShadowDismissPopupWindow mMenuWindow;
    private View mMenuView;
    private View mPopView;
    private FileChooseUtil mFileChooseUtil;
    private CircularImage mAvatarIv;
    private DbConfig mDbConfig;
    private TextView name;
    private TextView sex;
    /**
     * Size of the square crop requested for a new avatar.
     */
    private static final int CROP_IMAGE_WIDTH = 120;
    private static final int CROP_IMAGE_HEIGHT = 120;
    private DisplayImageOptions imageOptiions;
    /**
     * Stored sex codes; any value other than MAN is shown as female.
     */
    private static final String MAN = "0";
    private static final String WOMAN = "1";
    private ImageView man, woman;
    /**
     * Local path of the last cropped avatar; it is shown from disk and then uploaded.
     */
    private String mCropImagePath;
    private ShadowDismissPopupWindow mPhotoWindow;
    private ShadowDismissPopupWindow mExitWindow;
    private View mExitView;
    private TextView content;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag) {
        return inflater.inflate(R.layout.me, container, false);
    }

    @Override
    protected void findView() {
        mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);

        // One set of options for every avatar load: the default avatar is shown while loading, on
        // failure and for an empty URL.
        imageOptiions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default_ic)
                .showImageOnFail(R.drawable.avatar_default_ic).showImageOnLoading(R.drawable.avatar_default_ic)
                .build();
        findViewById(R.id.t_layout).setOnClickListener(this);
        findViewById(R.id.me_nick_layout).setOnClickListener(this);
        findViewById(R.id.me_sex_layout).setOnClickListener(this);
        findViewById(R.id.me_address_layout).setOnClickListener(this);
        findViewById(R.id.me_collect_item_rl).setOnClickListener(this);
        findViewById(R.id.me_item_coupons_rl).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.out_btn).setOnClickListener(this);

        name = (TextView) findViewById(R.id.name_tv);
        sex = (TextView) findViewById(R.id.sex_tv);

        // The three popup contents are inflated once here; their windows are created lazily in
        // onClick, showPopup and showExitPopup.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.me_pop, null);
        mMenuView.findViewById(R.id.btn_take_picture).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_photo_choose).setOnClickListener(this);

        mPopView = inflater.inflate(R.layout.modify_sex, null);
        mPopView.findViewById(R.id.man_rl).setOnClickListener(this);
        mPopView.findViewById(R.id.woman_rl).setOnClickListener(this);
        man = (ImageView) mPopView.findViewById(R.id.img_man);
        woman = (ImageView) mPopView.findViewById(R.id.img_woman);

        mExitView = inflater.inflate(R.layout.pop_exit, null);
        mExitView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mExitView.findViewById(R.id.btn_no).setOnClickListener(this);
        // Message view of the exit popup; showExitPopup fills it.
        content = (TextView) mExitView.findViewById(R.id.tv_content);
    }

    @Override
    protected void initialize() {
        // mDbConfig must exist before initMe and the sex check below, since both read from it.
        mFileChooseUtil = new FileChooseUtil(this);
        mUserBiz = new UserBiz(getActivity());
        mUserBiz.setHttpListener(this);
        mDbConfig = new DbConfig(getActivity());
        initMe();
        // Marks the stored sex in the picker so the picker matches it when first opened.
        if (mDbConfig.getUserSex().equals(MAN)) {
            selectSex(man, woman);
        } else {
            selectSex(woman, man);
        }
    }

    @Override
    protected void onReceiveBroadcast(int code) {
        super.onReceiveBroadcast(code);
        switch (code) {
            // avatar changed
            case 703:
                ImageLoader.getInstance().displayImage(mDbConfig.getUserAvatar(), mAvatarIv, imageOptiions);
                break;

            // user info changed
            case 710:
                initMe();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera and gallery codes passed to chooseFile in onClick both lead to a 120x120
        // crop, which comes back as CROP.
        switch (requestCode) {
            case FileChooseUtil.CAMERA:
                mFileChooseUtil.cropImage(requestCode, resultCode, data, CROP_IMAGE_WIDTH, CROP_IMAGE_HEIGHT);
                break;

            case FileChooseUtil.GALLERY:
                mFileChooseUtil.cropImage(requestCode, resultCode, data, CROP_IMAGE_WIDTH, CROP_IMAGE_HEIGHT);
                break;

            // cropped image ready
            case FileChooseUtil.CROP: {
                // The cropped file is shown at once through a file URI and uploaded. The server's
                // String reply later replaces the stored avatar URL in onResponse.
                mCropImagePath = mFileChooseUtil.resultFile(requestCode, resultCode, data);
                ImageLoader.getInstance().displayImage("file://" + mCropImagePath, mAvatarIv, imageOptiions);
                mUserBiz.chanageUserAvatar(mCropImagePath);

                break;
            }

            default:
                break;
        }
        // Every result, including a cancelled one, closes the photo menu if it is still open.
        hidePop(mPhotoWindow);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes only the photo menu; the other popups are closed through hidePop.
     */
    private void closePopWindow() {
        if (mPhotoWindow != null && mPhotoWindow.isShowing()) {
            mPhotoWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.out_btn:
            case R.id.btnExit:
                showExitPopup();
                break;
            case R.id.t_layout:
                if (mPhotoWindow == null) {
                    mPhotoWindow = new ShadowDismissPopupWindow(getActivity(), mMenuView);
                }
                // Shown at the bottom centre of the window; the header view only supplies the
                // window it attaches to.
                mPhotoWindow.showAtLocation(findViewById(R.id.t_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.me_nick_layout:
                startIntent(MeModityNameActivity.class);
                break;
            case R.id.me_sex_layout:
                showPopup();
                break;
            case R.id.me_address_layout:
                startIntent(MeAddressActivity.class);
                break;
            case R.id.me_item_coupons_rl:
                startIntent(CouponsActivity.class);
                break;
            case R.id.me_collect_item_rl:
                startIntent(MecCollectionActivity.class);
                break;

            case R.id.btn_take_picture: {
                // The menu is dismissed before the camera opens; the result returns to
                // onActivityResult with the same code.
                closePopWindow();
                mFileChooseUtil.chooseFile(FileChooseUtil.CAMERA);
                break;
            }

            case R.id.btn_photo_choose: {
                closePopWindow();
                mFileChooseUtil.chooseFile(FileChooseUtil.GALLERY);
                break;
            }
            case R.id.man_rl:
                selectSex(man, woman);
                // The picker, the server and the local store are updated together, without waiting
                // for the server; a Boolean reply then broadcasts 710, which reloads the labels.
                mUserBiz.modifySex(MAN);
                mDbConfig.setUserSex(MAN);
                hidePop(mPopWindow);
                break;
            case R.id.woman_rl:
                selectSex(woman, man);
                mUserBiz.modifySex(WOMAN);
                mDbConfig.setUserSex(WOMAN);
                hidePop(mPopWindow);
                break;
            case R.id.btn_yes:
                // Signing out clears the stored user id and finishes the activity; HomeFragment's
                // initialize sends a user with an empty id to SignActivity.
                mDbConfig.setUserId("");
                getActivity().finish();
                break;
            case R.id.btn_no:
                hidePop(mExitWindow);
                break;

        }
    }

    /**
     * Refreshes the name, sex label and avatar from DbConfig; it runs at start and on broadcast
     * 710.
     */
    private void initMe() {
        name.setText(mDbConfig.getUser());
        sex.setText(mDbConfig.getUserSex().equals(MAN) ? "男" : "女");
        ImageLoader.getInstance().displayImage(mDbConfig.getUserAvatar(), mAvatarIv, imageOptiions);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if (!isAdded()) {
            return;
        }
        // A String reply is taken as the new avatar path and stored; a Boolean reply triggers a
        // full reload through broadcast 710.
        if (response instanceof String) {
            String iconPath = (String) response;
            mDbConfig.setUserAvatar(iconPath);
            // This fragment's own onReceiveBroadcast handles 703 by reloading the avatar from the
            // value stored just above.
            sendBroadcast(703);
            ToastUtil.show(getActivity(), R.string.success_change_avater);
        } else if (response instanceof Boolean) {
            sendBroadcast(710);
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        if (!isAdded()) {
            return;
        }
        // Server failures are shown to the user as a toast carrying the server's message.
        ToastUtil.show(getActivity(), msg);
    }

    private void showPopup() {
        if (mPopWindow == null) {
            mPopWindow = new ShadowDismissPopupWindow(getActivity(), mPopView);
        }
        mPopWindow.showAtLocation(findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }

    private void showExitPopup() {
        if (mExitWindow == null) {
            mExitWindow = new ShadowDismissPopupWindow(getActivity(), mExitView);
        }
        // The prompt text is set again each time the popup is shown.
        content.setText("确定退出当前应用吗");

        mExitWindow.showAtLocation(findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }

    private void hidePop(ShadowDismissPopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Shows the first view and hides the second; callers pass the selected tick first, and exactly
     * two views are expected.
     */
    private void selectSex(ImageView... views) {
        views[0].setVisibility(View.VISIBLE);
        views[1].setVisibility(View.GONE);
    }
}
