package de.syvevex.commons.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.mapper.annotations.Delete;
import com.datastax.oss.driver.api.mapper.annotations.GetEntity;
import com.datastax.oss.driver.api.mapper.annotations.Insert;

/**
 * Generic mapper DAO contract; the Cassandra driver mapper generates the implementations of these
 * annotated methods.
 */
public interface BaseDAO<T> {
	/**
	 * Saves an entity using a insert query.
	 *
	 * @param entity the entity to save.
	 */
	@Insert
	void save(T entity);

	/**
	 * Deletes an entity.
	 *
	 * @param entity the entity to delete.
	 */
	@Delete
	void delete(T entity);

	/**
	 * Converts a single row into an entity without running a query.
	 */
	@GetEntity
	T map(Row row);

	/**
	 * Converts a whole result set lazily, page by page, into entities.
	 */
	@GetEntity
	PagingIterable<T> map(ResultSet resultSet);
}
