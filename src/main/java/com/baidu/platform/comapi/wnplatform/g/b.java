/*
 * Shows numbered route-point markers on the navigation map as one overlay, whose single instance
 * is reached through b(). The list method clears the overlay and, for each point, fills a reused
 * Bundle with longitude, latitude and an index. addMarker then draws a labelled bitmap and adds
 * the item. Points whose bitmap cannot be drawn are left out without error.
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.wnplatform.a_2;
import com.dorravik.wemapnew.R;

public class b extends ItemizedOverlay {
    private TextView label;
    private ImageView icon;
    private Context context;
    private  View markerView;

    /**
     * Holder idiom: the instance is created on the first call to b(), once, under the JVM's class
     * initialization rules.
     */
    private static class Holder {
        static final b INSTANCE = new b();
    }

    public static b b() {
        return Holder.INSTANCE;
    }


    /**
     * Passes null as the default marker, so each item carries its own icon.
     */
    private b() {
        super(null, c_2.a().t().a());
    }



    /**
     * 添加Marker到地图，更新地图，在地图显示
     */
    public void a(Context activityContext,int[] data,int[] addData, int[] typeData) {
        // The context must be an Activity for drawing to succeed; otherwise every point is
        // skipped.
        context = activityContext;
        Bundle b = new Bundle();
        // Clearing first means each call replaces the earlier markers.
        removeAll();

        // addData and typeData must be at least as long as data. data gives longitude, addData
        // latitude and typeData the index shown on the marker. All three keys are rewritten on
        // every pass, so reusing the Bundle carries nothing over.
        for (int i = 0; i < data.length; i++) {
            b.putDouble("x",data[i]);
            b.putDouble("y", addData[i]);
            b.putInt("index", typeData[i]);
            addMarker(context, b);
        }
    }


    /**
     * 添加覆盖物
     */
    private  void addMarker(Context context, Bundle options) {
        double lng = options.getDouble("x");
        double lat = options.getDouble("y");
        int index = options.getInt("index");
        com.baidu.platform.comapi.wnplatform.c.a.a("tag", "addItem:lng:"+ lng + "lat:" + lat + "index:" + index);
        // LatLng takes latitude first, so "y" comes before "x".
        LatLng l = new LatLng(lat, lng);
        MarkerOptions myMarkerOptions = new MarkerOptions();
        BitmapDescriptor bd = drawMarkerIcon(context, index);
        // A null descriptor means drawing failed, and that point is dropped.
        if (bd != null) {
            myMarkerOptions.icon(bd);
            myMarkerOptions.position(l);
            addItem(myMarkerOptions);
        }
    }


    /**
     * 将布局绘制成位图，作为Marker图标；失败时返回null
     */
    private BitmapDescriptor drawMarkerIcon(Context context, int index){
        BitmapDescriptor bmd = null;
        try {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            markerView = inflater.inflate(R.layout.activity_device_detail, null);
            label = (TextView) markerView.findViewById(R.string.about_phone);
            icon = (ImageView) markerView.findViewById(R.string.directions);

            // When a_2.a().c() returns 2 the label shows the point's index, so index 3 shows "3".
            // Any other value gives every marker the same fixed one-character label.
            if (a_2.a().c() == 2) {
                label.setText(index+"");
            } else {
                label.setText("途");
            }
            // Measuring with UNSPECIFIED specs gives the view its natural size, layout applies it,
            // and the drawing cache then gives the bitmap. A failure anywhere in the try returns
            // null.
            markerView.setDrawingCacheEnabled(true);
            markerView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight());
            markerView.buildDrawingCache();
            Bitmap bitmap = markerView.getDrawingCache();
            bmd = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
            bmd = null;
        }
        return bmd;
    }

}
