package com.qualator.httpdns.model;

public class Pair2<F, S> {
    public F first;
    public S second;

    public Pair2() {
    }

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }

    public static <A, B> Pair2<A, B> of(A f, B s) {
        return new Pair2<>(f, s);
    }
}
