/*
 * Dispatches scale traffic to either the new-protocol ProtocolManager or the older-protocol
 * OldScaleProtocol. The inherited isNewProtocol check makes that choice again on every call.
 * initProtocol creates both delegates with this object as their callbacks, so both report through
 * the same path. controllerOperation must already be set before initProtocol runs, because it is
 * handed to the manager there.
 */
package com.belnolix.devicelib.scale.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * 秤协议类
 * 由于新旧协议共存
 * 因此在协议中做判断
 * @see OldScaleProtocol
 */
public class ScaleProtocol extends CommonProtocol {
    private static final String TAG = ScaleProtocol.class.getSimpleName();
    private ProtocolManager protocolManager = null;
    /**
     * Also created in initProtocol; it receives the traffic whenever isNewProtocol is false.
     */
    private OldScaleProtocol oldProtocol = null;


    @Override
    public void initProtocol(){
        protocolManager = new ProtocolManager(this, this);
        protocolManager.setControllerOperation(controllerOperation);
        protocolManager.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "称创建协议对象");
        oldProtocol = new OldScaleProtocol(this, this);
        oldProtocol.initProtocol();
    }

    @Override
    public void onDataToApp(byte[] value, UUID owner, String uuid){
        if(isNewProtocol()){
            protocolManager.onDataToApp(value, owner, uuid);
        }else{
            oldProtocol.onDataToApp(value, owner, uuid);
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int dataType, int dateSubtype, Object obj){
        // Under the new protocol, only settings type 1001 is translated; other data types are
        // ignored instead of being forwarded.
        if(isNewProtocol()){
            switch (dataType){
                case 1001:{
                    groupNewProtocolCommond(dateSubtype, obj);
                    break;
                }
                default:
                    break;
            }
        }else{
            oldProtocol.pushAPPDataToAnalyzer(dataType, dateSubtype, obj);
        }
    }

    /**
     * function:封装成新协议指令
     */
    private void groupNewProtocolCommond(int dateSubtype,Object obj){
        // Subtype 1 is forwarded unchanged as manager type (1, 8). Subtypes 41, 3 and 40 are built
        // into raw command bytes and pushed as (5, 1). Subtypes 2 and 5, which the old path
        // supports, are not handled here.
        switch (dateSubtype){
            case 1:{
                protocolManager.pushAPPDataToAnalyzer(1, 8, obj);
                break;
            }
            case 41: {
                byte[] bytes = ScaleProtocolDecode.historyBytes();
                protocolManager.pushAPPDataToAnalyzer(5, 1, bytes);
                break;
            }
            case 3: {
                byte[] bytes = ScaleProtocolDecode.setDeviceUnit((Integer) obj);
                protocolManager.pushAPPDataToAnalyzer(5, 1, bytes);
                break;
            }
            case 40: {
                Integer value = (Integer) obj;
                byte[] bytes = ScaleProtocolDecode.setWeightMode(value);
                protocolManager.pushAPPDataToAnalyzer(5, 1, bytes);
                break;
            }

        }
    }

}
