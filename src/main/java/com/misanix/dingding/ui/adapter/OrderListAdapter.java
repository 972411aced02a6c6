/*
 * Shows one row per order and picks, from each order's cancelled flag, payment status and pay
 * type, the price prefix, button labels, visibility and enabled state. getView inflates or reuses
 * a row, then setData fills it and attaches one MyClickListener that holds that row's order. A
 * click opens the order's source detail screen, or confirms and sends a cancellation whose
 * returned list replaces the adapter's data, or starts payment through the hosting
 * OrderListActivity. When the button reads the order_other label, a balance order is created first
 * and then paid. The isWeiKuan flag, taken from the constructor's list, changes how paid deposit
 * orders are shown.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.CommitOrderData;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.ui.activity.FieldInfoActivity;
import com.misanix.dingding.ui.activity.JxInfoActivity;
import com.misanix.dingding.ui.activity.OrderListActivity;
import com.misanix.dingding.ui.activity.TrainerInfoActivity;
import com.misanix.dingding.ui.view.dialog.CSTTextDialog;
import com.misanix.dingding.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater factory;
	private ArrayList<OrderData> orderDatas;
	private Context context;
	/**
	 * True when any order in the constructor's list has pay type PAYTYPE_LEFT. Only the
	 * constructor sets it, so setDatas leaves it as it was; setData reads it for paid deposit
	 * orders.
	 */
	private boolean isWeiKuan = false;
	private DisplayImageOptions options;
	public OrderListAdapter(Context context, ArrayList<OrderData> orderDatas) {
		factory = LayoutInflater.from(context);
		this.context = context;
		// All rows share these image options: the launcher icon shows while loading, for an empty
		// URI and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_launcher) // 加载时图片
		.showImageForEmptyUri(R.mipmap.ic_launcher) // uri为空时图片
		.showImageOnFail(R.mipmap.ic_launcher) // 加载失败时图片
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		this.orderDatas = orderDatas;
		// Scans only until the first PAYTYPE_LEFT order; for example, pay types DINJIN, LEFT, ALL
		// set the flag at the second entry and stop.
		if(this.orderDatas != null && this.orderDatas.size()>0) {
			for(int i = 0; i<orderDatas.size(); i++) {
				OrderData order = orderDatas.get(i);
				if(order.getPay_type() == OrderData.PAYTYPE_LEFT) {
					isWeiKuan = true;
					break;
				}
			}
		}
	}
	/**
	 * Replaces the backing list, first clearing the old one, so anyone still holding that list
	 * sees it emptied. notifyDataSetChanged has to follow, as the cancel callback does.
	 */
	public void setDatas(ArrayList<OrderData> orderDatas) {
		if(this.orderDatas!=null) this.orderDatas.clear();
		this.orderDatas = orderDatas;
	}
	
	@Override
	public int getCount() {
		return orderDatas == null ? 0 : orderDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return orderDatas == null ? 0 : orderDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on a non-null list; getCount reports 0 when it is null, so no rows are requested
		// then.
		OrderData data = orderDatas.get(position);
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its view tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = factory.inflate(R.layout.item_orderlist, null);
			holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
			holder.cont = (RelativeLayout) convertView.findViewById(R.id.conten);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ctitle = (TextView) convertView.findViewById(R.id.ctitle);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.img  = (ImageView) convertView.findViewById(R.id.img);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
			holder.status = (Button) convertView.findViewById(R.id.status);
			holder.cancel = (Button) convertView.findViewById(R.id.cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(holder,data);
		return convertView;
	}
	
	/**
	 * Fills one row. Rows are recycled, so each branch sets the visibility, text and enabled state
	 * it depends on. A cancelled order of any of the four pay types shows a disabled
	 * order_canceldone label, and the price prefix tells full payment, deposit and balance apart.
	 */
	public void setData(ViewHolder holder,OrderData data) {
		if(data != null) {
			holder.title.setText(data.getTitle());
			holder.time.setText(data.getTime());
			holder.ctitle.setText(data.getContentTitle());
			holder.detail.setText(data.getDetailContent());
			// Price without a prefix; most branches below overwrite it.
			holder.money.setText("￥"+StringUtil.floatStr(data.getPrice()));
			holder.ordernum.setText(data.getOrderNum());
			ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.img, options,null);
			// Both buttons are re-enabled here because an earlier order shown in this recycled row
			// may have disabled them.
			holder.cancel.setEnabled(true);
			holder.status.setEnabled(true);
			int paytype = data.getPay_type();
			int status = data.getOrder_status();
			if(data.isQuxiao()) {
				if(paytype == OrderData.PAYTYPE_ALL) {
					holder.cancel.setVisibility(View.INVISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(R.string.order_canceldone);
					holder.status.setEnabled(false);
					holder.money.setText("全款￥"+StringUtil.floatStr(data.getPrice()));
				} else if(paytype == OrderData.PAYTYPE_DINJIN) {
					holder.cancel.setVisibility(View.INVISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(R.string.order_canceldone);
					holder.status.setEnabled(false);
					holder.money.setText("定金￥"+StringUtil.floatStr(data.getPrice()));
				} else if(paytype == OrderData.PAYTYPE_OFFLINE) {
					// For offline orders the cancel button stays visible but disabled, serving as
					// an order_offline label.
					holder.cancel.setVisibility(View.VISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					holder.cancel.setEnabled(false);
					holder.cancel.setText(R.string.order_offline);
					holder.status.setText(R.string.order_canceldone);
					holder.status.setEnabled(false);
					holder.money.setText("全款￥"+StringUtil.floatStr(data.getPrice()));
				} else if(paytype == OrderData.PAYTYPE_LEFT) {
					holder.cancel.setVisibility(View.INVISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(R.string.order_canceldone);
					holder.status.setEnabled(false);
					holder.money.setText("尾款￥"+StringUtil.floatStr(data.getPrice()));
				}
				
			} else {
				if(status == OrderData.STATUS_PAY) {
					if(paytype == OrderData.PAYTYPE_ALL) {
						holder.cancel.setVisibility(View.INVISIBLE);
						holder.status.setVisibility(View.VISIBLE);
						holder.status.setText(R.string.order_finish);
						holder.status.setEnabled(false);
						holder.money.setText("全款￥"+StringUtil.floatStr(data.getPrice()));
					} else if(paytype == OrderData.PAYTYPE_DINJIN) {
						// If no order in the constructor's list is a balance order, a paid deposit
						// shows a disabled order_finish on cancel and an enabled order_other on
						// status, whose click creates the balance order. Otherwise only a disabled
						// order_finish status shows.
						if(!isWeiKuan) {
							holder.cancel.setVisibility(View.VISIBLE);
							holder.status.setVisibility(View.VISIBLE);
							holder.cancel.setText(R.string.order_finish);
							holder.cancel.setEnabled(false);
							holder.status.setText(R.string.order_other);
						} else {
							holder.cancel.setVisibility(View.INVISIBLE);
							holder.status.setVisibility(View.VISIBLE);
							holder.status.setText(R.string.order_finish);
							holder.status.setEnabled(false);
						}
						
						holder.money.setText("定金￥"+StringUtil.floatStr(data.getPrice()));
					} else if(paytype == OrderData.PAYTYPE_OFFLINE) {
						holder.cancel.setVisibility(View.VISIBLE);
						holder.status.setVisibility(View.VISIBLE);
						holder.cancel.setText(R.string.order_offline);
						holder.cancel.setEnabled(false);
						holder.status.setText(R.string.order_finish);
						holder.status.setEnabled(false);
					} else if(paytype == OrderData.PAYTYPE_LEFT) {
						holder.cancel.setVisibility(View.INVISIBLE);
						holder.status.setVisibility(View.VISIBLE);
						holder.status.setEnabled(false);
						holder.status.setText(R.string.order_finish);
						holder.money.setText("尾款￥"+StringUtil.floatStr(data.getPrice()));
					}
				} else if(status == OrderData.STATUS_NOPAY) {
					holder.cancel.setVisibility(View.VISIBLE);
					holder.status.setVisibility(View.VISIBLE);
					if(paytype == OrderData.PAYTYPE_ALL) {
						holder.cancel.setText(R.string.order_cancel);
						holder.status.setText(R.string.order_topay);
						holder.money.setText("全款￥"+StringUtil.floatStr(data.getPrice()));
					} else if(paytype == OrderData.PAYTYPE_DINJIN) {
						holder.cancel.setText(R.string.order_cancel);
						holder.status.setText(R.string.order_topay);
						holder.money.setText("定金￥"+StringUtil.floatStr(data.getPrice()));	
					} else if(paytype == OrderData.PAYTYPE_OFFLINE) {
						holder.cancel.setText(R.string.order_cancel);
						holder.status.setText(R.string.order_offline);
						holder.status.setEnabled(false);
						holder.money.setText("￥"+StringUtil.floatStr(data.getTotalPrice()));
					} else if(paytype == OrderData.PAYTYPE_LEFT) {	
						holder.cancel.setVisibility(View.INVISIBLE);
						holder.status.setText(R.string.order_topay);
						holder.money.setText("尾款￥"+StringUtil.floatStr(data.getPrice())); 	
					}
				}
			}
			// A fresh listener on each bind ties every click target to this row's order, replacing
			// the listener from the order this view showed before.
			MyClickListener lis = new MyClickListener(data);
			holder.top.setOnClickListener(lis);
			holder.cont.setOnClickListener(lis);
			holder.cancel.setOnClickListener(lis);
			holder.status.setOnClickListener(lis);
		}
	}
	
	/**
	 * Handles clicks for one order. The view id picks the action, and for the status button its
	 * current text does.
	 */
	class MyClickListener implements View.OnClickListener {
		OrderData data;
		public MyClickListener(OrderData data) {
			this.data = data;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top:
			case R.id.conten://订单跳转
				Intent intent = new Intent();
				// The detail screen receives the order's fromId; from 0 opens JxInfoActivity, 1
				// FieldInfoActivity, 2 TrainerInfoActivity.
				intent.putExtra("id", data.getFromId());
				if(data.getFrom() == 0) {
					intent.setClass(context, JxInfoActivity.class);
				} else if(data.getFrom() == 1) {
					intent.setClass(context, FieldInfoActivity.class);
				} else if(data.getFrom() == 2) {
					intent.setClass(context, TrainerInfoActivity.class);
				}
				context.startActivity(intent);
				break;
			case R.id.cancel://取消
				CSTTextDialog.show(context, "订单", "您确定要取消订单吗？", new CSTTextDialog.OnOkListener(){
					@Override
					public void onOkClick() {
						// Sends the cancellation for the current user. On cmd 1 the list from the
						// callback replaces the adapter's data and the rows redraw; any other cmd
						// leaves the list unchanged.
						Data.http().cancelOrder(context, Data.user().getId(), data.getOrderId(), true, new HttpHelper.OrderListResultListener(){
							@Override
							public void onResult(int cmd,
									ArrayList<OrderData> orderDatas) {
								if(cmd == 1) {
									OrderListAdapter.this.setDatas(orderDatas);
									OrderListAdapter.this.notifyDataSetChanged();
								}
							}});
					}});
				break;
			case R.id.status://立即支付
				// The action follows the button's text, so the labels set in setData decide it:
				// order_topay pays for this order, order_other first creates a balance order, and
				// any other label, such as order_finish, does nothing.
				String txt = ((Button)v).getText().toString();
				String toPay = context.getResources().getString(R.string.order_topay);
				String left = context.getResources().getString(R.string.order_other);
				if(txt.equals(toPay)) {
					// The context has to be the OrderListActivity hosting this list for this cast
					// to succeed.
					OrderListActivity orderActivity = (OrderListActivity) context;
					if(orderActivity != null) {
						orderActivity.startPay(data.getPay_type(), data.getContentTitle(), data.getOrderNumber(), data.getPrice());
					}
				} else if(txt.equals(left)) {
					//中介补款
					CommitOrderData leftOrder = new CommitOrderData();
					// The balance order copies the user's details and this order's product,
					// licence type and source, with pay type PAYTYPE_LEFT and a price of total
					// minus what was already paid: total 3000 and price 500 give 2500.
					leftOrder.setName(Data.user().getName());
					leftOrder.setPhone(Data.user().getPhone());
					leftOrder.setSex(Data.user().getSex());
					leftOrder.setCar_type(data.getJiazhao_type());
					leftOrder.setProduct(data.getContentTitle());
					leftOrder.setToal_price(data.getTotalPrice());
					leftOrder.setPay_type(OrderData.PAYTYPE_LEFT);
					leftOrder.setUserId(Data.user().getId());
					leftOrder.setOrder_price(data.getTotalPrice()-data.getPrice());
					leftOrder.setFrom(data.getFrom());
					leftOrder.setFromId(data.getFromId());
					// Once the server accepts it (cmd 1), payment starts for the returned order
					// rather than the original; cmd 3 does nothing.
					Data.http().cmtOrder(context, leftOrder, true, new HttpHelper.OrderResultListener() {
						@Override
						public void onResult(int cmd, OrderData data) {
							if(cmd == 3) {
								//错误
							} else if(cmd == 1) {
								//正常
								OrderListActivity orderActivity = (OrderListActivity) context;
								if(orderActivity != null) {
									orderActivity.startPay(data.getPay_type(), data.getContentTitle(), data.getOrderNumber(), data.getPrice());
								}
								
							}
						}
					});
				}
				break;
			}
		}
		
	}
	
	/**
	 * Holds a row's views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout top,cont;
		TextView time,title,ctitle,detail,money,ordernum;
		ImageView img;
		Button status,cancel;//已完成时status显示完成，cancel显示左，待支付时，status显示立即支付,cancel显示取消支付
	}
}
