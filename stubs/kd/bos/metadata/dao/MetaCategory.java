// Stand-in for the host platform's metadata category (only the form category is called).
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
