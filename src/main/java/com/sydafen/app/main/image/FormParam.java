/*
 * Holds one name and value pair that postForm adds, in list order, to a URL-encoded form body.
 */
package com.sydafen.app.main.image;

/**
 * 表单提交的一个字段
 */
public class FormParam {
    private final String name;
    private final String value;

    public FormParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
