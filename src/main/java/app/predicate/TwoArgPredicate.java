/*
 * Two-argument boolean test usable as a lambda; test may throw any Throwable.
 */
package app.predicate;

@FunctionalInterface
public interface TwoArgPredicate<T1, T2> {

  boolean test(T1 t1, T2 t2) throws Throwable;
}
