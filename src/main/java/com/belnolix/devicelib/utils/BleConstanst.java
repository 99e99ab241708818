package com.belnolix.devicelib.utils;

/**
 * 日志分类
 */
public class BleConstanst {

    public static final String BLE_APP_LAYER_GROUP = "[ble-app-layer-group]";
    public static final String BLE_APP_LAYER_RAW_DATA = "[ble-app-layer-raw-data]";
    public static final String BLE_COMMUNICATION_DATA = "[ble-communication-data]";
    public static final String BLE_DATA_OPATION = "[ble-data-opation]";
    public static final String BLE_DATA_TRANSFER = "[ble-data-transfer]";
    public static final String BLE_DECODE_RECEIVE_DATA = "[ble-decode-receive-data]";
    public static final String BLE_ENCODE_RECEIVE_DATA = "[ble-encode-receive-data]";
    public static final String BLE_FLOW_KEY_CONNECT = "[ble-flow-key-connect]";
    public static final String BLE_FLOW_KEY_SEND_COM = "[ble-flow-key-send-com]";
    public static final String BLE_FLOW_KEY_TIMER = "[ble-flow-key-timer]";
    public static final String BLE_PROTOCOL_APP2DEV = "[ble-protocol-app2dev]";
    public static final String BLE_PROTOCOL_DEV2APP = "[ble-protocol-dev2app]";
    public static final String BLE_TRANS_LAYER_RAW_DATA = "[ble-trans-layer-raw-data]";
    public static final String BLE_TRANS_LAYER_SEND_DATA = "[ble-trans-layer-send-data]";
    public static final String SDK_AIP_DATA = "[sdk-aip-data]";
    public static final String SDK_PROTOCOL = "[sdk-protocol]";
}
