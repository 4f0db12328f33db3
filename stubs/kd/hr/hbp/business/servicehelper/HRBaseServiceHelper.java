// Stand-in for the HR framework's data service of one entity, working on the in-memory store.
// The select-field lists are accepted and ignored: rows come back whole.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.rows(entityName).stream().filter(row -> QFilter.testAll(filters, row)).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = loadDynamicObjectArray(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadOne(String selectFields, QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.load(entityName, pk);
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.save(entityName, row);
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    /** Writes a stored row; a row that is not stored finds nothing to update and fails. */
    public void updateOne(DynamicObject row) {
        if (DataStore.load(entityName, row.getPkValue()) == null) {
            throw new KDBizException(ResManager.loadKDString("更新的数据不存在：%s，%s", "HRBaseServiceHelper_0", "bos-stand-in",
                    entityName, row.getPkValue()));
        }
        DataStore.save(entityName, row);
    }

    public void updateDatas(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(this::updateOne);
    }

    public void update(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(this::updateOne);
    }

    public Object[] save(DynamicObject[] rows) {
        return Arrays.stream(rows).map(this::saveOne).toArray();
    }

    public void deleteByFilter(QFilter[] filters) {
        Arrays.stream(loadDynamicObjectArray(filters)).forEach(row -> DataStore.delete(entityName, row.getPkValue()));
    }
}
