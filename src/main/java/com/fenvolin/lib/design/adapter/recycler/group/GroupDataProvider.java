/*
 * Declares only abstract queries by position plus GroupPosition, a plain holder of two public
 * mutable ints for a group index and a child index.
 */
package com.fenvolin.lib.design.adapter.recycler.group;

import java.util.List;

/**
 * Provides grouped data (groups and their children) to an adapter.
 */
public interface GroupDataProvider<Group, Child> {

    int getItemCount();

    int getChildCount(int groupPosition);

    Child getChild(int groupPosition, int childPosition);

    int getFlatPosition(int position);

    GroupPosition getGroupInfo(int position);

    boolean isGroup(int position);

    Group getGroup(int position);

    List<Child> getChildren(int position);

    class GroupPosition {
        public int groupPosition;
        public int childPosition;
    }
}
