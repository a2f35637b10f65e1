/*
 * Collects appended bytes, in order, into one backing array that grows when needed. Each append
 * copies its bytes in at the current length, and calls increase first if they would pass the
 * capacity.
 */
package com.taobao.security.proc.tools;

public class ByteBuilder {
	private static final int DEFAULT_SIZE = 1024; 
	private int size;
	private int length;
	private byte[] data;
    
    public ByteBuilder() {
       this.data = new byte[DEFAULT_SIZE];
       this.length = 0;
       this.size = DEFAULT_SIZE;
    }
    
    public ByteBuilder(int size) {
       if(size <= 0){
         throw new IllegalArgumentException("size <= 0");
       }
       this.data = new byte[size];
       this.length = 0;
       this.size = size;
    }
    
    public int getlength(){
    	return length;
    }

    /**
     * Returns the backing array itself, so only the first getlength() bytes hold appended data.
     */
    public byte[] getByteArray() {
        return data;
    }
 
    public void append(byte[] data) {
       append(data,data.length);
    }
	
    public void append(byte[] data,int len) {
       if(this.length + len > size) {
          increase(len);
       }
       System.arraycopy(data, 0, this.data, length, len);
       length = length + len;
    }
 
    private void increase(int len) {
     // The new capacity is the current length plus twice the incoming count. For example, length
     // 1000 and an append of 100 give 1200.
     byte[] dataTemp = new byte[length + (len * 2)];
       System.arraycopy(this.data, 0, dataTemp, 0, length);
       this.data = dataTemp;
       this.size = length + (len * 2);
    }

}
