package com.alibaba.doraemon.health;

/**
 * Handed to Health.addMemoryDumper: the party asked whether the memory may be dumped when an OOM
 * warning comes.
 */
public interface MemoryDumper {
}
