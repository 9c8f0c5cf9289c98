/*
 * Two flags, join and collect, for one activity; both are primitives, so a reply that leaves one
 * out reads as false.
 */
package com.ralneria.coolplay.domain;

/**
 * Whether the user joined / collected an activity.
 */
public class JoinBean {

    private boolean join;//是否已参加
    private boolean collect;//是否已收藏

    public JoinBean() {
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

}
