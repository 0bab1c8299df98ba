package com.mironor.yuedu.inter;

/**
 * Callback set handed to a script bridge; the parameters are passed through as given, and their
 * meaning is set by the caller.
 */
public interface ADMJavaInterCallback {
	public void share(String productName, String category);
	public void updateClickState(int top, int left, int originTop);
	public void exit();
	public void download(String token,int time, String content, int length, String s1, int what, int arg1);
}
