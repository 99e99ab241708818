/*
 * Value key for a timer event. equals and hashCode use eventLen, eventType1, eventType2 and
 * eventObject, so separately built instances with the same fields find the same timerMap entry.
 */
package com.belnolix.devicelib.utils.timerEvent;

public class TimerEventType {
    private int eventLen;
    private int eventType1;
    private int eventType2;
    /**
     * Defaults to "", and every constructor and the setter ignore null, so equals and hashCode
     * never call a method on a null eventObject.
     */
    private Object eventObject = "";

    /**
     * Leaves eventType2 at 0 and eventObject at "", so TimerEventType(5, 1) equals
     * TimerEventType(5, 1, 0, null).
     */
    public TimerEventType(int eventLen, int eventType) {
        this.eventLen = eventLen;
        this.eventType1 = eventType;
    }

    public TimerEventType(int eventLen, int eventType1,int eventType2, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
        this.eventType2 = eventType2;
        if (eventObject != null) {
            this.eventObject = eventObject;
        }
    }

    public TimerEventType(int eventLen, int eventType, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType;
        if (eventObject != null) {
            this.eventObject = eventObject;
        }
    }

    public int getEventLen() {
        return eventLen;
    }

    /**
     * Changing a field of an instance already used as a timerMap key changes its hash, so the map
     * would no longer find that entry.
     */
    public void setEventLen(int eventLen) {
        this.eventLen = eventLen;
    }

    public int getEventType1() {
        return eventType1;
    }

    public void setEventType1(int eventType1) {
        this.eventType1 = eventType1;
    }
    public int getEventType2() {
        return eventType2;
    }

    public void setEventType2(int eventType2) {
        this.eventType2 = eventType2;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public void setEventObject(Object eventObject) {
        if (eventObject != null) {
            this.eventObject = eventObject;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TimerEventType timerEventType = (TimerEventType) o;
        return (this.eventLen == timerEventType.eventLen) &&
                (this.eventType1 == timerEventType.eventType1) &&
                (this.eventType2 == timerEventType.eventType2) &&
                (this.eventObject.equals(timerEventType.eventObject));
    }

    @Override
    public int hashCode() {
        // With eventLen 2, eventType1 3, eventType2 0 and eventObject "" (hash 0), result goes 2,
        // then 65, then 2015, then 62465.
        int result = eventLen;
        result = 31 * result + eventType1;
        result = 31 * result + eventType2;
        result = 31 * result + eventObject.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TimerEventType{" +
                "eventLen=" + eventLen +
                ", eventType1=" + eventType1 +
                ", eventType2=" + eventType2 +
                ", eventObject=" + eventObject +
                '}';
    }
}
