package com.alibaba.doraemon;

/**
 * Task priority, highest first: a pool runs IMMEDIATE before HIGH, HIGH before NORMAL and NORMAL
 * before LOW; tasks of the same priority run in the order they were started.
 */
public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
