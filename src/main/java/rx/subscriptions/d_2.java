package rx.subscriptions;

import rx.internal.subscriptions.SequentialSubscription;
import rx.Subscription;

public final class d_2 implements Subscription {

    /**
     * Every method delegates to this one holder, which is created with the instance and never
     * replaced.
     */
    final SequentialSubscription a = new SequentialSubscription();

    @Override
    public boolean isUnsubscribed() {
        return a.isUnsubscribed();
    }

    /**
     * 取消订阅，包括底层订阅
     * Unsubscribes the current subscription set via
     * {@link #a(Subscription)}.
     */
    @Override
    public void unsubscribe() {
        a.unsubscribe();
    }

    /**
     * 设置底层订阅
     *
     * @param s the new Subscription
     * @throws IllegalArgumentException if {@code s} is null
     */
    public void a(final Subscription s) {
        // Null is rejected here, so update only ever receives a non-null subscription from this
        // class.
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        a.update(s);
    }

    /**
     * 获取订阅
     * @return the current Subscription
     */
    public Subscription a() {
        return a.current();
    }
}
