// Stand-in for the host platform's operation message.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    String getTitle();

    int getDataEntityIndex();

    Object getPkValue();
}
