/*
 * Takes log calls named like android.util.Log's (v, d, i, w, e, wtf) and drops them: every body is
 * empty, so tag, message and exception are ignored and nothing is written.
 */
package com.dorsavik.android.allfinder.utility;

public class DebugLogger {
	
	public static void v(String tag,String msg){
    }

    public static void d(String tag, String msg){
    }

    public static void i(String tag,String msg){
    }

    public static void w(String tag,String msg){
    }

    public static void e(String tag,String msg){
    }
    
    public static void e(String tag,String msg,Exception e){
    }

    public static void wtf(String tag,String msg){
    }

}
