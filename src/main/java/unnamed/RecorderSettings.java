/*
 * Holds recorder settings in one lazily created, unsynchronized shared instance: a dynamic flag
 * and an options Bundle that setOptions stores by reference.
 */
package unnamed;

import android.os.Bundle;

public class RecorderSettings {
	private static RecorderSettings instance = null;
	private boolean dynamic = false;
	private Bundle options = null;
	
	public static RecorderSettings getInstance(){
		if(instance == null){
			instance = new RecorderSettings();
		}
		return instance;
	}

	public void setDynamic(final boolean dynamic){
		this.dynamic = dynamic;
	}
	
	public boolean isDynamic(){
		return dynamic;
	}
	
	public void setOptions(final Bundle options){
		this.options = options;
	}
	
	public Bundle getOptions(){
		return options;
	}
}
