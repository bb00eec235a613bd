/*
 * Builds a 12-cell, 3-column menu grid of icon and label pairs whose order and contents depend on
 * whether the app language is "en". Each cell is sized from the screen dimensions. One click
 * listener is shared by every cell. Each cell carries its drawable id as a tag, so the listener
 * receives that id through the clicked view.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravik.wemap.App;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.DensityUtil;
import com.dorravik.wemapnew.R;

public class GridViewAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mLayoutInflater;
    private View.OnClickListener gridListListener = null;

    private int[] icon = null;
    private String[] iconName = null;
    /**
     * Both sizes are computed once in the constructor and applied to every cell when its view is
     * first inflated.
     */
    int itemWidth;	//每个item的宽度
    int itemHeight;	//每个item的高度

    public GridViewAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.gridListListener = listener;
        this.mLayoutInflater = LayoutInflater.from(context);
        // 每个item的宽度等于屏幕宽度除以item的个数
        itemWidth = (App.mScreenWidth - 3) / 3;
        // The two branches differ in content, not only in text: "en" drops recharge and ends with
        // a blank label on R.drawable.empty, and it swaps the work-mode and street-navigation
        // cells. Each drawable still stays paired with the same label (grid_gps_9 with work_mode1,
        // grid_gps_6 with street_dh).
        if (AppUtils.getInstanceUtils(context).getLang().equals("en")) {
            // Height splits what is left after 236dp is reserved into 4 rows (12 cells / 3
            // columns). For example, a 1920 px screen at density 3 reserves 708 px, giving (1920 -
            // 708) / 4 = 303 px, and a 1080 px width gives (1080 - 3) / 3 = 359 px.
            itemHeight = (App.mScreenHeight - DensityUtil.dip2px(context, 236)) / 4;
            // 设置背景图片和文字为en
            iconName = new String[]{context.getString(R.string.tab_home), context.getString(R.string.follow),
                    context.getString(R.string.track_query), context.getString(R.string.safe_region),context.getString(R.string.police_tip),context.getString(R.string.police_setting),
                    context.getString(R.string.work_mode1),context.getString(R.string.terminal), context.getString(R.string.tab_system),
                    context.getString(R.string.street_dh),context.getString(R.string.voice),""};
            // Parallel to iconName: index i is one cell's image and label, so both arrays must
            // keep the same length and order.
            icon = new int[]{R.drawable.grid_gps_1, R.drawable.grid_gps_12, R.drawable.grid_gps_2,
                    R.drawable.grid_gps_3, R.drawable.grid_gps_4,R.drawable.grid_gps_13,R.drawable.grid_gps_9,R.drawable.grid_gps_7,R.drawable.grid_gps_8,R.drawable.grid_gps_6,R.drawable.grid_gps_14,
                    R.drawable.empty};
        } else {
            itemHeight = (App.mScreenHeight - DensityUtil.dip2px(context, 236)) / 4;
            // 设置背景图片和文字为不为en
            iconName = new String[]{context.getString(R.string.tab_home), context.getString(R.string.follow),
                    context.getString(R.string.track_query), context.getString(R.string.safe_region), context.getString(R.string.police_tip),context.getString(R.string.police_setting),
                    context.getString(R.string.street_dh),context.getString(R.string.terminal), context.getString(R.string.tab_system),
                    context.getString(R.string.work_mode1),context.getString(R.string.recharge),context.getString(R.string.voice)};
            icon = new int[]{R.drawable.grid_gps_1, R.drawable.grid_gps_12, R.drawable.grid_gps_2,
                    R.drawable.grid_gps_3, R.drawable.grid_gps_4,R.drawable.grid_gps_13,R.drawable.grid_gps_6,R.drawable.grid_gps_7,R.drawable.grid_gps_8,R.drawable.grid_gps_9,R.drawable.grid_gps_10,R.drawable.grid_gps_14};
        }
    }

    @Override
    public int getCount() {
        // The count follows icon alone, yet getView also indexes iconName, so iconName must be at
        // least as long.
        return icon != null ? icon.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item objects exist; a cell is identified only by the drawable id stored on its layout
        // tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root gets no parent-derived layout params and the
            // explicit size below is what fixes each cell's dimensions.
            convertView = mLayoutInflater.inflate(R.layout.item_grid, null);
            holder.lyt = (LinearLayout) convertView.findViewById(R.id.lyt);
            holder.img = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.text);
            // 设置此控件的宽高
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    itemWidth, itemHeight);
            // Set only when a view is created; recycled views keep it, which works because every
            // cell has the same size.
            holder.lyt.setLayoutParams(layout);
            // 保持引用
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against positions beyond the arrays; such a view keeps whatever content it had
        // before.
        if (icon.length > position) {
            int res = icon[position];
            String name = iconName[position];
            // 设置图片
            holder.img.setImageResource(res);
            // 设置图片名称
            holder.name.setText(name);
            // 保存当前图片资源id到控件中
            holder.lyt.setTag(icon[position]);
            // 为每个控件绑定监听器
            holder.lyt.setOnClickListener(gridListListener);
        }
        return convertView;
    }

    /**
     * Caches the child lookups so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public LinearLayout lyt;
        public TextView name;
        public ImageView img;
    }
}
