package com.melnevo.ui.code;

import com.melnevo.core.metrics.schema.MetricDirectorySchema;
import com.melnevo.core.metrics.schema.MetricDirectorySchemaEntry;
import com.melnevo.core.option.IOption;
import com.melnevo.core.option.user.UserOptionIndex;
import com.melnevo.core.permissions.roles.EProjectPermission;
import com.melnevo.index.resource.retrieval_strategy.IMetricRetrievalStrategy;
import com.melnevo.index.resource.retrieval_strategy.MetricRetrievalStrategyFactory;
import com.melnevo.service.base.ApiBase;
import com.melnevo.service.framework.authorization.RequiresProjectPermission;
import com.melnevo.service.framework.cache.Cache;
import com.melnevo.service.framework.cache.etag.AnalysisStateContributor;
import com.melnevo.service.framework.cache.etag.RequestContributor;
import com.melnevo.ui.option.ArchitectureContainerVisibleMetricsOption;
import com.melnevo.ui.option.CodeContainerVisibleMetricsOption;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;

import java.util.List;

import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.uniformpath.UniformPath;

/**
 * REST service to retrieve default hidden metrics for a given option in a project.
 */
@Path("api/projects/{project}/default-hidden-metrics")
public class DefaultHiddenMetricsService extends ApiBase {

	/**
	 * Returns the names of the metrics that are hidden by default for the given option in the project.
	 *
	 * @see CodeContainerVisibleMetricsOption
	 */
	@GET
	@Path("{uniformPathType: .*}")
	@RequiresProjectPermission(EProjectPermission.VIEW)
	@Operation(summary = "Get hidden metrics", description = "Returns the names of the metrics that are hidden by default in the project", tags = {
			"Metrics", "Project"})
	@Cache(maxAge = 1, eTagContributors = {AnalysisStateContributor.class, RequestContributor.class})
	public List<String> getDefaultHiddenMetrics(@PathParam("uniformPathType") UniformPath.EType uniformPathType,
												@QueryParam("option-name") @Parameter(required = true, description = "the option name for which the default hidden metrics should be returned") String optionName)
			throws StorageException {
		// The computed defaults apply only while the index holds no value for the option.
		UserOptionIndex optionIndex = openGlobalIndex(UserOptionIndex.class);
		IOption option = optionIndex.getOption(optionName);

		// Only the two container visibility options have computed defaults. Any other option name,
		// or an option that already has a stored value, yields an empty list.
		if (option == null && (optionName.equals(CodeContainerVisibleMetricsOption.OPTION_ID)
				|| optionName.equals(ArchitectureContainerVisibleMetricsOption.OPTION_ID))) {
			return calculateHiddenMetrics(uniformPathType);
		}

		return CollectionUtils.emptyList();
	}

	/**
	 * Calculates the names of the metrics that are hidden by default for the given project storage system.
	 */
	private List<String> calculateHiddenMetrics(UniformPath.EType type) throws StorageException {
		// The metric schema depends on the requested path type, both storage systems and the
		// current user. The hidden list can therefore differ between callers and path types.
		IMetricRetrievalStrategy metricRetrievalStrategy = MetricRetrievalStrategyFactory
				.getStrategy(type, getProjectStorageSystem(), getGlobalStorageSystem(), getUser());
		MetricDirectorySchema schema = metricRetrievalStrategy.getMetricDirectorySchema();

		// return the names of the metrics that are not included in the default visible metrics: this
		// causes the "extra" metrics to be hidden by default.
		return CollectionUtils.filterAndMap(schema.getAllEntries(),
				entry -> !CodeContainerVisibleMetricsOption.DEFAULT_VISIBLE_METRICS
						.contains(entry.getName()),
				MetricDirectorySchemaEntry::getName);
	}

}
