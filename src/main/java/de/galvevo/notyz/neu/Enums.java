/*
 * Lists the screen identifiers as one nested enum, Screens.
 */
package de.galvevo.notyz.neu;

public class Enums {

    public enum Screens {
        MENU,
        LIST,
        MAPDETAIL,
        DETAIL,
        SEARCH,
        MANDANTLIST
    }
}
