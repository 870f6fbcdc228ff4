package com.jalnelix.android.lib.ut.core;

/**
 * Derived classes should have a value that will indicate the priority levels of different tasks.
 */
public abstract class PriorityTask implements Comparable, Runnable
{
    /**
     * Priority value, never negative. Tasks compare in ascending order of this value.
     */
    private int priority;

    public PriorityTask(int priorityLevel)
    {
        priority = Math.max(priorityLevel, 0);
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Compares the priorities of this task and another one.
     *
     * @param another object to be compared with this one.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     */
    public int comparePriority(PriorityTask another)
    {
        int thisPriority = this.getPriority();
        int thatPriority = another.getPriority();
        return (thisPriority < thatPriority ? -1 : (thisPriority == thatPriority ? 0 : 1));
    }

    @Override
    public int compareTo(Object o)
    {
        return this.comparePriority((PriorityTask) o);
    }
}
