package com.mironor.yuedu.net;

/**
 * Request callback's interface specification.
 * 
 */
public interface RequestCallback
{
    /**
     * state is the task's final state, such as 200 for success or -3 for failure.
     */
    public void onResult(RequestTask task, int state);
}
