/*
 * Models the reply of getUserRankByWay. getObj().getPager().getList() gives the ranked rows, each
 * with a nickname, distance, points and avatar. The caller's own entry comes back as a separate
 * Sport object, which has a number field in place of points. The two row types therefore share
 * three fields but are not interchangeable.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class WayRankWrapper implements Serializable {
    private int errCode;
    private WayRankData obj;

    public int getErrCode() {
        return errCode;
    }

    public WayRankData getObj() {
        return obj;
    }

    /**
     * The ranking page, and the caller's own row (may be null).
     */
    public class WayRankData implements Serializable {
        private WayRankPage pager;
        private Sport sport;

        public WayRankPage getPager() {
            return pager;
        }

        public Sport getSport() {
            return sport;
        }
    }

    public class WayRankPage implements Serializable {
        /**
         * Only a single page is modelled, and getUserRankByWay sends no pageNo. This list is null
         * if nothing fills it.
         */
        private List<WayRankEntity> list;

        public List<WayRankEntity> getList() {
            return list;
        }
    }

    public class WayRankEntity implements Serializable {
        private String nickName;
        private double distance;
        private long points;
        private String headLogo;

        public String getNickName() {
            return nickName;
        }

        public double getDistance() {
            return distance;
        }

        public long getPoints() {
            return points;
        }

        public String getHeadLogo() {
            return headLogo;
        }
    }

    public class Sport implements Serializable {
        private String headLogo;
        /**
         * The only Sport field that WayRankEntity does not also have.
         */
        private int number;
        private String nickName;
        private double distance;

        public String getHeadLogo() {
            return headLogo;
        }

        public int getNumber() {
            return number;
        }

        public String getNickName() {
            return nickName;
        }

        public double getDistance() {
            return distance;
        }
    }
}
