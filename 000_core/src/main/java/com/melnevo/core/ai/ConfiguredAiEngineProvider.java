/* STAND-IN for the external AI services: no AI service is called; it lists the engines set in a server option. */
package com.melnevo.core.ai;

import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.option.server.ServerOptionRegistry;

import java.util.List;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.string.StringUtils;

/** Lists the engines of the {@link AiEngineOption}. */
public class ConfiguredAiEngineProvider implements IAiEngineProvider {

	private final IStorageInfo storageInfo;

	/** Constructor. */
	public ConfiguredAiEngineProvider(IStorageInfo storageInfo) {
		this.storageInfo = storageInfo;
	}

	@Override
	public List<AiEngineDescription> listAvailableAiEngines() throws StorageException {
		ServerOptionIndex index = storageInfo.openGlobalStorageSystem().openGlobalIndex(ServerOptionIndex.class);
		return CollectionUtils.map(
				ServerOptionRegistry.getServerMultiOptionAll(AiEngineOption.OPTION_ID, index).values(), option -> {
					AiEngineOption engine = (AiEngineOption) option;
					String displayName = StringUtils.isEmpty(engine.displayName) ? engine.name : engine.displayName;
					return new AiEngineDescription(engine.name, displayName, engine.model);
				});
	}
}
