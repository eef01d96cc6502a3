package com.melnevo.index.event_announcement;

import com.fasterxml.jackson.annotation.JsonProperty;

/** An announcement of an event shown to the users between its start and end time (ms since 1970). */
public record EventAnnouncement(@JsonProperty("eventId") String eventId, @JsonProperty("title") String title,
		@JsonProperty("message") String message, @JsonProperty("startTimestamp") long startTimestamp,
		@JsonProperty("endTimestamp") long endTimestamp) {
}
