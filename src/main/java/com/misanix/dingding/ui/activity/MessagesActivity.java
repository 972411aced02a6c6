/*
 * Lists the user's messages fetched through Data.http(). The list view is built only after a
 * successful, non-empty reply, and an empty one shows a centred placeholder instead. Tapping a
 * message marks it read locally, in the user's data and on the server. Plain messages then open in
 * IntroduceAcitivy, and URL messages open in WebActivity.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.MessageData;
import com.misanix.dingding.ui.view.ViewUtils;

import java.util.ArrayList;

public class MessagesActivity extends NavBarActivity {
	/**
	 * Null until a non-empty reply arrives; the adapter counts 0 rows while it is null.
	 */
	private ArrayList<MessageData> msgDatas;
	private MsgAdpter adpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackVisible(true);
		setMyTitle(R.string.title_messages);
		setContentView(R.layout.activity_messages);
		Data.http().messages(this, Data.user().getId(), true, new HttpHelper.OnMessageListener() {
			@Override
			public void onResult(int code, ArrayList<MessageData> list) {
				// A code other than 1 leaves the screen blank, with no placeholder.
				if (code == 1) {
					if(list == null || list.size() == 0){
						ViewUtils.addNoDataAtCenter(MessagesActivity.this, null, "消息空空如也~");
					}else{
						msgDatas = list;
						initView();
					}
				}
			}
		});
	}

	public void initView(){
		ListView listView = (ListView)findViewById(R.id.msg_list);
		adpter = new MsgAdpter();
		listView.setAdapter(adpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageData data = msgDatas.get(position);
				data.setIsRead(true);
				adpter.notifyDataSetChanged();
				// The read state changes locally before the server call, and the call's outcome is
				// not awaited because its listener is null.
				Data.user().readMsg();
				Data.http().readMsg(MessagesActivity.this, data.getId(), false, null);
				
				if(!data.isUrl()){
					Intent intent = new Intent(MessagesActivity.this,IntroduceAcitivy.class);
					intent.putExtra("name", data.getTitle());
					// The body is the content, indented by six spaces, followed by a blank line
					// and the message time.
					intent.putExtra("about", "      "+data.getContent()+"\n\n"+data.getTime());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MessagesActivity.this,WebActivity.class);
					intent.putExtra("title", data.getTitle());
					intent.putExtra("url", data.getUrl());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Rows reuse convertView, keeping their views in a ViewHolder stored as the tag. The
	 * new-message marker is visible only for unread messages, so it updates after
	 * notifyDataSetChanged.
	 */
	public class MsgAdpter extends BaseAdapter{
		@Override
		public int getCount() {
			return msgDatas == null ? 0 : msgDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return msgDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_messages, null);
				ViewHolder vh = new ViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.content = (TextView) convertView.findViewById(R.id.conte);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.read = convertView.findViewById(R.id.newmsg);
				convertView.setTag(vh);
			}
			MessageData data = msgDatas.get(position);
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.title.setText(data.getTitle());
			vh.content.setText(data.getContent());
			vh.time.setText(data.getTime());
			if(data.isRead()){
				vh.read.setVisibility(View.INVISIBLE);
			}else{
				vh.read.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	public static class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
		public View read;
	}
}
