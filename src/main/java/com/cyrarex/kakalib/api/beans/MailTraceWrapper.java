/*
 * Serializable holder for a list of ExpressResult traces. The getter returns the stored ArrayList
 * itself, so changes that callers make to it show up in this object.
 */
package com.cyrarex.kakalib.api.beans;

import com.cyrarex.kakalib.express.ExpressResult;

import java.io.Serializable;
import java.util.ArrayList;

public class MailTraceWrapper implements Serializable{
	
	private static final long serialVersionUID = 2618578177710871925L;

	private ArrayList<ExpressResult> traces;

	public ArrayList<ExpressResult> getTraces() {
		return traces;
	}

	public void setTraces(ArrayList<ExpressResult> traces) {
		this.traces = traces;
	}
	
}
