/*
 * Extends JxInfoData with trainer fields and carries them across Android Parcel transfers.
 * writeToParcel appends the four fields after the parent's data. CREATOR rebuilds an instance
 * through the protected Parcel constructor, which reads the fields back in the same order.
 */
package com.misanix.dingding.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainerInfoData extends JxInfoData {
    private int age;
    private String carType;
    private String banxing;
    private int teacherAge;

    /**
     * Android looks up this static CREATOR to unparcel the class. Declaring it here makes
     * createFromParcel return a TrainerInfoData built by the constructor that also reads the
     * trainer fields.
     */
    public static final Parcelable.Creator<TrainerInfoData> CREATOR = new Parcelable.Creator<TrainerInfoData>() {

        @Override
        public TrainerInfoData createFromParcel(Parcel source) {
            return new TrainerInfoData(source);
        }

        @Override
        public TrainerInfoData[] newArray(int size) {
            return new TrainerInfoData[size];
        }
    };

    public TrainerInfoData() {
        super();
    }

    public int getTeacherAge() {
        return teacherAge;
    }

    public void setTeacherAge(int teacherAge) {
        this.teacherAge = teacherAge;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBanxing() {
        return banxing;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    /**
     * Reads must follow writeToParcel's order exactly: parent data first through super(in), then
     * banxing, age, carType and teacherAge. Any field added to one side must be added at the same
     * position on the other.
     */
    protected TrainerInfoData(Parcel in) {
        super(in);

        banxing = in.readString();
        age = in.readInt();
        carType = in.readString();
        teacherAge = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data must be written first because the Parcel constructor calls super(in) before
        // it reads banxing.
        super.writeToParcel(dest, flags);

        dest.writeString(banxing);
        dest.writeInt(age);
        dest.writeString(carType);
        dest.writeInt(teacherAge);
    }
}
