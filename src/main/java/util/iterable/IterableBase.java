/*
 * Package-private base that adds nothing to ConvertClickListener. IterableUtils extends it.
 */
package util.iterable;

class IterableBase extends ConvertClickListener {}
