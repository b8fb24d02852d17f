package com.jallaria.mobile.mobilegate.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.mobilegate.MobileGate;

@Timeout(20)
class GateAgentTest {

  MobileGate gate;
  GateAgent agent;
  List<GateEvent> seen = new ArrayList<GateEvent>();
  GateListener recorder = new GateListener() {
    public String requestPerformed(GateEvent event) {
      seen.add(event);
      return "done " + event.getCommand();
    }
  };

  @BeforeEach
  void start() throws Exception {
    gate = new MobileGate(0);
    agent = new GateAgent("localhost", gate.getPort());
  }

  @AfterEach
  void stop() throws Exception {
    agent.stopService();
    gate.close();
  }

  @Test
  void answersRequestsThroughItsListener() throws Exception {
    agent.setGateListener(recorder);
    agent.startService("m", "passwd");
    assertEquals("m", gate.accept());

    Properties p = new Properties();
    p.setProperty("report", "sales.mrd");
    p.setProperty("month", "3");
    assertEquals("done status", gate.request(1, "01000000001", "SKT", "status", new Properties()));
    assertEquals("done report", gate.request(2, "01000000002", "WEB", "report", p));

    assertEquals(2, seen.size());
    GateEvent first = seen.get(0), second = seen.get(1);
    assertEquals(1, first.getMode());
    assertEquals("01000000001", first.getPhoneNumber());
    assertTrue(first.isSKT());
    assertEquals("status", first.getCommand());
    assertTrue(first.getProperties().isEmpty());
    assertEquals(2, second.getMode());
    assertEquals("01000000002", second.getPhoneNumber());
    assertEquals("WEB", second.getTelecom());
    assertEquals("report", second.getCommand());
    assertEquals(p, second.getProperties());
    assertSame(agent, second.getGateAgent());
  }

  @Test
  void keepAliveIsAnsweredEmptyWithoutReachingTheListener() throws Exception {
    agent.setGateListener(recorder);
    agent.startService("m", "passwd");
    gate.accept();
    assertEquals("", gate.keepAlive());
    assertTrue(seen.isEmpty());
  }

  @Test
  void withoutListenerAgentAsksForOne() throws Exception {
    agent.startService("m", "passwd");
    gate.accept();
    assertEquals("Regist event listener. Try again", gate.request(1, "01000000001", "KTF", "status", new Properties()));
  }

  @Test
  void stopServiceEndsTheAgent() throws Exception {
    agent.startService("m", "passwd");
    gate.accept();
    agent.stopService();
    gate.close();
    agent.thread.join(5000);
    assertFalse(agent.thread.isAlive());
  }
}
