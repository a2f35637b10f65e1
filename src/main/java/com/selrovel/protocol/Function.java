package com.selrovel.protocol;

public interface Function<I, O> {
    O apply(I input);
}
