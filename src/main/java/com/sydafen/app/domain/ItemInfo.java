/*
 * Mutable holder for an item's count, label, description, level and order.
 */
package com.sydafen.app.domain;

public class ItemInfo {
    public int count;
    public String label;
    public String description;
    public int level;
    public int order;
}
