package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;

/**
 * FIT文件：下载的数据块，以及列表或下载结束
 */
public interface FitFileListener {

    void onFileData(byte[] data);

    /**
     * @param data its getListFileInfo() holds the file list after a list request
     */
    void onFileEnd(NrtDataTypeModel data);
}
