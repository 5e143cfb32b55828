/*
 * Copies each field of an AddressItem into a request parameter of the same name, so the server
 * gets one flat form per address; only SysNo is optional.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.AddressItem;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Saves a shipping address. A positive SysNo changes that address, otherwise a new one is added.
 */
@HttpRequest(path = "api/customer/add_address", builder = CommonParamsBuilder.class)
public class AddAddressParams extends RequestParams {

    public AddAddressParams(AddressItem address) {
        if (address.SysNo > 0) {
            addParameter("SysNo", address.SysNo);
        }
        // Each region level goes out as both an id and a name, as separate parameters; nothing
        // here checks that the two match.
        addParameter("ReceiverName", address.ReceiverName);
        addParameter("ReceiverMobile", address.ReceiverMobile);
        addParameter("ProvinceId", address.ProvinceId);
        addParameter("Province", address.Province);
        addParameter("CityId", address.CityId);
        addParameter("City", address.City);
        addParameter("DistrictId", address.DistrictId);
        addParameter("District", address.District);
        addParameter("Address", address.Address);
        addParameter("IsDefault", address.IsDefault);
    }
}
