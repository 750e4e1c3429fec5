/*
 * Tests how ComponentOperationBehavior groups monitored invocations of checkout into branches by
 * parent operation. Within a branch, it groups them into descriptors by the calls made or by the
 * external URL. The helpers build behaviours whose sub-invocations all have checkout as their
 * parent, and each test merges several behaviours and inspects the branch map, which is keyed by
 * the parent's hash code. Other tests cover conversion to branch rows, a save and load round trip
 * through Example against the local Cassandra, time filtering, and the per-branch descriptor
 * limit.
 */
package de.syvevex.commons.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.example.Example;
import de.syvevex.commons.model.invocations.ComponentInvocation;
import de.syvevex.commons.model.invocations.ExternalSystemInvocation;
import de.syvevex.commons.model.persistence.ModelMapper;
import de.syvevex.commons.persistence.Sharding;
import de.syvevex.commons.persistence.ShardingTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ComponentOperationBehaviorTest {

	private static final ComponentIdentifier SHOP = new ComponentIdentifier("agent-1", "shop", "servlet");
	private static final OperationIdentifier CHECKOUT = operation("checkout");
	private static final OperationIdentifier REQUEST = operation("handleRequest");
	private static final OperationIdentifier A = operation("a");
	private static final OperationIdentifier B = operation("b");

	private static OperationIdentifier operation(String name) {
		return new OperationIdentifier(SHOP, name);
	}

	/** An invocation of checkout at the given time under the parent, calling the given operations in turn. */
	private static ComponentOperationBehavior behavior(long timestamp, OperationIdentifier parent, OperationIdentifier... calls) {
		List<ComponentInvocation> subInvocations = new ArrayList<>();
		for (OperationIdentifier call : calls) {
			subInvocations.add(new ComponentInvocation(call, CHECKOUT, timestamp, 1, 1, 1));
		}
		// The response time is timestamp + 5, so each invocation's response time is distinct; the
		// round-trip test compares them as sets.
		return new ComponentOperationBehavior(new ComponentInvocation(CHECKOUT, parent, timestamp, timestamp + 5, 50, 1024),
				subInvocations);
	}

	/**
	 * Every external invocation sits under REQUEST with no sub-calls, so distinct URLs become
	 * distinct descriptors in one branch.
	 */
	private static ComponentOperationBehavior external(long timestamp, String url) {
		return new ComponentOperationBehavior(new ExternalSystemInvocation(CHECKOUT, REQUEST, timestamp, 30, 3, 300, url), List.of());
	}

	private static Map<Integer, BehaviorDescriptor> descriptors(ComponentOperationBehavior behavior, OperationIdentifier parent) {
		// Branches are keyed by the parent's hashCode. This throws NullPointerException when the
		// parent is null or has no branch.
		return behavior.getParentOperationBranches().get(parent.hashCode()).getBehaviorDescriptors();
	}

	private static List<Map<Integer, Long>> loopCounts(BehaviorDescriptor descriptor) {
		// Each entry is one called operation's map from calls per invocation to the number of
		// invocations with that count.
		return ((InternalSystemBehaviorDescriptor) descriptor).getExternalOperationCalls().getExternalOperationCalls().stream()
				.map(ExternalOperationCall::getOperationCallLoopCounts).collect(Collectors.toList());
	}

	@Test
	void sameCallsUnderOneParentMergeIntoOneDescriptor() {
		ComponentOperationBehavior behavior = behavior(100, REQUEST, A, A, B);
		behavior.merge(behavior(200, REQUEST, A, B));

		assertEquals(1, behavior.getParentOperationBranches().size());
		Map<Integer, BehaviorDescriptor> descriptors = descriptors(behavior, REQUEST);
		assertEquals(1, descriptors.size());
		BehaviorDescriptor descriptor = descriptors.values().iterator().next();
		assertEquals(2, descriptor.getBranchMetrics().getInvocationCount());
		// Demands keep merge order: the first invocation's demand comes before the second's.
		assertEquals(List.of(100L, 200L), descriptor.getBranchMetrics().getResourceDemands().stream()
				.map(ResourceDemandVectorEntity::getTimestamp).collect(Collectors.toList()));
		// A, A, B and A, B differ only in how often A runs, so they share one descriptor. A's map
		// {2=1, 1=1} means one invocation called it twice and one once; B's map {1=2} means both
		// called it once.
		assertEquals(List.of(Map.of(2, 1L, 1, 1L), Map.of(1, 2L)), loopCounts(descriptor));
	}

	@Test
	void differentCallsOrParentsMakeSeparateBranches() {
		ComponentOperationBehavior behavior = behavior(100, REQUEST, A);
		behavior.merge(behavior(200, REQUEST, B));
		behavior.merge(behavior(300, operation("other"), A));
		behavior.merge(external(400, "http://localhost/pay"));
		// A null parent gives a third branch, beside REQUEST and other.
		behavior.merge(behavior(500, null, A));

		assertEquals(3, behavior.getParentOperationBranches().size());
		// REQUEST holds the A descriptor, the B descriptor and the external one.
		assertEquals(3, descriptors(behavior, REQUEST).size());
		// External descriptors are keyed by the hash code of the URL.
		BehaviorDescriptor externalDescriptor = descriptors(behavior, REQUEST).get("http://localhost/pay".hashCode());
		assertInstanceOf(ExternalSystemBehaviorDescriptor.class, externalDescriptor);
		assertEquals("http://localhost/pay", ((ExternalSystemBehaviorDescriptor) externalDescriptor).getExternalSystemURL());

		// the root call's rows keep no parent, whichever branch writes its rows after them
		List<BranchDataEntity> rows = new ArrayList<>();
		// Passing shard 0 explicitly keeps the rows independent of the Sharding configuration.
		behavior.toBranchTableEntities(rows, 0);
		assertEquals(5, rows.size());
		for (BranchDataEntity row : rows) {
			// The timestamps show which invocation a row came from: 500 is the root call, 300 is
			// the call under other, and the rest are under REQUEST.
			OperationIdentifier parent = row.getTimestamp() == 500 ? null : row.getTimestamp() == 300 ? operation("other") : REQUEST;
			assertEquals(parent, row.getParentOperation());
			// Objects.hashCode gives 0 for the null parent, so the root row's parent hash is 0.
			assertEquals(Objects.hashCode(parent), row.getParentOperationHashcode());
		}
	}

	@Test
	void toBranchTableEntitiesFillsEveryColumn() {
		ComponentOperationBehavior behavior = behavior(100, REQUEST, A, A, B);
		behavior.merge(external(150, "http://localhost/pay"));
		List<BranchDataEntity> rows = new ArrayList<>();
		behavior.toBranchTableEntities(rows, 42);

		assertEquals(2, rows.size());
		for (BranchDataEntity row : rows) {
			assertEquals(42, row.getShard());
			assertEquals("agent-1", row.getAgentname());
			assertEquals(CHECKOUT, row.getOperation());
			assertEquals(behavior.hashCode(), row.getOperationHashcode());
			assertEquals(REQUEST, row.getParentOperation());
			assertEquals(REQUEST.hashCode(), row.getParentOperationHashcode());
			// Each row here comes from a single invocation, so it carries exactly one demand, with
			// the row's timestamp.
			assertEquals(1, row.getResourceDemands().size());
			assertEquals(row.getTimestamp(), row.getResourceDemands().get(0).getTimestamp());
			BehaviorDescriptor descriptor = descriptors(behavior, REQUEST).get(row.getBehaviorDescriptorHashcode());
			if (descriptor instanceof ExternalSystemBehaviorDescriptor) {
				assertEquals(150, row.getTimestamp());
				assertEquals("http://localhost/pay", row.getExternalSystemURL());
				assertNull(row.getSerializedBranchCalls());
				assertNull(row.getLoops());
			} else {
				assertEquals(100, row.getTimestamp());
				assertNull(row.getExternalSystemURL());
				assertNotNull(row.getSerializedBranchCalls());
				// A is called twice and B once, so the loop count values are 2 and 1.
				assertEquals(Set.of(2, 1), row.getLoops().stream().map(LoopCountEntity::getLoopcount).collect(Collectors.toSet()));
				// Rebuilding from the internal row gives a descriptor equal to the original, so
				// the row holds enough to reconstruct it.
				assertEquals(descriptor, BehaviorDescriptor.fromBranchTableEntity(row));
			}
		}

		// With this configuration, both rows, at timestamps 100 and 150, land in shard 100.
		Sharding.init(List.of(ShardingTest.configuration("branchdata", 0, 100)));
		List<BranchDataEntity> shardedRows = new ArrayList<>();
		behavior.toBranchTableEntities(shardedRows);
		assertEquals(Set.of(100L), shardedRows.stream().map(BranchDataEntity::getShard).collect(Collectors.toSet()));
	}

	@Test
	void rowsSavedAndReadBackRebuildTheBehavior() {
		ComponentOperationBehavior behavior = behavior(100, REQUEST, A, A, B);
		behavior.merge(behavior(200, REQUEST, A, B));
		behavior.merge(behavior(300, operation("other"), B));
		behavior.merge(external(400, "http://localhost/pay"));
		List<BranchDataEntity> rows = new ArrayList<>();
		// All rows, at timestamps 100 to 400, go to shard 0, and the load window of 0 to 1000
		// covers them.
		behavior.toBranchTableEntities(rows, 0);

		// Needs the local Cassandra that LocalCassandra connects to.
		ModelMapper mapper = LocalCassandra.mapper();
		UUID datascope = UUID.randomUUID();
		UUID datasourceId = UUID.randomUUID();
		Example.save(mapper, rows, datascope, datasourceId);
		ComponentOperationBehavior rebuilt = null;
		// Folding the loaded rows through merge must reproduce the original behaviour.
		for (BranchDataEntity row : Example.load(mapper, datascope, datasourceId, "agent-1", 0, 0, 1000)) {
			ComponentOperationBehavior rowBehavior = new ComponentOperationBehavior(row);
			if (rebuilt == null) {
				rebuilt = rowBehavior;
			} else {
				rebuilt.merge(rowBehavior);
			}
		}

		assertEquals(behavior, rebuilt);
		// Beyond equality of the behaviours, the checks below compare branches, descriptors,
		// invocation counts, response times and loop counts one by one.
		assertEquals(behavior.getParentOperationBranches().keySet(), rebuilt.getParentOperationBranches().keySet());
		for (ParentOperationBranch branch : behavior.getParentOperationBranches().values()) {
			Map<Integer, BehaviorDescriptor> rebuiltDescriptors = descriptors(rebuilt, branch.getParentOperation());
			assertEquals(branch.getBehaviorDescriptors().keySet(), rebuiltDescriptors.keySet());
			for (BehaviorDescriptor descriptor : branch.getBehaviorDescriptors().values()) {
				BehaviorDescriptor rebuiltDescriptor = rebuiltDescriptors.get(descriptor.hashCode());
				assertEquals(descriptor, rebuiltDescriptor);
				assertEquals(descriptor.getBranchMetrics().getInvocationCount(), rebuiltDescriptor.getBranchMetrics().getInvocationCount());
				// Compared as sets, so the order in which load returns demands does not matter.
				assertEquals(descriptor.getBranchMetrics().getResourceDemands().stream().map(ResourceDemandVectorEntity::getResponseTime)
						.collect(Collectors.toSet()), rebuiltDescriptor.getBranchMetrics().getResourceDemands().stream()
						.map(ResourceDemandVectorEntity::getResponseTime).collect(Collectors.toSet()));
				if (descriptor instanceof InternalSystemBehaviorDescriptor) {
					assertEquals(loopCounts(descriptor), loopCounts(rebuiltDescriptor));
				}
			}
		}
	}

	@Test
	void filterDropsDemandsAndEmptyBranches() {
		ComponentOperationBehavior behavior = behavior(100, REQUEST, A);
		behavior.merge(behavior(200, REQUEST, A));
		behavior.merge(behavior(300, operation("other"), B));

		// The demand at 100 is dropped and the invocation count falls to 1. Both branches stay,
		// because each still has a demand.
		behavior.filter(150, true);
		BehaviorDescriptor descriptor = descriptors(behavior, REQUEST).values().iterator().next();
		assertEquals(List.of(200L), descriptor.getBranchMetrics().getResourceDemands().stream()
				.map(ResourceDemandVectorEntity::getTimestamp).collect(Collectors.toList()));
		assertEquals(1, descriptor.getBranchMetrics().getInvocationCount());
		assertEquals(2, behavior.getParentOperationBranches().size());

		// The other branch, whose only demand is at 300, goes, while REQUEST keeps its demand at
		// 200. Together with the call above, this shows that true keeps demands later than the
		// time, false keeps earlier ones, and a branch left without demands is removed.
		behavior.filter(250, false);
		assertEquals(Set.of(REQUEST.hashCode()), behavior.getParentOperationBranches().keySet());
		assertEquals(1, descriptor.getBranchMetrics().getResourceDemands().size());

		// No demand is later than 250, so every branch goes.
		behavior.filter(250, true);
		assertTrue(behavior.getParentOperationBranches().isEmpty());
	}

	@Test
	void enforceBranchLimitDropsTheLeastInvokedDescriptors() {
		ComponentOperationBehavior behavior = external(0, "http://localhost/0");
		// URLs 0 through BRANCH_LIMIT + 1 give BRANCH_LIMIT + 2 descriptors. Merging URL 0 again
		// gives it two invocations, so it ranks highest and must survive.
		for (int i = 1; i <= ParentOperationBranch.BRANCH_LIMIT + 1; i++) {
			behavior.merge(external(i, "http://localhost/" + i));
		}
		behavior.merge(external(0, "http://localhost/0"));

		// The two descriptors over the limit are dropped, and a second call finds nothing more to
		// drop.
		assertEquals(2, behavior.enforceBranchLimit());
		assertEquals(ParentOperationBranch.BRANCH_LIMIT, descriptors(behavior, REQUEST).size());
		assertNotNull(descriptors(behavior, REQUEST).get("http://localhost/0".hashCode()));
		assertEquals(0, behavior.enforceBranchLimit());

		// a descriptor without branch metrics ranks the same as any other
		descriptors(behavior, REQUEST).get("http://localhost/0".hashCode()).setBranchMetrics(null);
		// One more URL puts the branch one over the limit again, so exactly one descriptor is
		// dropped, without an exception from the null metrics.
		behavior.merge(external(200, "http://localhost/200"));
		assertEquals(1, behavior.enforceBranchLimit());
	}
}
