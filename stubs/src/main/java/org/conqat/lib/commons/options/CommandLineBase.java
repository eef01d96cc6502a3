/* Small replacement of the maker's library org.conqat.lib.commons (not its code): only the members Melnevo calls. */
package org.conqat.lib.commons.options;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Supplier;

/** Base class of command line programs whose options are methods annotated with {@link Option}. */
public abstract class CommandLineBase<E extends Exception> {

	/** Runs the program after the options were applied. */
	protected abstract void run() throws E;

	/**
	 * Creates the program, applies the arguments to its options and runs it. Prints the usage and exits with 1 on an
	 * unknown option, a missing value or an {@link IllegalArgumentException} from an option method.
	 */
	public static void execute(Supplier<? extends CommandLineBase<?>> supplier, String[] args) {
		CommandLineBase<?> program = supplier.get();
		try {
			program.applyOptions(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			program.printUsage();
			System.exit(1);
		}
		try {
			program.run();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the message to standard out. */
	public static void printInfo(String message) {
		System.out.println(message);
	}

	/** Calls the option methods for the arguments. */
	private void applyOptions(String[] args) {
		for (int i = 0; i < args.length; i++) {
			Method method = findOption(args[i]);
			Option option = method.getAnnotation(Option.class);
			if (method.getParameterCount() == 0) {
				invoke(method);
			} else if (option.greedy()) {
				while (i + 1 < args.length && !args[i + 1].startsWith("-")) {
					invoke(method, args[++i]);
				}
			} else if (i + 1 < args.length) {
				invoke(method, args[++i]);
			} else {
				throw new IllegalArgumentException("Missing value for option " + args[i]);
			}
		}
	}

	/** Returns the option method for the argument. */
	private Method findOption(String arg) {
		for (Method method : getClass().getMethods()) {
			Option option = method.getAnnotation(Option.class);
			if (option != null && (arg.equals("--" + option.longName())
					|| (option.shortName() != 0 && arg.equals("-" + option.shortName())))) {
				return method;
			}
		}
		throw new IllegalArgumentException("Unknown option: " + arg);
	}

	/** Calls the option method, unwrapping an {@link IllegalArgumentException} it throws. */
	private void invoke(Method method, Object... values) {
		try {
			method.invoke(this, values);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException runtimeException) {
				throw runtimeException;
			}
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the options to standard error. */
	private void printUsage() {
		System.err.println("Options:");
		for (Method method : getClass().getMethods()) {
			Option option = method.getAnnotation(Option.class);
			if (option != null) {
				String shortName = option.shortName() == 0 ? "" : "-" + option.shortName() + ", ";
				System.err.println("  " + shortName + "--" + option.longName() + "\t" + option.description());
			}
		}
	}
}
