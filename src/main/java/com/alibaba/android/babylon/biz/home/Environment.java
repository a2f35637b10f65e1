/*
 * Three environment names: development, test and production.
 */
package com.alibaba.android.babylon.biz.home;

public enum Environment {
	DEVELOPMENT,
	TEST,
	PRODUCTION;
}
