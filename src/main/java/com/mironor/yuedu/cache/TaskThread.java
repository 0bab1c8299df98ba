/*
 * Background thread that sends one report through NetworkApi; begin just starts it, and run picks
 * the call by the queue value.
 */
package com.mironor.yuedu.cache;

import android.content.Context;

public class TaskThread extends Thread{
	
	private Context context;
	private int queue;
	private String text = "";
	private boolean flag;
	
	public TaskThread(Context context, String text, int queue, boolean flag){
		this.context = context;
		this.queue = queue;
		this.text = text;
		this.flag = flag;

	}
	
	public void begin(){
		this.start();
	}
	
	@Override
	public void run() {
		super.run();
		// Each queue value from 0 to 4 maps to a fixed code (1, 3, 5, 6, 10); flag is used only by
		// case 4, and any other value sends nothing.
		switch(queue){
		case 0:
			NetworkApi.getInstance(context).reportWithCount(text, 1, -1);
			break;
		case 1:
			NetworkApi.getInstance(context).reportWithExtra(text, 3, "");
			break;
		case 2:
			NetworkApi.getInstance(context).reportWithExtraAndCount(text, 5, "", 1);
			break;
		case 3:
			NetworkApi.getInstance(context).report(text, 6);
			break;
		case 4:
			NetworkApi.getInstance(context).reportWithFallback(text, 10, flag);
			break;
		default:
			break;
		}
	}

}
