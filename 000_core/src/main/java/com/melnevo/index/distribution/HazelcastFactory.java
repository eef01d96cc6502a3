package com.melnevo.index.distribution;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.melnevo.core.config.DistributionConfiguration;

import org.apache.logging.log4j.Logger;

/** Starts this process's Hazelcast cluster member. */
public class HazelcastFactory {

	/** Name of the cluster the members join. */
	private static final String CLUSTER_NAME = "melnevo";

	/**
	 * Starts a member on the configured port that joins the configured members over TCP/IP (no multicast). It binds
	 * only to the local address that Hazelcast picks, preferring one listed among the members.
	 */
	public static HazelcastInstance createHazelcastInstance(DistributionConfiguration configuration, Logger logger) {
		Config config = new Config();
		config.setClusterName(CLUSTER_NAME);
		config.setProperty("hazelcast.logging.type", "log4j2");
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.setProperty("hazelcast.socket.bind.any", "false");
		config.getNetworkConfig().setPort(configuration.getPort()).setPortAutoIncrement(false);
		JoinConfig join = config.getNetworkConfig().getJoin();
		join.getMulticastConfig().setEnabled(false);
		join.getAutoDetectionConfig().setEnabled(false);
		join.getTcpIpConfig().setEnabled(true).setMembers(configuration.getMembers());
		logger.info("Starting Hazelcast member on port " + configuration.getPort() + ", members: "
				+ configuration.getMembers());
		HazelcastInstance instance = Hazelcast.newHazelcastInstance(config);
		logger.info("Hazelcast member started at " + instance.getCluster().getLocalMember().getAddress()
				+ ", cluster size: " + instance.getCluster().getMembers().size());
		return instance;
	}
}
