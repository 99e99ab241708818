/*
 * Holds an error code and a list of equipment types, each with code, name, run type, id, video and
 * image. The names match EqpDeviceInfo's code, name, runType, id, video and img. This entity has
 * getters only, so values come in through deserialization and cannot be set in code.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class EquipmentTypeWrapper implements Serializable {
    private int errCode;
    private List<EquipmentTypeEntity> obj;

    public int getErrCode() {
        return errCode;
    }

    public List<EquipmentTypeEntity> getObj() {
        return obj;
    }

    public class EquipmentTypeEntity implements Serializable {
        private String code;
        private String name;
        private int runType;
        private int id;
        private String video;
        private String img;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getRunType() {
            return runType;
        }

        public int getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }

        public String getImg() {
            return img;
        }
    }
}
