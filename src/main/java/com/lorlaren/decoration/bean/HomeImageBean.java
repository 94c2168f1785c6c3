/*
 * Parcelable record of five strings (id, key, type, name, src), written to and read from a Parcel
 * one field at a time in a single fixed order.
 */
package com.lorlaren.decoration.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeImageBean implements Parcelable {
    private String id;
    private String key;
    private String type;
    private String name;
    private String src;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public HomeImageBean() {
    }

    /**
     * The order must match writeToParcel exactly (id, key, type, name, src), and a new field has
     * to be added at the same position in both places.
     */
    protected HomeImageBean(Parcel in) {
        id = in.readString();
        key = in.readString();
        type = in.readString();
        name = in.readString();
        src = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns zero because no special objects such as file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is unused, and a null string is written as null and read back as null
        // by Parcel.
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(src);
    }

    /**
     * This field is required by the Parcelable contract, and createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<HomeImageBean> CREATOR = new Creator<HomeImageBean>() {
        @Override
        public HomeImageBean createFromParcel(Parcel source) {
            return new HomeImageBean(source);
        }

        @Override
        public HomeImageBean[] newArray(int size) {
            return new HomeImageBean[size];
        }
    };
}
