package com.midalix.orchestra.accompany.receiver;

/**
 * 耳机连接广播接收者的监听接口定义
 */
public interface HeadsetPlugListener {

	/**
	 * 耳机信号变化
	 * 
	 * @param isConnected
	 *            true=耳机接入；false=耳机移除
	 * @param extra
	 *            耳机类型描述
	 */
	void onHeadsetPlug(boolean isConnected, String extra);

}
