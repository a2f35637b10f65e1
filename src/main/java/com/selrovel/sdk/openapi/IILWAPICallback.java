package com.selrovel.sdk.openapi;

import android.os.IInterface;

/**
 * The callback a sharing app registers with the client's share channel.
 */
public interface IILWAPICallback extends IInterface {
}
