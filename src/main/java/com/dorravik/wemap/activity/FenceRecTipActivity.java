/*
 * Lets the user pick a fence reminder interval and a maximum reminder count, then sends the choice
 * out through EventBus. onCreate fills the value arrays and builds the rows through initViews. It
 * then checks the rows named by the intent's indices and copies those indices into the shared
 * FenceRecEvent. Each row click updates both the checkmarks and the matching field of that event,
 * so the event holds the latest selection. Confirm posts the event and closes, while the home icon
 * closes without posting, so the picks are dropped.
 */
package com.dorravik.wemap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.event.FenceRecEvent;
import com.dorravik.wemapnew.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FenceRecTipActivity extends BaseActivity {
	/**
	 * Interval choices in minutes for the four interval rows; slot i matches row tag i and
	 * spaceCheckList position i.
	 */
	private int[] rec_Space = new int[4];
	/**
	 * Maximum reminder counts for the three count rows, indexed the same way as maxCheckList and
	 * the count row tags.
	 */
	private int[] rec_Max = new int[3];

	private ArrayList<ImageView> spaceCheckList = new ArrayList<ImageView>();
	private ArrayList<ImageView> maxCheckList = new ArrayList<ImageView>();
	/**
	 * One event instance, edited by the click listeners and posted as is on confirm; it carries
	 * row indices, not the minute or count values themselves.
	 */
	FenceRecEvent event = new FenceRecEvent();
	private int currentCheckedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fence_rec_layout);
		/**** 标题切换 ***/
		TextView titleTxt = (TextView) findViewById(R.id.actionbar_title);
		ImageView homeImg = (ImageView) findViewById(R.id.actionbar_home);
		TextView actiontxt = (TextView) findViewById(R.id.actionbar_action);
		actiontxt.setText(R.string.confirm);
		actiontxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发布所选设置并关闭
				EventBus.getDefault().post(event);
				finish();
			}
		});
		titleTxt.setText(R.string.fence_rec_tip);
		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be filled before initViews, which builds the row labels from these values, e.g.
		// slot 3 shows "30" followed by the minutes string.
		rec_Space[0] = 5;
		rec_Space[1] = 10;
		rec_Space[2] = 15;
		rec_Space[3] = 30;

		rec_Max[0] = 1;
		rec_Max[1] = 2;
		rec_Max[2] = 3;

		initViews();

		// Missing extras default to 0, so the first interval (5) and the first count (1) are
		// checked.
		int rec_typeIndex = getIntent().getIntExtra("rec_type_index", 0);
		int rec_SpaceIndex = getIntent().getIntExtra("rec_space_index", 0);
		int rec_MaxIndex = getIntent().getIntExtra("rec_max_index", 0);
		initStatus(rec_typeIndex, rec_SpaceIndex, rec_MaxIndex);
		event.rec_typeIndex = rec_typeIndex;
		event.rec_SpaceIndex = rec_SpaceIndex;
		event.rec_MaxIndex = rec_MaxIndex;
		event.recTypeValue = "1";// 所选提醒方式开启
	}

	private void initViews() {
		View rec_spViewView1 = findViewById(R.id.rec_space_view1);
		// Each tag is the row's index into rec_Space and spaceCheckList; the listeners read it
		// back as an Integer.
		rec_spViewView1.setTag(0);
		View rec_spViewView2 = findViewById(R.id.rec_space_view2);
		rec_spViewView2.setTag(1);
		View rec_spViewView3 = findViewById(R.id.rec_space_view3);
		rec_spViewView3.setTag(2);
		View rec_spViewView4 = findViewById(R.id.rec_space_view4);
		rec_spViewView4.setTag(3);

		RecSpaceClickListener recSpaceClickListener = new RecSpaceClickListener();
		rec_spViewView1.setOnClickListener(recSpaceClickListener);
		rec_spViewView2.setOnClickListener(recSpaceClickListener);
		rec_spViewView3.setOnClickListener(recSpaceClickListener);
		rec_spViewView4.setOnClickListener(recSpaceClickListener);

		// Added in the same order as tags 0 to 3, because clickItem matches the tag against list
		// position.
		spaceCheckList.add((ImageView) findViewById(R.id.rec_space_chcked1));
		spaceCheckList.add((ImageView) findViewById(R.id.rec_space_chcked2));
		spaceCheckList.add((ImageView) findViewById(R.id.rec_space_chcked3));
		spaceCheckList.add((ImageView) findViewById(R.id.rec_space_chcked4));

		View rec_maxView1 = findViewById(R.id.rec_max_view1);
		rec_maxView1.setTag(0);
		View rec_maxView2 = findViewById(R.id.rec_max_view2);
		rec_maxView2.setTag(1);
		View rec_maxView3 = findViewById(R.id.rec_max_view3);
		rec_maxView3.setTag(2);

		RecMaxClickListener recMaxClickListener = new RecMaxClickListener();
		rec_maxView1.setOnClickListener(recMaxClickListener);
		rec_maxView2.setOnClickListener(recMaxClickListener);
		rec_maxView3.setOnClickListener(recMaxClickListener);

		maxCheckList.add((ImageView) findViewById(R.id.rec_max_chcked1));
		maxCheckList.add((ImageView) findViewById(R.id.rec_max_chcked2));
		maxCheckList.add((ImageView) findViewById(R.id.rec_max_chcked3));

		// 设置 View 文字
		TextView spaceTime1 = (TextView) findViewById(R.id.rec_space_time1);
		TextView spaceTime2 = (TextView) findViewById(R.id.rec_space_time2);
		TextView spaceTime3 = (TextView) findViewById(R.id.rec_space_time3);
		TextView spaceTime4 = (TextView) findViewById(R.id.rec_space_time4);

		spaceTime1.setText(rec_Space[0] + getString(R.string.date_min));
		spaceTime2.setText(rec_Space[1] + getString(R.string.date_min));
		spaceTime3.setText(rec_Space[2] + getString(R.string.date_min));
		spaceTime4.setText(rec_Space[3] + getString(R.string.date_min));

		TextView maxTime1 = (TextView) findViewById(R.id.rec_max_time1);
		TextView maxTime2 = (TextView) findViewById(R.id.rec_max_time2);
		TextView maxTime3 = (TextView) findViewById(R.id.rec_max_time3);

		maxTime1.setText(rec_Max[0] + getString(R.string.fence_rec_count));
		maxTime2.setText(rec_Max[1] + getString(R.string.fence_rec_count));
		maxTime3.setText(rec_Max[2] + getString(R.string.fence_rec_count));
	}

	private void initStatus(int rec_typeIndex, int rec_SpaceIndex,
			int rec_MaxIndex) {
		clickItem(spaceCheckList, rec_SpaceIndex);
		clickItem(maxCheckList, rec_MaxIndex);
	}

	/**
	 * Checks the image at index and unchecks every other image in the list; an index outside the
	 * list leaves all of them unchecked.
	 */
	private void clickItem(ArrayList<ImageView> viewList, int index) {

		currentCheckedIndex = index;

		for (int i = 0; i < viewList.size(); i++) {
			ImageView img = viewList.get(i);
			if (i == currentCheckedIndex) {
				img.setImageResource(R.drawable.check_on);
			} else {
				img.setImageResource(R.drawable.check_off);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class RecSpaceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping the third interval row (tag 2) checks spaceCheckList[2], clears the other
			// three and stores 2 in the event, which stands for 15 minutes.
			clickItem(spaceCheckList, (Integer) v.getTag());
			event.rec_SpaceIndex = (Integer) v.getTag();
		}
	}

	class RecMaxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickItem(maxCheckList, (Integer) v.getTag());
			event.rec_MaxIndex = (Integer) v.getTag();
		}
	}
}
