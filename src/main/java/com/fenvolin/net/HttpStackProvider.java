/*
 * Turns a NetRequest and a response handler into a queued RequestTask. It picks an executor, hands
 * the task to a TaskDispatcher and returns a ProgressPublisher wrapping that task. createHttpStack
 * chooses the transport by API level.
 */
package com.fenvolin.net;

import android.os.Build;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.handler.DefaultResponseHandler;
import com.fenvolin.net.handler.IResponseHandler;
import com.fenvolin.net.request.NetRequest;

import java.util.concurrent.Executor;

/**
 * 1.通过HttpStack负责执行网路请求
 *
 */
public final class HttpStackProvider {
	private static Logger logger = NetUtils.getLogger();
	/**
	 * 最终请求接口
	 * @param requestParams 请求参数
	 * @param responseHandler 请求处理器
	 * @param priority 优先级
	 */
	public static ProgressPublisher execute( NetRequest requestParams,IResponseHandler responseHandler,int priority){
		// Priority 1 uses priorityExecutor. 0 and every other value use ioExecutor.
		Executor executor = getExecutor(priority);
		return  execute(requestParams,responseHandler,executor);
	}

	public static ProgressPublisher execute( NetRequest requestParams, IResponseHandler responseHandler, Executor executor){
		if( null == requestParams ){
			throw new RuntimeException("reuqest is null");
		}
		if( null == responseHandler ){
			// A missing handler is replaced by DefaultResponseHandler, not rejected.
			responseHandler = new DefaultResponseHandler();
		}

		//request is ok,start to execute it
        // 1.当前请求的本身 2.当前响应的返回后的业务处理
		RequestTask<?> task = new RequestTask(requestParams, responseHandler);
		// Each call creates a new dispatcher, but all dispatchers share TaskDispatcher's static
		// pendingTasks map. A duplicate of an unfinished request therefore becomes a follower
		// instead of running again.
		TaskDispatcher dispatcher = new TaskDispatcher(executor);
		dispatcher.submit(task);
		ProgressPublisher future = new ProgressPublisher(task);

		return future;
	}

    private static Executor getExecutor(int priority){
		switch (priority){
			case 1:
				return ThreadPools.priorityExecutor;
			case 0:
				return ThreadPools.ioExecutor;
		}
		return ThreadPools.ioExecutor;
	}
	/**
	 * 根据系统版本创建HttpStack
	 */
	static HttpStack createHttpStack() {
		// API 9 and above use OkHttpStack. Lower levels use HttpClientStack.
		if( Build.VERSION.SDK_INT >= 9){
			return new OkHttpStack();
		}
		return new HttpClientStack();
	}

}
