package com.selrovel.idl.service;

/**
 * How a remote call is named on the wire: PATH_START, the service domain, PATH_SEP, the method.
 */
public final class ServiceKeyUtil {

    public static final String PATH_START = "/r/";
    public static final String PATH_SEP = "/";
    private static final String SERVICE_SUFFIX = "IService";

    /**
     * The interface name without its IService suffix, first letter in lower case:
     * "KnockIService" gives "knock".
     */
    public static String getServiceDomainFromClass(String simpleName) {
        String domain = simpleName.endsWith(SERVICE_SUFFIX) && simpleName.length() > SERVICE_SUFFIX.length()
                ? simpleName.substring(0, simpleName.length() - SERVICE_SUFFIX.length())
                : simpleName;
        return Character.toLowerCase(domain.charAt(0)) + domain.substring(1);
    }

    private ServiceKeyUtil() {}
}
