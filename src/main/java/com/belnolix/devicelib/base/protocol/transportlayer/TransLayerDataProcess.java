/*
 * Implements a transport layer over BLE. Outgoing app-layer byte lists are cut into framed packets
 * of at most 20 bytes and pushed through DataChangeCallBack.onDataToDevice. Incoming raw bytes are
 * queued, split back into frames, checked and reassembled into a caller's ReceiveDataContainer.
 * Each frame is 0xFF, a mask byte (0x80 multi-packet, 0x40 last packet, 0x20 ack, low four bits
 * frame sequence), a total length byte, payload and a checksum. Only one send container is held at
 * a time; its progress lives in transLayerTxCpmrInfo and is reported to the AppLayerCallback as
 * TRANS_TX_* codes. Receive runs in two steps: transLayerRecieveBlePkt queues bytes under a lock
 * and signals once, then transLayerPullDat drains them, acks each completed message and drops
 * repeats of the last app-layer sequence.
 */
package com.belnolix.devicelib.base.protocol.transportlayer;

import android.os.Handler;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.ReceiveDataContainer;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Util;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*************************************************************************
 * Description  传输层数据处理
 *************************************************************************/
public class TransLayerDataProcess {
    private static final Object TAG = TransLayerDataProcess.class.getSimpleName();
    // 加锁
    private static Lock lock = new ReentrantLock();
    /**
     * Receives every tx status and rx notification; while it is null, events are dropped.
     */
    private AppLayerCallback appLayerCallback;
    private Handler handler;

    /**
     * Send-side progress for the container in txDataContainer; reset when a container is accepted
     * and rewound on retries.
     */
    private TransLayerTxCpmrInfo transLayerTxCpmrInfo = new TransLayerTxCpmrInfo();
    /**
     * Receive-side sequence state kept between transLayerPullDat calls, so a multi-packet message
     * may be completed over several pulls.
     */
    private TransLayerRxCmprInfo transLayerRxCmprInfo = new TransLayerRxCmprInfo();
    // send
    private SendDataContainer txDataContainer = null;

    // send
    private DataChangeCallBack dataChangeCallBack = null;
    /**
     * Used here only for the device address that keys the 200 ms retry timer after a failed frame.
     */
    private ControllerOperation controllerOperation = null;
    // recieve
    private ReceiveDataContainer rxDataContainer = new ReceiveDataContainer();
    // 静态变量
    private static final int MAX_BLE_DATA_LEN = 20;  // 蓝牙ble允许的最大数据长度是20字节
    /**
     * Header, mask, length and checksum bytes around the payload; also subtracted from a frame's
     * length to get its payload size when rewinding.
     */
    private static final int TRANS_LAYER_PKT_HEAD_TAIL_LEN = 4;
    private static final int TRANS_ACK_PKT_MSK = 0x20;
    private static final int ACK_DATA_LEN = 3;
    private static final int APP_LAYER_PKT_SEQ_Pos = 0;
    private static final int APP_LAYER_PKT_SEQ_LEN = 2;
    private static final int ACK_APP_LAYER_SEQ_Pos = 3;
    private static final int ACK_ERRCODE_MSK_Pos = 6;
    private static final int ACK_TRANS_LAYER_TOTAL_BYTE_Pos = 7;

    // 传输层的传输数据包的格式
    private static final int TRANS_LAYER_PKT_MSK_Pos = 1;
    /**
     * Holds the total frame length including header and checksum, e.g. 14 for a 10-byte payload.
     */
    private static final int TRANS_LAYER_PKT_LEN_Pos = 2;
    /**
     * Both positions are 3: the first frame of a message begins its payload with the two-byte
     * big-endian app-layer sequence.
     */
    private static final int TRANS_LAYER_PKT_APP_PKT_SEQ_Pos = 3;
    private static final int TRANS_LAYER_PKT_VALID_DATA_Pos = 3;
    private static final byte TRANS_LAYER_HEADER = (byte) 0xFF;
    private static final int TRANS_LAYER_HEADER_Pos = 0;
    private static final byte MULTIPLE_PKT = (byte) 0x80;
    private static final byte SIGLE_PKT_MSK = (byte) 0x00;
    private static final byte MULTIPLE_PKT_SEQ_MSK = (byte) 0x0F;
    private static final byte END_PKT = (byte) 0x40;       // 连续发送时，必须对尾包做特殊处理
    /**
     * 16 payload bytes make a full frame exactly MAX_BLE_DATA_LEN; the receiver requires non-final
     * multi-packet frames to be this full size.
     */
    private static final byte MAX_ONE_PKT_DAT_LEN = 20 - 4;  // 单个包传输的最长的数据长度 最大字节数
    private static final byte MAX_SEQ_NUM = 16;
    private static final byte CONTINUE_PKT = (byte) 0x00;
    // 重发重试次数
    private static final int MAX_RETRY_TIMES = 20;

    // 接收到的应用层数据包的来源层次信息透传
    public static final int TRANS_RX_ACK_CONFIRM = 7;
    public static final int TRANS_RX_RECIEVE_DATA_AVAILABLE = 8;

    /**
     * dataChangeCallBack carries every outgoing frame and ack, so it must be non-null before any
     * send or pull; controllerOperation is needed once a frame fails.
     */
    public TransLayerDataProcess(DataChangeCallBack dataChangeCallBack, ControllerOperation controllerOperation) {
        this.dataChangeCallBack = dataChangeCallBack;
        this.controllerOperation = controllerOperation;
    }

    /**
     * 数据传输标志
     */
    public static final int TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS = 0;  // 收到应用层数据成功
    /**
     * Codes passed to appLayerTxEventHandle; every tx event also carries the container's isNrt
     * flag.
     */
    public static final int TRANS_TX_TIMEOUT_TIMING_START = 1;  // 开始超时计时
    public static final int TRANS_TX_SEND_DAT_COMPLETE = 2;  // 所有数据发送完成
    public static final int TRANS_TX_SEND_DAT_NOT_COMPLETE = 3;  // 因发送不成功导致发送未完成
    public static final int TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES = 4;  // 因超过最大重试次数导致发送不成功
    public static final int TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK = 5;  // 数据发送成功且无需对方应答
    public static final int TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK = 6;  // 数据发送成功且对方回应答包


    /**
     * 传输层发送数据给应用层的状态表示标志
     * @param status
     * @param isNrt
     */
    private void transLayerTxEvent(int status, boolean isNrt) {
        if (appLayerCallback != null) {
            appLayerCallback.appLayerTxEventHandle(status, isNrt);
        }
    }

    /**
     * 传输层开始接收应用层数据
     * @param rxDataContainer 待发送的数据容器
     * @return
     */
    public boolean transLayerReceiveAppLayerData(SendDataContainer rxDataContainer) {
        // 当前容器数据不为空，丢弃
        if (txDataContainer != null) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器不为空，数据传输失败");
            return false;
        }
        // Only one container is accepted at a time; it stays until a failure, a matching ack, or a
        // completed send that needs no ack. The list must hold at least two bytes, read as the
        // big-endian app-layer sequence, e.g. 0x01, 0x02 gives 258.
        txDataContainer = rxDataContainer;

        // 处理发送的数据
        transLayerTxCpmrInfo.appLayerPktSeq = ((txDataContainer.getByteList().get(0) & 0xFF) << 8) | (txDataContainer.getByteList().get(1) & 0xFF);
        // transLayerPktSeq is not reset here; encodeTXData resets it whenever it builds from index
        // 0.
        transLayerTxCpmrInfo.dataContainerRetryTimes = 0;
        transLayerTxCpmrInfo.dataContainerDataIdx = 0;
        transLayerTxCpmrInfo.signlePktRetryTimes = 0;

        // 状态机转换
        transLayerTxEvent(TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS, txDataContainer.isNrt());

        return true;
    }


    /**
     * 传输层发送数据
     * @param reSend
     */
    public void transLayerSendData(boolean reSend) {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据" + (reSend ? "重发" : "第一次发送"));
        // 发送数据
        if (txDataContainer != null) {
            // 重发：对方回复的ack包没有收到或者出错
            // 不重发：应该是第一次发送
            if (reSend) {
                // 重发
                // 超过重发的最大次数
                transLayerTxCpmrInfo.dataContainerRetryTimes++;
                // A resend restarts the whole container from index 0; once the count passes 20,
                // failure is reported and the slot is freed for the next container.
                if (transLayerTxCpmrInfo.dataContainerRetryTimes > MAX_RETRY_TIMES) {
                    // 恢复空闲状态
                    transLayerTxEvent(TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES, txDataContainer.isNrt());
                    txDataContainer = null;
                }
                else {
                    transLayerTxCpmrInfo.dataContainerDataIdx = 0;
                    sendTxData();  // 发送数据
                }
            }
            else {
                // A first send, or a continuation after a single failed frame, resumes from the
                // index sendTxData left, which was rewound to the failed frame.
                sendTxData();  // 发送数据
            }
        }
        else {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送容器为空 无法发送数据");
        }
    }

    /**
     * 处理发送的数据并转换为小包数据
     * @return 返回数据
     */
    private byte encodeTXData()[] {
        List<Byte> txDataListAll = txDataContainer.getByteList();

        // 如果通信包都传完了
        if (transLayerTxCpmrInfo.dataContainerDataIdx >= txDataListAll.size()) {
            // null means every byte has been framed; otherwise the next frame is built from
            // dataContainerDataIdx and the index advances by its payload size.
            return null;
        }

        // 通信包个数大于0，提取一段数据
        int txDataListAllAvailableNum = txDataListAll.size() - transLayerTxCpmrInfo.dataContainerDataIdx;
        // 处理头包
        if (transLayerTxCpmrInfo.dataContainerDataIdx == 0) {
            // Building from index 0 (first send or full resend) restarts the frame sequence for
            // this container.
            transLayerTxCpmrInfo.transLayerPktSeq = 0;
        }
        // 取一个通信包的数据长度
        int onePktRealDatNum;
        // 若需要打包的数据大于一个包的长度，取一个包的最大数据长度，否则，取完所有数据
        if (txDataListAllAvailableNum > MAX_ONE_PKT_DAT_LEN) {
            // Example: a 40-byte list yields payloads of 16, 16 and 8 bytes, i.e. frames of 20, 20
            // and 12 bytes.
            onePktRealDatNum = MAX_ONE_PKT_DAT_LEN;
        }
        else {
            onePktRealDatNum = txDataListAllAvailableNum;
        }

        byte[] onePkt = new byte[onePktRealDatNum + TRANS_LAYER_PKT_HEAD_TAIL_LEN];
        onePkt[TRANS_LAYER_HEADER_Pos] = TRANS_LAYER_HEADER;
        onePkt[TRANS_LAYER_PKT_MSK_Pos] = CONTINUE_PKT;      // 默认是CONTINUE_PKT包
        onePkt[TRANS_LAYER_PKT_LEN_Pos] = 0;                // 默认是零

        int onePktDataIdex = 0;
        // 若需要打包的数据大于一个包的长度，标志为连续包并传入包序号，否则，传入单个包
        if (txDataListAllAvailableNum > onePktRealDatNum) {
            // More data follows: multi-packet flag plus a four-bit sequence from
            // Util.CIRCULAR_INC_RET over transLayerPktSeq, which sendTxData increments after each
            // accepted frame.
            onePkt[TRANS_LAYER_PKT_MSK_Pos] = (byte) (MULTIPLE_PKT | (Util.CIRCULAR_INC_RET(SIGLE_PKT_MSK, transLayerTxCpmrInfo.transLayerPktSeq, MAX_SEQ_NUM)));
            onePktDataIdex = TRANS_LAYER_PKT_VALID_DATA_Pos;
        }
        else {
            // 多包尾包
            if (transLayerTxCpmrInfo.dataContainerDataIdx != 0) {
                // Last frame of a multi-packet message, detected because the index is past 0 and
                // the rest fits; the end flag tells the receiver the message is complete.
                onePkt[TRANS_LAYER_PKT_MSK_Pos] = (byte) (MULTIPLE_PKT | END_PKT | (Util
                .CIRCULAR_INC_RET(SIGLE_PKT_MSK, transLayerTxCpmrInfo.transLayerPktSeq, MAX_SEQ_NUM)));
                onePktDataIdex = TRANS_LAYER_PKT_VALID_DATA_Pos;
            }
            // 一包
            else {
                // The whole container fits in one frame, so the mask stays 0x00, the single-packet
                // form.
                onePktDataIdex = TRANS_LAYER_PKT_VALID_DATA_Pos;
            }
        }
        // 遍历取出列表并打包
        for (int i = 0; i < onePktRealDatNum; i++) {
            // After the payload copy, the length byte becomes the payload end plus one, the frame
            // size (3 + 10 + 1 = 14 for 10 bytes), and the checksum over all earlier bytes fills
            // the last slot.
            onePkt[onePktDataIdex] = txDataListAll.get(transLayerTxCpmrInfo.dataContainerDataIdx + i);
            onePktDataIdex++;
        }
        transLayerTxCpmrInfo.dataContainerDataIdx += onePktRealDatNum;
        // 数据长度加四个字节（起始，数据包情况，包长度，校验和）
        onePkt[TRANS_LAYER_PKT_LEN_Pos] = (byte) (onePktDataIdex + 1);
        // 打包校验和
        onePkt[onePktDataIdex] = (byte) Util.get_checksum(0, onePkt, 0, onePktDataIdex);

        return onePkt;
    }

    /**
     * 发送传输层数据
     */
    private void sendTxData() {
        // 处理每个包发送是否成功的逻辑
        while (transLayerTxCpmrInfo.dataContainerDataIdx < txDataContainer.getByteList().size()) {
            // Frames go out back to back with no wait between them; a false return from
            // onDataToDevice counts as a failed frame.
            byte[] pkt = encodeTXData();
            LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_SEND_DATA, "发送小包数据=" + HexUtil.encodeHexStr(pkt));
            LogUtils.i(TAG, BleConstanst.BLE_DATA_TRANSFER, HexUtil.encodeHexStr(pkt));
            if (null != pkt) {
                // 发送数据并判断是否发送成功
                boolean isTransSuccess = dataChangeCallBack.onDataToDevice(pkt, "ID_FD00_FD1A");
                // 传输失败
                if (!isTransSuccess) {
                    // Consecutive failures; any accepted frame resets it to 0, so the limit of 20
                    // applies per frame, not per container. Going over it reports failure and
                    // drops the container.
                    transLayerTxCpmrInfo.signlePktRetryTimes++;
                    LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "传输失败signlePktRetryTimes:" + transLayerTxCpmrInfo.signlePktRetryTimes);

                    // 超过单包最大重传次数
                    if (transLayerTxCpmrInfo.signlePktRetryTimes > MAX_RETRY_TIMES) {
                        // 通知应用层退出并结束发送
                        transLayerTxEvent(TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES, txDataContainer.isNrt());
                        // Clearing the container also makes a still-pending retry timer skip its
                        // event.
                        txDataContainer = null;
                        return;
                    }
                    // 对未发送成功的包数据[dataContainerDataIdx]退后一步，重新处理发送
                    transLayerTxCpmrInfo.dataContainerDataIdx -= (pkt.length - TRANS_LAYER_PKT_HEAD_TAIL_LEN);

                    // 延时处理
                    BleTimerUtil.startTimerMsg(new TimerEventType(31, 2, controllerOperation.getDeviceAddress()),
                                               200, false, new TimerEventCallback() {
                        // After 200 ms the app layer gets NOT_COMPLETE unless a failure or ack
                        // cleared the container meanwhile. The index was already rewound by the
                        // failed frame's payload length, so a later non-resend call rebuilds that
                        // same frame.
                        @Override
                        public void onTimeCallback() {
                            if (txDataContainer != null) {
                                transLayerTxEvent(TRANS_TX_SEND_DAT_NOT_COMPLETE, txDataContainer.isNrt());
                            }
                            else {
                                LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "已成功，无需回弹事件");
                            }
                        }
                    });
                    // Returning stops the loop, so no later frame is sent before the failed one
                    // succeeds.
                    return;
                }
                // 传输成功
                else {
                    LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "传输成功");
                    transLayerTxCpmrInfo.signlePktRetryTimes = 0;
                    // The sequence advances only on success, so a rebuilt frame keeps the number
                    // it was first given.
                    ++transLayerTxCpmrInfo.transLayerPktSeq;
                }
            }
        }

        // 成功发送完所有数据包的逻辑
        if (txDataContainer.isNeedAck()) {
            // The container is kept after sending, so checkRxData can release it on a matching ack
            // and transLayerSendData(true) can resend it; the app layer is told to start timing.
            transLayerTxEvent(TRANS_TX_TIMEOUT_TIMING_START, txDataContainer.isNrt());
        }
        else {
            transLayerTxEvent(TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK, txDataContainer.isNrt());
            // Without an ack the container is released as soon as the last frame is accepted.
            txDataContainer = null;
        }
    }

    /**
     * 传输层发送应答数据包
     */
    private void transLayerSendAck(int transLayerSeqNum) {
        // An ack frame is 6 bytes: header, 0x20, length 6, the two-byte app-layer sequence being
        // confirmed, checksum. It is sent once; the send result is not checked.
        byte[] ackPkt = new byte[6];
        ackPkt[TRANS_LAYER_HEADER_Pos] = TRANS_LAYER_HEADER;
        ackPkt[TRANS_LAYER_PKT_MSK_Pos] = TRANS_ACK_PKT_MSK;        // 应答包标志
        ackPkt[TRANS_LAYER_PKT_LEN_Pos] = (byte) ackPkt.length;     // 包长度
        ackPkt[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos] = (byte) (transLayerSeqNum >> 8);               // 包序号
        ackPkt[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos + 1] = (byte) transLayerSeqNum;               // 包序号
        ackPkt[ackPkt.length - 1] = (byte) Util.get_checksum(0, ackPkt, 0, ackPkt.length - 1);

        LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_SEND_DATA, "发送应答数据=" + HexUtil.encodeHexStr(ackPkt));

        // 发送应答包
        dataChangeCallBack.onDataToDevice(ackPkt, "ID_FD00_FD1A");
    }

    /**
     * 处理接收数据
     * @param status
     */
    private void transLayerRxEvent(int status) {
        if (appLayerCallback != null) {
            appLayerCallback.appLayerRxDatHandle(status);
        }
    }


    /**
     * The bytes go into the shared queue, and the app layer is notified only when the queue goes
     * from empty to non-empty. A burst of packets gives one TRANS_RX_RECIEVE_DATA_AVAILABLE until
     * transLayerPullDat drains the queue. The lock is static, so all instances share it.
     */
    public void transLayerRecieveBlePkt(Byte[] rxBuf) {
        LogUtils.i(TAG, BleConstanst.BLE_DATA_TRANSFER, "蓝牙接收数据==" + rxBuf.toString());
        List<Byte> listByte = Arrays.asList(rxBuf);
        // 上锁
        lock.lock();
        rxDataContainer.getByteList().addAll(listByte);
        // 若不可用数据，通知应用层有数据可用
        if (!rxDataContainer.isDataAvailable) {
            rxDataContainer.isDataAvailable = true;
            // 通知应用层有数据需要处理
            transLayerRxEvent(TRANS_RX_RECIEVE_DATA_AVAILABLE);
        }
        // 解锁
        lock.unlock();
    }

    /**
     * 检查接收的数据是否正确
     * @param rxDat 待校验的数据
     * @param rxDatLen rxDat数据的长度
     * @return
     */
    private boolean checkRxData(byte[] rxDat, int rxDatLen) {
        // 判断包长度
        if (rxDatLen < TRANS_LAYER_PKT_HEAD_TAIL_LEN || rxDatLen > rxDat.length || rxDatLen > MAX_BLE_DATA_LEN) {
            // The length byte must be 4 to 20 and fit the buffer; a byte of 0x80 or more reads as
            // negative and fails here before any index uses it.
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "包长度错误：" + rxDatLen);
            return false;
        }
        // 0.判断包头
        if (rxDat[TRANS_LAYER_HEADER_Pos] != TRANS_LAYER_HEADER) {
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "包头错误：" + rxDat[TRANS_LAYER_HEADER_Pos]);
            return false;
        }
        // 1.校验和
        if (rxDat[rxDatLen - 1] != (byte) Util.get_checksum(0, rxDat, 0, rxDatLen - 1)) {
            // The checksum covers every byte before the last one, the same way encodeTXData
            // computes it.
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "校验和错误：");
            return false;
        }

        // 2.如果接收到的数据是应答包，确认包的数据一致后回复数据发送成功的消息
        if ((rxDat[TRANS_LAYER_PKT_MSK_Pos] & TRANS_ACK_PKT_MSK) == TRANS_ACK_PKT_MSK) {
            // 2.1 应答包分析，如果错误，接收到错误的消息
            if (rxDatLen != 6) {
                // An ack counts only as exactly 6 bytes; others are dropped.
                return false;
            }
            // Bytes 3 and 4 give the acknowledged app-layer sequence. If it equals the outgoing
            // container's sequence, the container is released with REPLY_ACK_OK; an ack that
            // matches no held container is ignored.
            int ackAppLayerSeq =
                HexUtil.byteArrayToInt(rxDat[ACK_APP_LAYER_SEQ_Pos],
                                       rxDat[ACK_APP_LAYER_SEQ_Pos + 1]);
            // 判断包序号
            if (transLayerTxCpmrInfo.appLayerPktSeq == ackAppLayerSeq && txDataContainer != null) {
                transLayerTxEvent(TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK, txDataContainer.isNrt());
                txDataContainer = null;
            }
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "应答包");
            // Every ack returns false, so the caller skips decoding; only data frames return true.
            return false;
        }
        return true;
    }

    /**
     * 解析接收到的数据
     * @param rxData 回复数据包句柄
     * @param rawRxDat 待解析的数据
     * @param rawRxDatLen rawRxDat数据的长度
     * @return
     */
    private boolean decodeRxData(ReceiveDataContainer rxData, byte[] rawRxDat, int rawRxDatLen) {
        // Returns true only when rxData holds a complete message: a single frame, or the end frame
        // of a multi-packet run.
        int rxPktMsk = rawRxDat[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT;
        if (rxPktMsk == MULTIPLE_PKT) {
            int rxPktSqe = rawRxDat[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT_SEQ_MSK;
            // A non-final multi-packet frame must be a full 20 bytes; a shorter one without the
            // end flag is dropped.
            if (rawRxDatLen == MAX_BLE_DATA_LEN
                || ((rawRxDat[TRANS_LAYER_PKT_MSK_Pos] & END_PKT) == END_PKT)) {
                if (rxPktSqe == 0) {                        // 如果是第一包
                    // Sequence 0 always starts a new message: the container is cleared and the
                    // payload is copied from index 5, after the app-layer sequence, up to the
                    // checksum.
                    rxData.resetContainer();
                    transLayerRxCmprInfo.prevTransLayerSeq = rxPktSqe;
                    // 获取包序号
                    transLayerRxCmprInfo.curRecvAppLayerPktSeq =
                        HexUtil.byteArrayToInt(rawRxDat[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos],
                                               rawRxDat[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos + 1]);
                    // 跳过APP层的包序号字节,不放入列表
                    Util.byteToList(rawRxDat, TRANS_LAYER_PKT_APP_PKT_SEQ_Pos + 2, rawRxDatLen - 1, rxData.getByteList());
                }
                // 如果不是第一包，那么判断前后两条数据是否连续，如果不连续，则出错
                else if (transLayerRxCmprInfo.prevTransLayerSeq + 1 == rxPktSqe) {
                    // Later frames must carry the previous sequence plus one and have no app-layer
                    // sequence, so copying starts at 3. On a gap the partial data stays until a
                    // frame with sequence 0 resets it.
                    transLayerRxCmprInfo.prevTransLayerSeq = rxPktSqe;
                    // 传输到app层的数据需要按顺序重新装载进rxData
                    Util.byteToList(rawRxDat, TRANS_LAYER_PKT_APP_PKT_SEQ_Pos, rawRxDatLen - 1, rxData.getByteList());
                }
                else {
                    return false;
                }
                // 若是尾包，数据接收完整
                if ((rawRxDat[TRANS_LAYER_PKT_MSK_Pos] & END_PKT) == END_PKT) {
                    return true;
                }
            }
            else {
                return false;
            }
        }
        // 单包
        else if ((rawRxDat[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT) == SIGLE_PKT_MSK) {
            // 获取包序号
            transLayerRxCmprInfo.curRecvAppLayerPktSeq =
                HexUtil.byteArrayToInt(rawRxDat[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos],
                                       rawRxDat[TRANS_LAYER_PKT_APP_PKT_SEQ_Pos + 1]);
            // Single frame: app-layer sequence from bytes 3 and 4, payload from index 5 to before
            // the checksum, appended to rxData.
            Util.byteToList(rawRxDat, TRANS_LAYER_PKT_VALID_DATA_Pos + 2, rawRxDatLen - 1, rxData.getByteList());
            return true;
        }
        else {
            return false;
        }
        // Reached after a valid multi-packet frame that is not the last, so more frames are
        // expected.
        return false;
    }

    /**
     * 传输层从BLE获取数据并处理数据包
     * @return
     */
    public boolean transLayerPullDat(ReceiveDataContainer rxData) {
        // Loops until the queue is drained or one new message is complete. Each pass takes up to
        // 20 bytes from the queue head as one frame into a zero-filled buffer.
        byte[] rxBLEDat = new byte[MAX_BLE_DATA_LEN];
        // 获取数据 并完成包的解析
        while (rxDataContainer.isDataAvailable) {
            // 上锁
            lock.lock();
            try {
                // The lock is held only while bytes are moved out of the queue, not during
                // checking, decoding or acking.
                int pktLen = Math.min(rxDataContainer.getByteList().size(), MAX_BLE_DATA_LEN);
                Arrays.fill(rxBLEDat, (byte) 0);
                for (int i = 0; i < pktLen; i++) {
                    rxBLEDat[i] = rxDataContainer.getByteList().get(0);
                    rxDataContainer.getByteList().remove(0);
                }
                if (rxDataContainer.getByteList().size() == 0) {
                    rxDataContainer.isDataAvailable = false;
                }
            } finally {
                lock.unlock();
            }

            // 1.验证包的合法性
            int rxBLEDatlen = rxBLEDat[TRANS_LAYER_PKT_LEN_Pos];
            // The frame's own length byte sets how much is checked and decoded; bad frames and
            // acks are skipped.
            if (!checkRxData(rxBLEDat, rxBLEDatlen)) {
                continue;
            }
            // 2.接收数据如果合法，解析数据
            boolean availableDataObtained = decodeRxData(rxData, rxBLEDat, rxBLEDatlen);
            //NRT 解析完毕
            checkRxDataisNrtEndPkt(rxData, rxBLEDat, rxBLEDatlen);
            // 3.数据解析成功
            if (availableDataObtained) {
                // 3.1 发送应答数据
                transLayerSendAck(transLayerRxCmprInfo.curRecvAppLayerPktSeq);

                // 3.2 推送给应用层有可用数据，等待应用层获取数据
                if (transLayerRxCmprInfo.curRecvAppLayerPktSeq !=
                    transLayerRxCmprInfo.lastRecvAppLayerPktSeq) {
                    // Every completed message is acked, repeats included, but only a sequence
                    // different from the last delivered one returns true. Example: sequences 5, 5,
                    // 6 give true, then a reset and continue, then true.
                    transLayerRxCmprInfo.lastRecvAppLayerPktSeq = transLayerRxCmprInfo.curRecvAppLayerPktSeq;
                    return true;
                }
                else {
                    rxData.resetContainer();
                    continue;
                }
            }
        }
        // false when the queue runs dry before a new message completes; partial data and sequence
        // state carry over to the next call.
        return false;
    }


    /**
     * 检查接收的数据是否结束NRT包
     * @param rxData 回复数据包句柄
     * @param rawRxDat 待解析的数据
     * @param rawRxDatLen rawRxDat数据的长度
     */
    private void checkRxDataisNrtEndPkt(ReceiveDataContainer rxData, byte[] rawRxDat, int rawRxDatLen) {
       // Runs for every valid data frame, whether or not it completed a message. Only a frame
       // whose mask byte is exactly 0x00 and whose bytes 5 and 7 match the tested values sets the
       // NRT end flag. Short frames read the zero padding of the pull buffer at those positions.
       if (rawRxDat[5] == 0x04 || rawRxDat[5] == 0x07 ) {
           if (rawRxDat[TRANS_LAYER_PKT_MSK_Pos] == SIGLE_PKT_MSK) {
               LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "大数据接收完毕0");
               if (rawRxDat[7] == (byte) 0xff) { //NRT结束包
                   LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_DEV2APP + "大数据接收完毕1");
                   rxData.setNrtDataEnd(true);
               }
           }
       }
    }



    /**
     * APP层与Transport层的接口类
     */
    public interface AppLayerCallback {
        /**
         * appLayerRxDatHandle receives TRANS_RX_RECIEVE_DATA_AVAILABLE; appLayerTxEventHandle
         * receives the TRANS_TX_* codes with the sending container's isNrt flag.
         */
        void appLayerRxDatHandle(int status);

        void appLayerTxEventHandle(int status, boolean isNrt);
    }

    /**
     * 返回接口
     * @return 返回值
     */
    public AppLayerCallback getAppLayerCallback() {
        return appLayerCallback;
    }

    /**
     * 设置回调
     * @param appLayerCallback 回调接口
     */
    public void setAppLayerCallback(AppLayerCallback appLayerCallback) {
        // May be set after construction; events raised before then are lost.
        this.appLayerCallback = appLayerCallback;
    }

    /**
     * 传输层信息
     */
    private class TransLayerTxCpmrInfo {
        /**
         * A payload byte index, not a frame count: each built frame advances it and a failed frame
         * rewinds it by its payload length.
         */
        public int dataContainerDataIdx = 0;           // 数据容器中待发送数据的索引
        public int dataContainerRetryTimes = 0;        // 某一次待发送的数据容器的发送数据的重传次数
        public int transLayerPktSeq = 0;               // 一个数据包中的包序号
        /**
         * Big-endian value of the container's first two bytes, compared with incoming acks.
         */
        public int appLayerPktSeq = 0;
        public int signlePktRetryTimes = 0;            // 一个包的重传次数（没有成功传输数据给BLE）
    }

    // 传输层接收到数据的处理
    private class TransLayerRxCmprInfo {
        /**
         * Sequence of the last message returned by transLayerPullDat; starts at 0, and a message
         * with the same sequence is treated as a repeat.
         */
        public int lastRecvAppLayerPktSeq;  // 应用层上一包的包序号
        public int curRecvAppLayerPktSeq;
        /**
         * Four-bit sequence of the last accepted multi-packet frame; the next frame must carry
         * this plus one.
         */
        public int prevTransLayerSeq;
    }

}
