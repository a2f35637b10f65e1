package com.selrovel.idl.service;

/**
 * Marks an interface whose methods are remote calls; ServiceFactory makes its proxy.
 */
public interface SRemote {
}
