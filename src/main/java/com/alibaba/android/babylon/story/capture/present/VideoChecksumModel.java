/*
 * Pairs a VideoBean with a CRC32 of its video file, taken at creation, so later code can tell
 * whether that file has changed. create computes the checksum once, and the check methods either
 * compare a given value or recompute one from another bean's file. The pair travels by Parcel, so
 * the field order in writeToParcel and readFromParcel must match; map2Bean turns models back into
 * plain beans.
 */
package com.alibaba.android.babylon.story.capture.present;

import android.os.Parcel;
import android.os.Parcelable;

import com.duanqu.qupai.bean.VideoBean;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.CRC32;

import unnamed.Logger2;

public class VideoChecksumModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 5401093816950254798L;

    private VideoBean mVideoBean;
    /**
     * CRC32 taken at creation; 0 also stands for a read failure, so two unreadable files compare
     * as equal.
     */
    private long mChecksum;

    private VideoChecksumModel(VideoBean bean) {
        this.mVideoBean = bean;
    }

    public static VideoChecksumModel create(VideoBean bean) {
        VideoChecksumModel model = new VideoChecksumModel(bean);
        // Reads the whole file on the calling thread before returning.
        model.mChecksum = calculate(model.getVideoBean().videoFile);
        return model;
    }

    public boolean check(long checksum) {
        return this.mChecksum == checksum;
    }

    public boolean check(VideoBean videoBean) {
        // A null bean never matches; otherwise the other bean's file is read in full on every
        // call.
        return videoBean != null && this.mChecksum == calculate(videoBean.videoFile);
    }

    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    /**
     * Streams the file in 64 KB chunks into CRC32 and returns the unsigned 32-bit value held in a
     * long; any error, such as a missing file, yields 0.
     */
    public static long calculate(String path) {
        InputStream inputStream = null;
        long checkSum = 0L;
        try {
            long start = System.currentTimeMillis();
            inputStream = new BufferedInputStream(new FileInputStream(path));
            byte[] buffer = new byte[64 * 1024];
            CRC32 crc32Gen = new CRC32();
            int len;
            // A read into a non-empty array returns -1 at end of stream and at least one byte
            // otherwise, so the test > 0 stops at the same point.
            while ((len = inputStream.read(buffer)) > 0) {
                crc32Gen.update(buffer, 0, len);
            }
            Logger2.debug("STORY_CRC", path + " cost:" + (System.currentTimeMillis() - start));
            checkSum = crc32Gen.getValue();
        } catch (Throwable t) {
            Logger2.error("STORY", "calculate crc error", t);
            checkSum = 0L;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return checkSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Bean first, then checksum; readFromParcel reads them back in this same order.
        dest.writeParcelable(mVideoBean, flags);
        dest.writeLong(mChecksum);
    }

    public static final Creator<VideoChecksumModel> CREATOR = new Creator<VideoChecksumModel>() {
        @Override
        public VideoChecksumModel createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public VideoChecksumModel[] newArray(int size) {
            return createArray(size);
        }

        public VideoChecksumModel readFromParcel(Parcel source) {
            VideoBean bean = source.readParcelable(VideoBean.class.getClassLoader());
            long checksum = source.readLong();
            // Uses the private constructor, so the checksum is restored as sent and not recomputed
            // from the file.
            VideoChecksumModel model = new VideoChecksumModel(bean);
            model.mChecksum = checksum;
            return model;
        }

        public VideoChecksumModel[] createArray(int size) {
            return new VideoChecksumModel[size];
        }
    };

    /**
     * The result keeps the order and length of models.
     */
    public static VideoBean[] map2Bean(VideoChecksumModel[] models) {
        int size = models.length;
        VideoBean[] result = new VideoBean[size];
        for (int i = 0; i < size; i++) {
            result[i] = models[i].getVideoBean();
        }
        return result;
    }
}
