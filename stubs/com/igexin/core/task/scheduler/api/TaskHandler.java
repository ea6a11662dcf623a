// Stand-in for the push SDK's TaskHandler (Getui internals): the handler type a request carries.
package com.igexin.core.task.scheduler.api;

public interface TaskHandler {
}
