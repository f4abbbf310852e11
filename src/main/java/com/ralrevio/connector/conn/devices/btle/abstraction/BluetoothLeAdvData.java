package com.ralrevio.connector.conn.devices.btle.abstraction;

import java.util.Objects;

/**
 * The manufacturer specific data of an advertisement: the company identifier, and for Wahoo
 * (company 508) the product id and hardware version.
 */
public class BluetoothLeAdvData {

    /** The Bluetooth SIG company identifier of Wahoo. */
    public static final int WAHOO_COMPANY_ID = 508;

    /**
     * The Wahoo manufacturer data: product id and hardware version, one byte each.
     */
    public static class BluetoothLeAdvDataWahoo {
        private final int productId;
        private final int hwVersion;

        public BluetoothLeAdvDataWahoo(int productId, int hwVersion) {
            this.productId = productId;
            this.hwVersion = hwVersion;
        }

        public int getProductId() {
            return productId;
        }

        public int getHwVersion() {
            return hwVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BluetoothLeAdvDataWahoo)) return false;
            BluetoothLeAdvDataWahoo that = (BluetoothLeAdvDataWahoo) o;
            return productId == that.productId && hwVersion == that.hwVersion;
        }

        @Override
        public int hashCode() {
            return Objects.hash(productId, hwVersion);
        }

        @Override
        public String toString() {
            return "Wahoo [productId=" + productId + " hwVersion=" + hwVersion + "]";
        }
    }

    private final int companyId;
    private final BluetoothLeAdvDataWahoo advDataWahoo;

    /**
     * @param advDataWahoo the Wahoo data, or null for another company
     */
    public BluetoothLeAdvData(int companyId, BluetoothLeAdvDataWahoo advDataWahoo) {
        this.companyId = companyId;
        this.advDataWahoo = advDataWahoo;
    }

    public int getCompanyId() {
        return companyId;
    }

    /** @return the Wahoo data, or null if the advertiser is not a Wahoo device */
    public BluetoothLeAdvDataWahoo getAdvDataWahoo() {
        return advDataWahoo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BluetoothLeAdvData)) return false;
        BluetoothLeAdvData that = (BluetoothLeAdvData) o;
        return companyId == that.companyId && Objects.equals(advDataWahoo, that.advDataWahoo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(companyId, advDataWahoo);
    }

    @Override
    public String toString() {
        return "BluetoothLeAdvData [companyId=" + companyId + " " + advDataWahoo + "]";
    }
}
