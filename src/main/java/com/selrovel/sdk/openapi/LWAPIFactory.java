package com.selrovel.sdk.openapi;

public class LWAPIFactory {
}
