/*
 * Provides one reusable Transformer, meant to be applied with compose, that subscribes and
 * unsubscribes on the IO scheduler and delivers results on the Android main thread.
 */
package app.net.converter;

/**
 * RxJava线程切换工具类
 */
public class RxSchedulers {
    public static <T> rx.Observable.Transformer<T, T> applySchedulers() {
        return new rx.Observable.Transformer() {
            public rx.Observable<T> transform(rx.Observable<T> upstream) {
                // The upstream work and its teardown run off the main thread, while subscriber
                // callbacks run on the main thread.
                return upstream
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }

            @Override
            public Object call(Object o) {
                // Untyped entry point; the argument must be an rx.Observable or the cast throws.
                return transform((rx.Observable) o);
            }
        };
    }
}
