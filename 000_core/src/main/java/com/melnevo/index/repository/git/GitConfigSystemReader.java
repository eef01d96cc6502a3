package com.melnevo.index.repository.git;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;

/** A jgit system reader whose user and system git config is Melnevo's git config file, or empty without one. */
public class GitConfigSystemReader extends SystemReader.Delegate {

	private final File configFile;

	/** Constructor for empty user and system configs. */
	public GitConfigSystemReader() {
		this(null);
	}

	/** Constructor for the given config file (null for empty configs). */
	public GitConfigSystemReader(File configFile) {
		super(SystemReader.getInstance());
		this.configFile = configFile;
	}

	@Override
	public FileBasedConfig openUserConfig(Config parent, FS fs) {
		return openConfig(parent, fs);
	}

	@Override
	public FileBasedConfig openSystemConfig(Config parent, FS fs) {
		return openConfig(parent, fs);
	}

	private FileBasedConfig openConfig(Config parent, FS fs) {
		if (configFile != null) {
			return new FileBasedConfig(parent, configFile, fs);
		}
		return new FileBasedConfig(parent, null, fs) {
			@Override
			public void load() {
				// empty
			}

			@Override
			public boolean isOutdated() {
				return false;
			}
		};
	}
}
