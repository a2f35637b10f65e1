// Stand-in for fastjson's bundled bytecode writer, com.alibaba.fastjson.asm.FieldVisitor (the
// maker's library, not fetched): a visitor of one field of a class being written.
package com.alibaba.fastjson.asm;

public interface FieldVisitor {

    /** Tells the visitor that the field is complete. */
    void visitEnd();
}
