package com.snail.statistic.update;

/**
 * 检测更新回调接口
 */
public interface CheckUpdateListener extends UpdateListener{

	/**
	 * 自动检测更新结束后回调的方法
	 */
	void onCheckFinished();
}
