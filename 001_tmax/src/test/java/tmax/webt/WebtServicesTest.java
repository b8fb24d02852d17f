package tmax.webt;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import tmax.webt.jeus.WebtXADataSource;
import tmax.webt.jeus.WebtXidImpl;
import tmax.webt.rpc.TmaxRPCService;
import tmax.webt.rpc.TmaxRPCStub;
import tmax.webt.te.TEDialogueInformation;
import tmax.webt.te.TEReturnMessage;
import tmax.webt.te.TEService;
import tmax.webt.te.TEServiceName;

/** Events, transactions, conversations, reliable queues, TOP END and the RPC stubs against the stand-in gateway. */
class WebtServicesTest {
	static int port;

	@BeforeAll
	static void start() throws Exception {
		port = Gateway.port();
	}

	static WebtBuffer string(WebtRemoteService svc, String s) {
		WebtBuffer b = svc.createStringBuffer();
		b.setString(s);
		return b;
	}

	@Test
	void eachMaskSelectsItsEvents() throws Exception {
		assertEquals("[12:posted]", events(WebtEventConnection.EVENT_POST, false));
		assertEquals("[13:broadcast]", events(WebtEventConnection.EVENT_BROADCAST, false));
		assertEquals("[12:posted, 13:broadcast]", events(WebtEventConnection.EVENT_ALL, false));
		assertEquals("[12:posted]", events(WebtEventConnection.EVENT_POST, true)); // setEventMask, then the one-argument form
	}

	/** A listener subscribed to NEWS gets a post to NEWS and a broadcast; returns what its handler received. */
	static String events(int mask, boolean maskFirst) throws Exception {
		final BlockingQueue got = new ArrayBlockingQueue(4);
		WebtEventConnection listener = new WebtEventConnection(Gateway.HOST, port);
		WebtConnection poster = new WebtConnection(Gateway.HOST, port);
		try {
			WebtEventHandler handler = new WebtEventHandler() {
				public void handleEvent(int type, WebtBuffer buf, int len, int flags) {
					got.add(type + ":" + buf.getString());
				}

				public void handleError(WebtException e) {
				}
			};
			if (maskFirst) {
				listener.setEventMask(mask);
				listener.setEventHandler(handler);
			} else
				listener.setEventHandler(handler, mask);
			listener.tpsubscribe("NEWS");
			assertTrue(listener.isAlive()); // the gateway has taken the subscription
			WebtRemoteService post = new WebtRemoteService("POST", poster);
			assertEquals(1, post.tpcall(string(post, "NEWS:posted")).getUserReturnCode());
			WebtRemoteService broadcast = new WebtRemoteService("BROADCAST", poster);
			broadcast.tpcall(string(broadcast, "broadcast"));
			java.util.List list = new java.util.ArrayList();
			for (Object e; (e = got.poll(500, TimeUnit.MILLISECONDS)) != null;)
				list.add(e);
			return list.toString();
		} finally {
			poster.close();
			listener.close();
		}
	}

	@Test
	void eventConnectionAfterTheAcallReplyBitFlips() throws Exception {
		final BlockingQueue got = new ArrayBlockingQueue(4);
		WebtEventConnection listener = new WebtEventConnection(Gateway.HOST, port);
		WebtConnection poster = new WebtConnection(Gateway.HOST, port);
		try {
			listener.setEventHandler(new WebtEventHandler() {
				public void handleEvent(int type, WebtBuffer buf, int len, int flags) {
					got.add(buf.getString());
				}

				public void handleError(WebtException e) {
				}
			}, WebtEventConnection.EVENT_POST);
			listener.setEventMask(WebtEventConnection.EVENT_POST | WebtEventConnection.EVENT_ACALLREPLY);
			listener.tpsubscribe("NEWS");
			WebtRQService rq = new WebtRQService("RQ1", "TOUPPER", listener); // replies pass the reader thread
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> rq.tpenq(string(rq, "queued")));
			assertEquals("QUEUED", rq.tpdeq().getString());
			WebtRemoteService post = new WebtRemoteService("POST", poster);
			post.tpcall(string(post, "NEWS:posted"));
			assertEquals("posted", got.poll(2, TimeUnit.SECONDS));
		} finally {
			poster.close();
			listener.close();
		}
	}

	@Test
	void localTransactionCommitAndRollback() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			WebtTransaction tx = new WebtTransaction(conn);
			WebtRemoteService svc = new WebtRemoteService("ECHO", conn);
			tx.begin();
			assertEquals("a", svc.tpcall(string(svc, "a")).getString());
			assertEquals(WebtTransaction.TX_OK, tx.commit());
			tx.begin();
			svc.tpcall(string(svc, "b"));
			assertEquals(WebtTransaction.TX_OK, tx.rollback());
			assertThrows(WebtTXException.class, () -> tx.commit());
		} finally {
			conn.close();
		}
	}

	@Test
	void noTimeoutBeforeTheFirstBegin() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			conn.getConnection().setTxtimeout(30);
			WebtTransaction tx = new WebtTransaction(conn);
			assertEquals(WebtTransaction.TX_NOT_ACTIVE, tx.getState());
			WebtRemoteService svc = new WebtRemoteService("ECHO", conn);
			assertEquals("a", svc.tpcall(string(svc, "a")).getString());
		} finally {
			conn.close();
		}
	}

	@Test
	void conversationHandsControlBackAndForth() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			WebtDialogueService dlg = new WebtDialogueService("TOUPPER", conn);
			dlg.tpconnect(string(dlg, "one"), false);
			assertTrue(dlg.isSendNext());
			dlg.tpsend(string(dlg, "two"), true);
			assertTrue(dlg.isReceiveNext());
			assertEquals("ONE", dlg.tprecv().getString());
			assertEquals("TWO", dlg.tprecv().getString());
			assertTrue(dlg.isSendNext());
			dlg.tpdiscon();

			WebtDialogueService failing = new WebtDialogueService("FAIL", conn);
			failing.tpconnect(false);
			failing.tpsend(string(failing, "x"), true);
			WebtDialogueException e = assertThrows(WebtDialogueException.class, () -> failing.tprecv());
			assertEquals(22, e.getTPError());
			assertThrows(WebtServiceException.class, () -> new WebtDialogueService("NOSUCH", conn).tpconnect(false));
		} finally {
			conn.close();
		}
	}

	@Test
	void reliableQueue() {
		WebtConnection conn = new WebtConnection(Gateway.HOST, port);
		try {
			WebtRQService rq = new WebtRQService("RQ1", "TOUPPER", conn);
			assertEquals(0, rq.tpenq(string(rq, "queued")));
			assertEquals("QUEUED", rq.tpdeq().getString());

			WebtAttribute direct = new WebtAttribute();
			direct.setTPRQS(true);
			rq.tpenq("ECHO", string(rq, "kept"), direct);
			assertEquals(1, rq.tpqstat("RQ1", ".RQ_REQ"));
			assertEquals(1, rq.tpqsvcstat("RQ1", "ECHO", ".RQ_REQ"));
			assertEquals("kept", rq.tpdeq("ECHO", direct).getString());
			assertThrows(WebtServiceException.class, () -> rq.tpdeq("ECHO", direct));
			assertThrows(WebtServiceException.class, () -> new WebtRQService("NOQ", "ECHO", conn).tpenq(string(rq, "x")));
		} finally {
			conn.close();
		}
	}

	@Test
	void reliableQueueBeforeTheFirstConnect() {
		WebtConnection lazy = new WebtConnection(Gateway.HOST, port, false);
		try {
			WebtRQService rq = new WebtRQService("RQ1", "TOUPPER", lazy);
			assertEquals(0, rq.tpenq(string(rq, "queued")));
			assertEquals("QUEUED", rq.tpdeq().getString());
		} finally {
			lazy.close();
		}
	}

	@Test
	void topEndDialogue() throws Exception {
		TEService te = new TEService(new WebtConnection(Gateway.HOST, port));
		te.init(null, null, 0);
		try {
			TEDialogueInformation info = new TEDialogueInformation();
			info.setUserDialogueId(1);
			assertEquals(0, te.signOn(info, null, 0, null, null, 0, null));
			TEReturnMessage reply = new TEReturnMessage(64);
			TEServiceName toUpper = new TEServiceName("PRODUCT", "TOUPPER", 1, null);
			assertEquals(0, te.receive(info, TEService.TP_BLOCK, null, toUpper, null, reply, null));
			assertEquals(0, te.send(info, toUpper, null, 3, "abc", null));
			reply = new TEReturnMessage(64);
			assertEquals(0, te.receive(info, TEService.TP_BLOCK, null, toUpper, null, reply, null));
			assertEquals("ABC", new String(reply.getMessage()));
		} finally {
			te.terminate();
		}
	}

	static class EchoStub extends TmaxRPCStub {
		EchoStub(int port) {
			tmaxrpcServiceName = "ECHO";
			tmaxrpcSetServer(Gateway.HOST, port);
		}
	}

	@Test
	void rpcStubCallsTheService() {
		int key = (3 << 26) + 4; // COUNT, an int field
		TmaxRPCService rpc = new TmaxRPCService(new EchoStub(port), 1, "count", key);
		rpc.putPrimitive(key, 42);
		rpc.invoke();
		assertEquals(42, rpc.intReturnValue());
	}

	@Test
	void xaBranchIsRecoveredUntilCommitted() throws Exception {
		XAResource xa = new WebtXADataSource(Gateway.HOST, port).getXAConnection().getXAResource();
		Xid xid = new WebtXidImpl("global-1".getBytes(), "b1".getBytes());
		xa.start(xid, XAResource.TMNOFLAGS);
		xa.end(xid, XAResource.TMSUCCESS);
		assertEquals(XAResource.XA_OK, xa.prepare(xid));
		Xid[] found = xa.recover(XAResource.TMSTARTRSCAN);
		assertEquals(1, found.length);
		assertEquals("global-1", new String(found[0].getGlobalTransactionId()).trim());
		xa.commit(found[0], false);
		assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);
	}
}
