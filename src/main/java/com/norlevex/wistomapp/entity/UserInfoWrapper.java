/*
 * Carries the logged-in user's profile reply: errCode and errMsg beside one UserInfoEntity.
 * Nickname, sex, height, weight, birth and age have setters, so the object can be edited in place.
 * userId, headLogo, snsCount and praiseSum have only getters and stay as received.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class UserInfoWrapper implements Serializable {
    private int errCode;
    private String errMsg;
    private UserInfoEntity obj;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public UserInfoEntity getObj() {
        return obj;
    }

    public class UserInfoEntity implements Serializable {
        private int userId;
        private String nickName;
        private String headLogo;
        private int sex;
        private int height;
        private int weight;
        private String birth;
        private int age;
        private int snsCount;
        private int praiseSum;

        public int getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadLogo() {
            return headLogo;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getBirth() {
            return birth;
        }

        /**
         * Stores only the text. The separate age field is not recomputed, so a caller that changes
         * birth has to call setAge as well to keep the two in step.
         */
        public void setBirth(String birth) {
            this.birth = birth;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSnsCount() {
            return snsCount;
        }

        public int getPraiseSum() {
            return praiseSum;
        }
    }
}
