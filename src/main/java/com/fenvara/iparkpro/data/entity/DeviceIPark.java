/*
 * Holds one paired device: its address, the address seen while scanning, a display name, and
 * optionally its last parking record. The record stays null until newLastPosInfo is called, which
 * replaces any earlier record with a fresh one stamped at the current time.
 */
package com.fenvara.iparkpro.data.entity;

public class DeviceIPark {

    private String mAddress;
    private String mScanAddress;

    private String mName;
    /** 停车的位置信息 */
    private LastPosInfo mLastPosInfo;

    public DeviceIPark(String address, String name, String scanAddress) {
        this.mAddress = address;
        this.mName = name;
        this.mScanAddress = scanAddress;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public LastPosInfo getLastPosInfo() {
        return this.mLastPosInfo;
    }

    public String getName() {
        return this.mName;
    }

    public String getScanAddress() {
        return this.mScanAddress;
    }

    public LastPosInfo newLastPosInfo() {
        this.mLastPosInfo = new LastPosInfo();
        return this.mLastPosInfo;
    }

    @Override
    public String toString() {
        return "DeviceIPark{mAddress='" + this.mAddress + "', mScanAddress=" + this.mScanAddress + "', mName='" + this.mName + "', mLastPosInfo=" + this.mLastPosInfo + "}";
    }
}
