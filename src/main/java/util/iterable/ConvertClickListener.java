package util.iterable;

/**
 * Common base of the iterable helpers.
 */
abstract class ConvertClickListener {
}
