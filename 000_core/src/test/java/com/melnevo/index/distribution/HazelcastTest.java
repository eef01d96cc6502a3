/*
 * Starts one Hazelcast member on a free loopback port and runs two checks against it. First, a
 * lock held by the test thread cannot be taken from another thread. Second, a message published on
 * a topic reaches a subscriber on the same member. The instance is shut down in the finally block,
 * so a failed assertion does not leave the member running.
 */
package com.melnevo.index.distribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.hazelcast.core.HazelcastInstance;
import com.melnevo.core.config.DistributionConfiguration;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

/** Tests the Hazelcast lock provider and message broker on one local member. */
class HazelcastTest {

	/** A held lock is not available to another thread; a published message reaches the subscriber. */
	@Test
	void lockAndTopic() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		int port;
		// Port 0 lets the operating system choose a free port on loopback. Closing the socket
		// releases that port so the Hazelcast member can bind it next.
		try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
			port = socket.getLocalPort();
		}
		HazelcastInstance instance = HazelcastFactory.createHazelcastInstance(new DistributionConfiguration(
				DistributionConfiguration.ELayer.HAZELCAST, List.of("127.0.0.1:" + port), port), LogManager.getLogger());
		try {
			// Confirms that the member bound to the loopback address the test chose.
			assertEquals(loopback, instance.getCluster().getLocalMember().getAddress().getInetAddress());
			Lock lock = new HazelcastLockProvider(instance).getLock("job");
			lock.lock();
			// tryLock runs on a pool thread, not the test thread, so it must return false while
			// the test thread holds the lock.
			assertFalse(CompletableFuture.supplyAsync(lock::tryLock).get());
			lock.unlock();

			// The subscriber completes this future on delivery. Because delivery is asynchronous,
			// the test waits up to 30 seconds for it.
			CompletableFuture<String> received = new CompletableFuture<>();
			HazelcastMessageBroker broker = new HazelcastMessageBroker(instance);
			broker.subscribe("changes", received::complete);
			broker.publish("changes", "hello");
			assertEquals("hello", received.get(30, TimeUnit.SECONDS));
		} finally {
			instance.shutdown();
		}
	}
}
