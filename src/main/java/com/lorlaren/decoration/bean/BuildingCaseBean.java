/*
 * Holds one building entry as seven strings and implements Parcelable so it can travel in an
 * Intent or Bundle. writeToParcel writes the fields in a fixed order and the Parcel constructor
 * reads them back in that same order, with CREATOR tying the constructor to Android unparceling.
 */
package com.lorlaren.decoration.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildingCaseBean implements Parcelable {
    private String id;
    private String name;
    private String cover;
    private String distance;
    private String address;
    private String subject_num;
    private String city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubject_num() {
        return subject_num;
    }

    public void setSubject_num(String subject_num) {
        this.subject_num = subject_num;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * No-argument constructor for building an empty entry and filling it through setters.
     */
    public BuildingCaseBean() {
    }

    protected BuildingCaseBean(Parcel in) {
        // Must read in exactly the order writeToParcel writes; a field added to one and not the
        // other shifts every later value.
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        distance = in.readString();
        address = in.readString();
        subject_num = in.readString();
        city = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(distance);
        dest.writeString(address);
        dest.writeString(subject_num);
        dest.writeString(city);
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<BuildingCaseBean> CREATOR = new Creator<BuildingCaseBean>() {
        @Override
        public BuildingCaseBean createFromParcel(Parcel source) {
            return new BuildingCaseBean(source);
        }

        @Override
        public BuildingCaseBean[] newArray(int size) {
            return new BuildingCaseBean[size];
        }
    };
}
