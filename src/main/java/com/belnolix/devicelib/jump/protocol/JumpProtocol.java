/*
 * Turns raw jump-rope notifications into a JumpData that pairs the parsed sport data with the
 * model's last primitive record. The result is reported as command 3002, key 1, which JumpManager
 * hands to its listener. Outgoing app commands are ignored.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

import java.util.UUID;

/**
 * 设备协议解析
 */
public class JumpProtocol extends CommonProtocol{
	
	private static final String TAG = "JumpProtocol";
	
	/**
	 * Stays null until initProtocol runs, so any data received before then is dropped.
	 */
	private JumpModel jumpModel = null;
	
	@Override
	public void initProtocol() {
		jumpModel = new JumpModel();
	}


	@Override
	public void pushAPPDataToAnalyzer(int cmdId, int sonCmdID, Object object) {
		
	}

	@Override
	public void onDataToApp(byte[] data, UUID characterUUID, String macAddress) {
		if (data != null && jumpModel != null) {
			JumpSportData sportData = jumpModel.handleJumpData(data);
			JumpPrimitivData primitivData = jumpModel.getLastData();
			
			// One call carries both results, so a listener receives the sport data and the
			// primitive record from the same packet together.
			onAnalyzedData(3002, 1, new JumpData(primitivData, sportData));
		}
	}
}
