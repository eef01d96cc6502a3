package org.conqat.engine.persistence.distribution;

import java.util.function.Consumer;

/** Publishes messages on named topics to every subscriber in the cluster (or the process, when running locally). */
public interface IMessageBroker {

	/** Sends the message to every subscriber of the topic. */
	void publish(String topic, String message);

	/** Registers a listener that receives every message published on the topic. */
	void subscribe(String topic, Consumer<String> listener);
}
