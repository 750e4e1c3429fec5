package de.syvevex.commons.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Select;

/**
 * Mapper DAO for the sharding table, whose primary key begins with keyspace_name.
 */
@Dao
public interface ShardingDAO extends BaseDAO<ShardingEntity> {
	/**
	 * Selects based on keyspace
	 * 
	 * @param keyspaceName
	 * @return All entities with the desired keyspace
	 */
	@Select
	public PagingIterable<ShardingEntity> findByKeyspaceName(String keyspaceName);
}
