/*
 * Carries one request from GateAgent to a listener: the source agent, mode, phone number, telecom
 * code, command and key/value properties. The constructor is package-private, so only code in this
 * package creates events.
 */
package com.jallaria.mobile.mobilegate.client;

import java.util.EventObject;
import java.util.Properties;

public class GateEvent extends EventObject {

  GateAgent agent = null;
  int mode = 0;
  String phoneNumber = null;
  String telecom = null;
  String command = null;
  Properties properties = null;

    GateEvent(GateAgent agent, int mode, String phoneNumber, String telecom, String command, Properties properties) {
    super(agent);
    this.agent = agent;
    this.mode = mode;
    this.phoneNumber = phoneNumber;
    this.telecom = telecom;
    this.command = command;
    this.properties = properties;
  }

  public int getMode() {
    return mode;
  }

  public String getTelecom() {
    return telecom;
  }

  /**
   * This check and the three below compare telecom to a fixed code exactly and case-sensitively;
   * null or any other value gives false.
   */
  public boolean isSKT() {
    if(telecom == null) {
      return false;
    }
    if(telecom.equals("SKT") == true) {
      return true;
    }
    return false;
  }

  public boolean isKTF() {
    if(telecom == null) {
      return false;
    }
    if(telecom.equals("KTF") == true) {
      return true;
    }
    return false;
  }

  public boolean isLGT() {
    if(telecom == null) {
      return false;
    }
    if(telecom.equals("LGT") == true) {
      return true;
    }
    return false;
  }

  public boolean isWEB() {
    if(telecom == null) {
      return false;
    }
    if(telecom.equals("WEB") == true) {
      return true;
    }
    return false;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getCommand() {
    return command;
  }

  public Properties getProperties() {
    return properties;
  }

  public GateAgent getGateAgent() {
    return agent;
  }

  /**
   * Calls toString on properties, so an event built with null properties throws here.
   */
  public String toString() {
    return mode + " [" + phoneNumber + "] " + telecom + " " + command + " " + properties.toString();
  }
}
