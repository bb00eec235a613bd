/*
 * Adapts a list of chat message entities into a ListView with two row layouts: messages whose
 * sender id differs from the stored account id use the left layout, and the rest use the right
 * layout. getView binds each row and hides the timestamp header when the gap from the previous
 * message is under a minute. It also queues a background download of any voice file and wires a
 * click handler that plays the local copy through one shared MediaPlayer while animating the row's
 * voice icon. Downloads run on an eight-thread pool and are saved under amrRootPath, named by the
 * URL's last path segment; playback looks for the file by the same name.
 */
package chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.constants.Configure;
import com.dorravik.wemap.http.Downloader;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Status;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemapnew.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Player shared by all rows; playMusic releases it and creates a new one on each click, so a
	 * new clip replaces the one playing.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
	/**
	 * Gap in milliseconds (60,000) below which consecutive messages share one timestamp header.
	 */
	private static final long ONE_MINIUTE = 1000 * 60;

	private List<ChatMsgEntity> coll;

	private LayoutInflater mInflater;
	private Context ctx;
	private int accountId = 0;

	private ListItemClickHelp callback;

	/**
	 * Directory for downloaded voice files; down() and the click handler both build paths as this
	 * plus the URL's last segment, so the two must agree.
	 */
	private String amrRootPath = "";

	ScheduledExecutorService scheduledThreadPool = Executors
			.newScheduledThreadPool(8);
	
	
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			ListItemClickHelp callback) {
		ctx = context;
		this.amrRootPath = Configure.ROOT_DIR+"/map/amr/";
		this.coll = coll;

		// Account id, read once here; parseInt throws if the stored id is not numeric.
		// getItemViewType compares it as a string against each sender id.
		accountId = Integer.parseInt(SPUtil.getDefault(ctx).getId());
		mInflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	public void clear() {
		if (coll != null) {
			coll.clear();
		}
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With accountId 42, a sender id of "42" gives IMVT_TO_MSG (right layout) and any other id
	 * gives IMVT_COM_MSG; a null sender id makes equals throw.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		if (!entity.getSender_id().equals(accountId + ""))
			return IMsgViewType.IMVT_COM_MSG;
		else
			return IMsgViewType.IMVT_TO_MSG;
	}

	/**
	 * Must match the two IMsgViewType values so ListView recycles left and right rows separately,
	 * since each holder only finds the icons of its own side.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		int MsgType = getItemViewType(position);
		// Inflates only when no recycled view is passed; the holder is kept as the view's tag and
		// read back on reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (MsgType == IMsgViewType.IMVT_COM_MSG) {
				convertView = mInflater
						.inflate(R.layout.chatting_item_msg_text_left, null);
				viewHolder.imgnosing = (ImageView) convertView
						.findViewById(R.id.img_no_sing);
				viewHolder.imgvoiceleft = (ImageView) convertView
						.findViewById(R.id.img_voice_left);
			} else {
				convertView = mInflater
						.inflate(R.layout.chatting_item_msg_text_right, null);
				viewHolder.imgstatus = (ImageView) convertView
						.findViewById(R.id.img_status);
				viewHolder.imgvoiceright = (ImageView) convertView
						.findViewById(R.id.img_voice_right);
			}
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.item_chatleft_time);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.imgphoto = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Starts above one minute so the first row always shows its timestamp.
		long result = ONE_MINIUTE + 10;
		if (position > 0) {
			ChatMsgEntity oldItem = coll.get(position - 1);
			// Times are millisecond strings; for 1000000 and 1050000 the gap is 50,000, under a
			// minute, so the header is hidden.
			result = Long.parseLong(entity.getTime())
					- Long.parseLong(oldItem.getTime());
		}

		if (result < ONE_MINIUTE) {
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.time.setText(timeToString(String.valueOf(entity
					.getTime())));
			viewHolder.time.setVisibility(View.VISIBLE);
		}

		if (MsgType == IMsgViewType.IMVT_COM_MSG) {
			// Only incoming rows have this icon; it is shown when the entity's sing value is "0".
			if ("0".equals(coll.get(position).getSing())) {
				viewHolder.imgnosing.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgnosing.setVisibility(View.INVISIBLE);
			}
		} else {
			// Both indicators are reset first because a recycled view may still show a previous
			// row's state.
			viewHolder.imgstatus.setVisibility(View.INVISIBLE);
			viewHolder.tvTime.setVisibility(View.GONE);
			// INIT shows the progress image; FAIL shows the error icon;
			// other states hide the icon and show the duration.
			if (coll.get(position).getStatus() == Status.INIT) {
				viewHolder.imgstatus.setVisibility(View.VISIBLE);
				viewHolder.imgstatus
						.setImageResource(R.drawable.progressbar_bg);
			} else if (coll.get(position).getStatus() == Status.FAIL) {
				viewHolder.imgstatus.setVisibility(View.VISIBLE);
				viewHolder.imgstatus.setImageResource(R.drawable.icon_excl);
			} else {
				viewHolder.imgstatus.setVisibility(View.GONE);
				viewHolder.tvTime.setVisibility(View.VISIBLE);
			}
		}

		// Each bind of a voice row queues a download of its file on the pool.
		if (!StringUtil.isEmpty(entity.getVoice_file())) {
			down(entity.getVoice_file());
		
			
			 // Chooses a fixed content text by the seconds value, one per value from 1 to 15 and a
			 // shared text for any other; getSec must parse as an integer or parseInt throws.
			 switch (Integer.parseInt(entity.getSec())) {
				case 1:
					viewHolder.tvContent.setText("001");
					
					break;
				case 2:
					viewHolder.tvContent.setText("0012");
					break;
				case 3:
					viewHolder.tvContent.setText("00123");
					break;
				case 4:
					viewHolder.tvContent.setText("001234");
					break;
				case 5:
					viewHolder.tvContent.setText("0012345");
					break;
				case 6:
					viewHolder.tvContent.setText("00123456");
					break;
				case 7:
					viewHolder.tvContent.setText("001234567");
					break;
				case 8:
					viewHolder.tvContent.setText("0012345678");
					break;
				case 9:
					viewHolder.tvContent.setText("00123456789");
					break;
				case 10:
					viewHolder.tvContent.setText("001234567890");
					break;
				case 11:
					viewHolder.tvContent.setText("0012345678901");
					break;
				case 12:
					viewHolder.tvContent.setText("00123456789012");
					break;
				case 13:
					viewHolder.tvContent.setText("00123456789013");
					break;
				case 14:
					viewHolder.tvContent.setText("00123456789014");
					break;
				case 15:
					viewHolder.tvContent.setText("0012345678901345");
					break;

				default:
					viewHolder.tvContent.setText("001234567890134567");
					break;
				}
			
			// Duration shown as the seconds value followed by two apostrophes, for example 7''.
			viewHolder.tvTime.setText(entity.getSec() + "''");
		} else {
			// Non-voice rows clear compound drawables and the duration so a recycled voice row
			// leaves nothing behind.
			viewHolder.tvContent.setText("001");
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			viewHolder.tvTime.setText("");
		}
		
		// Stores this side's voice icon under a keyed tag so the click handler can reach it from
		// the clicked view.
		if (MsgType == IMsgViewType.IMVT_COM_MSG) {
			viewHolder.tvContent.setTag(R.drawable.voice_anim_left, viewHolder.imgvoiceleft);
		}else{
			viewHolder.tvContent.setTag(R.drawable.voice_anim_left, viewHolder.imgvoiceright);
		}

		// The plain tag carries the position, which onClick parses back to find the entity.
		viewHolder.tvContent.setTag(position);
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				final ImageView voiceAnim = (ImageView) v.getTag(R.drawable.voice_anim_left);
				ChatMsgEntity chat = coll.get(position);
				if (chat != null) {
					notifyDataSetChanged();
				}
				
				String url = chat.getVoice_file();
				if (StringUtil.isEmpty(url)) {
					return;
				}

				// Same naming as down(): a URL ending in /a/b.amr maps to amrRootPath + "b.amr".
				final String amrName = url.substring(url.lastIndexOf("/") + 1);
				final String amrPath = amrRootPath + amrName;

				File amrFile = new File(amrPath);
				if (!amrFile.exists()) {
					down(url);
				}

				// Stops the previously playing row's animation before taking this row's.
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				animationDrawable = (AnimationDrawable) voiceAnim.getDrawable();
				playMusic(amrPath, animationDrawable);
			}
		});

		return convertView;
	}

	/**
	 * Releases and recreates the shared player, then prepares synchronously from the local path
	 * and starts it; any exception, such as a missing file, is printed, and the animation is not
	 * started because the throw skips that step.
	 */
	private void playMusic(String name, final AnimationDrawable animationDrawable) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer();
			} else {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			// Set the audio file to play
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			// Start playback
			mMediaPlayer.start();
			// When playback finishes the player is released and the row's animation stopped.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.release();
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
				}
			});
			if(animationDrawable != null){
				animationDrawable.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stop() {

	}

	/**
	 * A null or empty time becomes "0", the epoch; the result is formatted as month-day
	 * hour:minute in the default time zone.
	 */
	public String timeToString(String time) {
		time = (time == null || "".equals(time)) ? "0" : time;
		long result = Long.parseLong(time);

		Date date = new Date();
		date.setTime(result);
		return dateFormat.format(date);
	}

	/**
	 * Caches child views; the icon fields for the side a layout lacks stay null.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvTime;
		public TextView time;
		public TextView tvContent;
		public TextView tvUserName;
		public ImageView imgphoto;
		public ImageView imgvoiceleft;
		public ImageView imgvoiceright;
		public ImageView imgstatus;
		public ImageView imgnosing;
	}

	// Replaces the data set and refreshes the list
	public void notifySetData(ArrayList<ChatMsgEntity> list) {
		// Swaps in the caller's list itself, so later changes to it appear on the next refresh.
		coll = list;
		notifyDataSetChanged();
	}

	/**
	 * Holder of the row most recently bound, reassigned on every getView call.
	 */
	ViewHolder viewHolder = null;
	
	/**
	 * Animation of the row last clicked; the click handler stops it before starting another.
	 */
	AnimationDrawable animationDrawable = null;

	/**
	 * Runs the download on the pool so binding and clicks do not block; IO failures are only
	 * printed.
	 */
	public void down(final String url) {
		scheduledThreadPool.execute(new Runnable() {

			public void run() {
				String amrName = url.substring(url.lastIndexOf("/") + 1);
				String amrPath = amrRootPath + amrName;
				LogUtil.e("ChatMsgViewAdapter", amrPath);
				Downloader downloader = new Downloader(url, new File(amrPath));

				try {
					downloader.download();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
