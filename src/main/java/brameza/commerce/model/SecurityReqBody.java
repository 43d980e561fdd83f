package brameza.commerce.model;

/**
 * 安全请求体：其公共字段随请求参数一起发送
 */
public class SecurityReqBody {
}
