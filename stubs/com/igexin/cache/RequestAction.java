// Stand-in for the push SDK's RequestAction (Getui internals): the action type a request is built
// for.
package com.igexin.cache;

public interface RequestAction {
}
