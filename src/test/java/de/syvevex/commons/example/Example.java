/*
 * Runs an end-to-end walk-through against a Cassandra at 127.0.0.1. It registers one-hour shards
 * for the branch table and builds a behaviour of checkout from three monitored invocations. It
 * then writes the branch rows with their loop counts and demands, reads the shards of one hour
 * back, and merges the rows into a behaviour again. Response times from the rows it reads feed a
 * measurement result, whose aggregate is printed second by second. ComponentOperationBehaviorTest
 * also calls save and load, so their write and read layouts must stay in step.
 */
package de.syvevex.commons.example;

import com.datastax.oss.driver.api.core.CqlSession;

import de.syvevex.commons.model.BehaviorDescriptor;
import de.syvevex.commons.model.BranchDataEntity;
import de.syvevex.commons.model.ComponentIdentifier;
import de.syvevex.commons.model.ComponentOperationBehavior;
import de.syvevex.commons.model.CompositeExternalOperationCall;
import de.syvevex.commons.model.ExternalOperationCall;
import de.syvevex.commons.model.ExternalSystemBehaviorDescriptor;
import de.syvevex.commons.model.InternalSystemBehaviorDescriptor;
import de.syvevex.commons.model.LoopCountEntity;
import de.syvevex.commons.model.OperationIdentifier;
import de.syvevex.commons.model.ParentOperationBranch;
import de.syvevex.commons.model.ResourceDemandVectorEntity;
import de.syvevex.commons.model.invocations.ComponentInvocation;
import de.syvevex.commons.model.invocations.ExternalSystemInvocation;
import de.syvevex.commons.model.persistence.ModelMapper;
import de.syvevex.commons.model.persistence.ModelMapperBuilder;
import de.syvevex.commons.model.results.AbstractPerformanceEvaluationResult;
import de.syvevex.commons.model.results.Distribution;
import de.syvevex.commons.model.results.MeasurementResult;
import de.syvevex.commons.model.results.Metric;
import de.syvevex.commons.model.results.ResponseTimeDistribution;
import de.syvevex.commons.model.results.TimeValue;
import de.syvevex.commons.persistence.CassandraSessionManager;
import de.syvevex.commons.persistence.Sharding;
import de.syvevex.commons.persistence.ShardingDAO;
import de.syvevex.commons.persistence.ShardingEntity;
import de.syvevex.commons.persistence.ShardingMapperBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uses the library as a caller would, against the local Cassandra: monitored invocations become a
 * behaviour, its branch rows are saved and read back, and the behaviour is rebuilt from them.
 */
public class Example {

	public static void main(String[] args) {
		// Set before the session manager is obtained, as LocalCassandra also does.
		System.setProperty("de_syvevex_cassandra_hostname", "127.0.0.1");
		CassandraSessionManager manager = CassandraSessionManager.instance();
		CqlSession session = manager.getSession();

		// branch rows of syvevex.branchdata go into one-hour shards
		ShardingDAO shardingDAO = new ShardingMapperBuilder(session).build().shardingDAO();
		// With since 0, every timestamp falls under this configuration. The 3,600,000 ms interval
		// gives one shard per hour.
		ShardingEntity sharding = new ShardingEntity();
		sharding.setKeyspaceName("syvevex");
		sharding.setTableName("branchdata");
		sharding.setSince(0);
		sharding.setMillisecondInterval(3_600_000);
		shardingDAO.save(sharding);
		// Sharding is initialised from the saved rows before toBranchTableEntities and
		// getShardsBetween rely on it for shard values.
		Sharding.init(shardingDAO.findByKeyspaceName("syvevex").all());

		ComponentIdentifier shop = new ComponentIdentifier("agent-1", "shop", "servlet");
		OperationIdentifier checkout = new OperationIdentifier(shop, "checkout");
		OperationIdentifier request = new OperationIdentifier(shop, "handleRequest");
		OperationIdentifier loadItem = new OperationIdentifier(shop, "loadItem");
		OperationIdentifier pay = new OperationIdentifier(shop, "pay");
		// 7,200,000 starts the third hour. Every invocation below lies within 2000 of it, so all
		// of them share one hour-long shard.
		long start = 7_200_000;

		// The first call of checkout calls loadItem twice and pay once; the second calls each
		// once. As in the behaviour test, both merge into one descriptor under handleRequest, with
		// loop counts {2=1, 1=1} for loadItem and {1=2} for pay.
		ComponentOperationBehavior behavior = new ComponentOperationBehavior(
				new ComponentInvocation(checkout, request, start, 120, 80, 2048),
				List.of(invocation(loadItem, checkout, start), invocation(loadItem, checkout, start), invocation(pay, checkout, start)));
		behavior.merge(new ComponentOperationBehavior(new ComponentInvocation(checkout, request, start + 1000, 90, 60, 1024),
				List.of(invocation(loadItem, checkout, start), invocation(pay, checkout, start))));
		// An external invocation with no sub-calls becomes a separate descriptor, keyed by its
		// URL, in the same branch.
		behavior.merge(new ComponentOperationBehavior(new ExternalSystemInvocation(checkout, request, start + 2000, 300, 10,
				512, "http://localhost:8080/payment"), List.of()));

		List<BranchDataEntity> rows = new ArrayList<>();
		// Fills the list with branch rows that carry their resource demands and loop counts; the
		// shard comes from the Sharding configuration above.
		behavior.toBranchTableEntities(rows);
		// Fresh random ids keep this run's rows apart from rows written by earlier runs.
		UUID datascope = UUID.randomUUID();
		UUID datasourceId = UUID.randomUUID();
		ModelMapper mapper = new ModelMapperBuilder(session).build();
		save(mapper, rows, datascope, datasourceId);
		System.out.println("Saved " + rows.size() + " branch rows");

		// Asks Sharding which shards cover the hour after start, so that load is called once for
		// each partition that can hold rows of that window.
		List<Long> shards = Sharding.getShardsBetween("syvevex", "branchdata", start, start + 3_600_000);
		System.out.println("Shards between " + start + " and " + (start + 3_600_000) + ": " + shards);
		ComponentOperationBehavior readBack = null;
		List<TimeValue> responseTimes = new ArrayList<>();
		for (long shard : shards) {
			for (BranchDataEntity row : load(mapper, datascope, datasourceId, "agent-1", shard, start, start + 3_600_000)) {
				// The first row seeds the behaviour and later rows merge into it. The behaviour
				// test rebuilds a saved behaviour with the same fold.
				ComponentOperationBehavior rowBehavior = new ComponentOperationBehavior(row);
				if (readBack == null) {
					readBack = rowBehavior;
				} else {
					readBack.merge(rowBehavior);
				}
				for (ResourceDemandVectorEntity demand : row.getResourceDemands()) {
					// Dividing a demand timestamp by 1000 gives a whole-second event time. For
					// example, 7,201,000 becomes 7201, and that is the second the result is
					// printed under.
					responseTimes.add(new TimeValue(demand.getTimestamp() / 1000, (double) demand.getResponseTime()));
				}
			}
		}

		System.out.println("Behaviour of " + readBack.getOperationIdentifier().getOperationName() + " read back:");
		for (ParentOperationBranch branch : readBack.getParentOperationBranches().values()) {
			for (BehaviorDescriptor descriptor : branch.getBehaviorDescriptors().values()) {
				System.out.println("  under " + branch.getParentOperation().getOperationName() + ": "
						+ descriptor.getClass().getSimpleName() + " " + describe(descriptor) + ", invocations "
						+ descriptor.getBranchMetrics().getInvocationCount());
			}
		}

		// The distribution receives its values in event-time order.
		responseTimes.sort(new TimeValue.TimeValueComparator());
		MeasurementResult result = new MeasurementResult();
		result.addDistributions(Metric.MEASUREMENT_RESPONSETIME,
				List.of(new ResponseTimeDistribution("checkout", "checkout", Metric.MEASUREMENT_RESPONSETIME, responseTimes)));
		// aggregate returns a new result. Its first response time distribution is read back, and
		// each value is printed with the amount it stands for.
		AbstractPerformanceEvaluationResult aggregated = result.aggregate();
		Distribution distribution = aggregated.getDistributions(Metric.MEASUREMENT_RESPONSETIME).get(0);
		for (TimeValue value : distribution.getValues()) {
			System.out.println("  second " + value.getEventTime() + ": mean response time " + value.getValue()
					+ " over " + value.getAmount() + " invocations");
		}
		System.out.println("  response time mean " + distribution.getStatistics().getMean() + ", median "
				+ distribution.getStatistics().getMedian());
		manager.close();
	}

	/**
	 * The demands are fixed at 10, 5 and 64, so only the operation and the parent vary between
	 * sub-calls.
	 */
	private static ComponentInvocation invocation(OperationIdentifier operation, OperationIdentifier parent, long timestamp) {
		return new ComponentInvocation(operation, parent, timestamp, 10, 5, 64);
	}

	/**
	 * For an internal descriptor, each top-level call is cast to a composite, and the first inner
	 * call names the operation; any other call type throws ClassCastException. The printed map
	 * goes from calls per invocation to the number of invocations, for example {2=1, 1=1}.
	 */
	private static String describe(BehaviorDescriptor descriptor) {
		if (descriptor instanceof ExternalSystemBehaviorDescriptor) {
			return ((ExternalSystemBehaviorDescriptor) descriptor).getExternalSystemURL();
		}
		List<String> calls = new ArrayList<>();
		for (ExternalOperationCall loop : ((InternalSystemBehaviorDescriptor) descriptor).getExternalOperationCalls()
				.getExternalOperationCalls()) {
			ExternalOperationCall call = ((CompositeExternalOperationCall) loop).getExternalOperationCalls().get(0);
			calls.add(call.getOperationIdentifier().getOperationName() + " (loop count=occurrences "
					+ loop.getOperationCallLoopCounts() + ")");
		}
		return "calls " + String.join(", ", calls);
	}

	/**
	 * Saves branch rows with their loop counts and resource demands, which take the row's key; the
	 * demands keep their own timestamps.
	 */
	public static void save(ModelMapper mapper, List<BranchDataEntity> rows, UUID datascope, UUID datasourceId) {
		for (BranchDataEntity row : rows) {
			row.setDatascope(datascope);
			row.setDatasourceId(datasourceId);
			List<LoopCountEntity> loops = row.getLoops();
			// The row's loop list is detached and handed back through addLoopCounts. External rows
			// come with null loops, as the behaviour test shows, which is why the list is checked
			// for null before the loops are saved.
			row.setLoops(null);
			row.addLoopCounts(loops);
			// The branch row is saved first, and then its loop counts and demands, which repeat
			// its key columns.
			mapper.branchDataDAO().save(row);
			if (row.getLoops() != null) {
				row.getLoops().forEach(mapper.loopCountDAO()::save);
			}
			for (ResourceDemandVectorEntity demand : row.getResourceDemands()) {
				// Each demand copies the row's datascope, datasource, agent, shard, operation
				// hashes and descriptor hash, so load can find it by the same key values. Each
				// save also gets a new random id.
				demand.setDatascope(datascope);
				demand.setDatasourceId(datasourceId);
				demand.setAgentname(row.getAgentname());
				demand.setShard(row.getShard());
				demand.setOperationHashcode(row.getOperationHashcode());
				demand.setParentOperationHashcode(row.getParentOperationHashcode());
				demand.setBehaviorDescriptorHashcode(row.getBehaviorDescriptorHashcode());
				demand.setId(UUID.randomUUID());
				mapper.resourceDemandVectorDAO().save(demand);
			}
		}
	}

	/**
	 * Reads the branch rows of one shard in the inclusive time range, each with its loop counts and
	 * the resource demands from its timestamp up to endTime.
	 */
	public static List<BranchDataEntity> load(ModelMapper mapper, UUID datascope, UUID datasourceId, String agent,
			long shard, long startTime, long endTime) {
		// The DAO takes shard before datasourceId, unlike this method's parameter order.
		List<BranchDataEntity> rows = mapper.branchDataDAO().findByTime(datascope, shard, datasourceId, agent, startTime, endTime).all();
		for (BranchDataEntity row : rows) {
			List<LoopCountEntity> loops = new ArrayList<>();
			// Loop counts are fetched only for the row's own timestamp, up to one unit later. They
			// are then narrowed to this row's descriptor, because other descriptors of the same
			// operation and parent can fall in that range.
			for (LoopCountEntity loop : mapper.loopCountDAO().findLoopCountsForBranchDataEntity(datascope, datasourceId,
					agent, shard, row.getOperationHashcode(), row.getParentOperationHashcode(), row.getTimestamp(),
					row.getTimestamp() + 1)) {
				if (loop.getBehaviorDescriptorHashcode() == row.getBehaviorDescriptorHashcode()) {
					loops.add(loop);
				}
			}
			row.setLoops(loops);
			List<ResourceDemandVectorEntity> demands = new ArrayList<>();
			// Demands are fetched from the row's timestamp up to endTime + 1, so demands later
			// than the row's own timestamp, such as those merged from later invocations, are still
			// attached. They are then narrowed to this row's descriptor.
			for (ResourceDemandVectorEntity demand : mapper.resourceDemandVectorDAO().findResourceDemandVectorsForBranchDataEntity(
					datascope, datasourceId, agent, shard, row.getOperationHashcode(), row.getParentOperationHashcode(),
					row.getTimestamp(), endTime + 1)) {
				if (demand.getBehaviorDescriptorHashcode() == row.getBehaviorDescriptorHashcode()) {
					demands.add(demand);
				}
			}
			row.setResourceDemands(demands);
		}
		return rows;
	}
}
