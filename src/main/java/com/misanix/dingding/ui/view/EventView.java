package com.misanix.dingding.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.entity.ProgressEventData;

/**
 * 事件View
 */
public class EventView extends LinearLayout{
    public static final int EVENT_LEFT = 0;
    public static final int EVENT_RIGHT = 1;
    public static final int EVENT_CENTER = 2;

    /**
     * Year-only events use the year layout, others the left or right layout by isLeft(). The cast
     * holds only if each layout's root element is an EventView.
     */
    public static EventView createEvent(Context context,ProgressEventData ped){
        EventView eventView=null;
        if(!ped.isOnlyYear()){
            eventView = (EventView) View.inflate(context,ped.isLeft()?(R.layout.item_eventleft):(R.layout.item_eventright),null);
        }else{
            eventView = (EventView) View.inflate(context,R.layout.item_eventyear,null);
        }
        eventView.pairEventData(ped);
        return eventView;
    }

    private LinearLayout titleLayout;
    private TextView title;
    private TextView time;
    private TextView content;
    private TextView year;
    private View line;
    private View cir;

    private int type;

    /**
     * This constructor skips init, so type stays 0, which is EVENT_LEFT.
     */
    public EventView(Context context) {
        super(context);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs, 0);
    }

    public EventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs, defStyle);
    }

    public int getType(){
        return type;
    }

      /**
     * Called after the view and its children have been inflated
     * from XML and before {@link #onMeasure} is called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // type was read from XML in the constructor, which runs before onFinishInflate. Left and
        // right views bind the detail views, any other type binds only the year text.
        if(type==EVENT_LEFT||type==EVENT_RIGHT) {
            titleLayout = (LinearLayout) findViewById(R.id.titleL);
            title = (TextView) findViewById(R.id.title);
            time = (TextView) findViewById(R.id.time);
            content = (TextView) findViewById(R.id.detail);
            line = findViewById(R.id.line);
            cir = findViewById(R.id.cir);
        }else{
            year = (TextView) findViewById(R.id.year);
        }
    }

    private int colorType;
    private void init(Context context,final AttributeSet attrs,int defStyle) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.EventView, defStyle, 0);
        // Reads the eventType attribute. The default EVENT_CENTER applies when the attribute is
        // absent.
        type = a.getInt(R.styleable.EventView_eventType, EVENT_CENTER);
        a.recycle();
    }

    public void pairEventData(ProgressEventData pd){
        // The event id picks the colours: remainder 1 is yellow, 2 is blue, and 0 keeps the
        // layout's own colours. For example, id 7 gives 1, so yellow. A negative id gives a
        // negative remainder and also keeps the defaults. The year layout has no title, line or
        // circle to colour, so a year-only event keeps its defaults.
        colorType = pd.isOnlyYear() ? 0 : pd.getEventId()%3;
        if(colorType==1){
            titleLayout.setBackgroundResource(R.drawable.event_topyellow);
            line.setBackgroundResource(R.color.color_title_bar);
            cir.setBackgroundResource(R.drawable.shape_ciryellow);
        }else if(colorType==2){
            titleLayout.setBackgroundResource(R.drawable.event_topblue);
            line.setBackgroundResource(R.color.color_blue_select);
            cir.setBackgroundResource(R.drawable.shape_cirblue);
        }
        // This is the same test createEvent uses to choose the layout, so each branch only touches
        // views that layout binds.
        if(pd.isOnlyYear()){
            year.setText(String.valueOf(pd.getYear()));
        }else{
            time.setText(pd.getTime());
            title.setText(pd.getTitle());
            content.setText(pd.getContent());
        }
    }
}
