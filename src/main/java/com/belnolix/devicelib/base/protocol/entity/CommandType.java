/*
 * Holds the three-part key of an application-layer send container (cmd-id, version and container
 * index) and gives it value equality, so two separately built keys with the same fields match in
 * hash-based collections.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 应用层发送容器的键：cmd-id、版本号、同类容器序号
 */
public class CommandType {

    private byte cmdID;
    private byte version;
    private int containerIdx;

    public void setCmdID(byte cmdID) {
        this.cmdID = cmdID;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setContainerIdx(int containerIdx) {
        this.containerIdx = containerIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommandType)) {
            return false;
        }
        CommandType other = (CommandType) o;
        return cmdID == other.cmdID && version == other.version && containerIdx == other.containerIdx;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 31, and the bytes widen to int with their sign: cmdID
        // 1, version 2, containerIdx 3 gives (1 * 31 + 2) * 31 + 3 = 1026.
        return (cmdID * 31 + version) * 31 + containerIdx;
    }
}
