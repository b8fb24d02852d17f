/*
 * A serializable record of a connection pool's settings (initial and maximum capacity, increment
 * rate, maximum idle time, group name) together with a snapshot of its current size and free
 * connection count. Callers fill it through the setters and read it back through the getters.
 */
package tmax.webt.io;

import java.io.Serializable;

public class WebtConnectionPoolInfo implements Serializable {
	private int initCapacity;
	private int maxCapacity;
	private int incrementRate;
	private int maxIdleTime;
	private String groupName;
	private int currentPoolSize;
	private int freeConnectionNum;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCurrentPoolSize(int currentPoolSize) {
		this.currentPoolSize = currentPoolSize;
	}

	public void setFreeConnectionNum(int freeConnectionNum) {
		this.freeConnectionNum = freeConnectionNum;
	}

	public void setInitCapacity(int initCapacity) {
		this.initCapacity = initCapacity;
	}

	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public void setIncrementRate(int incrementRate) {
		this.incrementRate = incrementRate;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public String getGroupName() {
		return groupName;
	}
	
	public int getCurrentPoolSize() {
		return currentPoolSize;
	}

	public int getFreeConnectionNum() {
		return freeConnectionNum;
	}
	
	/**
	 * Derived rather than stored, so it follows the latest values of both counters: with
	 * currentPoolSize 10 and freeConnectionNum 3 it returns 7.
	 */
	public int getActiveConnectionNum(){
		return currentPoolSize-freeConnectionNum;
	}

	public int getInitCapacity() {
		return initCapacity;
	}

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public int getIncrementRate() {
		return incrementRate;
	}

	public int getMaxIdleTime() {
		return maxIdleTime;
	}
}
