/*
 * Stand-in for the GeTui push SDK's task item (the SDK is not served), the type that its task pool
 * and queue interfaces hold; no code here uses its members.
 */
package com.igexin.lib.core.task;

public abstract class TaskItem {
}
