/*
 * Creates TransportFactory instances from the name of a Transport implementation class. The name
 * can come from a properties resource on the classpath or from a properties stream, or it can be
 * given directly. The returned factory loads and instantiates the class afresh on every apply
 * call.
 */
package com.selrovel.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class TransportFactory {

    public static TransportFactory createFromPropertiesInClasspath(String resourceName, String key){
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Resolved through the current thread's context class loader.
        InputStream inputStream = classLoader.getResourceAsStream(resourceName);
        Preconditions.checkNotNull(inputStream, "Can't find resource " + resourceName);
        try{
            return createFromProperties(inputStream, key);
        }finally {
            try {
                // Errors on close are ignored, so they cannot replace the result or an exception
                // already thrown.
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static TransportFactory createFromProperties(InputStream inputStream, String key){
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
            String className = properties.getProperty(key);
            // If the key is absent, className is null, and the failure shows up only when apply is
            // called.
            return createByClassName(className);
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    public static TransportFactory createByClassName(final String className) {
        return new TransportFactory(){
            @Override
            public Transport apply() {
                try {
                    // Needs an accessible no-argument constructor. Any failure is rethrown wrapped
                    // in an Error, including a class that is not a Transport.
                    return (Transport) Class.forName(className).newInstance();
                } catch (Exception e) {
                    throw new Error(e);
                }
            }
        };
    }

    public abstract Transport apply();
}
