// Stand-in for the sibling base-services application's rule-condition operators: the operator
// values that a condition's "operators" holds.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {
    IS_NULL("is null"),
    IS_NOT_NULL("is not null");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
