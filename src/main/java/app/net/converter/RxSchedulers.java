package app.net.converter;

/**
 * RxJava线程切换工具类
 */
public class RxSchedulers {
    /**
     * Returns a transformer that applies the same three scheduler calls to any stream it is
     * composed onto.
     */
    public static <T> rx.b_2.c_2<T, T> applySchedulers() {
        return new rx.b_2.c_2() {
            public rx.b_2<T> transform(rx.b_2<T> upstream) {
                return upstream
                        .b(rx.e.a_2.a())
                        .c(rx.e.a_2.a())
                        .a(rx.a.b.a_2.a());
            }

            @Override
            public Object call(Object o) {
                // Untyped entry point; the argument must be an rx.b_2 or the cast throws.
                return transform((rx.b_2) o);
            }
        };
    }
}
