/*
 * Base for screens that react to incoming SMS text. The receiver reads the "pdus" extra and passes
 * each message body to the subclass through onReceiveMsg. onDestroy unregisters the receiver only
 * when reg is true.
 */
package com.calnotro.facai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.calnotro.facai.common.BaseActivity;

public abstract class AbsReceiveSMSActivity extends BaseActivity {
    private boolean reg =false;

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");

            // Each PDU is handled on its own, so a multipart message reaches onReceiveMsg as
            // several calls.
            for(Object pdu: pdus){
                byte[] pd = (byte[])pdu;
                SmsMessage sms = SmsMessage.createFromPdu(pd);
                String msg = sms.getMessageBody();
                onReceiveMsg(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if( reg){
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }

    public abstract void onReceiveMsg(String msg);

    public void doRegReciverSms(){
    }

    public void regReciverSms(){
    }
}
