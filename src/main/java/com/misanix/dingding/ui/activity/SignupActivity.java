/*
 * Collects a logged-in user's sign-up form (name, phone, sex, car type, product, payment option),
 * applies eligible coupons and submits an order. The product and payment TextViews act as the
 * shared state: a pick from the pop-up list marks the view selected and stores the chosen index as
 * a String tag, which dealFsjf, dealPay, the coupon adapter and cmtOrder all parse back with
 * Integer.parseInt. Each pick runs dealSelectCoupons, which rebinds the coupon rows and then,
 * after a short delay, runs dealPay to total the checked coupons and set payPrice and the button
 * text. On commit, checkContent validates the form and cmtOrder sends it; the server's reply then
 * opens PayResultActivity or starts payment through wxPay.
 */
package com.misanix.dingding.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misanix.dingding.R;
import com.misanix.dingding.data.Constant;
import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.CommitOrderData;
import com.misanix.dingding.data.entity.CouponData;
import com.misanix.dingding.data.entity.OrderData;
import com.misanix.dingding.data.entity.ProductData;
import com.misanix.dingding.ui.view.ListViewForScrollView;
import com.misanix.dingding.ui.view.ViewUtils;
import com.misanix.dingding.ui.view.spinnerview.AbstractSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.NormalSpinerAdapter;
import com.misanix.dingding.ui.view.spinnerview.SpinerPopWindow;
import com.misanix.dingding.utils.Common;
import com.misanix.dingding.utils.StringUtil;
import com.misanix.dingding.utils.WxPayHelper;

import java.util.ArrayList;

public class SignupActivity extends NavBarActivity implements View.OnClickListener {
    private EditText name;
    private EditText phone;
    private RadioGroup sex;
    private RadioGroup type_car;
    private TextView product;
    private TextView type_pay;
    private Button commit;
    /**
     * One pop-up serves both lists; showPopWin replaces its adapter, data and listeners on every
     * call.
     */
    private SpinerPopWindow popWindow;
    
    private ListView couponsList;
    private TextView haveYh;
    private CouponSelectAdpter couponAdpter;
    /**
     * Set only when dealBanxing finds a matching product; while it is non-null, onClick refuses to
     * open the product list.
     */
    private String banxing;
    private Handler handler;
    /**
     * Coupon total from the latest dealPay, handed to startPay after a successful order; null when
     * no coupon adds up to more than zero.
     */
    private WxPayHelper.CouponResult curCResult;
    
    WxPayHelper wxPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity hands off and returns before setContentView, so no view
        // field is bound; every other method assumes onCreate got past this check.
        if(!Data.user().isLogin()) {
            Common.toLogin(this);
            return;
        }
        setContentView(R.layout.activity_signup);
        setBackVisible(true);
        setMyTitle(R.string.title_signup);
        
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        // The phone comes from the account and cannot be edited, yet checkContent still requires
        // it to equal the account phone.
        phone.setEnabled(false);
        phone.setText(Data.user().getPhone());
        sex = (RadioGroup)findViewById(R.id.sex_rad);
        type_car = (RadioGroup)findViewById(R.id.car_rad);
        product = (TextView)findViewById(R.id.products);
        type_pay = (TextView)findViewById(R.id.pays);
        commit = (Button)findViewById(R.id.commit);
        LinearLayout yhq = (LinearLayout)findViewById(R.id.layout_yhq);
        couponsList = (ListViewForScrollView)findViewById(R.id.layout_yhq_child);
        haveYh = (TextView)findViewById(R.id.haveyh);
        couponAdpter = new CouponSelectAdpter();
        couponsList.setAdapter(couponAdpter);
        // The coupon section is hidden when the account has none; the adapter stays attached and
        // its getCount then returns 0.
        if(Data.user().getCoupons()==null || Data.user().getCoupons().size()==0) {
            yhq.setVisibility(View.GONE);
        }
        
        product.setOnClickListener(this);
        type_pay.setOnClickListener(this);
        commit.setOnClickListener(this);
        popWindow = new SpinerPopWindow(this, -1);
        
        wxPay = WxPayHelper.create(this);
        // A stored name is filled in and locked.
        if(Data.user().getName()!=null) {
            name.setText(Data.user().getName());
            name.setEnabled(false);
        }
        if(Data.user().getSex()!=null) {
            // When the stored sex equals one of the two literal values, that button is checked and
            // the other child of the group (index 1 for the first value, 0 for the second) is
            // disabled; any other value leaves both buttons free and unchecked.
            if(Data.user().getSex().equals("\u7537")) {
                sex.check(R.id.man);
                RadioButton rb = (RadioButton)sex.getChildAt(1);
                if(rb!=null) rb.setEnabled(false);
            } else if(Data.user().getSex().equals("\u5973")) {
                sex.check(R.id.women);
                RadioButton rb = (RadioButton)sex.getChildAt(0);
                if(rb!=null) rb.setEnabled(false);
            }
        }
        // dealBanxing runs before handler exists; this works because it calls only dealFsjf and
        // never dealSelectCoupons, which is the method that posts to handler.
        dealBanxing();
        
        handler = new Handler();
    }
    
    /**
     * Preselects a product from the "banxing" intent extra. For a match at list index 3 the view
     * shows its text, is marked selected, gets tag "3", and dealFsjf then applies any payment
     * lock. With no extra or no match, banxing stays null and the user picks freely.
     */
    public void dealBanxing() {
        String bx = getIntent().getStringExtra("banxing");
        ProductData p = bx==null? null: Data.user().productByBanxing(bx);
        if(p==null) return;
        banxing = bx;
        // indexOf depends on ProductData equality; the resulting index is the tag later parsed and
        // passed to get().
        int pos = Data.user().getProducts().indexOf(p);
        product.setText(p.toSimpleStr());
        product.setSelected(true);
        product.setTag(String.valueOf(pos));
        dealFsjf(pos);
    }
    
    /**
     * Shows the drop-down list for the product or the payment type.
     */
    public void showPopWin(final int id) {
        // datas is captured by the final item listener, so onItemClick maps pos back to the same
        // text that was shown.
        final ArrayList<String> datas = new ArrayList<String>();
        if(id==R.id.products) {
            ArrayList<ProductData> arr = Data.user().getProducts();
            for(ProductData d : arr) {
                datas.add(d.toSimpleStr());
            }
        } else if(id==R.id.pays) {
            String[] pas = getResources().getStringArray(R.array.pays);
            for(int i=0;i<pas.length;i++) {
                if(i==0) {
                    // Only the first payment entry is a format string, filled with Constant.dPrice
                    // cast to int; the cast truncates, so a price of 99.9 would show as 99.
                    String str = String.format(pas[0], (int)Constant.dPrice);
                    datas.add(str);
                } else {
                    datas.add(pas[i]);
                }
            }
        }
        popWindow.setAdatper(new NormalSpinerAdapter(this));
        popWindow.refreshData(datas, 0);
        popWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // Order matters here: dealFsjf may force the payment tag to "1" before
                // dealSelectCoupons rebinds the coupon rows, so the rows see the forced option.
                if(id==R.id.products) {
                    product.setText(datas.get(pos));
                    ViewUtils.tvRightImg(SignupActivity.this, product, R.mipmap.form_selector_arrow_down);
                    product.setSelected(true);
                    product.setTag(String.valueOf(pos));
                    dealFsjf(pos);
                    dealSelectCoupons();
                } else if(id==R.id.pays) {
                    type_pay.setText(datas.get(pos));
                    type_pay.setSelected(true);
                    type_pay.setTag(String.valueOf(pos));
                    ViewUtils.tvRightImg(SignupActivity.this, type_pay, R.mipmap.form_selector_arrow_down);
                    dealSelectCoupons();
                }
            }
        });
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow goes back down on every dismissal, whether or not an item was picked.
                if(id==R.id.products) {
                    ViewUtils.tvRightImg(SignupActivity.this, product, R.mipmap.form_selector_arrow_down);
                } else if(id==R.id.pays) {
                    ViewUtils.tvRightImg(SignupActivity.this, type_pay, R.mipmap.form_selector_arrow_down);
                }
            }
        });
        if(id==R.id.products) {
            // The list is as wide as its anchor view, and the arrow points up while it is open.
            popWindow.setWidth(product.getWidth());
            popWindow.showAsDropDown(product);
            ViewUtils.tvRightImg(this, product, R.mipmap.form_selector_arrow_up);
        } else if(id==R.id.pays) {
            popWindow.setWidth(type_pay.getWidth());
            popWindow.showAsDropDown(type_pay);
            ViewUtils.tvRightImg(this, type_pay, R.mipmap.form_selector_arrow_up);
        }
    }
    
    /**
     * The product with id 5 locks the payment type to the second option.
     */
    public void dealFsjf(int pos) {
        // An index outside the product list is ignored, so a stale tag cannot throw here.
        int cnt = Data.user().getProducts().size();
        if(pos<0 || pos>=cnt) {
            return;
        }
        ProductData data = Data.user().getProducts().get(pos);
        // Product id 5 forces payment option 1 (tag "1") and greys and disables the payment view,
        // so its click listener no longer fires. Picking another product re-enables the view but
        // keeps tag "1" and its text.
        if(data.getId()==5) {
            String[] pas = getResources().getStringArray(R.array.pays);
            type_pay.setText(pas[1]);
            type_pay.setSelected(true);
            type_pay.setTag(String.valueOf(1));
            type_pay.setTextColor(getResources().getColor(R.color.color_txt_9));
            type_pay.setEnabled(false);
        } else {
            type_pay.setEnabled(true);
            type_pay.setTextColor(getResources().getColor(R.color.color_txt_3));
        }
    }
    
    /**
     * notifyDataSetChanged makes the list rebind its rows, and setData resets each checkbox.
     * dealPay reads those checkboxes from the row views, so it is posted 20 ms later, giving the
     * list time to rebind before it reads them.
     */
    public void dealSelectCoupons() {
        couponAdpter.notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dealPay();
            }
        }, 20);
    }
    
    /**
     * Sums up the checked and enabled coupons, or returns null if none is used.
     */
    public WxPayHelper.CouponResult dealUseCoupons() {
        // Reads checkbox state from the row views rather than the adapter, matching child i to
        // position i and skipping any row that has no view or holder. Example: rows with ids 7 and
        // 12, worth 10 and 5, both checked and enabled, give useCoupons "7,12" and useMoney 15.
        WxPayHelper.CouponResult cr = null;
        if(couponAdpter.getCount()<=0) {
            haveYh.setText(" ");
        } else {
            float num = 0;
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<couponAdpter.getCount();i++) {
                View lin = couponsList.getChildAt(i);
                if(lin==null || lin.getTag()==null) continue;
                ViewHolder vh = (ViewHolder) lin.getTag();
                if(vh.check.isChecked() && vh.check.isEnabled()) {
                    CouponData coupon = (CouponData) couponAdpter.getItem(i);
                    num += coupon.getPrice();
                    sb.append((String)vh.check.getTag()).append(",");
                }
            }
            
            // Drops the trailing comma left by the loop.
            if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
            // A total of zero yields null, so coupons priced at 0 never form a result.
            if(num>0f) {
                cr = new WxPayHelper.CouponResult();
                cr.useCoupons = sb.toString();
                cr.useMoney = num;
                haveYh.setText("\u5df2\u4f18\u60e0\uffe5" + StringUtil.floatStr(num) + "\u5143");
            } else {
                haveYh.setText(" ");
            }
        }
        return cr;
    }
    
    /**
     * Does nothing until both a product and a payment option are chosen. Option 2 sets payPrice to
     * 0, option 0 to Constant.dPrice, and option 1 to the product price minus the coupon total.
     * Example: price 3000 with coupons worth 15 gives 2985.
     */
    public void dealPay() {
        if(type_pay.isSelected() && product.isSelected()) {
            curCResult = dealUseCoupons();
            // The tag is either the pop-up position or the "1" forced by dealFsjf.
            int pos = Integer.parseInt((String) type_pay.getTag());
            // Type 2 pays nothing online, so payPrice goes back to 0 whatever an earlier selection
            // left in it.
            if(pos==2) {
                payPrice = 0;
                commit.setText("\u63d0\u4ea4\u8d44\u6599");
            } else if(pos==0) {
                payPrice = Constant.dPrice;
                commit.setText("\u5fae\u4fe1\u652f\u4ed8" + "(\uffe5" + StringUtil.floatStr(payPrice) + ")");
            } else if(pos==1) {
                String obj = (String) product.getTag();
                int index = Integer.parseInt(obj);
                ProductData productData = Data.user().getProducts().get(index);
                // A null product returns early, leaving payPrice and the button text as an earlier
                // call set them.
                if(productData==null) return;
                float use = curCResult==null? 0: curCResult.useMoney;
                payPrice = productData.getPrice() - use;
                if(use==0) {
                    commit.setText("\u5fae\u4fe1\u652f\u4ed8" + "(\uffe5" + StringUtil.floatStr(payPrice) + ")");
                } else {
                    commit.setText("\u5fae\u4fe1\u652f\u4ed8" + "(\uffe5" + StringUtil.floatStr(payPrice) + ")");
                }
            }
        }
    }
    
    /**
     * Checks the fields in a fixed order, shows a toast for the first failure and returns false.
     * The name needs at least 2 characters; the phone must pass Common.isPhoneNum and equal the
     * account phone; sex, car type, product and payment option must all be chosen.
     */
    public boolean checkContent() {
        String str = name.getText().toString();
        if(str==null || str.equals("")) {
            ViewUtils.showToast(this, R.string.error_noname);
            return false;
        } else if(str.length()<2) {
            ViewUtils.showToast(this, "\u8bf7\u8f93\u5165\u60a8\u7684\u771f\u5b9e\u59d3\u540d\uff01");
            return false;
        }
        str = phone.getText().toString();
        if(str==null || str.equals("")) {
            ViewUtils.showToast(this, R.string.error_nophone);
            return false;
        } else if(!Common.isPhoneNum(str)) {
            ViewUtils.showToast(this, R.string.error_phone);
            return false;
        } else if(!str.equals(Data.user().getPhone())) {
            ViewUtils.showToast(this, R.string.error_nopair);
            return false;
        }
        if(sex.getCheckedRadioButtonId()==-1) {
            ViewUtils.showToast(this, R.string.error_nosex);
            return false;
        }
        if(type_car.getCheckedRadioButtonId()==-1) {
            ViewUtils.showToast(this, R.string.error_nocar);
            return false;
        }
        if(!product.isSelected()) {
            ViewUtils.showToast(this, R.string.error_noproduct);
            return false;
        }
        if(!type_pay.isSelected()) {
            ViewUtils.showToast(this, "\u8bf7\u9009\u62e9\u9002\u5408\u60a8\u7684\u652f\u4ed8\u65b9\u5f0f\uff01");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.products:
            // While a product was preset from the intent, the product list cannot be opened and a
            // toast is shown instead.
            if(banxing!=null) {
                ViewUtils.showToast(this, "\u60a8\u9009\u62e9\u7684\u6559\u7ec3\u65e0\u6cd5\u66f4\u6362\u5957\u9910\u54e6\uff01");
            } else {
                showPopWin(v.getId());
            }
            break;
        case R.id.pays:
            showPopWin(v.getId());
            break;
        case R.id.commit:
            // cmtOrder runs only after checkContent, which ensures both selected flags are set and
            // therefore both tags are present for parseInt.
            if(checkContent()) {
                cmtOrder();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Written only by dealPay and starts at 0; it is sent as the order price.
     */
    private float payPrice;
    public void cmtOrder() {
        CommitOrderData data = new CommitOrderData();
        data.setName(name.getText().toString());
        data.setPhone(phone.getText().toString());
        // Any checked id other than R.id.man maps to the second sex value, and any car id other
        // than R.id.type_c1 maps to "C2"; checkContent has already made sure one button in each
        // group is checked.
        data.setSex(sex.getCheckedRadioButtonId()==R.id.man? "\u7537": "\u5973");
        data.setCar_type(type_car.getCheckedRadioButtonId()==R.id.type_c1? "C1": "C2");
        String obj = (String) product.getTag();
        int index = Integer.parseInt(obj);
        ProductData productData = Data.user().getProducts().get(index);
        data.setProduct(productData.getTitle());
        data.setToal_price(productData.getPrice());
        // The pay type sent is the list index plus one: option 0 becomes 1, option 1 becomes 2,
        // option 2 becomes 3.
        data.setPay_type(Integer.parseInt((String) type_pay.getTag())+1);
        data.setUserId(Data.user().getId());
        data.setOrder_price(payPrice);
        Intent intent = getIntent();
        // Missing "from" and "fromId" extras are sent as 0.
        data.setFrom(intent.getIntExtra("from", 0));
        data.setFromId(intent.getLongExtra("fromId", 0));
        
        Data.http().cmtOrder(this, data, true, new HttpHelper.OrderResultListener() {
            @Override
            public void onResult(int code, OrderData data) {
                // Code 3 sends the user to log in again, code 6 shows a toast, and code 1
                // continues with payment; any other code is ignored without feedback.
                if(code==3) {
                    Common.toLogin(SignupActivity.this);
                } else if(code==6) {
                    ViewUtils.showToast(SignupActivity.this, "\u60a8\u8fd8\u6709\u672a\u5904\u7406\u7684\u8ba2\u5355\u54e6\uff01");
                } else if(code==1) {
                    // An offline pay type goes straight to the result screen; any other type
                    // starts payment with the coupon result from the latest dealPay.
                    if(data.getPay_type()==OrderData.PAYTYPE_OFFLINE) {
                        Intent intent = new Intent(SignupActivity.this, PayResultActivity.class);
                        startActivity(intent);
                    } else {
                        wxPay.startPay(data.getPay_type(), data.getContentTitle(), data.getOrderNumber(), data.getPrice(), curCResult);
                    }
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Clears the name field's focus each time the activity resumes.
        name.clearFocus();
    }
    
    /**
     * Lets Common decide whether the touch is consumed, handled here or passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Result 0 consumes the event, 1 runs normal dispatch, 2 sends it only to this activity's
        // onTouchEvent and skips child views, and any other value falls back to normal dispatch.
        int result = Common.dispatchTouchEvent(this, ev);
        switch(result) {
        case 0:
            return true;
        case 1:
            return super.dispatchTouchEvent(ev);
        case 2:
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Reads Data.user().getCoupons() fresh on every call, so rows follow the account's current
     * list; the checkbox state set in setData is what dealUseCoupons reads back.
     */
    public class CouponSelectAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return Data.user().getCoupons()==null? 0: Data.user().getCoupons().size();
        }

        @Override
        public Object getItem(int position) {
            return Data.user().getCoupons().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is built once per inflated row. Its listener calls dealPay on every check
            // change, including the changes setEnable makes while a row is being bound.
            if(convertView==null) {
                convertView = getLayoutInflater().inflate(R.layout.item_coupon_radio, null);
                ViewHolder vh = new ViewHolder();
                vh.title = (TextView)convertView.findViewById(R.id.title);
                vh.jianjie = (TextView)convertView.findViewById(R.id.jianjie);
                vh.condi = (TextView)convertView.findViewById(R.id.condi);
                vh.money = (TextView)convertView.findViewById(R.id.money);
                vh.check = (CheckBox)convertView.findViewById(R.id.ck);
                vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dealPay();
                    }
                });
                convertView.setTag(vh);
            }
            CouponData data = Data.user().getCoupons().get(position);
            ViewHolder vh = (ViewHolder)convertView.getTag();
            setData(vh, data);
            return convertView;
        }
        
        public void setData(ViewHolder vh, CouponData data) {
            vh.title.setText(data.getTitle());
            if(data.isJianjie()) vh.jianjie.setVisibility(View.VISIBLE);
            else vh.jianjie.setVisibility(View.GONE);
            vh.condi.setText(data.getCondiAndTime());
            vh.jianjie.setText(data.getJianjie());
            vh.money.setText("\uffe5" + StringUtil.floatStr(data.getPrice()));
            // The checkbox tag holds the coupon id as a String, which dealUseCoupons joins into
            // useCoupons.
            vh.check.setTag(String.valueOf(data.getId()));
            // A row stays disabled until a product and a payment option are chosen. After that,
            // only option 1 can enable it, and only if the coupon is in couponsByProductId for the
            // chosen product's id.
            if(!type_pay.isSelected() || !product.isSelected()) {
                setEnable(vh, false);
                return;
            }
            int pos = Integer.parseInt((String) type_pay.getTag());
            // coupons only apply to payment option 1
            if(pos!=1) {
                setEnable(vh, false);
                return;
            }
            String obj = (String) product.getTag();
            int index = Integer.parseInt(obj);
            ProductData productData = Data.user().getProducts().get(index);
            ArrayList<CouponData> cs = Data.user().couponsByProductId(productData.getId());
            if(cs!=null && cs.contains(data)) {
                setEnable(vh, true);
            } else {
                setEnable(vh, false);
            }
        }
        /**
         * Enabling also checks the box and disabling unchecks it, so every rebind resets the
         * user's own choices and eligible coupons start out selected. Enabled rows use a fixed
         * ARGB colour for title and money.
         */
        public void setEnable(ViewHolder vh, boolean isEnable) {
            if(!isEnable) {
                int color = getResources().getColor(R.color.color_txt_9);
                vh.title.setTextColor(color);
                vh.money.setTextColor(color);
                vh.check.setEnabled(false);
                vh.check.setChecked(false);
            } else {
                vh.title.setTextColor(0xffec2b50);
                vh.money.setTextColor(0xffec2b50);
                vh.check.setEnabled(true);
                vh.check.setChecked(true);
            }
        }
    }
    
    /**
     * Stored as each row view's tag so getView and dealUseCoupons can reach the row's widgets
     * without calling findViewById again.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView jianjie;
        public TextView condi;
        public TextView money;
        public CheckBox check;
    }
}
