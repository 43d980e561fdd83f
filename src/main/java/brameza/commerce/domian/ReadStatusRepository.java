/*
 * Records for each news id whether that item is still unread.
 */
package brameza.commerce.domian;

/**
 * 新闻已读状态：按新闻编号记录是否未读
 */
public interface ReadStatusRepository {

    boolean isUnread(String id);

    void setUnread(String id, boolean unread);
}
