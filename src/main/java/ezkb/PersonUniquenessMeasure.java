/*
 * Declares an empty measure class with no fields or methods.
 */
package ezkb;

public class PersonUniquenessMeasure {
}
