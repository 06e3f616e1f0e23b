/*
 * Unchecked exception the manager throws when the device cannot provide Bluetooth LE support.
 */
package com.honeywell.mobile.android.ble;


public class BtNotSupportedException extends RuntimeException {

    private static final long serialVersionUID = 5258467427102006707L;

    public BtNotSupportedException(final String errorMsg) {
        super(errorMsg);
    }
}
