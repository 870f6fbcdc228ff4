/*
 * A mutable holder for two values in public fields, either of which may be null; of() is shorthand
 * for the two-argument constructor.
 */
package com.qualator.httpdns.model;

public class Pair<F, S> {
    public F first;
    public S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }

    public static <A, B> Pair<A, B> of(A f, B s) {
        return new Pair<>(f, s);
    }
}
