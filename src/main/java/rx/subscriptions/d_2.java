package rx.subscriptions;

import rx.internal.subscriptions.SequentialSubscription;
import rx.Subscription;

public final class d_2 implements Subscription {

    /**
     * Every method delegates to this one holder, which is created with the instance and never
     * replaced.
     */
    final SequentialSubscription state = new SequentialSubscription();

    @Override
    public boolean isUnsubscribed() {
        return state.isUnsubscribed();
    }

    /**
     * 取消订阅，包括底层订阅
     * Unsubscribes the current subscription set via
     * {@link #set(Subscription)}.
     */
    @Override
    public void unsubscribe() {
        state.unsubscribe();
    }

    /**
     * 设置底层订阅
     *
     * @param s the new Subscription
     * @throws IllegalArgumentException if {@code s} is null
     */
    public void set(final Subscription s) {
        // Null is rejected here, so update only ever receives a non-null subscription from this
        // class.
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        state.update(s);
    }

    /**
     * 获取订阅
     * @return the current Subscription
     */
    public Subscription get() {
        return state.current();
    }
}
