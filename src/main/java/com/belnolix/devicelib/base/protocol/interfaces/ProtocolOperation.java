package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * 协议操作接口：下发APP数据，选择协议类型
 */
public interface ProtocolOperation {

    /**
     * @param cmdid app command, such as 1 control, 2 Android info, 3 get, 4 history, 6 file, 7 hub
     * @param key   sub key of the command
     * @param obj   value, of the type the key expects
     */
    void pushAPPDataToAnalyzer(int cmdid, int key, Object obj);

    int getProtocolType();

    /**
     * @param connectProtocol 1 new protocol, 2 old protocol
     */
    void setProtocolType(int connectProtocol);
}
