/*
 * Shows a paged list of JxData entries for one city, filtered by an area and a sort order, and
 * opens JxInfoActivity for a tapped row. onCreate fixes the city and builds one shared dropdown
 * popup. onCreateView binds the adapter and runs loadList; loadList, onRefresh and onLoadMore all
 * call Data.http().jiaxiao with the city, area() and getRenqi(). Three header text views act as
 * selectors: the first two open the dropdown and reload when their text changes, and the third can
 * switch the main activity to its "field" fragment. Showing the fragment again reloads it if the
 * chosen city has changed.
 */
package com.misanix.dingding.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.JxData;
import com.misanix.dingding.ui.activity.JxInfoActivity;
import com.misanix.dingding.ui.activity.MainActivity;
import com.misanix.dingding.ui.adapter.JxListAdpter;
import com.misanix.dingding.ui.view.spinnerview.AbstractSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.NormalSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.SpinerPopWindow;

import java.util.ArrayList;

/**
 * 驾校列表页
 */
public class JiaxiaoFragment extends BaseListFragment implements View.OnClickListener {
    private TextView txtView1;
    private TextView txtView2;
    private TextView txtView3;
    /**
     * The two sort labels. Their positions are used by getRenqi and by the radioButton2 menu, so
     * reordering them changes which order code is sent.
     */
    private String[] selectTxt = new String[]{"距离最近", "人气最高"};
    private SpinerPopWindow sw;
    private JxListAdpter jxAdpter;
    /**
     * Taken from the user's chosen city in onCreate. When it is null, every query uses the city
     * from Data.location() instead.
     */
    private String curCity;

    public static JiaxiaoFragment create() {
        JiaxiaoFragment fragment = new JiaxiaoFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.curCity = Data.user().getChooseCity();
        // One popup is built here and reused by every selector through selectTxt.
        this.sw = new SpinerPopWindow(getActivity(),180);
        this.sw.setAdatper(new NormalSpinerAdapter(getActivity()));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,container,savedInstanceState);
        // Keeps a typed reference to the base class's adapter so the JxListAdpter methods
        // setJxDatas and addDatas can be called.
        jxAdpter = (JxListAdpter)listAdpter;
        // loadList reads txtView1 and txtView2 through area() and getRenqi(), so initRadio must
        // already have bound them.
        loadList();
        return v;
    }

    @Override
    public void initRadio(View view){
        txtView1 = (TextView)view.findViewById(R.id.radioButton1);
        txtView2 = (TextView)view.findViewById(R.id.radioButton2);
        txtView3 = (TextView)view.findViewById(R.id.radioButton3);
        txtView1.setOnClickListener(this);
        txtView2.setOnClickListener(this);
        txtView3.setOnClickListener(this);
        // Sets the default sort label, so before any choice getRenqi returns 2.
        txtView2.setText(selectTxt[0]);
    }

    /**
     * Returns the first selector's text. When it still shows the txt_select_1 placeholder, "all"
     * is returned instead, so no area filter is picked.
     */
    public String area(){
        String tmp = txtView1.getText().toString();
        if(tmp.equals(getActivity().getResources().getString(R.string.txt_select_1))){
            tmp="all";
        }
        return tmp;
    }
    /**
     * Maps the sort label to a code: selectTxt[1] gives 1, selectTxt[0] gives 2, and any other
     * text gives 0.
     */
    public int getRenqi(){
        int order = 0;
        if(txtView2.getText().toString().equals(selectTxt[1])){
            order=1;
        }else if(txtView2.getText().toString().equals(selectTxt[0])){
            order=2;
        }
        return order;
    }

    public void loadList(){
        // Loads the first page: offset 0, page size 10. The result replaces the adapter data
        // rather than adding to it.
        Data.http().jiaxiao(getActivity(), ((curCity == null) ? Data.location().getMyCity() : curCity), area(), getRenqi(), 0, 10, true, new HttpHelper.JxResultListener() {
            @Override
            public void onResult(int code, ArrayList<JxData> result) {
                if (code == 1 && result != null) {
                    jxAdpter.setJxDatas(result);
                    jxAdpter.notifyDataSetChanged();
                    resetTop();
                    // The footer, and with it paging, is enabled only when a full page came back.
                    // For example, 7 results means there is nothing more to load and the footer is
                    // turned off.
                    if (result.size() < 10) {
                        setFlooterEnable(false);
                    } else {
                        setFlooterEnable(true);
                    }
                    if(result.size()==0){
                        setNoData(R.string.no_jx);
                    }else{
                        // Passing -1 clears any earlier empty-list message.
                        setNoData(-1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.radioButton1:
                // With no areas, the area dropdown is not opened at all.
                if (Data.user().getAreas().size() != 0) {
                    selectTxt((TextView) v, Data.user().getAreas(), false, new AbstractSpinerAdapter.IOnItemSelectListener() {
                        @Override
                        public void onItemClick(int pos) {
                            String tmp = Data.user().getAreas().get(pos);
                            // A reload happens only when the picked area differs from the one
                            // shown, so picking the current area again does nothing.
                            if (!tmp.equals(txtView1.getText().toString())) {
                                txtView1.setText(tmp);
                                loadList();
                            }
                        }
                    });
                }
                break;
            case R.id.radioButton2:
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(selectTxt[0]);
                arrayList.add(selectTxt[1]);
                selectTxt((TextView) v, arrayList, false, new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        TextView tvv = (TextView) v;
                        // The sort menu is built in selectTxt order, so pos indexes selectTxt
                        // directly.
                        if (!tvv.getText().toString().equals(selectTxt[pos])) {
                            tvv.setText(selectTxt[pos]);
                            loadList();
                        }
                    }
                });
                break;
            case R.id.radioButton3:
                String jxTxt = getActivity().getResources().getString(R.string.txt_main_jx);
                String fieldTxt = getActivity().getResources().getString(R.string.txt_main_field);
                arrayList = new ArrayList<>();
                arrayList.add(jxTxt);
                arrayList.add(fieldTxt);
                // This selector passes true, which sends -2 rather than 0 to refreshData. Only the
                // second item acts; picking the first leaves this fragment shown.
                selectTxt((TextView) v, arrayList, true, new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos == 1) {
                            ((MainActivity) getActivity()).switchFragment("field");
                        }
                    }
                });
                break;
        }
    }

    private void selectTxt(final TextView target,
                           ArrayList<String> arrayList, boolean isFirstSelect,
                           AbstractSpinerAdapter.IOnItemSelectListener listener) {
        // Opens the shared popup under the target at the target's width and marks the target
        // selected until the popup closes. The item listener is replaced on each call, so clicks
        // go only to the selector that opened it last.
        sw.refreshData(arrayList, (isFirstSelect) ? -2 : 0);
        sw.setWidth(target.getWidth());
        sw.showAsDropDown(target, 0, 0);
        sw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                target.setSelected(false);
            }
        });
        sw.setItemListener(listener);
        target.setSelected(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible and the chosen city has changed while it
        // was hidden.
        if (!hidden && !curCity.equals(Data.user().getChooseCity())) {
            curCity = Data.user().getChooseCity();
            loadList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public BaseAdapter getListAdpter() {
        // Returns a new adapter on each call, tagged "jiaxiao".
        return new JxListAdpter(getActivity(), "jiaxiao");
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("click ---------:","___"+position);
        // The list position is shifted down by one before the adapter is read, so list position 1
        // opens adapter item 0. The item goes to the detail screen as a Parcelable inside the "bt"
        // bundle.
        JxData data = (JxData)jxAdpter.getItem(position-1);
        Intent intent = new Intent();
        Bundle bt = new Bundle();
        bt.putParcelable("data",data);
        intent.putExtra("bt",bt);
        intent.setClass(getActivity(),JxInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        MainActivity activity = (MainActivity) getActivity();
        // Makes the same first-page query as loadList but passes false as the flag. It replaces
        // the data without touching the footer or the empty-list message.
        Data.http().jiaxiao(activity, ((curCity == null) ? Data.location().getMyCity() : curCity), area(), getRenqi(), 0, 10, false, new HttpHelper.JxResultListener() {
            @Override
            public void onResult(int code, ArrayList<JxData> result) {
                // onLoad runs before the result is checked, so it also runs after a failed
                // request.
                onLoad();
                if (code == 1 && result != null) {
                    jxAdpter.setJxDatas(result);
                    jxAdpter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        MainActivity activity = (MainActivity)getActivity();
        // The offset is the number of rows already held. For example, with 20 rows loaded the
        // request asks for 10 rows starting at 20.
        Data.http().jiaxiao(activity, ((curCity == null) ? Data.location().getMyCity() : curCity), area(), getRenqi(), jxAdpter.getCount(), 10, false, new HttpHelper.JxResultListener() {
            @Override
            public void onResult(int code, ArrayList<JxData> result) {
                onLoad();
                if (code == 1 && result != null) {
                    jxAdpter.addDatas(result);
                    jxAdpter.notifyDataSetChanged();
                    // An empty page changes the footer text but leaves the footer enabled.
                    if(result.size()==0){
                        setFlooterTxt("没有更多数据啦！");
                    }
                }
            }
        });
    }
}
