/*
 * A plain holder with public fields and no methods, and it is not Serializable. Every numeric
 * field is a boxed type, so any of them may be null, and readers must check before unboxing.
 */
package com.selrovel.distance.model;

public class DistanceVO {
    /**
     * 用户id
     */
    public String  id;
    /**
     * 头像地址
     */
    public String  avatar;
    /**
     * 用户姓名
     */
    public String  name;
    /**
     * 展示标签
     */
    public String  tag;
    /**
     * 性别
     */
    public Integer sex;
    /**
     * 纬度
     */
    public Double  lat;
    /**
     * 经度
     */
    public Double  lon;
    /**
     * 距离
     */
    public Integer distance;
    /**
     * 个人签名
     */
    public String  hello;
    /**
     * 关系
     */
    public Integer relation;
    /**
     * 时间
     */
    public Integer time;
}
