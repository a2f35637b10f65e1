/*
 * Polled by the loader after each fragment; true cancels that download.
 */
package com.selrovel.protocol.download;

public interface FlagChecker {

    public boolean getFlag(String id);

}
