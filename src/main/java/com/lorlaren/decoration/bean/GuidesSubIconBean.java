/*
 * Parcelable record of four strings (id, pid, name, img3) that can be passed through Intents and
 * Bundles, which requires the Parcel constructor and writeToParcel to stay in step.
 */
package com.lorlaren.decoration.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GuidesSubIconBean implements Parcelable {
    private String id;
    private String pid;
    private String name;
    private String img3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public GuidesSubIconBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, which is id, pid, name, img3, and
     * reordering only one side would shift every value into the wrong field.
     */
    protected GuidesSubIconBean(Parcel in) {
        id = in.readString();
        pid = in.readString();
        name = in.readString();
        img3 = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeString(img3);
    }

    /**
     * Android looks up this static field by name to rebuild instances, and newArray only allocates
     * an array filled with nulls.
     */
    public static final Creator<GuidesSubIconBean> CREATOR = new Creator<GuidesSubIconBean>() {
        @Override
        public GuidesSubIconBean createFromParcel(Parcel source) {
            return new GuidesSubIconBean(source);
        }

        @Override
        public GuidesSubIconBean[] newArray(int size) {
            return new GuidesSubIconBean[size];
        }
    };
}
