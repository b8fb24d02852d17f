/*
 * Sample listener that prints each event and returns a fixed reply text, leaving unused the fields
 * it reads.
 */
package com.jallaria.mobile.mobilegate.client;

import java.util.Properties;

public class GateListenerImpl implements GateListener {

  public String requestPerformed(GateEvent event) {
    int mode = event.getMode();
    String phoneNumber = event.getPhoneNumber();
    String telecom = event.getTelecom();
    String command = event.getCommand();
    Properties properties = event.getProperties();
    String property = event.toString();

    System.out.println("listener : " + event);

    return "리포트디자이너 내부 실행";
  }

}
