/*
 * Shows an array of image URLs as swipeable full-width pages in a popup over a dimmed activity.
 * The constructor builds the shared DisplayImageOptions and creates MyPagerAdpter, which makes one
 * ImageView per URL and starts every load at once. The pager then opens on the given page. Tapping
 * any image dismisses the popup, and the dismiss listener restores the activity's full opacity.
 */
package com.misanix.dingding.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.misanix.dingding.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagesPopWinow extends PopupWindow {
	private Activity context;
	private String[] imgs;
	private DisplayImageOptions options;
	
	/**
	 * position is the index of the first page shown. options must be built before the adapter,
	 * because the adapter's constructor starts loading images with it.
	 */
	public ImagesPopWinow(Activity context,String[] imgs,int position) {
		this.context = context;
		this.imgs = imgs;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.arrow_down)
				.showImageForEmptyUri(R.mipmap.arrow_up).showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		View view = LayoutInflater.from(context).inflate(R.layout.popwin_images, null);
		this.setContentView(view);
		ViewPager vp=(ViewPager) view.findViewById(R.id.vp);
		MyPagerAdpter adpter=new MyPagerAdpter(context, imgs);
		vp.setAdapter(adpter);
		vp.setCurrentItem(position);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// The dim is applied here in the constructor, not when the window is shown; only the
		// dismiss listener sets alpha back to 1.
		backgroundAlpha(0.5f);
		this.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Sets the alpha of the whole activity window, from 0 (invisible) to 1 (opaque); 0.5 halves
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
	
	public class MyPagerAdpter extends PagerAdapter{
		private Context context;
		/**
		 * Pages are built once and kept for the adapter's lifetime; destroyItem only detaches a
		 * view, and instantiateItem adds the same instance again.
		 */
		private ArrayList<ImageView> views=new ArrayList<ImageView>();
		public MyPagerAdpter(Context context,String[] imgs) {
			super();
			this.context = context;
			// A null or empty array leaves views empty, so getCount returns 0 and the pager shows
			// nothing.
			if(imgs!=null&&imgs.length>0){
				View.OnClickListener lis=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagesPopWinow.this.dismiss();
					}
				};
				for(int i=0;i<imgs.length;i++){
					ImageView iv=new ImageView(context);
					// Each image is tagged with its index as a string; for example, the third
					// image gets "2".
					iv.setTag(String.valueOf(i));
					LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(ll);
					ImageLoader.getInstance().displayImage(imgs[i], iv, options);
					views.add(iv);
					iv.setOnClickListener(lis);
				}
			}
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(views.get(position));  
		}
		@Override
	    public Object instantiateItem(ViewGroup view, int position) {  
	        view.addView(views.get(position));
	        return views.get(position);  
	    }
	}
	
}
