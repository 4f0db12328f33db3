/*
 * Holds one shared data access helper for accumulated quota line details (wtp_qtlinedetail). The
 * class has no methods and cannot be instantiated; the line detail operation saves through it.
 */
package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * &#064;description  假期类别累计明细数据访问
 */
public final class QTLineDetailDBService {

    /** 假期类别累计明细 */
    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    private QTLineDetailDBService() {
    }
}
