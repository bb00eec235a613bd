/*
 * Replays a recorded device track on a Baidu map. onCreate takes the record list from
 * DeviceTrackActivity's static field and picks a start point. drawPolyLine then turns each record
 * with usable coordinates into a Baidu-frame LatLng, using stored Baidu coordinates when loc_way
 * is "3" and converted GPS otherwise, and adds point markers, a green route and a flat moving
 * marker. moveLooper runs a background thread that walks that marker along each segment in small
 * steps, posting every map and seek bar change to the main thread and sleeping TIME_INTERVAL
 * between steps, a delay the speed seek bar rewrites. onDestroy nulls mMapView, which both the
 * thread and its posted tasks check before touching the map.
 */
package com.dorravik.wemap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorravik.wemap.bean.TrackBean;
import com.dorravik.wemap.tools.MapUtil;
import com.dorravik.wemapnew.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 轨迹回放
 */
public class TrackMapActivity extends BaseActivity  implements BaiduMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener{
	
		//头部
		@ViewInject(id=R.id.actionbar_title)
		TextView mBarTitle;
		@ViewInject(id=R.id.actionbar_action,click="onClickAction")
		TextView mBarAction;
		@ViewInject(id=R.id.actionbar_home,click="onClickHome")
		ImageView mBarHome;
		//地图
		@ViewInject(id=R.id.map)
		MapView mMapView;
		@ViewInject(id=R.id.seekbar)
		SeekBar progressSeekBar;
		@ViewInject(id=R.id.seekbar1)
		SeekBar speedSeekBar;
		
        private MapUtil mMapUtil;  
    	private BaiduMap mBaiduMap;    
    	private OverlayManager overlayMgr;   	
    	/**
    	 * Filled only by showDeviceMarker and handed to its OverlayManager through
    	 * getOverlayOptions.
    	 */
    	private List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
    	/**
    	 * Baidu-frame points gathered by showDeviceMarker and drawn by drawLine; appended to, not
    	 * reset, on each call.
    	 */
    	List<LatLng> points = new ArrayList<LatLng>(); 
    	/**
    	 * One converter is reused, so each conversion sets the source type and the coordinate
    	 * before convert(); calls must not interleave.
    	 */
    	CoordinateConverter converter = new CoordinateConverter();
    	
    	public List<TrackBean> trackList = null;
    	
    	/**
    	 * Route replayed by moveLooper: each usable record in order, followed by startLatLng
    	 * again, so the list ends where it began.
    	 */
    	List<LatLng> polylines = new ArrayList<LatLng>();  
    
    	/**
    	 * Length of one animation step in degrees, measured along the segment; getXMoveDistance
    	 * turns it into a latitude step.
    	 */
    	private static final double DISTANCE = 0.00002;  
    	LatLng startLatLng = null;
    	Handler tHandler = null;
    	/**
    	 * Point count of polylines for the current pass, written by the replay thread and read by
    	 * the progress update.
    	 */
    	int size = 1;
    

    	  /**
    	   * Green route overlay; getAngle(int) reads its points.
    	   */
    	  private Polyline mPolyline;  
    	  /**
    	   * Flat marker moved and rotated during replay, created by drawPolyLine.
    	   */
    	  private Marker mMoveMarker;  
    	  private Handler mHandler;  
    	  /**
    	   * Delay in ms between animation steps, static and changed by speedSeekBar.
    	   */
    	  private static int TIME_INTERVAL = 20 ; 
    	  /**
    	   * Index of the segment being replayed; a field rather than a loop local because the
    	   * anonymous runnables read it when they run.
    	   */
    	  int i=0;
    	
    	/**
    	 * Holds the options returned by the latest mMapUtil.addMarker call.
    	 */
    	MarkerOptions markerOptions = null; 
	
    	 protected void onCreate(Bundle savedInstanceState) {
    	      super.onCreate(savedInstanceState);
    	      setContentView(R.layout.track_map);
    	      FinalActivity.initInjectedView(this);   
    	      
    	      mBarTitle.setText(R.string.track_query);
    	      
    	      // The records come from DeviceTrackActivity's static field, not the Intent, so that
    	      // list must be filled and non-empty before this screen opens.
    	      trackList = DeviceTrackActivity.trackList;
    	      
    	      findStartPoint();
    	    
    	      // Only speedSeekBar sets the speed; progressSeekBar just shows replay progress.
    	      speedSeekBar.setOnSeekBarChangeListener(this);
  		    
    	      mMapUtil = MapUtil.getDefault(this);
    		  mBaiduMap = mMapView.getMap();
              mBaiduMap.setMyLocationEnabled(true);
              
              mBaiduMap.setOnMarkerClickListener(this); 
              mBaiduMap.getUiSettings().setCompassEnabled(false);
              mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);        // 禁止旋转
              
	        	  // Must run before moveLooper, which reads polylines and mMoveMarker, and before the
	        	  // map is centred on startLatLng, which it settles.
	        	  drawPolyLine();
              MapStatus.Builder builder = new MapStatus.Builder();		        
		    	  builder.target(startLatLng);
		    	  builder.zoom(19f);	
		    	  mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));			    	 
		    	  // Created before moveLooper because the replay thread posts to it at once.
		    	  mHandler = new Handler(Looper.getMainLooper());
	        	  moveLooper();
              mMapView.showZoomControls(false);
    			
    	  }
    	 
    	 /**
    	  * Reads only the first record to find the point the map centres on at start (drawPolyLine
    	  * takes the first usable one when this one has none); trackList must not be empty.
    	  */
    	 private void findStartPoint(){
    		 TrackBean track = trackList.get(0);
    		 double lon = 0.0,lat = 0.0;
    		 String lonlat = track.lonlat;
    		 // Rejects a missing or leading comma; startLatLng then stays null.
    		 if(lonlat==null || lonlat.indexOf(",")<=0){
    			 return;
    		 }
 			 // lonlat holds longitude first, then latitude; LatLng takes them in the reverse
 			 // order.
 			 lon = Double.parseDouble(lonlat.split(",")[0]);
 			 lat = Double.parseDouble(lonlat.split(",")[1]);
 			
 			 LatLng desLatLng = null;		
 			 String bdlonlat = track.bd_lonlat;		
 			  // A 0,0 pair counts as no fix, leaving desLatLng null.
 			  if("3".equals(track.loc_way)){
 					//百度
 					if(bdlonlat!=null && bdlonlat.indexOf(",")>0){
 						double bd_lon = Double.parseDouble(bdlonlat.split(",")[0]);
 						double bd_lat = Double.parseDouble(bdlonlat.split(",")[1]);
 						if(!(bd_lon==0&&bd_lat==0)){
 							desLatLng = new LatLng(bd_lat,bd_lon);
 						}				
 					}				
 				}else{
 					//GPS
 					if(lonlat!=null && lonlat.indexOf(",")>0){
 						if(!(lon==0&&lat==0)){
 							LatLng sourceLatLng = new LatLng(lat,lon);
 						    // from and coord must both be set on the shared converter before
 						    // convert.
 						    converter.from(CoordinateConverter.CoordType.GPS);  
 						    converter.coord(sourceLatLng);  
 						    desLatLng = converter.convert(); 
 						}				
 					}				
 				}
 			  startLatLng = desLatLng;
    	 }
    	 
    	 /**
    	  * Public because the home icon's injected click attribute binds to it by name.
    	  */
    	 public void onClickHome(View v) {
    		 finish();
   		 }
    	 
		/**
		 * Rebuilds polylines from trackList and draws the route; a record is skipped when its
		 * lonlat is malformed, when a loc_way "3" record lacks a nonzero bd_lonlat, or when its
		 * GPS pair is 0,0.
		 */
		private void drawPolyLine() {  
		        
	        polylines.clear();  
	      //经纬度
	        for(int i=0;i<trackList.size();i++){  
	        	TrackBean track = trackList.get(i);
	        	double lon = 0.0,lat = 0.0;
	        	String lonlat = track.lonlat;
	   		    if(lonlat==null || lonlat.indexOf(",")<=0){
	   		    	continue;
	   		    }
				lon = Double.parseDouble(lonlat.split(",")[0]);
				lat = Double.parseDouble(lonlat.split(",")[1]);
	   		 
			    LatLng desLatLng = null;		
			    String bdlonlat = track.bd_lonlat;		
				if("3".equals(track.loc_way)){
					//百度
					if(bdlonlat!=null && bdlonlat.indexOf(",")>0){
						double bd_lon = Double.parseDouble(bdlonlat.split(",")[0]);
						double bd_lat = Double.parseDouble(bdlonlat.split(",")[1]);
						if(!(bd_lon==0&&bd_lat==0)){
							desLatLng = new LatLng(bd_lat,bd_lon);
						}else{
							continue;
						}
					}else{
						continue;
					}
					
				}else{
					//GPS
					if(lonlat!=null && lonlat.indexOf(",")>0){
						if(!(lon==0&&lat==0)){
							LatLng sourceLatLng = new LatLng(lat,lon);
						    converter.from(CoordinateConverter.CoordType.GPS);  
						    converter.coord(sourceLatLng);  
						    desLatLng = converter.convert(); 
						}else{
							continue;
						}						
					}					
				}
				
				// The first usable point is the start when findStartPoint found none in record 0.
				if(startLatLng==null){
					startLatLng = desLatLng;
				}		        
		        
		        polylines.add(desLatLng);
		        // Icons go by record index, not by point index, so a skipped first or last record
		        // leaves the route without a start or end icon.
		        if(i==0){
		        	markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.start_marker);	
		        }else if(i==(trackList.size()-1)){
		        	markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.end_marker);		
		        }else{
		           markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.rect_location);	
		        }
	            
	        } 
	        // Closing the route on startLatLng also gives two points when only one record is
	        // usable, which getAngle(0) below needs; moveLooper stops before this closing segment.
	        polylines.add(startLatLng);
	        
	        OverlayOptions polyLineOptions = new PolylineOptions()  
	                .points(polylines).width(10).color(Color.GREEN);  
	        mPolyline = (Polyline) mBaiduMap.addOverlay(polyLineOptions);  
	        // Anchor 0.5,0.5 keeps the icon centred on its point so it turns in place as the
	        // rotation changes.
	        final OverlayOptions mMoveMarkerOption = new MarkerOptions() 
	               .flat(true)  
	               .anchor(0.5f, 0.5f)  
	               .icon(BitmapDescriptorFactory.fromResource(R.drawable.fx))  
	               .position(polylines.get(0))  
	               .rotate((float) getAngle(0));  
	        mMoveMarker = (Marker) mBaiduMap.addOverlay(mMoveMarkerOption);  

	    }  
		
		/**
		 * Heading of the drawn segment from startIndex to startIndex+1; throws when startIndex is
		 * the last point.
		 */
		private double getAngle(int startIndex) {  
		    if ((startIndex + 1) >= mPolyline.getPoints().size()) {  
		        throw new RuntimeException("index out of bonds");  
		    }  
		    LatLng startPoint = mPolyline.getPoints().get(startIndex);  
		    LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);  
		    return getAngle(startPoint, endPoint);  
		}
		/**
		 * Converts a segment to a marker rotation in degrees: straight north is 0 and straight
		 * south 180; otherwise atan of the slope minus 90, plus 180 when latitude falls under a
		 * positive slope or rises under a negative one. Example: slope 1 north-east gives 45-90 =
		 * -45, slope 1 south-west gives 45+180-90 = 135.
		 */
		private double getAngle(LatLng fromPoint, LatLng toPoint) {  
		    double slope = getSlope(fromPoint, toPoint);  
		    if (slope == Double.MAX_VALUE) {  
		        if (toPoint.latitude > fromPoint.latitude) {  
		            return 0;  
		        } else {  
		            return 180;  
		        }  
		    }  
		    float deltAngle = 0;  
		    if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {  
		        deltAngle = 180;  
		    }  
		    double radio = Math.atan(slope);  
		    return 180 * (radio / Math.PI) + deltAngle - 90;  
		}  
		/**
		 * Intercept b of lat = slope·lon + b through point; moveLooper solves this for longitude
		 * at each stepped latitude.
		 */
		private double getInterception(double slope, LatLng point) {  
		    return point.latitude - slope * point.longitude;  
		}  
		/**
		 * Slope in latitude per longitude; equal longitudes, identical points included, return
		 * Double.MAX_VALUE, a value the callers test for as a vertical segment.
		 */
		private double getSlope(LatLng fromPoint, LatLng toPoint) {  
		    if (toPoint.longitude == fromPoint.longitude) {  
		        return Double.MAX_VALUE;  
		    }  
		    return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));  
		  
		}  
		/**
		 * Latitude change per step so that each step covers DISTANCE along the line:
		 * DISTANCE·|slope|/√(1+slope²). Slope 1 gives about 0.0000141 degrees; a vertical segment
		 * steps the full DISTANCE.
		 */
		private double getXMoveDistance(double slope) {  
		    // A west-east segment (slope 0) has no latitude to walk: one step takes it to its end.
		    if (slope == Double.MAX_VALUE || slope == 0) {  
		        return DISTANCE;  
		    }  
		    return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));  
		}  
		public void moveLooper(){
			
			// Replays the route from the start on each pass until the screen is destroyed; step
			// moves are posted to the main thread.
			new Thread() {  
		        public void run() { 
		        // mMapView is checked only between passes; mid-pass, each posted task checks it
		        // again before touching the map.
		        while (mMapView != null) {
		        	size = polylines.size();
		        	i=0;
			        // Stops at size-2 so the closing segment back to startLatLng is not replayed:
			        // with four usable records size is 5 and segments 0-1, 1-2 and 2-3 are walked.
			        for (; i < size - 2; i++) {
			            final LatLng startPoint = polylines.get(i);  
			            final LatLng endPoint = polylines.get(i + 1);  
			            // Snaps the marker to the segment start, turns it toward the end and opens
			            // the info window; tasks on the main-looper handler run in post order, so
			            // this precedes the step moves below.
			            mHandler.post(new Runnable() { 
			            	
			                @Override  
			                public void run() {  
			                	if(mMapView!=null){
			                		mMoveMarker.setPosition(startPoint);  
			                		mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));  
			                		TrackBean track = trackList.get(i);
			                		showInfoWindow(track,startPoint);
				                	
			                	}
			                }  
			            });  
			            double slope = getSlope(startPoint, endPoint);  
			            
			            // True for a southbound segment; the step sign follows it so j always
			            // moves from the start latitude toward the end latitude.
			            boolean isReverse = (startPoint.latitude > endPoint.latitude);  
			                  
			            double intercept = getInterception(slope, startPoint);  
			            double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);  
			                  
			            // The XOR keeps going while j ≤ end latitude northbound, or j > end
			            // latitude southbound. Example: a northbound vertical segment from 0.0 to
			            // 0.0001 visits about six latitudes, 0.00002 apart.
			            for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {  
			                   LatLng latLng;  
			                   if (slope == Double.MAX_VALUE) {  
			                         latLng = new LatLng(j, startPoint.longitude);  
			                   } else if (slope == 0) {
			                         latLng = endPoint;
			                   } else {  
			                         // Longitude from the line equation, lon = (lat - b) / slope.
			                         latLng = new LatLng(j, (j - intercept) / slope);  
			                   }  
			                   final LatLng finalLatLng = latLng;  
			                   mHandler.post(new Runnable() { 
			                	
			                         @Override 
			                         public void run() { 
			                        	 if(mMapView!=null){
			                            mMoveMarker.setPosition(finalLatLng);   
			                        	 }
			                         }  
			                   });  
			                   // Sleeping paces the animation, so a segment of n steps takes about
			                   // n × TIME_INTERVAL ms; a changed speed applies from the next step.
			                   try { 
			                         Thread.sleep(TIME_INTERVAL); 
			                   } catch (InterruptedException e) {  
			                         e.printStackTrace();  
			                   }  
			            }           
			            mHandler.post(new Runnable() { 
			            	
			                @Override  
			                public void run() {   
			                	// Integer percent from i and size, e.g. i 2 and size 5 give 40.
			                	progressSeekBar.setProgress(i*100/size);
			                }  
			            });
			        }
		        }  
		        }  
		    }.start(); 
		}
		
        /**
         * Shows the whole track at once without animation: marks each usable record by the same
         * skip rules as drawPolyLine, draws the blue line through them, hands all marker options
         * to an OverlayManager and fits the view to them.
         */
        private void showDeviceMarker(){
        	if(trackList==null || trackList.size()<=0){
        		return;
        	}
        	
        	mMapUtil = MapUtil.getDefault(this);	
			LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
			
		    for(int i=0;i<trackList.size();i++){
			double lon = 0.0,lat = 0.0;
			TrackBean track = trackList.get(i);
			String lonlat = track.lonlat;
		    if(lonlat==null || lonlat.indexOf(",")<=0){
		    	continue;
		    }
			lon = Double.parseDouble(lonlat.split(",")[0]);
			lat = Double.parseDouble(lonlat.split(",")[1]);
		    
		    LatLng desLatLng = null;		
			String bdlonlat = track.bd_lonlat;		
			if("3".equals(track.loc_way)){
				//百度
				if(bdlonlat!=null && bdlonlat.indexOf(",")>0){
					double bd_lon = Double.parseDouble(bdlonlat.split(",")[0]);
					double bd_lat = Double.parseDouble(bdlonlat.split(",")[1]);
					if(!(bd_lon==0&&bd_lat==0)){
						desLatLng = new LatLng(bd_lat,bd_lon);
					}else{
						continue;
					}
				}else{
					continue;
				}
				
			}else{
				//GPS
				if(lonlat!=null && lonlat.indexOf(",")>0){
					if(!(lon==0&&lat==0)){
						LatLng sourceLatLng = new LatLng(lat,lon);
					    converter.from(CoordinateConverter.CoordType.GPS);  
					    converter.coord(sourceLatLng);  
					    desLatLng = converter.convert(); 
					}else{
						continue;
					}						
				}					
			}
			points.add(desLatLng);
		    mBuilder.include(desLatLng);
		    if(i==0){
		    	markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.start_marker);	
		    }else if(i==(trackList.size()-1)){
            	markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.end_marker);		
            }else{
               markerOptions = mMapUtil.addMarker(desLatLng,mBaiduMap,R.drawable.rect_location);	
            }
		    Bundle bundle = new Bundle();
	        bundle.putSerializable("track",track);
	        // The record rides in the marker's extras under "track" so it can be read back from
	        // the marker.
	        markerOptions.extraInfo(bundle);
		    overlayOptions.add(markerOptions);
        	}
		    if(points!=null && points.size()>0){
				drawLine();
		    }
	    	// The manager draws overlayOptions as a group; its click callbacks return false.
	    	overlayMgr = new OverlayManager(mBaiduMap) {				
				@Override
				public List<OverlayOptions> getOverlayOptions() {				
					return overlayOptions;
				}				
				@Override
				public boolean onPolylineClick(Polyline polyline) {				
					return false;
				}				
				@Override
				public boolean onMarkerClick(final Marker marker) {
					
					return false;
				}
				
			};
			
			overlayMgr.addToMap();
			// Fits the camera to the added overlays; the zoom-only status below is applied after
			// it.
			overlayMgr.zoomToSpan();
			
			MapStatus mMapStatus = new MapStatus.Builder()  
			.zoom(16)        
			.build();  
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);   
			mBaiduMap.setMapStatus(u);
        	
        }
        
   /**
    * Builds HTML lines: sort, speed in km/h, location method (1 → GPS, 3 → WIFI, anything else the
    * LBS label), raw lonlat and a start-end time range; a null track shows the loc_over text.
    * track.times must hold at least two comma-separated epoch-millisecond values and loc_way must
    * be non-null.
    */
   public void showInfoWindow(TrackBean track, LatLng ll) {		
		//弹出详情框架
		View view = getLayoutInflater().inflate(R.layout.infowindow_alert, null);		
		TextView textView = (TextView)view.findViewById(R.id.device_location);
		ImageView img_navigation = (ImageView)view.findViewById(R.id.img_navigation);
		img_navigation.setVisibility(View.GONE);
		
		if(track!=null){
		   String[] times = track.times.split(",");
		   StringBuffer content = new StringBuffer();
		   content.append("sort:"+track.sort);
		   content.append("<br/>");
		   content.append(new StringBuilder(getString(R.string.speed)).append(track.speed).append("km/h").toString());
		   content.append("<br/>");
		   content.append(new StringBuilder(getString(R.string.loc_way)).append("1".equals(track.loc_way)?"GPS":(track.loc_way.equals("3")?"WIFI":getString(R.string.loc_lbs))).toString());
		   content.append("<br/>");
		   content.append(getString(R.string.device_lonlat,track.lonlat));
		   content.append("<br/>");
		   content.append(getString(R.string.stop_time,timeToString(Long.parseLong(times[0]==null?"0":times[0])),timeToString(Long.parseLong(times[1]==null?"0":times[1]))));
		   textView.setText(Html.fromHtml(content.toString()));
		}else{
			textView.setText(R.string.loc_over);
		}
		
		// -10 is the window's vertical offset from ll.
		InfoWindow mInfoWindow = new InfoWindow(view,ll,-10);
		mBaiduMap.showInfoWindow(mInfoWindow);
 }
   
   /**
    * Draws points as one light-blue line of width 9; fewer than two points draw nothing.
    */
   public void drawLine(){
		if(points==null || points.size()<2){
			return;
		}
		PolylineOptions ooPolyline = new PolylineOptions().width(9).color(Color.rgb(63,204,248)).points(points);
		mBaiduMap.addOverlay(ooPolyline);
    	}
   
   /**
    * Formats epoch milliseconds as year-month-day hour:minute in the device's default time zone,
    * with a new formatter per call.
    */
   public String timeToString(long time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		date.setTime(time);
		return formatter.format(date);
		}
   
   /**
    * Plain-text form of the info window without sort and lonlat: the HTML is parsed and turned
    * back into a string, so each <br/> becomes a line break; the same times precondition holds.
    */
   public String initSnippet(TrackBean track){
		if(track==null){
			return getString(R.string.loc_over);
		}
		String[] times = track.times.split(",");
		
		String snippet;
		StringBuffer content = new StringBuffer();
		
		content.append(new StringBuilder(getString(R.string.speed)).append(track.speed).append("km/h").toString());
		content.append("<br/>");
		content.append(new StringBuilder(getString(R.string.loc_way)).append(track.loc_way.equals("1")?"GPS":(track.loc_way.equals("3")?"WIFI":getString(R.string.loc_lbs))).toString());
		
		
		content.append("<br/>");
		content.append(getString(R.string.stop_time,timeToString(Long.parseLong(times[0])),timeToString(Long.parseLong(times[1]))));
		
		snippet = Html.fromHtml(content.toString()).toString();
		
		return snippet;
  }


	    
	    @Override
	    protected void onResume() {
	      super.onResume();
	      // Keeps the map view's lifecycle in step with the activity's.
	      mMapView.onResume();
	    }


	    @Override
	    protected void onPause() {
	      // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
	      mMapView.onPause();
	      super.onPause();
	    }


	    @Override
	    public void onDestroy() {
	      // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
	      mMapView.onDestroy();
	      // Nulling the view is the stop signal for the replay thread and its pending tasks.
	      mMapView = null;
	      super.onDestroy();
	    }


	    @Override
	    public void onLowMemory() {
	      super.onLowMemory();

	    }


	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	    }


		@Override
		public boolean onMarkerClick(Marker marker) {
			// Forwards only once showDeviceMarker has built the manager.
			if (overlayMgr != null) overlayMgr.onMarkerClick(marker);	
			return false;
		}


		/**
		 * Maps progress p to a delay of 100-p ms, only when that exceeds 5: p 30 gives 70 ms,
		 * while p 95 or more keeps the previous delay.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if((100-progress)>5){
				TIME_INTERVAL = 100-progress;
			}			
		}


		/**
		 * Only value changes matter; touch start and end need no handling.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}


		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	    
}
