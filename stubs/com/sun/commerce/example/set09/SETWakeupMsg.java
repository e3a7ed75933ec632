// Stand-in for com.sun.commerce.example.set09.SETWakeupMsg (the host's SET payment
// software): the wake-up message sent as a document of type
// application/set-payment-initialization; read and handed on as JCM properties
// like com.sun.commerce.set.SETWakeupMsg.
package com.sun.commerce.example.set09;

import java.io.IOException;
import java.io.InputStream;

public class SETWakeupMsg extends com.sun.commerce.set.SETWakeupMsg {
    public SETWakeupMsg(InputStream in) throws IOException {
	super(in, "application/set-payment-initialization");
    }
}
