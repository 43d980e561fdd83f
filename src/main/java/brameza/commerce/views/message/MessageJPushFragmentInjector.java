/*
 * Assigns a repository and a cache helper straight into a fragment's package-visible fields; each
 * call overwrites the earlier value.
 */
package brameza.commerce.views.message;

import com.brameza.xuepay.data.Repository;
import com.brameza.xuepay.util.CacheHelper;

public final class MessageJPushFragmentInjector {

    public static void injectRepository(MessageJPushFragment target, Repository repository) {
        target.repository = repository;
    }

    public static void injectUserInfo(MessageJPushFragment target, CacheHelper userInfo) {
        target.userInfo = userInfo;
    }
}
