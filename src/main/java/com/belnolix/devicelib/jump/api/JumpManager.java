/*
 * Single shared manager for the jump-rope device that takes analysed data and passes parsed jump
 * results to a registered listener. getInstance creates it on first use with a Jump-type
 * dispatcher. Only command 3002 key 1 is acted on, and the connection and raw-data callbacks here
 * do nothing.
 */
package com.belnolix.devicelib.jump.api;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.interfaces.JumpDataListener;

import java.util.UUID;

/**
 * 跳绳设备管理器
 */
public class JumpManager extends Manager{

	private JumpDataListener jumpDataListener;
	
	/**
	 * Created on the first getInstance call; no shown code resets it.
	 */
	private static JumpManager jumpManager;
	
	private JumpManager(Dispatcher dispatcher) {
		super(dispatcher);
	}

	public static JumpManager getInstance() {
		if (jumpManager == null) {
			Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Jump);
			jumpManager = new JumpManager(dispatcher);
		}

		return jumpManager;

	}

	@Override
	public void onOpenSuccessChannel(String deviceAddress) {
		
	}

	@Override
	public void onDeviceData(byte[] bytes, UUID writeUUID, String deviceAddress) {
		
	}
	
	@Override
	public void onConnectStateChange(String deviceAddress, int status) {
		
	}

	@Override
	public void onAnalyzedData(int cmdID, int key, Object object) {
		// 3002 is the command that JumpProtocol uses when it reports parsed jump frames.
		switch (cmdID) {
			case 3002:
					dispenseJumpData(key, object);
				break;

			default:
				break;
		}
	}

	/**
	 * 分发跳绳数据
	 *
	 */
	private void dispenseJumpData(int key, Object object) {
		switch (key) {
			case 0x01://设备上传解析后的跳绳数据
				// With no listener set, the data is dropped. The payload must be a JumpData, or
				// the cast throws.
				if (jumpDataListener != null){
					JumpData jumpData = (JumpData) object;
					jumpDataListener.onJumpData(jumpData.getSportData(),jumpData.getPrimitivData());
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Passing null stops delivery, because dispenseJumpData then skips the callback.
	 */
	public void setJumpDataListener(JumpDataListener jumpDataListener) {
		this.jumpDataListener = jumpDataListener;
	}
}
