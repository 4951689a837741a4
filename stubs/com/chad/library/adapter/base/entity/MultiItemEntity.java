package com.chad.library.adapter.base.entity;

/** Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (Maven Central serves only 3.x, whose API differs). */
public interface MultiItemEntity {
    int getItemType();
}
