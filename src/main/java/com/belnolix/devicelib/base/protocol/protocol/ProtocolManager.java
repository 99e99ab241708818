/*
 * Moves BLE protocol data between the app and a device through an encoder, an app layer and a
 * transport layer. Outgoing requests are encoded by type and grouped by AppLayerGroupData, then
 * handed one container at a time to TransLayerDataProcess. Incoming notifications are fitted into
 * 20-byte buffers for the transport layer, then pulled into the app layer, parsed, and the results
 * passed to onAnalyzedData. Transport events come back through appLayerCallback and become
 * arg1-coded messages on a main-looper Handler, so the follow-up sends, resends, pushes and pulls
 * run one after another on the main thread. initProtocol must run before data moves, because it
 * creates all three layer objects.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.List;
import java.util.UUID;

/**
 * <p>Description:蓝牙协议管理器</p>
 */
public class ProtocolManager extends CommonProtocol {
    private static final String TAG = ProtocolManager.class.getSimpleName();//日志输出标志

    /**
     * The four codes below travel in Message.arg1, not Message.what, and select the branch taken
     * in appLayerHander; as final ints with constant initializers they can serve as case labels
     * there.
     */
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT =8;       //发送消息，传输层重发数据
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT = 9;            //发送消息，传输层发送新数据
    public final int BLEPM_PUSH_DAT_TO_TRANS_LAYER = 10;                //push数据到传输层消息
    public final int BLEPM_PULL_DATA_FROM_TRANS_LAYER = 11;             //pull传输层数据消息
    private BleEncodeData bleEncodeData = null;                         //应用数据包编码管理
    private AppLayerGroupData appLayerGroupData = null;                 //应用层数据包组管理
    private TransLayerDataProcess transLayerDataProcess = null;         //传输层数据处理
    /**
     * Single hand-off slot for the app-layer container currently offered to the transport layer;
     * null means the next push message may fetch a new container from appLayerGroupData.
     */
    private SendDataContainer sendDataContainer = null;                 //传输容器
    /**
     * Only stored and returned here; the resend timer is keyed on
     * controllerOperation.getDeviceAddress() instead.
     */
    private String macAddress;                                          //蓝牙设备的mac

    public ProtocolManager( ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback,dataChangeCallBack);
    }

    @Override
    public void onDataToApp(byte[] data, UUID charaUUID,String address) {
        // charaUUID and address are ignored, so every notification goes to the same transport
        // layer.
        receiveDeviceDataToTransLayer(data);
    }

    @Override
    public void pushAPPDataToAnalyzer(int type,int subType, Object object) {
        // History requests clear the app layer's history cache first, before the request is
        // encoded and queued.
        if(checkIsHistoryDataRequest(type,subType,object)){//判断是否为历史数据请求
            clearHistoryCache(type,subType,object);//将历史数据缓存数据清零
        }
        pushDataToAppLayer(type,subType,object);//推送请求数据到应用层
    }

    @Override
    public void initProtocol() {
        init(true);
    }

    @Override
    public void clearHistoryCache(int type,int subType,Object object) {
        // The null check lets this run before initProtocol without throwing; it then does nothing.
        if(appLayerGroupData!=null)
            appLayerGroupData.onClearHistoryData(type,subType,object);
    }

    /**
     * 初始化协议各层
     */
    private void init(boolean isInit) {
        // Timer 30 is stopped on every call, even when isInit is false, in which case nothing else
        // happens.
        BleTimerUtil.stopProtocolTimer(30);
        if(!isInit)return;
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"协议初始化");
        // Dropping the pending container and recreating every layer discards anything half-sent.
        // The callbacks are wired after construction so that transport and parse events reach this
        // manager.
        sendDataContainer = null;
        bleEncodeData = new BleEncodeData();
        appLayerGroupData = new AppLayerGroupData();
        transLayerDataProcess = new TransLayerDataProcess(this,controllerOperation);
        transLayerDataProcess.setAppLayerCallback(appLayerCallback);
        appLayerGroupData.setParseRecieveDataCallback(parseRecieveDataCallback);

    }

    /**
     * 拆分字节数据编码整包数据到应用层
     * @param encodeDataTypeList 编码数据（字节，长度）
     */

    private void splitListEncodeDataToAppLayer(List<EncodeDataType> encodeDataTypeList){
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"数据打包到应用层，要打包数据=="+encodeDataTypeList.toString());
        // Each encoded item is added to the app layer through appLayerEncodeDat, in list order.
        for(int i=0;i<encodeDataTypeList.size();i++){
            //应用层组包
            appLayerGroupData.appLayerEncodeDat(encodeDataTypeList.get(i).getBytes(),
                    encodeDataTypeList.get(i).getDataLegth());
        }
        // A push is queued only when no container is in flight. Otherwise the new data stays in
        // the app layer until a later transport event queues a push that fetches it.
        if(sendDataContainer == null){
			 LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"发送容器为空，可将数据发送到传输层");
             Message msg = appLayerHander.obtainMessage();
             msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
             appLayerHander.sendMessage(msg);
        }else{
			 LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"发送容器不为空，无法将数据发送到传输层");
        }
    }

    /**
     * 向应用层push数据
     * @param type 类型
     * @param subType 子类型
     * @param object 数据
     */
    private void pushDataToAppLayer(int type,int subType,Object object){
        List<EncodeDataType> l = null;
        // Types 1 to 7 each choose an encoder; any other type leaves l null, so the request is
        // dropped silently. Types 3 and 4 encode from subType alone and ignore object.
        switch (type) {
            case 1:                                          //控制类型指令
                l = bleEncodeData.encodePublicCtrlData(subType,object);
                break;
            case 2:                                     //安卓相关信息的推送指令
                l = bleEncodeData.encodePublicAndroidInfoData(subType, object);
                break;
            case 3:
                //普通数据获取命令
                l = bleEncodeData.encodePublicGetData(subType);
                break;
            case 4:
                //实时数据获取命令
                l = bleEncodeData.encodePublicGetNrtData(subType);
                break;
            case 5:
                //交互指令
                l = bleEncodeData.encodePublicScaleCommandData(subType,object);
                break;
            case 6:
                //文件管理指令
                l = bleEncodeData.encodePublicAccessFileData(subType,object);
                break;
            case 7:
                //HUB访问指令
                l = bleEncodeData.encodePublicAccessHubData(subType,object);
                break;
        }
        if(l!=null){
            final List<EncodeDataType> finalDataTypeList = l;
            // Posting to the main-looper handler puts the app-layer grouping in sequence with the
            // message handling below.
            appLayerHander.post(new Runnable() {
                @Override
                public void run() {
                    //数据处理到应用层打包数据
                    splitListEncodeDataToAppLayer(finalDataTypeList);
                }
            });
        }

    }
    /**
     * 接收设备发过来的数据，发送到传输层
     **/
    private void receiveDeviceDataToTransLayer(byte[] dat){
        //20字节的接收缓存，先全部清零
        Byte RX_CACHE_BUFFER[]=new Byte[20];
        // Every slot is set explicitly because a new Byte[] holds nulls, not zeros.
        RX_CACHE_BUFFER[0] = 0x00;
        RX_CACHE_BUFFER[1] = 0x00;
        RX_CACHE_BUFFER[2] = 0x00;
        RX_CACHE_BUFFER[3] = 0x00;
        RX_CACHE_BUFFER[4] = 0x00;
        RX_CACHE_BUFFER[5] = 0x00;
        RX_CACHE_BUFFER[6] = 0x00;
        RX_CACHE_BUFFER[7] = 0x00;
        RX_CACHE_BUFFER[8] = 0x00;
        RX_CACHE_BUFFER[9] = 0x00;
        RX_CACHE_BUFFER[10] = 0x00;
        RX_CACHE_BUFFER[11] = 0x00;
        RX_CACHE_BUFFER[12] = 0x00;
        RX_CACHE_BUFFER[13] = 0x00;
        RX_CACHE_BUFFER[14] = 0x00;
        RX_CACHE_BUFFER[15] = 0x00;
        RX_CACHE_BUFFER[16] = 0x00;

        RX_CACHE_BUFFER[17] = 0x00;
        RX_CACHE_BUFFER[18] = 0x00;
        RX_CACHE_BUFFER[19] = 0x00;
        // The packet is fitted into exactly 20 boxed bytes: a 12-byte packet fills indices 0 to 11
        // and leaves 12 to 19 at zero, while a 25-byte packet loses its last 5 bytes. dat must not
        // be null, since its length is read.
        int copyLength = Math.min(dat.length, RX_CACHE_BUFFER.length);
        for(int i=0;i<copyLength;i++){
            RX_CACHE_BUFFER[i] = dat[i];
        }
        // The header log reads the full packet, not the truncated copy.
        LogUtils.decodeTransLayerHeader(dat,true);
        //传输层处理
        transLayerDataProcess.transLayerRecieveBlePkt(RX_CACHE_BUFFER);
    }
    /**
     * 应用层触发pull，得到传输层的解析数据
     */
    private void appLayerPullDatFromTransLayer(){
        // transLayerPullDat fills the app layer's receive container and returns whether it got
        // data; only then is the container parsed. The parse-complete callback queues another
        // pull, so pulls repeat until this returns false.
        if(transLayerDataProcess.transLayerPullDat(appLayerGroupData.getReceiveDataContainer())){
            appLayerGroupData.parseReceiveData();
        }
    }
    /**
     * 传输层发送事件处理
     * @param transTxEvt
     */
    private void transLayerTxEventHandle(int transTxEvt,boolean isFastSend){
        Message msg = appLayerHander.obtainMessage();
        // Each transport event maps to a next step. More packets of the same data are sent with a
        // send message. Finished data, whether it needed no ACK or its ACK arrived, frees the way
        // with a push. A timer start arms a resend, and exceeding the retry limit disconnects.
        switch(transTxEvt){
            case TransLayerDataProcess.TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输层发送数据类型完成，发送下一条数据----TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS");
                msg.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输层发送数据成功，发送消息将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK");
                msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_NOT_COMPLETE:
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输层发送数据类型未完成，发送下一包数据----TRANS_TX_SEND_DAT_NOT_COMPLETE");
                msg.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_TIMEOUT_TIMING_START:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"定时检查传输层大包数据发送是否成功----TRANS_TX_TIMEOUT_TIMING_START");
                // Resend watchdog: 500 ms in fast-send mode, else 1000 ms. The key (31, 1, mac)
                // must match the one stopped on event 6, so the controller's address must not change
                // while a packet is in flight.
                BleTimerUtil.startTimerMsg(new TimerEventType(31, 1, controllerOperation.getDeviceAddress()),
                        isFastSend?500:1000,false,
                        new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        // On expiry a resend message is queued rather than calling the transport
                        // directly, so the retry runs on the handler like every other send.
                        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"定时检查传输层数据发送 时间到，数据发送不成功----发送消息重发数据");
                        Message msg = appLayerHander.obtainMessage();
                        msg.arg1 = BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT;
                        appLayerHander.sendMessage(msg);
                    }
                });
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK:
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输层发送大包数据成功，收到ACK，发送消息可将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK");
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"停止大包数据发送是否成功定时任务");
                // The key equals the one used when the watchdog was armed, which is what lets this
                // cancel it.
                BleTimerUtil.stopTimerMsg(new TimerEventType(31, 1, controllerOperation.getDeviceAddress()));
                msg.arg1 = BLEPM_PUSH_DAT_TO_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "数据输出次数超过最大数，断开连接");
                // No message follows, and the pending container is not cleared here.
                controllerOperation.disconnect(true);
                break;
        }
    }
    /**
     * 传输层接收事件处理函数
     * @param transRxEvt
     */
    private void transLayerRxEventHandle(int transRxEvt){
        Message msg = appLayerHander.obtainMessage();
        switch(transRxEvt){
            // Only the data-available event triggers a pull; other receive events are ignored.
            case TransLayerDataProcess.TRANS_RX_RECIEVE_DATA_AVAILABLE:
                msg.arg1 = BLEPM_PULL_DATA_FROM_TRANS_LAYER;
                appLayerHander.sendMessage(msg);
                break;
        }
    }
    /**
     * 应用层通知传输层获取字节流解析结束的回调
     */
    private void onParseRecieveDataCompleteHandle(){
        Message msg = appLayerHander.obtainMessage();
        // Completion queues another pull rather than pulling inline, so other queued messages run
        // between parses.
        msg.arg1 = BLEPM_PULL_DATA_FROM_TRANS_LAYER;
        appLayerHander.sendMessage(msg);
    }
    public void getSyschDataWhenDisconnect(){
        // Requires initProtocol first; before it, appLayerGroupData is null.
        appLayerGroupData.parseRecieveNrtDataWhenBleDisconnect();
    }
    /**
     * Main-looper handler that carries all send, resend, pull and push steps, branching on arg1.
     * It exists from construction, but each branch uses layers that only initProtocol creates.
     */
    public Handler appLayerHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1){
                case BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT:
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"响应消息，传输层发送新消息");
                    // false sends the next packet; the resend branch passes true to send the last
                    // packet again.
                    transLayerDataProcess.transLayerSendData(false);
                    break;
                case BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT:
                    LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"响应消息，传输层重发消息");
                    transLayerDataProcess.transLayerSendData(true);
                    break;
                case BLEPM_PULL_DATA_FROM_TRANS_LAYER:
                    appLayerPullDatFromTransLayer();
                    break;
                case BLEPM_PUSH_DAT_TO_TRANS_LAYER:
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"响应发送数据到传输层消息");
                    // A container the transport did not accept is kept and offered again on the
                    // next push. Only an empty slot fetches the next container, which may be null
                    // when nothing is waiting.
                    if(sendDataContainer == null){
						 LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输容器为空---将应用层数据包的第一包传入传输层");
                         sendDataContainer = appLayerGroupData.getAppLayerData();
                    }
                    if(sendDataContainer!=null){
                        // A true result means the transport took the container, so the slot is
                        // freed for the next one.
                        if(transLayerDataProcess.transLayerReceiveAppLayerData(sendDataContainer)) {
							 LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"传输容器清空------");
                             sendDataContainer = null;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Set on the transport layer in init; transmit and receive events pass straight to the two
     * handlers above.
     */
    private TransLayerDataProcess.AppLayerCallback appLayerCallback = new TransLayerDataProcess.AppLayerCallback() {
        @Override
        public void appLayerTxEventHandle(int transTxEvt,boolean isFastSend) {
            transLayerTxEventHandle(transTxEvt,isFastSend);
        }

        @Override
        public void appLayerRxDatHandle(int transRxEvt) {
            transLayerRxEventHandle(transRxEvt);
        }
    };
    /**
     * Registered with the app layer in init. Parsed results go to onAnalyzedData in the base
     * class, and completion queues the next pull.
     */
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = new AppLayerGroupData.ParseRecieveDataCallback() {
        @Override
        public void onParseRecieveDataComplete() {
            onParseRecieveDataCompleteHandle();
        }

        @Override
        public void onParseRecieveData(int type, int code, Object data) {
            onAnalyzedData(type,code,data);
        }
    };

    /**
     * Held for callers through the accessors below; the parse path here uses
     * parseRecieveDataCallback instead.
     */
    private AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback;

    public AppLayerGroupData.ParseRecieveDataCallback getScaleParsedDataCallback() {
        return scaleParsedDataCallback;
    }

    public void setScaleParsedDataCallback(AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback) {
        this.scaleParsedDataCallback = scaleParsedDataCallback;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
