/*
 * Shows the list of master replies to the service request whose ID is held in DbConfig, and lets
 * the user go on to order confirmation, pick a master directly, or cancel the request. Every
 * server call goes through TradeBiz after addRequestCode with one of three constants, and
 * onResponse switches on that code: the list reply fills the adapter, a successful choice opens
 * CommunicationActivity, and a successful cancel ends the screen. Both of those successful
 * outcomes clear the stored request ID before finishing, and an empty ID stops any request from
 * being sent.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zallelix.user.adapter.OrderMesterListAdapter;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.common.BroadCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshBase;
import com.zallelix.user.library.widget.pulltorefresh.PullToRefreshListView;
import com.zallelix.user.listener.OnChoosePositionClickListener;
import com.zallelix.user.model.CategoryResponse;
import com.zallelix.user.model.ChooseResponse;
import com.zallelix.user.model.OrderMesterResponse;
import com.zallelix.user.model.ShopResponse;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMasterActivity extends BaseActivity  implements OnChoosePositionClickListener,PullToRefreshBase.OnRefreshListener2,OnHttpListener,View.OnClickListener {

	/**
	 * Request codes given to TradeBiz before each call and matched in onResponse.
	 */
	private static final int HTTP_GET_LIST = 0,HTTP_SET_REQ = 1,HTTP_QUIT_ORDER = 2;
	private PullToRefreshListView listView;
	private OrderMesterListAdapter mAdapter;
	private TradeBiz mTrade;
	private DbConfig mconfig;
	private CategoryResponse categoryRsp;

	/**
	 * Id of the last tapped list item; set in onPosition and sent with the choose request.
	 */
	private String craftid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.choose_master);
	}

	@Override
	protected void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		findViewById(R.id.quit).setOnClickListener(this);
		listView.setOnRefreshListener(this);
		mAdapter = new OrderMesterListAdapter(this);
		mAdapter.setListener(this);
		listView.getAdapterView().setAdapter(mAdapter);
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		mconfig = new DbConfig(this);

		// The category passed in is kept only to be forwarded to OrderConfirmActivity.
		categoryRsp = (CategoryResponse) bundle.getSerializable("categoryrsp");
		getRespList(mconfig.getReqID());
	}

	//点击立即预约，判断界面，有否选中的项目
	@Override
	public void onPosition(int position,OrderMesterResponse master,Map<String ,ShopResponse> seleced) {
		// The id comes from the adapter item at the position, while the master argument is what
		// gets forwarded in the bundle.
		OrderMesterResponse resp = mAdapter.getItem(position);
		craftid = resp.getId();
		// Any selected product sends the user to OrderConfirmActivity with master, products,
		// request id and category; with none selected, the master is chosen straight away through
		// setChooseMeter.
		if(seleced.size()>0){
			Bundle bundle = new Bundle();
			bundle.putString("craftid",craftid);
			bundle.putSerializable("master",master);
			// The selection map is cast to Serializable for the bundle, so the cast throws if the
			// map passed in is not of a serializable type.
			bundle.putSerializable("products",(Serializable) seleced);
			bundle.putString("order_id",mconfig.getReqID());
			bundle.putSerializable("categoryrsp", categoryRsp);
			Log.i("DevLog", "OrderConfirmActivity START,"+craftid+","+master.getName()+","+mconfig.getReqID()+","+(categoryRsp == null ? "" : categoryRsp.getName()));
			startIntent(OrderConfirmActivity.class,bundle);
		}else{
			
			if(!TextUtils.isEmpty(craftid)){
				setChooseMeter(craftid,mconfig.getReqID());
			}
		}

		
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		switch (requestCode) {
			case HTTP_GET_LIST:
				// An empty reply skips the update; the pull indicator stops whatever the reply.
				if (response instanceof String) {
					try {

						
						if(!TextUtils.isEmpty(response.toString())){
							JSONArray result = new JSONArray(response.toString());
							mAdapter.update(OrderMesterResponse.constructResponse(result));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				listView.onRefreshComplete();
				break;
			case HTTP_SET_REQ:
				if (response instanceof String) {
					try {
						JSONObject result = new JSONObject(response.toString());
						ChooseResponse rsp = new ChooseResponse(result);
						Boolean flag = rsp.getResult();
						String orderid = rsp.getOrder_id();
						//选定师傅后跳转到沟通界面，并关闭本界面
						if(flag){
							Bundle bundle = new Bundle();
							bundle.putString("orderid", orderid);
							startIntent(CommunicationActivity.class, bundle);

							// Before finishing, the chosen craftsman's coordinates and tel flag
							// are stored and the request ID is set to empty, so getRespList,
							// setChooseMeter and quitOrder send nothing when called with it again.
							mconfig.setLat(rsp.getCraftsman_lat());
							mconfig.setLng(rsp.getCraftsman_lng());
							mconfig.setIsTel(rsp.getCraftsman_can_tel());
							mconfig.setReqID("");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

			 case HTTP_QUIT_ORDER:
                 // The cancel reply is expected as a Boolean, unlike the other two, which arrive
                 // as JSON strings; a false or non-Boolean reply leaves the screen open with no
                 // message.
                 if (response instanceof Boolean) {
                     Boolean flag = (Boolean)response;
                     if(flag){
                         ToastUtil.show(ChooseMasterActivity.this,"成功取消服务请求");
                         mconfig.setReqID("");
                         finish();
                     }
                 }
			 break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
		// Any failed request shows the message and stops the pull indicator, whichever request it
		// was.
		ToastUtil.show(ChooseMasterActivity.this,msg);
		listView.onRefreshComplete();
	}

	@Override
	protected void onReceiveBroadcast(int what, Bundle bundle) {
		super.onReceiveBroadcast(what, bundle);
		switch (what) {
			// Code 705 reloads the list from scratch, but only while this screen is on top; code
			// 716 closes the screen.
			case 705:
				if (BroadCommon.isTopActivityForClass(ChooseMasterActivity.class.getName(), this)) {
					mAdapter.clear();
					getRespList(mconfig.getReqID());
				}
				break;

			case 716:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Requests the reply list for reqid; with an empty id nothing is sent.
	 */
	private void getRespList(String reqid) {
		if(!TextUtils.isEmpty(reqid)){
			mTrade.addRequestCode(HTTP_GET_LIST);
			mTrade.getRspList(reqid);
		}
	}

	private void setChooseMeter(String craftid,String reqid) {
		// Both ids are required; if either is empty nothing is sent.
		if(!TextUtils.isEmpty(craftid)&&!TextUtils.isEmpty(reqid)){
			mTrade.addRequestCode(HTTP_SET_REQ);
			mTrade.chooseMetars(craftid, reqid);
		}
	}
	@Override
	public void onPullDownToRefresh() {
		// Clears before reloading, so the list stays empty until the reply arrives.
		mAdapter.clear();
		getRespList(mconfig.getReqID());
	}

	@Override
	public void onPullUpToRefresh() {

		// Pulling up loads nothing more; it only ends the indicator.
		listView.onRefreshComplete();
	}

     @Override
     public void onClick(View v) {
         switch (v.getId()) {
             case R.id.quit:
                 quitOrder(mconfig.getReqID());
                 break;

         }
     }


     /**
      * Asks TradeBiz to quit the order with the given id; the result comes back in onResponse
      * under HTTP_QUIT_ORDER.
      */
     public void quitOrder(String orderid) {
         if(!TextUtils.isEmpty(orderid)){
            mTrade.addRequestCode(HTTP_QUIT_ORDER);
            mTrade.quitOrder(orderid);
         }
     }
 }
