/*
 * Base for cached records, holding a local record id, a data id from the remote lookup, the owning
 * user id and a last-modified time. Two static helpers turn any Serializable object into bytes
 * with Java serialization and back. Neither helper throws: null input gives null, and a failing
 * stream is logged at debug level and also gives null.
 */
package com.alibaba.android.babylon.infrastructure.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import unnamed.Logger2;

@Deprecated
public abstract class CacheModel implements Serializable{
    /**
     * A fixed serialVersionUID lets bytes written earlier still deserialize after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -1059468265538908170L;
    /**
     * 记录ID
     */
    protected long _id;

    /**
     * 外网查表数据的id
     */
    protected String dataId;
    /**
     * 所属用户id
     */
    protected String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    protected static final String TAG="Cache";

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * 最后修改时间
     */
    private long lstModify;

    public long getLstModify() {
        return lstModify;
    }

    public void setLstModify(long lstModify) {
        this.lstModify = lstModify;
    }

    /**
     * 将对象序列化为字节数组
     */
    public static byte[] parseObjectToSerializeBytes(Object obj) {
        // Stays null for null input or when writing fails, for example when the object graph holds
        // a non-serializable member.
        byte[] bytes = null;
        if (obj != null) {
            try {
                ByteArrayOutputStream mem_out = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(mem_out);
                out.writeObject(obj);
                // Closing the object stream flushes its buffered data into mem_out, so toByteArray
                // then sees every byte.
                out.close();
                mem_out.close();
                bytes = mem_out.toByteArray();
            }
            catch (IOException e) {
                Logger2.debug(TAG,"getObjectSerializeBytes error:" + e);
            }
        }

        return bytes;
    }


    /**
     * 将字节数组反序列化为对象
     */
    public static Object parseSerializeBytesToObject(byte[] serBytes){
        Object obj=null;
        if(serBytes!=null){
            try {
                ByteArrayInputStream mem_in=new ByteArrayInputStream(serBytes);
                ObjectInputStream  in=new ObjectInputStream(mem_in);
                // readObject can also throw ClassNotFoundException, hence the broad catch; any
                // failure leaves obj null.
                obj=in.readObject();
                in.close();
                mem_in.close();
            } catch (Exception e) {
                Logger2.debug(TAG,"setContent bytes error:"+e);
            }
        }
        return obj;
    }
}
