/*
 * Shows turn markers on the navigation map as one overlay, whose single instance is reached
 * through b(). The list method clears the overlay. For each point it packs the coordinates and two
 * icon resource ids into a reused Bundle and hands it to the single-point method, which draws a
 * marker bitmap and adds the item. A point whose bitmap cannot be drawn is dropped without error,
 * and c() clears every marker.
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.walknavi.c_2;
import com.baidu.platform.comapi.walknavi.f.a.c;
import com.dorravik.wemapnew.R;

public class a extends ItemizedOverlay {
    /**
     * These fields hold the views from the most recent drawMarkerIcon call; each call replaces
     * them.
     */
    private ImageView upIcon;
    private ImageView downIcon;
    private Context context;
    private View markerView;

    /**
     * Holder idiom: the JVM initializes Holder, and so builds the instance, on the first call to
     * b(), and class initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        static final a INSTANCE = new a();
    }

    public static a b() {
        return Holder.INSTANCE;
    }


    /**
     * Passes null as the default marker, so every item added here carries its own icon in
     * MarkerOptions.
     */
    private a() {
        super(null, c_2.a().t().a());
    }

    /**
     * 从地图移除覆盖物
     */
    public void  c(){
        removeAll();
    }


    /**
     * 添加Marker到地图，更新地图，在地图显示
     * 只有转向类型有效的点才会添加Marker
     */
    public void a(Context activityContext,int[] data,int[] addData, int[] typeData) {
        // The context is cast to Activity while drawing, so a non-Activity context makes every
        // draw fail and no marker is added.
        context = activityContext;
        Bundle b = new Bundle();
        // Clearing first makes each call replace the previous set of markers instead of adding to
        // it.
        removeAll();

        // addData and typeData must be at least as long as data, or indexing throws. One Bundle is
        // reused, but all four keys are rewritten before each point is added.
        for (int i = 0; i < data.length; i++) {
            // The ints widen to double: data gives longitude under "x" and addData gives latitude
            // under "y".
            b.putDouble("x",data[i]);
            b.putDouble("y", addData[i]);

            //资源图片的所有Id，根据type值指派到不同的Id上
            if(typeData[i] < RouteGuideKind.values().length){
                // The first two entries of the returned array become the upper and lower icon
                // resources.
                int[] resIds = c.a(RouteGuideKind.values()[typeData[i]]);
                b.putInt("upResId", resIds[0]);
                b.putInt("downResId", resIds[1]);

                a(context,b);
            }



        }

    }


    /**
     * 添加覆盖物（layoutmarker）
     */
    public void a(Context context, Bundle options) {
        double lng = options.getDouble("x");
        double lat = options.getDouble("y");

        int upResId = options.getInt("upResId");    //上面图标资源id
        int downResId = options.getInt("downResId");
        // LatLng takes latitude first, so "y" is passed before "x".
        LatLng l = new LatLng(lat, lng);
        MarkerOptions myMarkerOptions = new MarkerOptions();
        BitmapDescriptor bd = drawMarkerIcon(context, upResId,downResId);
        // A null descriptor means drawing failed, and the point is skipped rather than added
        // without an icon.
        if (bd != null) {
            myMarkerOptions.icon(bd);
            myMarkerOptions.position(l);
            addItem(myMarkerOptions);
        }
    }




    /**
     * 将布局绘制成位图，作为Marker图标；失败时返回null
     */
    private  BitmapDescriptor drawMarkerIcon(Context context, int upResId,int downResId) {
        BitmapDescriptor bmd = null;
        try {
            // If the context is not an Activity, a ClassCastException is thrown here, and the
            // catch turns it into a null result.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            markerView = inflater.inflate(R.layout.activity_device_follow, null);
            upIcon = (ImageView) markerView.findViewById(R.string.about_website);
            upIcon.setImageResource(upResId);
            downIcon = (ImageView) markerView.findViewById(R.string.about_name);
            downIcon.setImageResource(downResId);
            // The view is drawn off screen. Measuring with UNSPECIFIED specs lets it take its
            // natural size, layout applies that size, and only then can the drawing cache give a
            // bitmap of it.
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
