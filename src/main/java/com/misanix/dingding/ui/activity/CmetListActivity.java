/*
 * Lists comments for one subject, named by the from and id intent extras, in a pull-to-refresh
 * list paged ten at a time, and lets the user post a new comment. The first page loads in
 * onCreate; XListView then calls onRefresh and onLoadMore, which share onLoad to stop their
 * indicators. The adapter changes only when a request reports code 1.
 */
package com.misanix.dingding.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.CommentData;
import com.misanix.dingding.ui.adapter.JxInfoDpAdpter;
import com.misanix.dingding.ui.view.dialog.CSTCommentDialog;
import com.misanix.dingding.ui.view.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 评价界面
 * 
 */
public class CmetListActivity extends NavBarActivity implements
		XListView.IXListViewListener, View.OnClickListener{
	private String from;
	private long fromId;
	private JxInfoDpAdpter adpter;
	private XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmetlist);
		
		this.setBackVisible(true);
		this.setMyTitle(R.string.title_comment);
		
		initList();
		loadList();
	}

	private void initList() {
		Intent intent=getIntent();
		from=intent.getStringExtra("from");
		// A missing id extra becomes 0.
		fromId=intent.getLongExtra("id",0L);
		
		mListView = (XListView) this.findViewById(R.id.list);
		
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());

		adpter = new JxInfoDpAdpter(this);
		mListView.setAdapter(adpter);
		Button bt=(Button)this.findViewById(R.id.dp);
		bt.setOnClickListener(this);

	}

	/**
	 * Asks for offset 0 and count 10, passing true where the refresh paths pass false. A full page
	 * of 10 keeps pull-to-load on; a shorter page, say 7, turns it off.
	 */
	private void loadList() {
		Data.http().commentList(this,from,fromId,0,10,true,
		new HttpHelper.OnCommentListListener() {
			@Override
			public void onResult(int code,
					ArrayList<CommentData> data) {
				if(code==1){
					if (data.size() < 10) {
						mListView.setPullLoadEnable(false);
					}
					else {
						mListView.setPullLoadEnable(true);
					}
					adpter.updateData(data);
				}
			}
		});
	}

	/**
	 * XListView的监听，进行刷新和加载操作
	 */
	@Override
	public void onRefresh() {
		// Reloads the first page and replaces the adapter contents, but leaves the pull-to-load
		// setting as it was.
		Data.http().commentList(this,from,fromId,0,10,false,
		new HttpHelper.OnCommentListListener() {
			@Override
			public void onResult(int code,
					ArrayList<CommentData> data) {
				onLoad();
				if (code == 1) {
					adpter.updateData(data);
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already shown, so with 20 loaded it asks for up to 10
		// items from offset 20. A null or empty page only changes the footer text; otherwise the
		// rows are appended.
		Data.http().commentList(this,from,fromId,adpter.getCount(),10,false,
		new HttpHelper.OnCommentListListener() {
			@Override
			public void onResult(int code,
					ArrayList<CommentData> data) {
				onLoad();
				if (code == 1) {
					if (data == null || data.size() == 0) {
						mListView.setFooterTxt("没有更多数据啦！");
					}
					else {
						adpter.addData(data);
					}
				}
			}
		});
	}

	/**
	 * Both refresh callbacks call this before checking the code, so the indicators stop on failure
	 * too, and the shown refresh time becomes now.
	 */
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/** 点击评论按钮触发事件 */
	@Override
	public void onClick(View v) {
		CSTCommentDialog.show(this,3,new CSTCommentDialog.OnCommentListener() {
					@Override
					public void onComment(String content) {
						// The reply carries a fresh comment list, which replaces the adapter
						// contents under the same 10-item rule as loadList and scrolls back to the
						// first row.
						Data.http().comment(CmetListActivity.this,content,from,fromId,
						Data.user().getId(),10,true,
						new HttpHelper.OnCommentListListener() {
							@Override
							public void onResult(int code,
									ArrayList<CommentData> data) {
								if (code == 1) {
									if (data.size() < 10) {
										mListView.setPullLoadEnable(false);
									}
									else {
										mListView.setPullLoadEnable(true);
									}
									adpter.updateData(data);
									mListView.setSelection(0);
								}
							}
						});
					}
				});
	}
}
