/*
 * Lets the user rate an order with a star bar and pick tags from two lists, then submits the
 * rating. The order id comes from the extras in initialize, and a second id is read on every
 * onResume to fetch the tags. Both calls go through one shared TradeBiz, and all answers arrive in
 * onResponse. A String answer is a JSON array that fills both tag lists, and a Boolean answer is
 * the submit result. Tag clicks keep checkTags in step with what is shown as picked, and the
 * submit button joins those titles into one comma-separated string.
 */
package com.zallelix.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import com.zallelix.user.biz.TradeBiz;
import com.zallelix.user.common.BroadCommon;
import com.zallelix.user.library.activity.BaseActivity;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.ToastUtil;
import com.zallelix.user.model.TagResponse;
import com.zallelix.user.widget.tag.Tag;
import com.zallelix.user.widget.tag.TagListView;
import com.zallelix.user.widget.tag.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 评价
 * 
 */
public class EvaluationActivity extends BaseActivity implements
		OnHttpListener, View.OnClickListener, TagListView.OnTagClickListener {

	private TagListView mTagListView,mTagListView2;
	private final List<Tag> mTags = new ArrayList<Tag>();
	private final List<Tag> mTags2 = new ArrayList<Tag>();
	private final String[] titles = new String []{"专业", "漂亮", "细心","认真","帅"} ;
	/**
	 * Tags currently picked in either list, in click order; onTagClick adds and removes them,
	 * onResponse clears them and getTag reads them.
	 */
	private List<Tag> checkTags = new ArrayList<Tag>() ;
	private String orderid ,s_id;
	private TradeBiz mTrade ;
	private RatingBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.evaluation);
	}

	@Override
	protected void findView() {
		mTagListView = (TagListView) findViewById(R.id.tagview);
		mTagListView2 = (TagListView) findViewById(R.id.tagview2);
		bar = (RatingBar) findViewById(R.id.rb_bar);
		findViewById(R.id.btnPayments).setOnClickListener(this);
	}
	/**
	 * Requests the tags only for a non-empty id; the answer comes back as a String in onResponse.
	 */
	public void getTags(String s_id){
		if (!TextUtils.isEmpty(s_id)){
			mTrade.getTags(s_id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the tags are fetched again each time the screen comes back
		// to the front.
		Bundle bundle = getIntent().getExtras();
		s_id = bundle.getString("s_id");
		getTags(s_id);
	}

	@Override
	protected void initialize() {
		 mTagListView.setOnTagClickListener(this);
		 mTagListView2.setOnTagClickListener(this);
		// Submits and tag fetches share this one TradeBiz, so onResponse tells them apart by the
		// response type, not by the request code.
		mTrade = new TradeBiz(this);
		mTrade.setHttpListener(this);
		Bundle b = getIntent().getExtras();
		orderid = b.getString("orderid");
	}

	@Override
	public void onResponse(Object response, int requestCode) {
		if (response instanceof Boolean) {
			Boolean b = (Boolean) response;
			if (b) {
				ToastUtil.show(EvaluationActivity.this, "评论成功");
				BroadCommon.sendBroadcast(this, 707);
				finish();
			} else {
				ToastUtil.show(EvaluationActivity.this, "评论失败，请重试");
			}
		} else if (response instanceof String) {
			String back = response.toString();
			if (!TextUtils.isEmpty(back)) {
				try {
					JSONArray array = new JSONArray(response.toString());
					List<TagResponse> results = TagResponse.constructResponse(
							array);
					Tag tag;
					// Both lists and the picks are cleared before refilling, so a repeated response
					// replaces the tags and a tag shown unchecked is not sent.
					mTags.clear();mTags2.clear();checkTags.clear();
					for (int i = 0; i < results.size(); i++) {
						tag = new Tag();
						// Ids and types arrive as strings and are parsed here; a non-numeric value
						// throws NumberFormatException, which the JSONException catch does not
						// take.
						tag.setId(Integer.parseInt(results.get(i).getId()));
						tag.setChecked(false);
						tag.setTitle(results.get(i).getTag());
						tag.setBackgroundResId(R.drawable.radio_btn);
						// type 0 goes to the first list, everything else to the second
						if(Integer.parseInt(results.get(i).getType()) ==0 ) {
							mTags.add(tag);
						}else {
							mTags2.add(tag);
						}
					}
					mTagListView.setTags(mTags);
					mTagListView2.setTags(mTags2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onFailure(String error, int errorNo, int requestCode) {
		ToastUtil.show(EvaluationActivity.this,
				error);
	}

	/**
	 * Sends only when a TradeBiz exists and the order id is non-empty; otherwise nothing is sent
	 * and no message is shown.
	 */
	private void SetCommentCraft(String orderid, String grade, String text,
                                 String tags) {
		if (mTrade != null) {
			Log.i("Robin", "orderid:" + orderid);
			if (!TextUtils.isEmpty(orderid)) {
				mTrade.setCommentCraft(orderid, grade, text, tags);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPayments:
			Log.i("Robin", "begin comment");
			// getRating gives a float, so four and a half stars is sent as "4.5", and the comment
			// text is always empty from this button.
			String grade = String.valueOf(bar.getRating());
			String text = "";
			SetCommentCraft(orderid, grade, text, getTag(checkTags));
			Log.i("Robin", "end comment");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTagClick(TagView tagView, Tag tag) {
		// Each click flips the tag, so checkTags holds each picked tag once; the background swap
		// shows the current state.
		if(tag.isChecked()) {
			tag.setChecked(false) ;
			checkTags.remove(tag) ;
			tagView.setBackgroundResource(R.drawable.radio_btn);
		}else {
			tag.setChecked(true) ;
			checkTags.add(tag) ;
			tagView.setBackgroundResource(R.drawable.guide_next_btn);
		}
	}
	/**
	 * Joins the picked titles with commas and cuts the trailing one: picking 专业 then 细心 builds
	 * "专业,细心," and returns "专业,细心". With nothing picked it returns null, not an empty string.
	 */
	private String getTag(List<Tag> checkTags) {
		String tags = null;
		if (checkTags.size() > 0) {
			StringBuffer sBuffer = new StringBuffer();
			for (Tag s : checkTags) {
				sBuffer.append(s.getTitle()+",");
			}
			tags = sBuffer.toString();
			tags = tags.substring(0, tags.length()-1);
		}
		return tags;
	}

}
