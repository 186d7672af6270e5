/*
 * Pairs one transform kind with a float amount; Path reads the last matching pair as a starting
 * value.
 */
package com.elnotor.wp;

public class Transform {
    public enum Type {
        None,

        ScaleX,
        ScaleY,
        Rotation,
        TranslateX,
        TranslateY
    }

    public Type type;
    public float value;

    public Transform(Type type, float value) {
        this.type = type;
        this.value = value;
    }
}
