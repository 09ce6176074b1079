/*
 * Concrete Gson TypeToken subclass that captures the List<Address> type, so AddressCallback can
 * deserialize the response array.
 */
package com.veldania.adapter.myaccount;

import com.google.gson.reflect.TypeToken;
import com.veldania.bean.myaccount.Address;

import java.util.List;

class AddressTypeToken extends TypeToken<List<Address>> {
    final AddressCallback callback;

    AddressTypeToken(AddressCallback callback) {
        super();

        this.callback = callback;
    }
}
