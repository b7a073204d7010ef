/*
 * Declares an empty class with no fields or methods.
 */
package ezkb;

public class PersonCommonalityModel {
}
