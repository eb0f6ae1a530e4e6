/*
 * Serializable holder of three int identifiers for a picture, a title and body text. The
 * constructor stores them unchanged.
 */
package com.renvotra.boboiboy.data;

import java.io.Serializable;

/**
 * Simple container to hold character bio.
 */
public class CharacterBio implements Serializable {

    public int pic;
    public int title;
    public int body;

    public CharacterBio(int picId, int titleId, int bioId) {
        pic = picId;
        title = titleId;
        body = bioId;
    }
}
