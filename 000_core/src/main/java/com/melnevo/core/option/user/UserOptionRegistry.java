package com.melnevo.core.option.user;

import com.melnevo.commons.annotation.ClassIndexUtils;
import com.melnevo.core.option.EOptionType;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.Option;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.conqat.engine.persistence.store.StorageException;

/** The user options: every class annotated as a {@link EOptionType#USER} {@link Option}, by id. */
public class UserOptionRegistry {

	private static final UserOptionRegistry INSTANCE = new UserOptionRegistry();

	/** The user option classes by id. */
	private final Map<String, Class<? extends IOption>> optionClasses = ClassIndexUtils.getAnnotated(Option.class)
			.stream().filter(type -> type.getAnnotation(Option.class).type() == EOptionType.USER)
			.collect(Collectors.toMap(type -> type.getAnnotation(Option.class).id(),
					type -> type.asSubclass(IOption.class)));

	/** Returns the single instance. */
	public static UserOptionRegistry getInstance() {
		return INSTANCE;
	}

	/** Returns every user option by id: the user's value, else the instance-wide one, else a new default instance. */
	public Map<String, IOption> getOptions(String user, UserOptionIndex index) throws StorageException {
		Map<String, IOption> options = new TreeMap<>();
		for (Map.Entry<String, Class<? extends IOption>> entry : optionClasses.entrySet()) {
			IOption option = index.getUserOption(user, entry.getValue());
			if (option == null) {
				option = index.getOption(entry.getKey());
			}
			options.put(entry.getKey(), option != null ? option : newDefault(entry.getValue()));
		}
		return options;
	}

	/** Returns the class of the user option with the id, or null. */
	@Nullable
	Class<? extends IOption> getOptionClass(String id) {
		return optionClasses.get(id);
	}

	private static IOption newDefault(Class<? extends IOption> type) {
		try {
			return type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Option " + type.getName() + " needs a public no-arg constructor", e);
		}
	}
}
