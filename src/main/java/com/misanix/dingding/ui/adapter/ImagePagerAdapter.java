/*
 * Supplies banner images to an adapter-backed widget, loading each BannerData image URL through
 * Universal Image Loader and opening WebActivity with the banner's link and title when an image is
 * tapped. Loop mode, switched on through the chaining setter setInfiniteLoop, makes getCount
 * report Integer.MAX_VALUE, and getPosition folds any widget position back into the banner list by
 * modulo. Every constructor call initialises the shared ImageLoader singleton with a default
 * configuration before the display options are built.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.BannerData;
import com.misanix.dingding.ui.activity.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<BannerData> banners;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<BannerData> banners) {
		this.context = context;
		this.banners = banners;
		this.isInfiniteLoop = false;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_launcher)
				.showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * An empty banner list reports 0 even in loop mode, so getPosition is never asked to fold a
	 * position by a size of zero.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return banners.size() == 0 ? 0 : isInfiniteLoop ? Integer.MAX_VALUE
				: banners.size();
	}

	/**
	 * Maps a widget position to a banner index: with 3 banners in loop mode, position 7 becomes 7
	 * % 3 = 1. Outside loop mode the position is returned unchanged.
	 */
	private int getPosition(int position) {
		if (banners.size() == 0) {
			position = 0;
		} else if (isInfiniteLoop) {
			position = position % banners.size();
		}
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			holder.imageView = new ImageView(context);
			view = holder.imageView;
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		int pos = getPosition(position);
		// When the index is past the end, the view is returned without a new image or click
		// listener, so a recycled view keeps what it last showed.
		if (pos <= banners.size() - 1) {
			imageLoader.displayImage(banners.get(pos).getImgUrl(),
					holder.imageView, options);
			holder.imageView.setEnabled(true);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Link and title are looked up again at click time through getPosition, so
					// they reflect the list as it is when tapped.
					String url = banners.get(getPosition(position)).getLink();
					String title = banners.get(getPosition(position))
							.getTitle();
					// A banner without a link disables its image on the first tap, which stops
					// further taps until getView binds the view again and re-enables it.
					if (TextUtils.isEmpty(url)) {
						holder.imageView.setEnabled(false);
					} else {
						// 跳转到WEB界面
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						context.startActivity(intent);
					}
				}
			});
		}
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * Returns the raw position rather than the BannerData entry.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
