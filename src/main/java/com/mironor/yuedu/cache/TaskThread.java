package com.mironor.yuedu.cache;

import android.content.Context;

public class TaskThread extends Thread{
	
	private Context context;
	private int action;
	private String key = "";
	private boolean flag;
	
	public TaskThread(Context context, String key, int action, boolean flag){
		this.context = context;
		this.action = action;
		this.key = key;
		this.flag = flag;

	}
	
	public void begin(){
		this.start();
	}
	
	@Override
	public void run() {
		super.run();
		switch(action){
		case 0:
			NetworkApi.getInstance(context).fetchBooks(key, 1, -1);
			break;
		case 1:
			NetworkApi.getInstance(context).fetchBookList(key, 3, "");
			break;
		case 2:
			NetworkApi.getInstance(context).fetchBookListWithCount(key, 5, "", 1);
			break;
		case 3:
			NetworkApi.getInstance(context).fetchAction(key, 6);
			break;
		case 4:
			NetworkApi.getInstance(context).fetchActionWithFallback(key, 10, flag);
			break;
		default:
			break;
		}
	}

}
