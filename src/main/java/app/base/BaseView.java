package app.base;

/**
 * 视图的基类
 */

public interface BaseView {

}
