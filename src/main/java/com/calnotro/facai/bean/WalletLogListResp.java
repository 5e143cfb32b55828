/*
 * Response body for one wallet log page: the entries and the filter categories, each held as a
 * KeyValue.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of wallet transactions, with the source categories the list can be filtered by.
 */
public class WalletLogListResp extends CommonResp {
    public ArrayList<WalletLogItem> items;
    /**
     * Source categories (key = source code sent back as "source", value = its name).
     */
    public ArrayList<KeyValue> sourceMap;

    /**
     * An int key with the text shown for it.
     */
    public static class KeyValue implements Serializable {
        private static final long serialVersionUID = 1L;

        public int key;
        public String value;

        public KeyValue() {
        }

        public KeyValue(int key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Returns only the name, so an ArrayAdapter or spinner that lists KeyValues shows the
         * category text.
         */
        @Override
        public String toString() {
            return value;
        }
    }
}
