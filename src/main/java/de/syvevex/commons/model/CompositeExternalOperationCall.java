package de.syvevex.commons.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents an ExternalOperationCall that can be composed of multiple other
 * external operation calls.
 */
public class CompositeExternalOperationCall extends ExternalOperationCall {

	private static final long serialVersionUID = 5390109939261796141L;
	
	private List<ExternalOperationCall>	externalOperationCalls = new ArrayList<>();
	
	public CompositeExternalOperationCall() {
		super();
	}
	
	public CompositeExternalOperationCall(List<ExternalOperationCall> externalOperationCalls) {
		super();
		this.externalOperationCalls = externalOperationCalls;
	}
	
	/**
	 * Copy constructor. The contained external operation calls are copied as well.
	 */
	public CompositeExternalOperationCall(CompositeExternalOperationCall existingCall) {
		super(existingCall);
		
		// Each contained call is copied through fromExistingCall, so changes to the copy do not
		// reach the original's contained calls.
		if(existingCall.externalOperationCalls != null) {
			for(ExternalOperationCall externalOperationCall : existingCall.externalOperationCalls) {
				externalOperationCalls.add(ExternalOperationCall.fromExistingCall(externalOperationCall));
			}
		}
				
	}

	public List<ExternalOperationCall> getExternalOperationCalls() {
		return externalOperationCalls;
	}
	
	/**
	 * Add an external operation call to the end of this CompositeExternalOperationCall's 
	 * external operation calls.
	 * 
	 * @param externalOperationCall the call to add
	 */
	public void add(ExternalOperationCall externalOperationCall) {
		externalOperationCalls.add(externalOperationCall);
	}

	@Override
	public void resetOperationCallLoopCounts() {
		super.resetOperationCallLoopCounts();
		
		if(externalOperationCalls != null && !externalOperationCalls.isEmpty()) {
			for(ExternalOperationCall externalCall : externalOperationCalls) {
				externalCall.resetOperationCallLoopCounts();
			}
		}
	}

	/**
	 * Merges the given call into this CompositeExternalOperationCall.
	 * 
	 * The contained calls are merged pairwise, assuming both lists hold the
	 * external operation calls in the same order.
	 */
	@Override
	public void merge(ExternalOperationCall call) {
		super.merge(call);
		// The given call must itself be a composite, or this cast throws.
		CompositeExternalOperationCall compositeCall = (CompositeExternalOperationCall) call;
		
		Iterator<ExternalOperationCall> baseIterator = externalOperationCalls.iterator();
		Iterator<ExternalOperationCall> newIterator = compositeCall.externalOperationCalls.iterator();
		
		// Pairs are walked by position; if the other list is shorter, next() throws, and extra
		// entries in the other list are ignored.
		while(baseIterator.hasNext()) {
			ExternalOperationCall baseCall = baseIterator.next(); 
			ExternalOperationCall newCall = newIterator.next();
			baseCall.merge(newCall);
		}
	}
	
	/**
	 * Combine all loop counts of the contained composite external operation calls 
	 * into loop count entities.
	 */
	protected List<LoopCountEntity> flattenLoops() {		
		
		List<LoopCountEntity>	loops = new ArrayList<>();
		
		if(externalOperationCalls == null || externalOperationCalls.isEmpty()) {
			return loops;
		}
		
		for(ExternalOperationCall externalOperationCall : externalOperationCalls) {
			
			// Only nested composite calls contribute loop counts; plain calls are skipped.
			if(!(externalOperationCall instanceof CompositeExternalOperationCall)) {
				continue;
			}
			
			for(Map.Entry<Integer, Long> entry : externalOperationCall.operationCallLoopCounts.entrySet()) {
				
				LoopCountEntity loopCount = new LoopCountEntity();
				loopCount.setLoopcount(entry.getKey());
				loopCount.setOccurrences(entry.getValue());
				// Each entity is tagged with the call's hash code so that expandLoops can find the
				// matching call again by comparing hash codes.
				loopCount.setLoopedExternalOperationCallHash(externalOperationCall.hashCode());
			
				loops.add(loopCount);
			}	
		}
	
		return loops;
	}
	
	/**
	 * Adds the given loop counts to the matching contained composite external
	 * operation calls.
	 * 
	 * @param flattenedLoops the list to read from
	 */
	protected void expandLoops(List<LoopCountEntity> flattenedLoops) {
		
		if(flattenedLoops == null || flattenedLoops.isEmpty() ||
				externalOperationCalls == null || externalOperationCalls.isEmpty()) {
			return;
		}
		
		for(LoopCountEntity loopCount : flattenedLoops) {
			
			for(ExternalOperationCall externalOperationCall : externalOperationCalls) {
				
				// Matching is by hash code, so two nested composites with equal lists both receive
				// the same counts.
				if(	!(externalOperationCall instanceof CompositeExternalOperationCall) ||
						externalOperationCall.hashCode() != loopCount.getLoopedExternalOperationCallHash()) {
					continue;
				}
			
				Map<Integer, Long> operationCallLoopCounts = externalOperationCall.getOperationCallLoopCounts();
				
				// Occurrences are added to an existing count. For example, a stored count of 3 for
				// loop count 2, plus 4 from the entity, gives 7.
				if(operationCallLoopCounts.containsKey(loopCount.getLoopcount())) {					
					operationCallLoopCounts.put(
							loopCount.getLoopcount(), 
							operationCallLoopCounts.get(loopCount.getLoopcount()) + loopCount.getOccurrences()
							);	
				} else {
					operationCallLoopCounts.put(loopCount.getLoopcount(), loopCount.getOccurrences());
				}			
			}				
		}		
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof CompositeExternalOperationCall) {
			CompositeExternalOperationCall call = (CompositeExternalOperationCall) obj;
			
			// A composite whose list is null never equals anything other than itself.
			if(this.externalOperationCalls != null) {
				return this.externalOperationCalls.equals(call.externalOperationCalls);	
			} else {
				return false;
			}
		} else {
			return false;
		}			
	}

	@Override
	public int hashCode() {
		// Depends only on the contained list, so changing the list changes the hash and any
		// loop-count link built from it.
		return externalOperationCalls.hashCode();
	}	
}
