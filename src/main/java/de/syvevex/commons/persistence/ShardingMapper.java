package de.syvevex.commons.persistence;

import com.datastax.oss.driver.api.mapper.annotations.DaoFactory;
import com.datastax.oss.driver.api.mapper.annotations.Mapper;

/**
 * Creates the sharding DAO; {@link CassandraSessionManager} builds it with
 * {@code new ShardingMapperBuilder(session).build()}.
 */
@Mapper
public interface ShardingMapper {

	/**
	 * Gives the DAO bound to this mapper's session.
	 */
	@DaoFactory
	ShardingDAO shardingDAO();
}
