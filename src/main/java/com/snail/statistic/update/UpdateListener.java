package com.snail.statistic.update;

/**
 * <p>Project: SnailStatisticTool</p>
 */
public interface UpdateListener {

	//1. 作为统一的升级回调接口
	//2. 作为 CheckUpdateListener 及 ActiveCheckUpdateListener 的父接口
}
