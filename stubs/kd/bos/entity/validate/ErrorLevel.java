// Stand-in for the host platform's message levels; Warning does not fail an entity.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
