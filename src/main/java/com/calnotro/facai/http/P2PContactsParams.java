/*
 * Sends two emergency contacts, each as a name, phone and relation triple held in public fields
 * that xUtils turns into parameters of the same names.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/customerContacts")
public class P2PContactsParams extends RequestParams {

    public String tel_name1;
    public String emergency_contact1;
    public int tel_relation1;
    public String tel_name2;
    public String emergency_contact2;
    public int tel_relation2;



    /**
     * @param tel_name1 紧急联系人姓名1
     * @param emergency_contact1 紧急联系人电话1
     * @param tel_relation1 联系人关系1
     * @param tel_name2 紧急联系人姓名2
     * @param emergency_contact2 紧急联系人电话2
     * @param tel_relation2 联系人关系2
     */
    public P2PContactsParams(String tel_name1, String emergency_contact1, int tel_relation1, String tel_name2, String emergency_contact2,
            int tel_relation2) {
        // Values are stored as given, and nothing here checks for null or empty strings, so
        // whatever the caller passes is sent.
        this.tel_name1 = tel_name1;
        this.emergency_contact1 = emergency_contact1;
        this.tel_relation1 = tel_relation1;
        this.tel_name2 = tel_name2;
        this.emergency_contact2 = emergency_contact2;
        this.tel_relation2 = tel_relation2;

        // A 61000 ms connect timeout, the same value several other P2P requests here use.
        setConnectTimeout(61000);
    }
}
