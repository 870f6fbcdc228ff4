/*
 * Thread-pool building blocks. Thread counts come from the CPU count, depending on whether work is
 * IO-bound or compute-bound. Queues are BoundPriorityQueues ordered by TaskComparator. The factory
 * makes non-daemon threads named business_thread1, business_thread2 and so on, which run at
 * background priority.
 */
package com.fenvolin.net;

import android.os.Process;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 根据实际情况，调整线程池的线程数、阻塞队列
 *
 */
class ThreadPoolConfig {

	enum ThreadPoolType {
		IO_BUSY, COMPUTE_BUSY
	}

	/**
	 *  获取基数线程数
	 */
	public static int baseThreadCount(ThreadPoolType type){
		int cpus = Runtime.getRuntime().availableProcessors();
		// One CPU is counted as two. With 4 CPUs, IO_BUSY gives 12 and COMPUTE_BUSY gives 5.
		if (cpus <= 1) {
			cpus = 2;// 单核时，也是双线程
		}
		int threadCount = 0;
		switch (type) {
		case IO_BUSY:
			// IO密集型任务：cpu个数 * 3
			threadCount = cpus * 3;
			break;
		case COMPUTE_BUSY:
			// 场景：计算密集型任务， 粗略的计算公式：cpu个数 + 1
			threadCount = cpus+1;
			break;
		default:
			break;
		}
		return threadCount;
	}
	/**
	 * 
	 * 获取线程数
	 */
	public static int threadCount(ThreadPoolType type) {
		int cpus = Runtime.getRuntime().availableProcessors();
            // 基数线程数
		int threadCount = baseThreadCount(type);
		// cpus here has no two-CPU floor. 1 CPU gives 6*3=18 and 4 CPUs give 12*2=24. COMPUTE_BUSY
		// keeps its base value.
		switch (type) {
		case IO_BUSY:
			// 不超过2核时乘3，否则乘2
			if(cpus<=2){
				threadCount *= 3 ;
			}else{
				threadCount *= 2 ;
			}
			 
			break;

		default:
			break;
		}
		return threadCount;
	}

	public static <E> BlockingQueue<E> createQueue(ThreadPoolType type){
		int threadCount = threadCount(type);
		//将IO busy都看成耗时任务
		int capcity = 0 ;
		switch (type) {
			case IO_BUSY:
				// The IO queue holds a sixth of the thread count: 24 threads give 4 slots and 18
				// give 3. COMPUTE_BUSY's MAX_VALUE capacity is effectively unbounded.
				capcity = threadCount / 6 ;
				break;
			case COMPUTE_BUSY:
				// 无界阻塞队列
				capcity = Integer.MAX_VALUE;
				break;

			default:
				break;
		}
		BlockingQueue<E> queue = new BoundPriorityQueue<E>(capcity, new TaskComparator<E>());
		return queue;
	}

	public static ThreadFactory createThreadFactory() {
		// 定制一下线程工厂来创建线程
		ThreadFactory factory = new BusinessThreadFactory();
		return factory;
	}
	
	private static class BusinessThreadFactory implements ThreadFactory {
		// 线程序号
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String poolName;
		// 保持对ThreadGroup的强引用
		private final ThreadGroup group;

		private BusinessThreadFactory() {
			poolName = "business_thread";
			group = Thread.currentThread().getThreadGroup();
		}

		@Override
		public Thread newThread(Runnable r) {
			// 为线程起一个name
			Thread t = new PriorityThread(group, r, poolName
					+ threadNumber.getAndIncrement());
			// 如果线程是daemon程序，将它修改为false
			if (t.isDaemon()) {
				// A new thread inherits daemon status from its creator, so a daemon creator would
				// otherwise give daemon pool threads.
				t.setDaemon(false);
			}
			return t;
		}

		/**
		 * 以后台优先级运行的线程
		 */
		private static class PriorityThread extends Thread {
			public PriorityThread(ThreadGroup group, Runnable target, String name) {
				super(group, target, name);
			}

			@Override
			public void run() {
				// Process.setThreadPriority applies to the calling thread, so it runs inside run,
				// where that is this thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				super.run();
			}
		}
	}
	/**
	 * 
	 * 任务优先级比较器
	 */
	public static class TaskComparator<T> implements Comparator<T> {

		@Override
		public int compare(T left, T right) {

			// PriorityBlockingQueue takes the lowest element first, so a negative result puts left
			// ahead and RequestTasks come before other elements.
			boolean l = left instanceof RequestTask;
			boolean r = right instanceof RequestTask;
			// 全不是，顺序无意义
			if (!l && !r) {
				return 0;
			}
			// 半边是，前面的更加大
			if (l && !r) {
				return -1;
			}
			if (!l && r) {
				return 1;
			}

			// 都是的话
			RequestTask leftTask = (RequestTask) left;
			RequestTask rightTask = (RequestTask) right;
			// getTimeout值大的排在前面
			int result = rightTask.getRequest().getTimeout() - leftTask.getRequest().getTimeout();
			// Larger getTimeout runs first: 5 against 3 gives 3-5=-2, left first. On a tie, the
			// smaller getRetryCount runs first.
			if (result == 0 && null != leftTask.getRequest()
					&& null != rightTask.getRequest()) {// 相同时，getRetryCount值小的排在前面
				result = leftTask.getRequest().getRetryCount() - rightTask.getRequest().getRetryCount();
			}

			return result;
		}

	}


}
