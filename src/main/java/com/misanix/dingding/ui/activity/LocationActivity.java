/*
 * Shows a map centred on coordinates passed in the intent, with a marker there. When a position is
 * known, it also shows the user's own location. After a short delay it opens an info popup at the
 * bottom, built from the "data" record in the intent. onDestroy releases the popup, icon, location
 * layer and map view; any of these may be null, because initMap can return early.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.ui.view.MapInfoPopWinow;

public class LocationActivity extends NavBarActivity {

    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor imgIcon;
    private MapInfoPopWinow pop;
    private RelativeLayout root;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
        setBackVisible(true);
        initMap();
    }

    public void initMap() {
        Intent intent=getIntent();
        String title=intent.getStringExtra("name");
        setMyTitle(title);
        double[] latlng=intent.getDoubleArrayExtra("latlng");
        // Without coordinates the method stops here. mapView, baiduMap and imgIcon stay null,
        // which is why onDestroy checks each one.
        if(latlng==null)return;

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap=mapView.getMap();
        imgIcon=BitmapDescriptorFactory.fromResource(R.mipmap.dz);
        if(!Data.location().isNoLocation()) {
            baiduMap.setMyLocationEnabled(true);
            // FOLLOWING mode keeps the view on the user's position as it is updated. false turns
            // off the direction arrow, and null keeps the default location icon.
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, null);
            baiduMap.setMyLocationConfigeration(config);
            BDLocation bl=Data.location().getMyPos();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bl.getRadius())// 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(bl.getLatitude())
                    .longitude(bl.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
        }

        // Index 0 is taken as latitude and index 1 as longitude. Zoom level 13 frames the marker.
        LatLng point=new LatLng(latlng[0],latlng[1]);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 13));

        MarkerOptions marker = new MarkerOptions().position(point).icon(imgIcon).zIndex(1).draggable(false);
        marker.animateType(MarkerOptions.MarkerAnimateType.grow);
        baiduMap.addOverlay(marker);

        root=(RelativeLayout)findViewById(R.id.root);
        // The popup is anchored to root, so it is deferred 100 ms to let the window attach.
        // Skipping it when finishing avoids showing a popup on a closing activity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!isFinishing()) {
                    JxInfoData data=(JxInfoData)getIntent().getParcelableExtra("data");
                    pop = new MapInfoPopWinow(LocationActivity.this, data, null, false);
                    pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
                }
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity goes away would leak its window, so it is
        // dismissed first.
        if(pop!=null)pop.dismiss();
        if(imgIcon != null) {
            imgIcon.recycle();
        }

        if(baiduMap!=null)baiduMap.setMyLocationEnabled(false);
        if(mapView!=null)mapView.onDestroy();
        mapView=null;

        super.onDestroy();
    }
}
