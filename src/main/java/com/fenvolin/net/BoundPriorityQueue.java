/*
 * Priority queue whose offer returns false once size reaches a fixed capacity instead of growing.
 * The size check and the insert both run under boundLock, so two concurrent offers can't both pass
 * the same size test.
 */
package com.fenvolin.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class BoundPriorityQueue<E> extends PriorityBlockingQueue<E> {

	private ReentrantLock boundLock;
	private volatile int capacity;// 容量
	
	public BoundPriorityQueue(int capcity, Comparator<? super E> comparator){
		// 初始数组不按容量分配，容量上限由offer控制
		super(Math.min(capcity, 11), comparator);
		this.capacity = capcity;
		boundLock = new ReentrantLock();
	}
	
	@Override
	public boolean offer(E e) {
		try{
			if(null != boundLock){
				boundLock.lock();
			}
            if (size() >= capacity){
            	return false;
            }
            return super.offer(e);
		} finally {
			if(null != boundLock){
				boundLock.unlock();
			}
		}
	}

	@Override
	public boolean add(E e) {
		return super.add(e);
	}

	@Override
	public int remainingCapacity() {
		// Capacity minus current size. Example: capacity 4 with 3 queued gives 1.
		return capacity - this.size();
	}
	
}
