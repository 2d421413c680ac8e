/*
 * Holds two Otto buses, each created on first use. One enforces the main thread and the other can
 * be used from any thread. A subscriber registered on one bus only receives events posted to that
 * same bus, and every method ignores a null subscriber or event.
 */
package org.daldarel.letsread.base.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBus {
	private static Bus mainBus;
	private static Bus anyBus;

	private static Bus getMainBus() {
		if (mainBus == null) {
			// Created the first time any method touches it.
			mainBus = new Bus(ThreadEnforcer.MAIN);
		}
		return mainBus;
	}

	private static Bus getAnyBus() {
		if (anyBus == null) {
			anyBus = new Bus(ThreadEnforcer.ANY);
		}
		return anyBus;
	}

	public static void registerMain(Object subscriber) {
		if (subscriber != null) getMainBus().register(subscriber);
	}

	public static void registerAny(Object subscriber) {
		if (subscriber != null) getAnyBus().register(subscriber);
	}

	public static void unregisterMain(Object subscriber) {
		if (subscriber != null) getMainBus().unregister(subscriber);
	}

	public static void unregisterAny(Object subscriber) {
		if (subscriber != null) getAnyBus().unregister(subscriber);
	}

	public static void postMain(Object event) {
		if (event != null) getMainBus().post(event);
	}

	public static void postAny(Object event) {
		if (event != null) getAnyBus().post(event);
	}
}
