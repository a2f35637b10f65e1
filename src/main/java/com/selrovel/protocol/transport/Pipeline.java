/*
 * Runs a chain of steps in list order, passing each step's result as the input of the next and
 * returning the last result. When profiling is on, the time spent in the registration step and in
 * either handshake step is recorded in ConnectStatistics under its data type.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.statistics.ConnectStatistics;
import com.selrovel.protocol.statistics.DataType;

import java.util.Arrays;
import java.util.List;

/**
 * @description 通道
 */
public class Pipeline implements Function<Object, Object> {

    final List<Function<?, ?>> functions;

    private boolean profile = false;

    public Pipeline(List<Function<?, ?>> functions, boolean profile) {
        this.functions = functions;
        this.profile = profile;
    }

    /**
     * Varargs form; profiling is off.
     */
    public Pipeline(Function<?, ?>... functions) {
        this(Arrays.asList(functions));
    }

    public Pipeline(List<Function<?, ?>> functions) {
        this(functions, false);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Object apply(Object value) throws Exception {
        Object state = value;
        // With an empty list the input is returned unchanged. An exception from any step stops the
        // chain and propagates, skipping that step's timing.
        for (Function f : functions) {
            DataType type = getType(f);
            long start = System.currentTimeMillis();
            state = f.apply(state);
            if (type != null) {
                ConnectStatistics.addUseTime(type, start);
            }
        }
        return state;
    }

    /**
     * Returns null, meaning the step is not timed, when profiling is off or the step is of any
     * other type.
     */
    private DataType getType(Function f) {
        DataType type = null;
        if (profile) {
            if (f instanceof Register) {
                type = DataType.REG_RESPONSE;
            } else if (f instanceof WTLSHandshake) {
                type = DataType.LWS_HANDSHAKE;
            } else if (f instanceof SSLHandshake) {
                type = DataType.TLS_HANDSHAKE;
            }
        }

        return type;
    }
}
