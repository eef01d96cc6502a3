/*
 * Sends and receives strings between cluster members through Hazelcast topics: publish sends a
 * message on the topic with the given name, and subscribe registers a listener for the messages
 * later published on that topic.
 */
package com.melnevo.index.distribution;

import com.hazelcast.core.HazelcastInstance;

import java.util.function.Consumer;

import org.conqat.engine.persistence.distribution.IMessageBroker;

/** Cluster-wide topics: Hazelcast {@link com.hazelcast.topic.ITopic}s. */
public class HazelcastMessageBroker implements IMessageBroker {

	/** The cluster member. */
	private final HazelcastInstance hazelcastInstance;

	/** Constructor. */
	public HazelcastMessageBroker(HazelcastInstance hazelcastInstance) {
		this.hazelcastInstance = hazelcastInstance;
	}

	/** {@inheritDoc} */
	@Override
	public void publish(String topic, String message) {
		hazelcastInstance.<String> getTopic(topic).publish(message);
	}

	/** {@inheritDoc} */
	@Override
	public void subscribe(String topic, Consumer<String> listener) {
		// Unwraps the Hazelcast message so the listener gets only the string; each call adds one
		// more listener, so subscribing twice delivers each message twice.
		hazelcastInstance.<String> getTopic(topic)
				.addMessageListener(message -> listener.accept(message.getMessageObject()));
	}
}
