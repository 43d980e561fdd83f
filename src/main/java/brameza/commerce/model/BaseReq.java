package brameza.commerce.model;

/**
 * 请求参数基类：子类的公共字段即请求的表单字段
 */
public class BaseReq {
}
