package com.mironor.yuedu.inter;

/**
 * Callback set handed to the detail page's script bridge.
 */
public interface ADMJavaInterCallback {
	public void share(String name, String desc);
	public void updateClickState(int category, int id, int code);
	public void exit();
	public void download(String url, int kind, String name, int id, String desc, int state, int category);
}
