// Stand-in for the country picker's listener (obfuscated as com.c.d): told the picked country's name
// and ISO code, or, with no arguments, that the picker was cancelled.
package com.c;

public interface d {
    void a(String name, String code);

    void a();
}
