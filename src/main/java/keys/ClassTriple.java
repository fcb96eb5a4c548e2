/*
 * Map key compared by identity on three classes. One instance can be refilled through set and used
 * for lookups without allocating a new key.
 */
package keys;

import java.util.Objects;

/** A map key made of three classes; set() lets one instance be reused for lookups. */
public class ClassTriple {
    private Class first;
    private Class second;
    private Class third;

    public ClassTriple() {
    }

    public ClassTriple(Class first, Class second, Class third) {
        set(first, second, third);
    }

    /**
     * A key must not be changed while it is stored in a hash map, because its hash changes with
     * it.
     */
    public void set(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClassTriple)) {
            return false;
        }
        ClassTriple other = (ClassTriple) o;
        // Identity comparison is enough for Class objects; nulls match nulls.
        return first == other.first && second == other.second && third == other.third;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, and Objects.hash accepts null entries.
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        return "ClassTriple{" + first + ", " + second + ", " + third + "}";
    }
}
