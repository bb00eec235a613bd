/*
 * Tests the alarm message list for account id 1001, which setUp sets after the harness reset. open
 * builds MessageActivity, waits until the list adapter holds the expected number of rows, then
 * idles the main looper so the rows exist as ListView children for check's getChildAt. check taps
 * a row's iv_right_arrow to toggle its selection. The action-bar action doubles as the delete
 * button, and its label carries the selection count. ids lists the adapter's message ids in order.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.adapter.MessageAdapter;
import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alarm messages, selecting and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Before
	public void setUp() {
		AppHarness.reset();
		SPUtil.getDefault(RuntimeEnvironment.getApplication()).setId("1001");
	}

	MessageActivity open(int rows) {
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		AppHarness.waitFor(() -> list(a).getAdapter().getCount() == rows);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static ListView list(MessageActivity a) {
		return (ListView) a.findViewById(R.id.lv_message);
	}

	static String action(MessageActivity a) {
		return ((TextView) a.findViewById(R.id.actionbar_action)).getText().toString();
	}

	static void check(MessageActivity a, int row) {
		list(a).getChildAt(row).findViewById(R.id.iv_right_arrow).performClick();
	}

	static void delete(MessageActivity a) {
		a.findViewById(R.id.actionbar_action).performClick();
	}

	static String ids(MessageActivity a) {
		StringBuilder sb = new StringBuilder();
		for (MessageBean m : ((MessageAdapter) list(a).getAdapter()).msgList) sb.append(m.id).append(' ');
		// trim drops the trailing space, e.g. ids 4001 and 4002 give "4001 4002".
		return sb.toString().trim();
	}

	@Test
	public void listShowsEveryTypeNewestFirst() {
		MessageActivity a = open(7);
		assertEquals("4001 4002 4003 4004 4005 4006 4007", ids(a));
		String texts = "";
		// Joins every row's texts so that each label can be searched in one string.
		for (int i = 0; i < 7; i++) texts += AppHarness.texts(list(a).getAdapter().getView(i, null, list(a)));
		for (String label : new String[] { "围栏报警", "低电报警", "超速报警", "SOS报警", "ACC报警", "震动报警", "断电报警" })
			assertTrue(label, texts.contains(label + "  "));
		assertTrue(texts.contains("名称：小宝"));
		assertEquals("删除", action(a));
	}

	@Test
	public void selectionIsCountedAndDeletedOnTheServer() {
		MessageActivity a = open(7);
		// Selecting rows 0 and 2 gives a count of 2, tapping row 2 again deselects it, and adding
		// row 1 gives 2 again, so rows 0 and 1 (4001 and 4002) are the ones deleted.
		check(a, 0);
		check(a, 2);
		assertEquals("删除(2)", action(a));
		check(a, 2);
		assertEquals("删除(1)", action(a));
		check(a, 1);
		assertEquals("删除(2)", action(a));
		delete(a);
		AppHarness.waitFor(() -> list(a).getAdapter().getCount() == 5);
		assertEquals("4003 4004 4005 4006 4007", ids(a));
		assertEquals("删除", action(a));
		// A freshly opened list shows the same five ids, so the deletion reached the server and
		// not just the adapter.
		assertEquals("4003 4004 4005 4006 4007", ids(open(5)));
	}

	@Test
	public void failedDeleteKeepsRowsAndSelection() {
		MessageActivity a = open(7);
		// other deletes 4001 first, so a's later delete of the same row is refused with a toast,
		// and a keeps all seven rows and its selection count.
		MessageActivity other = open(7);
		check(other, 0);
		delete(other);
		AppHarness.waitFor(() -> list(other).getAdapter().getCount() == 6);
		check(a, 0);
		delete(a);
		assertEquals("消息不存在", AppHarness.waitForToast());
		assertEquals(7, list(a).getAdapter().getCount());
		assertEquals("删除(1)", action(a));
	}
}
