/*
 * Generic data-access contract for an entity type T keyed by a serializable id PK. It covers
 * saving, lookup, locking, update, merge, delete, counting and paged listing. The lookup methods
 * are declared nullable, and the list methods are declared never to return null.
 */
package net.ixrirex.geotagger.storage.dao;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface BaseDao<T, PK extends Serializable> {

    void persist(T entity);

    @NotNull
    PK save(T entity);

    @Nullable
    T get(PK id);

    @Nullable
    T getLocked(PK id);

    @Nullable
    T getDetailed(PK id);

    void delete(T entity);

    void update(T entity);

    void merge(T entity);

    long countAll();

    @NotNull
    List<T> listAll();

    @NotNull
    List<T> list(int firstResult, int maxResults);

    @NotNull
    List<T> list(List<PK> ids);

    void flush();

}
