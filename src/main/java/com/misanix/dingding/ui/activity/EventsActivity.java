/*
 * Shows the current user's progress events as a timeline, fetched once through
 * Data.http().eventsList. The callback fills the events list, alternating each event's side and
 * adding a year marker after the last event of each year. EventsAdpter turns every entry, marker
 * or event, into a new EventView. A null or empty result shows the nodata label instead.
 */
package com.misanix.dingding.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.ProgressEventData;
import com.misanix.dingding.ui.view.EventView;

import java.util.ArrayList;

public class EventsActivity extends NavBarActivity{

	private TextView nodata;
	private View centerLine;
	private ArrayList<ProgressEventData> events = new ArrayList<ProgressEventData>();
	private EventsAdpter adpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_events);
		setContentView(R.layout.activity_events);

		centerLine=this.findViewById(R.id.centerlines);
		nodata=(TextView)this.findViewById(R.id.nodata);
		Data.http().eventsList(this,Data.user().getId(),true,
		new HttpHelper.OnEventsListListener() {
			@Override
			public void onResult(int code,ArrayList<ProgressEventData> data) {
				if(code==1){
					if(data==null||data.size()==0){
						nodata.setVisibility(View.VISIBLE);
						return;
					}

					// Years Y1, Y1, Y2 give event Y1 left, event Y1 right, marker Y1, event Y2
					// left, marker Y2. A marker is an event with only its year set, and sides
					// alternate across the whole list, not per year.
					int year=0,i=0;
					boolean isLeft=true;
					for(;i<data.size();i++){
						ProgressEventData event=data.get(i);
						if(year!=event.getYear()){
							if(year!=0){
								ProgressEventData yearMarker=new ProgressEventData();
								yearMarker.setYear(year);
								events.add(yearMarker);
							}
							year=event.getYear();
						}
						event.setIsLeft(isLeft);
						events.add(event);
						if(isLeft)isLeft=false;
						else isLeft=true;
					}
					// After the loop i equals data.size(), so the marker for the final year is
					// appended here.
					if(i==data.size()){
						ProgressEventData yearMarker=new ProgressEventData();
						yearMarker.setYear(year);
						events.add(yearMarker);
					}
					// The adapter reference is null if the reply arrives before the assignment
					// below. The center line is shown only once there is at least one entry.
					if(adpter!=null&&events.size()>0){
						centerLine.setVisibility(View.VISIBLE);
						adpter.notifyDataSetChanged();
					}
				}
			}
		});

		adpter = new EventsAdpter();
		ListView listView = (ListView)this.findViewById(R.id.listview);
		listView.setAdapter(adpter);
	}
	
	public class EventsAdpter extends BaseAdapter {
		int index = 0;
		@Override
		public int getCount() {
			return events == null ? 0 : events.size();
		}

		@Override
		public Object getItem(int position) {
			return events == null ? null : events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so EventView.createEvent builds a new view for each
			// position.
			ProgressEventData data = events.get(position);
			EventView event = EventView.createEvent(EventsActivity.this, data);
			return event;
		}
	}
}
