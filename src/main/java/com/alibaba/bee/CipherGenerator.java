package com.alibaba.bee;

/**
 * Gives the password of an encrypted database.
 */
public interface CipherGenerator {

    String generate();
}
