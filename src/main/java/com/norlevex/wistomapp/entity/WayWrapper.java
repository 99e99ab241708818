/*
 * Holds one response envelope: an integer error code, an error message and a WayData payload that
 * groups a default run type, a device list, one way and a list of ways. Every nested type is a
 * plain holder of getters and setters with no logic, checks or computed values. Each nested type
 * is a non-static inner class, so creating one needs an enclosing WayWrapper (for example
 * outer.new WayData()), and each instance keeps a hidden reference to that outer object. Lists are
 * stored and returned as the very reference passed in, so a caller's later changes to a list show
 * through the getter.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class
 * structure; adding, removing or retyping a field changes it, and earlier serialized forms then
 * fail to load.
 */
public class WayWrapper implements Serializable {

    /**
     * Primitive, so it reads 0 until setErrCode is called; no code here gives meaning to any
     * particular value.
     */
    private int errCode;
    /**
     * Null until setObj is called, and getObj then returns null, so readers must check it before
     * going into the payload.
     */
    private WayData obj;
    private String errMsg;
    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
    public int getErrCode() {
        return errCode;
    }

    public void setObj(WayData obj) {
        this.obj = obj;
    }
    public WayData getObj() {
        return obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Because this is an inner class, serializing a WayData also writes its enclosing WayWrapper,
     * which works only because WayWrapper is itself Serializable.
     */
    public class WayData  implements Serializable{

        private DefaultRunTypeEntity defaultRunType;

        /**
         * This device list is independent of the devices list inside each WaysEntity; nothing here
         * keeps the two in step.
         */
        private List<DeviceEntity> devices;

        /**
         * A single way, held apart from the ways list below; no code links it to any entry of that
         * list.
         */
        private WayEntity way;

        private List<WaysEntity> ways;

        public List<WaysEntity> getWays() {
            return ways;
        }

        public void setWays(List<WaysEntity> ways) {
            this.ways = ways;
        }

        public DefaultRunTypeEntity getDefaultRunType() {
            return defaultRunType;
        }

        public void setDefaultRunType(DefaultRunTypeEntity defaultRunType) {
            this.defaultRunType = defaultRunType;
        }


        public List<DeviceEntity> getDevices() {
            return devices;
        }

        public void setDevices(List<DeviceEntity> devices) {
            this.devices = devices;
        }

        public WayEntity getWay() {
            return way;
        }

        public void setWay(WayEntity way) {
            this.way = way;
        }



    }

    /**
     * Has no fields, so an instance carries no data apart from its hidden reference to the
     * enclosing WayWrapper; WayEntity, DeviceEntity and DefaultRunTypeEntity all point to this
     * same empty type.
     */
    public class ExtraMapEntity implements  Serializable{
    }

    /**
     * One element of WayData's ways list, carrying the same coordinate fields as WayEntity plus
     * signal values, a device list, ranking entries and a count of people.
     */
    public class WaysEntity  implements Serializable{
        /**
         * The accessors are getMRTDistance and setMRTDistance; under the JavaBeans naming rule a
         * name whose first two letters are capitals is not lower-cased, so bean tools see the
         * property as MRTDistance.
         */
        private int MRTDistance;
        /**
         * Four latitude/longitude pairs, matched by the suffixes One to Four, each kept as its own
         * double; nothing checks ranges or that both halves of a pair are set, and any value never
         * set reads 0.0.
         */
        private double latFour;
        private double latOne;
        private double latThree;
        private double latTwo;
        private double lngFour;
        private double lngOne;
        private double lngThree;
        private double lngTwo;
        private int rssi;
        /**
         * The accessors gettRssi and settRssi keep the lower-case t, so bean tools resolve the
         * property name as tRssi, separate from rssi above.
         */
        private int tRssi;
        private int parkId;
        private int wayId;
        private int restrictOrder;
        /**
         * Stored as a raw long with no unit conversion or formatting done here; unset it reads 0.
         */
        private long createTime;
        private String wayName;
        /**
         * An int here but a double in WayEntity; a cast from that double truncates toward zero, so
         * 412.7 becomes 412.
         */
        private int wayLength;
        private String wayImg;
        private int type;
        /**
         * fastRunRssi and fastAverageRunRssi are plain ints alongside rssi and tRssi; no code here
         * compares or derives one from another.
         */
        private int fastRunRssi;
        private int fastAverageRunRssi;
        private int wayType;

        public int getWayType() {
            return wayType;
        }

        public void setWayType(int wayType) {
            this.wayType = wayType;
        }

        public int getFastAverageRunRssi() {
            return fastAverageRunRssi;
        }

        public void setFastAverageRunRssi(int fastAverageRunRssi) {
            this.fastAverageRunRssi = fastAverageRunRssi;
        }

        public int getFastRunRssi() {
            return fastRunRssi;
        }

        public void setFastRunRssi(int fastRunRssi) {
            this.fastRunRssi = fastRunRssi;
        }
        /**
         * An int rather than a boolean, so any integer is accepted; nothing here limits it to
         * particular values.
         */
        private int isParkBeacon;
        /**
         * Each WaysEntity has its own list reference, which may be null if never set.
         */
        private List<DeviceEntity> devices;

        public int getRunnedPeople() {
            return runnedPeople;
        }

        public void setRunnedPeople(int runnedPeople) {
            this.runnedPeople = runnedPeople;
        }

        /**
         * Declared below its own accessors; field order in the source does not affect access, and
         * the value reads 0 until set.
         */
        private int  runnedPeople;
        /**
         * Kept in whatever order the caller's list had; nothing here sorts or trims it.
         */
        private List<WayRank> wayRank;

        public List<WayRank> getWayRank() {
            return wayRank;
        }

        public void setWayRank(List<WayRank> wayRank) {
            this.wayRank = wayRank;
        }

        public int getIsParkBeacon() {
            return isParkBeacon;
        }

        public void setIsParkBeacon(int isParkBeacon) {
            this.isParkBeacon = isParkBeacon;
        }

        public double getLatThree() {
            return latThree;
        }

        public void setLatThree(double latThree) {
            this.latThree = latThree;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int gettRssi() {
            return tRssi;
        }

        public void settRssi(int tRssi) {
            this.tRssi = tRssi;
        }

        public String getWayName() {
            return wayName;
        }

        public void setWayName(String wayName) {
            this.wayName = wayName;
        }

        public int getRestrictOrder() {
            return restrictOrder;
        }

        public void setRestrictOrder(int restrictOrder) {
            this.restrictOrder = restrictOrder;
        }

        public List<DeviceEntity> getDevices() {
            return devices;
        }

        public void setDevices(List<DeviceEntity> devices) {
            this.devices = devices;
        }

        public double getLngOne() {
            return lngOne;
        }

        public void setLngOne(double lngOne) {
            this.lngOne = lngOne;
        }

        public double getLngFour() {
            return lngFour;
        }

        public void setLngFour(double lngFour) {
            this.lngFour = lngFour;
        }

        public String getWayImg() {
            return wayImg;
        }

        public void setWayImg(String wayImg) {
            this.wayImg = wayImg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getParkId() {
            return parkId;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public double getLngTwo() {
            return lngTwo;
        }

        public void setLngTwo(double lngTwo) {
            this.lngTwo = lngTwo;
        }

        public double getLatFour() {
            return latFour;
        }

        public void setLatFour(double latFour) {
            this.latFour = latFour;
        }

        public int getWayId() {
            return wayId;
        }

        public void setWayId(int wayId) {
            this.wayId = wayId;
        }

        public int getWayLength() {
            return wayLength;
        }

        public void setWayLength(int wayLength) {
            this.wayLength = wayLength;
        }

        public int getMRTDistance() {
            return MRTDistance;
        }

        public void setMRTDistance(int MRTDistance) {
            this.MRTDistance = MRTDistance;
        }

        public double getLatTwo() {
            return latTwo;
        }

        public void setLatTwo(double latTwo) {
            this.latTwo = latTwo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public double getLngThree() {
            return lngThree;
        }

        public void setLngThree(double lngThree) {
            this.lngThree = lngThree;
        }

        public double getLatOne() {
            return latOne;
        }

        public void setLatOne(double latOne) {
            this.latOne = latOne;
        }
    }


    /**
     * The single way of WayData: the same four coordinate pairs, park and way ids as WaysEntity,
     * plus an extraMap, but with no devices, ranking, type or count fields.
     */
    public class WayEntity implements Serializable{
        private double latFour;
        private double latOne;
        private double latThree;
        private double latTwo;
        private double lngFour;
        private double lngOne;
        private double lngThree;
        private double lngTwo;
        private int parkId;
        private int rssi;
        private int wayId;
        private String wayImg;
        private long createTime;
        /**
         * A double, unlike the int wayLength in WaysEntity, so a fractional length set here keeps
         * its fraction.
         */
        private double wayLength;
        private String wayName;
        /**
         * Points to the field-less ExtraMapEntity and stays null unless set.
         */
        private ExtraMapEntity extraMap;

        public double getWayLength() {
            return wayLength;
        }

        public void setWayLength(double wayLength) {
            this.wayLength = wayLength;
        }

        public void setLatThree(double latThree) {
            this.latThree = latThree;
        }

        public double getLatThree() {
            return latThree;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getRssi() {
            return rssi;
        }

        public void setWayName(String wayName) {
            this.wayName = wayName;
        }

        public String getWayName() {
            return wayName;
        }

        public void setExtraMap(ExtraMapEntity extraMap) {
            this.extraMap = extraMap;
        }

        public ExtraMapEntity getExtraMap() {
            return extraMap;
        }

        public void setLngOne(double lngOne) {
            this.lngOne = lngOne;
        }

        public double getLngOne() {
            return lngOne;
        }

        public void setLngFour(double lngFour) {
            this.lngFour = lngFour;
        }

        public double getLngFour() {
            return lngFour;
        }

        public void setWayImg(String wayImg) {
            this.wayImg = wayImg;
        }

        public String getWayImg() {
            return wayImg;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }

        public int getParkId() {
            return parkId;
        }

        public void setLngTwo(double lngTwo) {
            this.lngTwo = lngTwo;
        }

        public double getLngTwo() {
            return lngTwo;
        }

        public void setLatFour(double latFour) {
            this.latFour = latFour;
        }

        public double getLatFour() {
            return latFour;
        }

        public void setWayId(int wayId) {
            this.wayId = wayId;
        }

        public int getWayId() {
            return wayId;
        }

        public void setLatTwo(double latTwo) {
            this.latTwo = latTwo;
        }

        public double getLatTwo() {
            return latTwo;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setLngThree(double lngThree) {
            this.lngThree = lngThree;
        }

        public double getLngThree() {
            return lngThree;
        }

        public void setLatOne(double latOne) {
            this.latOne = latOne;
        }

        public double getLatOne() {
            return latOne;
        }


    }

    /**
     * One entry of a WaysEntity ranking; it holds no position field, so its rank comes only from
     * its index in the wayRank list.
     */
    public class WayRank implements Serializable{
        private String headLogo;
        /**
         * A double, so fractional values are kept; nothing checks for negative values.
         */
        private double distance;
        private String nickName;
        /**
         * A primitive, so an entry whose id was never set reads 0.
         */
        private int userId;

        public void setHeadLogo(String headLogo) {
            this.headLogo = headLogo;
        }
        public String getHeadLogo() {
            return headLogo;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }
        public double getDistance() {
            return distance;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
        public String getNickName() {
            return nickName;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
        public int getUserId() {
            return userId;
        }

    }

    /**
     * A device attached to a way, held in WayData.devices or WaysEntity.devices; it carries its
     * own parkId and wayId, which nothing here checks against the way that holds it.
     */
    public class DeviceEntity implements  Serializable{
        private long createTime;
        /**
         * deviceId is a String while id below is an int; the two are separate fields, and neither
         * is checked for uniqueness.
         */
        private String deviceId;
        private String deviceName;
        private ExtraMapEntity extraMap;
        private int id;
        /**
         * Nothing ties index to the device's position in its list or keeps it unique.
         */
        private int index;
        private int parkId;
        /**
         * posX and posY are doubles kept apart from the lat/lng pairs of the way types; no
         * conversion between them happens here.
         */
        private double posX;
        private double posY;
        /**
         * preDistance and nextDistance are independent ints; no code checks them against
         * neighbouring devices or the way's length.
         */
        private int preDistance;
        private int wayId;
        private int nextDistance;
        /**
         * show and trigger are ints, not booleans, so any integer is stored as given.
         */
        private int show;
        private int trigger;
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public int getTrigger() {
            return trigger;
        }

        public void setTrigger(int trigger) {
            this.trigger = trigger;
        }

        public void setPosX(double posX) {
            this.posX = posX;
        }
        public double getPosX() {
            return posX;
        }

        public void setWayId(int wayId) {
            this.wayId = wayId;
        }
        public int getWayId() {
            return wayId;
        }

        public void setPosY(double posY) {
            this.posY = posY;
        }
        public double getPosY() {
            return posY;
        }

        public void setNextDistance(int nextDistance) {
            this.nextDistance = nextDistance;
        }
        public int getNextDistance() {
            return nextDistance;
        }

        public void setExtraMap(ExtraMapEntity extraMap) {
            this.extraMap = extraMap;
        }
        public ExtraMapEntity getExtraMap() {
            return extraMap;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
        public long getCreateTime() {
            return createTime;
        }

        public void setPreDistance(int preDistance) {
            this.preDistance = preDistance;
        }
        public int getPreDistance() {
            return preDistance;
        }

        public void setIndex(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }

        public void setId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
        public String getDeviceId() {
            return deviceId;
        }

        public void setParkId(int parkId) {
            this.parkId = parkId;
        }
        public int getParkId() {
            return parkId;
        }

    }

    /**
     * The run type carried in WayData, holding coefficients, speed bounds and a step pace base; no
     * method here applies these numbers to anything.
     */
    public class DefaultRunTypeEntity  implements  Serializable{
        /**
         * A float, good for about seven significant digits: 0.1f widened to double reads
         * 0.10000000149011612, so comparisons with double values may not match exactly.
         */
        private float calorieCoefficient;
        private long createTime;
        private String description;
        /**
         * A double, while calorieCoefficient and stepNumCoefficient are floats; mixing them in
         * arithmetic widens the floats to double.
         */
        private double distanceCoefficient;
        private ExtraMapEntity extraMap;
        /**
         * maxSpeed and minSpeed are set independently; nothing enforces minSpeed <= maxSpeed, and
         * both read 0 until set.
         */
        private int maxSpeed;
        private int minSpeed;
        private int runTypeId;
        private String runTypeName;
        private float stepNumCoefficient;
        /**
         * An int base next to the double stepPaceCoefficient below; any arithmetic combining them
         * widens the base to double.
         */
        private int stepPaceBase;
        private double stepPaceCoefficient;

        public void setStepPaceBase(int stepPaceBase) {
            this.stepPaceBase = stepPaceBase;
        }
        public int getStepPaceBase() {
            return stepPaceBase;
        }

        public void setDistanceCoefficient(double distanceCoefficient) {
            this.distanceCoefficient = distanceCoefficient;
        }
        public double getDistanceCoefficient() {
            return distanceCoefficient;
        }

        public void setExtraMap(ExtraMapEntity extraMap) {
            this.extraMap = extraMap;
        }
        public ExtraMapEntity getExtraMap() {
            return extraMap;
        }

        public void setRunTypeId(int runTypeId) {
            this.runTypeId = runTypeId;
        }
        public int getRunTypeId() {
            return runTypeId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
        public long getCreateTime() {
            return createTime;
        }

        public void setStepNumCoefficient(float stepNumCoefficient) {
            this.stepNumCoefficient = stepNumCoefficient;
        }
        public float getStepNumCoefficient() {
            return stepNumCoefficient;
        }

        public void setRunTypeName(String runTypeName) {
            this.runTypeName = runTypeName;
        }
        public String getRunTypeName() {
            return runTypeName;
        }

        public void setDescription(String description) {
            this.description = description;
        }
        public String getDescription() {
            return description;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }
        public int getMaxSpeed() {
            return maxSpeed;
        }

        public void setStepPaceCoefficient(double stepPaceCoefficient) {
            this.stepPaceCoefficient = stepPaceCoefficient;
        }
        public double getStepPaceCoefficient() {
            return stepPaceCoefficient;
        }

        public void setCalorieCoefficient(float calorieCoefficient) {
            this.calorieCoefficient = calorieCoefficient;
        }
        public float getCalorieCoefficient() {
            return calorieCoefficient;
        }

        public void setMinSpeed(int minSpeed) {
            this.minSpeed = minSpeed;
        }
        public int getMinSpeed() {
            return minSpeed;
        }

    }
}
