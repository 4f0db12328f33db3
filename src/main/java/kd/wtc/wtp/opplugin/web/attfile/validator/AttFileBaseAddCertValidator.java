/*
 * Checks whether the attendance files being added may occupy license certificates, and reserves
 * them in the same call through a "validate and apply" control. The ids that need a certificate
 * are worked out from the files and deduplicated into a set before going to the certificate
 * service. Its result either blocks every file with a fatal error or only carries a notice. Any
 * message is appended to the StringBuilder passed in by the caller, so the caller still has the
 * text after validation ends.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;

/**
 * 考勤档案,增员证书占用校验
 */
public class AttFileBaseAddCertValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(AttFileBaseAddCertValidator.class);

    /**
     * Shared with the caller; this class only appends to it and never clears it.
     */
    StringBuilder sbOfCertMsg;

    public AttFileBaseAddCertValidator(StringBuilder sbOfCertMsg) {
        this.sbOfCertMsg = sbOfCertMsg;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        LOG.info("AttFileBaseAddCertValidator size:{}", dataEntities.length);
        List<DynamicObject> files = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        List<Long> needAddCert = AttFileCertService.getAddCertDealId(files);
        //校验并预占证书
        Map<String, Object> checkMap = CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(needAddCert), CertControlType.VALIDATORANDAPPLYCHECK);
        LOG.info("AttFileBaseAddCertValidator needAddCert:{} checkMap:{}", needAddCert.size(), checkMap);
        Map<String, String> msg = ((Map<String, String>) checkMap.get("msg"));
        // When forbidden, every file in the batch fails, not only the ones that need a
        // certificate.
        if (Boolean.TRUE.equals(checkMap.get(CertService.FORBIDDEN))) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                this.addFatalErrorMessage(dataEntity, msg.get("message"));
            }
            this.sbOfCertMsg.append(msg.get("message"));
        } else if (HRStringUtils.equals(msg.get(CertService.SHOW_MESSAGE), Boolean.TRUE.toString())) {
            this.sbOfCertMsg.append(msg.get("message"));
        }
    }
}
