// Stand-in for the sibling base-services application's schedule configuration constants; the
// callers use none of its members.
package kd.wtc.wtbs.common.constants;

public interface ScheduleConfigConst {
}
