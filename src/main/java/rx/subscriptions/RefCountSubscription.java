package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * 当自身和所有由 {@link #get()} 获得的子订阅都已取消订阅时，才取消底层订阅。一旦自身已取消订阅，就无法再获得有效的子订阅。
 * Represents a Subscription that is unsubscribed when all of the Subscriptions returned by {@link #get()} are unsubscribed, no further Subscription can be
 * obtained once this Subscription has been unsubscribed.
 */
public final class RefCountSubscription implements Subscription {

	/**
	 * 需要原子更新的状态
	 * State that need to be guarded.
	 */
	final AtomicReference<State> state = new AtomicReference<State>(EMPTY_STATE);

	/**
	 * 被包装的底层订阅
	 * The wrapped underlying Subscription.
	 */
	private final Subscription actual;

	/**
	 * 创建一个包装给定订阅的{@link RefCountSubscription}。
	 * Creates a {@link RefCountSubscription} that is wrapping the given subscription.
	 *
	 * @param s
	 *            Subscription to wrap, cannot be null.
	 * @throws IllegalArgumentException
	 *             if {@code s} is null.
	 */
	public RefCountSubscription(Subscription s) {
		if (s == null) {
			throw new IllegalArgumentException("s");
		}
		this.actual = s;
	}

	/**
	 * 获得一个由当前{@code RefCountSubscription}管理的新{@link Subscription}。
	 * 如果当前{@code RefCountSubscription}已取消订阅，则返回一个已处于取消订阅状态的Subscription。
	 * Returns a new {@link Subscription} that is managed by this {@code RefCountSubscription}.
	 *
	 * If this {@code RefCountSubscription} is unsubscribed, this method will return
	 * a Subscription instance that is in a unsubscribed state.
	 *
	 * @return a new Subscription that represents a child of this Subscription for the
	 *         purposes of reference counting.
	 */
	public Subscription get() {

		// The loop retries until the compare-and-set succeeds. A racing unsubscribe either lands
		// first, so this call sees the flag and takes no count, or lands after and keeps the
		// incremented count.
		AtomicReference<State> localState = state;
		for (;;) {
			State oldState = localState.get();
			// Once unsubscribed, no child is counted. The returned subscription is already
			// unsubscribed, so unsubscribing it never calls unsubscribeAChild().
			if (oldState.isUnsubscribed) {
				return e_2.unsubscribed();
			}
			State newState = oldState.addChild();
			if (localState.compareAndSet(oldState, newState)) {
				break;
			}
		}
		// The count was raised before the child exists. Each child gives it back exactly once,
		// through its first unsubscribe.
		return new InnerSubscription(this);
	}

	/**
	 * 当前{@code RefCountSubscription}是否已取消订阅
	 * Returns true if this {@code RefCountSubscription} has been unsubscribed.
	 *
	 * @return true if this Subscription has been unsubscribed.
	 */
	@Override
	public boolean isUnsubscribed() {
		return state.get().isUnsubscribed;
	}

	/**
	 * 标记当前{@code RefCountSubscription}已取消订阅；若已没有未取消的子订阅，同时取消底层订阅
	 */
	@Override
	public void unsubscribe() {
		AtomicReference<State> localState = state;
		for (;;) {
			State oldState = localState.get();
			if (oldState.isUnsubscribed) {
				return;
			}
			// The child count is carried over. The underlying subscription is released now only if
			// it is already 0.
			State newState = oldState.unsubscribe();
			if (localState.compareAndSet(oldState, newState)) {
				// 原子更新成功后再执行副作用
				// Perform side effects after the atomic update
				unsubscribeActualIfApplicable(newState);
				break;
			}
		}
	}

	/**
	 * 释放底层订阅，如果当前状态定义了
	 * Unsubscribe from the underlying Subscription if defined by the current state.
	 * @param state the state.
	 */
	private void unsubscribeActualIfApplicable(State state) {
		// Both parts are required. With the flag set and 2 children alive, nothing is released
		// until the second child unsubscribes and the count reaches 0. After the flag is set the
		// count only falls, so exactly one successful update reaches this state and actual is
		// unsubscribed once.
		if (state.isUnsubscribed && state.children == 0) {
			actual.unsubscribe();
		}
	}

	/**
	 * 递减计数值，如果这个 {@link RefCountSubscription}已取消订阅且计数为0，则取消底层订阅
	 * Decrement the count value and unsubscribe the underlying subscription if this
	 * {@link RefCountSubscription} is unsubscribed and the count reaches 0.
	 */
	void unsubscribeAChild() {
		AtomicReference<State> localState = state;
		for (;;) {
			State oldState = localState.get();
			// There is no floor at zero. Each increment from get() must be matched by exactly one
			// call here, which InnerSubscription ensures with its 0→1 switch.
			State newState = oldState.removeChild();
			if (localState.compareAndSet(oldState, newState)) {
				// 原子更新成功后再执行副作用
				// Perform side effects after the atomic update
				unsubscribeActualIfApplicable(newState);
				break;
			}
		}
	}

	/**
	 * This is the shared starting state: not unsubscribed, no children. State is immutable, so every
	 * instance can begin from this one object.
	 */
	static final State EMPTY_STATE = new State(false, 0);

	/**
	 * 不可变的状态：是否已取消订阅以及子订阅的数量
	 * Immutable state: the unsubscribed flag and the number of child subscriptions.
	 */
	static final class State {
		final boolean isUnsubscribed;
		final int children;

		State(boolean u, int c) {
			this.isUnsubscribed = u;
			this.children = c;
		}

		// 计数加一
		State addChild() {
			return new State(isUnsubscribed, children + 1);
		}

		// 计数减一
		State removeChild() {
			return new State(isUnsubscribed, children - 1);
		}

		// 标记为已取消订阅
		State unsubscribe() {
			return new State(true, children);
		}
	}

	/**
	 * 一个子订阅代表一个指向父RefCountSubscription的指针。
	 * A subscription representing a "child pointer" of the parent RefCountSubscription.
	 *
	 * The parent RefCountSubscription does not unsubscribe the underlying subscription until all
	 * InnerSubscription objects are in an unsubscribed state.
	 */
	static final class InnerSubscription extends AtomicInteger implements Subscription {

		/** Serial version UID. */
		private static final long serialVersionUID = 7005765588239987643L;

		final RefCountSubscription parent;

		public InnerSubscription(RefCountSubscription parent) {
			this.parent = parent;
		}

		// 自身的值：0 未取消订阅，1 已取消订阅
		// Unsubscription state: 0 not unsubscribed, 1 unsubscribed.
		@Override
		public void unsubscribe() {
			// Only the first 0→1 switch succeeds, so repeated or concurrent calls decrement the
			// parent once.
			if (compareAndSet(0, 1)) {
				parent.unsubscribeAChild();
			}
		}

		/**
		 * 返回这个子订阅是否已取消订阅
		 *
		 * @return whether this child subscription has been
		 *         unsubscribed.
		 */
		@Override
		public boolean isUnsubscribed() {
			return get() != 0;
		}

	}
}
