package com.melnevo.core.config;

import java.util.List;

/** How the server shares locks and messages: in-process or in a Hazelcast cluster. */
public class DistributionConfiguration {

	/** The distribution layer. */
	public enum ELayer {

		/** Locks and topics within this process. */
		LOCAL,

		/** Locks and topics of a Hazelcast cluster. */
		HAZELCAST
	}

	/** The layer used. */
	private final ELayer layer;

	/** Addresses of the cluster members (host or host:port). */
	private final List<String> members;

	/** The port this member listens on. */
	private final int port;

	/** Constructor. */
	public DistributionConfiguration(ELayer layer, List<String> members, int port) {
		this.layer = layer;
		this.members = List.copyOf(members);
		this.port = port;
	}

	/** Returns the layer used. */
	public ELayer getLayer() {
		return layer;
	}

	/** Returns the addresses of the cluster members (host or host:port). */
	public List<String> getMembers() {
		return members;
	}

	/** Returns the port this member listens on. */
	public int getPort() {
		return port;
	}
}
