/*
 * Shows a family-number section followed by an SOS-number section, each preceded by a title row.
 * setFamilyData and setSosData store the beans and call toList on them; getCount, getType and
 * getView then map each list position to a section and a 1-based slot. Title and content rows use
 * different layouts, reported as two view types so recycled views match.
 */
package com.dorravik.wemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.wemap.bean.FamilyBean;
import com.dorravik.wemap.bean.SosBean;
import com.dorravik.wemapnew.R;

public class SosAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mLayoutInflater;
    private FamilyBean familyBean = null;
    private SosBean sosBean = null;
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1).
     */
    private final static int ITEM_TYPE_COUNAT = SosAdapter.ITEM_TYPE.values().length; // 获取数量

    enum ITEM_TYPE {
        TITLE, // 标题
        CONTENT // 内容
    }

    public void setFamilyData(FamilyBean bean) {
        this.familyBean = bean;
        // A null bean throws NullPointerException here. No redraw is triggered, so data must be
        // set before the list draws or be followed by notifyDataSetChanged.
        bean.toList();
    }

    public void setSosData(SosBean bean) {
        this.sosBean = bean;
        bean.toList();
    }

    public SosAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Title rows are position 0 and the position after the family entries (familyBean.count + 1).
     * Every other position is content.
     */
    private ITEM_TYPE getType(int position) {
        if (position == 0) {
            return ITEM_TYPE.TITLE;
        }
        if (familyBean != null && position == familyBean.count + 1) {
            return ITEM_TYPE.TITLE;
        }
        return ITEM_TYPE.CONTENT;
    }

    @Override
    public int getItemViewType(int position) {
        ITEM_TYPE type = getType(position);
        if (type == ITEM_TYPE.TITLE) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNAT;
    }

    @Override
    public int getCount() {
        // A section adds one title row plus its entries only when its count is positive. For
        // example, family count 3 and SOS count 2 give 1 + 3 + 1 + 2 = 7 rows.
        int count = 0;
        if (familyBean != null) {
            if (familyBean.count > 0) {
                count = count + 1;
                count = count + familyBean.count;
            }
        }
        if (sosBean != null) {
            if (sosBean.count > 0) {
                count = count + 1;
                count = count + sosBean.count;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The type decides the layout below. A recycled convertView comes from the same type, so
        // its holder fits.
        int type = getItemViewType(pos);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:// 分组标题
                    convertView = mLayoutInflater.inflate(R.layout.item_messagelist, null);
                    break;
                case 1:// 内容
                    convertView = mLayoutInflater.inflate(R.layout.item_sos_, null);
                    break;
            }
            // Both layouts must contain tv_device_name and tv_message_type, since the holder looks
            // them up the same way for either type.
            holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.type = (TextView) convertView.findViewById(R.id.tv_message_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 亲情号码在前，SOS号码在后
        int familyRows = familyBean == null ? 0 : familyBean.count + 1;
        // With family count 3, familyRows is 4: position 0 is the family title, positions 1 to 3
        // are family slots 1 to 3, and position 4 is the SOS title, so position 5 is SOS slot 1.
        boolean family = pos < familyRows;
        // Title rows show only this label; content rows get the slot number appended to it below.
        holder.name.setText(family ? R.string.dev_family_num : R.string.dev_sos_num);
        if (type == 1) {
            // Slots start at 1 because the title occupies the first row of each section, hence the
            // slot - 1 list index.
            int slot = family ? pos : pos - familyRows;
            String num = (family ? familyBean.list : sosBean.list).get(slot - 1);
            holder.name.append(String.valueOf(slot));
            // An empty stored number displays the "unset" text instead of a blank.
            holder.type.setText("".equals(num) ? context.getString(R.string.dev_num_unset) : num);
        }
        return convertView;
    }

    /**
     * Only name and type are assigned in getView; image and address stay null.
     */
    static class ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView type;
        public TextView address;
    }
}
