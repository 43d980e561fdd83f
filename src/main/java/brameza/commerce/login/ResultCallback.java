package brameza.commerce.login;

/**
 * 通用结果回调：requestCode 请求编号，result 0 成功 / 其他失败，obj 结果数据或错误信息
 */
public interface ResultCallback {
    void onResult(int requestCode, int result, Object obj);
}
