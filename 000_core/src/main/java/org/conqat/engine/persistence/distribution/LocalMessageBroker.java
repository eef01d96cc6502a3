/*
 * Keeps listeners per topic; publish calls the topic's listeners one after another in subscription
 * order.
 */
package org.conqat.engine.persistence.distribution;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Topics within this process; messages are delivered to the subscribers in the publishing thread. */
public class LocalMessageBroker implements IMessageBroker {

	private static final Logger LOGGER = LogManager.getLogger();

	private final Map<String, List<Consumer<String>>> listeners = new ConcurrentHashMap<>();

	@Override
	public void publish(String topic, String message) {
		// Topics without subscribers yield an empty list; the copy-on-write list is iterated as a
		// snapshot, so listeners added during delivery miss this message.
		for (Consumer<String> listener : listeners.getOrDefault(topic, List.of())) {
			// A RuntimeException from one listener is only logged, so later listeners still get
			// the message.
			try {
				listener.accept(message);
			} catch (RuntimeException e) {
				LOGGER.error("Listener of topic " + topic + " failed: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public void subscribe(String topic, Consumer<String> listener) {
		listeners.computeIfAbsent(topic, key -> new CopyOnWriteArrayList<>()).add(listener);
	}
}
