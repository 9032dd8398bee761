/*
 * Plain holder for a mandant's database id, display name and code.
 */
package de.galvevo.notyz.neu;

public class Mandant {

    public int Id;
    public String Name;
    public String Code;

}
