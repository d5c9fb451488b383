/*
 * Binds a chat conversation list. Position 0 is a header row in its own layout, showing the first
 * item's avatar, text and address; tapping it opens ShowAddressMapActivity when both coordinates
 * are set. Each later row gets a sent or a received layout by sent_type and shows one panel by
 * msg_type: text, audio, picture or location. Touching an audio panel resolves a file for the clip
 * and hands it to playmediaplaysounds. That method keeps one MediaPlayer in mediaplayer and
 * animates the speaker image until completion, when animStop puts back a static image.
 */
package com.zallelix.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelix.user.R;
import com.zallelix.user.ShowAddressMapActivity;
import com.zallelix.user.library.adapter.BaseAbsAdapter;
import com.zallelix.user.library.utils.FileCache;
import com.zallelix.user.library.utils.ViewHolder;
import com.zallelix.user.model.MessageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressLint("InflateParams")
public class ChatAdapter extends BaseAbsAdapter<MessageItem> {

	private Context context;
	/** The clip playing now, or null: one at a time, released when it ends. */
	private MediaPlayer mediaplayer;
	/**
	 * These are the sent_type values that pick the row layout; COME also means a clip is looked up
	 * in the file cache rather than at a local path.
	 */
	private static final String SEND = "send";
	private static final String COME = "receive";

	public ChatAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageItem message = mDataSource.get(position);
		final String time = message.getSound_time();
		Holder holder = null;
		// A view is reused only if it holds a keyed tag under this position; otherwise the row is
		// rebuilt and its layout chosen again. This matters because the header, sent and received
		// rows use different layouts.
		if (convertView == null || convertView.getTag(position) == null) {
			holder = new Holder();
			// The header row is fully bound here; the later binding skips position 0 because this
			// layout fills only headImg, msg, adrLy and adrTx.
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.massage_map_item, null);
				holder.headImg = (ImageView) ViewHolder.get(convertView,R.id.img_map_head);
				holder.msg = (TextView) ViewHolder.get(convertView, R.id.tv_map_msg);
				holder.adrLy = (LinearLayout) ViewHolder.get(convertView,R.id.layout_come_address);
				holder.adrTx = (TextView) ViewHolder.get(convertView,R.id.address_tx);
				ImageLoader.getInstance().displayImage(message.getHeader(), holder.headImg);
				holder.msg.setText("" + message.getCoversation());
				holder.adrTx.setText(message.getAddress() + "");
				holder.adrLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without both coordinates the tap does nothing, so a header that has only
						// an address text still shows but cannot open the map.
						if (!TextUtils.isEmpty(message.getLat())&& !TextUtils.isEmpty(message.getLng())) {
							Intent intent = new Intent(context,ShowAddressMapActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("lat", message.getLat());
							bundle.putSerializable("lng", message.getLng());
							bundle.putSerializable("address",message.getAddress());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});
			} else {
				final String state = message.getSent_type();
				if (state.equals(SEND)) {
					convertView = mInflater.inflate(R.layout.massage_send_item,null);
					holder.headImg = (ImageView) ViewHolder.get(convertView,R.id.img_send_head);
					holder.tv_name = (TextView) ViewHolder.get(convertView,R.id.tv_name);
					holder.msg = (TextView) ViewHolder.get(convertView,R.id.tv_send_msg);
					holder.audio = (ImageView) ViewHolder.get(convertView,R.id.img_send_sound);
					holder.second = (TextView) ViewHolder.get(convertView,R.id.tv_send_seconds);
					holder.msglayout = (LinearLayout) ViewHolder.get(convertView, R.id.layout_send_msg);
					holder.piclayout = (LinearLayout) ViewHolder.get(convertView,R.id.layout_come_pic);
					holder.pic = (ImageView) ViewHolder.get(convertView,R.id.img_pic);
					holder.audiolayout = (LinearLayout) ViewHolder.get(convertView,R.id.layout_send_audio);
					// 用户的地址信息
					holder.adrLy = (LinearLayout) ViewHolder.get(convertView,R.id.layout_come_address);
					holder.adrImg = (ImageView) ViewHolder.get(convertView,R.id.img_address);
					holder.adrTx = (TextView) ViewHolder.get(convertView,R.id.address_tx);
					holder.adrLy.setVisibility(View.GONE);
					// msg_type selects one panel: "0" text, "1" audio, "2" picture, "3" location
					// with its map image. Any other value keeps the layout's default visibility,
					// except for the address panel, which is hidden just above.
					if (message.getMsg_type().equals("0")) {
						holder.msglayout.setVisibility(View.VISIBLE);
						holder.piclayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
					} else if (message.getMsg_type().equals("1")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.VISIBLE);
						holder.piclayout.setVisibility(View.GONE);
						// For a sent clip the tag holds the conversation text, which playback
						// later uses as a local file path.
						holder.audio.setTag(message.getCoversation());
					} else if (message.getMsg_type().equals("2")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
						holder.piclayout.setVisibility(View.VISIBLE);
						Log.i("Tamsin", message.getPic_url());
						holder.pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageLoader.getInstance().displayImage(message.getPic_url(),holder.pic);
					} else if (message.getMsg_type().equals("3")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
						holder.piclayout.setVisibility(View.GONE);
						holder.adrLy.setVisibility(View.VISIBLE);
						holder.adrImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.adrTx.setText(message.getAddress() + "");
						ImageLoader.getInstance().displayImage(message.getPic_url(),holder.adrImg);
						// Unlike the header row, this tap opens the map without first checking
						// that lat and lng are set.
						holder.adrImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,ShowAddressMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("lat", message.getLat());
								bundle.putSerializable("lng", message.getLng());
								bundle.putSerializable("address",message.getAddress());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
				} else if (state.equals(COME)) {
					convertView = mInflater.inflate(R.layout.massage_come_item,null);
					holder.headImg = (ImageView) ViewHolder.get(convertView,R.id.img_come_head);
					holder.tv_name = (TextView) ViewHolder.get(convertView,R.id.tv_name);
					holder.msg = (TextView) ViewHolder.get(convertView,R.id.tv_come_msg);
					holder.msglayout = (LinearLayout) ViewHolder.get(convertView, R.id.layout_come_msg);
					holder.audio = (ImageView) ViewHolder.get(convertView,R.id.img_come_sound);
					holder.second = (TextView) ViewHolder.get(convertView,R.id.tv_come_seconds);
					holder.piclayout = (LinearLayout) ViewHolder.get(convertView, R.id.layout_come_pic);
					holder.pic = (ImageView) ViewHolder.get(convertView,R.id.img_pic);
					holder.audiolayout = (LinearLayout) ViewHolder.get(convertView,R.id.layout_come_audio);
					// 用户的地址信息
					holder.adrLy = (LinearLayout) ViewHolder.get(convertView,R.id.layout_come_address);
					holder.adrImg = (ImageView) ViewHolder.get(convertView,R.id.img_address);
					holder.adrLy.setVisibility(View.GONE);
					holder.adrTx = (TextView) ViewHolder.get(convertView,R.id.address_tx);
					if (message.getMsg_type().equals("0")) {
						holder.msglayout.setVisibility(View.VISIBLE);
						holder.audiolayout.setVisibility(View.GONE);
						holder.piclayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
					} else if (message.getMsg_type().equals("1")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.VISIBLE);
						holder.piclayout.setVisibility(View.GONE);
						// For a received clip the tag holds the sound URL, which playback maps to
						// a cached file name.
						holder.audio.setTag(message.getSound_url());
					} else if (message.getMsg_type().equals("2")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
						holder.piclayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(message.getPic_url(),holder.pic);
					} else if (message.getMsg_type().equals("3")) {
						holder.msglayout.setVisibility(View.GONE);
						holder.audiolayout.setVisibility(View.GONE);
						holder.piclayout.setVisibility(View.GONE);
						holder.adrTx.setText(message.getAddress() + "");
						holder.adrLy.setVisibility(View.VISIBLE);
						holder.adrImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						ImageLoader.getInstance().displayImage(message.getPic_url(),holder.adrImg);
						holder.adrImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,ShowAddressMapActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("lat", message.getLat());
								bundle.putSerializable("lng", message.getLng());
								bundle.putSerializable("address",message.getAddress());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
				}
			}
			// Stored so that a row reused through the else branch skips the layout setup above.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The fields bound here exist only in the sent and received layouts, so the header row is
		// skipped.
		if (position != 0) {
			// Stored text may contain a backslash followed by n; each such pair becomes a real
			// line break, so "a\nb" as stored shows on two lines.
			holder.msg.setText(message.getCoversation().replace("\\n", "\n"));
			ImageLoader.getInstance().displayImage(message.getHeader(),holder.headImg);
			// Shows the clip length with a trailing apostrophe; e.g. a sound_time of "5" displays
			// as 5'.
			holder.second.setText("" + time + "'");
			holder.tv_name.setText(message.getNickname());
			// A final copy so the touch listener can reach this row's views.
			final Holder touchHolder = holder;
			holder.audiolayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					try {
						String type = message.getSent_type();
						String url = touchHolder.audio.getTag().toString();
						File tofile = null;
						// A received clip plays from the cached file named from its URL, once
						// it has been downloaded there.
						if (type.equals(COME)) {
							// For a received clip, the path is the cache directory plus
							// FileCache.getFileName(url). If that file is missing, only a toast is
							// shown and nothing plays.
							File cacheDir = FileCache
									.getsdSaveFile(context);
							tofile = new File(cacheDir.toString(),
									FileCache.getFileName(url));
							if (!tofile.exists()) {
								Toast.makeText(context, "无法找到音频文件！",
										Toast.LENGTH_SHORT).show();
							} else {
								playmediaplaysounds(mediaplayer,
										tofile.getPath(),
										touchHolder.audio,
										R.drawable.audio_plays, type);
							}
						} else {
							// A sent clip's tag is already a file path, so that path is checked
							// directly.
							File file1 = new File(url);
							if (!file1.exists()) {
								Toast.makeText(context, "无法找到音频文件！",
										Toast.LENGTH_SHORT).show();
							} else {
								playmediaplaysounds(mediaplayer, url,
										touchHolder.audio,
										R.drawable.audio_play, type);
							}
						}
					} catch (Exception e) {
						// Any failure here, including a failed prepare that playmediaplaysounds
						// rethrows, ends as a toast.
						e.printStackTrace();
						Toast.makeText(context, "音频播放失败！", Toast.LENGTH_SHORT).show();
					}
					// Returns false so the touch is not consumed; play runs on every touch event,
					// both press and release, and starts nothing while a clip is playing.
					return false;
				}
			});
		}
		return convertView;
	}

	/**
	 * Unless mediaplayer (the clip playing now) is playing, creates, prepares and starts a new
	 * player synchronously, then swaps the image to an animated background that must be an
	 * AnimationDrawable; the player releases itself when playback completes or fails to start.
	 */
	public synchronized void playmediaplaysounds(final MediaPlayer mediaplayer,
			String path, ImageView img, int anim, String state) throws Exception {
		// The player passed in is the field, so a clip that is still playing blocks a second one.
		// synchronized keeps two calls on this adapter from both passing this check at once.
		if (mediaplayer == null || !mediaplayer.isPlaying()) {
			MediaPlayer media = new MediaPlayer();
			try {
				media.setDataSource(path);
				media.prepare();
				media.start();
			} catch (Exception e) {
				// On failure the native player is freed before the exception is rethrown; the
				// field is left unchanged.
				media.release();
				throw e;
			}
			// Recorded only after start succeeds, so the field only ever holds a player that has
			// started.
			this.mediaplayer = media;
			// Clearing the foreground image lets the animated background show through.
			img.setImageDrawable(null);
			img.setBackgroundResource(anim);
			AnimationDrawable animator = (AnimationDrawable) img.getBackground();
			animator.start();
			// On completion, the state picks the static image for a received or a sent clip. The
			// player is then released and the field cleared, so the next touch can start a new
			// clip.
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (state.equals(COME)) {
						animStop(img, animator, R.drawable.bulid_thirds);
					} else {
						animStop(img, animator, R.drawable.bulid_third);
					}
					mp.release();
					ChatAdapter.this.mediaplayer = null;
				}
			});
		}
	}

	/**
	 * Stops whatever animation is the image's current background, reading it again from the view,
	 * then shows the static drawable bg in front as the image.
	 */
	public void animStop(ImageView img, AnimationDrawable animator, int bg) {
		AnimationDrawable animator1 = (AnimationDrawable) img.getBackground();
		animator1.stop();

		img.setImageResource(bg);
		img.setImageDrawable(context.getResources().getDrawable(bg));
	}

	/**
	 * Which fields are set depends on the layout: the header row fills only headImg, msg, adrLy
	 * and adrTx, while sent and received rows fill all of them.
	 */
	class Holder {
		public ImageView headImg;
		public TextView tv_name;
		public TextView msg;
		public ImageView audio;
		public TextView second;
		public LinearLayout msglayout;
		public LinearLayout piclayout;
		public ImageView pic;
		public LinearLayout audiolayout;
		// MessageItem的地址信息
		public LinearLayout adrLy;
		public ImageView adrImg;
		public TextView adrTx;

	}
}
