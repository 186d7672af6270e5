/*
 * Kinds of free product an exercise can refer to, with None meaning no id or an unrecognised one.
 */
package com.pribetix.sevenworkout.model;

public enum FreeProductIdType {
    None,
    Colors,
    Collage
}
