/*
 * Exposes root and simulator checks; each public method returns its native counterpart's result
 * unchanged.
 */
package com.taobao.securityjni;

public class EnvironmentDetector {
    private native boolean isRootN();
    private native boolean isSimulatorN();

    public boolean isRoot() {
        return isRootN();
    }

    public boolean isSimulator() {
        return isSimulatorN();
    }

}
