package com.fenvolin.net;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.request.NetRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 1.任务执行器 2.执行的线程池 3.任务执行的类策略
 */
class TaskDispatcher {
	private static Logger logger = NetUtils.getLogger();
	private Executor executor;
	/**
	 * Keyed by getEncoding() and shared by every dispatcher instance. removeTask and submit lock
	 * on the map.
	 */
	private static final Map<String, RequestTask> pendingTasks = new HashMap<>();
	private static class ContextSession{
		public int sequence = 0;
		public String contextKey;
	}
	private static ContextSession contextSession = null;

	/**
	 * 执行器
	 * 
	 * @param executor
	 *            执行任务的线程池
	 */
	public TaskDispatcher(Executor executor) {
		this.executor = executor;
	}
	public static void removeTask(RequestTask task){
	    //移除pendingTask中的task
		synchronized (pendingTasks){
			// Removing the last entry also drops the session, so the next context_ request starts
			// over.
			String key = task.getRequest().getEncoding();
			Object v = pendingTasks.get(key) == task ? pendingTasks.remove(key) : null;
			if(pendingTasks.size() == 0){
				// 列表中的任务执行完后，重置上下文会话
				contextSession = null;
			}
			if(v != null){
				logger.verbose("had removed a task，prior：" + task.getRequest().getTimeout() + " total task size："+ pendingTasks.size());
			}
		}
	}

	/**
	 * 在context级别上传递序号
	 * @param task
	 */
	private static void bindContextSession(RequestTask<?> task){
		if(task.getRequest() == null){
			return;
		}
		// Sequence example: the first context_ request only creates a session (sequence 0, no key)
		// and gets no retry limit. The next request, even with the same key, moves to 1 and
		// records its key. Further same-key requests get 1, and a different key moves to 2.
		String context = task.getRequest().getUserAgent();
		if(TextUtils.isEmpty(context)){
			return;
		}
		//只有context需要绑定上下文
		if(context.startsWith("context_")){
			if(contextSession == null){
				contextSession = new ContextSession();
				return;
			}else if(!context.equals(contextSession.contextKey)){
				// 当前已经是最新的一个context的发送任务，更新会话
				int oldSeq = contextSession.sequence;
				contextSession = new ContextSession();
				contextSession.sequence = oldSeq + 1;
				contextSession.contextKey = context;
			}
			// 其他的任务，绑定指定的序号
			task.getRequest().setRetryLimit(contextSession.sequence);
		}
	}

	public void submit(RequestTask<?> task){
		NetRequest request = task.getRequest();
		if(request == null){
			return;
		}
		RequestTask<?> exist;
		//1、add an item to the container first
		synchronized (pendingTasks) {
			// The first task for a key is stored and executed. Later ones attach as followers
			// while it is unfinished.
			String key = request.getEncoding();
			exist = pendingTasks.get(key);
			if (exist == null || exist.isDone()) {
				pendingTasks.put(key, task);
			}
		}
		// A finished task with the same key does not block a new one. The new task is executed
		// and replaces the earlier entry in the map.
		if(exist!= null && !exist.isDone()){
			//保险起见，如果任务未完成，尝试附加上去
			exist.addFollower(task);
			logger.debug("there are repetitive tasks");
			// account for repeated tasks, directly returns and wait for the first one to execute 
			return;// 重复的任务，直接返回，等待第一个任务执行
		}

		// Only tasks that reach the executor are bound to the session, not followers.
		synchronized (pendingTasks) { bindContextSession(task); }

		//2、execute the item next
		executor.execute(task);
		
		logger.verbose("had added a task to perform，prior："+ request.getTimeout() + " total task size："+ pendingTasks.size());
	}

}
