package app.base;

/**
 * 模型的基类
 */

public interface BaseModel {

}
