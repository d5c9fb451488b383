/*
 * Runs the "more" settings screen: menu rows, two checkboxes and the contact popup's buttons all
 * go to one onClick switch, and findView also sets up the share template. A successful share is
 * reported through CouponsBiz with request code 100. The can-call checkbox sends setCanTel through
 * TradeBiz. onResponse and onFailure both branch on the request code: 100 is the share reward, and
 * any other code stores or reverts the can-call choice. The istel field carries the pending choice
 * from the click to the reply. initialize uses views that findView assigns, so findView must run
 * first.
 */
package com.zallelix.user.fragment;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;
import cn.jpush.android.api.JPushInterface;

import com.zallelix.user.MainActivity;
import com.zallelix.user.MoreAboutActivity;
import com.zallelix.user.ProcotolActivity;
import com.zallelix.user.R;
import com.zallelix.user.biz.CouponsBiz;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.SystemIntentUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.CircularImage;
import com.zallelix.user.widget.ShadowDismissPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MoreFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {

    private TextView mVersionTv;
    private CircularImage mAvatarIv;

    private View mPhoneView;
    private ShadowDismissPopupWindow mPhoneWindow;
    private DbConfig mDbConfig;

    private TradeBiz mTrade;

    private DisplayImageOptions imageOptiions;
    private CheckBox phoneCB, silenceCB;
    /**
     * Pending can-call value, "0" when the box is checked and "1" when unchecked. It stays null
     * until the box is first clicked, and then onResponse stores nothing.
     */
    private String istel;
    private TextView content, title;
    private Button recoverBtn;

	private static final String IMAGEURL = "http://img.shop.example/dabai.jpg";
	private ShareData shareData;
	private YtTemplate template;
	/**
	 * onPreShare reads this flag; when it is false, the share popup is dismissed as the share
	 * starts.
	 */
	private boolean isShowSharePop = true;
	
	/**
	 * Assigned in initialize; the share listener's onSuccess calls it, so a share before
	 * initialize runs would find it null.
	 */
	CouponsBiz couponBiz;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
            String tag) {
        return inflater.inflate(R.layout.more, container, false);
    }

	@SuppressLint("SimpleDateFormat")
	private void initShareData()
	{
		// Builds a fresh ShareData on each call; it must run before initTemplate, which hands this
		// object to the template.
		shareData = new ShareData();
		//设置是否为应用分享
		shareData.setAppShare(false);
		//设置描述
		shareData.setDescription("推荐有求给好友");
		//设置分享标题
		shareData.setTitle("送什么还能比送朋友一个小秘更牛逼呢？");
		//设置分享文字
		shareData.setText("小求就是男人的小秘，女人的大白！");
		//设置缩略图的URL
		shareData.setImage(1, IMAGEURL);
		//设置发布时间
		shareData.setPublishTime("2013-02-05");
		//设置分享目标ID
		shareData.setTargetId(String.valueOf(100));
		shareData.setTargetUrl("http://www.craft.example/index.php?g=portal&m=index&a=index&craftsman_id=71");
	}
	
	@Override
    public void onDestroy() {
        // Frees the share template held for the activity before the base class tears the fragment
        // down.
        YtTemplate.release(getActivity());
        super.onDestroy();
    };
	
	private void initTemplate()
	{
		template = new YtTemplate(getActivity(), 1, false);
		template.setShareData(shareData);
		// The listener field is set by its initializer when the fragment is constructed, so it is
		// non-null here.
		template.addListeners(listener);
	}
	
	YtShareListener listener = new YtShareListener() {
		
		@Override
		public void onSuccess(YtPlatform platformName, String recallMessage) {
			//分享成功后上报
			couponBiz.addRequestCode(100);
			couponBiz.share();
			YtTemplate.dismiss();
		}
		
		@Override
		public void onPreShare(YtPlatform platformName) {
			// The flag starts true, so by default the template stays open while the share
			// proceeds.
			if (false == isShowSharePop){
				YtTemplate.dismiss();
			}
			Log.w("YouTui", platformName.getName());
		}
		
		@Override
		public void onError(YtPlatform platformName, String recallMessage) {
			Log.w("YouTui", platformName.getName());
			Log.w("YouTui", recallMessage);
		}
		
		@Override
		public void onCancel(YtPlatform platformName) {
			Log.w("YouTui", platformName.getName());
		}
	};
	
    @Override
    protected void findView() {
        mVersionTv = (TextView) findViewById(R.id.version_tv);
        mAvatarIv = (CircularImage) findViewById(R.id.photo_iv);

       
        findViewById(R.id.more_app_score_rl).setOnClickListener(this);
        findViewById(R.id.more_about_rl).setOnClickListener(this);
        findViewById(R.id.procotol_rl).setOnClickListener(this);
        findViewById(R.id.raletive_we_rl).setOnClickListener(this);
        findViewById(R.id.share2friends).setOnClickListener(this);

        phoneCB = (CheckBox) findViewById(R.id.cb_phone);
        silenceCB = (CheckBox) findViewById(R.id.cb_silence);

        phoneCB.setOnClickListener(this);
        silenceCB.setOnClickListener(this);

        // The popup content is inflated once here and reused by mPhoneWindow; its yes and no
        // buttons go to the same onClick as the screen's rows.
        mPhoneView = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_exit, null);
        mPhoneView.findViewById(R.id.btn_yes).setOnClickListener(this);
        mPhoneView.findViewById(R.id.btn_no).setOnClickListener(this);
        content = (TextView) mPhoneView.findViewById(R.id.tv_content);// 联系我们的内容
        title = (TextView) mPhoneView.findViewById(R.id.tv_pop_title);// 联系我们的标题
        findViewById(R.id.version_check).setOnClickListener(this);

        recoverBtn = (Button) findViewById(R.id.recover_btn);
        recoverBtn.setOnClickListener(this);
        
        
        // The template library is initialised before initTemplate creates a YtTemplate for this
        // activity.
        YtTemplate.init(getActivity());
        initShareData();
        initTemplate();
        
        // Casts the host to MainActivity to read isNeedUpdate, so the fragment must be attached to
        // MainActivity.
        initCheckVersion();
    }

	/** Also called by MainActivity when a version check answers. */
	public void initCheckVersion() {
        // 检测更新提示
        if (((MainActivity) getActivity()).isNeedUpdate) {
            mVersionTv.setText(R.string.verson_prompt);
            mVersionTv.setTextColor(Color.RED);
        } else {
            mVersionTv.setText(R.string.latest_version);
            mVersionTv.setTextColor(getResources().getColor(R.color.order_number));
        }
    }
    
    /**
     * share2friends calls this with type 0 and the point system on; the screen-capture option is
     * always hidden.
     */
    private void showTemplate(int type, boolean usePointSys) {
		template.setTemplateType(type);
		template.setScreencapVisible(false);
		// 是否有积分体系
		template.setHasAct(usePointSys);
		template.show();
	}

    @Override
    protected void initialize() {
        mDbConfig = new DbConfig(getActivity());
        
		mTrade = new TradeBiz(getActivity());
		couponBiz = new CouponsBiz(getActivity());
		couponBiz.setHttpListener(this);
        mTrade.setHttpListener(this);

        // Uses the default avatar for an empty URI, a failed load and while loading; it must be
        // built before the avatar load below.
        imageOptiions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default_ic)
                .showImageOnFail(R.drawable.avatar_default_ic).showImageOnLoading(R.drawable.avatar_default_ic)
                .build();

        // 刷新头像
        onReceiveBroadcast(703);

        // 是否能打电话
        if (mDbConfig.getIsTel().equals("1")) {
            phoneCB.setChecked(false);
        } else {
            phoneCB.setChecked(true);
        }
    }
    

    @Override
    protected void onReceiveBroadcast(int what) {
        super.onReceiveBroadcast(what);
        switch (what) {
            case 703:
                ImageLoader.getInstance().displayImage(mDbConfig.getUserAvatar(), mAvatarIv, imageOptiions);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Skips clicks once the fragment is detached, since the branches need getActivity().
        if (isAdded()) {
            switch (v.getId()) {
                case R.id.procotol_rl:
                    startIntent(ProcotolActivity.class);
                    break;

                case R.id.more_app_score_rl:
                    startScore();
                    break;

                case R.id.raletive_we_rl:
                    showRelativePopup();
                    break;

                case R.id.more_about_rl:
                    startIntent(MoreAboutActivity.class);
                    break;
                    
				case R.id.share2friends:
					showTemplate(0, true);
					break;
                    
                case R.id.version_check:
                    // 检测更新
                    if (isAdded()){
                        // MainActivity refreshes the label when the check answers.
                        ((MainActivity) getActivity()).checkVersion(true);
                    }
                    break;

                case R.id.cb_phone:
                    // A CheckBox toggles before its click listener runs, so isChecked gives the
                    // new state; checked sends "0".
                    if (phoneCB.isChecked()) {
                        istel = "0";
                    } else {
                        istel = "1";
                    }
                    // Only the request is sent here; DbConfig is updated in onResponse, and
                    // onFailure puts the box back.
                    mTrade.setCanTel(istel);
                    break;

                case R.id.cb_silence:
                    if (silenceCB.isChecked()) {
                        // A window from 0:00 to 23:59 silences pushes all day, while 0:00 to 0:00
                        // turns silencing off.
                        JPushInterface.setSilenceTime(getActivity().getApplicationContext(), 0, 0, 23, 59);
                    } else {
                        JPushInterface.setSilenceTime(getActivity().getApplicationContext(), 0, 0, 0, 0);
                    }
                    break;

                case R.id.btn_yes:
                    // Opens the dial screen with the fixed support number, then closes the contact
                    // popup.
                    SystemIntentUtil.gotoDailUI(getActivity(), "55500100");
                    closeRelativePop();
                    break;

                case R.id.btn_no:
                    closeRelativePop();
                    break;
            }
        }
    }

    /** 去应用商店评分 */
    private void startScore() {
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            Uri uri = Uri.parse("market://details?id=" + pi.packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            // also when no market app is installed
            ToastUtil.show(getActivity(), "评分失败");
        }
    }

    // 显示联系我们
    private void showRelativePopup() {
        // The window is created on first use and then reused; title and content are set again on
        // each show.
        if (null == mPhoneWindow) {
            mPhoneWindow = new ShadowDismissPopupWindow(getActivity(), mPhoneView);
        }
        title.setText(getActivity().getResources().getString(R.string.contact_we));
        content.setText(getActivity().getResources().getString(R.string.contact_we_phone));
        mPhoneWindow.showAtLocation(findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }

    // 关闭联系我们
    private void closeRelativePop() {
        // Also covers closing before the popup was ever created.
        if (mPhoneWindow != null && mPhoneWindow.isShowing()) {
            mPhoneWindow.dismiss();
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Returns early when detached, because the toast and the checkbox reset need the activity.
        if (!isAdded()) {
            return;
        }
        ToastUtil.show(getActivity(), msg);
        // a failed setCanTel: the box shows the stored choice again
        if (requestCode != 100) {
            // Any code other than 100 counts as a failed setCanTel, and the box is reset from the
            // stored value using initialize's mapping.
            phoneCB.setChecked(!mDbConfig.getIsTel().equals("1"));
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        switch (requestCode){
        case 100:
			// The reward count is shown only when the reply is an Integer and the fragment is
			// still attached.
			if (response instanceof Integer && isAdded()) {
				Integer count = (Integer) response;
				YtToast.showS(getActivity(), "感谢您的分享！您获取了" + count + "次叫小求的机会！");
			}
        	break;
        default:
            // 是否能打电话
            if (response instanceof Boolean && !TextUtils.isEmpty(istel)) {
                mDbConfig.setIsTel(istel);
            }
        	break;
        }
    }
}
