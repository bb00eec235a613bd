/*
 * Tests ChatActivity's voice clip list for user id 1001. setUp opens the chat from the GPS grid,
 * switches the action bar device to its first entry and waits for that device's two clips. Clips
 * are cached in a local database, so a second ChatActivity built from the same intent shows rows
 * straight from the cache. Recording goes through the Mic shadow, whose stop writes Mic.heard into
 * the recorder's output file, so the test controls the uploaded bytes. Playback is watched through
 * ShadowMediaPlayer's media info provider.
 */
package com.dorravik.wemap.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.activity.MainGPSGridActivity;
import com.dorravik.wemap.constants.Configure;
import com.dorravik.wemap.db.DatabaseHelper;
import com.dorravik.wemap.db.SqlTools;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemap.tools.Status;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import chat.ChatActivity;
import chat.ChatMsgEntity;

/** Voice clips of the current device, cached, played, recorded and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.Mic.class)
public class ChatActivityTest {

	/** The microphone's part: the recorder writes what the test lets it hear. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * setUp sets an AMR header here; one test sets it empty, which makes the server refuse the
		 * clip.
		 */
		static byte[] heard;

		@Implementation
		protected void stop() {
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), heard);
			} catch (Exception e) {
				// stop cannot throw checked exceptions, so a failed write is rethrown unchecked
				// and fails the test.
				throw new RuntimeException(e);
			}
		}
	}

	Intent chatIntent;
	ChatActivity chat;
	/**
	 * The download of clip v1 is written here; setUp deletes it so the download test sees a fresh
	 * file.
	 */
	File amr = new File(Configure.ROOT_DIR + Configure.AMR_DOWNLOAD_DIR + "v1.amr");

	@Before
	public void setUp() {
		AppHarness.reset();
		Mic.heard = "#!AMR\n".getBytes();
		amr.delete();
		// Only the stored id is set, with no login, and that is enough for the grid to load three
		// devices.
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setId("1001");
		MainGPSGridActivity grid = Robolectric.buildActivity(MainGPSGridActivity.class).setup().get();
		AppHarness.waitFor(() -> App.deviceList.size() == 3);
		GridView gv = grid.findViewById(R.id.main_grid);
		Adapter a = gv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Builds each cell and clicks the view tagged with the grid_gps_14 resource id, the
			// one that starts the chat.
			View cell = a.getView(i, null, gv).findViewWithTag(R.drawable.grid_gps_14);
			if (cell != null) {
				cell.performClick();
			}
		}
		chatIntent = shadowOf(grid).getNextStartedActivity();
		chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		// the grid picked the last device (no clips); switch to 小宝 from the action bar
		assertEquals("奶奶", bar(chat).getText().toString());
		bar(chat).performClick();
		ListView devices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_list_popup);
		devices.performItemClick(null, 0, 0);
		assertEquals("小宝", bar(chat).getText().toString());
		AppHarness.waitFor(() -> rows(chat).getCount() == 2);
	}

	static TextView bar(ChatActivity c) {
		return c.findViewById(R.id.actionbar_action);
	}

	static ListView list(ChatActivity c) {
		return c.findViewById(R.id.chat_list);
	}

	static Adapter rows(ChatActivity c) {
		return list(c).getAdapter();
	}

	static ChatMsgEntity row(ChatActivity c, int i) {
		return (ChatMsgEntity) rows(c).getItem(i);
	}

	/**
	 * Holds the talk button: a down event, then the main looper advanced by ms so timed work runs,
	 * then an up event at ms.
	 */
	void press(long ms) {
		View talk = chat.findViewById(R.id.btn_talk);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void listIsCachedAndShownFromTheCacheBeforeTheAnswer() {
		assertEquals("5002", row(chat, 1).getId());
		// a new screen shows the cached rows before the answer is handled
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatIntent).create().get();
		assertEquals(2, rows(again).getCount());
		ChatMsgEntity cached = row(again, 1);
		assertEquals("5002", cached.getId());
		assertEquals("0", cached.getSing());
		assertEquals("3", cached.getSec());
		assertTrue(cached.getVoice_file().endsWith("/files/v2.amr"));
	}

	@Test
	public void tappedClipIsDownloadedAndPlayed() {
		DataSource[] played = new DataSource[1];
		// The provider receives each data source given to a player, so played[0] records the clip
		// that was played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played[0] = ds;
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// Waits for v1's bytes on disk and for both rows to be laid out, since only laid out
		// children can be clicked.
		AppHarness.waitFor(() -> amr.length() > 0 && list(chat).getChildCount() == 2);
		View first = list(chat).getChildAt(0);
		first.findViewById(R.id.tv_chatcontent).performClick();
		assertEquals(DataSource.toDataSource(amr.getPath()), played[0]);
		ImageView anim = first.findViewById(R.id.img_voice_left);
		assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
	}

	@Test
	public void tappedRowWithoutAClipPlaysNothing() {
		DataSource[] played = new DataSource[1];
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played[0] = ds;
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// a cached row of 小宝 with no voice file
		ContentValues row = new ContentValues();
		row.put("device_id", "2001");
		row.put("sender_id", "2001");
		row.put("time", String.valueOf(System.currentTimeMillis()));
		// A row for 2001 with no voice file is written straight into the voice table; a new screen
		// made with create() then shows it as row 2.
		SQLiteDatabase db = new DatabaseHelper(chat).getWritableDatabase();
		db.insert(DatabaseHelper.TABLE_VOICE_INFO, null, row);
		db.close();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatIntent).create().get();
		View text = ((ListAdapter) rows(again)).getView(2, null, list(again));
		text.findViewById(R.id.tv_chatcontent).performClick();
		assertNull(played[0]);
	}

	/** A clip row whose fields are a Long and a short. */
	public static class Clip {
		public Long size = 7L;
		public short sec = 3;

		public Long getSize() {
			return size;
		}

		public short getSec() {
			return sec;
		}
	}

	@Test
	public void longAndShortFieldsAreStoredAsValues() throws Exception {
		// A boxed Long of 7 and a primitive short of 3 must both come back as the strings 7 and 3.
		ContentValues v = SqlTools.parseBeanToSql(new Clip());
		assertEquals("7", v.getAsString("size"));
		assertEquals("3", v.getAsString("sec"));
	}

	@Test
	public void heldClipIsSentShownSendingThenSentAndIsInTheNextList() {
		// A 1500 ms hold is kept as a one-second clip. It is added as row 2 at once with status
		// INIT, and its status view is visible while it is sent.
		press(1500);
		ChatMsgEntity sent = row(chat, 2);
		assertSame(Status.INIT, sent.getStatus());
		assertEquals("1", sent.getSec());
		View sending = ((ListAdapter) rows(chat)).getView(2, null, list(chat)).findViewById(R.id.img_status);
		assertEquals(View.VISIBLE, sending.getVisibility());
		AppHarness.waitFor(() -> sent.getStatus() == Status.SUCCESS);
		// A fully set up screen loads the list again, and the sent clip must return as a third row
		// with sender 1001.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		AppHarness.waitFor(() -> rows(again).getCount() == 3);
		assertEquals(sent.getId(), row(again, 2).getId());
		assertEquals("1001", row(again, 2).getSender_id());
	}

	@Test
	public void shortPressIsDroppedAndARefusedClipGetsTheFailedMark() {
		ShadowToast.reset();
		// A 600 ms hold gives only the too-short toast and adds no row.
		press(600);
		assertEquals(chat.getString(R.string.record_too_short), AppHarness.waitForToast());
		assertEquals(2, rows(chat).getCount());
		// nothing heard: the server refuses the empty clip
		Mic.heard = new byte[0];
		ShadowToast.reset();
		// A 2000 ms hold with empty bytes is still added as a row, then refused with the server's
		// message and marked FAIL with the exclamation icon.
		press(2000);
		ChatMsgEntity sent = row(chat, 2);
		assertEquals("缺少语音文件", AppHarness.waitForToast());
		assertSame(Status.FAIL, sent.getStatus());
		AppHarness.waitFor(() -> list(chat).getChildCount() == 3);
		ImageView mark = list(chat).getChildAt(2).findViewById(R.id.img_status);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(R.drawable.icon_excl, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}
}
