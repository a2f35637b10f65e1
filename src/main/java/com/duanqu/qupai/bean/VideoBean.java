/*
 * Holds one recorded or imported clip: its file, duration, frame size, crop box, rotation and
 * mirror flag, plus a runtime state that is not persisted. It can be passed between Android
 * components as a Parcel and can also be Java-serialized. The private Parcel constructor must read
 * fields in exactly the order and types that writeToParcel writes them.
 */
package com.duanqu.qupai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoBean implements Parcelable, Serializable {
	private static final long serialVersionUID = -8436211525925471084L;
	public String videoFile;
    public long videoTimes;

    public int videoWidth;
    public int videoHeight;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    /**
     * Rotation in degrees, kept in [0,360).
     */
    public int rotation;
    public boolean mirrored;

    /**
     * Not written to the Parcel, so a bean rebuilt through CREATOR starts as READY. Because it is
     * transient, Java deserialization skips the initializer and leaves it null.
     */
    private transient State _State = State.READY;

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * Reads back what writeToParcel wrote, in the same order; mirrored comes from a single byte,
     * where any nonzero value means true.
     */
    private VideoBean(Parcel in) {
        videoFile = in.readString();
        videoTimes = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        cropLeft = in.readInt();
        cropTop = in.readInt();
        cropRight = in.readInt();
        cropBottom = in.readInt();
        rotation = in.readInt();
        mirrored = in.readByte() != 0;
    }

    public VideoBean() {
    }

    public State getState() {
        return _State;
    }

    public void setState(State state) {
        _State = state;
    }

    /**
     * Accepts only 0 to 359. On a mirrored clip the turn is added as its complement: with rotation
     * 90 and mirrored set, postRotate(90) adds 270 and the modulo leaves 0, while unmirrored it
     * gives 180. The modulo keeps rotation in [0,360) as long as it started there.
     */
    public void postRotate(int degree) {
        if (0 <= degree && degree < 360) {
            rotation += mirrored ? 360 - degree : degree;
            rotation %= 360;
        } else {
            throw new IllegalArgumentException("invalid rotation: " + degree);
        }
    }

    @Override
    public String toString() {
        return "[videoFile:" + videoFile + ",videoTimes:" + videoTimes + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoFile);
        dest.writeLong(videoTimes);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(cropLeft);
        dest.writeInt(cropTop);
        dest.writeInt(cropRight);
        dest.writeInt(cropBottom);
        dest.writeInt(rotation);
        dest.writeByte((byte) (mirrored ? 1 : 0));
    }

    public enum State {
        CAPTURING, READY, SELECTED
    }

}
