package com.melnevo.core.runtime.impl.scheduling;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.melnevo.core.analysis.trigger.PrivilegedTriggerBase;

import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The maintenance jobs run periodically, each with a Unix cron expression saying when it is due. */
public class PeriodicMaintenanceJobRegistry {

	/** Every day at 3:00. */
	public static final String DAILY_CRON_EXPRESSION = "0 3 * * *";

	private static final PeriodicMaintenanceJobRegistry INSTANCE = new PeriodicMaintenanceJobRegistry();

	private final CronParser parser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));

	private final Map<Class<? extends PrivilegedTriggerBase>, ExecutionTime> triggers = new LinkedHashMap<>();

	/** Returns the single instance. */
	public static PeriodicMaintenanceJobRegistry getInstance() {
		return INSTANCE;
	}

	/** Runs the trigger whenever the cron expression is due; an invalid expression throws IllegalArgumentException. */
	public synchronized void addScheduledTrigger(String cronExpression,
			Class<? extends PrivilegedTriggerBase> triggerClass) {
		triggers.put(triggerClass, ExecutionTime.forCron(parser.parse(cronExpression).validate()));
	}

	/** Returns the triggers due in the period after {@code from} up to {@code to}. */
	public synchronized List<Class<? extends PrivilegedTriggerBase>> getDueTriggers(ZonedDateTime from,
			ZonedDateTime to) {
		return triggers.entrySet().stream()
				.filter(entry -> entry.getValue().lastExecution(to).filter(due -> due.isAfter(from)).isPresent())
				.map(Map.Entry::getKey).toList();
	}
}
