/*
 * StringWriter with appendLine helpers that add a newline; toString returns the whole report built
 * so far.
 */
package com.selrovel.protocol.diagnosis;

import java.io.StringWriter;

public class DiagnosisWriter extends StringWriter {

    public StringWriter appendLine(String message) {
        return super.append(message + "\n");
    }

    public StringWriter appendLine(int message) {
        return super.append(message + "\n");
    }
}
