/*
 * Stand-in for the host platform's row cache of an entity type. The in-memory store keeps no
 * cache, so there is nothing to drop.
 */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    public DataEntityCacheManager(IDataEntityType dataEntityType) {
    }

    public void removeByDt() {
    }
}
