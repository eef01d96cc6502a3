package com.melnevo.core.permissions;

import com.melnevo.core.permissions.roles.EProjectPermission;
import com.melnevo.core.user.UserIndex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.conqat.engine.index.shared.InternalProjectId;
import org.conqat.engine.persistence.distribution.IMessageBroker;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/**
 * The grants of each holder ({@code user:<name>} or {@code group:<name>}): names of global permissions and
 * {@code <project id>/<project permission>}.
 */
public class PermissionIndex extends IndexBase {

	/** Constructor. */
	public PermissionIndex(IStorageSystem storageSystem) {
		super(storageSystem);
	}

	/** Grants the permission on the project to the holder. */
	public void grant(String holder, InternalProjectId project, EProjectPermission permission,
			IMessageBroker messageBroker) throws StorageException {
		grant(holder, project + "/" + permission.name(), messageBroker);
	}

	/** Returns the grants of the holders. */
	public Set<String> getGrants(Set<String> holders) throws StorageException {
		Set<String> grants = new HashSet<>();
		for (String holder : holders) {
			String[] granted = read(holder, String[].class);
			grants.addAll(Arrays.asList(granted == null ? new String[0] : granted));
		}
		return grants;
	}

	private void grant(String holder, String grant, IMessageBroker messageBroker) throws StorageException {
		Set<String> grants = getGrants(Set.of(holder));
		grants.add(grant);
		write(holder, grants);
		UserIndex.announceChange(messageBroker);
	}
}
