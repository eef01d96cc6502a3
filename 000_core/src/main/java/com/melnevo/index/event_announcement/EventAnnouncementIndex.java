package com.melnevo.index.event_announcement;

import java.util.Comparator;
import java.util.List;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** The stored event announcements, by event id. */
public class EventAnnouncementIndex extends IndexBase {

	/** Constructor. */
	public EventAnnouncementIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Returns the events whose time window contains now, earliest start first. */
	public List<EventAnnouncement> getCurrentEvents() throws StorageException {
		long now = System.currentTimeMillis();
		return readAll("", EventAnnouncement.class).values().stream()
				.filter(event -> event.startTimestamp() <= now && now <= event.endTimestamp())
				.sorted(Comparator.comparingLong(EventAnnouncement::startTimestamp)).toList();
	}
}
