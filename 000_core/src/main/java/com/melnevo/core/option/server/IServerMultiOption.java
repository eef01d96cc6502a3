package com.melnevo.core.option.server;

import com.melnevo.core.option.IOption;

/** A server option with several entries, each stored under its name. */
public interface IServerMultiOption extends IOption {

	/** Sets the entry's name when it is read. */
	void setName(String name);
}
