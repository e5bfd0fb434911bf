/*
 * Records where and when the car was parked: coordinates, floor, a photo file name, a countdown in
 * hours and minutes, and a start time. Instances can be created only from code in the same
 * package, such as DeviceIPark.newLastPosInfo, and the start time is fixed at construction.
 */
package com.fenvara.iparkpro.data.entity;

public class LastPosInfo {

    private int mHourParkCountdown;
    private int mMinuteParkCountdown;
    private String mLastFloor;
    private double mLastLatitude;
    private double mLastLongitude;
    private String mLastPhotoFileName;
    /**
     * Set once when the object is built; no setter changes it afterwards.
     */
    private long mParkStartTime = System.currentTimeMillis();

    LastPosInfo() { }

    public int getHourParkCountdown() {
        return this.mHourParkCountdown;
    }

    public String getLastFloor() {
        return this.mLastFloor;
    }

    public double getLastLatitude() {
        return this.mLastLatitude;
    }

    public double getLastLongitude() {
        return this.mLastLongitude;
    }

    public String getLastPhotoFileName() {
        return this.mLastPhotoFileName;
    }

    public int getMinuteParkCountdown() {
        return this.mMinuteParkCountdown;
    }

    public long getParkStartTime() {
        return this.mParkStartTime;
    }

    /**
     * Moves the coordinates but keeps the photo name, unlike setNewPosition.
     */
    public void setEditPosition(double latitude, double longitude) {
        this.mLastLatitude = latitude;
        this.mLastLongitude = longitude;
    }

    public void setLastFloor(String lastFloor) {
        this.mLastFloor = lastFloor;
    }

    public void setLastPhotoFileName(String lastPhotoFileName) {
        this.mLastPhotoFileName = lastPhotoFileName;
    }

    /**
     * A new spot makes the old photo stale, so its file name is cleared to null.
     */
    public void setNewPosition(double latitude, double longitude) {
        this.mLastLatitude = latitude;
        this.mLastLongitude = longitude;
        setLastPhotoFileName(null);
    }

    /**
     * Clamps each part separately into a clock range, hour 0..23 and minute 0..59; for example,
     * (25, -3) stores 23 and 0.
     */
    public void setParkCountdownHour(int hour, int minute) {
        this.mHourParkCountdown = hour;
        this.mMinuteParkCountdown = minute;
        if (this.mHourParkCountdown < 0) {
            this.mHourParkCountdown = 0;
        }
        if (this.mHourParkCountdown > 23) {
            this.mHourParkCountdown = 23;
        }
        if (this.mMinuteParkCountdown < 0) {
            this.mMinuteParkCountdown = 0;
        }
        if (this.mMinuteParkCountdown > 59) {
            this.mMinuteParkCountdown = 59;
        }
    }

    @Override
    public String toString() {
        return "LastPosInfo{mLastLatitude=" + this.mLastLatitude + ", mLastLongitude=" + this.mLastLongitude + ", mLastPhotoFileName='" + this.mLastPhotoFileName + "'}";
    }
}
