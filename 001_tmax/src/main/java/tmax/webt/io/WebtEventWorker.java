/*
 * Runs a daemon thread that takes event buffers from an EventQueue and passes each one to either a
 * WebtEventHandler or a legacy WebtEvent handler. The newHandler flag fixes which one is used.
 * start launches the thread and stop clears running, interrupts the thread and clears the queue so
 * a blocked get returns. An I/O failure while running ends the loop and reports the exception
 * through the handler's handleError.
 */
package tmax.webt.io;

import tmax.webt.WebtEvent;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtIOException;
import tmax.webt.WebtServiceException;
import tmax.webt.io.queue.EventQueue;
import tmax.webt.util.MessageUtil;

class WebtEventWorker implements Runnable {
	private Thread eventWorker = null;
	private WebtEvent legacyHandler;
	private WebtEventHandler handler;
	private EventQueue eventQueue;
	private String connectionId;
	private boolean running = false;
	private boolean newHandler = false;

	WebtEventWorker(String connectionId, EventQueue queue, WebtEvent handler) {
		this.connectionId = connectionId;
		this.legacyHandler = handler;
		this.eventQueue = queue;
		this.eventWorker = null;
		running = false;
		newHandler = false;
	}

	WebtEventWorker(String connectionId, EventQueue queue,
			WebtEventHandler handler) {
		this.connectionId = connectionId;
		this.handler = handler;
		this.eventQueue = queue;
		this.eventWorker = null;
		running = false;
		newHandler = true;
	}

	/**
	 * Copies both handlers from another worker; newHandler is true whenever that worker holds a
	 * WebtEventHandler, which then takes precedence over the legacy one.
	 */
	WebtEventWorker(String connectionId, EventQueue queue,
			WebtEventWorker worker) {
		this.connectionId = connectionId;
		this.eventQueue = queue;
		this.eventWorker = null;
		running = false;
		this.handler = worker.getHandler2();
		this.legacyHandler = worker.getHandler1();
		if (this.handler != null)
			newHandler = true;
		else
			newHandler = false;

	}

	WebtEventHandler getHandler2() {
		return handler;
	}

	WebtEvent getHandler1() {
		return legacyHandler;
	}

	synchronized void start() {
		if (WebtLogger.enableDebug) {
			WebtLogger.debug(connectionId,
					"[EVWRKR-001] WebtEventWorker.start() called");
		}
		// Without any handler no thread is created, so running stays false.
		if (legacyHandler == null && handler == null) {
			WebtLogger.log(connectionId, MessageUtil.getText("3501"));
			return;
		}

		eventWorker = new Thread(this, "webtEventWorker" + connectionId);
		eventWorker.setDaemon(true);
		// Set before the thread starts so the run loop does not exit on its first check.
		running = true;
		eventWorker.start();

		WebtLogger.log(connectionId, MessageUtil.getText("3502", eventWorker
				.getName()));
	}

	synchronized void stop() {
		running = false;
		if (eventWorker != null)
			eventWorker.interrupt();
		
		// Clearing the queue wakes a get that is waiting on it and keeps the queue open for the
		// worker that setEventMask starts next.
		if(eventQueue != null)
			eventQueue.clear();
	}

	public void run() {
		WebtBufferImpl rcvbuf = null;
		boolean errorOccurred = false;
		WebtIOException error = null;

		while (running) {
			rcvbuf = null;
			try {
				rcvbuf = eventQueue.get(0, null, false);
			} catch (WebtServiceException e) {
				e.printStackTrace();
				// Only TP error 15 ends the loop; other service errors leave rcvbuf null, so that
				// pass dispatches nothing and the loop retries.
				if (e.getTPError() == 15)
					break;
			} catch (WebtIOException e) {
				e.printStackTrace();
				// An I/O exception raised after stop is treated as shutdown, not reported.
				if (!running) {
					break;
				} else {
					errorOccurred = true;
					error = e;
					break;
				}
			}
			// Rechecked after get returns, so a buffer taken after stop is dropped rather than
			// dispatched.
			if (!running)
				break;
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId,
						"[EVWRKR-002] handleEvent start. rcvbuf = " + rcvbuf);
			}
			if (rcvbuf != null) {
				WebtHeader header = rcvbuf.getHeader();
				if (newHandler) {
					// Only the remainder modulo 1000 of the message type is passed: 1005 becomes
					// 5.
					handler.handleEvent(header.getMessageType() % 1000, rcvbuf,
							header.getSvciLen(), header.getSvciFlags());
				} else {
					legacyHandler.handleEvent(rcvbuf, header.getSvciLen(),
							header.getSvciFlags());
				}
				if (WebtLogger.enableDebug) {
					WebtLogger.debug(connectionId,
							"[EVWRKR-003] handleEvent end");
				}
			}
		}

		WebtLogger.log(connectionId, MessageUtil.getText("3503", eventWorker
				.getName()));

		// errorOccurred is set only by an I/O exception while running, so the handler hears only
		// about failures that were not caused by stop.
		if (errorOccurred) {
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, "[EVWRKR-004] handleError start");
			}
			error.getTPError();
			WebtLogger.log(connectionId, error);
			if (newHandler)
				handler.handleError(error);
			else
				legacyHandler.handleError(error);
			if (WebtLogger.enableDebug) {
				WebtLogger.debug(connectionId, "[EVWRKR-005] handleError end");
			}
		}
	}
}
