// Stand-in for the HR framework's validator base; the framework's own checks are not part of
// the stand-in, so validate() adds nothing.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
