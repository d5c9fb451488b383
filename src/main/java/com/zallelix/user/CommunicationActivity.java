/*
 * Runs the chat screen for one order between the user and a craftsman. The order and participant
 * ids come from the launching intent, or else from the first conversation reply. getCoversation
 * fetches the whole thread through TradeBiz, and onResponse rebuilds the list from it. Each send
 * (text, voice, picture or location) is tagged with a request code first, so onResponse knows to
 * reload the thread when it succeeds. Voice messages follow a press/release cycle in onTouch:
 * press starts MediaRecorder plus two self-repeating Handler tasks (volume every 300 ms, seconds
 * every 1000 ms), and release stops the recorder, removes the tasks and sends the file.
 */
package com.zallelix.user;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelix.user.adapter.ChatAdapter;
import com.zallelix.user.app.MainApplication;
import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.download.DownLoader;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.FileCache;
import com.zallelix.user.library.utils.FileChooseUtil;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.CommunicationResponse;
import com.zallelix.user.model.MessageItem;
import com.zallelix.user.model.OrderResponse;
import com.zallelix.user.push.MsgListView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 匠人的信息
 */
public class CommunicationActivity extends BaseActivity
         implements OnHttpListener, View.OnClickListener, View.OnTouchListener,	TextWatcher
 {
	//发送普通语音消息
	private static final String AUDIO = "1";
	/**
	 * Message type codes passed to TradeBiz: "0" for text and "1" (AUDIO) for voice.
	 * onActivityResult passes "2" for pictures and "3" for locations as literals.
	 */
	private static final String MSG = "0";
	private static final String SEND = "send";
	/**
	 * Compared with each message's sent type to find received voice messages to download; the
	 * local greeting item is also marked with it.
	 */
	private static final String COME = "receive"; 
	/**
	 * Every request is skipped while this is empty or null; see getCoversation.
	 */
	private String orderid = "";
	/**
	 * userid and craftid stay empty until an OrderResponse extra or the first conversation reply
	 * fills them, and sendMsg drops messages until then.
	 */
	private String userid = "";
	private String craftid = "";
	
	/**
	 * Refreshed from every conversation reply; the phone button dials only once it is non-empty.
	 */
	private String craft_mobile;
	private String craft_header = "";
	
	/**
	 * Registered with mTrade before each request and handed back as requestCode in onResponse, so
	 * the reply can be matched to its call.
	 */
	private static final int HTTP_SENT_MSG = 0;
	private static final int HTTP_GET_MSGS = 1;
	private static final int HTTP_SENT_AUDIO = 2;
	private static final int HTTP_SENT_PIC = 3;
	private static final int HTTP_SENT_ADR = 4;
	/************文件选择***************/
	private static final int CROP_IMAGE_WIDTH = 120;    
	private static final int CROP_IMAGE_HEIGHT = 120;      
	private String mCropImagePath;
	private FileChooseUtil mFileChooseUtil;
	private Button take_pic_btn;
	private Button  choose_img;
	private Button  choose_pos;

	/**
	 * Request code for the address picker, matched in onActivityResult.
	 */
	private static final int ACTIVITY_CODE = 111;
	private TextView  tvTitle;
	private MsgListView mMsgListView;
	private ChatAdapter mAdapter;
	private Button audioBtn;
	private EditText msgEt;

	private ImageView rateImg;
	private TextView second;
	private LinearLayout funLayout;
	private LinearLayout rateLayout;
	private LinearLayout split;
	private Button sendBtn;
	private Button addBtn;
	private MediaRecorder mediaRecorder;
	private TradeBiz mTrade;
	private File audioCachePath;
	private ImageView audioImg;
	private DbConfig mConfig;
	/**
	 * Milliseconds between volume polls by mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private ImageView phone;
	/**
	 * Whole seconds counted by mSecondTesk during a recording; it is sent as the voice duration
	 * and reset on release.
	 */
	private int seconds=0;
	/**
	 * true while the text field is shown, false while the hold-to-talk button replaces it.
	 */
	private Boolean flag=true;
	/**
	 * Press and release times; their difference decides whether a recording is long enough to
	 * send.
	 */
	long starttime = 0;
	long endtime = 0;
	
	private OrderResponse orderRsp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.communication);
	}

	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		msgEt = (EditText) findViewById(R.id.msg_et);
		msgEt.addTextChangedListener(this);
		
		audioImg = (ImageView) findViewById(R.id.broadcast_btn);
		audioImg.setOnClickListener(this);
		
		audioBtn = (Button) findViewById(R.id.btn_audio);
		audioBtn.setOnClickListener(this);
		// The touch listener drives recording; the click listener only hides the volume panel
		// after release.
		audioBtn.setOnTouchListener(this);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		phone = (ImageView) findViewById(R.id.img_phone);
		phone.setOnClickListener(this);
		
		rateImg = (ImageView) findViewById(R.id.img_rate);
		second = (TextView) findViewById(R.id.tv_second);
		rateLayout = (LinearLayout) findViewById(R.id.layout_rate);
		split = (LinearLayout) findViewById(R.id.slit);
		funLayout = (LinearLayout) findViewById(R.id.funbar);
		take_pic_btn = (Button) findViewById(R.id.take_pic);
		take_pic_btn.setOnClickListener(this);
		choose_img = (Button) findViewById(R.id.choose_img);
		choose_img.setOnClickListener(this);
		choose_pos = (Button) findViewById(R.id.choose_pos);
		choose_pos.setOnClickListener(this);
	}

	@Override
	protected void initialize() {
		mFileChooseUtil = new FileChooseUtil(this);
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		mConfig = new DbConfig(this);
		// Failures reading the extras are only logged, so orderid may be left null, which
		// getCoversation treats as empty.
		try {
			orderid = getIntent().getStringExtra("orderid");
			orderRsp = (OrderResponse) getIntent().getSerializableExtra("orderRsp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The OrderResponse extra overrides the plain "orderid" extra and also supplies both
		// participant ids.
		if (orderRsp != null) {
			orderid = orderRsp.getId();
			userid = orderRsp.getUser_id();
			craftid = orderRsp.getCraftId();
		}
		
		// The dial button appears only when the stored setting is exactly "1".
		if(mConfig.getIsTel().equals("1")) {
			phone.setVisibility(View.VISIBLE);
		} else {
			phone.setVisibility(View.GONE);
		}
		
		getCoversation(orderid);
		mAdapter = new ChatAdapter(this);
		mMsgListView.setAdapter(mAdapter);
		mMsgListView.setSelection(mAdapter.getCount() - 1);

		
		// 设置能否上拉加载
		mMsgListView.setPullLoadEnable(false);
		// 设置事件监听
		mMsgListView.setXListViewListener(new MsgListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新信息
				getCoversation(orderid);
				mMsgListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_phone:
			// The number is known only after a conversation reply has supplied it.
			if(!TextUtils.isEmpty(craft_mobile)) {
				callPhone(craft_mobile);
			}
			
			break;
		//录音状态切换
		case R.id.broadcast_btn:
			// Each tap swaps the text field and the hold-to-talk button and changes the icon to
			// match.
			if(flag) {
				audioImg.setBackgroundResource(R.drawable.communication_key);
				audioBtn.setVisibility(View.VISIBLE);
				msgEt.setVisibility(View.GONE);
				flag = false;
			} else {
				audioImg.setBackgroundResource(R.drawable.communication_audio);
				audioBtn.setVisibility(View.GONE);
				msgEt.setVisibility(View.VISIBLE);
				flag = true;
			}
			break;
		case R.id.add_btn:
			// The divider's visibility decides the toggle, and the function bar follows it.
			if(split.getVisibility() == View.VISIBLE) {
				split.setVisibility(View.GONE);
				funLayout.setVisibility(View.GONE);
			} else {
				split.setVisibility(View.VISIBLE);
				funLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_audio:
			rateLayout.setVisibility(View.GONE);
			break;
		case R.id.send_btn:
			if (!TextUtils.isEmpty(orderid)) {
				// The text is trimmed, so whitespace-only input fails sendMsg's empty check and
				// nothing is sent.
				text= msgEt.getText().toString().trim();
				
				sendMsg(orderid, userid, craftid, text, MSG);
				
				hiddenKeyBoard();
				
			}
			break;
		case R.id.take_pic:
			// 拍照
			mFileChooseUtil.chooseFile(FileChooseUtil.CAMERA);
			break;
		case R.id.choose_img:
			// 从相册选择
			mFileChooseUtil.chooseFile(FileChooseUtil.GALLERY);
			break;
		case R.id.choose_pos:
			// The chosen coordinates and address come back in onActivityResult under
			// ACTIVITY_CODE.
			startActivityForResult(SelectAddressMapActivity.class, ACTIVITY_CODE );
			break;
		default:
			break;
		}
	}
	private void callPhone(String phoneNum) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 发送普通消息 */
	public void sendMsg(String order_id,String user_id,String craft_id,String msg,String type) {
		// If any id or the content is null or empty, the message is dropped with no feedback, for
		// example while userid is still unknown.
		if (!TextUtils.isEmpty(order_id) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(craft_id) 
				&& !TextUtils.isEmpty(msg)) {
			
			sendCoversation(order_id, user_id, craft_id, msg, type);
		} 
	}
	
	// 发送消息
	private void sendCoversation(String orderid, String userid, String craftid,
			String content,String type) {
		// Registering the code before the request lets onResponse route the reply; this overload
		// tags plain text as HTTP_SENT_MSG.
		mTrade.addRequestCode(HTTP_SENT_MSG);

		mTrade.sendCoversation(userid, craftid, orderid, content, type);
	}

	// 发送消息
	private void sendCoversation(String orderid, String userid, String craftid,
			String content,String type,String sound,String sound_time) {
		// The voice overload also sends the sound path and duration, tagged HTTP_SENT_AUDIO.
		mTrade.addRequestCode(HTTP_SENT_AUDIO);
		
		mTrade.sendCoversation(userid, craftid, orderid, content, type,sound,sound_time);
	}
	
	private void sendPicCoversation(String orderid, String userid,
		 String craftid, String content,String type,String pic) {
		mTrade.addRequestCode(HTTP_SENT_PIC);

		mTrade.sendPicCoversation(userid, craftid, orderid, type, pic);
	}
	
	private void getCoversation(String orderid) {
		// With no order id, no request is made and the list keeps its current content.
		if (!TextUtils.isEmpty(orderid)) {
			mTrade.addRequestCode(HTTP_GET_MSGS);
			mTrade.getCoversation(orderid);
		}
	}
	
	@Override 
	public void onResponse(Object response, int requestCode) {

		// Only String replies are handled. For every send code the reply hides the keyboard,
		// clears the input and reloads the whole thread.
		switch (requestCode) {
		case HTTP_SENT_MSG:
			if (response instanceof String) {
				hiddenKeyBoard();
				msgEt.setText("");
				getCoversation(orderid);
			}
			break;
		case HTTP_SENT_AUDIO:
			if (response instanceof String) {
				hiddenKeyBoard();
				msgEt.setText("");
				getCoversation(orderid);
			}
			break;
		case HTTP_GET_MSGS:
			if (response instanceof String) { 
				try {
					JSONObject result = new JSONObject(response.toString());
					CommunicationResponse rsp = new CommunicationResponse(mConfig.getUser(), result);
					// Ids are taken from the reply only when still empty, so values from the
					// OrderResponse extra are kept.
					if (TextUtils.isEmpty(userid)) {
						userid = rsp.getUser_id();
						craftid = rsp.getCraftsment_id();
					}
					craft_mobile = rsp.getCraftsment_mobile();
					craft_header = rsp.getCraftsmen_header();
					// Clearing first makes each reload replace the list rather than append to it.
					// The locally built greeting goes first, then the server's messages.
					mAdapter.clear();
					
					String msg = "Hi，您好，感谢您选择"+result.optString("craftsment_name")+"为您服务，您有什么"
							+ "要求，可以在这里告诉我，下面是我的位置";
					// The greeting is built on the device from the craftsman name, header and
					// location in the reply. It is marked COME so it shows as a received message.
					MessageItem item = new MessageItem(msg, COME, result.optString("craftsment_name"), craft_header, "", "");
					item.setAddress(result.optString("craftsman_address"));
					item.setLat(result.optString("craftsman_lat"));
					item.setLng(result.optString("craftsman_lng"));
					item.setHeader(result.optString("craftsmen_header"));
					tvTitle.setText(result.optString("craftsment_name"));
					mAdapter.update(item);
					mAdapter.update(rsp.getList());
					// 下载收到的语音 to the cache folder, where ChatAdapter looks for them
					final List<MessageItem> list = rsp.getList();
					// The folder path is resolved on the main thread before the background thread
					// uses it.
					final String folder = FileCache.getsdSaveFile(this).getPath();
					// The thread walks only the messages from this reply and creates a DownLoader
					// for each received voice message, keyed by the file name from
					// FileCache.getFileName.
					new Thread() {
						public void run() {
							for (MessageItem m : list) {
								if (COME.equals(m.getSent_type()) && AUDIO.equals(m.getMsg_type())) {
									new DownLoader(m.getSound_url(), FileCache.getFileName(m.getSound_url()), folder);
								}
							}
						};
					}.start();
					// The last message (the pull-down header row comes first).
					mMsgListView.setSelection(mAdapter.getCount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case HTTP_SENT_PIC:
			if (response instanceof String) {
				hiddenKeyBoard();
				msgEt.setText("");
				getCoversation(orderid);
			}
			break;
		case HTTP_SENT_ADR:
			if (response instanceof String) {
				hiddenKeyBoard();
				msgEt.setText("");
				getCoversation(orderid);
				
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A failed request leaves the screen unchanged, with no message shown.
	 */
	@Override
	public void onFailure(String msg, int responseCode, int requestCode) {
	}

	@Override
	protected void onReceiveBroadcast(int what, Bundle bundle) {
		super.onReceiveBroadcast(what, bundle);

		switch (what) {
		// 收到推送消息
		case 708:
			// The push broadcast reloads the whole thread instead of inserting the one pushed
			// message.
			addPushMsg();
			break;
		default:
			break;
		}
	}

	/** 隐藏软键盘 */
	public void hiddenKeyBoard() {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取当前输入框焦点的输入法
		View curFocuse = getCurrentFocus();
		// 如果软键盘弹出，则隐藏
		if (curFocuse != null) {
			// The keyboard is hidden only when some view holds focus. The function bar is
			// collapsed either way, but the divider is not.
			imm.hideSoftInputFromWindow(curFocuse.getWindowToken(), 0);
		}
		if(funLayout.getVisibility() == View.VISIBLE) {
			funLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		{
			starttime = System.currentTimeMillis();
			// The volume panel appears only 300 ms after the press, so a shorter tap never shows
			// it; release removes this pending task.
			mHandler.postDelayed(mShowRate = new Runnable() {
				
				@Override
				public void run() {
					rateLayout.setVisibility(View.VISIBLE);
				}
			}, 300);
			// The counter label is reset before recording starts.
			second.setText("0");
			menuStartRecording();
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			endtime = System.currentTimeMillis();
			// For example, a press at 0 ms and a release at 800 ms give 800, below the 1000
			// needed, so menuStopRecording shows a "too short" toast and sends nothing.
			long interval = endtime-starttime;
			System.out.println(interval);
			// This must run before seconds is reset to 0, because it reads seconds as the voice
			// duration.
			menuStopRecording(interval, orderid);
			seconds = 0;
			// Both repeating tasks reschedule themselves, so they run until removed here, as does
			// the volume panel still pending after a quick tap.
			mHandler.removeCallbacks(mPollTask);
			mHandler.removeCallbacks(mSecondTesk);
			mHandler.removeCallbacks(mShowRate);
		}
			break;
		}
		
		// Returning false lets the button's click listener run after release as well.
		return false;
	}
	
	/************************************** 语音录制 ************************************************/
	private MediaRecorder startRecording() {
		// The missing-storage toast does not stop recording; fileCache then falls back to the
		// app's internal cache directory.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), "内存卡不存在！", Toast.LENGTH_SHORT)
					.show();
		}
		
		
		try {
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: audio source, output format, output file and
			// encoder, then prepare, then start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			
			// 取得当前时间作为文件名
			String soundname = System.currentTimeMillis()+".wav".toString();
			audioCachePath = new File(fileCache(), soundname);
			mediaRecorder.setOutputFile(audioCachePath.getAbsolutePath());
			
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.prepare();
			mediaRecorder.start();
			System.out.println("MaxVolum"+mediaRecorder.getMaxAmplitude());
			 // The two repeating tasks are posted only after start succeeds. On an exception
			 // neither is posted and the recorder is released.
			 mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			 mHandler.postDelayed(mSecondTesk, SECOND_INTERVAL);
			Toast.makeText(getApplicationContext(), "开始录音!", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
		}
		return mediaRecorder;
	}
	
	private static final int SECOND_INTERVAL = 1000;
	/**
	 * Weight of a new sample in getAmplitudeEMA. With mEMA at 0 and two samples of 5, the result
	 * goes 0.6*5=3.0, then 0.6*5+0.4*3.0=4.2.
	 */
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	/**
	 * Holds the last sent text, or the path of the last sent voice file.
	 */
	private String text ="";
	/**
	 * Created on the activity's main thread, so the posted runnables run there and may update
	 * views.
	 */
	private Handler mHandler = new Handler();
	private Runnable mShowRate;
	/**
	 * Reposts itself every 300 ms until onTouch removes it on release.
	 */
	private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = getAmplitude( mediaRecorder);
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    
    /**
     * Reposts itself every 1000 ms; after two ticks the label reads 2'.
     */
    private Runnable mSecondTesk = new Runnable() { 
    	public void run() {
    		seconds += 1;
    		
    		second.setText(new StringBuilder(String.valueOf(seconds)).append("'").toString());
    		mHandler.postDelayed(mSecondTesk, SECOND_INTERVAL);
    	}
    };
	
	 /**
	  * getMaxAmplitude returns the peak since the last call, up to 32767. Dividing by 2700 scales
	  * it to about 0 to 12 for updateDisplay; no recorder gives 0.
	  */
	 public double getAmplitude(MediaRecorder mediaRecorder ) {
	        if (mediaRecorder != null)
	            return (mediaRecorder.getMaxAmplitude()/2700.0);
	        else
	            return 0;
	    }
	 /** 获得指数滤波器之后的值 */
	    public double getAmplitudeEMA(MediaRecorder mediaRecorder) {
	        double amp = getAmplitude(mediaRecorder);
	        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
	        return mEMA;
	    }

	    /** 开始录音 */
		private void menuStartRecording() {
			mediaRecorder = startRecording();
	    }

	    /** 停止录音 */
	    private void menuStopRecording(long interval,String order_id) {
	    		try {
					// Stopping happens only when a recording file was created; stop() throws if
					// recording never started or recorded nothing, caught below after release.
					if (audioCachePath != null && audioCachePath.exists()) {
						try {
							mediaRecorder.stop();
						} finally {
							mediaRecorder.release();
						}
						rateLayout.setVisibility(View.GONE);
						
						if(interval >=1000) {
							// The local file path is sent both as the content and as the sound
							// argument.
							text = audioCachePath.getAbsolutePath();
							sendCoversation(orderid, userid, craftid, text, AUDIO, text, seconds+"");
						} else {
							ToastUtil.show(this, "录音时间太短！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}
	    
		private File fileCache() {
			File cacheDir;
			// With external storage mounted, files go to <external>/<package name>/audio;
			// otherwise they go to the app's cache directory. The directory is created if missing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = Environment.getExternalStorageDirectory();
				String audioDirectory  = file.getAbsolutePath()
						+ "/" + getPackageName() + "/audio";

				cacheDir = new File(audioDirectory);
			} 
			else {
				cacheDir = getCacheDir();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			return cacheDir;
		}
		
		/****音量比例显示*****/
		private void updateDisplay(double signalEMA) {

	        // The cast truncates, so 3.7 becomes 3 and shows the second image. Pairs of levels map
	        // to six images, and 12 or more falls to the first image.
	        switch ((int)signalEMA) {
	            case 0:
	            case 1:
	            	rateImg.setImageResource(R.drawable.bulid_rate_frist);
	                break;
	            case 2:
	            case 3:
	            	rateImg.setImageResource(R.drawable.bulid_rate_second);
	                break;
	            case 4:
	            case 5:
	            	rateImg.setImageResource(R.drawable.bulid_rate_third);
	                break;
	            case 6:
	            case 7:
	            	rateImg.setImageResource(R.drawable.bulid_rate_forth);
	                break;
	            case 8:
	            case 9:
	            	rateImg.setImageResource(R.drawable.bulid_rate_fifth);
	                break;
	            case 10:
	            case 11:
	            	rateImg.setImageResource(R.drawable.bulid_rate_sixth);
	                break;
	            default:
	            	rateImg.setImageResource(R.drawable.bulid_rate_frist);
	                break;
	        }
	    }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text shows the voice toggle and hides the send button, so
			// send can only be tapped with text present.
			String msg = msgEt.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				audioImg.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			} else {
				audioImg.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
			}
		}
		public void addPushMsg() {
				getCoversation(orderid);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			String lng;
			String lat;
			String address;
			
				switch (requestCode) { 
				// 拍照
				case FileChooseUtil.CAMERA: 
					// A cancelled pick sends nothing.
					if (resultCode != RESULT_OK) break;
					mCropImagePath = mFileChooseUtil.resultFile(requestCode, resultCode, data);  
					mTrade.addRequestCode(HTTP_SENT_PIC);
					mTrade.sendPicCoversation(userid, craftid, orderid, "2", mCropImagePath);
					
					break;
				// 从相册选择
				case FileChooseUtil.GALLERY:
					if (resultCode != RESULT_OK) break;
					mCropImagePath = mFileChooseUtil.resultFile(requestCode, resultCode, data);  
					mTrade.addRequestCode(HTTP_SENT_PIC);
					mTrade.sendPicCoversation(userid, craftid, orderid, "2", mCropImagePath);
					
					break;
				case ACTIVITY_CODE:
					// The picker result is used whenever data is returned, without checking
					// resultCode. It is sent as type "3" with a fixed image path from the app's
					// image cache plus the coordinates and address.
					if(data != null) {
						lng = data.getStringExtra("lng");
						lat = data.getStringExtra("lat");
						address = data.getStringExtra("address");
						
						mTrade.addRequestCode(HTTP_SENT_ADR);
						mTrade.sendAdrCoversation(userid, craftid, orderid, "3", 
									MainApplication.IMGCACHE + "/baidupos.png", lat, lng, address);
					}
					
					break;
				default:
					break;
				}
				
			// The superclass sees every result, including the ones handled above.
			super.onActivityResult(requestCode, resultCode, data);
			
			
		}
}
