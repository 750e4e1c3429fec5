/*
 * Lists the DAO factories that the driver's mapper processor implements. Each factory method
 * returns a DAO bound to the session given to the generated builder. Example takes the branch
 * data, loop count and resource demand DAOs from it to save and load rows.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.mapper.annotations.DaoFactory;
import com.datastax.oss.driver.api.mapper.annotations.Mapper;

/**
 * Creates the DAOs of the behaviour model; build it with
 * {@code new ModelMapperBuilder(session).build()}.
 */
@Mapper
public interface ModelMapper {

	@DaoFactory
	BranchDataDAO branchDataDAO();

	@DaoFactory
	BranchDataByOperationDAO branchDataByOperationDAO();

	@DaoFactory
	LoopCountDAO loopCountDAO();

	@DaoFactory
	ResourceDemandVectorDAO resourceDemandVectorDAO();

	@DaoFactory
	DistinctOperationsDAO distinctOperationsDAO();

	@DaoFactory
	DistinctOperationsWithTimestampsDAO distinctOperationsWithTimestampsDAO();

	@DaoFactory
	OperationByShardsDAO operationByShardsDAO();
}
