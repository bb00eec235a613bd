/*
 * Lists alarm messages, one row per MessageBean, each with a checkbox for selection. A row shows
 * the device name, a type label and icon chosen from the code in c ("1" to "7"), the formatted
 * timestamp and the message text. Checked rows are tracked in selectIndex by list position, and
 * the selection size is reported through selectInterface after each toggle. setDataList swaps the
 * list without redrawing, while refreshCate stores a category and triggers a redraw.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.MessageBean;
import com.dorravik.wemapnew.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter {

    private Context context = null;
    private FinalBitmap mLoader;
    /**
     * Formats timestamps to minute precision in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public List<MessageBean> msgList = new ArrayList<MessageBean>();
    /**
     * Keyed by row position, with the position's string as value. The key is what counts: the
     * map's size is the number of checked rows.
     */
    public HashMap<Integer, String> selectIndex = new HashMap<Integer, String>();

    public interface selectInterface {

        void changeSelect(int size);
    }

    private selectInterface selectListener = null;

    private LayoutInflater mLayoutInflater;
    private String cateId;

    public MessageAdapter(Context context, selectInterface selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        mLayoutInflater = LayoutInflater.from(context);
        // Configures the loader to cap bitmaps at 50 px and show loading_default both while
        // loading and on failure.
        mLoader = FinalBitmap.create(context);
        mLoader.configBitmapMaxHeight(50);
        mLoader.configBitmapMaxWidth(50);
        mLoader.configLoadingImage(R.drawable.loading_default);
        mLoader.configLoadfailImage(R.drawable.loading_default);
    }

    public void setDataList(List<MessageBean> datas) {
        // Replaces the list reference without notifying, so the caller must call
        // notifyDataSetChanged (or refreshCate) afterwards. selectIndex is not cleared, so
        // previously checked positions stay checked for the new list.
        this.msgList = datas;
    }

    public void refreshCate(String catename) {
        this.cateId = catename;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions throw from the list's get.
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_messagelist, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_device_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.selectBox = (CheckBox) convertView
                    .findViewById(R.id.iv_right_arrow);
            holder.type = (TextView) convertView.findViewById(R.id.tv_message_type);
            holder.address = (TextView) convertView
                    .findViewById(R.id.tv_message_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageBean msgBean = msgList.get(position);
        holder.name.setText(context.getString(R.string.device_name, msgBean.nick_name));

        // t must be epoch milliseconds as a decimal string; anything unparsable throws
        // NumberFormatException while binding the row.
        String time = simpleDateFormat.format(new Date(Long
                .parseLong(msgBean.t)));
        // A code outside "1" to "7" leaves the label empty and does not set the image, so a
        // recycled row keeps its previous icon.
        String types = "";
        if ("1".equals(msgBean.c)) {
            types = context.getString(R.string.fence_warn);
            holder.image.setImageResource(R.drawable.icon_msg_fence);
        } else if ("2".equals(msgBean.c)) {
            types = context.getString(R.string.power_warn);
            holder.image.setImageResource(R.drawable.icon_msg_lowpower);
        } else if ("3".equals(msgBean.c)) {
            types = context.getString(R.string.speed_warn);
            holder.image.setImageResource(R.drawable.icon_msg_speed);
        } else if ("4".equals(msgBean.c)) {
            types = context.getString(R.string.sos_warn);
            holder.image.setImageResource(R.drawable.icon_msg_sos);
        } else if ("5".equals(msgBean.c)) {
            types = context.getString(R.string.acc_warns);
            holder.image.setImageResource(R.drawable.icon_msg_acc);
        } else if ("6".equals(msgBean.c)) {
            types = context.getString(R.string.Shock_warns);
            holder.image.setImageResource(R.drawable.icon_msg_stock);
        } else if ("7".equals(msgBean.c)) {
            types = context.getString(R.string.offbat_warns);
            holder.image.setImageResource(R.drawable.icon_msg_nopower);
        }
        holder.type.setText(types + "  " + time);
        holder.address.setText(msgBean.msg);
        // Both branches are needed because a recycled checkbox still carries the checked state of
        // the row it last showed.
        if (selectIndex.containsKey(position)) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
        // The position is stored on the box itself so the click handler reads the row it belongs
        // to at click time.
        holder.selectBox.setTag(position + "");

        // A new listener replaces the old one on every bind. The box has already toggled when
        // onClick runs, so isChecked gives the new state.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String index = v.getTag().toString();
                CheckBox box = (CheckBox) v;
                if (box.isChecked()) {
                    // Re-adding an existing position overwrites its entry, so the size counts
                    // distinct rows.
                    selectIndex.put(Integer.parseInt(index), index);
                    // selectListener must be non-null. The new selection size is reported after every
                    // toggle.
                    selectListener.changeSelect(selectIndex.size());
                } else {
                    selectIndex.remove(Integer.parseInt(index));
                    selectListener.changeSelect(selectIndex.size());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView type;
        public TextView address;
        public CheckBox selectBox;
    }
}
