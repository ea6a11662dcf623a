// Stand-in for the push SDK's TaskListener (Getui internals): the listener type a request carries.
package com.igexin.core.task.scheduler.api;

public interface TaskListener {
}
