// Stand-in for the push SDK's TaskFactory (Getui internals): builds a request from an id, a type and
// an action.
package com.igexin.core.task.scheduler.api;

public interface TaskFactory<I, T, A, R> {
    R create(I id, T type, A action);
}
