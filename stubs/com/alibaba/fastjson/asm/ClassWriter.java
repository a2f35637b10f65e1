// Stand-in for fastjson's bundled bytecode writer, com.alibaba.fastjson.asm.ClassWriter (the maker's
// library, not fetched): holds the list of fields (FieldWriter links itself in) and the constant
// pool, where newUTF8 enters a string once and answers its index.
package com.alibaba.fastjson.asm;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.FieldWriter;

public class ClassWriter {

    /** The first field of the class; the others follow through FieldWriter.next. */
    public FieldWriter firstField;

    /** The last field added. */
    public FieldWriter lastField;

    /** The constant pool: tag 1 (UTF8) items. */
    final ByteVector pool = new ByteVector();

    private final Map<String, Integer> utf8Indexes = new HashMap<String, Integer>();

    /** Index the next constant pool item gets (index 0 is not used by class files). */
    private int nextIndex = 1;

    /** Adds a UTF8 string to the constant pool unless it is there, and answers its index. */
    public int newUTF8(final String value) {
        Integer index = utf8Indexes.get(value);
        if (index == null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            pool.putByte(1).putShort(bytes.length).putBytes(bytes);
            index = nextIndex++;
            utf8Indexes.put(value, index);
        }
        return index;
    }
}
