package brameza.commerce.views;

/**
 * 身份证拍照 (核验入口): 与 IDCardBaiduActivity 同一界面、同一流程, 由 IDCardVerificationActivityBinding 绑定
 */
public class IDCardVerificationActivity extends IDCardBaiduActivity {
}
