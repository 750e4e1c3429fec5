/*
 * Checks how a composite external operation call is copied, merged, and flattened then expanded.
 * Each composite has two children, and each child is a single-operation loop with one loop count
 * seen once. The copy test changes the copy's nested counts and child list, then checks that the
 * original is unchanged. The last test must merge, flatten, copy, reset and expand in that order
 * to show that the flattened entities rebuild the merged counts.
 */
package de.syvevex.commons.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CompositeExternalOperationCallTest {

	/**
	 * All operations share one component, so calls differ only by name.
	 */
	private static OperationIdentifier operation(String name) {
		return new OperationIdentifier(new ComponentIdentifier("agent", "shop", "servlet"), name);
	}

	/** A looped call of the operation with the given loop count occurring once. */
	private static CompositeExternalOperationCall loop(String name, int loopCount) {
		CompositeExternalOperationCall loop = new CompositeExternalOperationCall();
		loop.add(new ExternalOperationCall(operation(name)));
		loop.getOperationCallLoopCounts().put(loopCount, 1L);
		return loop;
	}

	private static CompositeExternalOperationCall branch(int loopCountA, int loopCountB) {
		// The children go into a mutable ArrayList because a bare List.of would reject later
		// additions.
		return new CompositeExternalOperationCall(new java.util.ArrayList<>(List.of(loop("a", loopCountA), loop("b", loopCountB))));
	}

	@Test
	void copyIsIndependentOfItsOriginal() {
		CompositeExternalOperationCall original = branch(2, 3);
		CompositeExternalOperationCall copy = (CompositeExternalOperationCall) ExternalOperationCall.fromExistingCall(original);
		assertEquals(original, copy);

		copy.getExternalOperationCalls().get(0).getOperationCallLoopCounts().put(2, 5L);
		copy.add(loop("c", 1));
		// Child a of the original still maps loop count 2 to one occurrence and still has two
		// siblings. So the copy shares neither its count maps nor its child list with the
		// original.
		assertEquals(Map.of(2, 1L), original.getExternalOperationCalls().get(0).getOperationCallLoopCounts());
		assertEquals(2, original.getExternalOperationCalls().size());
	}

	@Test
	void mergeAddsLoopCountsPairwise() {
		CompositeExternalOperationCall base = branch(2, 3);
		// Counts are added per child position. Child a combines {2:1} with {2:1} into {2:2}. Child
		// b keeps {3:1} and {4:1} side by side because the keys differ.
		base.merge(branch(2, 4));
		assertEquals(Map.of(2, 2L), base.getExternalOperationCalls().get(0).getOperationCallLoopCounts());
		assertEquals(Map.of(3, 1L, 4, 1L), base.getExternalOperationCalls().get(1).getOperationCallLoopCounts());
	}

	@Test
	void flattenThenExpandRestoresTheLoopCounts() {
		CompositeExternalOperationCall original = branch(2, 3);
		original.merge(branch(5, 3));
		// After the merge, child a holds {2:1, 5:1} and child b holds {3:2}. That makes three
		// loop-count pairs, so three entities.
		List<LoopCountEntity> loops = original.flattenLoops();
		assertEquals(3, loops.size());

		CompositeExternalOperationCall restored = (CompositeExternalOperationCall) ExternalOperationCall.fromExistingCall(original);
		// The reset must empty the copy's counts first; otherwise the expand below would add onto
		// the existing counts, not rebuild them.
		restored.resetOperationCallLoopCounts();
		assertTrue(restored.getExternalOperationCalls().get(0).getOperationCallLoopCounts().isEmpty());
		assertTrue(restored.getExternalOperationCalls().get(1).getOperationCallLoopCounts().isEmpty());

		restored.expandLoops(loops);
		for (int i = 0; i < 2; i++) {
			assertEquals(original.getExternalOperationCalls().get(i).getOperationCallLoopCounts(),
					restored.getExternalOperationCalls().get(i).getOperationCallLoopCounts());
		}
	}
}
