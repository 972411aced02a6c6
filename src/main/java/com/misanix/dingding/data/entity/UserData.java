/*
 * Holds the user's profile plus lists of products, coupons, fields, trainers, banners and area
 * strings, with lookups over them. Login state is not kept in a field: isLogin, loginout and
 * relogin all work on the "phone" value in Data.save(), and relogin passes that value to
 * Data.http().login. chooseCity is seeded from Data.location() when the object is built, and
 * isMyCity compares it with that source again at call time. An unread-message counter is raised by
 * addMsg and lowered by readMsg, which stops it going below zero.
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.data.Data;

import java.util.ArrayList;

public class UserData {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DINJIN = 1;
    public static final int STATUS_STUDENT = 2;

    public static final String DEFALUT_VERSIN = "(已是最新版本)";

    private long id;
    private String phone;
    private String nikeName;
    private String name;
    private String imgUrl;
    /**
     * The collection getters return these list objects themselves, so a caller that adds or clears
     * items changes this user's data directly. The string-list setters replace a list with the
     * caller's own instance.
     */
    private ArrayList<ProductData> products = new ArrayList<>();
    private ArrayList<CouponData> coupons = new ArrayList<>();
    private ArrayList<JxData> fields = new ArrayList<>();
    private ArrayList<TrainerInfoData> trainers = new ArrayList<>();
    private String sex;
    private String address;
    private String birth;
    private String rTime;
    private String email;
    private String qq;
    private String carType;
    private int status;
    private int productId;
    private float leftMoney;
    private int left_sec;
    private int all_sec;
    private int curPayloadId;
    private int wxPayType;
    /**
     * Evaluated at construction, so Data.location() must already be usable when a UserData is
     * created.
     */
    private String chooseCity = Data.location().getMyCity();
    private ArrayList<String> areas = new ArrayList<>();
    private ArrayList<String> finishs = new ArrayList<>();
    private ArrayList<String> wills = new ArrayList<>();
    private ArrayList<BannerData> banners = new ArrayList<>();
    private String verson = DEFALUT_VERSIN;
    private int noReadMsgCount;
    private long myJiaolianId;

    public String getChooseCity() {
        return chooseCity;
    }

    public void setChooseCity(String chooseCity) {
        this.chooseCity = chooseCity;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ArrayList<ProductData> getProducts() {
        return products;
    }

    public ArrayList<CouponData> getCoupons() {
        return coupons;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public ArrayList<JxData> getFields() {
        return fields;
    }

    public ArrayList<TrainerInfoData> getTrainers() {
        return trainers;
    }

    public ArrayList<BannerData> getBanners() {
        return banners;
    }

    public ArrayList<String> getFinishs() {
        return finishs;
    }

    public void setFinishs(ArrayList<String> finishs) {
        this.finishs = finishs;
    }

    public ArrayList<String> getWills() {
        return wills;
    }

    public void setWills(ArrayList<String> wills) {
        this.wills = wills;
    }

    public ArrayList<String> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<String> areas) {
        this.areas = areas;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getrTime() {
        return rTime;
    }

    public void setrTime(String rTime) {
        this.rTime = rTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getWxPayType() {
        return wxPayType;
    }

    public void setWxPayType(int wxPayType) {
        this.wxPayType = wxPayType;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public float getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(float leftMoney) {
        this.leftMoney = leftMoney;
    }

    public int getLeft_sec() {
        return left_sec;
    }

    public void setLeft_sec(int left_sec) {
        this.left_sec = left_sec;
    }

    public int getAll_sec() {
        return all_sec;
    }

    public void setAll_sec(int all_sec) {
        this.all_sec = all_sec;
    }

    public int getCurPayloadId() {
        return curPayloadId;
    }

    public void setCurPayloadId(int curPayloadId) {
        this.curPayloadId = curPayloadId;
    }

    public boolean isLogin() {
        // Only a saved phone that is non-null and non-empty counts as logged in. The id field and
        // the profile data are not consulted.
        String savedPhone = Data.save().getSaveString("phone");
        return savedPhone != null && !savedPhone.equals("");
    }

    public void loginout() {
        // Writes null under the same "phone" key that isLogin and relogin read. The in-memory
        // profile fields are left unchanged.
        Data.save().saveString("phone", null);
    }

    public void relogin() {
        String savedPhone = Data.save().getSaveString("phone");
        // Uses the same check as isLogin, so with no saved phone no login request is made.
        if (savedPhone != null && !savedPhone.equals("")) {
            Data.http().login(null, savedPhone,false, null);
        }
    }

    public ProductData productByTitle(String title) {
        // Linear scan in list order: the first product whose title equals the argument is
        // returned, and null means none matched.
        for (int i = 0; i < products.size(); ++i) {
            ProductData p = products.get(i);
            if (p.getTitle().equals(title))
                return p;
        }
        return null;
    }

    public ProductData productByBanxing(String banxing) {
        for (int i = 0; i < products.size(); ++i) {
            ProductData p = products.get(i);
            // The same first-match scan as productByTitle, keyed on banxing.
            if (p.getBanxing().equals(banxing))
                return p;
        }
        return null;
    }

    public ProductData productById(long id) {
        for (int i = 0; i < products.size(); ++i) {
            ProductData p = products.get(i);
            if (p.getId() == id)
                return p;
        }
        return null;
    }

    /**
     * Like productById, this returns the first coupon with an equal id, or null if there is none.
     */
    public CouponData couponById(long id) {
        for (int i = 0; i < coupons.size(); ++i) {
            CouponData c = coupons.get(i);
            if (c.getId() == id)
                return c;
        }
        return null;
    }

    public ArrayList<CouponData> couponsByProductId(int id) {
        // Returns null rather than an empty list, both when there are no coupons and when none
        // include the product, so callers must check for null. The result list is created only on
        // the first match. For example, coupons A and B where only B includes id 3 give the
        // one-element list [B].
        if (coupons.size() == 0)
            return null;
        ArrayList<CouponData> cps = null;
        for (int i = 0; i < coupons.size(); ++i) {
            CouponData coupon = coupons.get(i);
            // Null entries in coupons are skipped rather than tested.
            if (coupon != null) {
                if (coupon.isIncludeProduct(id)) {
                    if (cps == null) {
                        cps = new ArrayList<>();
                    }
                    cps.add(coupon);
                }
            }
        }
        return cps;
    }

    public boolean isMyCity() {
        // Compared with the current location city at call time, so the result changes if either
        // value changes after construction.
        return chooseCity.equals(Data.location().getMyCity());
    }

    public String getVerson() {
        return verson;
    }

    public void setVerson(String verson) {
        this.verson = verson;
    }

    public int getNoReadMsgCount() {
        return noReadMsgCount;
    }

    public void setNoReadMsgCount(int noReadMsgCount) {
        this.noReadMsgCount = noReadMsgCount;
    }

    public long getMyJiaolianId() {
        return myJiaolianId;
    }

    public void setMyJiaolianId(long id) {
        myJiaolianId = id;
    }

    public void readMsg() {
        // Counts down by one but never goes below zero. A count of 2 becomes 1, 0 stays 0, and a
        // negative value set through setNoReadMsgCount is reset to 0.
        if (noReadMsgCount > 0)
            --noReadMsgCount;
        else
            noReadMsgCount = 0;
    }

    public void addMsg() {
        // No upper bound is applied; readMsg is the matching decrement.
        ++noReadMsgCount;
    }

    public boolean isZxzk() {
        // True only when productId equals exactly 5; no other product id makes this true.
        return productId == 5;
    }
}
