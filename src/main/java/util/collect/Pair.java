/*
 * Two-value holder with final fields compared by value: equals applies Objects.equals to both
 * parts, allowing nulls, and hashCode XORs the parts' hashes with null as 0, so equal pairs hash
 * alike.
 */
package util.collect;

import java.util.Objects;

public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object p) {
        return p instanceof Pair && Objects.equals(((Pair) p).first, first) && Objects.equals(((Pair) p).second, second);
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" +
                first +
                " " + second +
                "}";
    }

}
