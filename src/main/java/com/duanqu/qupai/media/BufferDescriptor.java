/*
 * Plain holder for buffer settings; BufferCount defaults to two buffers.
 */
package com.duanqu.qupai.media;

public class BufferDescriptor {

    public int Format;
    public int PlaneCount;

    public int BufferCount = 2;

}
