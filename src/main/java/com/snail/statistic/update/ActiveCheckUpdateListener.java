package com.snail.statistic.update;

/**
 * <p>Project: SnailStatisticTool</p>
 */
public interface ActiveCheckUpdateListener extends UpdateListener{

	/**
	 * 手动检测更新结束后回调的方法
	 * 
	 * @param errorInfo 检测更新的错误信息
	 */
	void onCheckFinished(String errorInfo);
}
