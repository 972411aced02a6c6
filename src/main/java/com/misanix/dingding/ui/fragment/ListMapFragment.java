/*
 * Draws map markers for a list of JxData items from one of three sources, "field", "trainer" or
 * "jiaxiao", and shows a detail popup for a tapped marker. setFrom stages a source and an optional
 * list and sets isChangeData. onResume then calls resetData, which either fetches the source's
 * list for the chosen city or redraws the held list through updateDatas and showMarks. Each
 * marker's zIndex is its index in jxs, and the click handler uses it to find the item whose detail
 * showPopInfo fetches. initMap centres the map on the user's location or on the geocoded chosen
 * city. onHiddenChanged forwards to onPause and onResume, so the fragment also works when toggled
 * by show and hide.
 */
package com.misanix.dingding.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.FieldInfoData;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.data.entity.JxInfoData;
import com.misanix.dingding.data.entity.TrainerInfoData;
import com.misanix.dingding.ui.view.MapInfoPopWinow;

import java.util.ArrayList;

/**
 * Holds the map, the shared marker icon, the geocoder, the item list and one reusable popup for
 * the lifetime of the view.
 */
public class ListMapFragment extends Fragment implements OnGetGeoCoderResultListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * One icon is shared by all normal markers. It is created in initMap and recycled in
     * onDestroy.
     */
    private BitmapDescriptor imgIcon;
    private GeoCoder search = null; // 搜索模块
    /**
     * Index i matches the zIndex of the i-th marker drawn by showMarks.
     */
    private ArrayList<JxData> jxs;
    /**
     * Starts empty, which matches none of the three sources, so resetData fetches nothing until
     * setFrom names one.
     */
    private String from="";
    /**
     * Set by setFrom and consumed once by onResume.
     */
    private boolean isChangeData = false;
    private boolean isMeCenter = false; //是否根据我页居中
    /**
     * Created from the first detail result and then reused for every later tap.
     */
    private MapInfoPopWinow popWin;
    public static ListMapFragment create(){
        ListMapFragment fragment = new ListMapFragment();
        return fragment;
    }
    /**
     * State only changes when the source differs or a list is passed in. A new source with a null
     * list drops jxs, so resetData fetches from the server on the next onResume. The markers of
     * the dropped list go with it, so none is left to tap while the new one loads.
     */
    public void setFrom(String from,ArrayList<? extends JxData> tmp){
        if(!from.equals(this.from) || tmp != null) {
            if (jxs != null) {
                jxs.clear();
                jxs = null;
                if (baiduMap != null) baiduMap.clear();
            }
            if(tmp != null) {
                // The caller's elements are copied into a new list, so a later jxs.clear() leaves
                // the caller's list untouched.
                jxs = new ArrayList<>();
                jxs.addAll(tmp);
            }
            this.isChangeData=true;
            this.from = from;
        }
    }
    public String getFrom(){return this.from;}
    public void setMeCenter(boolean isCenter){this.isMeCenter = isCenter;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map,null);
        initMap(v);
        return v;
    }
    /**
     * Removes every overlay and adds one non-draggable marker per item, using zIndex i so a tap
     * can be traced back to jxs. Unless isMeCenter is set, the map centres on the middle item:
     * with 5 items that is index 2, and with 4 items it is also index 2.
     */
    public void showMarks(){
        baiduMap.clear();
        if(jxs != null && jxs.size()>0) {
            for(int i=0;i<jxs.size();i++) {
                JxData data = jxs.get(i);
                LatLng lt = new LatLng(data.getLatlng()[0], data.getLatlng()[1]);
                MarkerOptions options = new MarkerOptions().position(lt).icon(imgIcon).zIndex(i).draggable(false);
                options.animateType(MarkerOptions.MarkerAnimateType.grow);
                baiduMap.addOverlay(options);
                if(i==jxs.size()/2 && !isMeCenter)mapStatus(data.getLatlng()[0], data.getLatlng()[1]);
            }
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The tapped marker gets a different icon; the popup's dismiss listener sets
                    // it back to dz.
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_location_icon));
                    float oldZoom = baiduMap.getMapStatus().zoom;
                    // Zooms in to at least 14 around the tapped marker. A zoom of 12 becomes 14,
                    // and 16 stays 16.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), oldZoom >= 14 ? oldZoom : 14));
                    // This lookup relies on jxs being unchanged since the markers were drawn.
                    // setFrom clears the map whenever it drops the list.
                    final JxData data = jxs.get(marker.getZIndex());
                    if(data != null) {
                        showPopInfo(marker,data);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Detail is fetched according to the current source. One popup is reused; a result arriving
     * while it is shown is not displayed, nor is a failed fetch, which brings no detail.
     */
    public void showPopInfo(final Marker marker,JxData data){
        // Each source uses its own detail call, but all three handle the result the same way.
        if(from.equals("field")){
            Data.http().filedInfo(getActivity(), data.getId(), true, new HttpHelper.FieldInfoResultListener() {
                @Override
                public void onResult(int code, FieldInfoData result) {
                    if(code != 1) return;
                    // The first result both builds the popup and is passed again through update
                    // below.
                    if(popWin == null){
                        popWin = new MapInfoPopWinow(getActivity(),result,from);
                    }
                    if(!popWin.isShowing()){
                        popWin.update(result,from);
                        popWin.showAtLocation(getView(), Gravity.BOTTOM,0,0);
                        // The dismiss listener is set on each showing, so it restores the icon of
                        // the marker that opened this popup.
                        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dz));
                            }
                        });
                    }
                }
            });
        }else if(from.equals("trainer")){
            Data.http().trainerInfo(getActivity(),data.getId(),true, new HttpHelper.TrainerInfoResultListener() {
                @Override
                public void onResult(int code, TrainerInfoData result) {
                    if(code != 1) return;
                    if(popWin == null){
                        popWin = new MapInfoPopWinow(getActivity(),result,from);
                    }
                    if(!popWin.isShowing()){
                        popWin.update(result,from);
                        popWin.showAtLocation(getView(), Gravity.BOTTOM,0,0);
                        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dz));
                            }
                        });
                    }
                }
            });
        }else if(from.equals("jiaxiao")){
            Data.http().jxInfo(getActivity(),data.getId(),true, new HttpHelper.JxInfoResultListener() {
                @Override
                public void onResult(int code, JxInfoData result) {
                    if(code != 1) return;
                    if(popWin == null){
                        popWin = new MapInfoPopWinow(getActivity(),result,from);
                    }
                    if(!popWin.isShowing()){
                        popWin.update(result,from);
                        popWin.showAtLocation(getView(), Gravity.BOTTOM,0,0);
                        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dz));
                            }
                        });
                    }
                }
            });
        }
    }
    public void initMap(View view){
        mapView = (MapView)view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        // 地图初始化
        search = GeoCoder.newInstance();
        search.setOnGetGeoCodeResultListener(this);
        // The location layer in FOLLOWING mode is used only when a position is available and the
        // user's own city is selected. Otherwise the chosen city name is geocoded with an empty
        // address, and onGetGeoCodeResult centres the map when the answer arrives.
        if (!Data.location().isNoLocation() && Data.user().isMyCity() ) {
            // 开启定位图层
            baiduMap.setMyLocationEnabled(true);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING, false, null);
            baiduMap.setMyLocationConfigeration(config);

            BDLocation mylocation = Data.location().getMyPos();
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(mylocation.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(mylocation.getLatitude())
                    .longitude(mylocation.getLongitude()).build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            mapStatus(mylocation.getLatitude(), mylocation.getLongitude());
        }else{
            search.geocode(new GeoCodeOption().city(Data.user().getChooseCity()).address(""));
        }
        // The icon is made at the end of initMap, so showMarks can only draw markers after the
        // view has been created.
        imgIcon = BitmapDescriptorFactory.fromResource(R.mipmap.dz);
    }

    /**
     * Centres on the point and keeps the current zoom if it is above 14, otherwise sets 14. For
     * example, zoom 10 becomes 14.
     */
    public void mapStatus(  double lat, double lng){
        float oldZoom = baiduMap.getMapStatus().zoom;
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng),oldZoom > 14?oldZoom:14));
    }

    /**
     * With no held list, it fetches the whole list for the current source using area "all" and the
     * same fixed numeric arguments for each source, and a failed fetch draws nothing. With a held
     * list, it just redraws it.
     */
    public void resetData(){
        if(jxs == null){
            if(from.equals("field")){
                Data.http().filed(getActivity(), Data.user().getChooseCity(), "all", 2, 0, -1, true, new HttpHelper.FiledResultListener() {
                    @Override
                    public void onResult(int code, ArrayList<JxData> result) {
                        if(code == 1) {
                            updateDatas(result);
                        }
                    }
                });
            }else if(from.equals("trainer")){
                Data.http().trainer(getActivity(), Data.user().getChooseCity(), "all", 2, null, 0, -1, true, new HttpHelper.TrainerResultListener() {
                    @Override
                    public void onResult(int code, ArrayList<TrainerInfoData> result) {
                        if (code == 1) {
                            updateDatas(result);
                        }
                    }
                });
            }else if(from.equals("jiaxiao")){
                Data.http().jiaxiao(getActivity(), Data.user().getChooseCity(), "all", 2, 0, -1, true, new HttpHelper.JxResultListener() {
                    @Override
                    public void onResult(int code, ArrayList<JxData> result) {
                        if (code == 1) {
                            updateDatas(result);
                        }
                    }
                });
            }
        }else{
            updateDatas(null);
        }
    }

    /**
     * A non-null result replaces jxs; null keeps jxs and only redraws. If the map view does not
     * exist, nothing happens and jxs is left as it was.
     */
    public void updateDatas(ArrayList<? extends JxData> result){
        if(mapView != null && baiduMap != null) {
            if (result != null) {
                if (jxs != null) {
                    jxs.clear();
                }
                jxs = new ArrayList<>();
                jxs.addAll(result);
            }
            showMarks();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Pausing and resuming here makes show and hide act like a pause and resume, including the
        // isChangeData check in onResume.
        if(hidden) {
            onPause();
        }else{
            onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared icon, turns off the location layer, destroys the map view and then
        // destroys the geocoder.
        imgIcon.recycle();
        baiduMap.setMyLocationEnabled(false);

        mapView.onDestroy();
        mapView = null;
        search.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The flag is cleared right after resetData starts, so each setFrom change causes at most
        // one reload, whatever the outcome of the fetch.
        if(isChangeData){
            resetData();
            isChangeData = false;
        }
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Recentres only on a successful geocode, keeping the current zoom; any error leaves the
        // map where it is.
        if (null != geoCodeResult
                && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    @Override
    public void onDestroyView() {
        Data.http().cancel(getActivity());
        super.onDestroyView();
    }
}
