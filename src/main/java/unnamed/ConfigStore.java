/*
 * Keeps the configuration bean on disk as a Java-serialized file named LWconfig.conf, one per user
 * directory plus a shared one looked up with no user. refreshConfig fetches and applies a newer
 * configuration through ConfigFetcher and then writes it to the user's file. loadConfig reads a
 * bean back, falling back to the shared file and then to a new bean.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.common.lwut.LWConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class ConfigStore {
	
	/**
	 * The bean's own version is sent as cv beside the app version. The bean is changed and saved
	 * only when a JSON object came back, and any error is swallowed.
	 */
	public static void refreshConfig(LWConfigBean lcb,Context ctx, String uid, String appver) {
		try {
			JSONObject json = ConfigFetcher.fetchConfig(uid, appver, lcb.getVer());
			if(json!=null) {
				ConfigFetcher.applyConfig(lcb,json);
				saveConfigFile(ctx,uid,lcb);
			}
		}catch(Throwable e) {
			
		}
	}
	
	public static void saveConfigFile(Context ctx,String uid,Object config) {
		File configdir = FileUtils.getConfigDir(ctx,uid);
		File configfile = new File(configdir, "LWconfig.conf");
		
		ObjectOutputStream oos = null;
		try {
			// createNewFile leaves an existing file alone and FileOutputStream truncates it, so
			// each save replaces the old content. Failures are only logged.
			configfile.createNewFile();
			oos = new ObjectOutputStream(new FileOutputStream(configfile));
			oos.writeObject(config);
			oos.flush();
		} catch (FileNotFoundException e) {
			Logger2.warn("SaveConfigLocal", e.getMessage(),e);
		} catch (IOException e) {
			Logger2.warn("SaveConfigLocal",e.getMessage(),e);
		} finally {
			FileUtils.closeQuietly(oos);
		}
	}
	
	/**
	 * Never returns null: a user lookup with no readable file tries the shared directory next, and
	 * a fresh LWConfigBean is the last resort.
	 */
	public static LWConfigBean loadConfig(Context ctx, String uid) {
		LWConfigBean lcb = null;
		if (uid==null||uid.equals("")){
			File configdir = FileUtils.getConfigDir(ctx,null);
			lcb = (LWConfigBean)loadConfigFile(configdir); 
		} else {
			File configdir = FileUtils.getConfigDir(ctx,uid);
			lcb = (LWConfigBean)loadConfigFile(configdir); 
			if (lcb==null) {
				File configbasedir = FileUtils.getConfigDir(ctx,null);
				lcb = (LWConfigBean)loadConfigFile(configbasedir);
			} 
		} 
		if (lcb == null) {
			lcb = new LWConfigBean();
		} 
		return lcb;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or cannot be deserialized. A file holding
	 * an object of another type throws ClassCastException to the caller.
	 */
	public static Object loadConfigFile(File configdir) {
		ObjectInputStream ois = null;
		File configfile = new File(configdir, "LWconfig.conf");
		LWConfigBean config = null;
		if (configfile.exists()) {
			try {
				ois = new ObjectInputStream(new FileInputStream(configfile));
				config = (LWConfigBean)ois.readObject();
			} catch (FileNotFoundException e) {
				Logger2.info("getConfigLocal",e.getMessage(),e);
			} catch (IOException e) {
				Logger2.info("getConfigLocal",e.getMessage(),e);
			} catch (ClassNotFoundException e) {
				Logger2.info("getConfigLocal",e.getMessage(),e);
			} finally {
				FileUtils.closeQuietly(ois);
			}
		} 
		
		return config;
	}
}
