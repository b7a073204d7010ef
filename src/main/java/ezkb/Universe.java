/*
 * Resource subtype that holds lists of thing types and things.
 */
package ezkb;

import java.util.ArrayList;

public class Universe extends Resource{
    ArrayList<ThingType> thingTypes;
    ArrayList<Thing> things;
}
