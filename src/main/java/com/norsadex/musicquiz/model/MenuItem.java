package com.norsadex.musicquiz.model;

/**
 * A help option: its icon, its title and its price in coins.
 */
public class MenuItem {
    private int icon;
    private String title;
    private int price;

    /**
     * Values are fixed at construction. A help option is charged only when score is at least
     * price, and price 0 is free.
     */
    public MenuItem(int icon, String title, int price) {
        this.icon = icon;
        this.title = title;
        this.price = price;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
