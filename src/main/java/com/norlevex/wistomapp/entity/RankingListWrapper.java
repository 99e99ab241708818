/*
 * Holds a ranking response: an error code, an error message and a RankingListData payload. The
 * payload carries the caller's own place on two boards together with the full list for each board.
 * WayRankingEntity and FreeRankingEntity extend RankingEntity without adding members, so every
 * entry, whether in a list or standalone, has the same six fields. All the types are non-static
 * inner classes tied to an enclosing RankingListWrapper, and they only store and return values.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;
import java.util.List;

public class RankingListWrapper implements Serializable {

    private int errCode;
    private RankingListData obj;
    private String errMsg;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setObj(RankingListData obj) {
        this.obj = obj;
    }

    public RankingListData getObj() {
        return obj;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public class RankingEntity implements Serializable{
        private String headLogo;
        private String nickName;
        /**
         * ranking is text, so comparing entries by it goes character by character and puts "10"
         * before "9".
         */
        private String ranking;
        private int userId;
        /**
         * The totals are kept as set; nothing here adds up sumConsumeTime or sumDistance from
         * individual records.
         */
        private long sumConsumeTime;
        private double sumDistance;

        public void setHeadLogo(String headLogo) {
            this.headLogo = headLogo;
        }

        public String getHeadLogo() {
            return headLogo;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }

        public String getRanking() {
            return ranking;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getUserId() {
            return userId;
        }

        public void setSumConsumeTime(long sumConsumeTime) {
            this.sumConsumeTime = sumConsumeTime;
        }

        public long getSumConsumeTime() {
            return sumConsumeTime;
        }

        public void setSumDistance(double sumDistance) {
            this.sumDistance = sumDistance;
        }

        public double getSumDistance() {
            return sumDistance;
        }
    }

    public class RankingListData implements Serializable{
        /**
         * The two single entries are typed as the base RankingEntity while the lists use the
         * subclasses, so a list element can be assigned to userWayRanking but a plain
         * RankingEntity cannot be added to wayRanking.
         */
        private RankingEntity userWayRanking;
        private RankingEntity userFreeRanking;
        private List<WayRankingEntity> wayRanking;
        private List<FreeRankingEntity> freeRanking;

        public RankingEntity getUserWayRanking() {
            return userWayRanking;
        }

        public void setUserWayRanking(RankingEntity userWayRanking) {
            this.userWayRanking = userWayRanking;
        }

        public RankingEntity getUserFreeRanking() {
            return userFreeRanking;
        }

        public void setUserFreeRanking(RankingEntity userFreeRanking) {
            this.userFreeRanking = userFreeRanking;
        }

        public List<WayRankingEntity> getWayRanking() {
            return wayRanking;
        }

        public void setWayRanking(List<WayRankingEntity> wayRanking) {
            this.wayRanking = wayRanking;
        }

        public List<FreeRankingEntity> getFreeRanking() {
            return freeRanking;
        }

        public void setFreeRanking(List<FreeRankingEntity> freeRanking) {
            this.freeRanking = freeRanking;
        }
    }

    /**
     * Differs from RankingEntity in type alone, as does FreeRankingEntity below.
     */
    public class WayRankingEntity extends RankingEntity {

    }

    public class FreeRankingEntity extends RankingEntity {

    }

}
