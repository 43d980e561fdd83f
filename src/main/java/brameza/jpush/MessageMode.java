/*
 * Holds the title, text and extra string of a custom push message, filled in through the three
 * setters.
 */
package brameza.jpush;

/**
 * 推送自定义消息实体
 */
public class MessageMode {
    private String title;
    private String msg;
    private String extra;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
