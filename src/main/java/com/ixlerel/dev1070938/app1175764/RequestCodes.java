package com.ixlerel.dev1070938.app1175764;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request codes that no earlier PendingIntent of this process has used. */
public final class RequestCodes {

	private static final AtomicInteger last = new AtomicInteger();

	private RequestCodes() {
	}

	public static int next() {
		return last.incrementAndGet();
	}
}
