/*
 * Exercises the fence list of the user's current device and the editors it opens.
 * AddModifyFenceActivity opens when SPUtil's "map" is the baidu_map string and
 * AddModifyGeoFenceActivity when it is google_map, and FenceRecTipActivity sets the reminder
 * spacing and count. Lists are built with open, which waits for the progress dialog to close, and
 * a fresh list is opened to check what was kept. The other helpers move through started intents
 * with next, tap the map view with touch events, drain the main looper with idle and count
 * overlays on the Baidu map.
 */
package com.dorravik.wemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.dorravik.wemap.App;
import com.dorravik.wemap.AppHarness;
import com.dorravik.wemap.bean.FenceBean;
import com.dorravik.wemap.tools.SPUtil;
import com.dorravik.wemapnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fence list, the Baidu and Google editors and the reminder page against the tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FenceActivityTest {

	FenceActivity list;

	@Before
	public void setUp() {
		AppHarness.reset();
		AppHarness.login("test", "123456");
		// the main grid sets the screen width before any other screen opens
		App.mScreenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		list = open(null);
	}

	/**
	 * Builds a list for the current device when i is null, or for the intent's "device" extra. It
	 * returns once the progress dialog is hidden, so counts read afterwards see the loaded fences.
	 */
	FenceActivity open(Intent i) {
		FenceActivity a = Robolectric.buildActivity(FenceActivity.class, i).setup().get();
		AppHarness.waitFor(() -> !a.mProgressDialog.isShowing());
		return a;
	}

	/**
	 * Returns the FenceBean behind row i. Changing its fields changes what the next editor opened
	 * from that row shows.
	 */
	static FenceBean bean(FenceActivity a, int i) {
		return (FenceBean) a.mListView.getAdapter().getItem(i);
	}

	/**
	 * Builds row i through the adapter rather than taking the ListView's child, so it works
	 * whether or not the row has been laid out.
	 */
	static View row(FenceActivity a, int i) {
		ListView lv = a.mListView;
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Takes the next activity started from `from`, checks its class and builds it with that same
	 * intent, so extras such as the fence reach it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper, such as those a click or touch posts, before the
	 * next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A DOWN followed by an UP at the same view pixel x, y makes a tap, and idle lets the map act
	 * on it.
	 */
	static void tap(View map, float x, float y) {
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Clicks view id in the newest dialog.
	 */
	static void inDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/**
	 * Stores the name from the given string resource under "map", and this choice decides which
	 * editor the list opens.
	 */
	void useMap(int name) {
		SPUtil.getDefault(list).setValue("map", list.getString(name));
	}

	/**
	 * Counts the overlays of class c on the Baidu editor's map, such as markers or polygons.
	 */
	static int count(AddModifyFenceActivity ed, Class<?> c) {
		int n = 0;
		for (Overlay o : ed.mMapView.getMap().getOverlays())
			if (c.isInstance(o))
				n++;
		return n;
	}

	/**
	 * The editor's save is its action-bar button.
	 */
	static void save(BaseActivity ed) {
		ed.findViewById(R.id.actionbar_action).performClick();
	}

	@Test
	public void listsTheCurrentOrGivenDevicesFences() {
		assertEquals(2, list.mListView.getCount());
		// Row 0 shows fence 学校 with an enter-fence alarm, SMS notice, 10 minutes and 2 times. The
		// delete label is dropped before comparing.
		assertEquals("名称：学校\n进围栏报警,短信通知,10分钟,2次\n", AppHarness.texts(row(list, 0)).replace("删除\n", ""));
		// Device 2003 has no fences, so its list is empty.
		Intent i = new Intent(list, FenceActivity.class).putExtra("device", App.deviceMap.get("2003"));
		assertEquals(0, open(i).mListView.getCount());
	}

	@Test
	public void addsACircleOnBaiduWithNameTypeAndReminder() {
		useMap(R.string.baidu_map);
		list.findViewById(R.id.actionbar_action).performClick();
		AddModifyFenceActivity ed = next(list, AddModifyFenceActivity.class);
		idle();
		// the radius reads in m below 1000 and km above
		String near = ed.mTvRadius.getText().toString();
		// At the starting zoom the radius is whole metres, 1 to 3 digits.
		assertTrue(near, near.matches("半径：\\d{1,3}米"));
		// Six zoom-outs widen the circle past 1000 m, so the label switches to kilometres with
		// decimals.
		for (int i = 0; i < 6; i++) {
			ed.findViewById(R.id.zoom_sub).performClick();
			idle();
		}
		String far = ed.mTvRadius.getText().toString();
		assertTrue(far, far.matches("半径：\\d+\\.\\d+公里"));

		ed.findViewById(R.id.view1).performClick();
		// The name dialog's company option names the fence 公司.
		inDialog(R.id.company);
		inDialog(R.id.confirm_btn);
		ed.findViewById(R.id.view2).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Choice 1 of the type dialog is built through its adapter and clicked, which turns the
		// fence into an exit-fence alarm.
		choices.getAdapter().getView(1, null, choices).performClick();
		inDialog(R.id.confirm_btn);
		ed.findViewById(R.id.view3).performClick();
		FenceRecTipActivity tip = next(ed, FenceRecTipActivity.class);
		// The third spacing option and the third count option give 15分钟,3次.
		tip.findViewById(R.id.rec_space_view3).performClick();
		tip.findViewById(R.id.rec_max_view3).performClick();
		tip.findViewById(R.id.actionbar_action).performClick();
		assertEquals("15分钟,3次", ed.mFenceRec.getText().toString());

		save(ed);
		AppHarness.waitFor(ed::isFinishing);
		assertEquals(3, list.mListView.getCount());
		assertEquals("名称：公司\n出围栏报警,短信通知,15分钟,3次\n", AppHarness.texts(row(list, 2)).replace("删除\n", ""));
		FenceBean stored = bean(open(null), 2);
		assertEquals("1", stored.alarm.by_sms);
		assertEquals(0, stored.fence_type);
		// The stored radius is in metres, and dividing it by 1000f must rebuild the km label, e.g.
		// 2500 gives 半径：2.5公里.
		assertEquals(far, "半径：" + Integer.parseInt(stored.circle.radius) / 1000f + "公里");
	}

	@Test
	public void addsAPolygonOnBaiduFromThreePointsRemovingOnlyTheLast() {
		useMap(R.string.baidu_map);
		list.findViewById(R.id.actionbar_action).performClick();
		AddModifyFenceActivity ed = next(list, AddModifyFenceActivity.class);
		ed.findViewById(R.id.fence_type).performClick();
		tap(ed.mMapView, 40, 40);
		tap(ed.mMapView, 200, 40);
		// Two points make no polygon; the polygon appears with the third point.
		assertEquals(0, count(ed, Polygon.class));
		tap(ed.mMapView, 120, 150);
		assertEquals(3, count(ed, Marker.class));
		assertEquals(1, count(ed, Polygon.class));
		tap(ed.mMapView, 40, 40);
		// Tapping an earlier marker is refused with this toast and removes nothing.
		assertEquals("请先删除后面的标注点", AppHarness.waitForToast());
		assertEquals(3, count(ed, Marker.class));
		// Tapping the last marker removes it, which leaves two markers and no polygon.
		tap(ed.mMapView, 120, 150);
		assertEquals(2, count(ed, Marker.class));
		assertEquals(0, count(ed, Polygon.class));
		// Clears toasts so the wait reads the save's own toast.
		ShadowToast.reset();
		save(ed);
		// Saving with only two points is refused, and the editor stays open.
		assertEquals("多边形至少需要三个点", AppHarness.waitForToast());
		assertFalse(ed.isFinishing());

		// Re-adding a third point lets the save go through.
		tap(ed.mMapView, 120, 150);
		save(ed);
		AppHarness.waitFor(ed::isFinishing);
		assertEquals(3, list.mListView.getCount());
		FenceBean stored = bean(open(null), 2);
		assertEquals(1, stored.fence_type);
		assertEquals(3, stored.polygon.size());
		row(list, 2).findViewById(R.id.item_fence_rly).performClick();
		// Reopening the saved fence shows one marker per stored point.
		assertEquals(3, count(next(list, AddModifyFenceActivity.class), Marker.class));
	}

	@Test
	public void addsAndEditsAPolygonOnGoogleShowingTheFirstChoiceForAnUnknownRateAndLimit() {
		useMap(R.string.google_map);
		// 家 was drawn on Baidu: its numbered markers sit on the converted points of its polygon
		row(list, 1).findViewById(R.id.item_fence_rly).performClick();
		AddModifyGeoFenceActivity home = next(list, AddModifyGeoFenceActivity.class);
		// Each of the four numbered markers sits on the matching vertex of the polygon shown.
		for (int i = 0; i < 4; i++)
			assertEquals(home.polygonMarker.getPoints().get(i), home.markerList.get(i).getPosition());

		list.findViewById(R.id.actionbar_action).performClick();
		AddModifyGeoFenceActivity add = next(list, AddModifyGeoFenceActivity.class);
		add.findViewById(R.id.fence_type).performClick();
		tap(add.mMapView, 40, 40);
		tap(add.mMapView, 200, 40);
		tap(add.mMapView, 120, 150);
		save(add);
		AppHarness.waitFor(add::isFinishing);
		assertEquals(3, list.mListView.getCount());

		// a stored rate and limit outside the choices
		bean(list, 2).alarm.rate = "20";
		bean(list, 2).alarm.limit = "9";
		row(list, 2).findViewById(R.id.item_fence_rly).performClick();
		AddModifyGeoFenceActivity ed = next(list, AddModifyGeoFenceActivity.class);
		assertEquals(3, ed.markerList.size());
		assertEquals(3, ed.polygonMarker.getPoints().size());
		assertEquals("5分钟,1次", ed.mFenceRec.getText().toString());
		ed.findViewById(R.id.view1).performClick();
		inDialog(R.id.company);
		inDialog(R.id.confirm_btn);
		save(ed);
		AppHarness.waitFor(ed::isFinishing);
		assertEquals(3, list.mListView.getCount());
		assertTrue(AppHarness.texts(row(list, 2)).startsWith("名称：公司\n"));
		FenceBean stored = bean(open(null), 2);
		assertEquals("公司", stored.name);
		assertEquals(1, stored.fence_type);
		assertEquals("5", stored.alarm.rate);
	}

	@Test
	public void addsAFenceOnBaiduForADeviceAtZeroZero() {
		useMap(R.string.baidu_map);
		// A device at 0,0 still opens the editor with its default title and reminder, and a save
		// adds a third fence.
		App.curDevice.location.lonlat = "0,0";
		list.findViewById(R.id.actionbar_action).performClick();
		AddModifyFenceActivity ed = next(list, AddModifyFenceActivity.class);
		assertEquals("电子围栏", ed.mBarTitle.getText().toString());
		assertEquals("5分钟,1次", ed.mFenceRec.getText().toString());
		save(ed);
		AppHarness.waitFor(ed::isFinishing);
		assertEquals(3, open(null).mListView.getCount());
	}

	@Test
	public void savesAFenceFromTheOtherMapWithThePointsItShows() {
		// 家 was drawn on Baidu: saved on Google it holds the Google points, and back on Baidu the Baidu ones
		useMap(R.string.google_map);
		row(list, 1).findViewById(R.id.item_fence_rly).performClick();
		AddModifyGeoFenceActivity google = next(list, AddModifyGeoFenceActivity.class);
		save(google);
		AppHarness.waitFor(google::isFinishing);
		FenceBean stored = bean(open(null), 1);
		// Saved from Google the fence has map_type "2"; saved from Baidu it has "1".
		assertEquals("2", stored.map_type);
		// Each stored vertex is the editor's pts entry written as longitude,latitude, in the same
		// order.
		for (int i = 0; i < 4; i++)
			assertEquals(google.pts.get(i).longitude + "," + google.pts.get(i).latitude, stored.polygon.get(i).lonlat);

		useMap(R.string.baidu_map);
		row(list, 1).findViewById(R.id.item_fence_rly).performClick();
		AddModifyFenceActivity baidu = next(list, AddModifyFenceActivity.class);
		save(baidu);
		AppHarness.waitFor(baidu::isFinishing);
		stored = bean(open(null), 1);
		assertEquals("1", stored.map_type);
		for (int i = 0; i < 4; i++)
			assertEquals(baidu.pts.get(i).longitude + "," + baidu.pts.get(i).latitude, stored.polygon.get(i).lonlat);
	}

	@Test
	public void switchesAFenceOff() {
		row(list, 0).findViewById(R.id.checkbox_onoff).performClick();
		// The switch sets status "0" on the list's bean, and a reopened list shows the same.
		AppHarness.waitFor(() -> "0".equals(bean(list, 0).status));
		assertEquals("0", bean(open(null), 0).status);
	}

	@Test
	public void deletesAFenceAfterConfirming() {
		row(list, 1).findViewById(R.id.ll_action).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm text names fence 家.
		assertEquals("确定删除围栏“家”吗？", ((TextView) d.findViewById(R.id.summary)).getText().toString());
		inDialog(R.id.confirm_btn);
		// After the delete only 学校 remains, both here and in a reopened list.
		AppHarness.waitFor(() -> list.mListView.getCount() == 1);
		assertEquals("学校", bean(list, 0).name);
		assertEquals(1, open(null).mListView.getCount());
	}
}
