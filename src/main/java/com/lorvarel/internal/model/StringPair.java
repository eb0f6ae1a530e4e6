/*
 * Two strings kept together, saved as "first::second" by toString and read back by parse.
 */
package com.lorvarel.internal.model;

public class StringPair {

    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return first + "::" + second;
    }

    /**
     * "a::b" parses back to ("a","b"). Input without "::", or with an empty second part, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static StringPair parse(String data){
        String[] strings = data.split("::");
        return new StringPair(strings[0], strings[1]);
    }
}
