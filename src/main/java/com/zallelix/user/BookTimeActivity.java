/*
 * Lets the user pick a booking day (today or one of the next two days), an hour and a minute on
 * three scroll pickers inside an overlay panel, then returns that time with a phone number to the
 * caller. initialize fills the pickers and preloads the address label and a stored mobile number.
 * The picker callbacks keep the chosen indexes in time1 to time3, and the confirm handler checks
 * and formats them into the time button's label. The book button reads that label back and, if the
 * phone passes VerifyCommon, sends both values as the activity result.
 */
package com.zallelix.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelix.user.common.VerifyCommon;
import com.zallelix.user.db.DbConfig;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.widget.ScrollerNumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BookTimeActivity extends BaseActivity{

	private Button backBtn,bookadrBtn,bookBtn,booktimeBtn,timeconfirmBtn,timecancelBtm;
	private TextView tvTitle;
	private RelativeLayout titleRl;
	private RelativeLayout root;
	DbConfig mDbConfig;
	private EditText booktelEt;
	private ScrollerNumberPicker time1Pk,time2Pk,time3Pk;
	/**
	 * Picker indexes: time1 is the day offset 0 to 2, and because the hour and minute lists start
	 * at zero, time2 and time3 equal the chosen hour (0 to 23) and minute (0 to 59).
	 */
	private int time1,time2,time3;
	/**
	 * Panel holding the three pickers; the time button shows it, and confirm, cancel or back hide
	 * it.
	 */
	private RelativeLayout timePkRl;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.book_time);
	
	}

	@Override
	protected void findView() {
		titleRl=(RelativeLayout) findViewById(R.id.title_rl);
		root = (RelativeLayout) findViewById(R.id.root);
		
		booktelEt= (EditText) findViewById(R.id.book_booktel_et);
		backBtn=(Button) findViewById(R.id.back_btn);

		bookadrBtn=(Button) findViewById(R.id.book_bookadr_btn);
		time2Pk=(ScrollerNumberPicker) findViewById(R.id.book_time2_pk);
		bookBtn=(Button) findViewById(R.id.book_book_btn);
		time3Pk=(ScrollerNumberPicker) findViewById(R.id.book_time3_pk);
	    time1Pk=(ScrollerNumberPicker) findViewById(R.id.book_time1_pk);
		booktimeBtn=(Button) findViewById(R.id.book_booktime_btn);
		 tvTitle=(TextView) findViewById(R.id.tvTitle);
		 timePkRl=(RelativeLayout) findViewById(R.id.book_time_pk_rl);
		 
		 // Giving the panel the shared listener makes it clickable; its id matches no case, so
		 // taps on it do nothing and do not reach the views behind it.
		 timePkRl.setOnClickListener(clickListener);
		 timecancelBtm=(Button) findViewById(R.id.book_time_cancel_btn);
		 timecancelBtm.setOnClickListener(clickListener);
		 timeconfirmBtn=(Button) findViewById(R.id.book_time_confirm_btn);
		 timeconfirmBtn.setOnClickListener(clickListener);
		
		booktimeBtn.setOnClickListener(clickListener);
		bookBtn.setOnClickListener(clickListener);
		
	}
	

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Calendar c ;
			switch (v.getId()) {
			case R.id.book_booktime_btn:
				timePkRl.setVisibility(View.VISIBLE);
				break;
			case R.id.book_time_confirm_btn:
				//时间 判断
				 c= Calendar.getInstance();
				// Only today's picks are checked against the clock: with the clock at 14:20, today
				// 13:xx fails here, today 14:10 fails on the next test, and today 14:20 or any
				// later day passes.
				if (time1==0 && time2<c.getTime().getHours()) {
					ToastUtil.show(BookTimeActivity.this, "请选择正确时间");
				}else if (time1==0 && time2==c.getTime().getHours() && time3<c.getTime().getMinutes()) {
					ToastUtil.show(BookTimeActivity.this, "请选择正确时间");
				}else {
					timePkRl.setVisibility(View.GONE);
					//设置选择的时间
					String tt="";
					 // A fresh calendar is taken so the day offset below starts from the current
					 // date.
					 c= Calendar.getInstance();
					SimpleDateFormat dd=new SimpleDateFormat("yyyy-MM-dd");

					// The day index becomes a date offset: time1 = 2 adds two days to the current
					// date before it is formatted as yyyy-MM-dd.
					switch (time1) {
					case 0:
						tt=dd.format(c.getTime());
						break;
					case 1:
						c.add(Calendar.DAY_OF_MONTH, 1);
						tt=dd.format(c.getTime());
						break;
					case 2:
						c.add(Calendar.DAY_OF_MONTH, 2);
						tt=dd.format(c.getTime());
						break;
				
					}
				
					// Hour and minute are zero-padded to two digits, so day index 1, hour 9 and
					// minute 5 give tomorrow's date followed by " 09:05".
					if (time2<10) {
						tt=tt+" 0"+time2;
					}else {
						tt=tt+" "+time2;
					}
					if (time3<10) {
						tt=tt+":0"+time3;
					}else {
						tt=tt+":"+time3;
					}
					
					// The label doubles as storage: the book button later reads the formatted time
					// from it.
					booktimeBtn.setText(tt);
				}
			
				break;
			case R.id.book_time_cancel_btn:
				timePkRl.setVisibility(View.GONE);
				break;
			case R.id.book_book_btn:
				
				String booktime = booktimeBtn.getText().toString();
				 // An empty label blocks booking with a toast.
				 if (TextUtils.isEmpty(booktime)) {
					 ToastUtil.show(BookTimeActivity.this, "请选择时间");
				}else{
					String tel=booktelEt.getText().toString().trim();
					 // The phone check gets the activity as context; only when it returns true are
					 // tel and booktime put into the result intent and the screen closed with
					 // RESULT_OK.
					 if (VerifyCommon.isCorrectPhone(BookTimeActivity.this, tel)) {
						 Intent data=new Intent();
						 data.putExtra("tel", tel);
						 data.putExtra("booktime", booktime);
						 setResult(RESULT_OK, data);
						finish();			 
					}
				}
						
			default:
				break;
			}
			
		}
		
	};



	@Override
	protected void initialize() {
		initTime();
		Intent intent=getIntent();
		intent.getStringExtra("adr");
		
		bookadrBtn.setText(intent.getStringExtra("adr")+"");
		//获取电话
			 mDbConfig = new DbConfig(this);
		 if (!TextUtils.isEmpty(mDbConfig.getUserMobile())) {
			 booktelEt.setText(mDbConfig.getUserMobile()+"");
		}
		 
		ToastUtil.show(BookTimeActivity.this, "请选时间");
	}
	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event)  
	{ 
	switch(keyCode)  {
	case KeyEvent.KEYCODE_BACK:
		// While the picker panel is open, back only hides it and returns without calling the base
		// class, so the screen stays open; any other case goes to the base handler.
		if (timePkRl.getVisibility()==View.VISIBLE) {
			timePkRl.setVisibility(View.GONE);
			return false;
		}
	
	}
	
	return super.onKeyDown(keyCode,event);
	}
	
	
	/**
	 * Fills the three pickers and sets each default both on the picker and in the matching field,
	 * because the fields otherwise change only in endSelect; without these assignments a confirm
	 * before any scroll would read zeros. Defaults are index 1 (the second day entry), hour 11 and
	 * minute 30.
	 */
	void initTime(){
		ArrayList<String> list1=new ArrayList<String>();
		list1.add("今天");
		list1.add("明天");
		list1.add("后天");
			
		time1Pk.setData(list1);
		time1Pk.setDefault(1);
		time1=1;
		time1Pk.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
				
			}

			@Override
			public void endSelect(int id, String text) {
				// Values change only through endSelect; selecting does nothing.
				time1=id;
				
			}
		});
		
		ArrayList<String> list2=new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String hour="";
			if (i<10) {
				hour="0"+i;
			}else {
				hour=""+i;
			}
			list2.add(hour+"点");
		}
		time2Pk.setData(list2);
		time2Pk.setDefault(11);
		time2=11;
		time2Pk.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
				
			}

			@Override
			public void endSelect(int id, String text) {
				time2=id;
				
			}
		});
		
		ArrayList<String> list3=new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			String minute="";
			if (i<10) {
				minute="0"+i;
			}else {
				minute=""+i;
			}
			list3.add(minute+"分");
		}
		time3Pk.setData(list3);
		time3Pk.setDefault(30);
		time3=30;
		time3Pk.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
				
			}

			@Override
			public void endSelect(int id, String text) {
				time3=id;				
			}
		});
		
	}
	

}
