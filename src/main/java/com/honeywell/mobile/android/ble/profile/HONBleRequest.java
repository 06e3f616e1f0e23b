/*
 * Describes one GATT operation as plain values. The Builder collects the request type, device,
 * service, characteristic and descriptor UUIDs, value, write type and MTU. build() copies these
 * into the request's fields once, and the getters hand them to whatever runs the device's queue. A
 * field whose setter was never called stays null, or 0 for the numbers.
 */
package com.honeywell.mobile.android.ble.profile;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * One GATT request waiting in, or at the head of, a device's queue in HONBleService.
 */
public class HONBleRequest {

    /**
     * A byte code that chooses the operation; this class never interprets it.
     */
    private final byte mReqType;
    private final BluetoothDevice mDevice;
    private final ParcelUuid mServiceUuid;
    private final ParcelUuid mCharacteristicUuid;
    private final ParcelUuid mDescriptorUuid;
    /**
     * The array is stored and returned as given, not copied, so changing it after build() changes
     * what this request carries.
     */
    private final byte[] mValue;
    /**
     * Passed through as an int; 0 when setWriteType was never called.
     */
    private final int mWriteType;
    private final int mMtu;
    private int mConnPriority;

    /**
     * Each builder field is read once, so a later builder change does not reach this request,
     * though an array set as the value is still shared.
     */
    private HONBleRequest(final Builder builder) {
        this.mReqType = builder.mReqType;
        this.mDevice = builder.mDevice;
        this.mServiceUuid = builder.mServiceUuid;
        this.mCharacteristicUuid = builder.mCharacteristicUuid;
        this.mDescriptorUuid = builder.mDescriptorUuid;
        this.mValue = builder.mValue;
        this.mWriteType = builder.mWriteType;
        this.mMtu = builder.mMtu;
    }

    public byte getReqType() {
        return mReqType;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public ParcelUuid getServiceUuid() {
        return mServiceUuid;
    }

    public ParcelUuid getCharacteristicUuid() {
        return mCharacteristicUuid;
    }

    public ParcelUuid getDescriptorUuid() {
        return mDescriptorUuid;
    }

    public byte[] getValue() {
        return mValue;
    }

    public int getWriteType() {
        return mWriteType;
    }

    public int getMtu() {
        return mMtu;
    }

    public int getConnPriority() {
        return mConnPriority;
    }

    /**
     * Each setter returns the builder so calls chain. build() may be called more than once, giving
     * separate requests with the same values.
     */
    public static class Builder {
        private byte mReqType;
        private BluetoothDevice mDevice;
        private ParcelUuid mServiceUuid;
        private ParcelUuid mCharacteristicUuid;
        private ParcelUuid mDescriptorUuid;
        private byte[] mValue;
        private int mWriteType;
        private int mMtu;

        public Builder setReqType(final byte reqType) {
            this.mReqType = reqType;
            return this;
        }

        public Builder setDevice(final BluetoothDevice device) {
            this.mDevice = device;
            return this;
        }

        public Builder setServiceUuid(final ParcelUuid serviceUuid) {
            this.mServiceUuid = serviceUuid;
            return this;
        }

        public Builder setCharacteristicUuid(final ParcelUuid characteristicUuid) {
            this.mCharacteristicUuid = characteristicUuid;
            return this;
        }

        public Builder setDescriptorUuid(final ParcelUuid descriptorUuid) {
            this.mDescriptorUuid = descriptorUuid;
            return this;
        }

        public Builder setValue(final byte[] value) {
            this.mValue = value;
            return this;
        }

        public Builder setWriteType(final int writeType) {
            this.mWriteType = writeType;
            return this;
        }

        public Builder setMtu(final int mtu) {
            this.mMtu = mtu;
            return this;
        }

        public HONBleRequest build() {
            return new HONBleRequest(this);
        }
    }
}
