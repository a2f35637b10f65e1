/*
 * Holds a list of byte-array chunks, an offsets table and a file, and can write the chunks into
 * one length-prefixed buffer. toByteArray writes each chunk as a 4-byte big-endian length followed
 * by its bytes, so a reader can split them again. totalLength adds up only the payload bytes and
 * leaves out those prefixes. The ready flag is set and read only through its protected final
 * accessors.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SegmentedData {
    protected int[] offsets;
    protected File file;
    private ArrayList chunks;
    private boolean ready = false;

    protected SegmentedData(File file, ArrayList chunks, int[] offsets) {
        this.file = file;
        this.chunks = chunks;
        this.offsets = offsets;
    }

    protected final void setReady(boolean ready){
        this.ready  = ready;
    }

    /**
     * 每段写成长度前缀加内容
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        Iterator iterator = this.chunks.iterator();

        while(iterator.hasNext()) {
            // The list is raw, so every element must be a byte[] for this cast to succeed.
            byte[] chunk = (byte[])iterator.next();

            try {
                // writeInt is big-endian. For example, a 3-byte chunk becomes 00 00 00 03 followed
                // by its 3 bytes, 7 bytes in all.
                out.writeInt(chunk.length);
                out.write(chunk);
            } catch (IOException e) {
            }
        }

        try {
            data.close();
            out.close();
        } catch (IOException e) {
        }

        return data.toByteArray();
    }


    protected final boolean isReady(){
        return this.ready;
    }

    protected final int totalLength() {
        int totalLength = 0;
        if (this.chunks != null) {
            for(int i = 0; i < this.chunks.size(); ++i) {
                // Null entries add nothing. For example, chunks of 3 and 5 bytes give 8 here,
                // while toByteArray would produce 16 bytes.
                if (this.chunks.get(i) != null) {
                    totalLength += ((byte[])this.chunks.get(i)).length;
                }
            }
        }

        return totalLength;
    }

}
