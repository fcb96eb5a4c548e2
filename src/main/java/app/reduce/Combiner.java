package app.reduce;

/**
 * Has one abstract method, so an implementation can be given as a lambda.
 */
public interface Combiner {
	/**
	 * Combine x1 and x2 and return the result
	 */
	public Object combine(Object x1, Object x2);

}
