package com.garnofen.ecj.service;

public interface ConnectionListener {
	
	/**
	 * 已连接到扫描设备
	 * @param type 连接设备
	 */
	abstract void onConnected(int type);
	/**
	 * 未连接扫描设备
	 * @param type 连接设备
	 */
	abstract void onDisconnected(int type);
	
}
