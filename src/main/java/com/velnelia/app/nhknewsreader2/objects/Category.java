/*
 * Plain holder for a category's code, name, URL and text and background colours.
 */
package com.velnelia.app.nhknewsreader2.objects;

public class Category {
    public int code;
    public String name;
    public String url;
    public int textColor;
    public int bgColor;


    public Category(int code, String name, String url, int textColor, int bgColor) {
        this.code = code;
        this.name = name;
        this.url = url;
        this.textColor =  textColor;
        this.bgColor =  bgColor;
    }
}
