// Stand-in for the sibling base-services application's bill types (only the one called).
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    OVERTIMEBILL("加班单", "BillTypeEnum_0");

    private final String name;
    private final String key;

    BillTypeEnum(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, key, "wtc-wtbs-common");
    }
}
