/*
 * Batches outgoing application-layer commands into send containers keyed by command, and
 * reassembles incoming frames before BleDecodeData decodes them. appLayerEncodeDat appends a
 * command to a container with the same cmd-id and version if it fits in 100 bytes, or opens a new
 * one that starts with two placeholder bytes. getAppLayerData takes the earliest inserted
 * container, writes the group sequence into those bytes and removes it. On receive, callers fill
 * getReceiveDataContainer and call parseReceiveData, which decodes ordinary frames at once and
 * accumulates type 4 or 7 frames until their end flag.
 */
package com.belnolix.devicelib.base.protocol.applayer;

import android.util.Log;

import com.belnolix.devicelib.base.protocol.entity.CommandType;
import com.belnolix.devicelib.base.protocol.entity.ReceiveDataContainer;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.BleDecodeData;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用层组数据处理类
 */
public class AppLayerGroupData implements ClearHistoryDataCallback {

    private static final Object TAG = AppLayerGroupData.class.getSimpleName();
    private final int CMDID_Pos = 0;//CMD_ID在数据包的位置
    private final int VERSION_Pos = 1;//版本号数据包的位置
    /**
     * Index into the caller's appLayerData, not into the container; either of the two low bits
     * there marks the container as needing an acknowledgement.
     */
    private final int ACK_Pos = 3;//应用层响应位置
    private final int PKT_SEQ_LEN = 2;//序列号长度
    private final int NO_NEED_ACK_MSK = 0x00;//不需要任何响应
    private final int CONFIRM_ACK_MSK = 0x01;//仅需要确认响应
    private final int DATA_ACK_MSK = 0x02;//仅需要带数据响应
    private final int ACK_MSK = 0x03;//需要确认以及带数据响应
    /**
     * Cap in bytes that includes the two sequence placeholders; getContainer compares the current
     * size plus the new command length against it.
     */
    private final int CONTAINER_LEN_MAX = 100;//容器的长度限制
    private final int APP_LAYER_SEQ_LEN = 2;//组帧的序列号
    private final int APP_LAYER_HEADER_LEN = APP_LAYER_SEQ_LEN + 2;//应用层头部包括了组帧序列号以及2个字节的CMD和Version
    private final int APP_LAYER_CMDID_VERSION_LEN = 2;//CMD-ID和Version各占1个字节
    private final int APP_LAYER_KEY_Pos = APP_LAYER_CMDID_VERSION_LEN;//用于标识容器的cmd-id和version
    /**
     * Incremented before each use in getAppLayerData, so the first container sent carries sequence
     * 2; only the low 16 bits are written.
     */
    private int appLayerGroupDataSeq = 1;//总的组帧序列号
    /**
     * Insertion-ordered, so getAppLayerData drains the earliest created container first; keys
     * carry cmd-id, version and container index, so one command may own several containers.
     */
    private LinkedHashMap<CommandType, SendDataContainer> appLayerGroupData = new LinkedHashMap<>();
    private BleDecodeData bleDecodeData = null;
    private ReceiveDataContainer receiveDataContainer = new ReceiveDataContainer();
    /**
     * Collects type 4 or 7 frames across calls to parseReceiveData until they are decoded.
     */
    private ReceiveDataContainer receiveNrtDataContainer = new ReceiveDataContainer();
    private ParseRecieveDataCallback parseRecieveDataCallback = null;

    public AppLayerGroupData() {
        bleDecodeData = new BleDecodeData();
    }

    /**
     * 组帧
     *
     * @param appLayerData 应用层数据，第一个字节是cmd-id，第二个字节是数据版本，第三个开始才是数据
     */
    public void appLayerEncodeDat(byte[] appLayerData, int appLayerDataLen) {
        // getContainer fills commandType in place with cmd-id, version and either the index of a
        // container with room or the next free index.
        CommandType commandType = new CommandType();
        boolean isHave = getContainer(appLayerData[CMDID_Pos], appLayerData[VERSION_Pos], commandType, appLayerDataLen);
        // 98 data bytes plus the two sequence placeholders fill a container exactly to
        // CONTAINER_LEN_MAX.
        if (appLayerDataLen > 98) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " \u957f\u5ea6\u8d85\u8fc7\u6700\u5927\u503c");
            return;
        }
        if (isHave) {
            SendDataContainer sendDataContainer = getAppLayerGroupMap().get(commandType);
            // Appending skips the cmd-id and version, since the container already starts with
            // them; a 10-byte command added to a 44-byte container makes it 52 bytes.
            for (int i = 2; i < appLayerDataLen; i++) {
                sendDataContainer.getByteList().add(appLayerData[i]);
            }
            //ack
            if (!sendDataContainer.isNeedAck() && (appLayerData[ACK_Pos] & ACK_MSK) != 0) {
                sendDataContainer.setNeedAck(true);
            }
        } else {
            SendDataContainer sendDataContainer = new SendDataContainer();
            // These placeholders are overwritten with the group sequence in getAppLayerData, so a
            // new container holds appLayerDataLen + 2 bytes.
            sendDataContainer.getByteList().add((byte) 0x00);
            sendDataContainer.getByteList().add((byte) 0x00);
            for (int i = 0; i < appLayerDataLen; i++) {
                sendDataContainer.getByteList().add(appLayerData[i]);
            }
            getAppLayerGroupMap().put(commandType, sendDataContainer);
            if ((appLayerData[ACK_Pos] & ACK_MSK) != 0) {
                sendDataContainer.setNeedAck(true);
            }
        }
    }

    /**
     * Probes index 0, 1, 2 and so on, stopping at the first missing container or the first one
     * with room; with containers 0 (95 bytes) and 1 (40 bytes), appending 10 returns true at index
     * 1, but with only container 0 it returns false at index 1.
     */
    private boolean getContainer(byte cmdid, int version, CommandType commandType, int bytesAppend) {
        commandType.setCmdID(cmdid);
        commandType.setVersion((byte) version);
        int i = 0;
        for (i = 0; i < getAppLayerGroupMap().size(); i++) {
            LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, "  i==" + i + "       cmdid==" + cmdid);
            commandType.setContainerIdx(i);
            SendDataContainer sendDataContainer = getAppLayerGroupMap().get(commandType);
            if (sendDataContainer == null) break;
            List<Byte> byteList = sendDataContainer.getByteList();
            if (byteList == null) break;
            if ((byteList.size() + bytesAppend) <= CONTAINER_LEN_MAX) {
                LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, " \u53d1\u73b0\u5bb9\u5668 \u53ef\u4ee5\u8ffd\u52a0");
                return true;
            }
        }
        LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, " \u672a\u53d1\u73b0\u5bb9\u5668");
        // On a miss, this index is where appLayerEncodeDat stores the new container.
        commandType.setContainerIdx(i);
        return false;
    }

    /**
     * 取出第一个待发送的容器，写入组帧序列号后将其从缓存中移除
     *
     * @return container
     */
    public SendDataContainer getAppLayerData() {
        if (getAppLayerGroupMap().isEmpty()) return null;//没有待发送的容器
        SendDataContainer sendDataContainer = null;
        CommandType commandType = null;
        Iterator entries = getAppLayerGroupMap().entrySet().iterator();//获取缓存的数据容器
        if (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            commandType = (CommandType) entry.getKey();
            sendDataContainer = ((SendDataContainer) entry.getValue());
        }
        if (sendDataContainer == null) return sendDataContainer;
        appLayerGroupDataSeq++;//递增全局组帧序列号
        //写入seq
        for (int i = 0; i < APP_LAYER_SEQ_LEN; i++) {
            sendDataContainer.getByteList().remove(i);
            sendDataContainer.getByteList().add(i, (byte) (appLayerGroupDataSeq >> ((APP_LAYER_SEQ_LEN - 1 - i) * 8)));
        }
        // A container is handed out once; since getContainer probes from index 0, a later call for
        // the same command may reuse the freed index.
        getAppLayerGroupMap().remove(commandType);//将其从map中删除
        return sendDataContainer;
    }

    private synchronized LinkedHashMap<CommandType, SendDataContainer> getAppLayerGroupMap() {
        return this.appLayerGroupData;
    }

    //清除历史记录的缓存数据
    @Override
    public void onClearHistoryData(int cmdType, int dataType, Object data) {
        // Empties only the accumulated large-data buffer and then lets the decoder drop its own
        // history state; the per-frame container is left as is.
        if (null != receiveNrtDataContainer) {
            Log.i(TAG.toString(), "onClearHistoryData before clear history data Container size:" + receiveNrtDataContainer.getByteList().size());
            receiveNrtDataContainer.resetContainer();
            Log.i(TAG.toString(), "onClearHistoryData after clear history data Container size:" + receiveNrtDataContainer.getByteList().size());
        }

        //清除历史协议栈
        if (null != bleDecodeData) {
            bleDecodeData.onClearHistoryData(cmdType, dataType, data);
        }
    }

    /**
     * 返回这条即将被解析的数据的容器
     */
    public ReceiveDataContainer getReceiveDataContainer() {
        return this.receiveDataContainer;
    }

    /**
     * 解析刚刚接收到的数据容器的数据
     */
    public void parseReceiveData() {
        // Expects the caller to have filled receiveDataContainer with at least one byte; byte 0 is
        // the frame type.
        List<Byte> byteList = receiveDataContainer.getByteList();
        if (byteList.get(0) == 4 || byteList.get(0) == 7) {
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "\u5927\u6570\u636e\uff0c\u5b58\u5165\u5bb9\u5668" + byteList.toString());
            // The first accumulated frame keeps its type and length bytes as the header; later
            // frames contribute only their payload.
            if (receiveNrtDataContainer.getByteList().size() != 0) {
                byteList.remove(0);//移除cmdType
                byteList.remove(0);//移除长度
            }
            receiveNrtDataContainer.getByteList().addAll(byteList);
            // Decoding waits for the current frame's end flag, and the accumulated container is
            // not reset here, so it grows until onClearHistoryData clears it.
            if (receiveDataContainer.isNrtDataEnd()) {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "\u5927\u6570\u636e\u63a5\u6536\u5b8c\u6bd5" + receiveNrtDataContainer.getByteList().toString());
                bleDecodeData.decodeDeviceData(receiveNrtDataContainer.getByteList(), receiveNrtDataContainer.getByteList().size(), true);
            }
            // The completion callback fires after every type 4 or 7 frame, not only after the last
            // one.
            receiveDataContainer.resetContainer();
            if (parseRecieveDataCallback != null) {
                parseRecieveDataCallback.onParseRecieveDataComplete();
            }
        } else {
            // Other frame types are decoded one by one, passing false where the accumulated path
            // passes true.
            bleDecodeData.decodeDeviceData(byteList, byteList.size(), false);
            receiveDataContainer.resetContainer();//这里等于是直接清空接收数据的容器
        }
    }

    /**
     * Also hands the listener to the decoder, so this class and BleDecodeData report through the
     * same callback.
     */
    public void setParseRecieveDataCallback(ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
        if (bleDecodeData != null) {
            bleDecodeData.setParseRecieveDataCallback(parseRecieveDataCallback);
        }
    }

    public ReceiveDataContainer getReceiveNrtDataContainer() {
        return receiveNrtDataContainer;
    }

    /**
     * 蓝牙断开连接时,解析大数据
     */
    public void parseRecieveNrtDataWhenBleDisconnect() {
        // The three-byte trailer lets the decoder process whatever had accumulated when the link
        // dropped; the container is not cleared afterwards.
        receiveNrtDataContainer.getByteList().add((byte) 0xFF);//结束的标志位
        receiveNrtDataContainer.getByteList().add((byte) 0x01);//一直为1就好了
        receiveNrtDataContainer.getByteList().add((byte) 0x00);//一直为0就好了
        bleDecodeData.decodeDeviceData(receiveNrtDataContainer.getByteList(), receiveNrtDataContainer.getByteList().size(), true);
    }

    /**
     * This class calls onParseRecieveDataComplete after each type 4 or 7 frame; onParseRecieveData
     * is only passed on to BleDecodeData.
     */
    public interface ParseRecieveDataCallback {

        void onParseRecieveData(int dataType, int dataCmd, Object data);

        void onParseRecieveDataComplete();
    }

}
