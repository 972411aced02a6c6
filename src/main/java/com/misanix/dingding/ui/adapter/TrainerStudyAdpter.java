/*
 * Binds a list of MyTrainerData.YuyueStudyData entries to rows of item_myyuyuelist for a ListView.
 * The constructor builds one set of image options that every row shares. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag, then overwrites every field so that no text or
 * visibility carries over from the entry the row showed before. The list is held by reference, not
 * copied.
 */
package com.misanix.dingding.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.entity.MyTrainerData;
import com.misanix.dingding.ui.view.CircleBitmapDisplayer;
import com.misanix.dingding.ui.view.CircleDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainerStudyAdpter  extends BaseAdapter {
    private ArrayList<MyTrainerData.YuyueStudyData> studys;
    private Context context;

    private DisplayImageOptions options;

    public TrainerStudyAdpter(Context context, ArrayList<MyTrainerData.YuyueStudyData> studys)
    {
        this.context = context;
        this.studys = studys;

        // The launcher icon, wrapped in a CircleDrawable, stands in for the empty-URI, loading and
        // failure images, so each row shows a round picture even without a real one.
        CircleDrawable cd = new CircleDrawable(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(cd)
                .showImageOnLoading(cd)
                .showImageOnFail(cd)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The list view asks getView and getItem only for positions
        // below getCount, so those methods can index the list directly.
        return studys == null?0:studys.size();
    }

    @Override
    public Object getItem(int position) {
        return studys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the ViewHolder stored in its tag.
        if (convertView==null)
        {
            convertView = View.inflate(context, R.layout.item_myyuyuelist, null);
            final ViewHolder vh = new ViewHolder();
            vh.img = (ImageView)convertView.findViewById(R.id.img);
            vh.title = (TextView)convertView.findViewById(R.id.title);
            vh.date = (TextView)convertView.findViewById(R.id.date);
            vh.type = (TextView)convertView.findViewById(R.id.type);
            vh.status = (TextView)convertView.findViewById(R.id.status);
            convertView.setTag(vh);
        }
        final MyTrainerData.YuyueStudyData data = studys.get(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The URI passed is null, so the loader shows the empty-URI drawable, which is the round
        // launcher icon built in the constructor.
        ImageLoader.getInstance().displayImage(null, holder.img, options, null);
        holder.title.setText(data.getBanxing());
        // Gives the date, three spaces, then the morning slot text when isAm() is true, else the
        // afternoon slot text.
        String tmp = String.format("%s   %s", data.getDate(), data.isAm()?"上午9:00-12:00":"下午14:00-17:00");
        holder.date.setText(tmp);
        // Shows the study type followed by the current user's car type in parentheses; Data.user()
        // is read again on every bind.
        holder.type.setText(String.format("%s(%s)", data.getXuexi_type(), Data.user().getCarType()));
        // Any status above zero shows the status label. Zero or less hides it with INVISIBLE,
        // which keeps its space so the row layout does not shift.
        if (data.getStatus()>0)
            holder.status.setVisibility(View.VISIBLE);
        else
            holder.status.setVisibility(View.INVISIBLE);

        return convertView;
    }

    class ViewHolder{
        public TextView title;
        public TextView date;
        public TextView type;
        public TextView status;
        public ImageView img;
    }
}
