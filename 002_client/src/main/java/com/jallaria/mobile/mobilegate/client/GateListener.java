/*
 * Handles one gate request; the returned string becomes the reply.
 */
package com.jallaria.mobile.mobilegate.client;

public interface GateListener {

  public String requestPerformed(GateEvent event);

}
