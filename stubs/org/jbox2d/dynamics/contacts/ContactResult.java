// Stand-in for JBox2D 2.0's API: a solved contact; this stand-in reports none.
package org.jbox2d.dynamics.contacts;

/**
 * No fields, unlike JBox2D's class, which holds shapes, position, normal and impulses.
 */
public class ContactResult {
}
