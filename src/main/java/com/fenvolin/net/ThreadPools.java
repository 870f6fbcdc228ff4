/*
 * Creates two shared pools when the class loads. The IO pool takes its thread counts, queue and
 * thread factory from ThreadPoolConfig. The second is a four-thread pool whose queue orders tasks
 * with TaskComparator. Both pools discard the oldest queued task when a new one is rejected.
 */
package com.fenvolin.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPools {
	
	public static ExecutorService ioExecutor;
	
	public static ExecutorService priorityExecutor;
	
	static {
		BlockingQueue<Runnable> queue = ThreadPoolConfig.createQueue(ThreadPoolConfig.ThreadPoolType.IO_BUSY);

		ioExecutor = new ThreadPoolExecutor(
				ThreadPoolConfig.baseThreadCount(ThreadPoolConfig.ThreadPoolType.IO_BUSY),
				ThreadPoolConfig.threadCount(ThreadPoolConfig.ThreadPoolType.IO_BUSY),
				10L,
				TimeUnit.SECONDS,
				queue, 
				ThreadPoolConfig.createThreadFactory(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		
		// Core and maximum sizes are both 4, and a PriorityBlockingQueue is unbounded, so the pool
		// stays at four threads. The initial capacity of 60 is not a limit.
		priorityExecutor = new ThreadPoolExecutor(
				4,
				4,
				10L, 
				TimeUnit.SECONDS, 
				new PriorityBlockingQueue<Runnable>(60, new ThreadPoolConfig.TaskComparator()), 
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

}
