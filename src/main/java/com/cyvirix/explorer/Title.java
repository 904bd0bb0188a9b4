package com.cyvirix.explorer;

/**
 * A section header in the list. Types: 0 folders, 1 files, 2 search results, 3 favorites,
 * 4 selection.
 */
public class Title {

    private String name;
    private int type;

    public Title(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
