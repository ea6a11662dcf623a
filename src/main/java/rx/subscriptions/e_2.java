/*
 * Static factories for Subscription objects: an always-unsubscribed singleton, a Future wrapper,
 * and calls passed on to BooleanSubscription and CompositeSubscription.
 */
package rx.subscriptions;

import java.util.concurrent.Future;

import rx.Subscription;

/**
 * 创建{@link Subscription}的工厂方法
 */
public final class e_2 {

    // 已取消订阅的空订阅
    private static final Unsubscribed UNSUBSCRIBED = new Unsubscribed();

    /**
     * Throwing here means the class cannot be instantiated, even by reflection; callers use only
     * the static methods.
     */
    private e_2() {
        throw new IllegalStateException("No instances!");
    }

    public static Subscription empty() {
        return rx.subscriptions.BooleanSubscription.create();
    }

    /**
     * 返回一个已处于取消订阅状态的共享{@link Subscription}
     * @return 一个取消订阅时不做任何事的{@link Subscription}
     */
    public static Subscription unsubscribed() {
        // Each call returns the same stateless instance, so no new object is allocated per call.
        return UNSUBSCRIBED;
    }

    public static Subscription create(final rx.functions.Action0 unsubscribe) {
        return rx.subscriptions.BooleanSubscription.create(unsubscribe);
    }

    /**
     * 将给定的{@link java.util.concurrent.Future}包装成一个Subscription，
     * 取消订阅时以mayInterruptIfRunning为true取消该Future
     *
     * @param f 要包装的Future
     * @return 一个新的Subscription
     */
    public static Subscription from(Future<?> f) {
        return new FutureSubscription(f);
    }

    public static rx.subscriptions.CompositeSubscription from(Subscription... subscriptions) {
        return new rx.subscriptions.CompositeSubscription(subscriptions);
    }

    /**
     * 一个{@link Subscription}没有副作用，始终处于取消订阅状态
     */
    static final class Unsubscribed implements Subscription {
        @Override
        public void unsubscribe() {
            // 总是什么都不做
        }

        @Override
        public boolean isUnsubscribed() {
            return true;
        }

    }

    /**
     * 转换的Future到Subscription::unsubscribe
     * Converts Future to Subscription::unsubscribe (dropping the return value of Future)
     */
    static final class FutureSubscription implements Subscription {
        final Future<?> f;

        public FutureSubscription(Future<?> f) {
            this.f = f;
        }

        @Override
        public void unsubscribe() {
            // Passing true lets a running task be interrupted; the boolean result of cancel is
            // dropped.
            f.cancel(true);
        }

        @Override
        public boolean isUnsubscribed() {
            // This follows the Future, not the call to unsubscribe: if the Future had already
            // completed normally, cancel fails and this still returns false.
            return f.isCancelled();
        }
    }
}
