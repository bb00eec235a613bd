/*
 * Shows one device as the only marker on a Google map, and turns elapsed time into display text.
 * showDeviceToGoogleMarker clears the map and parses the device's "lng,lat" text. It passes the
 * pair through GpsCorrect.transform and adds a car marker titled with the nickname, with the
 * device id as its snippet. It then centres the camera on the marker at zoom 18. timeToString
 * turns a past epoch-millisecond time into a localized "ago" string from string resources, using
 * the stored Context.
 */
package com.dorravik.wemap.tools;

import android.content.Context;

import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemapnew.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Google地图 Marker管理工具类
 */
public class GoogleMarkerManager {

    GoogleMap mGoogleMap;
    Context context;
    GoogleMarkerManager googleMarkerMgr = null;
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public GoogleMarkerManager(Context context, GoogleMap mGoogleMap) {
        this.context = context;
        this.mGoogleMap = mGoogleMap;
    }

    public void showDeviceToGoogleMarker(DeviceBean deviceBean) {
        if (deviceBean == null)
            return;

        if (mGoogleMap == null)
            return;

        LatLng latLng;
        // The map is cleared before the location is checked, so a device with a missing or zero
        // location still leaves the map empty.
        mGoogleMap.clear();

        String lonlat = deviceBean.location.lonlat;
        // indexOf <= 0 rejects text with no comma and text that starts with a comma, since neither
        // has a longitude before the comma.
        if (lonlat == null || lonlat.indexOf(",") <= 0) {
            return;
        }

        // The text is longitude first: "116.4,39.9" gives lng 116.4 and lat 39.9. A part that is
        // not a number makes parseDouble throw NumberFormatException.
        double lng = Double.parseDouble(deviceBean.location.lonlat.split(",")[0]);
        double lat = Double.parseDouble(deviceBean.location.lonlat.split(",")[1]);

        // A 0,0 pair counts as no fix and draws nothing.
        if (lng == 0 && lat == 0) {
            return;
        }

        // transform takes latitude then longitude, and its result is read back in the same order.
        double[] corrected = GpsCorrect.transform(lat, lng);
        latLng = new LatLng(corrected[0], corrected[1]);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.device_car);
        mGoogleMap.addMarker(new MarkerOptions()
                .title(deviceBean.nick_name)
                .icon(bitmap)
                .position(latLng)
                .snippet(
                        deviceBean.device_id
                ));

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
        mGoogleMap.moveCamera(cameraUpdate);
    }

    public String timeToString(long time) {

        String r;
        long disTime;

        Date date = new Date();
        disTime = date.getTime() - time;
        // Anything up to two minutes old counts as just now, including a time in the future, which
        // gives a negative difference.
        if (disTime <= (2 * 60 * 1000)) {
            r = context.getString(R.string.just);
        } else if (disTime < (60 * 60 * 1000)) {
            int minutes = (int) (disTime / (60 * 1000));
            r = context.getString(R.string.minutes_ago, minutes);
        } else if (disTime < (24 * 60 * 60 * 1000)) {
            int hourTemp = (int) (disTime / (60 * 60 * 1000));
            // Example: 5,400,000 ms (90 minutes) gives hourTemp 1 and minutesTemp 30. hourTemp is
            // below 24, so the int product stays under 86,400,000 and cannot overflow.
            int minutesTemp = (int) ((disTime - (hourTemp * (60 * 60 * 1000))) / (60 * 1000));
            r = context.getString(R.string.hour_ago, hourTemp, minutesTemp);
        } else {
            // The long constants keep the day arithmetic in long. For example, 26 hours 30 minutes
            // gives days 1, hourTemp 2 and minutesTemp 30.
            int days = (int) (disTime / (24 * 60 * 60 * 1000L));
            int hourTemp = (int) ((disTime - (days * (24 * 60 * 60 * 1000L))) / (60 * 60 * 1000));
            int minutesTemp = (int) ((disTime - (days * (24 * 60 * 60 * 1000L)) - (hourTemp * (60 * 60 * 1000))) / (60 * 1000));
            r = context.getString(R.string.day_ago, days, hourTemp, minutesTemp);
        }

        return r;
    }

}
