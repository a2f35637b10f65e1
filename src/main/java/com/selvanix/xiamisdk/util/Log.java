package com.selvanix.xiamisdk.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Utility class for producing log output
 */
public class  Log {

  /**
   * When false, every log method returns 0 without calling android.util.Log, and getTag skips the
   * stack walk.
   */
  public static boolean isLogable = true;
  private static final String TAG = "xiami";
  	  
  /**
   * 清除logcat中的日志历史
   */
  public static void clear(){
		d("clear logcat");
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");// base command
		commandLine.add("-c");// clear command
		String[] commands = commandLine.toArray(new String[0]);
		try {
			// The process is started but not waited for, so the clear may finish after this method
			// returns.
			Runtime.getRuntime().exec(commands);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
  /**
   * 转储Log数据到本地文件系统
   */
  public static void dumpToFile(){
		// base command
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		// dump the log and exit
		commandLine.add("-d");
		
		String[] commands = commandLine.toArray(new String[0]);
		Process process;
		BufferedReader bufferedReader = null;
		OutputStreamWriter fos = null;
		try {
			process = Runtime.getRuntime().exec(commands);
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The dump goes to xiami.log at the root of external storage and replaces any earlier
			// file.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat("xiami.log"));
			if(file.exists()){
				file.delete();
			}
			fos = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			int b = -1;
			// Copies until read returns -1, which happens once logcat has dumped its buffer and
			// exited.
			while(true){
				b = bufferedReader.read();
				if(b == -1){
					break;
				}
				fos.write(b);
			}
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
  /**
   * Send a DEBUG log message
   * @param msg msg
   * @return int
   */
  public static int d(String msg) {
      return d(getTag(), msg);
  }

  /**
   * Send a DEBUG log message
   * @param msg message
   * @param tag tag
   * @return int
   */
  public static int d(String tag, String msg) {
	  // Appending "" turns a null message into the text "null" rather than passing null through.
	  return isLogable ? android.util.Log.d(tag, msg+"") : 0;
  }

  /**
   * Send an ERROR log message
   * @param msg message
   * @return int
   */
  public static int e(String msg) {
	  return e(getTag(), msg);
  }

  /**
   * Send an ERROR log message
   * @param msg message
   * @param tag tag
   * @return int
   */
  public static int e(String tag, String msg) {
	return isLogable ? android.util.Log.e(tag, msg+"") : 0;
  }	

  /**
   * Send an INFO log message
   * @param msg message
   * @return int
   */
  public static int i(String msg) {
    return i(getTag(), msg);
  }

  /**
   * Send an INFO log message
   * @param msg message
   * @param tag TAG
   * @return int
   */
  public static int i(String tag, String msg) {
	  return isLogable ? android.util.Log.i(tag, msg+"") : 0;
  }
  
  /**
   * Send a VERBOSE log message.
   * @param msg message
   * @return int
   */
  public static int v(String msg) {
	return v(getTag(), msg);
  }

  /**
   * Send a VERBOSE log message.
   * @param msg message
   * @param tag TAG
   * @return int
   */
  public static int v(String tag, String msg) {
	  return isLogable ? android.util.Log.v(tag, msg+"") : 0;
  }

  /**
   * Send a WARNING log message
   * @param msg message
   * @return int
   */
  public static int w(String msg) {
	return w(getTag(), msg);
  }

  /**
   * Send a WARNING log message
   * @param msg message
   * @param tag TAG
   * @return int
   */
  public static int w(String tag, String msg)
  {
	  return isLogable ? android.util.Log.w(tag, msg+"") : 0;
  }
  
  // Builds a tag from the caller's file name and line number
  protected static String getTag() {
	  
	  String s;
	  if(isLogable)
	  {
		  // Frame 4 is taken to be the code that called the one-argument log method. Adding
		  // another wrapper between that caller and getTag shifts the frame, and the tag then
		  // names the wrong file and line.
		  StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
		  // Example tag: "/Player.java:120".
		  s = "/" + trace.getFileName() + ":" + trace.getLineNumber();
	  }
	  else
		  s = TAG;
	  return s;
  }
  
}
