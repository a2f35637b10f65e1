/*
 * Enums serialize by constant name, so renaming a constant breaks stored forms.
 */
package com.selrovel.openapi.enums;

import java.io.Serializable;

/**
 * 站点集合
 * 阿里云(ALIYUN)、淘宝(TAOBAO)、国际(ICBU)
 */
public enum Site implements Serializable {

    ALIYUN, TAOBAO, ICBU;
}
