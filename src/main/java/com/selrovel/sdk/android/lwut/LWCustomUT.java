/*
 * Contract for the event-reporting sink: the commitEvent overloads send an event id with optional
 * arguments, and the other methods supply the event id and the switches LWSdkCustomUT checks
 * before tracking or reporting.
 */
package com.selrovel.sdk.android.lwut;

public interface LWCustomUT {
    public void commitEvent(int eventId);

    public void commitEvent(int eventId, Object arg1);

    public void commitEvent(int eventId, Object arg1, Object arg2);

    public void commitEvent(int eventId, Object arg1, Object arg2, Object arg3);

    public void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... args);

    public int getNEID();

    public boolean isCE();

    public boolean isTU();

    public boolean isRateUT();
}
